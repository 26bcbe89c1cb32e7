/*
 * Keeps SAT_Framework.xml in step with four shared holder objects for the CONFIGURACAO,
 * IDENTIFICACAO_CFE, EMIT and PROD sections. GerarXmlAuxiliar creates the file with defaults when
 * it cannot be read. lerXmlAuxiliar copies the file's values into the holders.
 * registrarInfoXmlAuxiliar copies the holders back into the element tree held by o_aux and
 * rewrites the file. All state lives in static fields shared by every caller, so any value set on
 * a holder between a read and a registration is what gets written.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.io.File;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class Op_XmlAuxiliar {

  /**
   * Element tree that gets written; its text elements are filled from the holders before each
   * write. It is cast from what Objetos returns, so a different type fails with ClassCastException
   * when this class is first initialized.
   */
  static Xml_ElementosAux o_aux = (Xml_ElementosAux) Objetos.getInstance(4);

  /**
   * Holders filled by lerXmlAuxiliar and written out by registrarInfoXmlAuxiliar; escolherObj
   * hands these same instances to callers by section name.
   */
  static Configuracao o_conf = (Configuracao) Objetos.getInstance(0);
  static Identificacao o_iden = (Identificacao) Objetos.getInstance(1);
  static Emit o_emit = (Emit) Objetos.getInstance(2);
  static Prod o_prod = (Prod) Objetos.getInstance(3);

  /**
   * True only during the single retry in registrarInfoXmlAuxiliar, so a second failure is thrown
   * instead of starting another retry.
   */
  private static boolean repetindoRegistro = false;

  /**
   * Matching is exact and case-sensitive. Any other name returns null, so
   * callers must check for it.
   */
  public static Tags escolherObj(String tag) {
    Tags tg = null;
    // A null tag throws NullPointerException here rather than returning null.
    if (tag.equals("CONFIGURACAO")) {
      tg = o_conf;
    } else if (tag.equals("IDENTIFICACAO_CFE")) {
      tg = o_iden;
    } else if (tag.equals("EMIT")) {
      tg = o_emit;
    } else if (tag.equals("PROD")) {
      tg = o_prod;
    }
    return tg;
  }

  /**
   * Only creates the file: when it is found and parses, the parsed document is not used and
   * nothing is written.
   */
  public void GerarXmlAuxiliar() {
    SAXBuilder builder = new SAXBuilder();
    builder.setExpandEntities(false);
    Document doc = null;

    try {
      try {

        // Any failure on the SD card path, whether a missing file or bad XML, falls through to the
        // external storage directory; only when that also fails does the outer catch write
        // defaults.
        File xmlMap = new File("/storage/extSdCard", "SAT_Framework.xml");
        doc = builder.build(xmlMap);
      } catch (Exception e) {
        File xmlMap = new File(Environment.getExternalStorageDirectory(), "SAT_Framework.xml");
        doc = builder.build(xmlMap);
      }
    } catch (Exception e) {
      // Arquivo ausente ou ilegível: grava um novo com valores padrão
      o_aux.vinculaXml();
      // Only these five elements get default values; the others keep whatever text o_aux already
      // holds.
      o_aux.numeroCaixa.setText("001");
      o_aux.cpfDest.setText("");
      o_aux.cRegTribIssqnEmit.setText("1");
      o_aux.indRatIssqnEmit.setText("N");
      o_aux.indRegra.setText("T");

      Utils.gravarArquivoXml(o_aux.telleviaMobileSat, "SAT_Framework.xml");
    }
  }

  /**
   * Uses the same two-location lookup as GerarXmlAuxiliar. getChildText returns null for a missing
   * child, and that null is passed straight to the setter. A missing section makes getChild return
   * null, so the next call throws; the empty catch then ends the read, keeping the setters already
   * run and leaving the rest unchanged.
   */
  public static void lerXmlAuxiliar() {

    SAXBuilder builder = new SAXBuilder();
    builder.setExpandEntities(false);
    Document doc = null;
    try {
      try {
        File xmlMap = new File("/storage/extSdCard", "SAT_Framework.xml");
        doc = builder.build(xmlMap);
      } catch (Exception e) {
        File xmlMap = new File(Environment.getExternalStorageDirectory(), "SAT_Framework.xml");
        doc = builder.build(xmlMap);
      }

      Element telleviaSat = doc.getRootElement();
      o_conf.setNumSessao(telleviaSat.getChild("CONFIGURACAO").getChildText("numeroSessao"));
      o_conf.setCodigoAtv(telleviaSat.getChild("CONFIGURACAO").getChildText("codigoDeAtivacao"));
      o_conf.setMarcaSat(telleviaSat.getChild("CONFIGURACAO").getChildText("marcaSAT"));
      o_conf.setChaveConsulta(telleviaSat.getChild("CONFIGURACAO").getChildText("chaveConsulta"));
      o_conf.setCpfDest(telleviaSat.getChild("CONFIGURACAO").getChildText("CPF"));
      o_conf.setEnviarXML(telleviaSat.getChild("CONFIGURACAO").getChildText("EnviarXML"));
      o_conf.setCopiaSeguranca(telleviaSat.getChild("CONFIGURACAO").getChildText("CopiaSeguranca"));
      o_conf.setLocalArquivos(telleviaSat.getChild("CONFIGURACAO").getChildText("LocalArquivos"));
      o_conf.setConcentrador(telleviaSat.getChild("CONFIGURACAO").getChildText("Concentrador"));
      o_conf.setVersaoDadosEnt(telleviaSat.getChild("CONFIGURACAO").getChildText("VersaoDadosEnt"));
      o_conf.setImpressora(telleviaSat.getChild("CONFIGURACAO").getChildText("Impressora"));

      o_iden.setCnpj(telleviaSat.getChild("IDENTIFICACAO_CFE").getChildText("CNPJ"));
      o_iden.setSignAc(telleviaSat.getChild("IDENTIFICACAO_CFE").getChildText("signAC"));
      o_iden.setNumCaixa(telleviaSat.getChild("IDENTIFICACAO_CFE").getChildText("numeroCaixa"));
      o_iden.setnNF(telleviaSat.getChild("IDENTIFICACAO_CFE").getChildText("nNF"));
      o_iden.setnSerie(telleviaSat.getChild("IDENTIFICACAO_CFE").getChildText("nSerie"));
      o_iden.setDataHoraEmissao(telleviaSat.getChild("IDENTIFICACAO_CFE").getChildText("DataHoraEmissao"));
      o_iden.setvTotalCfe(telleviaSat.getChild("IDENTIFICACAO_CFE").getChildText("vTotalCfe"));

      o_emit.setCnpj(telleviaSat.getChild("EMIT").getChildText("CNPJ"));
      o_emit.setIe(telleviaSat.getChild("EMIT").getChildText("IE"));
      o_emit.setIm(telleviaSat.getChild("EMIT").getChildText("IM"));
      o_emit.setcReg(telleviaSat.getChild("EMIT").getChildText("cRegTribISSQN"));
      o_emit.setIndRat(telleviaSat.getChild("EMIT").getChildText("indRatISSQN"));

      o_prod.setIndRegra(telleviaSat.getChild("PROD").getChildText("indRegra"));
      o_prod.setUrlQRCode(telleviaSat.getChild("PROD").getChildText("urlQRCode"));
    } catch (Exception e) {
    }

  }

  /**
   * Copies every holder value into o_aux's text elements, then writes the tree. For example, if
   * the first attempt throws, the flag is false, so the file is checked, the flag is set and the
   * method calls itself. If that call throws too, the flag is true, so a TelleviaException is
   * thrown; the finally block clears the flag and the exception also leaves the outer call, so the
   * next call again gets one retry.
   */
  public static void registrarInfoXmlAuxiliar() throws TelleviaException {
    try {
      o_aux.marcaSAT.setText(o_conf.getMarcaSat());
      o_aux.chaveConsulta.setText(o_conf.getChaveConsulta());
      o_aux.cpfDest.setText(o_conf.getCpfDest());
      o_aux.numeroSessao.setText(o_conf.getNumSessao());
      o_aux.codigoDeAtivacao.setText(o_conf.getCodigoAtv());
      o_aux.enviarXML.setText(o_conf.getEnviarXML());
      o_aux.copiaSeguranca.setText(o_conf.getCopiaSeguranca());
      o_aux.localArquivos.setText(o_conf.getLocalArquivos());
      o_aux.concentrador.setText(o_conf.getConcentrador());
      o_aux.versaoDadosEnt.setText(o_conf.getVersaoDadosEnt());
      o_aux.impressora.setText(o_conf.getImpressora());

      o_aux.cnpj.setText(o_iden.getCnpj());
      o_aux.signAc.setText(o_iden.getSignAc());
      o_aux.numeroCaixa.setText(o_iden.getNumCaixa());
      o_aux.nNF.setText(o_iden.getnNF());
      o_aux.nSerie.setText(o_iden.getnSerie());
      o_aux.dataHoraEmissao.setText(o_iden.getDataHoraEmissao());
      o_aux.vTotalCfe.setText(o_iden.getvTotalCfe());

      o_aux.cnpjEmit.setText(o_emit.getCnpj());
      o_aux.ieEmit.setText(o_emit.getIe());
      o_aux.imEmit.setText(o_emit.getIm());
      o_aux.cRegTribIssqnEmit.setText(o_emit.getcReg());
      o_aux.indRatIssqnEmit.setText(o_emit.getIndRat());

      o_aux.indRegra.setText(o_prod.getIndRegra());
      o_aux.urlQRCode.setText(o_prod.getUrlQRCode());

      try {
        o_aux.vinculaXml();
        Utils.gravarArquivoXml(o_aux.telleviaMobileSat, "SAT_Framework.xml");
      } catch (Exception exc) {
        // Elementos já vinculados: grava uma cópia desanexada da árvore
        Element gsCopy = o_aux.telleviaMobileSat.clone();
        gsCopy.detach();
        Utils.gravarArquivoXml(gsCopy, "SAT_Framework.xml");
      }

    } catch (Exception e) {
      // After the check on the file, the whole copy-and-write sequence runs once more from the start;
      // a failure of that retry is thrown.
      if (repetindoRegistro) {
        throw new TelleviaException(e.getMessage());
      }
      Utils.verificaArqErro("SAT_Framework.xml");
      repetindoRegistro = true;
      try {
        registrarInfoXmlAuxiliar();
      } finally {
        repetindoRegistro = false;
      }
    }
  }
}
