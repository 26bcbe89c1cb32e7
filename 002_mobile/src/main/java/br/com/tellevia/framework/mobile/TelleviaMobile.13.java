package br.com.tellevia.framework.mobile;

import android.util.Log;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;

import com.google.zxing.WriterException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

public class TelleviaMobile {

	private AComunicacao comm;
	private NFCe nf;
	private Sat sat;
	private Map<String, String> mpConstFramework;
	private boolean iniciadoSAT = false;


	/**
	 * Initializes the SAT on first use, regenerates the auxiliary XML, then sends the file. It
	 * returns the send code, or the exception code when exceptions are not propagated.
	 */
	public int tEnviarXML_SAT_Tellevia(String pszPathXML) throws TelleviaException {

		log(1, "tEnviarXML_SAT_Tellevia(" + pszPathXML + ")");
		int iRetorno = -1;
		try
		{
			if (!iniciadoSAT){
				construtorSAT();
			}

			sat.GerarXmlAuxiliar();
			iRetorno = sat.fnEnviarXML_SAT(pszPathXML, getContext(), getTimeout());

			log(16, "tEnviarXML_SAT_Tellevia(" + iRetorno + ")");
			return iRetorno;

		} catch (TelleviaException e){

			// TRATAEXCECAO "FALSE" turns exceptions into return codes; any other value rethrows to
			// the caller.
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "tEnviarXML_SAT_Tellevia(" + e.getCode() + ")");
				return e.getCode();
			}
			else{
				log(16, "tEnviarXML_SAT_Tellevia(" + e.getMessage() + ")");
				throw e;
			}
		}
	}


	/**
	 * Cancels the last sale, prints the receipt, and optionally sends or stores the XML. The
	 * result is 1 on full success, 2 when the XML went to contingency, or the print or send code
	 * otherwise.
	 */
	private int cancelarUltimaVenda_SAT(String pszChaveAcesso) throws TelleviaException {

		int 	iRetorno 	   		 = 1,
				iRetornoImpressao    = 1,
				iRetornoEnvioXMLWS   = 1;


		String pszRetorno = null;

		try {
			if (!iniciadoSAT){
				construtorSAT();
			}
			
			// With an empty key and EstadoCFe from 1 to 4, the state is reset to 0 and 1 is
			// returned without contacting the SAT. A non-numeric value throws
			// NumberFormatException, which the TelleviaException handler does not catch.
			if(pszChaveAcesso.isEmpty()){
				String 	 pszEstadoCupom = Utils.pesquisarValor("CONFIGURACAO\\EstadoCFe", 1);
				int  iEstadoCupom   = Integer.valueOf(pszEstadoCupom);

				if(iEstadoCupom>0 && iEstadoCupom<5){
					Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "0", 1);
					return iRetorno;
				}
			}

			sat.GerarXmlAuxiliar();
			sat.abrirComunicacao(getContext());
			sat.fnVersaoDadosEnt_SAT_Tellevia();

			pszRetorno = sat.cancelarUltimaVenda(pszChaveAcesso);
			// Any pipe in the response marks it as an error; pipes are turned into "-" for the
			// message.
			if(pszRetorno.contains(Utils.D_PIPE)){
				throw new TelleviaException(-1,pszRetorno.replace(Utils.D_PIPE, "-"));
			}
			
			
			StringBuffer strBufferImpressao = new StringBuffer();
			String 	pszNomeArq 			= Utils.pesquisarValor(
					"CONFIGURACAO\\chaveConsulta", 
					2);
			
			String pszCopiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2);
			
			
			
			if(pszCopiaSeguranca.equals("2")){
				// With backup copy mode "2" the name loses "CFe" and gains "AD"; for example
				// "CFe123" becomes "AD123.xml".
				pszNomeArq = "AD" + pszNomeArq.replace("CFe", "") + ".xml";	
			}
			else{
				pszNomeArq = pszNomeArq + ".xml";
			}
			
			sat.gerarArquivoFormatadoCanc_Sat(pszNomeArq, strBufferImpressao);
			
			
			String pszImpressaoCompleta = Utils.pesquisarValor(	"CONFIGURACAO\\ImpressaoCompleta", 
					1 );
			
			if(!pszImpressaoCompleta.equals("2")){
				String pszBufferFormatado = null;
				
				
				String pszNomeImpressora = Utils.pesquisarValor(	"CONFIGURACAO\\Impressora", 
						2);
				
				// These two printer models receive text with accents removed.
				if( pszNomeImpressora.equals(	"DARUMADR2100") ||
						pszNomeImpressora.equals(	"DRM380")){
					
					pszBufferFormatado =  Utils.retirarAcentuacao(strBufferImpressao.toString());
				}
				else{
					pszBufferFormatado = strBufferImpressao.toString();
				}
				
				// Any nonzero printer check aborts with code 0 before anything is sent.
				iRetorno = fnVerificaImpressora();
				
					if (iRetorno != 0) {
						throw new TelleviaException(	0, 
								"Erro encontrado: Erro na impressao do CFe. Falha na comunicacao com a impressora");
					}
					else { // RETORNO_SUCESSO
						
							if( pszNomeImpressora.equals(	"DARUMADR2100" ) ||
								pszNomeImpressora.equals(	"DRM380") ){
							
								// Tratamento para <BMP></BMP>
								if (pszBufferFormatado.contains("<BMP></BMP>")) {

									fnImprimirLogoBMP();
									// The logo is printed first, then the tag is removed so it is
									// not printed as text.
									pszBufferFormatado = pszBufferFormatado.replace("<BMP></BMP>", "");
								}
								String pszQrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1);

								if (pszQrcodeBMP.equals("1")) {

									// IMPRIMIR TEXTO ANTES DO QRCODE
									int iIndexInicio = pszBufferFormatado.indexOf("QRCODEBMP");

									String pszBufferAntesQrcode = pszBufferFormatado.substring(0, iIndexInicio);

									// PEGA O TEXTO APOS A TAG DO QRCODE PARA IMPRIMIR
									String pszBufferDepoisQrcode = pszBufferFormatado.substring(iIndexInicio + 9);

									String pszLinkQrcode = Utils.pesquisarValor("PROD\\urlQRCode", 2);

									iRetornoImpressao = enviarComando(pszBufferAntesQrcode);


									// A WriterException is swallowed, so iRetornoImpressao keeps
									// the value from sending the text before the QR code.
									try {
										iRetornoImpressao = fnImprimirQrcodeBMP(pszLinkQrcode);
									} catch (WriterException e) {
									}


									// IMPRIMIR TEXTO APOS O QRCODE
									iRetornoImpressao = enviarComando(pszBufferDepoisQrcode);
								}
								else {
									iRetornoImpressao = enviarComando(pszBufferFormatado);
								}
							}
							else {
								iRetornoImpressao = enviarComando(pszBufferFormatado);
								iRetornoImpressao = enviarComando("\u001bm");
							}
						
						// Wired connections wait for the print to finish and use that result
						// instead of the send result.
						if(!comm.getPszTipoComunicacao().equals("BLUETOOTH")){
							iRetornoImpressao = comm.fnAguardarTerminoImpressao();
						}
						else{
							// Over Bluetooth there is no end-of-print wait. enviarComando's 0 is
							// read as success and mapped to 1; anything else becomes 0.
							if(iRetornoImpressao == 0){
								iRetornoImpressao = 1;
							}
							else{
								iRetornoImpressao = 0;
							}
						}
					}

			}
			else {
				iRetornoImpressao = 1;
			}
			
			
			
			
			String pszEnviarXML = Utils.pesquisarValor(	"CONFIGURACAO\\EnviarXML", 
					2);
			
			if(pszEnviarXML.equals("1")){
				iRetornoEnvioXMLWS = tEnviarXML_SAT_Tellevia(pszNomeArq);

				// On -14 or -16 the cancellation response is stored as a .ctgSAT contingency file
				// for later sending. Result 2 means the XML went to contingency but the receipt
				// printed.
				if(	iRetornoEnvioXMLWS == -14 ||
						iRetornoEnvioXMLWS == -16){

					pszNomeArq = pszNomeArq.replace(".xml", ".ctgSAT");
					Utils.gerarArquivoSAT(pszRetorno, pszNomeArq);

					if(iRetornoImpressao == 1){
						iRetorno = 2; //ENVIAR XML TEVE FALHA E IMPRIMIU O EXTRATO
					}
					else{
						iRetorno = iRetornoImpressao; //ENVIAR XML TEVE FALHA E IMPRIMIR O EXTRATO TEVE FALHA
					}
				}
				else{
					if(iRetornoImpressao == 1){
						iRetorno = iRetornoEnvioXMLWS; // ENVIAR XML TEVE SUCESSO E IMPRIMIR EXTRATO TEVE SUCESSO
					}
					else{
						iRetorno = iRetornoImpressao;// ENVIAR XML TEVE SUCESSO E IMPRIMIR EXTRATO TEVE FALHA
					}
				}
			}
			else{
				// Mode "2" never sends. It always stores the response as contingency and reports
				// 2.
				if(pszEnviarXML.equals("2")){
					
					pszNomeArq = pszNomeArq.replace(".xml", ".ctgSAT");
					Utils.gerarArquivoSAT(pszRetorno, pszNomeArq);
					
					iRetorno = 2;
				}
				else{
					iRetorno = iRetornoImpressao;
				}
			}
			return iRetorno;
		} catch (TelleviaException e) {

			if(mpConstFramework.get(	"TRATAEXCECAO")
					.equals(	"FALSE")){

				return e.getCode();
			}
			else{
				throw e;
			}
		}
	}

	/**
	 * Reprints a stored CFe. Four modes: no parameters prints the last document; key only; number
	 * and series; all three, which must agree.
	 */
	private int reimpressao_SAT(	String psznNF, 
			String pszSerie,
			String pszChaveAcesso ) throws TelleviaException {
		
		int iRetorno = 1;
		try {
			if (!iniciadoSAT){
				construtorSAT();
			}
			
			ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();
			String[] pszNomesXMLEncontrado = nf.lerArquivosMesmaExt(".xml", xmlLidos);
			String pszCFeCorreto = "";
			String pszCFeReimpressao = "" , pszSerieXML = "", psznNFXML = "";
			byte[] byCFeReimpressao = null;
			StringBuffer	strBufferImpressao = new StringBuffer();
			
			// Null names and names without "CFe" are blanked to "". This keeps later contains()
			// calls off null and excludes other XML files from every lookup.
			for (int i = 0; i < pszNomesXMLEncontrado.length; i++) {
				
				if (pszNomesXMLEncontrado[i] == null) {
					
					pszNomesXMLEncontrado[i] = "";
				}
				else{
					if(!pszNomesXMLEncontrado[i]
							.contains("CFe")){
						pszNomesXMLEncontrado[i] = "";
					}
				}
			}
			
			// The key lookup runs before the mode branches so the key-only and all-filled branches
			// can use pszCFeCorreto.
			if(!pszChaveAcesso.trim().isEmpty()){
				for (int i = 0; i < pszNomesXMLEncontrado.length; i++) {
					if(pszNomesXMLEncontrado[i].contains(pszChaveAcesso)){
						pszCFeCorreto = pszNomesXMLEncontrado[i];
						break;
					}
				}
				if(pszCFeCorreto.trim().isEmpty()){
					throw new TelleviaException(	-52, 
							"Nenhum arquivo encontrado referente a chave de acesso " + pszChaveAcesso);
				}
			}
			
			
			/*
			 * Sem parametros - Imprimir a ultima venda/cancelamento
			 */  
			if(psznNF.trim().isEmpty()&&
					pszSerie.trim().isEmpty()&&
					pszChaveAcesso.trim().isEmpty()){
				
				
				String pszUltimoCFe = Utils.pesquisarValor(	"CONFIGURACAO\\chaveConsulta", 
						2);
				
				for (int i = 0; i < pszNomesXMLEncontrado.length; i++) {
					if(pszNomesXMLEncontrado[i].contains(pszUltimoCFe)){
						pszCFeCorreto = pszNomesXMLEncontrado[i];
						break;
					}
				}
				if(pszCFeCorreto.trim().isEmpty()){
					throw new TelleviaException(	-52, 
							"Nenhum arquivo encontrado referente a chave de acesso " + pszChaveAcesso );
				}
				
				
				try {
					byCFeReimpressao = Utils.lerArquivoBytes(pszCFeCorreto);
				} catch (TelleviaException e) {
					throw new TelleviaException(	-52,
							"Erro ao carregar arquivo CFe: " +  pszCFeCorreto);
				}
				
				try {
					pszCFeReimpressao = new String(byCFeReimpressao,"ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					throw new TelleviaException(	-1,
							"Erro ao converter array de bytes" + 
							pszCFeCorreto + " em string: " +
							e.toString() );
				}
				
				// The ISO-8859-1 decoding is always available in Java, so this check is the one
				// that actually decides the outcome. A file containing both tags is formatted as a
				// normal CFe.
				if(pszCFeReimpressao.contains("<CFe>")){
					
					//CFe NORMAL
					sat.gerarArquivoFormatado_Sat(pszCFeCorreto, strBufferImpressao);
					Log.d("Layout Gerado", "OK");
				}
				else if (pszCFeReimpressao.contains("<CFeCanc>")) {
					
					//CFe DE CANCELAMENTO
					sat.gerarArquivoFormatadoCanc_Sat(pszCFeCorreto, strBufferImpressao);
					Log.d("Layout Gerado", "OK");
				}
				else{
					throw new TelleviaException(	-1,
							"XML correspondente ao CFe " + pszCFeCorreto +
							" fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
				}
				
			}
			
			
			/*
			 * Com chave de acesso
			 */
			else if( 	psznNF.trim().isEmpty()&&
					pszSerie.trim().isEmpty()&&
					!pszChaveAcesso.trim().isEmpty()){
				
				
				try {
					byCFeReimpressao = Utils.lerArquivoBytes(pszCFeCorreto);
				} 
				catch (TelleviaException e) {
					throw new TelleviaException(	-52,
							"Erro ao carregar CFe " + 
							pszChaveAcesso);
				}
				try {
					pszCFeReimpressao = new String(byCFeReimpressao,"ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					throw new TelleviaException(	-1,
							"Erro ao converter array de bytes" + 
							pszChaveAcesso + " em string: " +
							e.toString() );
				}
				
				
				
				
				if(pszCFeReimpressao.contains("<CFe>")){
					
					//CFe NORMAL
					sat.gerarArquivoFormatado_Sat(pszCFeCorreto, strBufferImpressao);
					Log.d("Layout Gerado", "OK");
				}
				else if(pszCFeReimpressao.contains("<CFeCanc>")){
					
					//CFe DE CANCELAMENTO
					sat.gerarArquivoFormatadoCanc_Sat(pszCFeCorreto, strBufferImpressao);
					Log.d("Layout Gerado", "OK");
				}
				else{
					throw new TelleviaException(	-1,
							"XML correspondente ao CFe " + pszChaveAcesso +
							" fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
				}
				
			}
			
			
			/*
			 * Com Serie e numero da nota, sem chave de acesso
			 */
			else if(psznNF.trim().isEmpty() ||
					pszSerie.trim().isEmpty() ||
					pszChaveAcesso.trim().isEmpty()){
				
				if(psznNF.trim().isEmpty() || pszSerie.trim().isEmpty()){
					throw new TelleviaException(-99, "Parametros informados incorretamente");
				}
				
				for (int i = 0; i < pszNomesXMLEncontrado.length; i++) {
					
					if(!pszNomesXMLEncontrado[i].isEmpty()){
						// File names are positional. Characters 25 to 33 (9 chars) are compared
						// with the series and characters 34 to 39 (6 chars) with the number. Any
						// name shorter than 40 characters throws, and a series or number of a
						// different width never matches.
						pszSerieXML = pszNomesXMLEncontrado[i].substring(25, 34);
						psznNFXML 	= pszNomesXMLEncontrado[i].substring(34, 40);
						
						if(	pszSerieXML.equals(pszSerie) &&
								psznNFXML	.equals(psznNF))	{
							pszCFeCorreto = pszNomesXMLEncontrado[i];
							break;
						}
					}
				}
				
				if(pszCFeCorreto.isEmpty()){
					
					throw new TelleviaException(	-52,
							"Parametros informados nao conferem com CFes do dispositivo: Serie e/ou Numero" );					
				}
				
				try {
					byCFeReimpressao = Utils.lerArquivoBytes(pszCFeCorreto); 
				} catch (TelleviaException e) {
					throw new TelleviaException(	-52,
							"Erro ao carregar arquivo CFe: " +  pszCFeCorreto);
				}
				
				try {
					pszCFeReimpressao = new String(byCFeReimpressao,"ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					throw new TelleviaException(	-1,
							"Erro ao converter array de bytes" + 
							pszCFeCorreto + " em string: " +
							e.toString() );
				}
				
				if(pszCFeReimpressao.contains("<CFe>")){
					
					//CFe NORMAL
					sat.gerarArquivoFormatado_Sat(pszCFeCorreto, strBufferImpressao);
					Log.d("Layout Gerado", "OK");
				}
				else if (pszCFeReimpressao.contains("<CFeCanc>")) {
					
					//CFe DE CANCELAMENTO
					sat.gerarArquivoFormatadoCanc_Sat(pszCFeCorreto, strBufferImpressao);
					Log.d("Layout Gerado", "OK");
				}
				else{
					throw new TelleviaException(	-1,
							"XML correspondente ao CFe " + pszCFeCorreto +
							" fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
				}
				
			}
			
			
			/*
			 * Com Serie, numero da nota e chave de acesso preenchidos
			 */
			else{
				// Reached only with all three parameters filled. pszCFeCorreto was already set by
				// the access-key lookup, since an empty result throws -52 there.
				pszSerieXML = pszCFeCorreto.substring(25, 34);
				psznNFXML 	= pszCFeCorreto.substring(34, 40);

				//VERIFICAR EXISTENCIA XML COM PARAMETROS ENVIADOS

				if (psznNF.equals(psznNFXML)&&
						pszSerie.equals(pszSerieXML)&&
						pszCFeCorreto.contains(pszChaveAcesso)) {

					try {
						byCFeReimpressao = Utils.lerArquivoBytes(pszCFeCorreto);
						
					} catch (TelleviaException e) {
						throw new TelleviaException(	-52,
								"Erro ao carregar arquivo CFe: " + pszCFeCorreto);
					}
					
					try {
						pszCFeReimpressao = new String(byCFeReimpressao,"ISO-8859-1");
					} catch (UnsupportedEncodingException e) {
						throw new TelleviaException(	-1,
								"Erro ao converter array de bytes" + 
								pszCFeCorreto + " em string: " +
								e.toString() );
					}
					
					if(pszCFeReimpressao.contains("<CFe>")){
						
						//CFe NORMAL
						sat.gerarArquivoFormatado_Sat(pszCFeCorreto, strBufferImpressao);
						Log.d("Layout Gerado", "OK");
					}
					else if(pszCFeReimpressao.contains("<CFeCanc>")){
						
						//CFe DE CANCELAMENTO
						sat.gerarArquivoFormatadoCanc_Sat(pszCFeCorreto, strBufferImpressao);
						Log.d("Layout Gerado", "OK");
					}
					else{
						throw new TelleviaException(	-1,
								"XML correspondente ao CFe " + pszCFeCorreto +
								" fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
					}
				}
				else{
					throw new TelleviaException(	-52,
							"Parametros informados nao conferem com CFes do dispositivo: Serie e/ou Numero e/ou Chave de Acesso");
				}
			}
			

			String 	 pszBufferFormatado  	 = null,
					 pszNomeImpressora		 = Utils.pesquisarValor("CONFIGURACAO\\Impressora"			, 2);


			if(pszNomeImpressora.equals("DARUMADR2100") ||
					pszNomeImpressora.equals("DRM380")){

				pszBufferFormatado = Utils.retirarAcentuacao(strBufferImpressao.toString());
			}
			else{
				pszBufferFormatado = strBufferImpressao.toString();
			}

			iRetorno = fnVerificaImpressora();

			if (iRetorno == 0) {
				String pszQrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP"			, 1);
				if( (pszNomeImpressora.equals(	"DARUMADR2100")	||
						 pszNomeImpressora.equals(	"DRM380")	)&&
						 pszQrcodeBMP.equals("1")
						 ){
					// não tratar <BMP></BMP>

					// IMPRIMIR TEXTO ANTES DO QRCODE
					int iIndexInicio = pszBufferFormatado.indexOf("QRCODEBMP");

					String pszBufferAntesQrcode = pszBufferFormatado.substring(0, iIndexInicio);

					// PEGA O TEXTO APOS A TAG DO QRCODE PARA IMPRIMIR
					String pszBufferDepoisQrcode = pszBufferFormatado.substring(iIndexInicio + 9);

					String pszLinkQrcode = Utils.pesquisarValor("PROD\\urlQRCode", 2);

					iRetorno = enviarComando(pszBufferAntesQrcode);




					try {
						iRetorno = fnImprimirQrcodeBMP(pszLinkQrcode);
					} catch (WriterException e) {
					}

					// IMPRIMIR TEXTO APOS O QRCODE
					iRetorno = enviarComando(pszBufferDepoisQrcode);
				}
				else {
					iRetorno = enviarComando(pszBufferFormatado);
					iRetorno = enviarComando("\u001bm");
					}

				// Same inversion: a 0 from the last send becomes 1 (success), anything else 0.
				// Only the last send's result counts.
				if(iRetorno == 0){
					iRetorno = 1;
				}
				else{
					iRetorno = 0;
				}
			}
			
		}
		catch (TelleviaException e) {

			throw e;
		}
			// When the printer check fails, its nonzero code is returned unchanged.
			return iRetorno;

	}

	/**
	 * Retorna a quantidade de documentos SAT em contingencia (arquivos .ctgSAT).
	 */ 
	public int rNumDocsContingencia_SAT() throws TelleviaException{
		
		log(1, "rNumDocsContingencia_SAT()");
		int qtdArquivos = 0;
		try
		{
			//Inicializar SAT se necessario
			
			if (!iniciadoSAT){
				construtorSAT();
			}
			
			
			sat.GerarXmlAuxiliar();
			
			ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();
			
			Utils.lerArquivosMesmaExt(".ctgSAT", xmlLidos);
			
			qtdArquivos = xmlLidos.size();
			
			// No files is reported as code 0, so with TRATAEXCECAO "FALSE" the caller receives 0
			// just as for an empty count.
			if(qtdArquivos == 0){
				throw new TelleviaException(0,"Nenhum arquivo encontrado");
			}
			
		} catch (TelleviaException e){
			
			
			
			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "rNumDocsContingencia_SAT(" + e.getCode() + ")");
				return e.getCode();
			}
			else{
				log(16, "rNumDocsContingencia_SAT(" + e.getMessage() + ")");
				throw e;				
			}
		}
		log(16, "rNumDocsContingencia_SAT(" + qtdArquivos + ")");
		return qtdArquivos;
	}

	public int tEnviarContingencia_SAT(int iNumDocs) throws TelleviaException {
		
		log(1, "tEnviarContingencia_SAT(" + iNumDocs + ")");
		int iRetorno = -1;
		try
		{
			//Inicializar SAT se necessario
			
			if (!iniciadoSAT){
				construtorSAT();
			}
			
			sat.GerarXmlAuxiliar();
			
			ArrayList<byte[]> pszXmlLidos = new ArrayList<byte[]>();
			String[] 		  pszNomesXmlEncontrado = sat.lerArquivosMesmaExt(".ctgSAT" 		  , pszXmlLidos);
			
			if(pszXmlLidos.size() == 0){
				throw new TelleviaException(	0,
						"Nao existem notas em contingencia");
			}
			else{
				// 0 means send every contingency file found. A larger count leaves null slots,
				// which the send loop skips.
				iNumDocs = iNumDocs == 0 ? pszXmlLidos.size() : iNumDocs;
				
				String[] pszXmlLido2String = new String[iNumDocs];
				
				for (int i = 0; i < pszXmlLidos.size(); i++) {
					try {
						pszXmlLido2String[i] = new String(pszXmlLidos.get(i), "ISO-8859-1");
					} catch (Exception e) {
						
					}
				}
				
				// Only the last send's result is kept in iRetorno.
				for(String pszEnvioXML : pszXmlLido2String){
					if(pszEnvioXML != null){
						iRetorno = sat.fnEnviarXML_SAT(pszEnvioXML, getContext(), getTimeout());
					}
				}
				
				// Returns are checked against the files only when the last send returned 1.
				if(iRetorno == 1){
					int iTipoAmbiente = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente"	, 1));
					sat.fnVerificaRetornoCont_SAT(iNumDocs, iTipoAmbiente, pszNomesXmlEncontrado);
				}
				
				if(pszNomesXmlEncontrado==null){
					iRetorno=0;
				}
			}
			
		} catch (TelleviaException e){
			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "tEnviarContingencia_SAT(" + e.getCode() + ")");
				return e.getCode();
			}
			else{
				log(16, "tEnviarContingencia_SAT(" + e.getMessage() + ")");
				throw e;				
			}
		}
		log(16, "tEnviarContingencia_SAT(" + iRetorno + ")");
		return iRetorno;
	}

}
