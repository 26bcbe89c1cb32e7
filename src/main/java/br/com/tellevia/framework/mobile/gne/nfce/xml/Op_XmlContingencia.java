/*
 * Prepares NFC-e XML for contingency emission and pulls identifying fields back out of it.
 * lerXMlVendaCont loads a sale XML from storage and rewrites its ide data (Id, cNF, dhCont, xJust,
 * tpEmis, cDV, nNF) from values read through Utils.pesquisarValor. It optionally appends a QR-code
 * block, saves the text as EnvioWS.xml and returns it, passing nNF and serie to the caller's char
 * arrays. sepraraInfoXML parses an already built document and passes CNPJ, serie and nNF to caller
 * arrays the same way. gerarXmlContingencia fills the shared gs_cont structure with a number and
 * series and serializes its whole tree.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.io.File;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

public class Op_XmlContingencia
{
	/**
	 * Estrutura de dados para gerar os elementos de forma de contingência
	 */
	ElementosXMLContingencia gs_cont = (ElementosXMLContingencia) Objetos
			.getInstance(43);
	ArrayList<String> retEmit = new ArrayList<String>();
	ArrayList<String> retEnderEmit = new ArrayList<String>();
	ArrayList<String> retDest = new ArrayList<String>();
	ArrayList<String> retEnderDest = new ArrayList<String>();
	ArrayList<String> retDet = new ArrayList<String>();
	ArrayList<String> retImp = new ArrayList<String>();
	ArrayList<String> retPag = new ArrayList<String>();
	ArrayList<String> retIde = new ArrayList<String>();
	ArrayList<String> retInfoAdic = new ArrayList<String>();
	ArrayList<ArrayList<String>> listaPag = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> listaVendas = new ArrayList<ArrayList<String>>();

	/**
	 * nNF and serie are caller-supplied arrays that receive the final nNF and serie text.
	 * chaveAcesso becomes the infNFe Id after an "NFe" prefix, and its last character becomes cDV.
	 * Any failure, including parse errors, missing elements or a non-numeric nNF, is rethrown as a
	 * TelleviaException.
	 */
	public String lerXMlVendaCont(String strPathXML, char[] nNF, char[] serie,
			String chaveAcesso) {
		// Namespace da NF-e
		Namespace XSI_NAMESPACE = Namespace
				.getNamespace("http://www.portalfiscal.inf.br/nfe");
		try {
			// Instanciando objeto reposável por ler o arquivo
			SAXBuilder builder = new SAXBuilder();
			Document doc = null;
			// Lendo arquivo XML
			try {
				// The extSdCard location is tried first; any exception there, not only a missing
				// file, falls back to the default external storage directory, and a second failure
				// reaches the outer catch.
				File xmlMap = new File("/storage/extSdCard", strPathXML);
				doc = builder.build(xmlMap);
			} catch (Exception e) {
				File xmlMap = new File(Environment.getExternalStorageDirectory(), strPathXML);
				doc = builder.build(xmlMap);
			}

			// Definindo elementos raiz base
			Element element = doc.getRootElement();

			Element infNFE = element.getChild("infNFe", XSI_NAMESPACE);
			Element ide = infNFE.getChild("ide", XSI_NAMESPACE);

			infNFE.setAttribute("Id", "NFe" + chaveAcesso);

			Calendar calendar = new GregorianCalendar();
			TimeZone timeZone = calendar.getTimeZone();
			int time;
			// Integer division truncates the millisecond offset to whole hours, so an offset of
			// -10800000 gives -3, which "%03d" renders as "-03" before ":00" is appended.
			time = timeZone.getOffset(System.currentTimeMillis()) / 3600000;
			SimpleDateFormat mdyFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String data_semformato = mdyFormat.format(new Date(System
					.currentTimeMillis()));
			String data_formatada = data_semformato.replace(" ", "T").concat(
					String.format("%03d", time) + ":00");

			Element dhCont = new Element("dhCont", XSI_NAMESPACE);
			Element xJust = new Element("xJust", XSI_NAMESPACE);

			// Both elements are appended after the existing children of ide, so they land at the
			// end of ide.
			ide.addContent(dhCont);
			ide.addContent(xJust);

			// buscando o cNF configurado para colocar no código da nota
			String pszcNF = Utils.pesquisarValor("IDE\\cNF", 1);
			ide.getChild("cNF", XSI_NAMESPACE).setText(pszcNF);

			// colocar a data da contingência(dhCont) neste campo
			dhCont.setText(data_formatada);

			// campo xJust recebe a Justificativa da contingência configurada
			xJust.setText(Utils.pesquisarValor("IDE\\xJust", 1));

			ide.getChild("tpEmis", XSI_NAMESPACE).setText("9");
			// dígito verificador é o último caractere da chave de acesso
			ide.getChild("cDV", XSI_NAMESPACE).setText(
					chaveAcesso.substring(chaveAcesso.length() - 1,
							chaveAcesso.length()));

			// recuperar o nNF configurado e retornar ao IDE
			String pszNNF = Utils.pesquisarValor("IDE\\nNF", 1);

			// With automatic numbering the stored nNF is advanced by one, so "41" becomes "42";
			// otherwise the value only passes through Integer, so "041" is written as "41".
			if (Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1)
					.equals("1")) {
				ide.getChild("nNF", XSI_NAMESPACE).setText(
						new StringBuilder().append(
								Integer.valueOf(pszNNF).intValue() + 1)
								.toString());
			} else {
				ide.getChild("nNF", XSI_NAMESPACE).setText(
						new StringBuilder().append(Integer.valueOf(pszNNF))
								.toString());
			}

			// Read back from the element after it is set, so the caller gets the number actually
			// written into the document.
			char[] nfResp = ide.getChild("nNF", XSI_NAMESPACE).getText()
					.toCharArray();
			char[] SerieResp = ide.getChild("serie", XSI_NAMESPACE).getText()
					.toCharArray();
			Utils.fnCharToChar(nfResp, nNF);
			Utils.fnCharToChar(SerieResp, serie);

			// separar o total
			Element total = infNFE.getChild("total", XSI_NAMESPACE);
			Element ICMSTot = total.getChild("ICMSTot", XSI_NAMESPACE);
			// gerando o xml como texto
			XMLOutputter xout = new XMLOutputter();
			// Serialized only after every ide edit, so the text used for the QR code and the saved
			// file includes dhCont, xJust and the new nNF.
			String pszXML = xout.outputString(doc);

			// verificar a versão da NT configurada
			if (!Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1).equals("0")) 
			{
				// colocar o qrcode
				pszXML = Utils.retirarAcentuacao(pszXML);

				// The digest value is taken from the accent-stripped text, the same text that is
				// later saved.
				String pszDigestValue = Utils.tratarDigValue(pszXML);
				String pszIdentificacao = "";

				String pszDest = Utils.fnRetornarValorTagXML(pszXML, "dest");
				if (!pszDest.isEmpty() || !pszDest.equals("")) {
					// Recipient identification is chosen in a fixed order: CNPJ, then CPF, then
					// idEstrangeiro. A dest without any of them, or no dest at all, leaves the
					// identification empty, and cDest is then left out of both parameter strings.
					if (pszDest.contains("CNPJ")) {
						pszIdentificacao = Utils.fnRetornarValorTagXML(pszDest,
								"CNPJ");
					} else if (pszDest.contains("CPF")) {
						pszIdentificacao = Utils.fnRetornarValorTagXML(pszDest,
								"CPF");
					} else if (pszDest.contains("idEstrangeiro")) {
						pszIdentificacao = Utils.fnRetornarValorTagXML(pszDest,
								"idEstrangeiro");
					} else {
						pszIdentificacao = "";
					}
				}

				String pszData = ide.getChild("dhEmi", XSI_NAMESPACE).getText()
						.toString();
				String pszvNF = ICMSTot.getChild("vNF", XSI_NAMESPACE).getText()
						.toString();
				String pszvICMS = ICMSTot.getChild("vICMS", XSI_NAMESPACE)
						.getText().toString();
				String pszIdToken = Utils.pesquisarValor("CONFIGURACAO\\IdToken",
						1);
				String pszToken = Utils.pesquisarValor("CONFIGURACAO\\Token", 1);
				String pszTipoAmbiente = Utils.pesquisarValor(
						"CONFIGURACAO\\TipoAmbiente", 1);

				// conversão para Hexa
				String pszDataHexa = String.format("%040x", new BigInteger(
						pszData.getBytes()));
				String pszDigVal = String.format("%040x", new BigInteger(
						pszDigestValue.getBytes()));
				String pszHashQRCODE = "";

				if ((pszIdentificacao.isEmpty()) || (pszIdentificacao.equals(""))) {
					// The hash input ends with the IdToken and Token joined with no separator; the
					// token itself never appears in the final QR URL, only its SHA-1 hash does.
					pszHashQRCODE = "chNFe=" + chaveAcesso + "&nVersao="
							+ "100" + "&tpAmb="
							+ pszTipoAmbiente + "&dhEmi=" + pszDataHexa
							+ "&vNF=" + pszvNF + "&vICMS=" + pszvICMS
							+ "&digVal=" + pszDigVal + "&cIdToken=" + pszIdToken
							+ pszToken;
				} else {
					pszHashQRCODE = "chNFe=" + chaveAcesso + "&nVersao="
							+ "100" + "&tpAmb="
							+ pszTipoAmbiente + "&cDest=" + pszIdentificacao
							+ "&dhEmi=" + pszDataHexa + "&vNF=" + pszvNF
							+ "&vICMS=" + pszvICMS + "&digVal=" + pszDigVal
							+ "&cIdToken=" + pszIdToken + pszToken;
				}

				try {
					MessageDigest sha1 = MessageDigest
							.getInstance("SHA-1");
					sha1.update(pszHashQRCODE.getBytes());
					byte[] bSaida = sha1.digest();
					pszHashQRCODE = "";
					// Each byte is masked with 0xFF to drop sign extension and padded to two
					// digits, so -1 becomes "ff" and 10 becomes "0a", giving 40 hex characters for
					// the 20-byte SHA-1 digest.
					for (int i = 0; i < bSaida.length; i++) {
						String pszConversao = Integer
								.toHexString(0xFF & bSaida[i]);
						String pszResposta = "";
						if (pszConversao.length() == 1) {
							pszConversao = "0" + pszConversao;
						}
						pszResposta = pszConversao;
						pszHashQRCODE = pszHashQRCODE + pszResposta;
					}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}

				// buscando a UF do emitente
				String pszUF = Utils.pesquisarValor(
						"EMIT\\ENDEREMIT\\UF", 1);

				// verificando o tipo de ambiente(produção ou homologação)
				String pszLink = "";
				// The environment value picks which configuration key holds the consultation
				// server URL for the emitter's UF.
				if (pszTipoAmbiente.equals("1")) { // se o tipo de ambiente for 1
													// então
													// é-se obrigado a usar em
													// produção
					pszLink = "URLS\\" + pszUF + "\\Producao";
				} else if (pszTipoAmbiente.equals("2")) {
					pszLink = "URLS\\" + pszUF + "\\Homologacao";
				} else {
					pszLink = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";
				}

				String pszQRCode = "";
				String pszLinkServidor = Utils.pesquisarValor(pszLink, 1);

				if ((pszIdentificacao.isEmpty()) || (pszIdentificacao.equals(""))) {
					pszQRCode = pszLinkServidor + "?" + "chNFe=" + chaveAcesso
							+ "&nVersao=" + "100"
							+ "&tpAmb=" + pszTipoAmbiente + "&dhEmi="
							+ pszDataHexa + "&vNF=" + pszvNF + "&vICMS="
							+ pszvICMS + "&digVal=" + pszDigVal + "&cIdToken="
							+ pszIdToken + "&cHashQRCode=" + pszHashQRCODE;
				} else {
					// Same parameters as the hash input, except that the token is replaced by
					// cHashQRCode.
					pszQRCode = pszLinkServidor + "?" + "chNFe=" + chaveAcesso
							+ "&nVersao=" + "100"
							+ "&tpAmb=" + pszTipoAmbiente + "&cDest="
							+ pszIdentificacao + "&dhEmi=" + pszDataHexa
							+ "&vNF=" + pszvNF + "&vICMS=" + pszvICMS
							+ "&digVal=" + pszDigVal + "&cIdToken=" + pszIdToken
							+ "&cHashQRCode=" + pszHashQRCODE;
				}

				// adicionando a tag QRCode ao XML
				String pszXMLFinal = pszXML.replace(
						"</NFe>",
						"<infNFeSupl><qrCode><![CDATA[" + pszQRCode
								+ "]]></qrCode></infNFeSupl></NFe>");

				// The previous EnvioWS.xml is removed before writing, in both branches, so the
				// file always holds only the latest result.
				Utils.apagarArquivo("EnvioWS.xml");
				Utils.gerarArquivo(pszXMLFinal, "EnvioWS.xml");

				return pszXMLFinal;
			} else {
				Utils.apagarArquivo("EnvioWS.xml");
				Utils.gerarArquivo(pszXML, "EnvioWS.xml");
				return pszXML;
			}
		} catch (Exception e) {
			throw new TelleviaException(
					"Erro ao atualizar/inserir tags de contingência xml de venda: "
							+ e.getMessage());

		}

	}

	/**
	 * Only the text before the first carriage return is parsed, so everything from the first \r
	 * onward is ignored. The emitter CNPJ, serie and nNF are passed to the caller's arrays through
	 * Utils.fnCharToChar, and any failure becomes a TelleviaException.
	 */
	public void sepraraInfoXML(String xmlEnvio, char[] pszCNPJEmit, char[] pszSerie,
			char[] psznNF) {

		Namespace XSI_NAMESPACE = Namespace
				.getNamespace("http://www.portalfiscal.inf.br/nfe");

		try {
			Document doc2;
			Element element2;
			SAXBuilder builder = new SAXBuilder();
			// considera apenas o conteúdo até a primeira quebra de linha
			int pulaLinha = xmlEnvio.indexOf("\r");
			xmlEnvio = pulaLinha == -1 ? xmlEnvio : xmlEnvio.substring(0, pulaLinha);

			doc2 = builder.build(new StringReader(xmlEnvio));
			element2 = doc2.getRootElement();

			Element infNFE = element2.getChild("infNFe", XSI_NAMESPACE);
			Element ide = infNFE.getChild("ide", XSI_NAMESPACE);
			Element emit = infNFE.getChild("emit", XSI_NAMESPACE);
			char[] cnpjXML = emit.getChild("CNPJ", XSI_NAMESPACE).getText()
					.toCharArray();
			char[] serieXML = ide.getChild("serie", XSI_NAMESPACE).getText()
					.toCharArray();
			char[] nnfXML = ide.getChild("nNF", XSI_NAMESPACE).getText()
					.toCharArray();

			Utils.fnCharToChar(nnfXML, psznNF);
			Utils.fnCharToChar(serieXML, pszSerie);
			Utils.fnCharToChar(cnpjXML, pszCNPJEmit);

		} catch (Exception e) {
			throw new TelleviaException(
					"Erro ao efetuar a leitura do XML de envio: "
							+ e.getMessage());
		}

	}

	/**
	 * Writes the trimmed number and series into the shared gs_cont elements and returns the
	 * serialized XML of the whole tree that contains them.
	 */
	String gerarXmlContingencia(String nnf, String serie) {

		Document doc = new Document();

		try {
			// If binding fails, the shared field is replaced with a new instance, so later calls
			// on this object also use the new structure.
			gs_cont.vinculaXml();
		} catch (Exception exc) {
			gs_cont = new ElementosXMLContingencia();
		}

		gs_cont.nNF.setText(nnf.trim());
		gs_cont.serie.setText(serie.trim());

		Element raiz = gs_cont.nNF;
		// Climbs from nNF to the topmost ancestor so the whole tree is output, not just the nNF
		// element.
		while (raiz.getParentElement() != null) {
			raiz = raiz.getParentElement();
		}
		// JDOM does not let an element that already belongs to a document become the root of
		// another, so an existing document is reused instead.
		if (raiz.getDocument() != null) {
			doc = raiz.getDocument();
		} else {
			doc.setRootElement(raiz);
		}

		XMLOutputter xout = new XMLOutputter();

		return xout.outputString(doc);
	}
}
