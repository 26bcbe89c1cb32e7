package br.com.tellevia.framework.mobile.gne;

import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

/**
 * Builds the cancellation event into the shared ElementosXmlCancelamento instance, writes it to a
 * file, and reads saved XML back to extract the note's identifiers.
 */
class OperacoesXmlCanc {

	ElementosXmlCancelamento gs_canc = (ElementosXmlCancelamento) Objetos
			.getInstance(40);

	protected void preencherXmlCanc(String nNF, String serie, String chaveAcesso, String protocolo, String justificativa, boolean contingencia) {

		try {
			Calendar calendar = new GregorianCalendar();

			calendar.setTimeZone(TimeZone.getDefault());

			int data = calendar.getTimeZone().getOffset(
					calendar.getTimeInMillis());

			// Integer division keeps only whole hours of the zone offset. For example, -10800000
			// ms becomes -3.
			int fusoHorario = (data / (60 * 60 * 1000));

			// Turns the offset into the event's time-zone text. For example, -3 becomes "-03:00".
			String fusoHorario_str = String.valueOf(fusoHorario).replace("-",
					"-0").concat(":00");

			String dataSemSegundos = new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date(
							System.currentTimeMillis()));

			String dataHora = new SimpleDateFormat("HH").format(new Date(
					System.currentTimeMillis()));

			String dataMin = new SimpleDateFormat("mm").format(new Date(
					System.currentTimeMillis()));

			String dataSeg = new SimpleDateFormat("ss").format(new Date(
					System.currentTimeMillis()));

			String dataFinal = "";

			// The event time is set five seconds before the current time. When the seconds are
			// below 5, a minute is borrowed, so 10:00:03 becomes 09:59:58.
			int segundosComDecrescimo = Integer.valueOf(dataSeg);

			// o horario do evento e recuado em 5 segundos
			if (segundosComDecrescimo < 5) {

				segundosComDecrescimo = (segundosComDecrescimo - 5) + 60;

				int minuto = Integer.valueOf(dataMin);
				int hora = Integer.valueOf(dataHora);

				if (minuto == 0) {

					hora = hora - 1;
					minuto = 59;
				} else {

					minuto = minuto - 1;
				}

				dataFinal = dataSemSegundos
						+ "T"
						+ String.format("%02d", hora)
						+ ":"
						+ String.format("%02d", minuto)
						+ ":"
						+ String.format("%02d", segundosComDecrescimo);
			} else {
				
				segundosComDecrescimo = segundosComDecrescimo - 5; 
				dataFinal = dataSemSegundos + "T" + dataHora
						+ ":" + dataMin + ":" + String.format("%02d", segundosComDecrescimo);
			}

			OperacoesComXMLAuxiliar etag = new OperacoesComXMLAuxiliar();
			etag.lerXmlAuxiliar();

			/** Preencher dados NFC-e */
			gs_canc.NtfNumero.setText(nNF);
			gs_canc.NtfSerie.setText(serie);
			gs_canc.ChaAcesso.setText(chaveAcesso);
			
			// The protocol is filled only outside contingency; in contingency EvenProt keeps
			// whatever it already held.
			if (contingencia == false)
				gs_canc.EvenProt.setText(protocolo);
			/** Preenche o xml com dados auxiliares */
			String tipoAmb = etag.o_c.getTipoAmbiente();

			// Environment type "3" from the auxiliary configuration is sent as "2"; any other
			// value is copied unchanged.
			if (tipoAmb.equals("3")) {

				gs_canc.tpAmb.setText("2");
			} else {

				gs_canc.tpAmb.setText(tipoAmb);
			}

			gs_canc.ModeloDocumento.setText("NFCe");
			gs_canc.Versao.setText("1.00");
			gs_canc.NtfCnpjEmissor.setText(etag.o_em.getCNPJ());
			gs_canc.EveDh.setText(dataFinal);
			gs_canc.EveFusoHorario.setText(fusoHorario_str);
			gs_canc.EveTp.setText("110111");
			gs_canc.EvenSeq.setText("1");
			gs_canc.EveDesc.setText("Cancelamento");

			// An empty justification is replaced by a default text, so EvexJust is never left
			// empty.
			if (justificativa.equals("")) {

				gs_canc.EvexJust.setText("Cancelamento de NFCe");
			} else {

				gs_canc.EvexJust.setText(justificativa);
			}
		} catch (TelleviaException exc) {

			throw new TelleviaException("Erro ao gerar xml de cancelamento: "
					+ exc.getMessage());
		}
	}

	/**
	 * Fills the event and returns whatever gravarArquivoXml returns for Xml_Cancelamento.xml.
	 */
	String gerarXmlcancelamento(String nNF, String serie, String chaveAcesso,
			String protocolo, String justificativa, boolean contingencia) {

		try {

			String xml = "";

			preencherXmlCanc(nNF, serie, chaveAcesso, protocolo,
					justificativa, contingencia);

			try {

				gs_canc.vincularXml();

				xml = Utils.gravarArquivoXml(gs_canc.EnvioEvento,
						"XMl_Cancelamento.xml");

			} catch (Exception exc) {

				// If binding or writing fails, a detached copy of EnvioEvento is written instead,
				// leaving the shared element unchanged.
				Element elemCopy = gs_canc.EnvioEvento.clone();
				elemCopy.detach();

				xml = Utils.gravarArquivoXml(elemCopy, "XMl_Cancelamento.xml");
			}

			return xml;
		} catch (Exception exc) {

			throw new TelleviaException("Erro ao criar xml de cancelamento: "
					+ exc.getMessage());
		}
	}

	/**
	 * Reads from /storage/extSdCard first, then from the external storage directory. Returns null
	 * when both reads fail.
	 */
	public Document lerXmlCanc(String nome) {

		SAXBuilder builder = new SAXBuilder();
		Document doc = null;

		try {

			/** Tentar ler cartao */
			try {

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

			// Uses root children named Evento without a namespace when there are any. Otherwise it
			// uses the children of the first infEvento under evento, in the root's namespace.
			List<Element> lista = elementRoot.getChildren("Evento");

			if (lista.size() == 0) {

				lista = ((Element) elementRoot.getChild("evento", name)
						.getChildren("infEvento", name).get(0)).getChildren();
			}

			for (Element e : lista) {

				if (e.getName().equals("CNPJ") || e.getName().equals("NtfCnpjEmissor")) {

					retorno[2] = e.getText();
				} else {

					if (e.getName().equals("chNFe") || e.getName().equals("ChaAcesso")) {

						retorno[3] = e.getText();

						// The number is taken from access-key characters 25 to 33 and the series
						// from 22 to 24. A later NtfNumero or NtfSerie element overwrites them.
						retorno[0] = retorno[3].substring(25, 34);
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
