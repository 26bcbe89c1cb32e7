/*
 * Loads a CF-e XML, for a sale or a cancellation, into string maps keyed by element name, plus
 * lists of item and payment maps and the change value. Each reader parses the file, walks the
 * root's infCFe child section by section, and wraps any failure in TelleviaException, including a
 * NullPointerException from an absent required element. Nothing is ever cleared: a second read on
 * the same object overwrites matching keys, keeps keys the new file lacks, and appends to both
 * lists.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class Op_XmlRetorno extends Utils {

  /**
   * Keyed by the ide child names read, plus "chave" for the access key taken from the Id
   * attribute.
   */
  protected HashMap<String, String> retIde = new HashMap<String, String>();
  protected HashMap<String, String> retEmit = new HashMap<String, String>();
  protected HashMap<String, String> retDest = new HashMap<String, String>();
  protected HashMap<String, String> retEntrega = new HashMap<String, String>();
  protected HashMap<String, String> retTotal = new HashMap<String, String>();
  protected HashMap<String, String> retMsg = new HashMap<String, String>();
  protected HashMap<String, String> retSignature = new HashMap<String, String>();
  /**
   * One map per det element, in document order, each with the nine prod keys cProd through vOutro;
   * a missing child gives a null value.
   */
  public ArrayList<HashMap<String, String>> listaDetArray = new ArrayList<HashMap<String, String>>();
  public ArrayList<HashMap<String, String>> listaPagArray = new ArrayList<HashMap<String, String>>();
  /**
   * Stays "" until a sale is read; after that it holds pgto's vTroco text, or null when that
   * element is missing.
   */
  public String vTroco = "";
  
  public String[] infoEstendida = null;

  /**
   * Looks on the SD card first, then at an absolute path as given or in the SAT files folder.
   * TelleviaException is not declared, so it must be unchecked. Only the original message is kept.
   */
  protected void lerXMLVendaTellevia(String pathXml) {
    try{
      SAXBuilder builder = new SAXBuilder();
      builder.setExpandEntities(false);
      Document doc = null;
      
      try{
        // An absolute pathXml is appended here as well, so "/data/x.xml" is first looked for as
        // "/storage/extSdCard/data/x.xml"; only if that throws does the fallback use the path as
        // given.
        File xmlMap = new File("/storage/extSdCard", pathXml);
        doc = builder.build(xmlMap);
      }catch (Exception e){
        // An absolute path as given, else where Utils.gerarArquivoSAT wrote it (LocalArquivos).
        File xmlMap = new File(pathXml).isAbsolute() ? new File(pathXml) : Utils.fnLerLocalArquivoRetornaFile(pathXml, "", 2);
        doc = builder.build(xmlMap);
      }      
      
      Element infCfe = doc.getRootElement();

      // All later reads go through the root's infCFe child; without it the next line throws and
      // the whole read fails.
      infCfe = doc.getRootElement().getChild("infCFe");

      Element ide = infCfe.getChild("ide");
      retIde.put("nserieSAT", ide.getChildText("nserieSAT"));
      retIde.put("dEmi", ide.getChildText("dEmi"));
      retIde.put("hEmi", ide.getChildText("hEmi"));
      retIde.put("tpAmb", ide.getChildText("tpAmb"));
      retIde.put("nCFe", ide.getChildText("nCFe"));
      retIde.put("assinaturaQRCODE", ide.getChildText("assinaturaQRCODE"));
      // The key is the Id attribute with "CFe" removed. For example, "CFe3519" becomes "3519". A
      // missing Id throws and is reported as TelleviaException.
      retIde.put("chave", infCfe.getAttributeValue("Id").replace("CFe", ""));

      Element emit = infCfe.getChild("emit");
      retEmit.put("CNPJ", emit.getChildText("CNPJ"));
      retEmit.put("xNome", emit.getChildText("xNome"));
      // xFant and IM are optional and stored as "" when absent, while other emitter fields such as
      // xNome or CEP are stored as null.
      retEmit.put("xFant", (emit.getChildText("xFant") == null) ? "" : emit.getChildText("xFant"));

      Element enderEmit = emit.getChild("enderEmit");
      retEmit.put("xLgr", enderEmit.getChildText("xLgr"));
      retEmit.put("nro", enderEmit.getChildText("nro"));
      retEmit.put("xBairro", enderEmit.getChildText("xBairro"));
      retEmit.put("xMun", enderEmit.getChildText("xMun"));
      retEmit.put("CEP", enderEmit.getChildText("CEP"));

      retEmit.put("IE", emit.getChildText("IE"));
      retEmit.put("IM", (emit.getChildText("IM") == null) ? "" : emit.getChildText("IM"));

      Element dest = infCfe.getChild("dest");
      // dest must exist, but CPF may be missing; then retDest gets no keys at all, and xNome is
      // recorded only together with CPF.
      Element CPF = dest.getChild("CPF");
      if(CPF != null) {
        retDest.put("CPF", dest.getChildText("CPF"));
        retDest.put("xNome", dest.getChildText("xNome"));
      }

      Element entrega = infCfe.getChild("entrega");
      if(entrega != null) {
        retEntrega.put("xLgr", entrega.getChildText("xLgr"));
        retEntrega.put("nro", entrega.getChildText("nro"));
        retEntrega.put("xBairro", entrega.getChildText("xBairro"));
        retEntrega.put("xMun", entrega.getChildText("xMun"));
        retEntrega.put("UF", entrega.getChildText("UF"));
      }

      // Only direct det children are read, and a det without prod throws.
      List<Element> listaDet = infCfe.getChildren("det");
      for (Element objLista : listaDet) {

        if (objLista.getName().equals("det")) {
          Element prod = objLista.getChild("prod");
          HashMap<String, String> listaDetAtual = new HashMap<String, String>();        

          listaDetAtual.put("cProd", prod.getChildText("cProd"));
          listaDetAtual.put("xProd", prod.getChildText("xProd"));
          listaDetAtual.put("uCom", prod.getChildText("uCom"));
          listaDetAtual.put("qCom", prod.getChildText("qCom"));
          listaDetAtual.put("vUnCom", prod.getChildText("vUnCom"));
          listaDetAtual.put("vProd", prod.getChildText("vProd"));
          listaDetAtual.put("vDesc", prod.getChildText("vDesc"));
          listaDetAtual.put("vRatDesc", prod.getChildText("vRatDesc"));
          listaDetAtual.put("vOutro", prod.getChildText("vOutro"));

          listaDetArray.add(listaDetAtual);

        }
      }

      Element total = infCfe.getChild("total");
      Element vICMSTot = total.getChild("ICMSTot");
      retTotal.put("vProd", vICMSTot.getChildText("vProd"));
      
      // When DescAcrEntr is missing, vDescSubtot is left out of retTotal rather than stored as
      // null.
      Element descAcr = total.getChild("DescAcrEntr");
      if(descAcr != null){
        retTotal.put("vDescSubtot", descAcr.getChildText("vDescSubtot"));
      }
      
      // These four are read straight from total, not from ICMSTot, so a value that exists only
      // inside ICMSTot is stored as null.
      retTotal.put("vCFeLei12741", total.getChildText("vCFeLei12741"));
      retTotal.put("vRatDesc", total.getChildText("vRatDesc"));
      retTotal.put("vRatAcr", total.getChildText("vRatAcr"));
      retTotal.put("vCFe", total.getChildText("vCFe"));

      Element pgto = infCfe.getChild("pgto");

      // Each MP element adds one map with cMP and vMP; a sale paid with two MP entries adds two
      // maps after any left from an earlier read.
      List<Element> listaMP = pgto.getChildren("MP");
      for (Element objLista : listaMP) {		
        if (objLista.getName().equals("MP")) {
          HashMap<String, String> listaMPAtual = new HashMap<String, String>();

          listaMPAtual.put("cMP", objLista.getChildText("cMP"));
          listaMPAtual.put("vMP", objLista.getChildText("vMP"));

          listaPagArray.add(listaMPAtual);
        }
      }

      vTroco = infCfe.getChild("pgto").getChildText("vTroco");

      // infAdic is required; without it the read fails here, after every other map and list has
      // already been filled.
      Element msgFinal = infCfe.getChild("infAdic");
      retMsg.put("infCpl", msgFinal.getChildText("infCpl"));
    }catch (Exception e){
      throw new TelleviaException(e.getMessage());
    }
  }

  /**
   * Uses the same lookup and wrapping as the sale reader, but reads fewer fields: ide adds CNPJ,
   * IE becomes "" when absent, dest gives only CPF and total only vCFe. No items or payments are
   * read, so those lists and vTroco keep their earlier values.
   */
  protected void lerXMLCancelamentoTellevia(String pathXml) {
    try{
      SAXBuilder builder = new SAXBuilder();
      builder.setExpandEntities(false);
      Document doc = null;
      
      try{
        File xmlMap = new File("/storage/extSdCard", pathXml);
        doc = builder.build(xmlMap);
      }catch (Exception e){
        // An absolute path as given, else where Utils.gerarArquivoSAT wrote it (LocalArquivos).
        File xmlMap = new File(pathXml).isAbsolute() ? new File(pathXml) : Utils.fnLerLocalArquivoRetornaFile(pathXml, "", 2);
        doc = builder.build(xmlMap);
      }      
      Element infCfe = doc.getRootElement();

      infCfe = doc.getRootElement().getChild("infCFe");

      Element ide = infCfe.getChild("ide");
      retIde.put("nserieSAT", ide.getChildText("nserieSAT"));
      retIde.put("nCFe", ide.getChildText("nCFe"));
      retIde.put("dEmi", ide.getChildText("dEmi"));
      retIde.put("hEmi", ide.getChildText("hEmi"));
      retIde.put("CNPJ", ide.getChildText("CNPJ"));
      retIde.put("assinaturaQRCODE", ide.getChildText("assinaturaQRCODE"));
      retIde.put("chave", infCfe.getAttributeValue("Id").replace("CFe", ""));

      Element emit = infCfe.getChild("emit");
      retEmit.put("CNPJ", emit.getChildText("CNPJ"));
      retEmit.put("xNome", emit.getChildText("xNome"));
      retEmit.put("IE", (emit.getChildText("IE") == null) ? "" : emit.getChildText("IE"));
      retEmit.put("IM", (emit.getChildText("IM") == null) ? "" : emit.getChildText("IM"));
      
      Element enderEmit = emit.getChild("enderEmit");
      // xFant is read from emit, not from enderEmit.
      retEmit.put("xFant", (emit.getChildText("xFant") == null) ? "" : emit.getChildText("xFant"));
      retEmit.put("xLgr", enderEmit.getChildText("xLgr"));
      retEmit.put("nro", enderEmit.getChildText("nro"));
      retEmit.put("xBairro", enderEmit.getChildText("xBairro"));
      retEmit.put("xMun", enderEmit.getChildText("xMun"));
      retEmit.put("CEP", enderEmit.getChildText("CEP"));

      Element dest = infCfe.getChild("dest");
      Element CPF = dest.getChild("CPF");
      if(CPF != null) {
        retDest.put("CPF", dest.getChildText("CPF"));
      }

      Element total = infCfe.getChild("total");
      retTotal.put("vCFe", total.getChildText("vCFe"));
    }catch(Exception e){
      throw new TelleviaException(e.getMessage());
    }
  }
}
