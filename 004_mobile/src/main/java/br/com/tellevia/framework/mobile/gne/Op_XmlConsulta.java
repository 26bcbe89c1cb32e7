package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import org.jdom2.Element;

/**
 * The child elements are created once per instance and are attached to Consulta only by the
 * vincula methods.
 */
public class Op_XmlConsulta {
    Element Consulta = new Element("Consulta");
    Element ModeloDocumento = new Element("ModeloDocumento");
    Element Versao = new Element("Versao");
    Element tpAmb = new Element("tpAmb");    
    Element CnpjEmissor = new Element("CnpjEmissor");   
    Element NumeroInicial = new Element("NumeroInicial");
    Element NumeroFinal = new Element("NumeroFinal");
    Element Serie = new Element("Serie");
    Element ChaveAcesso = new Element("ChaveAcesso");   
    Element DataEmissaoInicial = new Element("DataEmissaoInicial");  
    Element DataEmissaoFinal = new Element("DataEmissaoFinal");
    
	protected void vinculaXML_RetornaInfo(){
        Consulta.addContent(ModeloDocumento);
        Consulta.addContent(Versao);
        Consulta.addContent(tpAmb);             
        Consulta.addContent(CnpjEmissor);
        Consulta.addContent(NumeroInicial);
        Consulta.addContent(NumeroFinal);
        Consulta.addContent(Serie);
        Consulta.addContent(ChaveAcesso);
        Consulta.addContent(DataEmissaoInicial);
        Consulta.addContent(DataEmissaoFinal);
	}	
	
	/**
	 * A search by key sends ChaveAcesso without the number range. A search by number sends the
	 * range without the key.
	 */
	protected void vinculaXML_ReImprimir(boolean pesquisaPorChave){
        Consulta.addContent(ModeloDocumento);
        Consulta.addContent(Versao);
        Consulta.addContent(tpAmb);
        Consulta.addContent(CnpjEmissor);
        if(!pesquisaPorChave) {
        	Consulta.addContent(NumeroInicial);
            Consulta.addContent(NumeroFinal);
        }
        Consulta.addContent(Serie);
        if(pesquisaPorChave) {
            Consulta.addContent(ChaveAcesso);
        }
	}
	/**
	 * Preenche os campos da consulta e gera o xml.
	 * @return retorno de gerarXmlConsulta()
	 */
    public String preencherXmlConsultaNFCe(String modelo, String nIni, String nFim, String serie, String chave, String dataIn, String dataFim, String cnpj, String tipoAmb){
    	
    	ModeloDocumento.setText(modelo);
    	// The layout version is fixed, whatever the caller passes.
    	Versao.setText("3.10");
    	tpAmb.setText(tipoAmb);
    	CnpjEmissor.setText(cnpj);
    	NumeroInicial.setText(nIni);
    	NumeroFinal.setText(nFim);
    	Serie.setText(serie);
    	ChaveAcesso.setText(chave);
    	DataEmissaoInicial.setText(dataIn);
    	DataEmissaoFinal.setText(dataFim);

    	return gerarXmlConsulta();
    	
    }
    
    /**
     * Método responsavel por gerar o xml para realizar a consulta de notas. Ele vincula todo o conteudo em um Element e depois grava
     * o arquivo. Se a vinculacao falhar, grava uma copia desanexada do Element.
     */
	public String gerarXmlConsulta(){
		try {
			String xml = "";
			try {
				// A JDOM element can have only one parent. On a second call the children are
				// already attached, so addContent throws and the fallback below runs.
				this.vinculaXML_RetornaInfo();
				xml = Utils.gravarArquivoXml(this.Consulta, "XML_Consulta.xml");
			} catch (Exception exc) {
				// The texts set by preencherXmlConsultaNFCe were written into the already attached
				// children, so this copy still carries the current values.
				Element elemCopy = this.Consulta.clone();
				elemCopy.detach();
				xml = Utils.gravarArquivoXml(elemCopy, "XML_Consulta.xml");
			}
			
			return xml;
		} catch (Exception exc) {
			// Any failure, including writing the file, is reported as TelleviaException.
			throw new TelleviaException("Erro ao criar xml de consulta: " + exc.getMessage());
		}
		
	}
}
