package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;

import com.google.zxing.WriterException;
import java.util.Map;

/**
 * Entry point for NFC-e and SAT operations. The NFCe and Sat helpers are created on first use and
 * then reused. Calls log their parameters at level 1 and their result at level 16. When the
 * TRATAEXCECAO constant is "FALSE", a TelleviaException is turned into its code as the return value;
 * otherwise it is rethrown.
 */
public class TelleviaMobile {

	private AComunicacao comm;

	private NFCe nf;
	private Sat sat;
	
	private Map<String, String> mpConstFramework;
	
	private boolean iniciadoNFCe=false;
	private boolean iniciadoSAT=false;
	
	private StringBuilder nomeImpressora_Nfce;
	private boolean contingenciaOffline=false;


	private int GerarArquivoFormatadoNF_NFCe(String pszPathXMLNFe,
			String pszBufferRetornoWS, int iNumeroColunas, int iTipoDanfe,
			StringBuffer strBufferImpressao,String pszDIRMarcaDAgua, String linkQRCode) throws TelleviaException {
		log(1, "GerarArquivoFormatadoNF_NFCe("+ pszPathXMLNFe+ ", , "+ iNumeroColunas+ ", "+ iTipoDanfe +", , "
			+ pszDIRMarcaDAgua +", "+linkQRCode+")");
		int iRetorno = -1;
				try {
					if (!iniciadoNFCe) {construtorNFCe();}

					nf.GerarXmlAuxiliar();				
					nf.gerarArquivoFormatado_Nfce(pszPathXMLNFe,pszBufferRetornoWS, strBufferImpressao, pszDIRMarcaDAgua, linkQRCode, iTipoDanfe);
					
					String arquivoFormat = strBufferImpressao.toString();				
					// The formatted layout is saved to disk before any printing. The file is
					// therefore written even when printing is skipped or fails.
					NFCe.gerarArquivo(arquivoFormat,".LayoutPersistencia.txt");
					
					// Only the exact text "OFFLINE" sets the offline flag, and nothing in this
					// method clears it again.
					if(pszBufferRetornoWS.equals("OFFLINE")) contingenciaOffline=true;
					
					// A value of "2" skips printing entirely, and the method still returns 1.
					String pszImpressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1);
					if (!pszImpressaoCompleta.equals("2")) {
						iRetorno = fnVerificaImpressora();
						if (iRetorno != 0) throw new TelleviaException(0,"Falha na comunicacao com a impressora");

							try {
								int iRetornoEnviarComando = -1;
								// These models receive the layout with accents removed.
								if(nomeImpressora_Nfce.toString().equals("NONUS") || 
										nomeImpressora_Nfce.toString().equals("DRM380") ||
										nomeImpressora_Nfce.toString().equals("TELLEVIA250") ||
										nomeImpressora_Nfce.toString().equals("TELLEVIA350")||
										nomeImpressora_Nfce.toString().equals("DARUMADR2100")){
									arquivoFormat= NFCe.retirarAcentuacao(arquivoFormat);
								}
								// For NONUS the layout goes out in chunks. The text before "QTD."
								// is sent first, then the text up to the "***" QR marker, then the
								// QR bitmap, then the rest with the asterisks removed. A 5 s pause
								// separates the first chunks.
								if (nomeImpressora_Nfce.toString().equals("NONUS")){
									int indexQrIni = arquivoFormat.indexOf("***");
									int indexEmit = arquivoFormat.indexOf("QTD.");
									iRetornoEnviarComando = enviarComando(arquivoFormat.substring(0, indexEmit));
									Thread.sleep(5000);
									enviarComando(arquivoFormat.substring(indexEmit, indexQrIni));
									Thread.sleep(5000);
									enviarBitMapNonus(NFCe.fnLerArquivoTexto("ComandoQRCodeNonus.txt"));
									// When the 48-dash separator is present, the text after it is
									// printed as a second layout using the same chunk, pause and
									// QR steps.
									int contingencia = arquivoFormat.indexOf("------------------------------------------------");
									if(contingencia > -1 ){
										String cont = arquivoFormat.substring(indexQrIni, contingencia).replace("*", "");
										enviarComando(cont);
										cont = arquivoFormat.substring(contingencia);
										indexQrIni = cont.indexOf("***");
										indexEmit = cont.indexOf("QTD.");
										enviarComando(cont.substring(0, indexEmit).replace("------------------------------------------------",""));
										Thread.sleep(5000);
										enviarComando(cont.substring(indexEmit, indexQrIni));
										Thread.sleep(5000);
										enviarBitMapNonus(NFCe.fnLerArquivoTexto("ComandoQRCodeNonus.txt"));
										enviarComando(cont.substring(indexQrIni, cont.length()).replace("***",""));
									}else enviarComando(arquivoFormat.substring(indexQrIni, arquivoFormat.length()).replace("***", ""));
									enviarComando("\n\n\n\n");
								}
								else if(nomeImpressora_Nfce.toString().equals("DASCOM")){
									// For DASCOM, element 0 is printed first, followed by the QR
									// bitmap. A non-null element 2 is printed after a 2 s pause
									// with its own QR bitmap. Otherwise element 1 is printed with
									// "***" and line breaks removed.
									String[] layout = nf.trataLayoutNonus(arquivoFormat);
									iRetornoEnviarComando = enviarComando(layout[0]);
									enviarBitMapNonus("QRCODEDASCOM.bmp");
									if(null != layout[2]){
										enviarComando("\n");
										Thread.sleep(2000);	
										enviarComando(layout[2]);
										enviarBitMapNonus("QRCODEDASCOM.bmp");
										enviarComando("\n\n");
									}else {
										enviarComando(layout[1].replace("***","").replace("\n", "").replace("\r", ""));
										enviarComando("\n");
									}
								}
								else if(!nomeImpressora_Nfce.toString().equals("DARUMADR2100") && !nomeImpressora_Nfce.toString().equals("DRM380")){
									iRetornoEnviarComando = enviarComando(arquivoFormat.replace("------------------------------------------------", ""));
								}
								else{
									arquivoFormat = arquivoFormat.replace("------------------------------------------------", "");
									// The pattern matches the literal "<BMP></BMP>". Each
									// non-empty segment is printed after the logo, so a leading
									// marker or two adjacent markers never print a logo alone.
									String[] strAux = arquivoFormat.split("\\<BMP></BMP>");
									if ( strAux != null ){
										for (String strDANFe : strAux){
											if ( !strDANFe.isEmpty() ){
												fnImprimirLogoBMP();
												strDANFe = strDANFe.replace("<BMP></BMP>", "");
												String strQrCodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1);
												if( strQrCodeBMP.equals("1") ){
													// When QrcodeBMP is "1", the segment is split at the
													// "QRCODEBMP" marker and the QR image is printed
													// between the two halves.
													int iQrcode = strDANFe.indexOf("QRCODEBMP");
													String pszBufferAntesQrcode;
													String pszBufferDepoisQrcode;
													pszBufferAntesQrcode = strDANFe.substring(0, iQrcode);
													// Adding 9 skips the nine characters of "QRCODEBMP".
													// For example, in "AB QRCODEBMP CD" the index is 3,
													// and the text after the marker is substring(12),
													// which is " CD".
													pszBufferDepoisQrcode = strDANFe.substring(iQrcode + 9);
													String pszLinkQrcode = Utils.pesquisarValor("NFCE\\urlQRCode", 1);
													iRetornoEnviarComando = enviarComando(pszBufferAntesQrcode);
													iRetornoEnviarComando = fnImprimirQrcodeBMP( pszLinkQrcode);
													iRetornoEnviarComando = enviarComando(pszBufferDepoisQrcode);
												}
												else{
													iRetornoEnviarComando = enviarComando(strDANFe);
												}
											}
										}
									}
								}
								// Only the result of the last send is checked here, and -1 is
								// treated as a printer failure.
								if(iRetornoEnviarComando == -1) {
									throw new TelleviaException(0,"Falha na comunicacao com a impressora");
								}
								iRetorno = 1;
							} catch (Exception e) {
							}
						}
					else {
						iRetorno = 1;
					}
						
