/*
 * Holds four settings of the <LEIDOIMPOSTO> group, read and written by tag name. Unlike the
 * tax-group holders, inserirTag checks each value's length before storing it, while pesquisarTag
 * returns whatever was stored.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class LeiImposto extends Tags {

	private String habilitar = "", colunasArq = "", localArq = "", sepadorArq = "";

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";

		if (tag.equals("Habilitar"))
			valor = getHabilitar();
		else if (tag.equals("ColunasArquivo"))
			valor = getColunasArq();
		else if (tag.equals("LocalArquivoNCM"))
			valor = getLocalArq();
		else if (tag.equals("SeparadorArquivo"))
			valor = getSepadorArq();
		else
			throw new TelleviaException("Tag não encontrada em <LEIDOIMPOSTO>");

		// A tag that was never set returns an empty array.
		return valor.toCharArray();
	}

	public String getHabilitar() {
		return habilitar;
	}

	public void setHabilitar(String habilitar) {
		this.habilitar = habilitar;
	}

	public String getColunasArq() {
		return colunasArq;
	}

	public void setColunasArq(String colunasArq) {
		this.colunasArq = colunasArq;
	}

	public String getLocalArq() {
		return localArq;
	}

	public void setLocalArq(String localArq) {
		this.localArq = localArq;
	}

	public String getSepadorArq() {
		return sepadorArq;
	}

	public void setSepadorArq(String sepadorArq) {
		this.sepadorArq = sepadorArq;
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {

		// Each branch tests both the name and the length, so a known tag with a bad length falls
		// through to the final throw. For example, SeparadorArquivo with ";;" (length 2) fails,
		// while ColunasArquivo accepts anything from 0 to 10 characters, the empty string
		// included.
		if (tag.equals("Habilitar") && valor.length() == 1)
			setHabilitar(valor);
		else if (tag.equals("ColunasArquivo") && valor.length() <= 10)
			setColunasArq(valor);
		else if (tag.equals("LocalArquivoNCM") && valor.length() <= 300)
			setLocalArq(valor);
		else if (tag.equals("SeparadorArquivo") && valor.length() == 1)
			setSepadorArq(valor);
		else
			throw new TelleviaException("Tag não encontrada em <LEIDOIMPOSTO> ou valor inserido é inválido");

	}

}
