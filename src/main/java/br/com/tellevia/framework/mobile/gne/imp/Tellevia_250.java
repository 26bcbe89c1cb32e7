/*
 * Formats output for a 48-column printer without style sequences. Centring is shown by framing
 * text with Utils.D_ASTERISCO. centralizar only sets the centralizado flag, and escreverPadrao and
 * negrito read it. negrito holds back certain lines in pszTexto, and the next centred
 * escreverPadrao call puts them in front of its own text. So the order of calls decides what is
 * printed together.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

/**
 * Classe para comandos de impressora TELLEVIA DR250
 * 
 */
public class Tellevia_250 extends Formatacao {

	/**
	 * Holds pending text from negrito. It stays non-null until a centred escreverPadrao uses it
	 * and resets it.
	 */
	public String pszTexto = null;

	public String getTexto() {
		return pszTexto;
	}

	public void setTexto(String pszTexto) {
		this.pszTexto = pszTexto;
	}

	private boolean centralizado = false;

	public boolean getCentralizado() {
		return centralizado;
	}

	public void setCentralizado(boolean centralizado) {
		this.centralizado = centralizado;
	}
	
	@Override
	public void gerarQrCode(String texto, StringBuffer strBufferImpressao) {	
		// The text argument is overwritten, so only a framed QRCODE label is written.
		texto = Utils.D_ASTERISCO + "QRCODE" + Utils.D_ASTERISCO;
		Utils.escreverPadrao(texto, strBufferImpressao, 48);
	}

	@Override
	public void logotipo(StringBuffer bufferImpressao, boolean ligar) {

	}
	
	@Override
	public void condensado(StringBuffer strBufferImpressao, boolean ativar, boolean todasImpressoras) {

	}

	@Override
	public void centralizar(StringBuffer strBufferImpressao, boolean ativar) {
		if (ativar) {
			setCentralizado(true);
		} else {
			setCentralizado(false);
		}
	}

	@Override
	public void justificar(StringBuffer strBufferImpressao, boolean ativar) {
	}

	@Override
	public void negrito(StringBuffer strBufferImpressao, String texto, boolean ativar) {
		// Lines with these markers are stored, not printed. They come out glued to the next
		// centred text, with no separator between them.
		if (texto.contains("Protocolo autorizacao")
				|| texto.contains("Data autorizacao")
				|| (texto.contains("CONSUMIDOR - "))) {
			setTexto(texto);
		} else if (texto
				.equals("EMITIDA EM CONTINGENCIA\nPendente de autorizacao")) {
			// This exact two-line message is split at the newline into two separately framed
			// lines.
			texto = Utils.D_ASTERISCO + "EMITIDA EM CONTINGENCIA"
					+ Utils.D_ASTERISCO;
			Utils.escreverPadrao(texto, strBufferImpressao, 48);
			strBufferImpressao.append("\n");
			texto =  Utils.D_ASTERISCO + "Pendente de autorizacao"
					+ Utils.D_ASTERISCO;
			Utils.escreverPadrao(texto, strBufferImpressao, 48);
		} else if (ativar) {
			// Nothing is written when bold is turned off. When it is turned on and centring is
			// active, the text is framed.
			if (getCentralizado()) {
				texto =  Utils.D_ASTERISCO + texto + Utils.D_ASTERISCO;
			}
			Utils.escreverPadrao(texto, strBufferImpressao, 48);
		}
	}

	@Override
	public void sublinhado(StringBuffer strBufferImpressao, boolean ativar) {
	}

	@Override
	public void linhaDivisoria(StringBuffer strBufferImpressao) {
		strBufferImpressao.append("________________________________________________");
	}

	@Override
	public void reiniciarParam(StringBuffer strBufferImpressao) {
	}

	@Override
	public void escreverPadrao(String texto, StringBuffer strBufferImpressao) {
		// Text that already contains the marker is written unchanged, so it is never framed twice.
		if (!texto.contains(Utils.D_ASTERISCO)) {
			if (getCentralizado()) {
				// Uses the stored text once: it is prefixed, framed and cleared.
				if (getTexto() != null) {
					texto =  Utils.D_ASTERISCO + getTexto() + texto
							+ Utils.D_ASTERISCO;
					setTexto(null);
				} else {
					texto = Utils.D_ASTERISCO + texto + Utils.D_ASTERISCO;
				}
			}
		}
		Utils.escreverPadrao(texto, strBufferImpressao, 48);
	}

	@Override
	public void escreverVenda(String texto, StringBuffer strBufferImpressao) {
		Utils.escrever(texto, strBufferImpressao, 48);
	}

	@Override
	public HashMap<String, String> identificaStatus(String retornoImp) {
		return null;
	}

	@Override
	public void expandido(StringBuffer strBufferImpressao, String texto, boolean ativar) {
		// The ativar flag is ignored; the text is written at 48 columns on every call.
		Utils.escreverPadrao(texto, strBufferImpressao, 48);
	}
}
