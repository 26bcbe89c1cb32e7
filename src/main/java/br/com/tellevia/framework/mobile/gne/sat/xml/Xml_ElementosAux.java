/*
 * Declares one JDOM Element per node as an instance field, each created detached when the object
 * is built, and vinculaXml then joins them into a single tree. The root holds four sections in a
 * fixed order: CONFIGURACAO, IDENTIFICACAO_CFE, EMIT and PROD, each with its own leaf elements.
 * The fields are package-private, so other code in this package can reach any node directly.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import org.jdom2.Element;

/**
 * Builds the element tree that is written as SAT_Framework.xml. Two elements are named CNPJ, one
 * under IDENTIFICACAO_CFE and one under EMIT.
 */
public class Xml_ElementosAux {

  /**
   * Root of the tree. It has no children until vinculaXml runs, and nothing here attaches it to a
   * Document.
   */
  Element telleviaMobileSat = new Element("DARUMAMOBILESAT");
  
  Element configuracao = new Element("CONFIGURACAO");
  Element marcaSAT = new Element("marcaSAT");
  Element numeroSessao = new Element("numeroSessao");
  Element codigoDeAtivacao = new Element("codigoDeAtivacao");
  Element cpfDest = new Element("CPF");
  Element enviarXML = new Element("EnviarXML");
  Element copiaSeguranca = new Element("CopiaSeguranca");
  Element localArquivos = new Element("LocalArquivos");
  Element concentrador = new Element("Concentrador");
  Element versaoDadosEnt = new Element("VersaoDadosEnt");
  Element impressora = new Element("Impressora");

  Element identificacaoCfe = new Element("IDENTIFICACAO_CFE");
  Element chaveConsulta = new Element("chaveConsulta");
  Element cnpj = new Element("CNPJ");
  Element signAc = new Element("signAC");
  Element numeroCaixa = new Element("numeroCaixa");
  Element nNF = new Element("nNF");
  Element nSerie = new Element("nSerie");
  Element dataHoraEmissao = new Element("DataHoraEmissao");
  Element vTotalCfe = new Element("vTotalCfe");
  
  Element emit = new Element("EMIT");
  /**
   * This is a different Element from cnpj, so the two CNPJ values are held and placed apart even
   * though their tag names match.
   */
  Element cnpjEmit = new Element("CNPJ");
  Element ieEmit = new Element("IE");
  Element imEmit = new Element("IM");
  Element cRegTribIssqnEmit = new Element("cRegTribISSQN");
  Element indRatIssqnEmit = new Element("indRatISSQN");
  
  /**
   * Carries the same two tags that Prod keeps as fields and checks in inserirTag.
   */
  Element prod = new Element("PROD");
  Element indRegra = new Element("indRegra");
  Element urlQRCode = new Element("urlQRCode");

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
    configuracao.addContent(enviarXML);
    configuracao.addContent(copiaSeguranca);
    configuracao.addContent(localArquivos);
    configuracao.addContent(concentrador);
    configuracao.addContent(versaoDadosEnt);
    configuracao.addContent(impressora);
    telleviaMobileSat.addContent(identificacaoCfe);
    identificacaoCfe.addContent(cnpj);
    identificacaoCfe.addContent(signAc);
    identificacaoCfe.addContent(numeroCaixa);
    identificacaoCfe.addContent(nNF);
    identificacaoCfe.addContent(nSerie);
    identificacaoCfe.addContent(dataHoraEmissao);
    identificacaoCfe.addContent(vTotalCfe);
    telleviaMobileSat.addContent(emit);
    emit.addContent(cnpjEmit);
    emit.addContent(ieEmit);
    // EMIT children are added as CNPJ, IE, cRegTribISSQN, IM, indRatISSQN. This differs from the
    // field declaration order, and only the order of these calls counts.
    emit.addContent(cRegTribIssqnEmit);
    emit.addContent(imEmit);
    emit.addContent(indRatIssqnEmit);
    telleviaMobileSat.addContent(prod);
    prod.addContent(indRegra);
    // From here on, every declared field has exactly one parent, except the root, which has none.
    prod.addContent(urlQRCode);
  }

}
