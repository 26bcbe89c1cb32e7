package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

/**
 * Holds the <MSGPROMOCIONAL> values "Imprimir" and "Titulo". Any other tag name throws
 * TelleviaException.
 */
class MsgPromocional extends Tags{	
	private String imprimir;
	private String titulo;

	@Override
	char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";

		if(tag.equals("Imprimir"))
		{
			valor = getImprimir();
		}
		else if(tag.equals("Titulo"))
		{
			valor = getTitulo();
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <MSGPROMOCIONAL>");
		}

		// A tag that was never set is null here, so this throws NullPointerException.
		return valor.toCharArray();
	}

	@Override
	void inserirTag(String tag, String valor) throws TelleviaException {
		if(tag.equals("Imprimir"))
		{
			setImprimir(valor);
		}
		else if(tag.equals("Titulo"))
		{
			setTitulo(valor);
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <MSGPROMOCIONAL>");
		}

	}

	String getImprimir() {
		return imprimir;
	}

	void setImprimir(String imprimir) {
		this.imprimir = imprimir;
	}

	String getTitulo() {
		return titulo;
	}

	void setTitulo(String titulo) {
		this.titulo = titulo;
	}	

}
