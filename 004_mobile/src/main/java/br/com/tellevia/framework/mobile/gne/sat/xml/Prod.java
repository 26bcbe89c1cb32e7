package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the single PROD value, indRegra.
 */
class Prod extends Tags {

  String indRegra;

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
      return valor.toCharArray();
    }
    throw new TelleviaException("Tag não encontrada em <PROD>");
  }

  @Override
  public void inserirTag(String tag, String valor) throws TelleviaException {
    int tamanho = valor.length();

    if (tag.equals("indRegra")) {
      // Only an empty or one-character value is accepted. Longer values throw without changing the
      // field.
      if (tamanho <= 1) {
        setIndRegra(valor);
      } else
        throw new TelleviaException("Tag indRegra com valor inválido");
    } else
      throw new TelleviaException("Tag não encontrada em <PROD>");
  }
}
