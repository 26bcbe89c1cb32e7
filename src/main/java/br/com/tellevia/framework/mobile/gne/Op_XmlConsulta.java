/*
 * Builds a query XML tree rooted at Consulta from ten child elements held as fields. It fills
 * their text from the caller's arguments and writes the tree to XML_Consulta.xml through
 * Utils.gravarArquivoXml, returning what that call returns. The elements are created once per
 * instance and shared by the attach methods and the writer. A JDOM element can have only one
 * parent, so the number and order of attach calls made on one instance matter.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import org.jdom2.Element;


public class Op_XmlConsulta {

	
	
    Element Consulta = new Element("Consulta");

    Element ModeloDocumento = new Element("ModeloDocumento");
    Element Versao = new Element("Versao");
    Element tpAmb = new Element("tpAmb");
    Element CnpjEmissor = new Element("CnpjEmissor");
    Element NumeroInicial = new Element("NumeroInicial");
    Element NumeroFinal = new Element("NumeroFinal");
    Element Serie = new Element("Serie");
    Element ChaveAcesso = new Element("ChaveAcesso");
    Element DataEmissaoInicial = new Element("DataEmissaoInicial");
    Element DataEmissaoFinal = new Element("DataEmissaoFinal");

    /**
     * Attaches all ten children in the order the written XML shows them. JDOM's addContent throws
     * when a child already has a parent, so on an instance where this method or
     * vinculaXML_ReImprimir has already run, the first addContent fails.
     */
    protected void vinculaXML_RetornaInfo() {

        Consulta.addContent(ModeloDocumento);
        Consulta.addContent(Versao);
        Consulta.addContent(tpAmb);
        Consulta.addContent(CnpjEmissor);
        Consulta.addContent(NumeroInicial);
        Consulta.addContent(NumeroFinal);
        Consulta.addContent(Serie);
        Consulta.addContent(ChaveAcesso);
        Consulta.addContent(DataEmissaoInicial);
        Consulta.addContent(DataEmissaoFinal);
    }
    
      /**
       * With pesquisaPorChave true, the attached children are ModeloDocumento, Versao, tpAmb,
       * CnpjEmissor, Serie and ChaveAcesso. With false, NumeroInicial and NumeroFinal come before
       * Serie and ChaveAcesso is left out. The date elements are never attached here.
       */
      protected void vinculaXML_ReImprimir(boolean pesquisaPorChave) {

        Consulta.addContent(ModeloDocumento);
        Consulta.addContent(Versao);
        Consulta.addContent(tpAmb);
        Consulta.addContent(CnpjEmissor);
        if(!pesquisaPorChave) {
			Consulta.addContent(NumeroInicial);
	        Consulta.addContent(NumeroFinal);
        }
        Consulta.addContent(Serie);
        if(pesquisaPorChave) {
	        Consulta.addContent(ChaveAcesso);
        }
    }

    public String preencherXmlConsultaNFCe(String modelo, String nIni, String nFim,
            String serie, String chave, String dataIn,
            String dataFim, String cnpj, String tipoAmb) {

        // The configured code is turned into version text: 15002 becomes 3.10 and 400 becomes
        // 4.00. Any other value goes into Versao unchanged.
        String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

        if (strVersaoNT.equals("15002")) {
            strVersaoNT = "3.10";
        } else if (strVersaoNT.equals("400")) {
            strVersaoNT = "4.00";
        }
        ModeloDocumento.setText(modelo);
        Versao.setText(strVersaoNT);
        tpAmb.setText(tipoAmb);
        CnpjEmissor.setText(cnpj);
        NumeroInicial.setText(nIni);
        NumeroFinal.setText(nFim);
        Serie.setText(serie);
        ChaveAcesso.setText(chave);
        DataEmissaoInicial.setText(dataIn);
        DataEmissaoFinal.setText(dataFim);

        return gerarXmlConsulta();
    }

    public String gerarXmlConsulta() {

        try {

            String xml = "";
            try {

                // On the first call this attaches the children. On a repeated call on the same
                // instance it throws, because the children are already attached, and the catch
                // below takes over.
                vinculaXML_RetornaInfo();

                xml = Utils.gravarArquivoXml(Consulta, "XML_Consulta.xml");

            } catch (Exception exc) {

                // Fallback for any failure above: a detached copy of Consulta, as it stands at
                // that moment, is written instead. When the failure came from repeated attaching,
                // that copy already holds the children attached by the earlier call.
                Element elemCopy = Consulta.clone();
                elemCopy.detach();
                xml = Utils.gravarArquivoXml(elemCopy, "XML_Consulta.xml");
            }

            return xml;
        } catch (Exception exc) {
            // Every failure, including one from the fallback write, reaches the caller as a
            // TelleviaException that carries only the cause's message.
            throw new TelleviaException("Erro ao criar xml de consulta: " + exc.getMessage());
        }
    }
}
