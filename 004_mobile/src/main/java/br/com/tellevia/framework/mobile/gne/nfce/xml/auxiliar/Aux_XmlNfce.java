package br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the NFC-e return fields and maps tag names onto them for pesquisarTag and inserirTag. Tag
 * names are matched exactly and case-sensitively, so "urlQRCode" must start lowercase while the
 * other tags do not.
 */
public class Aux_XmlNfce extends Tags {
	
	private String protocolo;
	private String chaveAcesso;	
	private String msgLeiImposto;
	private String urlQRCode;
	private String naoReenvioCont;
	private String emissaoOff;
	
	/**
	 * Método get para NaoReenvioCont
	 * @return String
	 */
	public String getNaoReenvioCont() {
		return naoReenvioCont;
	}

	/**
	 * Metodo verifica se valor foi setado corretamente
	 * @param String naoReenvioCont
	 */
	public void setNaoReenvioCont(String naoReenvioCont) {
		if(naoReenvioCont.length() == 1 && (naoReenvioCont.equals("0") || naoReenvioCont.equals("1"))){
			this.naoReenvioCont = naoReenvioCont;
		}else{
			throw new TelleviaException("Erro no preenchimento do parâmetro NaoReenvioCont");
		}
	}
	
	/**
	 * Método get para EmissaoOffLine
	 * @return String
	 */
	public String getEmissaoOff() {
		return emissaoOff;
	}

	/**
	 * Metodo verifica se valor foi setado corretamente
	 * @param String emissaoOff
	 */
	public void setEmissaoOff(String emissaoOff) {
		if(emissaoOff.length() == 1 && (emissaoOff.equals("0") || emissaoOff.equals("1"))){
			this.emissaoOff = emissaoOff;
		}else{
			throw new TelleviaException("Erro no preenchimento do parâmetro EmissaoOffLine");
		}
	}
	
	/**
	 * Método get para url do QR Code
	 * @return String urlqrcode
	 */
	public String getUrlQRCode() {
		return urlQRCode;
	}
	
	/**
	 * Método set para url do QR Code
	 */
	public void setUrlQRCode(String urlQRCode) {
		this.urlQRCode = urlQRCode;
	}
	
	@Override
	public char[] pesquisarTag(String tagPesq) throws TelleviaException {
		String retorno;
		
		if(tagPesq.equals("ChaveAcesso")){
			retorno = getChaveAcesso();
		}
		else if(tagPesq.equals("ProtocoloAutorizacao")){
			retorno = getProtocolo();
		}
		else if(tagPesq.equals("urlQRCode")){
			retorno = getUrlQRCode();
		}
		else if(tagPesq.equals("MsgLeiDoImposto")){
			retorno = getMsgLeiImposto();
		}
		else if(tagPesq.equals("NaoReenvioCont")){
			retorno = getNaoReenvioCont();
		}
		else if(tagPesq.equals("EmissaoOffLine")){
			retorno = getEmissaoOff();
		}
		else{
			throw new TelleviaException("Tag não encontrada em <NFCE>");
		}
		
		return retorno == null ? new char[0] : retorno.toCharArray();
	}

	@Override
	public void inserirTag(String nomeTag, String valorTag) throws TelleviaException {
		if(nomeTag.equals("ChaveAcesso")){
			setChaveAcesso(valorTag);
		}
		else if(nomeTag.equals("ProtocoloAutorizacao")){
			setProtocolo(valorTag);
		}
		else if(nomeTag.equals("urlQRCode")){
			setUrlQRCode(valorTag);
		}
		else if(nomeTag.equals("MsgLeiDoImposto")){
			setMsgLeiImposto(valorTag);
		}
		else if(nomeTag.equals("NaoReenvioCont")){
			setNaoReenvioCont(valorTag);
		}
		else if(nomeTag.equals("EmissaoOffLine")){
			setEmissaoOff(valorTag);
		}
		else{
			throw new TelleviaException("Tag não encontrada em <NFCE>");
		}
		
	}
	
	/**
	 * Método get para chave de acesso
	 * @return String chaveAcesso
	 */
	public String getChaveAcesso() {
		return chaveAcesso;
	}
	
	/**
	 * Método set para chave de acesso
	 */
	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}
	
	/**
	 * Método get para protocolo
	 * @return String protocolo
	 */
	public String getProtocolo() {
		return protocolo;
	}
	
	/**
	 * Método set para protocolo
	 */
	public void setProtocolo(String protocolo) {
		this.protocolo = protocolo;
	}
	
	/**
	 * Método get para Msg lei
	 * @return String msgLeiImposto
	 */
	public String getMsgLeiImposto(){
		return msgLeiImposto;
	}
	
	/**
	 * Método set para Msg lei
	 */
	public void setMsgLeiImposto(String msgLeiImposto){
		this.msgLeiImposto = msgLeiImposto;
	}
	
}
