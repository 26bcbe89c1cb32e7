/*
 * Keeps the NFS-e settings file NFSe_Framework.xml and the shared model objects in step, in both
 * directions. The static fields take their instances from Objetos, so every caller of getInstance
 * with the same code sees the same models. GerarXmlAuxiliar only writes a file of defaults when
 * none can be read. lerXmlAuxiliar copies the file into the NFSe, Prestador and enderPrest models,
 * registrarInfoXmlAuxiliar writes those models back through the element tree, and maquinaStatus
 * checks the EstadoCFe value last read or set.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.io.File;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Holds the NFS-e configuration models that are read from and written to NFSe_Framework.xml.
 */
public class Op_XmlAuxiliar {

  /**
   * The element tree that registrarInfoXmlAuxiliar and GerarXmlAuxiliar fill and write; it is
   * shared with any other caller of getInstance(0).
   */
  static ElementosXmlAuxiliar o_aux = (ElementosXmlAuxiliar) Objetos.getInstance(0);

  /**
   * Models filled by lerXmlAuxiliar, read back by registrarInfoXmlAuxiliar, and handed out as Tags
   * by escolherObj.
   */
  static NfseAuxiliar o_nfse = (NfseAuxiliar) Objetos.getInstance(1);
  static Prestador o_p = (Prestador) Objetos.getInstance(3);
  static EnderPrest o_ep = (EnderPrest) Objetos.getInstance(4);

  /**
   * Matching is exact and case-sensitive. Any other name returns null.
   */
  public static Tags escolherObj(String tag) {
    Tags tg = null;
    // A null tag throws NullPointerException here rather than returning null.
    if (tag.equals("NFSe")) {
      tg = o_nfse;
    } else if (tag.equals("Prestador")) {
      tg = o_p;
    } else if (tag.equals("enderPrest")) {
      tg = o_ep;
    }
    return tg;
  }

  private static Document lerArquivo() throws Exception {
    SAXBuilder builder = new SAXBuilder();
    // Entity references in the file are left unexpanded.
    builder.setExpandEntities(false);
    try {
      return builder.build(new File("/storage/extSdCard", "NFSe_Framework.xml"));
    } catch (Exception e) {
      // Any failure on the SD card path, not only a missing file, leads here; an exception from
      // this second read goes to the caller.
      return builder.build(new File(Environment.getExternalStorageDirectory(), "NFSe_Framework.xml"));
    }
  }

  /**
   * Tries the external SD card first, then primary external storage. When neither holds a
   * readable file, a new one is written with the default values.
   */
  public void GerarXmlAuxiliar() {
    try {
      // The parsed document is discarded; the read only tests whether some copy of the file exists
      // and parses.
      lerArquivo();
    } catch (Exception e) {
      // The tree is linked before the defaults are set; elements not set below, such as the
      // prestador fields, keep whatever text they already hold.
      o_aux.vinculaXml();
      o_aux.rpsNumero.setText("1");
      o_aux.rpsSerie.setText("1");
      o_aux.rpsTipo.setText("1");
      o_aux.natOp.setText("1");
      o_aux.optSn.setText("2");
      o_aux.incCult.setText("2");
      o_aux.status.setText("1");
      o_aux.tpAmb.setText("2");
      o_aux.estadoCfe.setText("0");
      o_aux.timeoutRet.setText("10");
      o_aux.historicoXML.setText("0");
      o_aux.impressaoCompleta.setText("1");
      // The clone is written, so the shared tree itself is not handed to the writer.
      Utils.gravarArquivoXml(o_aux.nfse.clone(), "NFSe_Framework.xml");
    }
  }

  /** The text of the child, or "" when the child is absent. */
  private static String texto(Element pai, String nome) {
    String valor = pai.getChildText(nome);
    return valor == null ? "" : valor;
  }

  /**
   * Reading stops at an unreadable file, with nothing reported. Absent values become "".
   */
  public static void lerXmlAuxiliar() {
    try {
      // Any exception ends the read silently, and setters that already ran keep their new values;
      // for example, with no Prestador child o_nfse is updated while o_p and o_ep keep their old
      // values.
      Element nfse = lerArquivo().getRootElement();
      o_nfse.setEmppk(texto(nfse, "EmpPK"));
      o_nfse.setEmpck(texto(nfse, "EmpCK"));
      o_nfse.setEmpco(texto(nfse, "EmpCO"));
      o_nfse.setRpsNumero(texto(nfse, "rpsNumero"));
      o_nfse.setRpsSerie(texto(nfse, "rpsSerie"));
      o_nfse.setRpsTipo(texto(nfse, "rpsTipo"));
      o_nfse.setNatOp(texto(nfse, "natOp"));
      o_nfse.setOPtSn(texto(nfse, "OPtSn"));
      o_nfse.setIncCult(texto(nfse, "incCult"));
      o_nfse.setStatus(texto(nfse, "Status"));
      o_nfse.setTpAmb(texto(nfse, "tpAmb"));
      o_nfse.setEstadoCfe(texto(nfse, "EstadoCFe"));
      o_nfse.setAliqIss(texto(nfse, "ValAliqISS"));
      o_nfse.setTributMun(texto(nfse, "TributMunicipio"));
      o_nfse.setIteListServ(texto(nfse, "IteListServico"));
      o_nfse.setXml(texto(nfse, "xml"));
      o_nfse.setTimeOut(texto(nfse, "TimeoutRet"));
      o_nfse.setRespRet(texto(nfse, "RespRetencao"));
      o_nfse.setTributavel(texto(nfse, "Tributavel"));
      o_nfse.setHistoricoXML(texto(nfse, "HistoricoXML"));
      o_nfse.setImpressaoCompleta(texto(nfse, "ImpressaoCompleta"));
      o_nfse.setLocalArquivos(texto(nfse, "LocalArquivos"));
      o_nfse.setEnderecoServidor(texto(nfse, "EnderecoServidor"));

      // getChild returns null when the child is absent, and texto then throws
      // NullPointerException, which the empty catch absorbs.
      Element prestador = nfse.getChild("Prestador");
      o_p.setCnpj(texto(prestador, "Cnpj"));
      o_p.setCpf(texto(prestador, "Cpf"));
      o_p.setxNome(texto(prestador, "xNome"));
      o_p.setxFant(texto(prestador, "xFant"));
      o_p.setIm(texto(prestador, "IM"));
      o_p.setIe(texto(prestador, "IE"));

      Element ender = prestador.getChild("enderPrest");
      o_ep.setTpEnd(texto(ender, "tpEnd"));
      o_ep.setxLgr(texto(ender, "xLgr"));
      o_ep.setNro(texto(ender, "nro"));
      o_ep.setxBairro(texto(ender, "xBairro"));
      o_ep.setcMun(texto(ender, "cMun"));
      o_ep.setUf(texto(ender, "UF"));
      o_ep.setCep(texto(ender, "CEP"));
      o_ep.setEmail(texto(ender, "Email"));
    } catch (Exception e) {
    }
  }