				log(16, "GerarArquivoFormatadoNF_NFCe(" + iRetorno + ")");
				return iRetorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16,"GerarArquivoFormatadoNF_NFCe(" + e.getCode() + ")");
					return e.getCode();
				}else {
					log(16,"GerarArquivoFormatadoNF_NFCe("+ e.getMessage()+ ")");
					throw e;
				}
			}

	}


	private int GerarArquivoFormatadoCanc_NFCe(String pszPathXML,
			String strBufferRetornoWS,String pszDiretorioMarcaDAgua, boolean iCarne)
					throws TelleviaException {
		log(1, "GerarArquivoFormatadoCanc_NFCe(" + pszPathXML	+ ", , "+ pszDiretorioMarcaDAgua +", "+ iCarne + ")");
		int iRetorno = -1;
			try {
				if (!iniciadoNFCe) {construtorNFCe();}

				nf.GerarXmlAuxiliar();
				StringBuffer strBufferImpressao = new StringBuffer();
				
				nf.gerarArquivoFormatadoCancNFCe(pszPathXML,strBufferRetornoWS, strBufferImpressao, pszDiretorioMarcaDAgua, iCarne);
				
				String arquivoFormat= null;
				String pszNomeImpressora;
				pszNomeImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1);
				// Accent stripping and the logo marker apply only to DR2100 and DRM380. All other
				// models receive the buffer unchanged.
				if(pszNomeImpressora.equals("DARUMADR2100")|| nomeImpressora_Nfce.toString().equals("DRM380")) {	
					arquivoFormat = Utils.retirarAcentuacao(strBufferImpressao.toString());
					if(arquivoFormat.contains("<BMP></BMP>")){
						fnImprimirLogoBMP();
						arquivoFormat = arquivoFormat.replace("<BMP></BMP>", "");
					}
				}
				else {
					arquivoFormat = strBufferImpressao.toString();
				}
				String pszImpressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1); 
				if (!pszImpressaoCompleta.equals("2")) {
					iRetorno = fnVerificaImpressora();
					if (iRetorno != 0) throw new TelleviaException(0,"Falha na comunicacao com a impressora");
					int iRetornoEnviarComando = enviarComando(arquivoFormat);
					if(iRetornoEnviarComando == -1) throw new TelleviaException(0,"Falha na comunicacao com a impressora");
					iRetorno = 1;
				}
				else {
					iRetorno = 1;
				}
			log(16, "GerarArquivoFormatadoCanc_NFCe(" + iRetorno + ")");
			return iRetorno;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16,"GerarArquivoFormatadoCanc_NFCe(" + e.getCode() + ")");
				return e.getCode();
			}else {
				log(16,"GerarArquivoFormatadoCanc_NFCe(" + e.getMessage() + ")");
				throw e;
			}
		}
	}

	public int rURLQrcode_NFCe(char[] pszRetornourl) throws TelleviaException {
		log(1, "rURLQrcode_NFCe()");
		int iRetorno = -1;
			try {
				if (!iniciadoNFCe) {construtorNFCe();}

				nf.GerarXmlAuxiliar();
				iRetorno = nf.fnUrlQrCode (pszRetornourl);

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16,"rURLQrcode_NFCe(" + e.getCode() + ")");
					return e.getCode();
				}else {
					log(16,"rURLQrcode_NFCe(" + e.getMessage() + ")");
					throw e;
				}
			}
		
		log(16, "rURLQrcode_NFCe(" + iRetorno + ", " + Utils.fnCharToString(pszRetornourl)+ ")");
		return iRetorno;
	}


	public int iTEF_ImprimirResposta_NFCe(String sArquivo, int iNumeroVias,
			int iCorteEntreVias, int iTravarTeclado) {
		log(1, "iTEF_ImprimirResposta_NFCe(" + sArquivo + ", "+ iNumeroVias + ", "+ iCorteEntreVias + ", "+ iTravarTeclado + ")");
		int iRetorno = -1;

			try {
				
				if (!iniciadoNFCe) {construtorNFCe();}

				nf.GerarXmlAuxiliar();
				String layout = nf.geraLayoutTef(sArquivo, iNumeroVias);
				log(16, "Buffer gerado para impressao [ "+layout+" ]");
				iRetorno = enviarComando(layout);

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16,"iTEF_ImprimirResposta_NFCe(" + e.getCode() + ")");
					return e.getCode();
				}else {
					log(16,"iTEF_ImprimirResposta_NFCe(" + e.getMessage() + ")");
					throw e;
				}
			} 
		
		log(16, "iTEF_ImprimirResposta_NFCe(" + iRetorno + ")");
		return iRetorno;
	}


	public int eGerarQrCode_NFCe(String strUrlQrcode, String strNomeArq) {
		log(1, "eGerarQrCode_NFCe(" + strUrlQrcode + ", "+ strNomeArq + ")");
		int iRetorno = -1;

		try {
			
			if (!iniciadoNFCe) {construtorNFCe();}
		
			// The length limit is checked before trimming, so surrounding spaces count toward the
			// 650 characters. The image is generated at 400x400.
			if(strUrlQrcode.length()<=650) {
				NFCe.fnGerarQrCode(strUrlQrcode.trim(), strNomeArq, 400, 400);
			}else throw new TelleviaException(-99, "Parametro strUrlQrcode deve conter no maximo 650 caracteres");
			iRetorno = 1;
	
		}catch (TelleviaException e1) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16,"eGerarQrCode_NFCe(" + e1.getCode() + ")");
				return e1.getCode();
			}else {
				log(16,"eGerarQrCode_NFCe(" + e1.getMessage() + ")");
				throw e1;
			}
		}
			
	log(16, "eGerarQrCode_NFCe(" + iRetorno + ")");
	return iRetorno;
	}

	public int tEnviarEmail_NFCe(String strEmail) {
		log(1, "tEnviarEmail_NFCe(" + strEmail + ")");
		int iRetorno = -1;
			try {
				if (!iniciadoNFCe) {construtorNFCe();}

				nf.GerarXmlAuxiliar();

				iRetorno = nf.fnEnviarEmail (strEmail);

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16,"tEnviarEmail_NFCe(" + e.getCode() + ")");
					return e.getCode();
				}else {
					log(16,"tEnviarEmail_NFCe(Erro: " + e.getMessage() + ")");
					throw e;
				}
			}

		log(16, "tEnviarEmail_NFCe(" + iRetorno + ")");
		return iRetorno;
	}


	/**
	 * Setting the flag means later SAT calls reuse this same Sat instance.
	 */
	private void construtorSAT() {
		this.sat = new Sat();
		iniciadoSAT = true;
	}

	public int RegAlterarValor_SAT(String StrTagSAT, String StrValorTagSAT) throws TelleviaException {
		log(1, "RegAlterarValor_SAT(" + StrTagSAT + ", "+ StrValorTagSAT + ")");
		int iRetorno = -1;
			try {
				if (!iniciadoSAT) {construtorSAT();}

				sat.GerarXmlAuxiliar();
				iRetorno = Sat.RegAlterarValor(StrTagSAT,StrValorTagSAT, 2);
			
			log(16, "RegAlterarValor_SAT(" + iRetorno + ", Tag: "+ StrTagSAT + " | Valor: " + StrValorTagSAT + ")");
			return iRetorno;

		} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16,"RegAlterarValor_SAT(" + e.getCode() + ")");
					return e.getCode();
				}else {
					log(16,"RegAlterarValor_SAT(" + e.getMessage() + ")");
					throw e;
				}
			}
		
		
	}

	public int RegRetornarValor_SAT(String pszTagSAT, char[] pszValorRetTagSAT) throws TelleviaException {
		log(1, "RegRetornarValor_SAT(" + pszTagSAT + ", )");
		int iRetorno = -1;
			try {
				if (!iniciadoSAT) {construtorSAT();}

				sat.GerarXmlAuxiliar();
				iRetorno = Sat.retornarValorTag(pszTagSAT,pszValorRetTagSAT, 2);
			
			log(16, "RegRetornarValor_SAT(" + iRetorno + ", Tag: "+ pszTagSAT + " | Retorno: "+ Utils.fnCharToString(pszValorRetTagSAT) + ")");
			return iRetorno;

		} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16,"RegRetornarValor_SAT(" + e.getCode() + ")");
					return e.getCode();
				}else {
					log(16,"RegRetornarValor_SAT(" + e.getMessage() + ")");
					throw e;
				}
			}
		

	}

	private int rInfoEstendida_SAT(String pszIndice, char[] pszRetorno) {
		log(1, "rInfoEstendida_SAT(" + pszIndice + ", )");
		int iRetorno = -1;
			try {
				if (!iniciadoSAT) {construtorSAT();}
				sat.GerarXmlAuxiliar();
				iRetorno = sat.fnInfoEstendida_SAT(pszIndice, pszRetorno);
			
			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16,"rInfoEstendida_SAT(" + e.getCode() + ")");
					return e.getCode();
				}else {
					log(16,"rInfoEstendida_SAT(" + e.getMessage() + ")");
					throw e;
				}
			}
		
		log(16, "rInfoEstendida_SAT(" + iRetorno + ", Indice: "+ pszIndice + " | Retorno: " + Utils.fnCharToString(pszRetorno) + ")");
		return iRetorno;
	}



	/**
	 * Sends the XML to the SAT, prints the resulting coupon, and then sends or stores the XML
	 * according to EnviarXML. The result is 2 when the XML was stored as a .ctgSAT file; otherwise
	 * it is the print or send result.
	 */
	private int envioSATDadosXMLAuxiliar(String pszXML, int iTipoEnvio)throws TelleviaException {
		int iRetorno = 1;
		int iRetornoImpressao = 1;
		int iRetornoEnvioXMLWS =1;
		String pszRetorno = null;
		try {
			if (!iniciadoSAT) {construtorSAT();}
			sat.GerarXmlAuxiliar();
			sat.abrirComunicacao(getContext());
			sat.fnVersaoDadosEnt_SAT_Tellevia();
			
			pszRetorno = sat.enviarDados(pszXML, iTipoEnvio);

			StringBuffer strBufferImpressao = new StringBuffer();
			String pszNomeArq = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2);
			String pszCopiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2);
			// With CopiaSeguranca "2", "CFe123" becomes "AD123.xml". Any other value gives
			// "CFe123.xml".
			if(pszCopiaSeguranca.equals("2")) {
				pszNomeArq =  "AD"+ pszNomeArq.replace("CFe", "")+".xml";
			}else pszNomeArq = pszNomeArq+".xml";
			sat.gerarArquivoFormatado_Sat(pszNomeArq, strBufferImpressao);
						
			String pszImpressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1);
			if (!pszImpressaoCompleta.equals("2")) {
				String pszBufferFormatado = null;
				String pszNomeImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2);
				if(pszNomeImpressora.equals("DARUMADR2100") || pszNomeImpressora.equals("DRM380")) {
					pszBufferFormatado = Utils.retirarAcentuacao(strBufferImpressao.toString());
				}else pszBufferFormatado = strBufferImpressao.toString();
				iRetorno = fnVerificaImpressora();
				if(iRetorno!=0) throw new TelleviaException(0, "Erro encontrado: Erro na impressao do CFe. Falha na comunicacao com a impressora");
					if(pszNomeImpressora.equals("DARUMADR2100") || pszNomeImpressora.equals("DRM380")) {
						if(pszBufferFormatado.contains("<BMP></BMP>")){
							fnImprimirLogoBMP();
							pszBufferFormatado = pszBufferFormatado.replace("<BMP></BMP>", "");
						}
						String pszQrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1);
						if(pszQrcodeBMP.equals("1")) {
							int iIndexInicio = pszBufferFormatado.indexOf("QRCODEBMP");
							String pszBufferAntesQrcode = pszBufferFormatado.substring(0, iIndexInicio);
							String pszBufferDepoisQrcode = pszBufferFormatado.substring(iIndexInicio+9); 
							String pszLinkQrcode = Utils.pesquisarValor("PROD\\urlQRCode", 2);
							iRetornoImpressao = enviarComando(pszBufferAntesQrcode);
							try {
								iRetornoImpressao = fnImprimirQrcodeBMP(pszLinkQrcode);
							} catch (WriterException e) {}
							iRetornoImpressao = enviarComando(pszBufferDepoisQrcode);}
						else iRetornoImpressao = enviarComando(pszBufferFormatado);}
					else {
						iRetornoImpressao = enviarComando(pszBufferFormatado);
						iRetornoImpressao = enviarComando("\u001bm");
					}

					// Over a non-Bluetooth link the result comes from waiting for the print to
					// finish. Over Bluetooth, a last send result of 0 maps to 1 and anything else
					// maps to 0.
					if(!comm.getPszTipoComunicacao().equals("BLUETOOTH")) {
						iRetornoImpressao = comm.fnAguardarTerminoImpressao();
					}else if(iRetornoImpressao==0) iRetornoImpressao = 1;
					else iRetornoImpressao = 0;
			}else iRetornoImpressao = 1;
			
			String pszEnviarXML = Utils.pesquisarValor("CONFIGURACAO\\EnviarXML", 2);
			if(pszEnviarXML.equals("1")){
			
				iRetornoEnvioXMLWS = tEnviarXML_SAT_Tellevia(pszNomeArq);
				// A send result of -14 or -16 stores the SAT response as a .ctgSAT file. The
				// method then returns 2 when printing returned 1, and the print result otherwise.
				if ((iRetornoEnvioXMLWS == -14) || (iRetornoEnvioXMLWS == -16) ){
						pszNomeArq = pszNomeArq.replace(".xml", ".ctgSAT");
						Utils.gerarArquivoSAT(pszRetorno, pszNomeArq);
						if(iRetornoImpressao==1)iRetorno =2;
						else iRetorno = iRetornoImpressao;	

				}else {
					// A print result other than 1 takes precedence over the send result.
					if(iRetornoImpressao==1) iRetorno = iRetornoEnvioXMLWS;
					else iRetorno =iRetornoImpressao;	
				}		
				
			}else if(pszEnviarXML.equals("2")) {
			
				// With EnviarXML set to "2", the response is always stored and 2 is returned,
				// whatever the print result.
				pszNomeArq = pszNomeArq.replace(".xml", ".ctgSAT");
				Utils.gerarArquivoSAT(pszRetorno, pszNomeArq);
				iRetorno =2;	
				
			}else {
				
				// For any other EnviarXML value, only the print result is returned.
				iRetorno = iRetornoImpressao;	
			}	
		
		}catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
			else throw e;	
		}		
		return iRetorno;
	}

}
