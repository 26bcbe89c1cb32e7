/*
 * Builds the XML request that voids a range of invoice numbers. preencherXml copies the start and
 * end numbers, series and justification, plus the issuer CNPJ and the environment, into the shared
 * element holder gs_inut. gerarXmlInutilizacao then links and saves that tree and returns whatever
 * Utils.gravarArquivoXml produces.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import org.jdom2.Element;

class OperacoesXMLInutilizacao extends OperacoesComXMLAuxiliar 
{ 
    
	ElementosXMlInutilizacao gs_inut = (ElementosXMlInutilizacao)Objetos.getInstance(41);
   
    public void preencherXml(String psznNFInic, String psznNFFim, String pszNSerie, String pszJustificativa)                     
    {        
  	  // This must run before the fills below, which read o_em and o_c.
  	  lerXmlAuxiliar();	    
        gs_inut.modeloDocumento.setText("NFCe");
      	gs_inut.versao.setText("3.10"); 
    		gs_inut.cnpjEmissor.setText(o_em.getCNPJ());
    		gs_inut.ambiente.setText(o_c.getTipoAmbiente());
        gs_inut.numeroInicial.setText(psznNFInic);
        gs_inut.numeroFinal.setText(psznNFFim);	
        gs_inut.serie.setText(pszNSerie);
        gs_inut.justificativa.setText(pszJustificativa); 
    }
    
    public String gerarXmlInutilizacao(String psznNFInic, String psznNFFim, String pszNSerie, String pszJustificativa)
    {
        String xml = "";
        
        try
        {
            preencherXml(psznNFInic, psznNFFim, pszNSerie, pszJustificativa);
            try{
	            gs_inut.vinculaXml();
	            xml = Utils.gravarArquivoXml(gs_inut.inutilizacao,"XML_Inutilizacao.xml");
            }
            catch(Exception exc)
            {
    	          Element elemCopy = gs_inut.inutilizacao.clone();
        		elemCopy.detach(); 
        		xml = Utils.gravarArquivoXml(elemCopy,"XML_Inutilizacao.xml");    		
            }	        	
        }
        catch(Exception exc)
        {
            throw new TelleviaException("Erro ao criar xml de cancelamento: " + exc.getMessage());
        } 
        return xml;
    }

}
