/*
 * Builds an empty Inutilizacao element tree: the fields create unattached JDOM elements, and
 * vinculaXml nests the other eight under the root in a fixed order.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import org.jdom2.Element;

class ElementosXMlInutilizacao {
	
	Element inutilizacao = new Element("Inutilizacao");
	Element modeloDocumento = new Element("ModeloDocumento");
	Element versao = new Element("Versao");
	Element cnpjEmissor = new Element("CnpjEmissor");
	Element ambiente = new Element("tpAmb"); 
	Element numeroInicial = new Element("NumeroInicial");
	Element numeroFinal = new Element("NumeroFinal");
	Element serie = new Element("Serie");
	Element justificativa = new Element("Justificativa");
		
	/**
	 * Call this once per instance, since a second call would add elements that already have a
	 * parent, which JDOM rejects.
	 */
	protected void vinculaXml(){
		
		inutilizacao.addContent(modeloDocumento);
		inutilizacao.addContent(versao);
		inutilizacao.addContent(cnpjEmissor);
		inutilizacao.addContent(ambiente);
		inutilizacao.addContent(numeroInicial);
		inutilizacao.addContent(numeroFinal);
		inutilizacao.addContent(serie);
		inutilizacao.addContent(justificativa);
	}

}
