/*
 * Holds unattached JDOM elements for a substitution block; vinculaXml nests nNF, then serie, under
 * SubstituirDocumento.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import org.jdom2.Element;

class ElementosXMLContingencia {

	Element SubstituirDocumento = new Element("SubstituirDocumento");
	Element nNF = new Element("nNF");
	Element serie = new Element("serie");
	
	protected void vinculaXml() {
		SubstituirDocumento.addContent(nNF);
		SubstituirDocumento.addContent(serie);
	}
	
}
