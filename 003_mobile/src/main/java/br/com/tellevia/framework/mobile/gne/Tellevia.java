package br.com.tellevia.framework.mobile.gne;

class Tellevia extends Formatacao {
	boolean condensado = false;

	// Padrao Tellevia
	public Tellevia() {
		super ();
		condLiga = "\u001B\u000F";
		condDesl = "\u0012";
		centLiga = "\u001Bj1";
		centDesliga = "\u001Bj0";
		justificado = "\u001Bj0";
		negritoLiga = "\u001BE" + (char) 0;
		negritoDesliga = "\u001BF" + (char) 0;
		sublinhadoLiga = "\u001B-" + (char) 1;
		sublinhadoDesl = "\u001B-" + (char) 0;
		reiniciar = "\u001B@";
	}

	@Override
	void condensado(StringBuffer bufferImpressao, boolean ativar,
			boolean todasImpressoras) {
		if (ativar) {
			bufferImpressao.append (condLiga);
			condensado = true;
		} else {
			bufferImpressao.append (condDesl);
			condensado = false;
		}

	}

	@Override
	void centralizar(StringBuffer bufferImpressao, boolean ativar) {
		if (ativar)
			bufferImpressao.append (centLiga);
		else
			bufferImpressao.append (centDesliga);
	}
	
	@Override
	void justificar(StringBuffer bufferImpressao, boolean ativar) {
		bufferImpressao.append (justificado);
	}

	@Override
	void negrito(StringBuffer bufferImpressao, String texto, boolean ativar) {
		if (ativar) {
		bufferImpressao.append (negritoLiga);
		escreverPadrao (texto, bufferImpressao);
		}
		else
			bufferImpressao.append (negritoDesliga);

	}
/**
 * Metodo para escrever um texto formatado no modo padrao da impressora,
 * na largura do modo atual (normal ou condensado)
 * @param texto
 * @param bufferImpressao
 */
	@Override
	void escreverPadrao (String texto, StringBuffer bufferImpressao){
		if (condensado) {
			Utils.escreverPadrao (texto, bufferImpressao, 57);
		} else {
			Utils.escreverPadrao (texto, bufferImpressao, 48);
		}
	}
	@Override
	void sublinhado(StringBuffer bufferImpressao, boolean ativar) {

		if (ativar)
			bufferImpressao.append (sublinhadoLiga);
		else
			bufferImpressao.append (sublinhadoDesl);
	}

	@Override
	void gerarQrCode(String texto, StringBuffer strBufferImpressao) {

		strBufferImpressao.append (Utils.montaQrCode (texto, "M", "4"));

	}

	@Override
	void linhaDivisoria(StringBuffer bufferImpressao) {
		bufferImpressao.append (sublinhadoLiga);
		if (!condensado) {
			bufferImpressao
					.append ("                                                ");
		} else
			bufferImpressao
					.append ("                                                         ");
		bufferImpressao.append (sublinhadoDesl);

	}

	@Override
	void reiniciarParam(StringBuffer strBufferImpressao) {
		strBufferImpressao.append (reiniciar);
		condensado = false;
	}
/**
 * Escreve a linha de venda formatada na largura do modo atual
 * @param texto
 * @param strBufferImpressao
 */
	@Override
	void escreverVenda(String texto, StringBuffer strBufferImpressao){
		
		if (condensado) {
			Utils.escreverIdentificaVenda (texto, strBufferImpressao, 57);
		} else {
			Utils.escreverIdentificaVenda (texto, strBufferImpressao, 48);
		}
		
	}
}
