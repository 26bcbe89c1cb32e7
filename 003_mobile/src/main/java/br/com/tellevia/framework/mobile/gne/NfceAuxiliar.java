/*
 * Holds four NFC-e values in memory (access key, authorization protocol, QR code URL and tax-law
 * message) behind the tag-name interface of Tags. inserirTag stores a value under one of four
 * fixed names, and pesquisarTag returns it as a char array. Any other name throws
 * TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

class NfceAuxiliar extends Tags{
	
	private String protocolo;
	private String chaveAcesso;
	private String msgLeiImposto;
	private String urlQRCode;

	public String getUrlQRCode() {
		return urlQRCode;
	}

	public void setUrlQRCode(String urlQRCode) {
		this.urlQRCode = urlQRCode;
	}

	@Override
	char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";
				
		// Tag names are case-sensitive and must exactly match the ones inserirTag accepts.
		if(tag.equals("ChaveAcesso"))
		{
			valor = getChaveAcesso();
		}
		else if(tag.equals("ProtocoloAutorizacao"))
		{
			valor = getProtocolo();
		}
		else if(tag.equals("urlQRCode"))
		{
			valor = getUrlQRCode();
		}
		else if(tag.equals("MsgLeiDoImposto"))
		{
			valor = getMsgLeiImposto();
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <NFCE>");
		}
		
		// Returns the value last stored for that tag by inserirTag or a setter.
		return valor.toCharArray();
	}

	@Override
	void inserirTag(String tag, String valor) throws TelleviaException {
		if(tag.equals("ChaveAcesso"))
		{
			setChaveAcesso(valor);
		}
		else if(tag.equals("ProtocoloAutorizacao"))
		{
			setProtocolo(valor);
		}
		else if(tag.equals("urlQRCode"))
		{
			setUrlQRCode(valor);
		}
		else if(tag.equals("MsgLeiDoImposto"))
		{
			setMsgLeiImposto(valor);
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <NFCE>");
		}
	}

	String getChaveAcesso() {
		return chaveAcesso;
	}

	void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	String getProtocolo() {
		return protocolo;
	}

	void setProtocolo(String protocolo) {
		this.protocolo = protocolo;
	}

	String getMsgLeiImposto() {
		return msgLeiImposto;
	}

	void setMsgLeiImposto(String msgLeiImposto) {
		this.msgLeiImposto = msgLeiImposto;
	}	

}