  public static void registrarInfoXmlAuxiliar() throws TelleviaException {
    try {
      // Values come from the models, so lerXmlAuxiliar or the setters must have filled them first;
      // otherwise whatever the models hold is written.
      o_aux.emppk.setText(o_nfse.getEmppk());
      o_aux.empck.setText(o_nfse.getEmpck());
      o_aux.empco.setText(o_nfse.getEmpco());
      o_aux.rpsNumero.setText(o_nfse.getRpsNumero());
      o_aux.rpsSerie.setText(o_nfse.getRpsSerie());
      o_aux.rpsTipo.setText(o_nfse.getRpsTipo());
      o_aux.natOp.setText(o_nfse.getNatOp());
      o_aux.optSn.setText(o_nfse.getOPtSn());
      o_aux.incCult.setText(o_nfse.getIncCult());
      o_aux.status.setText(o_nfse.getStatus());
      o_aux.tpAmb.setText(o_nfse.getTpAmb());
      o_aux.estadoCfe.setText(o_nfse.getEstadoCfe());
      o_aux.aliqIss.setText(o_nfse.getAliqIss());
      o_aux.tributMun.setText(o_nfse.getTributMun());
      o_aux.iteListServ.setText(o_nfse.getIteListServ());
      o_aux.xml.setText(o_nfse.getXml());
      o_aux.timeoutRet.setText(o_nfse.getTimeOut());
      o_aux.respRetencao.setText(o_nfse.getRespRet());
      o_aux.tributavel.setText(o_nfse.getTributavel());
      o_aux.historicoXML.setText(o_nfse.getHistoricoXML());
      o_aux.impressaoCompleta.setText(o_nfse.getImpressaoCompleta());
      o_aux.localArquivos.setText(o_nfse.getLocalArquivos());
      o_aux.enderecoServidor.setText(o_nfse.getEnderecoServidor());

      o_aux.cnpj.setText(o_p.getCnpj());
      o_aux.cpf.setText(o_p.getCpf());
      o_aux.xNome.setText(o_p.getxNome());
      o_aux.xFant.setText(o_p.getxFant());
      o_aux.im.setText(o_p.getIm());
      o_aux.ie.setText(o_p.getIe());

      o_aux.tpEnd.setText(o_ep.getTpEnd());
      o_aux.xLgr.setText(o_ep.getxLgr());
      o_aux.nro.setText(o_ep.getNro());
      o_aux.xBairro.setText(o_ep.getxBairro());
      o_aux.cMun.setText(o_ep.getcMun());
      o_aux.uf.setText(o_ep.getUf());
      o_aux.cep.setText(o_ep.getCep());
      o_aux.email.setText(o_ep.getEmail());

      // The elements are linked into one tree once; later calls write the tree already linked.
      if (o_aux.nfse.getContentSize() == 0)
        o_aux.vinculaXml();
      Utils.gravarArquivoXml(o_aux.nfse.clone(), "NFSe_Framework.xml");
    } catch (Exception e) {
      // Every failure, from a setter or from the write, reaches the caller as one
      // TelleviaException carrying the cause's message.
      throw new TelleviaException("Nao foi possivel gravar NFSe_Framework.xml: " + e.getMessage());
    }
  }

  /**
   * Throws when NFSe\EstadoCFe is not one of the comma-separated states given.
   */
  public void maquinaStatus(String status) {
    // The list is split on commas with no trimming; for example "1,2" accepts EstadoCFe "1" or
    // "2", but "1, 2" gives " 2", which never matches "2".
    for (String esperado : status.split(",")) {
      if (esperado.equals(o_nfse.getEstadoCfe()))
        return;
    }
    // The message carries the current state, e.g. "Status atual da NFSe - 3" when EstadoCFe is "3"
    // and the list is "1,2".
    throw new TelleviaException("Status atual da NFSe - " + o_nfse.getEstadoCfe());
  }
}
