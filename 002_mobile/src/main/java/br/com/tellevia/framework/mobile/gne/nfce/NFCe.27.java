package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class NFCe extends Utils {

	public String fnGerarQRCodeNT(String pszXMLEnvio) {
		String pszQRCode = "";
		String pszTotal = "";
		String pszRetorno = "";
		String pszDest;
		String pszCPF_CNPJ_ID;
		String pszHashQRCODE = "";
		pszTotal = fnRetornarValorTagXML(pszXMLEnvio, "total");
		// Dados necessários para montar o QRCode
		String pszChaveAcesso = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1);
		String pszTipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
		String pszIdToken = Utils.pesquisarValor("CONFIGURACAO\\IdToken", 1);
		String pszToken = Utils.pesquisarValor("CONFIGURACAO\\Token", 1);
		String pszvNF = fnRetornarValorTagXML(pszTotal, "vNF");
		String pszICMS = fnRetornarValorTagXML(pszTotal, "vICMS");
		String pszdhEmi = fnRetornarValorTagXML(pszXMLEnvio, "dhEmi");
		String pszDataHexa = String.format("%040x", new BigInteger(pszdhEmi.getBytes()));
		String pszDigestValue = tratarDigValue(pszXMLEnvio);
		setInfoEstendida(7, pszDigestValue);
		String pszDigestValueHexa = String.format("%040x", new BigInteger(pszDigestValue.getBytes()));
		pszCPF_CNPJ_ID = "";
		if (pszXMLEnvio.contains("dest")) {
			pszDest = fnRetornarValorTagXML(pszXMLEnvio, "dest");
			if (pszDest.contains("CNPJ")) {
				pszCPF_CNPJ_ID = fnRetornarValorTagXML(pszDest, "CNPJ");
			} else if (pszDest.contains("CPF")) {
				pszCPF_CNPJ_ID = fnRetornarValorTagXML(pszDest, "CPF");
			} else if (pszDest.contains("idEstrangeiro")) {
				pszCPF_CNPJ_ID = fnRetornarValorTagXML(pszDest, "idEstrangeiro");
			}
		}
		// Se o CPF/CNPJ não estiver preenchido, não deve ser passada essa informação no QRCode.
		if (fnTaVazio(pszCPF_CNPJ_ID)) {
			pszHashQRCODE = "chNFe=" + pszChaveAcesso + "&nVersao=100&tpAmb=" + pszTipoAmbiente + "&dhEmi=" + pszDataHexa + "&vNF=" + pszvNF + "&vICMS=" + pszICMS + "&digVal="
					+ pszDigestValueHexa + "&cIdToken=" + pszIdToken + pszToken;
		} else {
			pszHashQRCODE = "chNFe=" + pszChaveAcesso + "&nVersao=100&tpAmb=" + pszTipoAmbiente + "&cDest=" + pszCPF_CNPJ_ID + "&dhEmi=" + pszDataHexa + "&vNF=" + pszvNF + "&vICMS="
					+ pszICMS + "&digVal=" + pszDigestValueHexa + "&cIdToken=" + pszIdToken + pszToken;
		}
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(pszHashQRCODE.getBytes());
			byte[] bSaida = sha1.digest();
			pszHashQRCODE = "";
			for (int i = 0; i < bSaida.length; ++i) {
				String pszConversao = Integer.toHexString(0xFF & bSaida[i]);
				String pszResposta = ((pszConversao.length() == 1) ? pszConversao = "0" + pszConversao : pszConversao);
				pszHashQRCODE += pszResposta.toUpperCase();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		String pszUF = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1);
		String pszLink = "";
		String pszLinkConsulta = "";
		// Link NFC-e conforme o ambiente
		if (pszTipoAmbiente.equals("1")) {
			pszLink = "URLS\\" + pszUF + "\\Producao";
			pszLinkConsulta = "URLS\\" + pszUF + "\\ChaveConsultaProducao";
		} else if (pszTipoAmbiente.equals("2")) {
			pszLink = "URLS\\" + pszUF + "\\Homologacao";
			pszLinkConsulta = "URLS\\" + pszUF + "\\ChaveConsultaHomologacao";
		} else // Simula
		{
			pszLink = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";
		}
		String pszLinkServidor = Utils.pesquisarValor(pszLink, 1);
		String pszLinkServidorConsulta = Utils.pesquisarValor(pszLinkConsulta, 1);
		// Se o CPF/CNPJ não estiver preenchido, não deve ser passada essa informação no QRCode.
		if (fnTaVazio(pszCPF_CNPJ_ID)) {
			pszQRCode = pszLinkServidor + "?chNFe=" + pszChaveAcesso + "&nVersao=100&tpAmb=" + pszTipoAmbiente + "&dhEmi=" + pszDataHexa + "&vNF=" + pszvNF + "&vICMS=" + pszICMS + "&digVal="
					+ pszDigestValueHexa + "&cIdToken=" + pszIdToken + "&cHashQRCode=" + pszHashQRCODE;
		} else {
			pszQRCode = pszLinkServidor + "?chNFe=" + pszChaveAcesso + "&nVersao=100&tpAmb=" + pszTipoAmbiente + "&cDest=" + pszCPF_CNPJ_ID + "&dhEmi=" + pszDataHexa + "&vNF=" + pszvNF
					+ "&vICMS=" + pszICMS + "&digVal=" + pszDigestValueHexa + "&cIdToken=" + pszIdToken + "&cHashQRCode=" + pszHashQRCODE;
		}

		String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
		if (strVersaoNT.matches("4\\.?00")) {
			pszRetorno = "<infNFeSupl><qrCode><![CDATA[" + pszQRCode + "]]></qrCode><urlChave>" + pszLinkServidorConsulta + "</urlChave></infNFeSupl>";
		} else {
			pszRetorno = "<infNFeSupl><qrCode><![CDATA[" + pszQRCode + "]]></qrCode></infNFeSupl>";
		}

		return pszRetorno;
	}
	
	/**@description Monta a tag infNFeSupl com o QRCode
	 * @param strXMLEnvio = XML a ser enviado para a sefaz
	 * @return tag infNFeSupl com o QRCode
	 * */
	public String fnGerarQRCodeNT2(String strXMLEnvio) {
		/* Variáveis auxiliares */
		String strAux = null;
		String strAuxConsulta = null;
		/* Informacoes acerca do QR code */
		String strConteudo = null;
		String strUrlQrCode = null;
		String strRetorno = null;
		/* Informações contidas nas tags de identificação */
		String strChaveAcesso = null;
		String strTipoAmbiente = null;
		String strTipoEmissao = null;
		/* Informações contidas nas tags de total */
		String strDhEmit = null;
		String strDiaEmit = null;
		String strTotalNFCe = null;
		String strDigestValue = null;
		/* Informações pertencentes a configuracao */
		String strIDTokenSefaz = null;
		String strTokenSefaz = null;
		String strHashQRCode = null;
		String strUF = null;
		/* Informações pertencentes a NFC-e */
		String strEndSrv = null;
		String strEndSrvConsulta = null;
		/* Informação acerca da versão de NT utilizada */
		String strVersaoNT = null;
		/* Variáveis auxiliares */
		double dbVlrTotalNFCe = 0;
		byte[] bSaida = null;
		MessageDigest sha1 = null;

		/* Verificar UF do emissor */
		strUF = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1);

		strTipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
		if (strTipoAmbiente.equals("1")) {
			strAux = "URLS\\" + strUF + "\\Producao";
			strAuxConsulta = "URLS\\" + strUF + "\\ChaveConsultaProducao";
		} else if (strTipoAmbiente.equals("2")) {
			strAux = "URLS\\" + strUF + "\\Homologacao";
			strAuxConsulta = "URLS\\" + strUF + "\\ChaveConsultaHomologacao";
		} else // Simula
		{
			strAux = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";
		}

		if (strTipoAmbiente.equals("3")) {
			strConteudo = strAux;
		} else {
			strEndSrv = Utils.pesquisarValor(strAux, 1);
			strEndSrvConsulta = Utils.pesquisarValor(strAuxConsulta, 1);
			// #QRCODE - Chave de acesso
			strChaveAcesso = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1);
			strTipoEmissao = fnRetornarValorTagXML(strXMLEnvio, "tpEmis");

			// Formar primeiros parâmetros
			strConteudo = strChaveAcesso + "|2|" + strTipoAmbiente;

			// Caso seja tipo de Contingência Offline parâmetros devem ser adicionados
			if (strTipoEmissao.equals("9")) {
				// Extrair dhEmit da DANFE para formar parâmetros
				strDhEmit = fnRetornarValorTagXML(strXMLEnvio, "dhEmi");
				strDiaEmit = strDhEmit.substring(8, 10);

				// Extração do total da NFCe e digest value

				strAux = fnRetornarValorTagXML(strXMLEnvio, "total");

				strTotalNFCe = fnRetornarValorTagXML(strAux, "vNF");

				// Extrair DigestValue do XML

				strAux = tratarDigValue(strXMLEnvio);

				setInfoEstendida(7, strAux);

				strDigestValue = String.format("%040x", new BigInteger(strAux.getBytes()));
				// Formar parâmetros
				strConteudo = strConteudo + "|" + strDiaEmit + "|" + strTotalNFCe + "|" + strDigestValue;
			}
			// #QRCODE - Token e Cód IdToken
			strIDTokenSefaz = Utils.pesquisarValor("CONFIGURACAO\\IdToken", 1);
			strTokenSefaz = Utils.pesquisarValor("CONFIGURACAO\\Token", 1);
			// Formar parâmetros concatenando a query anterior (Chave de acesso e tipo ambiente)
			strConteudo = strConteudo + "|" + Integer.parseInt(strIDTokenSefaz);

			// Monta URL QRCode
			strUrlQrCode = strEndSrv + "?p=" + strConteudo;

			// Gerar hash SHA-1
			strConteudo = strConteudo + strTokenSefaz;
			try {
				sha1 = MessageDigest.getInstance("SHA-1");
				sha1.update(strConteudo.getBytes());
				bSaida = sha1.digest();

				strHashQRCode = "";

				// Conversão para hexa
				for (int i = 0; i < bSaida.length; ++i) {
					String pszConversao = Integer.toHexString(0xFF & bSaida[i]);
					String pszResposta = ((pszConversao.length() == 1) ? pszConversao = "0" + pszConversao : pszConversao);
					strHashQRCode += pszResposta.toUpperCase();
				}
			} catch (NoSuchAlgorithmException e) {
				throw new TelleviaException(-1, "Erro encontrado: " + "Erro ao gerar hash do QRCode");
			}

			// Adicionar Hash ao Qrcode
			strUrlQrCode = strUrlQrCode + "|" + strHashQRCode;

			// Adiciona a URL ao registro
			RegAlterarValor("NFCE\\urlQRCode", strUrlQrCode, 1);
		}

		/* #QRCODE - Montar tag infNFeSupl baseado da versão da NT */
		strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

		/* NT é 4.00 */
		if (strVersaoNT.matches("4\\.?00")) {
			strRetorno = "<infNFeSupl><qrCode><![CDATA[" + strUrlQrCode + "]]></qrCode><urlChave>" + strEndSrvConsulta + "</urlChave></infNFeSupl>";
		}
		/* Demais versões da NT */
		else {
			strRetorno = "<infNFeSupl><qrCode><![CDATA[" + strUrlQrCode + "]]></qrCode></infNFeSupl>";
		}

		return strRetorno;
	}
	
	public int fnVerificarSeries(String strTipoSerie, String strVlrSerie) {
		/* Variável auxiliar */
		String strAux = null;
		int iVlrAux = -1;
		int iVlrInicial = -1;
		int iVlrFinal = -1;
		int iRetorno = -1;
		try {
			/* Verificar se valor informado é nulo/vazio */
			if (fnTaVazio(strVlrSerie)) {
				throw new TelleviaException(-99, "Erro encontrado: " + "Numero serie/serie contingencia invalido/nulo");
			}

			/* Extrair valor de campo RangeCtg do registro */
			strAux = pesquisarValor("NFCE\\RangeCtg", 1);

			/*
			 * Verificar se valor do campo é invalido/nulo com separacao por ";"
			 */
			if (fnTaVazio(strAux) || !strAux.contains(";")) {
				throw new TelleviaException(-99, "Erro encontrado: Tag " + "RangeCtg com valor " + strAux + " invalido/nulo");
			}

			/* Extrair valor referente a serie ou a serie de contingencia */
			iVlrAux = Integer.valueOf(strVlrSerie);

			/* Extrair range de valores de acordo com o ; */
			iVlrInicial = Integer.valueOf(strAux.split("\\;")[0]);
			iVlrFinal = Integer.valueOf(strAux.split("\\;")[1]);
			if (iVlrInicial > iVlrFinal) {
				throw new TelleviaException(-99, "Erro encontrado: " + "RangeCtg com valor inicial [" + iVlrInicial + "] maior que valor final [" + iVlrFinal + "]");
			}

			/*
			 * Verificar agora se o valor do campo esta dentro/fora do range de acordo com o tipo passado
			 */
			// ---------------------------//
			// Range serie
			// ---------------------------//
			if (strTipoSerie.equals("Serie")) {
				if ((iVlrAux >= iVlrInicial) && (iVlrAux <= iVlrFinal)) {
					throw new TelleviaException(-124, "Erro encontrado: Numero " + strVlrSerie + " invalido para serie [" + "Deve ser cofigurado fora do Range de " + iVlrInicial + " a "
							+ iVlrFinal + "]");
				}
			}
			// ---------------------------//
			// Range serie contingencia
			// ---------------------------//
			else {
				if ((iVlrAux < iVlrInicial) || (iVlrAux > iVlrFinal)) {
					throw new TelleviaException(-125, "Erro encontrado: Numero " + strVlrSerie + " invalido para serie de contingencia [" + "Range de " + iVlrInicial + " a " + iVlrFinal + "]");
				}
			}
		} catch (TelleviaException de) {
			throw de;
		}

		iRetorno = 1;
		return iRetorno;
	}

	public int fnAtualizarSerieNNF(String strTipoSerie, String strSerie, String strRetornoWS) {
		/* Variavel auxiliar */
		String strNNF = null;
		String strAux = null;
		int iAux = -1;
		int iRetorno = -1;
		try {
			/* Verificar se resultado da consulta eh vazio/nulo */
			if (fnTaVazio(strRetornoWS)) {
				throw new TelleviaException(-14, "Erro encontrado: Webservice sem retorno para consulta");
			}

			/* Extrair tags <DocNumero> e <DocSerie> da resposta */
			strNNF = fnRetornarValorTagXML(strRetornoWS, "DocNumero");
			strAux = fnRetornarValorTagXML(strRetornoWS, "DocSerie");

			/* Usar a serie retornada, se houver */
			if (!fnTaVazio(strAux)) {
				strSerie = strAux;
			}

			/* Verificar se tag 'DocNumero' é nula/vazia */
			if (fnTaVazio(strNNF)) {
				throw new TelleviaException(-99, "Erro encontrado: " + "Tag <DocNumero> nao encontrada no retorno do webservice [" + strRetornoWS + "]");
			}

			/* Incremetar +1 -> Nova Nota */
			iAux = Integer.valueOf(strNNF);
			iAux++;
			strNNF = String.valueOf(iAux);

			/* Alterar valores da NT para seus respectivos registros */
			if (strTipoSerie.equals("Serie")) {
				iRetorno = RegAlterarValor("IDE\\nNF", strNNF, 1);
				iRetorno = RegAlterarValor("IDE\\Serie", strSerie, 1);
			} else {
				iRetorno = RegAlterarValor("IDE\\ctgNNF", strNNF, 1);
				iRetorno = RegAlterarValor("IDE\\ctgSerie", strSerie, 1);
			}
		} catch (TelleviaException de) {
			throw de;
		}

		return iRetorno;
	}

	/**@description Recupera o XML descartado
	 * @return XML descartado
	 * */
	public String fnRetornarDescarteSubstituicao() {
		/* Variável auxiliar */
		String strAux = null;
		String strCNPJ = null;
		String strRetorno = "";
		String[] strNomes = null;
		ArrayList<byte[]> xmlDescarte = null;
		try {
			xmlDescarte = new ArrayList<byte[]>();
			strNomes = lerArquivosMesmaExt(".tmp", xmlDescarte);
			strCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1);
			/* Montar XML de descarte a partir dos dados de substituicao */
			if (!fnTaVazio(getNNFSubstituicao()) && !fnTaVazio(getSerieSubstituicao())) {
				strRetorno = "<SubstituirDocumento>" + "<CNPJ_emit>" + strCNPJ + "</CNPJ_emit>" + "<nNF>" + getNNFSubstituicao() + "</nNF>" + "<serie>" + getSerieSubstituicao() + "</serie>"
						+ "</SubstituirDocumento>";
			}
			/* Descarregar o arquivo temporário */
			else if (xmlDescarte.size() > 0) {
				strAux = fnDescriptografarContOff(xmlDescarte.get(0), strCNPJ);
				strRetorno = strAux.trim();
			}
			/* Apagar o temporário */
			if (!fnTaVazio(strNomes[0])) {
				fnApagarLocalArquivo(strNomes[0]);
			}
			fnLimparParametrosSubstituicao();
		} catch (TelleviaException de) {
			throw de;
		}
		return strRetorno;
	}

	/*
	 * Iniciando no contingência
	 */

	public String fnIniciarContingencia(boolean offline) {
		String chave;
		String xml;
		String cnpjEmit;
		String strNumeracaoAutomatica;
		// Setar tipo TP_EMISSAO como contingência
		// No xml 9-Contingencia
		RegAlterarValor("IDE\\tpEmis", "9", 1);

		// Recuperar cnpjEmit
		cnpjEmit = pesquisarValor("EMIT\\CNPJ", 1);
		// Gerar Chave
		chave = montarChaveAcesso();
		setInfoEstendida(3, chave);
		// Gerar xml de envio com contingência
		xml = fnGerarXMLEnvio(2);
		// Gerar PDF do XML caso esteja configurado
		String salvarXML = Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1);
		if (salvarXML.equals("1")) {
			gerarPdf(xml, chave + "_XML");
		}
		// Gerar o arquivo com extensao .ctg se a contingencia for offline
		if (offline) {
			fnCriptografarContOff(xml, chave + ".ctg", cnpjEmit);
		}
		String pszHistoricoXML = Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1);
		if (pszHistoricoXML.trim().equals("1")) {
			if (!xml.trim().isEmpty()) {
				Utils.fnGravarLocalArquivo(xml, chave, ".xml", "", 1);
			}
		}

		String strAux = Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1);
		int iAux;

		if (strAux.equals("S")) {
			strNumeracaoAutomatica = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1);
			if (strNumeracaoAutomatica.equals("1")) {
				log(16, "Numeracao Automatica [ 1 ]");

				strAux = fnRetornarValorTagXML(xml, "nNF");
				iAux = Integer.valueOf(strAux);
				iAux++;

				RegAlterarValor("IDE\\ctgNNF", "" + iAux, 1);
				log(16, "Numero da proxima nota contingencia [ " + iAux + " ]");
			}
		}
		return xml;
	}

	/*
	 * Codifica o XML de contingencia com o CNPJ do emitente e grava em arquivo
	 */
	public void fnCriptografarContOff(String xml, String nomeArquivo, String cnpjEmit) {
		// Variáveis para conversão do xml no emit em byte
		byte[] xmlArray = xml.getBytes();
		byte[] cnpjEmitArray = cnpjEmit.getBytes();
		// Variáveis para receber os valores de cada byte
		byte respostaByte;
		byte letraXML;
		byte letraCNPJ;
		byte[] respostaByteFinal = new byte[xmlArray.length];
		// Variável de controle para o CNPJ ser recodificado no xml, caso o xml
		// for maior que o CNPJ
		int cnpjIndex = 0;
		int valorByte;
		for (int i = 0; i < xmlArray.length; i++) {
			// Pegar byte independente do tamanho do xml
			letraXML = xmlArray[i];

			// Zerar o contador do CNPJ, caso o xml seja maior que o CNPJ
			if (cnpjIndex == cnpjEmitArray.length) {
				cnpjIndex = 0;
			}
			// Pegar letras do CNPJ
			letraCNPJ = cnpjEmitArray[cnpjIndex];
			cnpjIndex++;

			// Seção que cada byte é processado
			valorByte = letraXML + 87 + (letraCNPJ - 3);
			respostaByte = (byte) valorByte;
			// Salvar dentro de um vetor de byte
			respostaByteFinal[i] = respostaByte;
		}
		gerarArquivoBytes(respostaByteFinal, nomeArquivo);
	}

	/*
	 * Decodifica o XML de contingencia com o CNPJ do emitente
	 */
	public static String fnDescriptografarContOff(byte[] xmlArray, String cnpjEmit) {
		// Variáveis para conversão do xml no emit em byte
		byte[] cnpjEmitArray = cnpjEmit.getBytes();
		// Variáveis para receber os valores de cada byte
		byte respostaByte;
		byte letraXML;
		byte letraCNPJ;
		byte[] respostaByteFinal = new byte[xmlArray.length + 10];
		// Variável de controle para o CNPJ ser recodificado no xml, caso o xml
		// for maior que o CNPJ
		int cnpjIndex = 0;
		int valorByte;
		for (int i = 0; i < xmlArray.length; i++) {
			// Pegar byte independente do tamanho do xml
			letraXML = xmlArray[i];

			// Zerar o contador do CNPJ, caso o xml seja maior que o CNPJ
			if (cnpjIndex == cnpjEmitArray.length) {
				cnpjIndex = 0;
			}
			// Pegar letras do CNPJ
			letraCNPJ = cnpjEmitArray[cnpjIndex];
			cnpjIndex++;

			// Seção que cada byte é processado
			valorByte = letraXML - 87 - (letraCNPJ - 3);
			respostaByte = (byte) valorByte;
			// Salvar dentro de um vetor de byte
			respostaByteFinal[i] = respostaByte;
		}
		String str = null;
		try {
			str = new String(respostaByteFinal, "ISO-8859-1");
		} catch (Exception exc) {
			exc.getMessage();
		}
		str = str.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
		return str;
	}
	
	/*
	 * Gera XML Cancelamento.
	 * 
	 * *** OBS: *** 
	 * Se todos os parametros forem vazios, é cancelada a NFCe anterior.
	 */
	public String fnGerarCancelamento(String psznNF, String pszSerie, String pszChaveAcesso, String pszProtocolo, String pszJustificativa) throws TelleviaException {
		String pszXmlCanc = "";
		try {
			if (fnVerificarEstadoNota() >= 1 && fnVerificarEstadoNota() <= 4) {
				RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1);
				throw new TelleviaException(1, "Encerramento realizado com sucesso");
			} else {
				/* Tratar caracteres justificativa */
				pszJustificativa = Utils.fnTratarCaracteresEspeciais(pszJustificativa, 1);

				if (fnTaVazio(psznNF) && fnTaVazio(pszSerie) && fnTaVazio(pszChaveAcesso) && fnTaVazio(pszProtocolo) && fnTaVazio(pszJustificativa)) {
					psznNF = Utils.pesquisarValor("IDE\\nNF", 1);
					int inNF = Integer.valueOf(psznNF) - 1;

					pszSerie = Utils.pesquisarValor("IDE\\Serie", 1);
					pszChaveAcesso = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1);
					pszXmlCanc = fnGerarXMLCancelamento(inNF+"", pszSerie, pszChaveAcesso, "", pszJustificativa, false);
				} else {
					if (fnTaVazio(psznNF) && fnTaVazio(pszSerie) && fnTaVazio(pszChaveAcesso)) {
						throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
					} else {
						pszXmlCanc = fnGerarXMLCancelamento(psznNF, pszSerie, pszChaveAcesso, pszProtocolo, pszJustificativa, false);
					}
				}
			} 
			return pszXmlCanc;
		} catch (TelleviaException e) {
			 throw e;
		}
	}

}
