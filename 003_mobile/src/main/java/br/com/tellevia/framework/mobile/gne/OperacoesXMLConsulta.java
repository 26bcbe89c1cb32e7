/*
 * Builds the NFC-e query XML and writes it to XML_ConsultaNFCe.xml, returning what
 * Utils.gravarArquivoXml returns. Each public generator first fills the shared gs_consul elements
 * through preencherXmlConsultaNFCe, then binds them for a range query or a reprint, then writes
 * the Consulta element. Because gs_consul is a field, each call overwrites the values left by the
 * previous one.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import org.jdom2.Element;

class OperacoesXMLConsulta extends OperacoesComXMLAuxiliar
{
	ElementosXMLConsulta gs_consul = (ElementosXMLConsulta) Objetos.getInstance(44);

    public void preencherXmlConsultaNFCe(String nIni, String nFim, String serie, String chave, String dataIn, String dataFim)
    {
    	// lerXmlAuxiliar runs before the environment type and issuer CNPJ are read from o_c and
    	// o_em.
    	lerXmlAuxiliar();
    	
    	gs_consul.ModeloDocumento.setText("Nfce");
    	gs_consul.Versao.setText("3.10");
    	gs_consul.tpAmb.setText(o_c.getTipoAmbiente());
    	gs_consul.CnpjEmissor.setText(o_em.getCNPJ());
    	gs_consul.NumeroInicial.setText(nIni);
    	gs_consul.NumeroFinal.setText(nFim);
    	gs_consul.Serie.setText(serie);
    	gs_consul.ChaveAcesso.setText(chave);
    	gs_consul.DataEmissaoInicial.setText(dataIn);
    	gs_consul.DataEmissaoFinal.setText(dataFim);
    }
    public String gerarXmlConsulta(String nIni, String nFim, String serie, String chave, String dataIn, String dataFim)
    {
    	try
    	{	
	    	String xml = "";
	    	preencherXmlConsultaNFCe(nIni, nFim, serie , chave, dataIn, dataFim);

	    	try
	    	{
	    		gs_consul.vinculaXML_RetornaInfo();

	    		xml = Utils.gravarArquivoXml(gs_consul.Consulta, "XML_ConsultaNFCe.xml");
	    	}catch(Exception exc)
	    	{
	    		// If binding or writing throws, a detached clone of Consulta, with no parent, is
	    		// written to the same file instead.
	    		Element elemCopy = gs_consul.Consulta.clone();
	        	elemCopy.detach();    	

	    		xml = Utils.gravarArquivoXml(elemCopy, "XML_ConsultaNFCe.xml");
	    	}

	    	return xml;

    	}catch (Exception exc) 
    	{
    		// Any failure, including one from writing the copy, reaches the caller as a
    		// TelleviaException with this prefix.
    		throw new TelleviaException("Erro ao criar xml de consulta: "+exc.getMessage());
		}
    	
    }

    public String gerarXmlConsulta(String nnF, String serie, String chave)
    {
    	try
    	{
	    	String xml = "";
	    	// This is a single-note lookup: the start and end numbers are both nnF, and the date
	    	// range is left empty.
	    	preencherXmlConsultaNFCe(nnF,nnF,serie, chave,"","");

	    	try
	    	{
	    		// An empty access key selects the reprint binding with false, and any other key
	    		// selects it with true.
	    		if(chave.equals("")){
	    			gs_consul.vinculaXML_ReImprimir(false);
	    		}
	    		else
	    		{
	    			gs_consul.vinculaXML_ReImprimir(true);	
	    		}

	    		xml = Utils.gravarArquivoXml(gs_consul.Consulta, "XML_ConsultaNFCe.xml");
	    	}catch(Exception exc)
	    	{
	    		Element elemCopy = gs_consul.Consulta.clone();
	        	elemCopy.detach();    	

	    		xml = Utils.gravarArquivoXml(elemCopy, "XML_ConsultaNFCe.xml");
	    	}

	    	return xml;
	    	
    	}catch (Exception exc) {
    		throw new TelleviaException("Erro ao criar xml de consulta: "+exc.getMessage());
		}
    }
    
}
