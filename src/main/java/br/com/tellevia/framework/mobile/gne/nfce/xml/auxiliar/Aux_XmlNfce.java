/*
 * Holds NFC-e values that are read and written by tag name. inserirTag sends a tag name to the
 * matching setter, and pesquisarTag sends it to the matching getter and returns the value as a
 * char array. Both methods accept the same seven tag names, so a value stored under a name can be
 * read back under that name. NaoReenvioCont and EmissaoOffLine accept only "0" or "1"; the other
 * values are stored as given.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class Aux_XmlNfce extends Tags{

    /**
     * The constructor starts these as empty strings, so a lookup before any insert returns an
     * empty array instead of failing.
     */
    private String protocolo, chaveAcesso, msgLeiImposto, urlQRCode ;

    /**
     * Empty until set; after that only "0" or "1", because the setter rejects anything else.
     */
    private String naoReenvioCont = "";
    private String emissaoOff = "";
    private String rangeCtg = "";

    public Aux_XmlNfce() {
        protocolo = "";
        chaveAcesso = "";
        msgLeiImposto = "";
        urlQRCode = "";
    }
    
    public String getNaoReenvioCont() {
        return this.naoReenvioCont;
    }
    
    public void setNaoReenvioCont(String naoReenvioCont) {
        // For example "1" is stored, while "", "01" or "2" throws TelleviaException and leaves the
        // old value in place; a null argument throws NullPointerException at length().
        if( naoReenvioCont.length() == 1 && (naoReenvioCont.equals("0") || naoReenvioCont.equals( "1" ) ) )
            this.naoReenvioCont = naoReenvioCont;
        else
            throw new TelleviaException("Erro no preenchimento do parâmetro NaoReenvioCont");   
    }
    
    public String getEmissaoOff() {
        return this.emissaoOff;
    }
    
    public void setEmissaoOff(String emissaoOff) {
       // Same rule as setNaoReenvioCont: one character, "0" or "1", otherwise TelleviaException
       // and the field keeps its value.
       if( emissaoOff.length() == 1 && (emissaoOff.equals("0") || emissaoOff.equals( "1" ) ) )
            this.emissaoOff = emissaoOff;
        else
            throw new TelleviaException("Erro no preenchimento do parâmetro NaoReenvioCont");  
    }
    
    public String getUrlQRCode() {
        return urlQRCode;
    }

    public void setUrlQRCode( String s ) {
        urlQRCode = s;
    }

    public String getRangeCtg() {
        return rangeCtg;
    }

    public void setRangeCtg(String rangeCtg) {
        this.rangeCtg = rangeCtg;
    }

    @Override
    public char[] pesquisarTag(String s)throws TelleviaException
    {   
        String val;
        // Names are matched case-sensitively, including the lowercase start of "urlQRCode"; an
        // unknown name throws TelleviaException instead of returning empty.
        if( s.equals( "ChaveAcesso" ))
            val = getChaveAcesso();
        else if( s.equals( "ProtocoloAutorizacao" ))
            val = getProtocolo();
        else if( s.equals( "urlQRCode" ))
            val = getUrlQRCode();
        else if( s.equals( "MsgLeiDoImposto" ))
            val = getMsgLeiImposto();            
        else if( s.equals( "NaoReenvioCont" ))
            val = getNaoReenvioCont();          
        else if( s.equals( "EmissaoOffLine" ))
            val = getEmissaoOff(); 
        else if( s.equals( "RangeCtg" ))
            val = getRangeCtg();
        else 
            throw new TelleviaException("Tag não encontrada em <NFCE>");

        // If one of the unchecked setters stored null, this call throws NullPointerException.
        return val.toCharArray();     
    }

    @Override
    public void inserirTag(String tag, String valor)throws TelleviaException
    {
        // When NaoReenvioCont or EmissaoOffLine rejects a value, the setter's TelleviaException
        // passes straight to the caller.
        if( tag.equals( "ChaveAcesso" ))
            setChaveAcesso( valor );
        else if( tag.equals( "ProtocoloAutorizacao" ))
            setProtocolo( valor );
        else if( tag.equals( "urlQRCode" ))
            setUrlQRCode( valor );            
        else if( tag.equals( "MsgLeiDoImposto" ))
            setMsgLeiImposto( valor );
        else if( tag.equals( "NaoReenvioCont" ))
            setNaoReenvioCont( valor );
        else if( tag.equals( "EmissaoOffLine" ))
            setEmissaoOff( valor );
        else if( tag.equals( "RangeCtg" ))
            setRangeCtg( valor );
        else
            throw new TelleviaException("Tag não encontrada em <NFCE>");
    }

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public void setChaveAcesso(String chaveAcesso){
        this.chaveAcesso = chaveAcesso;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocoloAutorizacao) {
        this.protocolo = protocoloAutorizacao;
    }

    public String getMsgLeiImposto(){
        return msgLeiImposto;
    }

    public void setMsgLeiImposto(String msgLeiImposto) {
        this.msgLeiImposto = msgLeiImposto;
    }
}
