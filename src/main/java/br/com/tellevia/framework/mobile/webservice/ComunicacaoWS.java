/*
 * Sends one CF-e document to the fiscal web service in a single SOAP Execute call and turns the
 * outcome into an integer code. fnEnviarXmlSat reads the company credentials, TipoAmbiente and
 * server address from the NFC-e registry. It nests them with the document into Cabecalho,
 * Informacoes and Dados under one root element, posts the request, and reads Codigo and SitCodigo
 * from the reply's MensagemItem. Network failures become negative codes, a rejection is returned
 * as the service's own code, and any other failure is raised as TelleviaException -1.
 */
package br.com.tellevia.framework.mobile.webservice;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Envia o CF-e do SAT ao web service pela mesma chamada Execute das NFC-e, com as credenciais,
 * o TipoAmbiente e o EnderecoServidor do registro da NFC-e.
 */
public class ComunicacaoWS extends Utils {

	/**
	 * Namespace of every element built below, and the prefix of the SOAPAction NAMESPACE +
	 * "/Execute".
	 */
	private static final String NAMESPACE = "InvoiCy";
	/**
	 * Indexed directly by TipoAmbiente and used only when EnderecoServidor is empty; a
	 * TipoAmbiente outside 0..3 makes the lookup throw inside the try, which ends as
	 * TelleviaException -1.
	 */
	private static final String[] URL_WSDL = new String[]{
		"",
		"https://app.invoicy.com.br/arecepcao.aspx?wsdl",
		"https://homolog.invoicy.com.br/arecepcao.aspx?wsdl",
		"https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl"
	};

	/**
	 * @param pszXml CF-e (ou CFeCanc) em uma linha, sem declaração.
	 * @param context Android Context.
	 * @param iTimeout tempo de espera em milissegundos.
	 * @return 1 enviado (Utils.retWS[9] recebe o SitCodigo), -14 sem rota até o servidor, -16 tempo
	 *         esgotado, ou o código devolvido pelo serviço.
	 */
	public int fnEnviarXmlSat(String pszXml, Context context, int iTimeout) throws TelleviaException {
		String pszEmpPK = pesquisarValor("CONFIGURACAO\\EmpPK", 1);
		String pszEmpCK = pesquisarValor("CONFIGURACAO\\EmpCK", 1);
		String pszEmpCO = pesquisarValor("CONFIGURACAO\\EmpCO", 1);
		int tipoAmbiente = Integer.parseInt(pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1));
		String pszEndereco = pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1);
		// Only EmpPK is checked, and this throw comes before any SOAP object is built or any
		// connection is opened.
		if (pszEmpPK.trim().equals(""))
			throw new TelleviaException(-99, "O parametro de Chave da Empresa esta vazia ou invalida");

		SoapObject cabecalho = new SoapObject(NAMESPACE, "Cabecalho");
		cabecalho.addProperty("EmpPK", pszEmpPK);
		// The stored EmpCK is not sent as is: it goes through gerarMD5 together with the exact
		// document text passed in.
		cabecalho.addProperty("EmpCK", gerarMD5(pszEmpCK, pszXml));
		cabecalho.addProperty("EmpCO", pszEmpCO);
		SoapObject informacoes = new SoapObject(NAMESPACE, "Informacoes");
		informacoes.addProperty("Texto", gerarXmlInfo(context, 5, 10, 0, 1));
		SoapObject dadosItem = new SoapObject(NAMESPACE, "DadosItem");
		dadosItem.addProperty("Documento", retirarAcentuacao(pszXml));
		dadosItem.addProperty("Parametros", "");
		SoapObject dados = new SoapObject(NAMESPACE, "Dados");
		dados.addProperty("DadosItem", dadosItem);
		SoapObject invoicy = new SoapObject(NAMESPACE, "InvoiCy");
		invoicy.addProperty("Cabecalho", cabecalho);
		invoicy.addProperty("Informacoes", informacoes);
		invoicy.addProperty("Dados", dados);
		SoapObject request = new SoapObject(NAMESPACE, "Execute");
		// TipoAmbiente 3 wraps the body in Recepcaows, matching slot 3 of the address table; every
		// other value uses Invoicyrecepcao.
		request.addProperty(tipoAmbiente == 3 ? "Recepcaows" : "Invoicyrecepcao", invoicy);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		// Serializes the request in ksoap2's .NET style.
		envelope.dotNet = true;
		try {
			// A configured EnderecoServidor always wins over the table. iTimeout is the
			// transport's timeout in milliseconds, and running past it surfaces as
			// SocketTimeoutException.
			new HttpTransportSE(pszEndereco.equals("") ? URL_WSDL[tipoAmbiente] : pszEndereco, iTimeout)
					.call(NAMESPACE + "/Execute", envelope);
			// The reply must hold Mensagem/MensagemItem; any other shape fails with a cast or
			// lookup exception that the generic catch turns into -1.
			SoapObject item = (SoapObject) ((SoapObject) ((SoapObject) envelope.getResponse())
					.getProperty("Mensagem")).getProperty("MensagemItem");
			String pszCodigo = item.getProperty("Codigo").toString();
			// Both 100 and 0 count as success. For example Codigo 217 returns 217, while a
			// non-numeric code fails parseInt and ends as TelleviaException -1.
			if (!pszCodigo.equals("100") && !pszCodigo.equals("0"))
				return Integer.parseInt(pszCodigo);
			// Written only on success, so after a rejection retWS[9] keeps whatever an earlier
			// call left there.
			retWS[9] = fnRetornarValorTagXML(item.toString(), "SitCodigo");
			return 1;
		} catch (SocketTimeoutException e) {
			return -16;
		} catch (UnknownHostException | ConnectException e) {
			return -14;
		} catch (TelleviaException e) {
			// Rethrown as is, so a TelleviaException raised inside is not rewrapped with code -1
			// by the catch below.
			throw e;
		} catch (Exception e) {
			throw new TelleviaException(-1, "Erro ao enviar o CFe: " + e.getMessage());
		}
	}
}
