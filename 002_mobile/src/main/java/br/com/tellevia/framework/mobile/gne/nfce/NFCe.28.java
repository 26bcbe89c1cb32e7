package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.util.HashMap;

/**
 * Builds NFC-e cancellation, inutilização and descarte requests, extracts fields from returned XML
 * and checks print parameters and contingency returns. Validation failures are raised as
 * TelleviaException.
 */
public class NFCe extends Utils {

	/**
	 * Filled by fnValidarParamentrosImpressao. Entries are overwritten per key and never cleared
	 * here, so a value from an earlier call stays until that key is sent again.
	 */
	private HashMap<String, String> parametrosAdicionais = new HashMap<>();

/**
 * Método para geração do cancelamento em contingência.
 * Se nenhum dado da nota for informado, cancela a última nota emitida.
 * 
 * @param psznNF
 *        - Número do documento fiscal;
 * @param pszSerie
 *        - Número da série;
 * @param pszChaveAcesso
 *        - Chave de acesso do documento emitido;
 * @param pszJustificativa
 *        - Justificativa para o cancelamento do documento emitido;
 * @return Conteúdo de impressão gerado pelo cancelamento.
 */
	public String fnGerarCancelamentoContingencia(String psznNF, String pszSerie, String pszChaveAcesso, String pszJustificativa) {
		String pszXmlCanc = "";
		try {
			
			// Both checks call fnVerificarEstadoNota separately. A state from 1 to 4 means an open
			// order: it is closed by setting EstadoCFe to 6, and the method then ends with
			// TelleviaException code 1. Nothing is cancelled in that case, so callers must treat
			// code 1 as success.
			if (fnVerificarEstadoNota() >= 1 && fnVerificarEstadoNota() <=4) {//Encerra o Pedido Aberto
				RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1);
				throw new TelleviaException(1, "Encerramento realizado com sucesso");
			}
			
			pszJustificativa = fnTratarCaracteresEspeciais(pszJustificativa,1);	

			// SE NENHUM DADO DA NOTA FOR INFORMADO, FAZ O CANCELAMENTO DA ULTIMA NOTA EMITIDA
				
			if (fnTaVazio(psznNF) && fnTaVazio(pszSerie) && fnTaVazio(pszChaveAcesso)) {
				
				psznNF = pesquisarValor("IDE\\nNF",1);
				// The stored IDE\nNF is one past the last emitted note, so it is decremented. For
				// example, a stored "125" cancels note 124. An empty or non-numeric value raises
				// NumberFormatException, which the TelleviaException catch does not intercept.
				int inNF = Integer.valueOf(psznNF);
				inNF = inNF - 1;
				psznNF = "" + inNF;
				pszSerie = pesquisarValor("IDE\\Serie",1);
				pszChaveAcesso = pesquisarValor("NFCE\\ChaveAcesso",1);
				pszXmlCanc = fnGerarXMLCancelamento(psznNF, pszSerie,pszChaveAcesso, "", pszJustificativa, true);			
			
			} else{
				pszXmlCanc = fnGerarXMLCancelamento(psznNF, pszSerie,pszChaveAcesso, "", pszJustificativa, true);			
			}
			
				String pszHistoricoXML = pesquisarValor("CONFIGURACAO\\HistoricoXML", 1);
				if(pszHistoricoXML.trim().equals("1"))
				{
					if(pszXmlCanc != null)
					{
						// The file is named "Canc" plus the ChaAcesso tag of the generated XML.
						String pszNomeArquivo = "Canc"+fnRetornarValorTagXML(pszXmlCanc, "ChaAcesso");
						fnGravarLocalArquivo(pszXmlCanc, pszNomeArquivo, ".xml","",1);
					}
				}
				
				
				String pszSalvarXMLPDF = Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1);
				// Unlike HistoricoXML, this value is not trimmed, so it must be exactly "1".
				if(pszSalvarXMLPDF.equals("1"))
				{
					String pszEmitCNPJ =  Utils.pesquisarValor("EMIT\\CNPJ", 1);
					String pszNomeArquivo = pszEmitCNPJ+psznNF+pszSerie+"_XML";
					gerarPdf(pszXmlCanc, pszNomeArquivo);
				}
				
				
				String pszCNPJ = pesquisarValor("EMIT\\CNPJ", 1);
				String pszImpressora = pesquisarValor("CONFIGURACAO\\Impressora", 1);
				StringBuffer strBufferImpressao = new StringBuffer();
				
