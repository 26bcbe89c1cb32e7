/*
 * Stores two PROD strings and serves them through pesquisarTag and inserirTag by exact tag name,
 * throwing TelleviaException for any other name.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the PROD values indRegra and urlQRCode (the QR code of the last CF-e).
 */
class Prod extends Tags {

  String indRegra = "";
  String urlQRCode = "";

  public String getUrlQRCode() {
    return urlQRCode;
  }

  public void setUrlQRCode(String urlQRCode) {
    this.urlQRCode = urlQRCode;
  }

  public String getIndRegra() {
    return indRegra;
  }

  public void setIndRegra(String indRegra) {
    this.indRegra = indRegra;
  }

  @Override
  public char[] pesquisarTag(String tag) throws TelleviaException {

    String valor = "";
    if (tag.equals("indRegra")) {
      valor = getIndRegra();
      // A stored null, as lerXmlAuxiliar sets for a missing element, makes toCharArray throw
      // NullPointerException.
      return valor.toCharArray();
    }
    if (tag.equals("urlQRCode")) {
      return getUrlQRCode().toCharArray();
    }
    throw new TelleviaException("Tag não encontrada em <PROD>");
  }

  @Override
  public void inserirTag(String tag, String valor) throws TelleviaException {
    // A null valor throws here, before any tag check.
    int tamanho = valor.length();

    if (tag.equals("indRegra")) {
      // Accepts "" or one character such as "T" and rejects "TT"; urlQRCode takes any length.
      if (tamanho <= 1) {
        setIndRegra(valor);
      } else
        throw new TelleviaException("Tag indRegra com valor inválido");
    } else if (tag.equals("urlQRCode")) {
      setUrlQRCode(valor);
    } else
      throw new TelleviaException("Tag não encontrada em <PROD>");
  }
}
