package br.com.tellevia.framework.mobile.gne.nfse.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.io.StringReader;
import java.util.HashMap;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Reads the NFS-e document sent (Envio/RPS) into the maps the layout prints from.
 */
public class Op_XmlRetorno extends Utils {

  protected HashMap<String, String> retPrestador = new HashMap<String, String>();
  protected HashMap<String, String> retServicos = new HashMap<String, String>();
  protected HashMap<String, String> retNFse = new HashMap<String, String>();
  protected HashMap<String, String> retTomador = new HashMap<String, String>();

  /** Copies the named children of pai into mapa, under the key given beside each ("" when absent). */
  private static void copiar(Element pai, HashMap<String, String> mapa, String... chaveFilho) {
    for (int i = 0; i < chaveFilho.length; i += 2) {
      String valor = pai == null ? null : pai.getChildText(chaveFilho[i + 1]);
      mapa.put(chaveFilho[i], valor == null ? "" : valor);
    }
  }

  /**
   * @param pathXml file of the document, looked for in NFSe\LocalArquivos where it is written.
   * @param xmlMemoria the document itself; when not empty the file is not read.
   */
  protected void lerXMlVendaTellevia(String pathXml, String xmlMemoria) {
    try {
      String xml = xmlMemoria.isEmpty() ? fnLerLocalArquivo(pathXml, "", 0) : xmlMemoria;
      Element rps = new SAXBuilder().build(new StringReader(xml)).getRootElement().getChild("RPS");

      copiar(rps, retNFse, "dEmis", "dEmis", "RPSNumero", "RPSNumero", "RPSSerie", "RPSSerie");

      Element prestador = rps.getChild("Prestador");
      copiar(prestador, retPrestador, "xNome", "xNome", "CNPJ_prest", "CNPJ_prest", "IM", "IM");
      if (retPrestador.get("CNPJ_prest").isEmpty())
        copiar(prestador, retPrestador, "CNPJ_prest", "CPF_prest");
      copiar(prestador.getChild("enderPrest"), retPrestador, "xLgr", "xLgr", "nro", "nro", "xBairro", "xBairro", "UF", "UF");

      Element servico = rps.getChild("Servico");
      copiar(servico, retServicos, "Discriminacao", "Discriminacao");
      copiar(servico.getChild("Valores"), retServicos, "ValServicos", "ValServicos", "ValDescCond", "ValDescCond",
          "ValDescIncond", "ValDescInCond", "ValLiquido", "ValLiquido", "ValISS", "ValISS", "ValDeducoes", "ValDeducoes",
          "ValorIssRetido", "ValISSRetido", "ValorPis", "ValPIS", "ValorCofins", "ValCOFINS", "ValorInss", "ValINSS");

      Element tomador = rps.getChild("Tomador");
      copiar(tomador, retTomador, "TomaRazaoSocial", "TomaRazaoSocial", "TomaCNPJ", "TomaCNPJ", "Endereco", "TomaEndereco",
          "Numero", "TomaNumero", "Bairro", "TomaBairro", "Uf", "TomaUF");
      // TomaCPF only when the document has it: the layout takes TomaCNPJ when it is absent.
      if (tomador != null && tomador.getChild("TomaCPF") != null)
        copiar(tomador, retTomador, "TomaCPF", "TomaCPF");
    } catch (Exception e) {
      throw new TelleviaException("Erro ao ler o XML da NFSe: " + e.getMessage());
    }
  }
}
