package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.util.Map;

import org.kobjects.base64.Base64;

/**
 * Entry point for the NFC-e operations. Public methods log the call at level 1 and the result at
 * level 16, and run construtorNFCe on first use. A TelleviaException becomes a return code when
 * TRATAEXCECAO is "FALSE" and is rethrown otherwise.
 */
public class TelleviaMobile {
	private AComunicacao comm;
	private NFCe nf;
	private Map<String, String> mpConstFramework;
	private boolean iniciadoNFCe = false;
	private StringBuilder nomeImpressora_Nfce;
	private boolean contingenciaOnline = false;
	private boolean contingenciaOffline = false;
	
	public int tCFCancelar_NFCe(String psznNF, String pszSerie, String pszChaveAcesso, String pszProtocolo, 
				String pszJustificativa) throws TelleviaException {
		log(1, "tCFCancelar_NFCe("+psznNF+", "+pszSerie+", "+pszChaveAcesso+", "+pszProtocolo+", "+pszJustificativa+")");
		int iRetorno = -1;
		
		try {
			if(!iniciadoNFCe)
				construtorNFCe();
			
			// With SAT enabled, cancellation goes to the SAT path and skips all NFC-e XML work.
			String pszHabilitarSAT = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
			if(pszHabilitarSAT.equals("1")) {
				log(16, "HabilitarSAT [ 1 ]");
				iRetorno = cancelarUltimaVenda_SAT(pszChaveAcesso);
				log(16, "tCFCancelar_NFCe("+iRetorno+")"); 
				return iRetorno;
			}
			
			nf.GerarXmlAuxiliar();
			StringBuffer buf = new StringBuffer();
			String pszXmlResp[] = new String[1];
			
			String pszXmlCanc = nf.fnGerarCancelamento(psznNF, pszSerie, pszChaveAcesso, pszProtocolo, pszJustificativa);			
			setTipoEnvio("CANC");
			// An empty cancellation XML sends nothing and still reports 1.
			if(!pszXmlCanc.isEmpty()) {
				envioWSDadosXMLAuxiliar(pszXmlCanc, "", pszXmlResp, true, true);
				
				String pszHistoricoXML =  Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1);
				if(pszHistoricoXML.trim().equals("1")) {
					log(16, "HistoricoXML [ 1 ]");
					if(pszXmlResp!=null) {
						String pszXMLBase64 = Utils.fnRetornarValorTagXML(pszXmlResp[0].trim(), "DocXMLBase64");
						
						if(!pszXMLBase64.trim().isEmpty() ) {
							// new String(byte[]) decodes with the platform default charset.
							byte[] bXMLConvertido = Base64.decode(pszXMLBase64);
							String pszXMLUTF = new String(bXMLConvertido);
							// The saved file name is "Canc" followed by the returned access key.
							String pszNomeArquivo = "Canc" + Utils.fnRetornarValorTagXML(pszXmlResp[0].trim(), "DocChaAcesso"); 
							log(16, "Resposta do webservice OK, gravando arquivo [ "+pszNomeArquivo+".xml ]");
							Utils.fnGravarLocalArquivo(pszXMLUTF, pszNomeArquivo, ".xml", "", 1);
						}
					}
				}

				String pszSalvarXMLPDF = Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1);
				if(pszSalvarXMLPDF.equals("1")) {
					String pszEmitCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1);
					String pszDocNumero = Utils.fnRetornarValorTagXML(pszXmlResp[0].trim(), "DocNumero");
					String pszDocSerie = Utils.fnRetornarValorTagXML(pszXmlResp[0].trim(), "DocSerie");
					// The PDF name is emitter CNPJ + document number + series + "_XML".
					String pszNomeArquivo = pszEmitCNPJ + pszDocNumero + pszDocSerie + "_XML";
					Utils.gerarPdf(pszXmlResp[0].trim(), pszNomeArquivo);
				}

