/*
 * Builds an empty EnvioEvento element tree in three levels. The root holds ModeloDocumento, Versao
 * and Evento, and Evento holds the note identifiers and EveInf. EveInf holds the event fields and
 * Evedet, and EvenProt is included only when the caller asks for it.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import org.jdom2.Element;

class ElementosXmlCancelamento {
	Element EnvioEvento = new Element("EnvioEvento");
	Element ModeloDocumento = new Element("ModeloDocumento");
	Element Versao = new Element("Versao");
	Element Evento = new Element("Evento");
	Element NtfCnpjEmissor = new Element("NtfCnpjEmissor");
	Element NtfNumero = new Element("NtfNumero");
	Element NtfSerie = new Element("NtfSerie");
	Element tpAmb = new Element("tpAmb");
	Element ChaAcesso = new Element("ChaAcesso");
	Element EveInf = new Element("EveInf");
	Element EveDh = new Element("EveDh");
	Element EveFusoHorario = new Element("EveFusoHorario");
	Element EveTp = new Element("EveTp");
	Element EvenSeq = new Element("EvenSeq");
	Element Evedet = new Element("Evedet");
	Element EveDesc = new Element("EveDesc");
	Element EvenProt = new Element("EvenProt");
	Element EvexJust = new Element("EvexJust");
	
	/**
	 * Call this once per instance: each addContent gives an element a parent, and JDOM refuses to
	 * add an element that already has one.
	 */
	protected void vincularXml(boolean protocolo) {
		 EnvioEvento.addContent(ModeloDocumento);
		 EnvioEvento.addContent(Versao);
		 EnvioEvento.addContent(Evento);	
		 Evento.addContent(NtfCnpjEmissor);
		 Evento.addContent(NtfNumero);
		 Evento.addContent(NtfSerie);
		 Evento.addContent(tpAmb);
		 Evento.addContent(ChaAcesso);
		 Evento.addContent(EveInf);
		 EveInf.addContent(EveDh);
		 EveInf.addContent(EveFusoHorario);
		 EveInf.addContent(EveTp); 
		 EveInf.addContent(EvenSeq); 
		 EveInf.addContent(Evedet);
		 Evedet.addContent(EveDesc);
		 // With protocolo false, Evedet gets only EveDesc and EvexJust; with true, EvenProt sits
		 // between them, so the child order depends on the flag.
		 if (protocolo){
			 Evedet.addContent(EvenProt);
		 }
		 Evedet.addContent(EvexJust);
	}
	
}
