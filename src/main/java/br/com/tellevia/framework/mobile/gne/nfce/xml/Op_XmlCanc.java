/*
 * Loads a saved cancellation XML with the SAXBuilder from JDOM and pulls its identifiers into a
 * five-slot string array. fnLerXmlCanc produces the Document that separarInfo expects. If loading
 * failed, fnLerXmlCanc returns null, and separarInfo then fails on getRootElement, catches the
 * error and returns all five slots null.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.os.Environment;

import java.io.File;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

/**
 * Reads a saved cancellation XML back and extracts the note's identifiers.
 */
public class Op_XmlCanc {

	/**
	 * Reads from /storage/extSdCard first, then from the external storage directory. Returns null
	 * when both reads fail.
	 */
	public Document fnLerXmlCanc(String nome) {

		SAXBuilder builder = new SAXBuilder();
		Document doc = null;

		try {

			/** Tentar ler cartao */
			try {

				// Any failure here, including a missing file, moves on to the second location. If
				// that read also fails, the outer catch swallows the error and doc stays null.
				File xmlMap = new File("/storage/extSdCard", nome);
				doc = builder.build(xmlMap);
			} catch (Exception e) {

				File xmlMap = new File(Environment.getExternalStorageDirectory(),
						nome);
				doc = builder.build(xmlMap);
			}
		} catch (Exception e) {

		}

		return doc;
	}

	/**
	 * Slots that are never found stay null. On any error, the slots filled so far are returned.
	 */
	public String[] separarInfo(Document doc) {

		String[] retorno = new String[5];
		// retorno = 0 - NtfNumero / retorno = 1 - NtfSerie / retorno = 2 -
		// NtfCnpjEmissor / retorno = 3 - ChaveAcesso / retorno = 4 - tpAmb

		try {

			Element elementRoot = doc.getRootElement();

			Namespace name = elementRoot.getNamespace();

			// Uses the children of the root's Evento (without a namespace) when there is one.
			// Otherwise it uses the children of the first infEvento under evento, in the root's
			// namespace.
			List<Element> lista = elementRoot.getChildren("Evento");

			if (lista.size() == 0) {

				// If evento or infEvento is absent this throws, and the catch returns the array
				// with every slot still null.
				lista = ((Element) elementRoot.getChild("evento", name)
						.getChildren("infEvento", name).get(0)).getChildren();
			} else {

				lista = lista.get(0).getChildren();
			}

			for (Element e : lista) {

				// Two element names feed each of these slots, and when both appear the later
				// element in document order wins.
				if (e.getName().equals("CNPJ") || e.getName().equals("NtfCnpjEmissor")) {

					retorno[2] = e.getText();
				} else {

					if (e.getName().equals("chNFe") || e.getName().equals("ChaAcesso")) {

						retorno[3] = e.getText();

						// The number is taken from access-key characters 25 to 33 and the series
						// from 22 to 24. A later NtfNumero or NtfSerie element overwrites them.
						retorno[0] = retorno[3].substring(25, 34);
						// A key shorter than 34 characters makes the substring above throw. The
						// catch then returns with slot 3 set, while slots 0 and 1 keep whatever
						// earlier elements gave them.
						retorno[1] = retorno[3].substring(22, 25);
					} else {

						if (e.getName().equals("NtfNumero")) {

							retorno[0] = e.getText();
						} else {

							if (e.getName().equals("NtfSerie")) {

								retorno[1] = e.getText();
							} else {

								if (e.getName().equals("tpAmb")) {
									
									retorno[4] = e.getText();
								}
							}
						}
					}
				}
			}

			return retorno;
		} catch (Exception e) {

		}

		return retorno;
	}
}
