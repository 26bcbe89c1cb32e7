package br.com.tellevia.framework.mobile.gne.sat.xml;

import org.jdom2.Element;

/**
 * Builds the element tree that is written as SAT_Framework.xml. Two elements are named CNPJ, one
 * under IDENTIFICACAO_CFE and one under EMIT.
 */
public class Xml_ElementosAux {

  Element telleviaMobileSat = new Element("DARUMAMOBILESAT");
  
  Element configuracao = new Element("CONFIGURACAO");
  Element marcaSAT = new Element("marcaSAT");
  Element numeroSessao = new Element("numeroSessao");
  Element codigoDeAtivacao = new Element("codigoDeAtivacao");
  Element cpfDest = new Element("CPF");

  Element identificacaoCfe = new Element("IDENTIFICACAO_CFE");
  Element chaveConsulta = new Element("chaveConsulta");
  Element cnpj = new Element("CNPJ");
  Element signAc = new Element("signAC");
  Element numeroCaixa = new Element("numeroCaixa");
  
  Element emit = new Element("EMIT");
  Element cnpjEmit = new Element("CNPJ");
  Element ieEmit = new Element("IE");
  Element imEmit = new Element("IM");
  Element cRegTribIssqnEmit = new Element("cRegTribISSQN");
  Element indRatIssqnEmit = new Element("indRatISSQN");
  
  Element prod = new Element("PROD");
  Element indRegra = new Element("indRegra");

  /**
   * Child order here sets the order in the written file. chaveConsulta goes under CONFIGURACAO,
   * not IDENTIFICACAO_CFE. JDOM refuses to add an element that already has a parent, so a second
   * call throws at the first add.
   */
  public void vinculaXml() {
    
    telleviaMobileSat.addContent(configuracao);
    configuracao.addContent(marcaSAT);
    configuracao.addContent(numeroSessao);
    configuracao.addContent(codigoDeAtivacao);
    configuracao.addContent(chaveConsulta);
    configuracao.addContent(cpfDest);
    telleviaMobileSat.addContent(identificacaoCfe);
    identificacaoCfe.addContent(cnpj);
    identificacaoCfe.addContent(signAc);
    identificacaoCfe.addContent(numeroCaixa);
    telleviaMobileSat.addContent(emit);
    emit.addContent(cnpjEmit);
    emit.addContent(ieEmit);
    emit.addContent(cRegTribIssqnEmit);
    emit.addContent(imEmit);
    emit.addContent(indRatIssqnEmit);
    telleviaMobileSat.addContent(prod);
    prod.addContent(indRegra);
  }

}