				String pszNomeImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1);
				iRetorno = GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", pszXmlResp[0],  pszNomeImpressora , false);
				
				// EstadoCFe is written before the print result is checked, so it changes even when
				// printing fails.
				NFCe.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1);
				
				// Code 0 reaches the catch below, so with TRATAEXCECAO "FALSE" the caller gets 0.
				if(iRetorno != 1) 
					throw new TelleviaException(0,"Falha na comunicacao com a impressora");

				iRetorno = NFCe.fnTrataRetornoNFCe(Utils.retWS[9]);
			}else {
				iRetorno = 1;
			}
			
			log(16, "tCFCancelar_NFCe("+iRetorno+")"); 
			return iRetorno;
			
		}catch (TelleviaException e) {
			// mpConstFramework must hold TRATAEXCECAO, or this lookup fails before any code is
			// returned.
			if (mpConstFramework.get("TRATAEXCECAO")
					.equals("FALSE")) {
				log(16, "tCFCancelar_NFCe(" + e.getCode() + ")");				
				return e.getCode();
			} else {
				log(16, "tCFCancelar_NFCe(" + e.getMessage() + ")");
				throw e;
			}
		}
	}
	
	/**
	 * There is no throws clause yet TelleviaException is rethrown, so TelleviaException is unchecked.
	 */
	public int tCFCancelarOffLine_NFCe(String psznNF, String pszNSerie, String pszChAcesso, String pszJustificativa) {
		log(1, "tCFCancelarOffLine_NFCe("+psznNF+", "+pszNSerie+", "+pszChAcesso+", "+pszJustificativa+")");
		int iRetorno = -1;
		try {
			if(!iniciadoNFCe)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			String layout = nf.fnGerarCancelamentoContingencia(psznNF, pszNSerie, pszChAcesso, pszJustificativa);
			String pszNomeImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1);
			// Only these two printer models get accents removed from the layout.
			if(pszNomeImpressora.equals("DARUMADR2100") || pszNomeImpressora.equals("DRM380"))
				layout = Utils.retirarAcentuacao(layout);
			String pszImpressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1);
			// ImpressaoCompleta "2" skips printing and still reports 1.
			if(!pszImpressaoCompleta.equals("2")) {
				
			 	 // The logo is printed as a separate bitmap before the text, and its placeholder
			 	 // is removed so it is not sent as text.
			 	 if(layout.contains("<BMP></BMP>")) {
					 fnImprimirLogoBMP();
					 layout = layout.replace("<BMP></BMP>", "");
				 }

				 int iRetornoEnviarComando = enviarComando(layout);
				// enviarComando signals failure with -1, which maps to 0 here.
				if(iRetornoEnviarComando==-1)
					iRetorno = 0;
				else
					iRetorno = 1;
			}else
				iRetorno = 1;
			
			log(16, "tCFCancelarOffLine_NFCe("+iRetorno+")"); 
			return iRetorno;
		}catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO")
					.equals("FALSE")) {
				log(16, "tCFCancelarOffLine_NFCe(" + e.getCode() + ")");				
				return e.getCode();
			} else {
				log(16, "tCFCancelarOffLine_NFCe(" + e.getMessage() + ")");
				throw e;
			}
		}
	}

	public int rInfoEstendida_NFCe(String pszIndice, char pszRetorno[]) throws TelleviaException { 
		log(1, "rInfoEstendida_NFCe("+pszIndice+", )");
		int iRetorno = -1;
		// The SAT check runs outside the try and before construtorNFCe, so its exceptions bypass
		// the TRATAEXCECAO handling.
		String pszHabilitarSAT = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
		if(pszHabilitarSAT.equals("1")) {
			iRetorno = rInfoEstendida_SAT(pszIndice, pszRetorno);
			log(16, "rInfoEstendida_NFCe("+iRetorno+")");
			return iRetorno;
		}

		try {
			if(!iniciadoNFCe)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			iRetorno = nf.fnRetornarInfoEstendida(pszIndice, pszRetorno);
			log(16, "rInfoEstendida_NFCe("+iRetorno+",  Indice: " + pszIndice+" | Retorno: "+Utils.fnCharToString(pszRetorno)+")"); 
			return iRetorno;
			
		} catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "rInfoEstendida_NFCe(" + e.getCode() + ")");				
				return e.getCode();
			}else {
				log(16, "rInfoEstendida_NFCe(" + e.getMessage() + ")");	
				throw e;
			}
		}                                       
	}

	public int rCFVerificarStatus_NFCe() throws TelleviaException {
		log(1, "rCFVerificarStatus_NFCe()");
		try {
			if(!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			int estado = nf.fnRetornarEstadoNFCe();
			log(16, "rCFVerificarStatus_NFCe(Estado atual: "+ estado+")");
			return estado;
		}catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "rCFVerificarStatus_NFCe("+ e.getCode() + ")");
				return e.getCode();
			} else {
				log(16, "rCFVerificarStatus_NFCe("+e.getMessage() + ")");
				throw e;
			}
		}
	}
	
	public int iCFImprimir_NFCe(String pszPathXMLVenda,String pszPathRetornoWS,String pszLinkQrCode,int iNumColunas,
								int iTipoNF) throws TelleviaException {			
			log(1, "iCFImprimir_NFCe("+pszPathXMLVenda+", "+pszPathRetornoWS+", "+
							pszLinkQrCode+", "+iNumColunas+", "+iTipoNF+")");
			int iRetorno = -1;
			
			try {
				
				iRetorno = iCFImprimirParametrizado_NFCe(pszPathXMLVenda, pszPathRetornoWS, pszLinkQrCode,
						iNumColunas, iTipoNF, "");
			}catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16, "iCFImprimir_NFCe(" + e.getCode() + ")");				
					return e.getCode();
				} else {
					log(16, "iCFImprimir_NFCe(Erro: " + e.getMessage() + ")");
					throw e;
				}
			}

			log(16, "iCFImprimir_NFCe("+iRetorno+")");
			return iRetorno;
	}
	
	public int iCFImprimirParametrizado_NFCe(String pszPathXMLVenda, String pszPathRetornoWS, String pszLinkQrCode, 
			int iNumColunas, int iTipoNF, String pszParametros) throws TelleviaException{
		log(1, "iCFImprimirParametrizado_NFCe("+ pszPathXMLVenda +", "+pszPathRetornoWS+", "+pszLinkQrCode+", "+iNumColunas+", "+
						iTipoNF+", "+pszParametros +")");
	     StringBuffer buf = new StringBuffer();
	     
	     int iRetorno = -1;
		try {
			if(!iniciadoNFCe)
				construtorNFCe();
			
		 	 nf.GerarXmlAuxiliar();
		 	 
			 memorizarInformacoesEnvioNfce();
			 String xmlRetornoWS = nf.fnValidarParamentrosImpressao(pszPathXMLVenda, pszPathRetornoWS, pszLinkQrCode, 
					 										iNumColunas, nomeImpressora_Nfce.toString(),
															iTipoNF, pszParametros);
			 
			 String pszRetornoPathArquivo = Utils.fnVerificarPathArquivoXML(pszPathXMLVenda, 1);
			 // Only iTipoNF 1 (sale) and 5 (cancellation) print; any other value returns -1.
			 if(iTipoNF == 1) {
				 iRetorno = GerarArquivoFormatadoNF_NFCe(pszRetornoPathArquivo, xmlRetornoWS, 48,
				 		1, buf, nomeImpressora_Nfce.toString(), pszLinkQrCode);
			 }else if(iTipoNF == 5) {
				iRetorno = GerarArquivoFormatadoCanc_NFCe(pszPathXMLVenda, xmlRetornoWS, nomeImpressora_Nfce.toString(),false);				
			 }
			
		}catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "iCFImprimirParametrizado_NFCe(" + e.getCode() + ")");				
				return e.getCode();
			} else {
				log(16, "iCFImprimirParametrizado_NFCe(" + e.getMessage() + ")");
				throw e;
			}
		}
			
		log(16, "iCFImprimirParametrizado_NFCe("+iRetorno+")");
		return iRetorno;
	}
	
	public int iCFReImprimir_NFCe(String psznNF, String pszSerie, String pszChaveAcesso) throws TelleviaException {
		log(1, "iCFReImprimir_NFCe("+psznNF+", "+pszSerie+", "+pszChaveAcesso+")");
		int iRetorno = -1;
		
		try {
			if(!iniciadoNFCe)
				construtorNFCe();

			String pszHabilitarSAT = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
			if(pszHabilitarSAT.equals("1")) {
				iRetorno = reimpressao_SAT(psznNF, pszSerie, pszChaveAcesso);
				return iRetorno;
			}

			 // && binds tighter than ||, so an online reprint needs either number and series
			 // together, or the access key alone.
			 if(!psznNF.trim().isEmpty() && !pszSerie.trim().isEmpty() || !pszChaveAcesso.trim().isEmpty()) {
				nf.GerarXmlAuxiliar();
				String[] xmlResp = new String[1];
				StringBuffer buf = new StringBuffer();
				String xmlConsulta = nf.consultaNFCe_ReImprimir(psznNF, pszSerie, pszChaveAcesso)
										.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
				String xmlParametro = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto>" +
					"<XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";	    		
				String[] retorno = envioWSDadosXMLAuxiliar(xmlConsulta, xmlParametro, xmlResp, true, true);
				
				String[] xmlDescripto = nf.separarXmlRet64(retorno[0]);
				 
				NFCe.apagarArquivo("EnvioWS.xml");
				NFCe.gerarArquivo(xmlDescripto[0], "EnvioWS.xml");
				iRetorno=GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",retorno[0],48,0, buf,nomeImpressora_Nfce.toString(), "");
				 
				// When field 4 of the separated response is "101", the cancellation receipt is
				// printed as well, and its result replaces the sale's.
				if(xmlDescripto[4].equals("101")) {
					 NFCe.gerarArquivo(xmlDescripto[3],"XMl_Cancelamento.xml");
					 iRetorno =GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml",xmlResp[0],nomeImpressora_Nfce.toString(),false);
				 }
			 
			 }else {
				// Parametros incompletos; so todos vazios reimprime a ultima DANFE
				if(!psznNF.trim().isEmpty() || !pszSerie.trim().isEmpty() || !pszChaveAcesso.trim().isEmpty())
					throw new TelleviaException(-99,"Parametros informados incorretamente");

				// This branch is reached only when all three parameters are blank, and it replays
				// the last stored DANFE buffer.
				String pszBufferImpressao = Utils.fnLerArquivoTexto("ultimaDanfe.bin");
				
				if(!nomeImpressora_Nfce.toString().equals("DARUMADR2100") && !nomeImpressora_Nfce.toString().equals("DRM380")) {
					 iRetorno = enviarComando(pszBufferImpressao);	
				}else {
			     	String pszQrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1);
					 
					 if(pszQrcodeBMP.equals("1")) {
						 // With QrcodeBMP "1" the buffer must contain the QRCODEBMP marker. Text
						 // is split around it, and 9 is the marker's length.
						 pszBufferImpressao = pszBufferImpressao.replace("--------------------------", ""); 
						 int iIndexInicio = pszBufferImpressao.indexOf("QRCODEBMP");
						 String pszBufferAntesQrcode = pszBufferImpressao.substring(0, iIndexInicio);
						 String pszBufferDepoisQrcode = pszBufferImpressao.substring(iIndexInicio+9);
						 String pszLinkQrcode = Utils.pesquisarValor("NFCE\\urlQRCode", 1);
						 
					 	 iRetorno = enviarComando(pszBufferAntesQrcode);
						 // A failed QR bitmap does not stop the rest of the receipt, and iRetorno
						 // is overwritten by the next send.
						 try {
							 iRetorno = fnImprimirQrcodeBMP(pszLinkQrcode);
						 }catch (Exception e) {
						 }	

						// A second marker means a second QR code, printed with the same link.
						if(contingenciaOffline || contingenciaOnline || pszBufferDepoisQrcode.contains("QRCODEBMP")) {
							int iIndexInicioCTG = pszBufferDepoisQrcode.indexOf("QRCODEBMP");
							pszBufferAntesQrcode = pszBufferDepoisQrcode.substring(0, iIndexInicioCTG);
							pszBufferDepoisQrcode = pszBufferDepoisQrcode.substring(iIndexInicioCTG+9);
						 	iRetorno = enviarComando(pszBufferAntesQrcode);
							 try {
								 iRetorno = fnImprimirQrcodeBMP(pszLinkQrcode);
							 }catch (Exception e) {
							 }	
							 iRetorno = enviarComando(pszBufferDepoisQrcode);
						 }else
							 iRetorno = enviarComando(pszBufferDepoisQrcode);
				
					}else
						iRetorno = enviarComando(pszBufferImpressao);
				}

					// enviarComando returns 0 on success here, and the method reports success as
					// 1.
					if(iRetorno == 0) {
						 iRetorno = 1;
					}
			 }			
			
			}catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16, "iCFReImprimir_NFCe(" + e.getCode() + ")");				
					return e.getCode();
				} else {
					log(16, "iCFReImprimir_NFCe(" + e.getMessage() + ")");
					throw e;
				}
			}	
			
			log(16, "iCFReImprimir_NFCe("+iRetorno+")");
			return iRetorno;
	}
	
	public int rStatusImpressora_NFCe() {
		log(1, "rStatusImpressora_NFCe()");
		int iRetorno = -1;
		
		try {
			
			if(!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			String pszNomeImpressora = NFCe.pesquisarValor("CONFIGURACAO\\Impressora", 1);																																											
			String pszComandoStatus = nf.statusImp(pszNomeImpressora);

			String pszTipoConexao = comm.getPszTipoComunicacao();

			// Only the first returned char is used as the status byte.
			char []szRetornoStatus = new char[5];
			iRetorno = enviarResponderComando(pszComandoStatus, szRetornoStatus);
			if(iRetorno == -1)
				throw new TelleviaException(0,"Falha na comunicacao com a impressora");
			
			// toBinaryString drops leading zeros. For example, 0x12 gives "10010".
			String pszRetornoBinario = Integer.toBinaryString(szRetornoStatus[0]);

			if(pszTipoConexao.equals("BLUETOOTH")) {		
				 if(szRetornoStatus[0] == ' ')
					 throw new TelleviaException(-51 ,"Impressora em erro");
				 
				 int iRetornoBinario = Integer.valueOf(pszRetornoBinario);
				 // The binary digits are read as a decimal number only to pad them to 8 digits.
				 // For example, 10010 becomes "00010010".
				 pszRetornoBinario = String.format("%08d", iRetornoBinario);
				 
			}else if(pszTipoConexao.equals("SERIAL")) {
				// Keeps the digits after the eighth, which needs a value of at least 0x80. For
				// example, 0xFF12 becomes "00010010".
				pszRetornoBinario = pszRetornoBinario.substring(8, pszRetornoBinario.length());
				 
			}else if(pszTipoConexao.equals("USB")) {
				int iRetornoBinario = Integer.valueOf(pszRetornoBinario);
				pszRetornoBinario = String.format("%08d", iRetornoBinario);
			} 
			
			iRetorno = nf.fnStatusImpressora(pszRetornoBinario, pszNomeImpressora);

			log(16, "rStatusImpressora_NFCe("+iRetorno+")");
			return iRetorno;

		}catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "rStatusImpressora_NFCe(" + e.getCode() + ")");				
				return e.getCode();
			} else {
				log(16, "rStatusImpressora_NFCe(" + e.getMessage() + ")");
				throw e;
			}
		}
	}
	
	private int fnVerificaImpressora() {
		int iRetorno = -1;
		String pszImpressora = null;
		
		String pszHabilitarSAT = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
		if(pszHabilitarSAT.equals("1")) {
			// With SAT enabled the printer name is read with index 2 instead of 1.
			pszImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2);
		}else {
			pszImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1);
		}
		
		String pszComandoStatus = Utils.fnStatusImpressora(pszImpressora);
		char []szRetornoComandoStatus = new char[5];
        try {
        	String pszTipoComunicacao = comm.getPszTipoComunicacao();

			// SOCKET and BLUETOOTH send no status command, and the result depends only on
			// isConnected.
			if(!(pszTipoComunicacao
					.equals("SOCKET")) 
					&& !(pszTipoComunicacao
							.equals("BLUETOOTH"))) {
				iRetorno = enviarResponderComando(pszComandoStatus, szRetornoComandoStatus);
				
				// One reconnect and one retry are tried before the -1 is returned.
				if(iRetorno == -1) {
					fecharComunicacao();
					iRetorno = iniciarComunicacao();
					if(iRetorno == 0)
						iRetorno = enviarResponderComando(pszComandoStatus, szRetornoComandoStatus);
				}
			
			}else if(comm.isConnected())
				iRetorno = 0;
			else
				iRetorno = -1;

        }catch (TelleviaException e) {
        	throw e;
        }
        return iRetorno;
	}

}