				// The contingency file name joins series and number with no separator. For
				// example, CNPJ "X", series "1" and nNF "124" give "X_1124.ctgCanc". The file is
				// written before cancelarNFCe runs.
				fnCriptografarContOff(pszXmlCanc, pszCNPJ+"_"+pszSerie+psznNF+".ctgCanc", pszCNPJ);		
				
				cancelarNFCe(psznNF, pszSerie, pszChaveAcesso, "", strBufferImpressao, pszImpressora, true);
				
				// From here on the return value is the print content, not the cancellation XML.
				pszXmlCanc = strBufferImpressao.toString();
				
		} catch (TelleviaException e) {
			throw e;
		}
		
		return pszXmlCanc;
	}
	
	//Metodo para inutilizacao.
	/**
	 * Método para geração de arquivo xml de inutilização.
	 * 
	 * @param psznNFInic
	 *        - Número inicial
	 * @param psznNFFim
	 *        - Número final
	 * @param pszNSerie
	 *        - Número da série
	 * @param pszJustificativa
	 *        - Justificativa para a inutilização
	 * @return Apenas o XML Gerado, sem a comunicação com o servidor.
	 */
		public String fnGerarInutilizacao(String psznNFInic, String psznNFFim,
			String pszNSerie, String pszJustificativa) {
				String pszInutilizacaoXML = "";
				StringBuffer strXMLEnvioInut = new StringBuffer();
				try {
					// All four values are required; the justification is cleaned of special
					// characters only after this check.
					if (fnTaVazio(psznNFInic) || fnTaVazio(psznNFFim)
							|| fnTaVazio(pszNSerie) || fnTaVazio(pszJustificativa)) {
						throw new TelleviaException(-99,
								"Parametros obrigatorios nao preenchidos");
					}

					String pszTipoAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
					String pszEmitCNPJ = pesquisarValor("EMIT\\CNPJ", 1);
					pszJustificativa = fnTratarCaracteresEspeciais(pszJustificativa, 1);					

					//Verifica Versao NT
					String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1);
					
					// Only "15002" is translated; any other VersaoNT value is sent as stored.
					if(strVersaoNT.equals("15002")){
						strVersaoNT = "3.10";
					}
					
					strXMLEnvioInut.append("<Inutilizacao>").append("<ModeloDocumento>NFCe</ModeloDocumento>").append("<Versao>").append(strVersaoNT).append("</Versao>").append("<CnpjEmissor>")
							.append(pszEmitCNPJ).append("</CnpjEmissor>")
							.append("<tpAmb>").append(pszTipoAmbiente).append("</tpAmb>")
							.append("<NumeroInicial>").append(psznNFInic).append("</NumeroInicial>")
							.append("<NumeroFinal>").append(psznNFFim).append("</NumeroFinal>")
							.append("<Serie>").append(pszNSerie).append("</Serie>")
							.append("<Justificativa>").append(pszJustificativa).append("</Justificativa>")
							.append("</Inutilizacao>");

					pszInutilizacaoXML = strXMLEnvioInut.toString();

					// The file is deleted first so it holds only this request; each call replaces
					// the previous one.
					apagarArquivo("XML_Inutilizacao.xml");
					gerarArquivo(pszInutilizacaoXML, "XML_Inutilizacao.xml");

				} catch (TelleviaException e) {
					throw e;
				}
				return pszInutilizacaoXML;
			}
		
	/**
	 * Método para geração de arquivo xml de descarte.
	 * 
	 * @param psznNF
	 *        - Número do documento fiscal - NOTA OBRIGATÓRIA;
	 * @param pszSerie
	 *        - Número da série - NOTA OBRIGATÓRIA;
	 * @return Apenas o XML Gerado, sem a comunicação com o servidor.
	 */
		public String fnGerarDescarte(String psznNF, String pszSerie) {
				String pszDescarteXML = "";
				StringBuffer strXMLEnvioDes = new StringBuffer();
				try {
					// Number and series are required; environment type and CNPJ come from the
					// stored configuration.
					if (fnTaVazio(psznNF) || fnTaVazio(pszSerie)) {
						throw new TelleviaException(-99,
								"Parametros obrigatorios nao preenchidos");
					}

					String pszTipoAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
					String pszEmitCNPJ = pesquisarValor("EMIT\\CNPJ", 1);
				
					strXMLEnvioDes.append("<DescartarDocumento>")						
						.append("<ModeloDocumento>NFCe</ModeloDocumento>")						
						.append("<tpAmb>").append(pszTipoAmbiente).append("</tpAmb>")
						.append("<CNPJ_emit>").append(pszEmitCNPJ).append("</CNPJ_emit>") 
						.append("<Numero>").append(psznNF).append("</Numero>")
						.append("<Serie>").append(pszSerie).append("</Serie>") 
						.append("</DescartarDocumento>");

					pszDescarteXML = strXMLEnvioDes.toString();

					// fnGerarDescarteSubstituicao uses the same file, so the latest descarte of
					// either kind overwrites the other.
					apagarArquivo("EnvioWS.xml");// Arquivo Padrao de TP TIPO DESCARTE
					gerarArquivo(pszDescarteXML, "EnvioWS.xml");

				} catch (TelleviaException e) {
					throw e;
				}
				return pszDescarteXML;
			}
		
		/**
		 * Builds the descarte XML for a note together with its substitute and writes it to
		 * EnvioWS.xml. Numbers and series are each passed as two values separated by ";".
		 */
		public String fnGerarDescarteSubstituicao(String strNotas, String strSeries) {
			
			String strRetorno = null;
			String strTipoAmbiente = null;
			String strEmitCNPJ = null;
			String strNota = null;
			String strNotaSubstituta = null;
			String strSerie = null;
			String strSerieSubstituta = null;
			StringBuffer strDescarteXML = new StringBuffer();
			
			try{
				//Verificar parametros obrigatorio de nota 
				if (fnTaVazio(strNotas) || fnTaVazio(strSeries)) {
					throw new TelleviaException(-99,"Erro encontrado: Parametros obrigatorios nao informados [NNF ou Serie]");
				}
				
				strTipoAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
				strEmitCNPJ = pesquisarValor("EMIT\\CNPJ", 1);
				// The expected format is "nota;substituta", for example strNotas "10;11" and
				// strSeries "1;1". Without a second part, as in "10" or "10;", index 1 raises
				// ArrayIndexOutOfBoundsException instead of TelleviaException, because split drops
				// trailing empty strings.
				strNota = strNotas.split("\\;")[0];
				strNotaSubstituta = strNotas.split("\\;")[1];
				strSerie = strSeries.split("\\;")[0];
				strSerieSubstituta = strSeries.split("\\;")[1];
				
				//Verificar parametro de nota substitutas.
				if(fnTaVazio(strNotaSubstituta) || fnTaVazio(strSerieSubstituta)){
					throw new TelleviaException(-99,"Erro encontrado: Parametros obrigatorios de substituicao nao informados [NNF ou Serie]");
				}
				
				//Verificar se os parametros NNF são numéricos
				if(!strNota.matches("^[0-9]{1,9}$") || !strNotaSubstituta.matches("^[0-9]{1,9}$")){
					throw new TelleviaException(-99,"Erro encontrado: Valor de NNF ["+strNota+"] ou NNF substituita ["+strNotaSubstituta+"] invalido");					
				}
				
				//Verificar se os parametros de serie sao numericos
				if(!strSerie.matches("^[0-9]{1,3}$") || !strSerieSubstituta.matches("^[0-9]{1,3}$")){
					throw new TelleviaException(-99,"Erro encontrado: Valor de Serie ["+strSerie+"] ou Serie substituta ["+strSerieSubstituta+"] invalido");
				}
				
				strDescarteXML.append("<DescartarDocumento>")
				.append("<ModeloDocumento>NFCe</ModeloDocumento>")						
				.append("<tpAmb>").append(strTipoAmbiente).append("</tpAmb>")
				.append("<CNPJ_emit>").append(strEmitCNPJ).append("</CNPJ_emit>")
				.append("<Numero>").append(strNota).append("</Numero>")
				.append("<Serie>").append(strSerie).append("</Serie>")
				.append("<NumeroSubstituta>").append(strNotaSubstituta).append("</NumeroSubstituta>")
				.append("<SerieSubstituta>").append(strSerieSubstituta).append("</SerieSubstituta>")
				.append("</DescartarDocumento>");
				
				strRetorno = strDescarteXML.toString();
				
				apagarArquivo("EnvioWS.xml");// Arquivo Padrao de TP TIPO DESCARTE
				gerarArquivo(strRetorno, "EnvioWS.xml");
				
			}catch(TelleviaException de){
				throw de;
			}
			
			
			return strRetorno;
		}
	
	//Metodo para Consulta.	
	/**
	 * Método para que sejam retornadas informações de parte retorno específica recuperada do XML de retorno
	 * 
	 * @param pszXML
	 *        - XML previamente armazenado que será usado como base para que seja feita a busca
	 * @param pszIndiceConsulta
	 *        - Como deve ser o retorno. Pode estar contido entre 1 e 17.
	 * @return Retona a informação contida nas TAGS correspondentes ao indice informado.
	 */
	public String fnRetornarInformacao(String pszXML, String pszIndiceConsulta) {
		String pszRetorno = "";

		try {

			// Indice 1 - DocSitDescricao - Descrição situação documento
			// Indice 2 - DocSitCodigo - Código situação documento
			// Indice 3 - DocXMLLink - Link XML
			// Indice 4 - DocDataEmissao - Data de Emissao
			// Indice 5 - DocCNPJDestinatario - CNPJ Destinatário
			// Indice 6 - DocNomeDestinatario - Nome Destinatário
			// Indice 7 - DocVlrTotal - Valor total
			// Indice 8 - DocModelo - Modelo
			// Indice 9 - DocNumero - DocNumero
			// Indice 10 - DocSerie - Série
			// Indice 11 - DocChaAcesso - Chave de Acesso
			// Indice 12 - dhRecbto - Data de recebimento
			// Indice 13 - Consulta Completa
			// Indice 14 - PDF
			// Indice 15 - DANFE
			// Indice 16 - Protocolo de autorizacao - DocProtocolo
			// Indice 17 - Retorna XML e Chave

			int iIndiceConsulta = Integer.valueOf(pszIndiceConsulta);

			// A non-numeric index raises NumberFormatException before the unknown-index
			// TelleviaException. Indices 14 and 15 only produce files and return "".
			if (iIndiceConsulta == 1) {
				pszRetorno = "<DocSitDescricao>"
						+ fnRetornarValorTagXML(pszXML, "DocSitDescricao")
						+ "</DocSitDescricao>";
			} else if (iIndiceConsulta == 2) {
				pszRetorno = "<DocSitCodigo>"
						+ fnRetornarValorTagXML(pszXML, "DocSitCodigo")
						+ "</DocSitCodigo>";
			} else if (iIndiceConsulta == 3) {
				pszRetorno = "<DocXMLLink>"
						+ fnRetornarValorTagXML(pszXML, "DocXMLLink")
						+ "</DocXMLLink>";
			} else if (iIndiceConsulta == 4) {
				pszRetorno = "<DocDataEmissao>"
						+ fnRetornarValorTagXML(pszXML, "DocDataEmissao")
						+ "</DocDataEmissao>";
			} else if (iIndiceConsulta == 5) {
				pszRetorno = "<DocCNPJDestinatario>"
						+ fnRetornarValorTagXML(pszXML, "DocCNPJDestinatario")
						+ "</DocCNPJDestinatario>";
			} else if (iIndiceConsulta == 6) {
				pszRetorno = "<DocNomeDestinatario>"
						+ fnRetornarValorTagXML(pszXML, "DocNomeDestinatario")
						+ "</DocNomeDestinatario>";
			} else if (iIndiceConsulta == 7) {
				pszRetorno = "<DocVlrTotal>"
						+ fnRetornarValorTagXML(pszXML, "DocVlrTotal")
						+ "</DocVlrTotal>";
			} else if (iIndiceConsulta == 8) {
				pszRetorno = "<DocModelo>"
						+ fnRetornarValorTagXML(pszXML, "DocModelo")
						+ "</DocModelo>";
			} else if (iIndiceConsulta == 9) {
				pszRetorno = "<DocNumero>"
						+ fnRetornarValorTagXML(pszXML, "DocNumero")
						+ "</DocNumero>";
			} else if (iIndiceConsulta == 10) {
				pszRetorno = "<DocSerie>"
						+ fnRetornarValorTagXML(pszXML, "DocSerie")
						+ "</DocSerie>";
			} else if (iIndiceConsulta == 11) {
				pszRetorno = "<DocChaAcesso>"
						+ fnRetornarValorTagXML(pszXML, "DocChaAcesso")
						+ "</DocChaAcesso>";
			} else if (iIndiceConsulta == 12) {
				pszRetorno = "<dhRecbto>"
						+ fnRetornarValorTagXML(pszXML, "dhRecbto")
						+ "</dhRecbto>";
			} else if (iIndiceConsulta == 13) {
				pszRetorno = "<DocSitDescricao>"
						+ fnRetornarValorTagXML(pszXML, "DocSitDescricao")
						+ "</DocSitDescricao>" + "<DocSitCodigo>"
						+ fnRetornarValorTagXML(pszXML, "DocSitCodigo")
						+ "</DocSitCodigo>" + "<DocXMLLink>"
						+ fnRetornarValorTagXML(pszXML, "DocXMLLink")
						+ "</DocXMLLink>"
						+ "<DocDataEmissao>"
						+ fnRetornarValorTagXML(pszXML, "DocDataEmissao")
						+ "</DocDataEmissao>"
						+ "<DocCNPJDestinatario>"
						+ fnRetornarValorTagXML(pszXML, "DocCNPJDestinatario")
						+ "</DocCNPJDestinatario>"
						+ "<DocNomeDestinatario>"
						+ fnRetornarValorTagXML(pszXML, "DocNomeDestinatario")
						+ "</DocNomeDestinatario>" + "<DocVlrTotal>"
						+ fnRetornarValorTagXML(pszXML, "DocVlrTotal")
						+ "</DocVlrTotal>" + "<DocModelo>"
						+ fnRetornarValorTagXML(pszXML, "DocModelo")
						+ "</DocModelo>" + "<DocNumero>"
						+ fnRetornarValorTagXML(pszXML, "DocNumero")
						+ "</DocNumero>" + "<DocSerie>"
						+ fnRetornarValorTagXML(pszXML, "DocSerie")
						+ "</DocSerie>" + "<DocChaAcesso>"
						+ fnRetornarValorTagXML(pszXML, "DocChaAcesso")
						+ "</DocChaAcesso>" + "<dhRecbto>"
						+ fnRetornarValorTagXML(pszXML, "dhRecbto")
						+ "</dhRecbto>";
			} else if (iIndiceConsulta == 14) {
				// Element 2 of separarXmlRet64 is the access key, which names the PDF.
				String[] pszRetornoXML = separarXmlRet64(pszXML);
				gerarPdf(pszRetornoXML[0], pszRetornoXML[2] + "_XML");
			} else if (iIndiceConsulta == 15) {
				
				StringBuffer strArquivoFormatado = new StringBuffer();				
				String[] pszRetornoXML = separarXmlRet64(pszXML);
				
				apagarArquivo("EnvioWSConsulta.xml");
				gerarArquivo(pszRetornoXML[0].trim(), "EnvioWSConsulta.xml");
			
				String qrCode = gerarArquivoFormatadoPDF_Nfce("EnvioWSConsulta.xml", pszRetornoXML[1].trim(), strArquivoFormatado);
				
				gerarPdf(strArquivoFormatado.toString(), pszRetornoXML[2].trim() + "_DANFE",qrCode,1);
			} else if (iIndiceConsulta == 16) {
				pszRetorno = "<DocProtocolo>"
						+ fnRetornarValorTagXML(pszXML, "DocProtocolo")
						+ "</DocProtocolo>";
			}
			else if(iIndiceConsulta == 17)
			{
				String[] pszRetornoXML = separarXmlRet64(pszXML);
				String pszChaveAcesso = pszRetornoXML[2];
				String pszSitCodigo = pszRetornoXML[4];
				// Element 3 follows the XML only for status 101, separated by three newlines.
				if (pszSitCodigo.equals("101")) { //Cancelada
					pszRetorno = pszRetornoXML[0]+"\n\n\n"+pszRetornoXML[3];
				}
				else
				{
					pszRetorno = pszRetornoXML[0];
				}
				// The access key always follows D_PIPE, whichever branch ran.
				pszRetorno += D_PIPE + pszChaveAcesso;
				
			}
			else {
				throw new TelleviaException(-11,
						"Erro ao procurar indice e/ou indice inexistente");
			}

			return pszRetorno;

		} catch (TelleviaException e) {
			throw e;
		}
	}
	
	/**
	 * Método para checagem da integridade dos parâmetros inseridos na Impresão.
	 * 
	 * @param pszPathXMLVenda - Caminho do XML de venda. Obrigatório.
	 * @param pszPathRetornoWS - Retorno do WS ou caminho do arquivo de retorno.
	 * @param pszLinkQrCode - Link do QrCode, com no máximo 500 caracteres.
	 * @param iNumColunas - Número de colunas.
	 * @param nomeImpressora - Nome da impressora.
	 * @param iTipoNF - Tipo da nota, entre 1 e 5.
	 * @param pszParametros - Parâmetros adicionais separados por ";" no formato CHAVE=VALOR, com no máximo 500 caracteres.
	 * @return Retorna o XML Tratado apenas.
	 */
	public String fnValidarParamentrosImpressao(String pszPathXMLVenda, String pszPathRetornoWS, String pszLinkQrCode, int iNumColunas, String nomeImpressora, int iTipoNF, String pszParametros) {
		String pszRetorno = "";
		
		// The digit-count checks allow -9 to 99. For iTipoNF the range is narrowed to 1 to 5
		// below, but iNumColunas has no further check. A null String argument raises
		// NullPointerException here.
		if (pszLinkQrCode.length() <= 500
				&& pszParametros.length() <= 500
				&& String.valueOf(iTipoNF).length() <= 2
				&& String.valueOf(iNumColunas).length() <= 2
				) {
			
			if(pszPathXMLVenda.trim().equals("")) {
				throw new TelleviaException("Erro no preenchimento dos parametros.");
			}
			if(iTipoNF < 1 || iTipoNF > 5) {
				throw new TelleviaException("Valor iTipoNF apenas entre 1 e 5.");
			}			
			
			if(pszParametros.trim().equals("") == false) {
				String[] pszParametrosAux = pszParametros.split("\\;");
				for (String pszString : pszParametrosAux) {
					// Keys are matched with contains, in this order, so the first match wins. For
					// example, "TXTLIVRE=TROCO 5" is stored as TROCO, not TXTLIVRE. Only the text
					// between the first and second "=" is kept, and an entry without "=" raises
					// ArrayIndexOutOfBoundsException.
					if(pszString.toUpperCase().contains("VALORPGTO")) {
						parametrosAdicionais.put("VALORPGTO", pszString.split("\\=")[1]);
					} else if(pszString.toUpperCase().contains("TROCO")) {
						parametrosAdicionais.put("TROCO", pszString.split("\\=")[1]);
						// TROCO is also written to the registry, so it stays after this object is
						// gone.
						RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", pszString.split("\\=")[1],1);
					} else if(pszString.toUpperCase().contains("TXTLIVRE")) {
						parametrosAdicionais.put("TXTLIVRE", pszString.split("\\=")[1]);
					} else if(pszString.toUpperCase().contains("QTDLINHAS")){
						parametrosAdicionais.put("QTDLINHAS", pszString.split("\\=")[1]);
					} else if(pszString.toUpperCase().contains("LEIIMP")){
						parametrosAdicionais.put("LEIIMP", pszString.split("\\=")[1]);
					}
				}
			}
			
			// The value is used as XML content when it contains "><", is empty, or is "OFFLINE".
			// Anything else is treated as a file path.
			if(pszPathRetornoWS.trim().contains("><") || pszPathRetornoWS.trim().equals("") || pszPathRetornoWS.trim().equals("OFFLINE")) {
				pszRetorno = pszPathRetornoWS;
			} else {				
				pszRetorno = fnVerificarPathArquivoXML(pszPathRetornoWS,1);
			}
		} else {
			throw new TelleviaException("Erro no preenchimento dos parametros.");
		}
		
		return pszRetorno;
	}
	
	/**
	 * Método para que seja extraída informação do retorno de cancelamento
	 * 
	 * @param pszEnvioXML - XML de envio cancelamento anteriormente assinado(PLENO)
	 * @param pszRetornoXML - XML de retorno de cancelamento.
	 * @param iTipoAmbiente - Tipo de ambiente, 1 ou 2
	 * @param szCNPJ - Espaço para que seja alocado o CNPJ contido no XML inserido
	 * @param szSerie - Espaço para que seja alocado a Série do Documento contido no XML inserido
	 * @param szNNF - Espaço para que seja alocado o Número do Documento contido no XML inserido
	 * @param szChave - Espaço para que seja alocado a Chave de Acesso do Documento contido no XML inserido
	 * @param szProtocolo - Espaço para que seja alocado o Protocolo obrigatório à esta comunicação contido no XML inserido
	 * @param szSitCodigo - Espaço para que seja alocado o Status do Serviço contido no XML inserido
	 * @return Retorna apenas o n° 1 se tiver sucesso.
	 */
	public int fnSeparaInformacaoCancelamento(String pszEnvioXML, String pszRetornoXML, int iTipoAmbiente, char[] szCNPJ, char[] szSerie, char[] szNNF, char[] szChave,char[] szProtocolo, char[] szSitCodigo) {

		int iRetorno = -1;

		try {

			// Only 1 or 2 is accepted; any other value fails before any tag is read.
			if(iTipoAmbiente != 1 && iTipoAmbiente != 2){
				throw new TelleviaException(-1,"Erro ao efetuar leitura do XML de cancelamento");
			}
			
			// CNPJ and access key come from the sent XML; number, series, protocol and status come
			// from the returned XML.
			String pszCNPJ = fnRetornarValorTagXML(pszEnvioXML, "NtfCnpjEmissor");
			String pszChave = fnRetornarValorTagXML(pszEnvioXML, "ChaAcesso");
			
			String pszNNF = fnRetornarValorTagXML(pszRetornoXML, "DocNumero");
			String pszSerie = fnRetornarValorTagXML(pszRetornoXML, "DocSerie");
			String pszProtocolo = fnRetornarValorTagXML(pszRetornoXML, "DocProtocolo");
			String pszSitCodigo = fnRetornarValorTagXML(pszRetornoXML, "SitCodigo");						
			
			fnStringToChar(pszCNPJ, szCNPJ);
			fnStringToChar(pszChave, szChave);
			fnStringToChar(pszSerie, szSerie);
			fnStringToChar(pszNNF, szNNF);
			fnStringToChar(pszProtocolo, szProtocolo);
			fnStringToChar(pszSitCodigo, szSitCodigo);		

			iRetorno = 1;

		} catch (TelleviaException e) {
			throw e;
		}
		
		return iRetorno;
	}
	
	/**
	 * Método para que seja extraído mensagem de erro, não processada pelo sistema.
	 * 
	 * @param strCodigo - String builder para que seja agregado o codigo de erro
	 * @param strDescricao - String builder para que seja agregada a descrição de erro
	 * @return Retorna apenas o n° 1 se tiver sucesso.
	 */
	public int fnAvisoErro(StringBuilder strCodigo, StringBuilder strDescricao ){
		
		int iRetorno = -1;
		try{
			
			// Index 9 of retWS is the error code and index 5 the description. Both must be
			// non-empty, or nothing is appended.
			if(fnTaVazio(retWS[9]) || fnTaVazio(retWS[5])){
				throw new TelleviaException(-1, "Erro ao retornar codigo e descricao");
			}
			//Alocando na memoria os valores de Erro do WS.
			strCodigo.append(retWS[9]);
			strDescricao.append(retWS[5]);
			
			iRetorno = 1;
		}catch(TelleviaException e){
			throw e;
		}
		
		return iRetorno;
	}
	
	//FUNCAO DE VERIFICACAO DE RETORNO DA CONTINGENCIA
	
	/**
	 * Método para avaliar o retorno do envio de um documento em contingência.
	 * 
	 * @param xmlEnvio
	 * @param xmlWs - XML de retorno do WS
	 * @param nomeArquivo - Arquivo de contingência a ser apagado
	 * @param tipoAmb - Tipo de ambiente
	 * @return iRetorno 
	 * 			1 - Documento processado
	 * 			3 - Retorno com codigo 105 ou 150
	 */
	public int fnVerificarRetornoContingencia(String xmlEnvio, String xmlWs,String nomeArquivo, int tipoAmb){
	
		int iRetorno = -1;
		int iSitCodigo = -1;
		String retornoPersistencia = "";
		
		try {
			
			//Salvar os dados de retorno para mensagens impressas na nota.
			retornoPersistencia = fnLerArquivoTexto("RetornoWSContingencia.txt");					
			
		} catch (TelleviaException e) {
			// A missing or unreadable log starts as empty, so the first contingency return can
			// still be recorded.
			retornoPersistencia = "";
		}
		
		try {

			iSitCodigo = verificaCodigo(tipoAmb, xmlWs);
								
			// These codes count as processed, and the contingency files are deleted. Every other
			// code throws, so the log below is written only for accepted returns.
			if(iSitCodigo == 100 || iSitCodigo == 101 || iSitCodigo == 102 || iSitCodigo == 105 || iSitCodigo == 109 || iSitCodigo == 150)
			{
				iRetorno = 1;
				fnApagarLocalArquivo(nomeArquivo);				
				// String.replace changes every ".ctg". For example, "A.ctg" becomes "A.ctgParam",
				// but "A.ctgCanc" becomes "A.ctgParamCanc".
				String pszNomeCTGPARAM = nomeArquivo.replace(".ctg", ".ctgParam");
				fnApagarLocalArquivo(pszNomeCTGPARAM);					
				// Codes 105 and 150 still delete the files but return 3 instead of 1.
				if(iSitCodigo == 105 || iSitCodigo == 150)
				{
					iRetorno = 3;
				}					
			}
			else
			{
				throw new TelleviaException(-1,"Erro encontrado: Erro ao executar o metodo");
			}
			
		} catch (TelleviaException e) {
			throw e;
		}	
		
		// The whole file is rewritten with the earlier contents plus this return, one per line.
		retornoPersistencia = retornoPersistencia + xmlWs +"\n";
		gerarArquivo(retornoPersistencia, "RetornoWSContingencia.txt");
		
		return iRetorno;		
	}
	
}
