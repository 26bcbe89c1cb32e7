/*
 * Handles the whole life of a consumer fiscal note on the device. Sale data is staged as prefixed
 * text lines in a persistence store, parsed back into arrays, and fed in a fixed order to a shared
 * XML builder to produce the submission document. The same class prints and PDF-renders receipts
 * and cancellations through Layout, and reads web-service replies into retWS and the extended-info
 * slots. It also manages contingency notes, stored as byte-shifted files keyed by the issuer CNPJ.
 * State passes between calls through instance fields such as vNF, totalInfoEst and indicesInfoEst.
 * So on one instance the staging calls must run open, sell, totalize, pay before gerarXmlEnvio.
 */
package br.com.tellevia.framework.mobile.gne;

import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

/**
 * Inherits from Utils the erro status field, the retWS reply slots, the xmlAuxi auxiliary data and
 * the lookup, write and file helpers. Most public methods report status through the inherited erro
 * field as well as through their return value or an exception.
 */
public class NFCe extends Utils {

	// ############### Objetos ###############
	// ###### Objetos gerais ######
	private String originLog = "NFCE"; 

	// ###### persistencia ######
	private String persAbertura[];
	/**
	 * These arrays hold the pipe-split "tag#value" entries of the latest persistence line of each
	 * kind, filled by separarListasPersistencia. By prefix: persAbertura is 0, persVenda 1,
	 * persTotaliza 2, persPag 3, persEncerra 4, persTransp 5 and persConfigIcms 6.
	 */
	private String persVenda[];
	private String persTotaliza[];
	private String persPag[];
	private String persEncerra[];
	private String persTransp[];
	private String persConfigIcms[];

	/**
	 * Collect every line with prefix 1, 3 or 6, in file order. For sales, list index i is item
	 * number i+1, and that numbering is how ICMS overrides are matched to items.
	 */
	private ArrayList<String[]> listaVenda;
	private ArrayList<String[]> listaPag;
	private ArrayList<String[]> listaICMS;
	/**
	 * Set to true only by identificarTranspNFCePersistencia, and nothing in this class sets it
	 * back. Once a carrier has been identified, later notes built by the same instance also get
	 * the carrier block in totalizarNfceXML.
	 */
	boolean transpInformada = false;

	// ###### variaveis gerais ######
	double vNF, vbc;

	// ###### classes ######
	Processos objProcessos;
	/**
	 * Replaced by each staging method with the handler for its line type before processar or
	 * validarParametros is called.
	 */
	Persistencia objPersistencia;
	/**
	 * Created anew by contingencia and separarInfoCont for each use.
	 */
	OperacoesXMlContingencia xmlContingencia;
	/**
	 * Rebuilt by each printing method so that every layout starts from its own inicializaProcesso
	 * call.
	 */
	Layout objlay;
	
	// ###### informações estendidas ######
	private String[] indicesInfoEst = new String[8];
	/**
	 * indicesInfoEst holds the slots read by retornarInfoEstendida; staging methods replace it
	 * with a fresh array, so only the latest step's values survive. nItemInfoEst is bumped by both
	 * vender methods and is never reset here, so the item number it reports keeps rising across
	 * notes on the same instance.
	 */
	private int nItemInfoEst = 0;
	/**
	 * Note total computed by verificarValorNota. pagarNFCePersistencia reads it to compute change,
	 * and preencherInfoRetWS reads it to fill slot 1.
	 */
	private double totalInfoEst = 0;

	public String retornoWS;

	/**
	 * 
	 * Funcao reponsavel gerar o arquivo formatado, parecido com um danfe, da
	 * nfce jah com o retorno de sucesso. Em emissao de contingencia (tpEmis 9)
	 * sao geradas duas vias.
	 * 
	 * Caso CONFIGURACAO\\SalvarDanfePDF seja "1", tambem eh gerado o PDF do danfe.
	 * 
	 * @param strPathXML
	 *            - Path do xml de envio completo autorizado, encontrado no device
	 *            mobile.
	 * @param strBufferRetornoWS
	 *            - String com os dados retornados do WebService no momento de uma
	 *            autorização de uma NFCe/CFe.
	 * @param iNumColunas
	 *            - Quantidade de colunas (nao utilizado).
	 * @param strBufferImpressao
	 *            - StringBuffer vazio para ser retornado o ESCPOS
	 * @param modeloImpressora
	 *            - Nome da impressora conectada.
	 * @param parametro
	 *            - Parametros de impressao.
	 * @param linkQRCode
	 *            - link do QR Code.
	 */
	public void gerarArquivoFormatado_Nfce(String strPathXML,
			String strBufferRetornoWS, int iNumColunas,
			StringBuffer strBufferImpressao, String modeloImpressora,
			String parametro, String linkQRCode) {
		// inicializaProcesso loads the authorised XML and the reply for the given printer and
		// returns the environment type. Each xmlVenda call needs that type.
		try {
			log(1, "ImprimirNF_NFCe()");

			objlay = new Layout();
			int tipoAmb = objlay.inicializaProcesso(modeloImpressora,
					strPathXML, strBufferRetornoWS);

			// When retIde entry 7 is "9", copy 1 and copy 2 are both appended to the same
			// strBufferImpressao, one after the other.
			if (objlay.retIde.get(7).equals("9")) {
				objlay.xmlVenda(strBufferImpressao, 1, tipoAmb,
						parametro, linkQRCode);
				objlay.xmlVenda(strBufferImpressao, 2, tipoAmb,
						parametro, linkQRCode);
			} else {
				objlay.xmlVenda(strBufferImpressao, 1, tipoAmb,
						parametro, linkQRCode);
			}

			// Gera DANFE
			String pdf = pesquisarValor("CONFIGURACAO\\SalvarDanfePDF");

			if(pdf.equals("1")){
				String chave = pesquisarValor("NFCE\\ChaveAcesso");
				StringBuffer danfeSemFormat = new StringBuffer();
				String qrCode = objlay.xmlVendaSemFormatacao(danfeSemFormat ,1,tipoAmb);
				gerarPdf(String.valueOf(danfeSemFormat), chave+"_DANFE", qrCode);
			}

			// Replaces retWS with ten null slots, discarding whatever an earlier
			// preencherInfoRetWS stored there.
			retWS = new String[10];

			erro = 1;

			return;
		} catch (TelleviaException exc) {
			// The original message is dropped: callers always see the fixed text below, with erro
			// at -99.
			erro = -99;
			// No monento o erro eh sempre esse.
			throw new TelleviaException("Parâmetro inválido ou ponteiro nulo de parâmetro ");
		}
	}
	
	/**
	 * 
	 * Funcao reponsavel gerar o danfe sem formatacao da nfce jah com o
	 * retorno de sucesso.
	 * 
	 * @param strPathXML
	 *            - Path do xml de envio completo autorizado, encontrado no device
	 *            mobile.
	 * @param strBufferRetornoWS
	 *            - String com os dados retornados do WebService no momento de uma
	 *            autorização de uma NFCe/CFe.
	 * @param strBufferImpressao
	 *            - StringBuffer vazio que sera o danfe gerado sem formatacao
	 * @return String contendo o QR Code
	 *            
	 */
	public String gerarArquivoFormatadoPDF_Nfce(String strPathXML, String strBufferRetornoWS, StringBuffer strBufferImpressao) {
		try {
			objlay = new Layout();
			// A fixed printer model name is passed, since only the unformatted text is wanted. The
			// returned QR string comes from xmlVendaSemFormatacao.
			int tipoAmb = objlay.inicializaProcesso("TELLEVIA",strPathXML,strBufferRetornoWS);

			String qrCode = objlay.xmlVendaSemFormatacao(strBufferImpressao,1,tipoAmb);

			retWS = new String[10];

			erro = 1;	
			
			return qrCode;

		} catch (TelleviaException exc) {
			erro = -99;
			// No monento o erro eh sempre esse.
			throw new TelleviaException("Parâmetro inválido ou ponteiro nulo de parâmetro ");
		}
	}

	/**
	 * Funcao reponsavel por gerar o layout de impressao do cancelamento da nfce.
	 * Quando todos os parametros forem "", os dados sao lidos do xml auxiliar.
	 * Quando cancelado com contingencia, o protocolo deve ser passado como "".
	 * 
	 * @param nNf
	 *            - Número da Nota Fiscal
	 * @param serie
	 *            - Série da Nota Fiscal
	 * @param chaveAcesso
	 *            - Chave da Nota Fiscal
	 * @param protocolo
	 *            - Protocolo da Nota Fiscal
	 * @param strBufferImpressao
	 *            - StringBuffer vazio para ser retornado o ESCPOS
	 * @param modeloImpressora
	 *            - Nome da impressora conectada.
	 * @param contingencia
	 * 			  - boolean que informa o modo de contingencia
	 * 
	 * @return codigo de erro atual.
	 */
	public int cancelarNFCe(String nNf, String serie, String chaveAcesso,
			String protocolo, StringBuffer strBufferImpressao,
			String modeloImpressora, boolean contingencia){

		// Counts blank and filled identifiers to choose the mode. Example: ("12","1",key,"") gives
		// 3 filled and 1 blank. Online that combination throws; in contingency it prints with an
		// empty protocol.
		int numParametrosVazios = 0; 
		int numParametrosPreenchidos = 0;
		String[] parametros = {nNf, serie, chaveAcesso, protocolo};

		for(int i = 0; i < parametros.length;i++ ){
			if(parametros[i].equals("")){
				numParametrosVazios++;
			}else{
				numParametrosPreenchidos++;
			}
		}

		objlay = new Layout();	
		// This overload takes only the printer, because the note data arrives through the
		// arguments of layoutImpressaoCanc.
		objlay.inicializaProcesso(modeloImpressora);

		// Online
		if(!contingencia){
			// A princ\u00EDpio o usuario ira informar todos os parametros
			if(numParametrosPreenchidos == 4){
				objlay.layoutImpressaoCanc(strBufferImpressao, nNf, serie,	chaveAcesso, protocolo, false);
			}

			else if(numParametrosVazios == 4){

				// All four blank online: number, series, protocol and key are taken from the
				// stored configuration instead.
				String nNF_str =  pesquisarValor("IDE\\nNF"); 
				String serie_str = pesquisarValor("IDE\\Serie");
				String protocolo_str =  pesquisarValor("NFCE\\ProtocoloAutorizacao");
				String chaAcesso_str = pesquisarValor("NFCE\\ChaveAcesso");

				objlay.layoutImpressaoCanc(strBufferImpressao, nNF_str, serie_str, chaAcesso_str, protocolo_str, false);
			}

			else{
				throw new TelleviaException("Favor preencher os parametros corretamente.");
			}
		}

		else{//Contingencia
			// In contingency no protocol exists yet, so exactly three filled values are expected,
			// with the protocol as the blank one. The protocol is always sent as "".
			if(numParametrosPreenchidos == 3){
				objlay.layoutImpressaoCanc(strBufferImpressao, nNf, serie, chaveAcesso, "", true);
			}

			else if(numParametrosVazios == 4){

				String nNF_str =  pesquisarValor("IDE\\nNF"); 
				String serie_str = pesquisarValor("IDE\\Serie");
				String chaAcesso_str = pesquisarValor("NFCE\\ChaveAcesso");

				objlay.layoutImpressaoCanc(strBufferImpressao, nNF_str, serie_str, chaAcesso_str, "", true);
			}
		}

		// Returns the inherited erro, which this method itself never sets.
		return erro;
	}


	/**
	 * Funcao reponsavel por gerar o layout de impressao do cancelamento a partir
	 * do xml de cancelamento e do retorno do WebService.
	 * 
	 * @param nomeXmlCanc
	 *            - Nome do xml do cancelamento, encontrado no device mobile.
	 * @param retornoWS
	 *            - Xml de retorno depois do cancelamento
	 * @param strBufferImpressao
	 *            - StringBuffer vazio para ser retornado o ESCPOS
	 * @param modeloImpressora
	 *            - Nome da impressora conectada.
	 * @param contingencia 
	 * 			  - boolean que informa o modo de contingencia
	 * 
	 * @return codigo de erro atual.
	 */
	public int gerarArquivoFormatadoCancNFCe(String nomeXmlCanc, String retornoWS,
			StringBuffer strBufferImpressao, String modeloImpressora, boolean contingencia){

		String[] retorno;

		OperacoesXmlCanc objXmlCanc = new OperacoesXmlCanc();

		// separarInfo returns the note fields by position. Index 0 is used as number, 1 as series
		// and 3 as key, and index 4 is parsed as the environment type below.
		Document doc = objXmlCanc.lerXmlCanc(nomeXmlCanc);

		retorno = objXmlCanc.separarInfo(doc);

		String nProt;

		// Line breaks are removed, then the protocol is the text between the first <nProt> and
		// </nProt>. Example: "<r><nProt>123</nProt></r>" gives the substring "<nProt>123", which
		// becomes "123".
		retornoWS = retornoWS.replace("\r\n", "");
		int indexInicio = retornoWS.indexOf("<nProt>");
		int indexFim = retornoWS.indexOf("</nProt>");

		nProt = (indexInicio != -1 && indexFim != -1)?retornoWS.substring(indexInicio, indexFim).replace("<nProt>", ""): "0";

		// Without an nProt tag, the reply is parsed by preencherInfoRetWS using retorno[4] as
		// environment, and its protocol slot is used. That call throws when the reply carries a
		// rejection.
		if(nProt.equals("0")){

			preencherInfoRetWS(retornoWS, Integer.valueOf(retorno[4]));
			nProt = retWS[1];
		}

		// In contingency the protocol found above is discarded and cancelarNFCe receives "", which
		// matches its three-filled rule.
		if(!contingencia){
			cancelarNFCe(retorno[0], retorno[1], retorno[3], nProt, 
					strBufferImpressao, modeloImpressora, contingencia);
		}
		else{
			cancelarNFCe(retorno[0], retorno[1], retorno[3], "", 
					strBufferImpressao, modeloImpressora, contingencia);
		}

		return erro;

	}

	/**
	 * Imprime códigos de barras em impressoras não fiscais Darumas.
	 * 
	 * @param StrTipoCodigo
	 *            - Tipo de Código de barras. Tipos Implementados:
	 *            "EAN13","EAN8","S20F5","I20F5","CODE128","CODE39","CODE93","UPC_A","CODABAR","MSI","CODE11","QRCODE"
	 *            ,"PDF417"
	 * @param strDados
	 *            - STRING contendo os dados (dígitos) do código de barras.
	 * @param strTextoLivre
	 *            - STRING contendo texto adicional (usado com orientação vertical).
	 * @param strConfigCodigo
	 *            - STRING contendo as informações de configuração separadas por pipe:
	 * 
	 *            QRCODE "largura|correcao" - largura 3 a 7 (0 padrão), correcao M, Q ou H.
	 * 
	 *            PDF417 "largura|altura|colunas" - largura 2 a 4 (obrigatória),
	 *            altura 4 a 7 (obrigatória), colunas 3 a 14 (padrão 3).
	 * 
	 *            Demais "orientacao|largura|altura|texto" - orientacao H ou V,
	 *            largura 2 a 5, altura 50 a 90, texto abaixo do código S ou N.
	 * 
	 * @return CODIGO DE BARRAS NO FORMATO ESCPOS
	 */
	public String ImprimeCodBarras(String StrTipoCodigo, String strDados,
			String strTextoLivre, String strConfigCodigo) throws TelleviaException {

		// Logs the raw arguments at level 1 before any validation.
		log(1, "ImprimeCodBarras(" + StrTipoCodigo + "," + strDados + ","
				+ strTextoLivre + "," + strConfigCodigo + ")");

		StringBuffer comando = new StringBuffer();
		// The index into tipos is both the key into digitos and the type byte sent to the printer
		// for linear codes; slot 0 is never used.
		String[] tipos = new String[20];
		int[] digitos = new int[20];
		String carac = "";
		int i = 0;
		int altura = 0, largura = 0, colunas = 0;
		String correcao = "";
		char[] dados = new char[40];
		String[] retornoConfig = new String[10];
		char bytesHexa[] = new char[2];

		Boolean escolhido = false;

		try {

			// Preenchimento do vetor de tipos
			tipos[1] = "EAN13";
			tipos[2] = "EAN8";
			tipos[3] = "S20F5";
			tipos[4] = "I20F5";
			tipos[5] = "CODE128";
			tipos[6] = "CODE39";
			tipos[7] = "CODE93";
			tipos[8] = "UPC_A";
			tipos[9] = "CODABAR";
			tipos[10] = "MSI";
			tipos[11] = "CODE11";
			tipos[12] = "QRCODE";
			tipos[13] = "PDF417";

			// Preenchimento do vetor com os limites de digitos
			digitos[1] = 12;
			digitos[2] = 7;
			digitos[3] = strDados.length(); 
			digitos[5] = strDados.length(); 
			digitos[6] = strDados.length(); 
			digitos[7] = strDados.length(); 
			digitos[8] = 11;
			digitos[9] = strDados.length(); 
			digitos[10] = strDados.length();
			digitos[11] = strDados.length(); 

			// Validacao tipo de código de barras
			for (; i < tipos.length; i++) {
				if (StrTipoCodigo.equals(tipos[i])) {
					escolhido = true;
					break;
				} else {
					if ((i == 13) && (escolhido == false)) {
						throw new TelleviaException("Tipo inválido: Verifique o tipo de código digitado");
					}
				}
			}

			// I20F5 needs an even digit count: "1234" passes and "123" throws.
			if (i == 4) {// I20F5
				if ((strDados.length() % 2) != 0) {
					throw new TelleviaException("Dado inválido: Tamanho dados inválido");
				} else {
					digitos[4] = strDados.length();
				}

			}

			if (i == 12) {// qrCode

				Boolean resposta;

				// A true result from validarTextoCodBarras means the data was rejected.
				resposta = validarTextoCodBarras(i, digitos[i], strDados);

				if (resposta) {
					throw new TelleviaException(
							"Dado inválido: Tipo de dados inválido");
				}

				// A true result means the config string lacks the pipe count stated in the
				// message.
				resposta = verificarQtdePipes(strConfigCodigo, 1);

				if (resposta) {
					throw new TelleviaException("Parâmetro inválido: Complete com 1 pipe");
				}

				// Fills retornoConfig by pipe position; fields not given stay null and are treated
				// as defaults below.
				retornarArrayConfig(strConfigCodigo, retornoConfig);

				// QR width must be 0 (default) or 3 to 7. A non-numeric width raises a parse error
				// that the catch turns into the same width message, and the range exception is
				// caught and re-raised the same way.
				try {
					if (retornoConfig[0] != null) {
						largura = Integer.valueOf(retornoConfig[0]);

						if (((largura < 3) || (largura > 7))
								&& (largura != 0)) {
							throw new TelleviaException("Parâmetro inválido: Largura inválida");
						}

						if (largura == 0) {
							largura = 0;
						}
					} else {
						largura = 0;
					}
				} catch (Exception e) {
					throw new TelleviaException("Parâmetro inválido: Largura inválida");
				}

				// A missing correction level becomes "0"; otherwise only M, Q or H is accepted.
				if(retornoConfig[1] != null){
					if ((retornoConfig[1].equals("M")
							== false)
							&& (retornoConfig[1].equals("Q") == false)
							&& (retornoConfig[1].equals("H") == false)) {
						throw new TelleviaException(
								"Parâmetro inválido: Correção inválida");
					} else {
						correcao = retornoConfig[1];
					}
				}else{
					correcao = "0";
				}								
				// montaQrCode returns the whole QR command, so this branch adds no ESC prefix of
				// its own.
				comando.append(montaQrCode(strDados, correcao, String.valueOf(largura)));

			} else if (i == 13) {// PDF417

				Boolean resposta;

				resposta = validarTextoCodBarras(i, digitos[i], strDados);

				if (resposta) {
					throw new TelleviaException("Dado inválido: Tipo de dados inválido");
				}

				resposta = verificarQtdePipes(strConfigCodigo, 2);

				if (resposta) {
					throw new TelleviaException("Parâmetro inválido: Complete com 2 pipes");
				}

				retornarArrayConfig(strConfigCodigo, retornoConfig);

				// PDF417 checks only that the first character of each field is a digit before
				// parsing. Example: "3|5|" gives width 3, height 5 and the default of 3 columns.
				if (retornoConfig[0] == null) {
					throw new TelleviaException("Parâmetro inválido: Largura obrigatória");

				} else if (Character.isDigit(retornoConfig[0].charAt(0)) == false) {
					throw new TelleviaException("Parâmetro inválido: Largura inválida");

				} else {
					largura = Integer.valueOf(retornoConfig[0]);
				}

				if (retornoConfig[1] == null) {
					throw new TelleviaException("Parâmetro inválido: Altura obrigatória");

				} else if (Character.isDigit(retornoConfig[1].charAt(0)) == false) {
					throw new TelleviaException("Parâmetro inválido: Altura inválida");

				} else {
					altura = Integer.valueOf(retornoConfig[1]);
				}

				if (retornoConfig[2] != null) {
					if (Character.isDigit(retornoConfig[2].charAt(0)) == false) {
						throw new TelleviaException("Parâmetro inválido: Coluna inválida");

					} else {
						colunas = Integer.valueOf(retornoConfig[2]);
					}

				} else {
					colunas = 3;
				}

				// Ranges are checked together after parsing, so one message covers any bad field:
				// width 2 to 4, height 4 to 7, columns 3 to 14.
				if ((largura < 2) || (largura > 4) || (altura < 4)
						|| (altura > 7) || (colunas < 3) || (colunas > 14)) {
					throw new TelleviaException(
							"Parâmetro(s) inválido(s): Largura, Altura ou Coluna inválido(s)");
				}

				comando.append(montaPDF(strDados, String.valueOf(largura),
						String.valueOf(altura), String.valueOf(colunas)));

			} else {
				// Linear codes start with ESC, then 'a' for vertical or 'b' for horizontal, then
				// the type index as one char.
				comando.append((char) 0x1b);
				Boolean resposta;

				resposta = validarTextoCodBarras(i, digitos[i], strDados);

				if (resposta) {
					throw new TelleviaException(
							"Dado inválido: Tipo de dados inválido");
				}

				// Validacao parametros de configuração do código
				resposta = verificarQtdePipes(strConfigCodigo, 3);

				if (resposta) {
					throw new TelleviaException(
							"Parâmetro inválido: Complete com 3 pipes");
				}

				// Orientation is read from the first character of the raw config string, before
				// the pipe split.
				dados = strConfigCodigo.toCharArray();
				carac = String.valueOf(dados[0]);

				if ((carac.equals("H") == false)
						&& (carac.equals("V") == false)) {
					throw new TelleviaException(
							"Parâmetro inválido: Horienta\u00E7\u00E3o inválida");
				}

				if (carac.equals("V")) {
					comando.append("a");
				} else {
					comando.append("b");
				}

				// bytesHexa[1] is reused as a one-char scratch for every single byte appended.
				bytesHexa[1] = (char) i;
				comando.append(bytesHexa[1]);

				retornarArrayConfig(strConfigCodigo, retornoConfig);

				// Width 2 to 5 or 0, and height 50 to 90 or 0; a missing field becomes byte 0.
				// Example: "H|3|60|S" for CODE128 yields ESC, 'b', 5, 3, 60, 1, then the data and
				// a NUL.
				try{				
					if(retornoConfig[1]!=null){
						largura = Integer.valueOf(retornoConfig[1]);

						if( ((largura < 2) || (largura > 5)) && (largura != 0) ){
							throw new TelleviaException("Parâmetro inválido: Largura inválida");
						}

						bytesHexa[1] = (char) largura;
						comando.append(bytesHexa[1]);
					}else{
						bytesHexa[1] = (char) 0;
						comando.append(bytesHexa[1]);
					}

					if(retornoConfig[2]!=null){
						altura = Integer.valueOf(retornoConfig[2]);

						if( ((altura < 50) || (altura > 90)) && (altura != 0) ){
							throw new TelleviaException("Parâmetro inválido: Altura inválida");
						}

						bytesHexa[1] = (char) altura;
						comando.append(bytesHexa[1]);
					}else{
						bytesHexa[1] = (char) 0;
						comando.append(bytesHexa[1]);
					}					

				}catch(Exception e){
					throw new TelleviaException("Parâmetro(s) inválido(s): Largura ou Altura inválido(s)");					
				}

				// Texto abaixo do codigo de barras
				if(retornoConfig[3] != null){
					if(retornoConfig[3].equals("S")){
						bytesHexa[1] = (char) 1;
						comando.append(bytesHexa[1]);
					}
					else if(retornoConfig[3].equals("N")){
						bytesHexa[1] = (char) 0;
						comando.append(bytesHexa[1]);	
					}
					else{
						throw new TelleviaException("Parâmetro(s) inválido(s): Apenas 'S' ou 'N' no ultimo parâmetro ");
					}
				}else{
					bytesHexa[1] = (char) 1;
					comando.append(bytesHexa[1]);
				}

				// da concatenacao com os parametros necessarios que foram
				// preenchidos no procedimento
				comando.append(strDados);
				// The NUL ends the data field, and only vertical codes add anything after it.
				comando.append('\0');

				// Vertical only: free text of up to 600 bytes is appended, then a newline and char
				// 255. Empty text adds only char 255.
				if (retornoConfig[0].equals("V")) {
					if (strTextoLivre.equals("")) {
						comando.append('\377');
					} else if (strTextoLivre.getBytes().length > 600) {
						throw new TelleviaException(
								"Dado inválido: Tamanho texto livre inválido");
					} else {
						comando.append(strTextoLivre);
						comando.append("\n");
						comando.append(('\377'));
					}
				}
			}

			// Reached only when every check passed; failures are logged at level 16 in the catch
			// and rethrown unchanged.
			log(16, "ImprimeCodBarras [ Código gerado com sucesso ]");
			return comando.toString();
		} catch (TelleviaException e) {
			log(16,"ImprimeCodBarras [ Erro: " + e.getMessage().toString() + "]");
			throw e;
		}
	}

	/**
	 * Cria um novo arquivo de XML Auxiliar.
	 */
	public void GerarXmlAuxiliar() throws TelleviaException {
		try {
			// The exception is rethrown with the same message, so callers see no added prefix.
			xmlAuxi.GerarXmlAuxiliar();
		} catch (TelleviaException exc) {
			throw new TelleviaException(exc.getMessage());
		}
	}

	/*****************************************************************************************************************************************************************************************/

	/**
	 * Procedimentos de persistencia
	 * 
	 * Estes procedimentos sao apenas para salvar dados na persistencia, que
	 * depois eh lida por gerarXmlEnvio() para montar o xml de envio.
	 * 
	 * ATENÇÃO: Um procedimento desses deve ser chamado antes do outro, por exemplo: 
	 * Se o desenvolvedor chama o procedimento Totaliza antes do Abrir, haverá um erro.
	 * 
	 * 1 - Abrir -> 2 - Vender -> 3 - Totalizar -> 4 - Pagar
	 */

	/**
	 * Procedimento de abertura da nota na persistencia, com os dados do consumidor.
	 * 
	 * @param valor
	 *            - Array com todos os parametros do procedimento em string.
	 * @return codigo de erro atual.
	 */
	public int abrirNFCePersistencia(String[] valor)
			throws TelleviaException {

		// The address is all or nothing. If pszLgr (index 2) is blank, indexes 3 to 7 must be
		// blank; if it is filled, they must all be filled. Example: street given with number blank
		// throws.
		objPersistencia = new Abertura();		

		try {

			if (((valor[2].equals("")) && ((!valor[3].equals(""))
					|| (!valor[4].equals("")) || (!valor[5].equals(""))
					|| (!valor[6].equals("")) || (!valor[7].equals(""))))
					|| ((!valor[2].equals("")) && ((valor[3].equals("")) 
					|| (valor[4].equals("")) || (valor[5].equals("")) 
					|| (valor[6].equals("")) || (valor[7].equals(""))))) {
				// The -99 here is overwritten by -52 in the catch, so callers always see -52 for a
				// failed open.
				erro = -99;
				throw new TelleviaException("Erro ao abrir CF-e: "
						+ "Erro na quantidade de parâmetros informados.");
			}

			// Tag names are paired with valor by position, and processar is called with line type
			// 0.
			String[] tag = { "pszCPF", "pszNome", "pszLgr", "psznro",
					"pszBairro", "pszcMun", "pszMunicipio", "pszUF", "pszCEP" };

			objPersistencia.processar(tag, valor, 0);

			erro = 1;
		} catch (TelleviaException exc) {
			erro = -52;
			throw new TelleviaException("Erro ao abrir CF-e: " + exc.getMessage());
		}

		return erro;
	}

	/**
	 * Procedimento reponsavel por gravar o numero da nota e a serie no xml
	 * auxiliar, e depois chamar o procedimento de abrir nfce.
	 * 
	 * @param valor
	 *            - 0 - número da NF, 1 - série, demais - dados do consumidor
	 * @return codigo de erro atual.
	 */
	public int abrirNumSeriePersistencia(String[] valor)
			throws TelleviaException {

		objPersistencia = new Abertura();
		// Copies valor[2..] into nine slots, so valor may hold at most 11 entries. Shorter input
		// leaves the trailing slots null.
		String[] valorCopy = new String[9];

		int j = 0;
		for(int i = 2; i < valor.length; i++){
			valorCopy[j] = valor[i];
			j++;
		}

		try {

			if ((valor[0].equals("") || valor[1].equals(""))) {
				erro = -99;
				throw new TelleviaException("Erro ao abrir CF-e: "
						+ "número de série e número da NF são obrigatórios.");
			}

			// Number and series are written before the open is attempted, so they stay stored even
			// if abrirNFCePersistencia then fails.
			RegAlterarValor_NFCe("IDE\\nNF", valor[0]);
			RegAlterarValor_NFCe("IDE\\Serie", valor[1]);

			abrirNFCePersistencia(valorCopy);

		} catch (TelleviaException exc) {
			erro = -52;
			throw new TelleviaException("Erro ao abrir CF-e: " + exc.getMessage());
		}

		return erro;
	}

	/**
	 * Função responsável por configurar a tag ICMS00 no arquivo de persistência
	 * na qual será levado para a montagem de xml.
	 * 
	 * @param valor
	 *            - valores das tags ICMS00
	 *            */
	public int configIcms00(String[] valor){

		objPersistencia = new ConfiguraICMS00();

		try {

			// All four ICMS00 values (origin, CST, base mode, rate) are mandatory.
			if ((valor[0].equals("") || valor[1].equals("") || valor[2].equals("") 
					|| valor[3].equals(""))) {
				erro = -99;
				throw new TelleviaException("Erro ao configurar ICMS00 CF-e.");
			}			

			String[] tag = {"pszOrig", "pszCST", "pszModBC", "pszpICMS"}; 

			objPersistencia.processar(tag, valor, 0);

			erro = 1;

		} catch (TelleviaException exc) {
			erro = -52;
			throw new TelleviaException("Erro ao configurar ICMS00: " + exc.getMessage());
		}

		return erro;
	}

	/**
	 * Função responsável por configurar a tag ICMS40 no arquivo de persistência
	 * na qual será levado para a montagem de xml.
	 * 
	 * @param valor
	 *            - valores das tags ICMS40
	 *            */
	public int configIcms40(String[] valor){

		objPersistencia = new ConfiguraICMS40();

		try {

			// Only origin and CST are required. The remaining two may be blank, and venderNfceXML
			// applies them only when non-empty.
			if ((valor[0].equals("") || valor[1].equals(""))) {
				erro = -99;
				throw new TelleviaException("Erro ao configurar ICMS40 CF-e.");
			}			

			String[] tag = {"pszOrig", "pszCST", "pszvICMSDeson", "pszMotDesICMS"}; 

			objPersistencia.processar(tag, valor, 0);

			erro = 1;

		} catch (TelleviaException exc) {
			erro = -52;
			throw new TelleviaException("Erro ao configurar ICMS40: " + exc.getMessage());
		}

		return erro;
	}

	/**
	 * Função responsável por configurar a tag ICMS60 no arquivo de persistência
	 * na qual será levado para a montagem de xml.
	 * 
	 * @param valor
	 *            - valores das tags ICMS60
	 *            */
	public int configIcms60(String[] valor){

		objPersistencia = new ConfiguraICMS60();

		try {

			// Same rule as ICMS40: origin and CST required, and the retained-tax values are
			// optional.
			if ((valor[0].equals("") || valor[1].equals(""))) {
				erro = -99;
				throw new TelleviaException("Erro ao configurar ICMS60 CF-e.");
			}			

			String[] tag = {"pszOrig", "pszCST", "pszvBCSTRet", "pszvICMSSTRet"}; 

			objPersistencia.processar(tag, valor, 0);

			erro = 1;

		} catch (TelleviaException exc) {
			erro = -52;
			throw new TelleviaException("Erro ao configurar ICMS40: " + exc.getMessage());
		}

		return erro;
	}

	/**
	 * Funcao reponsavel por armazenar os dados da venda de um produto/serviço no
	 * arquivo de persistência na qual será levado para a montagem de xml.
	 * 
	 * @param valor
	 *            - valores das tags de venda
	 *            */
	public int venderNFCePersistencia(String[] valor)
			throws TelleviaException {

		objPersistencia = new VendeItem();
		// Reset on every item so that the extended info reflects only this sale.
		indicesInfoEst = new String[8];

		float qtdItens;
		float precoUnit, valorFinal;
		float valorDescAsc;
		String tipoDescAsc;

		try {

			for(String valor_tag : valor){
				if(valor_tag.equals(null) || valor_tag.equals(" ") || valor_tag.equals("")){
					erro = -99;
					throw new TelleviaException("Erro ao vender item CF-e: Erro na quantidade de parâmetros informados");			
				}
			}

			String[] tag = {"pszCargaTributaria", "pszQuantidade", "pszPrecoUnitario", "pszTipoDescAcresc","pszValorDescAcresc", 
					"pszCodigoItem", "pszUnidadeMedida", "pszDescricaoItem"};

			// Line type 1 is the prefix that separarListasPersistencia later collects into
			// listaVenda.
			objPersistencia.processar(tag, valor, 1);

			// Line total: "A$" adds the delta and any other type subtracts its raw value. Example:
			// quantity 2, price 10, "D$" 1.5 gives 18.5.
			qtdItens = Float.valueOf(valor[1]);
			precoUnit = Float.valueOf(valor[2]);
			tipoDescAsc = valor[3];
			valorDescAsc = Float.valueOf(valor[4]);
			valorFinal = 0;		

			if(tipoDescAsc.equals("A$")){
				valorFinal = (qtdItens*precoUnit) + valorDescAsc;
			}
			else{
				valorFinal = (qtdItens*precoUnit) - valorDescAsc;
			}

			// Slot 1 takes the running item count, and slot 3 the line total just computed.
			nItemInfoEst++;

			indicesInfoEst[1] = String.valueOf(nItemInfoEst);
			indicesInfoEst[2] = valor[3];
			indicesInfoEst[3] = String.valueOf(valorFinal);

			erro = 1;		

		} catch (TelleviaException exc) {
			erro = -132;
			throw new TelleviaException("Erro ao vender item CF-e: " + exc.getMessage());
		}

		return erro;	
	}	


	/**
	 * Funcao reponsavel por armazenar os dados da venda de um produto/serviço com ncm e cfop
	 * no arquivo de persistência na qual será levado para a montagem de xml.
	 * 
	 * @param pszCargaTributaria
	 *            -Descrição: Nome da carga tributaria já configurada no XML_Auxiliar
	 * @param pszQuantidade
	 *            -Descrição: Quantidade referente ao item da venda
	 * @param pszPrecoUnitario
	 *            -Descrição: valor por unidade referente ao item na venda
     * @param pszTipoDescAcresc
     *            -Descrição: tipo de desconto/acrescimo no produto (“D%”, ”D$”, ”A%”, ”A$”).
     * @param pszValorDescAcresc
     *            -Descrição: Valor do delta de desconto ou de acrescimo.
   	 * @param pszCodigoItem
     *            -Descrição: código referente ao item na venda 
   	 * @param pszNCM
     *            -Descrição: código NCM do item
   	 * @param pszCFOP
     *            -Descrição: código CFOP do item
   	 * @param pszUnidadeMedida
     *            -Descrição: Unidade que será apresentada via txt no item da venda
   	 * @param pszDescricaoItem
     *            -Descrição: Descrição do item da venda
   	 * @param pszUsoFuturo
     *            -Descrição: Ignorar o parâmetro.
 	 */
	public int venderCompletoNFCePersistencia(String pszCargaTributaria, String pszQuantidade,
			String pszPrecoUnitario, String pszTipoDescAcresc,
			String pszValorDescAcresc, String pszCodigoItem, String pszNCM,
			String pszCFOP, String pszUnidadeMedida, String pszDescricaoItem,
			String pszUsoFuturo){

		String[] tag = {"pszCargaTributaria", "pszQuantidade", "pszPrecoUnitario", "pszTipoDescAcresc",
				"pszValorDescAcresc", "pszCodigoItem", "pszNCM", "pszCFOP", "pszUnidadeMedida",
				"pszDescricaoItem"};
		String[] valores = {pszCargaTributaria, pszQuantidade, pszPrecoUnitario, pszTipoDescAcresc,
				pszValorDescAcresc, pszCodigoItem, pszUnidadeMedida, pszDescricaoItem};

		objPersistencia = new VendeItemCompleto();
		indicesInfoEst = new String[8];

		int qtdItens;
		float precoUnit, valorFinal;
		int valorDescAsc;
		String tipoDescAsc;

		try {

			for(String valor_tag : valores){
				if(valor_tag.equals(null) || valor_tag.equals(" ") || valor_tag.equals("")){
					erro = -99;
					throw new TelleviaException("Erro ao vender item completo CF-e: Erro na quantidade de parâmetros informados");			
				}
			}

			// The ten values, including NCM and CFOP, are persisted with the ten tag names as line
			// type 1.
			String[] valoresCompleto = {pszCargaTributaria, pszQuantidade, pszPrecoUnitario, pszTipoDescAcresc,
					pszValorDescAcresc, pszCodigoItem, pszNCM, pszCFOP, pszUnidadeMedida,
					pszDescricaoItem};

			objPersistencia.processar(tag, valoresCompleto, 1);

			// Quantity and delta are parsed as integers here, so they must be whole numbers. "1.5"
			// fails parsing and is reported with erro -132 by the catch.
			qtdItens = Integer.valueOf(pszQuantidade);
			precoUnit = Float.valueOf(pszPrecoUnitario);
			tipoDescAsc = pszTipoDescAcresc;
			valorDescAsc = Integer.valueOf(pszValorDescAcresc);
			valorFinal = 0;

			if(tipoDescAsc.equals("A$")){
				valorFinal = (qtdItens*precoUnit) + valorDescAsc;
			}
			else{
				valorFinal = (qtdItens*precoUnit) - valorDescAsc;
			}

			nItemInfoEst++;

			indicesInfoEst[1] = String.valueOf(nItemInfoEst);
			indicesInfoEst[2] = pszPrecoUnitario;
			indicesInfoEst[3] = String.valueOf(valorFinal);

			erro = 1;			

		} catch (Exception exc) {
			erro = -132;
			throw new TelleviaException("Erro ao vender intem completo: " + exc.getMessage());
		}

		return erro;	
	}

	/**
	 * Funcao reponsavel por armazenar os dados da totalizacao da venda dos
	 * itens já armazenados na persistencia.
	 * 
	 * @param valor
	 *            - 0 - tipo de acréscimo ou desconto (D%, D$, A%, A$),
	 *            1 - valor a ser acrescido ou descontado.
	 * @return codigo de erro atual.
	 */
	public int totalizarNFCePersistencia(String[] valor)
			throws TelleviaException {

		// Totalization must follow the sales. After writing line type 2 it re-reads the whole
		// store and recomputes vNF and totalInfoEst.
		indicesInfoEst = new String[8];
		objPersistencia = new Totalizacao();

		try {

			for(String valor_tag : valor){
				if(valor_tag.equals(null) || valor_tag.equals(" ") || valor_tag.equals("")){
					erro = -99;
					throw new TelleviaException("Erro ao totalizar: Erro na quantidade de parâmetros informados");			
				}
			}

			String[] tag = {"pszTipoDescAcresc", "pszValorDescAcresc"};

			objPersistencia.processar(tag, valor, 0); 

			separarListasPersistencia();
			verificarValorNota(persTotaliza, listaVenda);

			erro = 1;			

		} catch (TelleviaException exc) {
			erro = -133;
			throw new TelleviaException("Erro ao totalizar: " + exc.getMessage());
		}

		return erro;	
	}

	/**
	 * Funcao reponsavel por armazenar os dados do pagamento de uma venda,
	 * chamado quantas vezes for necessario.
	 * 
	 * @param valor
	 *            - 0 - forma de pagamento, 1 - valor do pagamento
	 * 
	 * @return codigo de erro atual.
	 */
	public int pagarNFCePersistencia(String[] valor) throws TelleviaException {

		// Each payment is compared with the whole totalInfoEst, not with what remains, so
		// totalization must already have run. Example: total 17.0 and paid 20 give "+" and -3.0.
		indicesInfoEst = new String[8];

		objPersistencia = new Pagar();
		String[] tag = { "pszFormaPgto", "pszValor"};
		double valorNnf, valorPago, trocoSaldo;
		try {

			for(String valor_tag : valor){
				if(valor_tag.equals(null) || valor_tag.equals(" ") || valor_tag.equals("")){
					erro = -99;
					throw new TelleviaException("Erro ao pagar CF-e: Erro na quantidade de parâmetros informados");			
				}
			}

			// Line type 3, which separarListasPersistencia collects into listaPag, one entry per
			// call.
			objPersistencia.processar(tag, valor, 3);

			valorNnf = Double.valueOf(totalInfoEst);
			valorPago = Double.valueOf(valor[1]);
			trocoSaldo = valorNnf - valorPago ;

			if(valorPago > valorNnf){
				indicesInfoEst[1] = "+";				
			}
			else{
				indicesInfoEst[1] = "-";
			}

			indicesInfoEst[2] = String.valueOf(trocoSaldo);
			erro = 1;

		} catch (TelleviaException exc) {
			erro = -134;
			throw new TelleviaException("Erro ao pagar CF-e: " + exc.getMessage());
		}

		return erro;
	}

	/**
	 * Funcao reponsavel por armazenar os dados do encerramento de uma venda.
	 * 
	 * @param tag
	 *            - nome da tag de encerramento
	 * @param valor
	 *            - valor da tag de encerramento
	 * @return codigo de erro atual.
	 */
	public int encerrarNFCePersistencia(String tag, String valor)
			throws TelleviaException {

		objPersistencia  = new Encerramento();
		String valores[] = {valor};
		String tags[] = {tag};

		try {
			// True only for the empty string, so a single space passes this check.
			if((valor.equals("")) && !valor.equals(" ")){
				throw new TelleviaException ("Erro ao encerrar CF-e: "+
						"Erro na quantidade de parâmetros informados, todos os parametros devem ser preenchidos.");
			}

			objPersistencia.processar(tags, valores, 0);

			erro = 1;

		} catch (TelleviaException exc) {
			erro = -135;
			throw new TelleviaException("Erro ao encerrar CF-e: " + exc.getMessage());
		}

		return erro;	
	}

	/**
	 * Procedimento que substitui na persistencia os dados de identificação do
	 * consumidor da abertura.
	 * 
	 * @param pszCPF
	 *            -Descrição:CPF do consumidor final
	 * @param pszNome
	 *            -Descrição:Nome do consumidor final
	 * @param pszLgr
	 *            -Descrição:Logradoudo do cliente
	 * @param psznro
	 *            -Descrição:Número do cliente, pode ser passado um texto
	 *            ("S/N")
	 * @param pszBairro
	 *            -Descrição:Bairro do cliente
	 * @param pszcMun
	 *            -Descrição:Código do municipio do cliente
	 * @param pszMunicipio
	 *            -Descrição:Nome do municipio do cliente
	 * @param pszUF
	 *            -Descrição:Unidade federativa do cliente.
	 * @param pszCEP
	 *            -Descrição:Código do CEP do cliente.
	 * @param pszEmail
	 *            -Descrição:Email do cliente (de 1 a 60 caracteres).
	 */
	public int identificarConsumidorNFCEPersistencia(String pszCPF, String pszNome,
			String pszLgr, String psznro, String pszBairro, String pszcMun,
			String pszMunicipio, String pszUF, String pszCEP, String pszEmail){		
		try{
			objPersistencia = new Abertura();

			String[] valores = {pszCPF, pszNome, pszLgr, psznro, pszBairro, pszcMun, pszMunicipio, pszUF, pszCEP};
			String[] tags = { "pszCPF", "pszNome", "pszLgr", "psznro", "pszBairro", "pszcMun", "pszMunicipio", "pszUF", "pszCEP" };

			// validarParametros returns the tag#value text for the nine fields. An email of 1 to
			// 60 characters is appended, and any other length is dropped without error.
			String retornoTexto = objPersistencia.validarParametros(tags, valores);

			if(pszEmail.length() >=1 && pszEmail.length() <=60){
				retornoTexto += "pszEmail#"+pszEmail+"|";
			}

			objProcessos = new IdentificarConsumidor();
			// The opening line, prefix "00", is replaced in place with "00*" plus the new text.
			// The method returns 0 whenever no exception is raised.
			objProcessos.substituirTag("00", "00*"+retornoTexto);

		}catch(TelleviaException exc){
			throw new TelleviaException("Erro ao identificar consumidor: " + exc.getMessage());	
		}

		return 0;
	}

	/**
	 * Procedimento que armazena na persistencia os dados da transportadora.
	 * 
	 * @param valor
	 *            - 0 - CPF ou CNPJ, 1 - Nome ou Razão Social, 2 - Inscrição
	 *            estadual, 3 - Endereço, 4 - Munícipio, 5 - UF (obrigatório
	 *            quando informada a Inscrição estadual).
	 */
	public int identificarTranspNFCePersistencia(String[] valor){

		objPersistencia = new Transportadora();

		try {

			String[] tag = { "pszCPF_CNPJ", "pszNome", "pszIE", 
					"pszEndereco", "pszMunicipio", "pszUF" };

			// A state registration (index 2) requires the UF (index 5).
			if(!valor[2].equals("")
					&& (valor[5].equals(""))){

				erro = -99;
				throw new TelleviaException("Campo UF \u00E9 obrigat\u00F3rio quando informado IE.");				
			}

			objPersistencia.processar(tag, valor, 0);

			transpInformada = true;

			erro = 1;

		} catch (TelleviaException exc) {
			// On failure the error code reported is the handler's own.
			erro = ((Persistencia) objPersistencia).erro;
			throw new TelleviaException("Erro ao identificar transportadora: " + exc.getMessage());
		}

		return erro;	
	}

	/*****************************************************************************************************************************************************************************************/

	/*
	 * Procedimentos para cancelar item/desconto/acrescimo na persistencia,
	 * antes do envio da nota.
	 */

	/**
	 * procedimemto resposanvel pelo cancelamento de um item na persistencia
	 * 
	 * @param numItem
	 *            - ordem do item a ser cancelado.
	 * @return codigo de erro atual.
	 */
	public int cancelarItemNFCePersistencia(String numItem) throws TelleviaException {

		try {
			objProcessos = new Item();
			// An empty quantity is passed for a whole-item cancellation, where the partial form
			// passes a quantity.
			objProcessos.cancelar(numItem, "");
			erro = 1;

		} catch (TelleviaException e) {
			erro = -99;
			throw new TelleviaException("Erro ao cancelar item: " + e.getMessage());
		}

		return erro;
	}

	/**
	 * procedimemto resp\u00F3nsavel pelo cancelamento/redu\u00E7\u00E3o parcial de um item na persistencia
	 * 
	 * @param numItem
	 *            - ordem do item a ser cancelado.
	 * @param qtdItem
	 * 			 - quantidade a ser cancelada.
	 * @return codigo de erro atual.
	 */
	public int cancelarItemParcialNFCePersistencia(String numItem, String qtdItem) throws TelleviaException{

		try {

			objProcessos = new Item();
			objProcessos.cancelar(numItem, qtdItem);
			erro = 1;

		} catch (TelleviaException exc) {
			// Reports the error code left by the Item handler.
			erro = objProcessos.erro;
			throw new TelleviaException("Erro ao cancelar item parcial: " + exc);
		}

		return erro;
	}

	/**
	 * Procedimento que cancela o acrescimo/desconto do item na persistencia.
	 *
	 * @param nItem
	 *            - ordem do item.
	 * @param tipo
	 *			 - "DESCONTO" para desconto, qualquer outro valor para acrescimo
	 * @return 1 em caso de sucesso.
	 */
	public int cancelarDescAcrescNFCePersistencia(String nItem, String tipo){

		try {
			// Only the exact string "DESCONTO" selects discounts; anything else, including
			// lowercase, selects surcharge.
			if(tipo.equals("DESCONTO")){
				objProcessos = new Descontos();
			}
			else{
				objProcessos = new Acrescimo();
			}

			objProcessos.cancelar(nItem, "");

		} catch (TelleviaException exc) {
			throw new TelleviaException("Erro ao cancelar desconto/acréscimo: "+exc.getMessage());							
		}	

		return 1;
	}

	/**
	 * Procedimemto responsável por gerar desconto ou acrescimo num item.
	 * 
	 * @param nItem
	 *            -Descrição:ordem do item.
	 * @param tipoDesc
	 *            -Descrição:tipo de acréscimo ou desconto.
	 * @param valor
	 *            -Descrição:Valor do delta de desconto ou de acrescimo.
	 * @param tipo
	 *            -Descrição:"DESCONTO" para desconto, qualquer outro valor para acrescimo.
	 * @return codigo de erro atual.
	 */
	public int gerarDescAcrescNFCePersistencia(String nItem, String tipoDesc, String valor, String tipo)
			throws TelleviaException {

		try {
			if(tipo.equals("DESCONTO")){
				objProcessos = new Descontos();
			}
			else{
				objProcessos = new Acrescimo();
			}

			// The item number is prefixed with "1", the sales line prefix; item "3" is looked up
			// as "13".
			objProcessos.gerarDescAcrescItem("1" + nItem, tipoDesc, valor);

			erro = 1;

		} catch (TelleviaException e) {
			erro = objProcessos.erro;
			throw new TelleviaException("Erro ao gerar acréscimo/desconto: " + e.getMessage());
		}

		return erro;
	}

	/*****************************************************************************************************************************************************************************************/

	/**
	 * Procedimento resposanvel por gerar o estorno de um pagamento.
	 * 
	 * @param nomeEstornar
	 * 		  - nome do pagamento a ser estornado
	 * @param nomeEfetivar
	 * 		  - nome do pagamento a ser efetivado
	 * @param valorPago
	 * 		  - valor do estorno
	 * @return 1 em caso de sucesso.
	 */
	public int gerarEstornoNFCePersistencia(String nomeEstornar, String nomeEfetivar, String valorPago)
			throws TelleviaException {

		Pagamento objPagamento = new Pagamento();

		try {	

			objPagamento.estornarPagamento(nomeEstornar, nomeEfetivar, valorPago);

			return 1;

		} catch (TelleviaException e) {
			// Copies the handler's error code before wrapping the message.
			erro = objPagamento.erro;
			throw new TelleviaException("Erro ao gerar estorno: " + e.getMessage());
		}		
	}
	
	/*****************************************************************************************************************************************************************************************/

	/**
	 * 
	 * Funcao gera o xml de inutilizacao de numeracao. Todos os parametros
	 * sao obrigatorios.
	 * 
	 * @param psznNFInic
	 *            - NUM - Número da Nota Inicial.
	 * @param psznNFFim
	 *            - NUM - Número da Nota Final.
	 * @param pszNSerie
	 *            - NUM - Número da Série da Nota.
	 * @param pszJustificativa
	 *            - STR - Justificativa da inutilização dos números da Nota.
	 * @return xml de inutilizacao
	 */
	public String inutilizarNFCe(String psznNFInic, String psznNFFim,
			String pszNSerie, String pszJustificativa){
		try {

			String xml = "";

			// All four fields are mandatory, and the machine state must then be 0, 5 or 6.
			if(psznNFInic.equals("") || psznNFFim.equals("") || 
					pszNSerie.equals("") || pszJustificativa.equals("")){
				throw new TelleviaException("Favor preencher todos os parâmetros.");
			}

			verificarMaquinStatus("0,5,6");

			OperacoesXMLInutilizacao objInutilizar = new OperacoesXMLInutilizacao();
			
			xml = objInutilizar.gerarXmlInutilizacao(psznNFInic, psznNFFim,pszNSerie,pszJustificativa);

			return xml;

		} catch (TelleviaException exc) {
			throw new TelleviaException("Erro ao inutilizar CFe: " + exc.getMessage());
		}
	}

	// ###### métodos complementares ######

	/**
	 * Retorna a url do QR Code gravada em "NFCE\\urlQRCode".
	 * 
	 * @param valor
	 *            - Ponteiro onde vai conter o retorno da url Qr Code
	 */
	public void urlQrCode(char[] valor) {
		try {
			// Copies the stored URL into the caller's array, which must be long enough to hold it.
			retornarValorTag_Nfce("NFCE\\urlQRCode", valor);
			erro = 1;
		} catch (TelleviaException exc) {
			erro = 0;
			throw new TelleviaException("Erro ao retornar url QR Code: "
					+ exc.getMessage());
		}
	}

	/**
	 * Procedimento responsavel por retornar o codigo e aviso de Erro do
	 * ultimo retorno do WebService (this.retWS[9] e this.retWS[5]).
	 * 
	 * @param cod
	 *            - Campo destinado ao retorno do c\u00F3digo de
	 *            erro retornado pela Receita Federal
	 * @param desc
	 *            - Campo destinado ao retorno da descri\u00E7\u00E3o
	 *            do erro retornado pela Receita Federal
	 */
	public void avisoErro(char[] cod, char[] desc) {
		// The caller's arrays must be at least as long as the stored code and description, or
		// arraycopy throws.
		char[] codRet = this.retWS[9].toCharArray();
		char[] descRet = this.retWS[5].toCharArray();
		System.arraycopy(codRet, 0, cod, 0, codRet.length);
		System.arraycopy(descRet, 0, desc, 0, descRet.length);
	}

	/**
	 * Procedimento responsavel por trocar o valor de percentual apliccado nos
	 * impostos.
	 * 
	 * A tag MsgLeiDoImposto tem o padrao por exemplo: "8,74%|0|4,5|0|"; o
	 * procedimento troca o valor entre o primeiro e o segundo pipe.
	 * 
	 * @param valor
	 *            - valor em % para atualizar na tag
	 */
	public void alterarValorImposto(String valor){

		// Allowed only in states 1 to 4, that is, while a note is being staged.
		verificarMaquinStatus("1,2,3,4");

		// A pipe is appended, then the first segment, the value and everything from the second
		// pipe on are joined and the extra pipe is trimmed. Example: "8,74%|0|4,5|0|" with "5"
		// becomes "8,74%|5|4,5|0|".
		String msgAtual = pesquisarValor("NFCE\\MsgLeiDoImposto");
		msgAtual = msgAtual.concat("|");

		String procuraInicio = "(.*?)\\|";
		String procuraFim = "\\|(.*?)\\|";
		String msgfinal = "";

		Pattern p = Pattern.compile(procuraInicio);
		Matcher m = p.matcher(msgAtual);

		Pattern p1 = Pattern.compile(procuraFim);
		Matcher m1 = p1.matcher(msgAtual);

		if(m.find()){
			if(m1.find()){
				msgfinal = m.group() +  valor + msgAtual.substring(m1.end() - 1);
				msgfinal = msgfinal.substring(0, msgfinal.length() -1);
			}
			else{
				// With no second pipe pair, the result is the first segment, a space, the value
				// and a pipe.
				msgfinal = m.group() + " "+ valor + "|";
			}
		}

		RegAlterarValor_NFCe("NFCE\\MsgLeiDoImposto", msgfinal);
	}

	/**
	 * Monta o xml de envio a partir dos dados da persistencia.
	 * 
	 * @return xmlEnvio - String do xml que deve ser enviado para a sefaz
	 * 
	 **/
	public String gerarXmlEnvio() throws TelleviaException {

		int nPag_for = 0;

		try {

			// The order matters: each step appends to the shared builder. Opening data goes first,
			// then items (through verificarValoresEGerarDescAcresc), totals and carrier, every
			// payment, and finally the closing that writes the file.
			separarListasPersistencia();
			nPag_for = listaPag.size();

			abrirNfceXML(persAbertura);	

			verificarValoresEGerarDescAcresc(persAbertura, persTotaliza);

			totalizarNfceXML(transpInformada);

			for (int indice_pag = 0; indice_pag < nPag_for; indice_pag++) {
				pagarNfceXML(listaPag.get(indice_pag), nPag_for);
			}

			String xmlEnvio = encerrarNfceXML(persEncerra);

			// The state is set back to 0 only after the XML has been written; on failure it keeps
			// its previous value.
			RegAlterarValor_NFCe("CONFIGURACAO\\EstadoCFe", "0");

			return xmlEnvio;

		} catch (TelleviaException exc) {
			throw new TelleviaException("Erro ao criar xml de envio: " + exc.getMessage());
		}
	}


	/**
	 * Procedimento resposnavel por separar informacoes de persistencia, para poder ajudar no gerarXmlEnvio
	 * 
	 */	
	private void separarListasPersistencia(){
		// Each line is a one-digit type, then '*', then pipe-separated tag#value entries. Example:
		// "1*pszQuantidade#2|pszPrecoUnitario#10" adds ["pszQuantidade#2","pszPrecoUnitario#10"]
		// to listaVenda.
		ArrayList<String> persistencia = new ArrayList<String>();
		lerPersistenciaPorLinha(persistencia);

		int nLinhas = persistencia.size();
		String[] persistenciaLeitura;

		String numero = "";

		xmlAuxi.lerXmlAuxiliar();

		// Every holder except persEncerra is reset here, so nothing parsed earlier survives into
		// this pass.
		persAbertura = new String[11];
		persVenda = new String[100];
		listaVenda = new ArrayList<String[]>();
		listaPag = new ArrayList<String[]>();
		listaICMS = new ArrayList<String[]>();
		persTotaliza = new String[100];
		persPag = new String[100];
		persTransp = new String[100];
		persConfigIcms = new String[100];

		for (int i = 0; i < nLinhas; i++) {

			persistenciaLeitura = persistencia.get(i).split("\\*");
			numero = persistencia.get(i).substring(0, 1);

			// Only types 0 and 5 tolerate a line without '*', and the holder then keeps its
			// default. For the other types such a line raises an index error.
			if (numero.equals("0")) {
				try {
					persAbertura = persistenciaLeitura[1].split("\\|");
				}
				catch (Exception e) {
				}
			}
			else if (numero.equals("1")) {

				persVenda = persistenciaLeitura[1].split("\\|");	
				listaVenda.add(persVenda);
			}
			else if (numero.equals("2")) {

				persTotaliza = persistenciaLeitura[1].split("\\|");

			}

			else if (numero.equals("3")) {

				persPag = persistenciaLeitura[1].split("\\|");
				listaPag.add(persPag);
			}
			else if (numero.equals("4")) {

				persEncerra = persistenciaLeitura[1].split("\\|");
			}
			else if (numero.equals("5")) {
				try{
					persTransp = persistenciaLeitura[1].split("\\|");
				}
				catch(Exception e){
				}		
			}
			else if (numero.equals("6")) {
				persConfigIcms = persistenciaLeitura[1].split("\\|");	
				listaICMS.add(persConfigIcms);
			}
		}
	}

	/**
	 * Procedimento resposnavel por somar os valores dos itens e aplicar
	 * o delta desconto/acrescimo do total.
	 * 
	 * Vai ser preenchido em this.totalInfoEst
	 * 
	 * @param totalizacao
	 * 			Tags de persistencia da parte de totalizacao
	 * 
	 * @param venda
	 * 			Tags de persistencia da parte de venda
	 * 
	 */
	private void verificarValorNota(String[] totalizacao, ArrayList<String[]> venda){

		// Sums each item as price times quantity, plus "A$" or minus any other delta, then applies
		// the total delta. Example: one item 2 x 10 with "D$" 1 gives vNF 19, and a total of "D%"
		// 10 gives totalInfoEst 17.1.
		String tipoDescAcresTot = procurarTagPersistencia("pszTipoDescAcresc", totalizacao);
		double valorDescAcresTot = Double.valueOf(procurarTagPersistencia("pszValorDescAcresc", totalizacao));

		vNF = 0;

		for(int i = 0; i < venda.size(); i++){

			String[] vendaAtual = venda.get(i);

			String vTipoDescAcres = procurarTagPersistencia("pszTipoDescAcresc", vendaAtual);
			double valorDescAcres = Double.valueOf(procurarTagPersistencia("pszValorDescAcresc", vendaAtual));

			double vUnit = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", vendaAtual));
			double qtdProd = Double.valueOf(procurarTagPersistencia("pszQuantidade", vendaAtual));

			if(vTipoDescAcres.equals("A$")){			

				vbc = (vUnit*qtdProd) + valorDescAcres;
			}
			else{
				vbc = (vUnit*qtdProd) - valorDescAcres;
			}

			vNF += vbc;
		}

		// An unrecognised total type leaves totalInfoEst at its previous value.
		if(tipoDescAcresTot.equals("A$")){
			totalInfoEst =  (vNF + (valorDescAcresTot));
		}
		else if(tipoDescAcresTot.equals("D$")){
			totalInfoEst = (vNF - (valorDescAcresTot));
		}
		else if(tipoDescAcresTot.equals("D%")){
			totalInfoEst = (vNF - (vNF*valorDescAcresTot)/100);
		}
		else if(tipoDescAcresTot.equals("A%")){			
			totalInfoEst = ((vNF*valorDescAcresTot)/100 + vNF);
		}

		indicesInfoEst[1] = String.valueOf(totalInfoEst);
	}

	/**
	 * Procedimento resposnavel por verificar se o delta desconto/acrescimo do
	 * total é menor do que o valor da nota e, nesse caso, distribuir o
	 * desconto/acrescimo de acordo com a porcentagem de cada item, gerando as
	 * vendas no xml de envio.
	 * 
	 * @param persAbertura
	 * 			Tags de persistencia da parte de abertura
	 * 
	 * @param totalizacao
	 * 			Tags de persistencia da parte de totalizacao
	 * 
	 */
	private void verificarValoresEGerarDescAcresc(String[] persAbertura, String[] totalizacao){

		// Uses vNF as left by the last verificarValorNota on this instance, normally the
		// totalization step.
		String tipoDescAcresTot = procurarTagPersistencia("pszTipoDescAcresc", totalizacao);
		double valorDescAcresTot = Double.valueOf(procurarTagPersistencia("pszValorDescAcresc", totalizacao));

		int nItem = 0;
		
		boolean icmsConfig = false;
		double porcentagemDelta;
		// Each ICMS line's last entry holds "Nitem#n", giving the item it applies to.
		int[] indexIcms = new int[listaICMS.size()];
		
		if(listaICMS.size() > 0){
			icmsConfig = true;
			for(int i = 0; i < listaICMS.size(); i++){
				String[] listaIcmsIndex = listaICMS.get(i);
				indexIcms[i] = Integer.valueOf(listaIcmsIndex[listaIcmsIndex.length-1].replace("Nitem#", "").replace("|", "")); 
			}						
		}
		
		if (valorDescAcresTot > 0) {			
			// The total delta, converted to money for percent types, must be below vNF. Example:
			// with vNF 50, "D%" 100 yields 50 and throws, while "D$" 49.99 passes.
			if ((tipoDescAcresTot.endsWith("%") ? (vNF * valorDescAcresTot) / 100 : valorDescAcresTot) >= vNF) {
				throw new TelleviaException("Valor desconto/acréscimo da totalização, é maior do que o valor total da nota.");
			} else {
				// The share of each item's value that goes to the total delta. For percent types
				// it is value/100; for money types it is value/vNF, so "D$" 10 on vNF 100 gives
				// 0.1.
				if (tipoDescAcresTot.equals("A%") || tipoDescAcresTot.equals("D%")) {
					porcentagemDelta = (valorDescAcresTot / 100);
				} else {
					porcentagemDelta = (valorDescAcresTot / vNF);
				}				

				String[] vendaAtual;
				double vUnit, qtdProd, valorDescAcresItem , valorDescAcres;
				String vTipoDescAcres;
				
				for (int i = 0; i < listaVenda.size(); i++) {

					vendaAtual = listaVenda.get(i);

					vTipoDescAcres = procurarTagPersistencia("pszTipoDescAcresc", vendaAtual);
					valorDescAcres = Double.valueOf(procurarTagPersistencia("pszValorDescAcresc", vendaAtual));

					vUnit = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", vendaAtual));
					qtdProd = Double.valueOf(procurarTagPersistencia("pszQuantidade", vendaAtual));

					// An item with its own surcharge keeps it, adjusted by its share. Example:
					// price 10, quantity 1, "A$" 1, share 0.5 with a total discount: vbc is 11, so
					// 5.5 comes off and the delta is -4.5. It is stored as "D$" 4.5, giving 5.5.
					if (vTipoDescAcres.equals("A$")) {

						vbc = (vUnit * qtdProd) + valorDescAcres;

						valorDescAcresItem = (vbc * porcentagemDelta);

						if (tipoDescAcresTot.equals("A$")
								|| tipoDescAcresTot.equals("A%")) {
							valorDescAcres += valorDescAcresItem;
						} else if (tipoDescAcresTot.equals("D$")
								|| tipoDescAcresTot.equals("D%")) {
							valorDescAcres -= valorDescAcresItem;
							vbc = (vUnit * qtdProd) - valorDescAcres;

							if (valorDescAcres < 0) {
								// Indexes 3 and 4 line up with pszTipoDescAcresc and
								// pszValorDescAcresc in the tag arrays both vender methods pass to
								// processar.
								vendaAtual[3] = "pszTipoDescAcresc#D$";
								valorDescAcres *= -1;
							}
						}

						vendaAtual[4] = "pszValorDescAcresc#" + valorDescAcres;

					} else {

						// An item with a discount works the other way round: a total discount adds
						// its share, a total surcharge subtracts it, and a negative result flips
						// the type to "A$".
						vbc = (vUnit * qtdProd) - valorDescAcres;

						valorDescAcresItem = (vbc * porcentagemDelta);

						if (tipoDescAcresTot.equals("A$")
								|| tipoDescAcresTot.equals("A%")) {
							valorDescAcres -= valorDescAcresItem;
							vbc = (vUnit * qtdProd) - valorDescAcres;

							if (valorDescAcres < 0) {
								vendaAtual[3] = "pszTipoDescAcresc#A$";
								valorDescAcres *= -1;
							}

						} else if (tipoDescAcresTot.equals("D$")
								|| tipoDescAcresTot.equals("D%")) {
							valorDescAcres += valorDescAcresItem;
						}

						vendaAtual[4] = "pszValorDescAcresc#" + valorDescAcres;
					}
					
					nItem = i+1;
					
					// An item whose number matches an ICMS line uses that line. Only after the
					// last entry fails to match is it built with the builder's current ICMS
					// choice.
					if(icmsConfig){
						for(int j = 0; j < indexIcms.length; j++){							
							if(nItem == indexIcms[j]){
								venderNfceXML(persAbertura, vendaAtual, listaICMS.get(j), nItem);
								break;
							}
							else if(j == indexIcms.length - 1){
								venderNfceXML(persAbertura, listaVenda.get(i), null, nItem);
							}
						}
					}
					else{
						venderNfceXML(persAbertura, vendaAtual, null, nItem);
					}
				}				
			}
		}
		else{

			// With no total delta, items are emitted unchanged, using the same ICMS matching.
			for (int i = 0; i < listaVenda.size(); i++) {
				if(icmsConfig){
					for(int j = 0; j < indexIcms.length; j++){
						
						if(i+1 == indexIcms[j]){
							
							venderNfceXML(persAbertura, listaVenda.get(i), listaICMS.get(j), i+1);
							break;
						}
						else if(j == indexIcms.length - 1){
							venderNfceXML(persAbertura, listaVenda.get(i), null, i+1);
						}
					}		
				}
				else{
					venderNfceXML(persAbertura, listaVenda.get(i), null, i+1);
				}
			}					
		}
	}

	/**
	 * Funcao gera o xml de cancelamento para a sefaz, jah construido obedecendo o
	 * layout
	 * 
	 * @param nNF
	 *            - Número da Nota Fiscal
	 * @param serie
	 *            - Série da Nota Fiscal
	 * @param chaveAcesso
	 *            - Chave da Nota Fiscal
	 * @param protocolo
	 *            - Protocolo da Nota Fiscal
	 * @param justificativa
	 *            - Justificativa do cancelamento
	 * @return xmlCanc - String do xml que deve ser enviado para a sefaz
	 * 
	 */
	public String gerarXmlCancelamento(String nNF, String serie,
			String chaveAcesso, String protocolo, String justificativa){

		try{

			OperacoesXmlCanc objXmlCanc = new OperacoesXmlCanc();
			String xmlCanc = "";
			OperacoesComXMLAuxiliar etag = new OperacoesComXMLAuxiliar();
			etag.lerXmlAuxiliar();

			// All four blank: if the stored state is not "0", it is reset to "0" and an empty
			// string is returned with no XML built. Only in state "0" are the auxiliary values
			// used.
			if(nNF.equals("") && serie.equals("")
					&& chaveAcesso.equals("") && protocolo.equals("")){				

				String estado =  pesquisarValor("CONFIGURACAO\\EstadoCFe");

				if(!estado.equals("0") ){			
					RegAlterarValor_NFCe("CONFIGURACAO\\EstadoCFe", "0");
				}
				else{

					nNF = etag.o_i.getnNF();
					serie = etag.o_i.getSerie();
					chaveAcesso =  etag.o_n.getChaveAcesso();
					protocolo = etag.o_n.getProtocolo();

					xmlCanc = objXmlCanc.gerarXmlcancelamento(nNF, serie, chaveAcesso, protocolo, 
							justificativa, false);	
				}					
			}
			else if(nNF.equals("") || serie.equals("")
					|| chaveAcesso.equals("") || protocolo.equals("")){
				throw new TelleviaException("Erro ao cancelar NCF-e: Erro na quantidade de parâmetros informados.");
			}
			else{
				xmlCanc = objXmlCanc.gerarXmlcancelamento(nNF, serie, chaveAcesso, protocolo, 
						justificativa, false);
			}

			return xmlCanc;

		}catch(TelleviaException ex){
			throw new TelleviaException("Erro ao cancelar NCF-e: " + ex.getMessage());
		}
	}

	/**
	 * Funcao gera o xml de cancelamento em modo contingencia, grava-o
	 * cifrado em arquivo ".ctgCanc" e gera o layout de impressao do
	 * cancelamento.
	 * 
	 * @param nNF
	 *            - Número da Nota Fiscal
	 * @param serie
	 *            - Série da Nota Fiscal
	 * @param chaveAcesso
	 *            - Chave da Nota Fiscal
	 * @param justificativa
	 *            - Justificativa do cancelamento
	 * @return layout de impressao do cancelamento
	 * 
	 * @see gerarXmlCancelamento
	 * 
	 */
	public String gerarXmlCancelamentoContingencia(String nNF, String serie,
			String chaveAcesso, String justificativa){

		try{

			OperacoesXmlCanc objXmlCanc = new OperacoesXmlCanc();
			String layoutImp = "";

			// State 6 is written first, so it stays set even if a later step throws.
			RegAlterarValor_NFCe("CONFIGURACAO\\EstadoCFe", "6");

			OperacoesComXMLAuxiliar etag = new OperacoesComXMLAuxiliar();
			etag.lerXmlAuxiliar();

			String cnpj = pesquisarValor("EMIT\\CNPJ");
			String nomeImpressora = pesquisarValor("CONFIGURACAO\\Impressora");

			StringBuffer buf =  new StringBuffer();

			if(nNF.equals("") && serie.equals("")
					&& chaveAcesso.equals("")){

				nNF = etag.o_i.getnNF();
				serie = etag.o_i.getSerie();
				chaveAcesso =  etag.o_n.getChaveAcesso();
			}
			else if(nNF.equals("") || serie.equals("")|| chaveAcesso.equals("")){
				throw new TelleviaException("Erro ao cancelar NCF-e: Erro na quantidade de parâmetros informados.");
			}


			// The XML declaration followed by CRLF is stripped before encoding. The file is named
			// CNPJ, "_", series and number, e.g. "<cnpj>_125.ctgCanc" for series 1, number 25.
			layoutImp = objXmlCanc.gerarXmlcancelamento(nNF, serie,	chaveAcesso, "", justificativa, true);
			layoutImp = layoutImp.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");

			criptografarContOff(layoutImp, cnpj+"_"+serie+nNF+".ctgCanc", cnpj);

			// The printed cancellation comes from cancelarNFCe into buf with an empty protocol,
			// and that text is what the method returns.
			cancelarNFCe(nNF, serie, chaveAcesso, "", buf, nomeImpressora, true);	

			layoutImp = String.valueOf(buf);

			return layoutImp;

		}catch(TelleviaException ex){
			throw new TelleviaException("Erro ao cancelar NCF-e: " + ex.getMessage());
		}
	}

	/**
	 * Procedimento reponsavel por ler o xmlCanc em modo contingencia e gravar
	 * o arquivo ".ctgCanc".
	 * 
	 * @param nomeXMLCanc
	 *            -Nome do xml do cancelamento
	 * @return Retorna String do Xml de cancelamento lido
	 */
	public String contingenciaCanc(String nomeXMLCanc){
		try{

			String layoutImp = "";
			OperacoesXmlCanc objXmlCanc = new OperacoesXmlCanc();

			// The file name is built from retorno[2], "_", retorno[1] and retorno[0]; retorno[2]
			// also serves as the encoding key.
			Document doc = objXmlCanc.lerXmlCanc(nomeXMLCanc);

			XMLOutputter xout = new XMLOutputter();

			RegAlterarValor_NFCe("CONFIGURACAO\\EstadoCFe", "6");

			String[] retorno;
			retorno = objXmlCanc.separarInfo(doc);

			layoutImp = xout.outputString(doc);

			criptografarContOff(layoutImp, retorno[2]+"_"+retorno[1]+retorno[0]+".ctgCanc", retorno[2]);

			return xout.outputString(doc);

		}catch (Exception exc) {
			throw new TelleviaException("Erro ao gerar xml Cancelamento NCF-e em contingência: " + exc.getMessage());
		}	
	}

	/**
	 * Funcao responsavel em ler o retorno do web service, e procurar o
	 * codigo de situacao para verificar se foi sucesso. Erros de leitura do
	 * xml ou um codigo nao autorizado geram TelleviaException.
	 * 
	 * @param tipoAmb
	 *            - Descrição:Tipo ambiente(1 ou 2), para saber se eh web
	 *            service de contingencia ou um normal
	 * @param xmlWS
	 *            - string com o xml de retorno do sefaz. Caso seja um
	 *            fragmento (xml SEM root), usar tipo de ambiente diferente de 1 e 2
	 */
	public void verificaCodigo(int tipoAmb, String xmlWS){
		Element elementMigrate;
		Document doc;

		try {
			SAXBuilder builder = new SAXBuilder();

			// Construir o xml para que possa ser lido pelo jdom
			if((tipoAmb != 1) && (tipoAmb != 2)){
				Document doc1 = builder.build(new StringReader("<migrate>"+ xmlWS
						+ "</migrate>"));
				elementMigrate = doc1.getRootElement();
			}
			else{
				doc = builder.build(new StringReader(xmlWS));
				elementMigrate = doc.getRootElement();
			}  			

			// The code is read from Situacao/SitCodigo; only 100, 101, 102, 150 and 109 pass. A
			// missing element or non-numeric text falls into the generic catch.
			int codigo = Integer.valueOf(elementMigrate.getChild("Situacao").getChildText("SitCodigo"));

			if (!(codigo == 100 
					|| codigo == 101
					|| codigo == 102
					|| codigo == 150
					|| codigo == 109)) {

				throw new TelleviaException("Não autorizado, código: "+ codigo);

			}

		} catch (TelleviaException e) {
			// The method's own rejection is rethrown as is, so the general catch below does not
			// add a second prefix.
			throw e;
		} catch (Exception e) {
			throw new TelleviaException("Erro ao ler retorno WebService: " + e.getMessage());
		}
	}

	/**
	 * Funcao reponsavel por extrair do retorno do servidor do
	 * WebService as informacoes da nota.
	 * 
	 * @param strBufferRetornoWS
	 *            - Descrição:String com o xml de retorno do WebService
	 *            (fragmento sem root quando tipo de ambiente diferente de 1 e 2).
	 * 
	 * @param tipoAmb
	 *            - Descrição:tipo de ambiente do web service
	 */
	public void preencherInfoRetWS(String strBufferRetornoWS, int tipoAmb)
			throws TelleviaException {
		Document doc;

		try {

			// Resized to ten slots here, although retornarInfoEstendida accepts indexes only up to
			// 7.
			indicesInfoEst = new String[10];
			this.retWS[5] = "";

			if((tipoAmb == 1) || (tipoAmb == 2)){

				SAXBuilder builder = new SAXBuilder();

				doc = builder.build(new StringReader(strBufferRetornoWS));

				Element elementMigrate = doc.getRootElement();
				List<Element> lista;
				lista = elementMigrate.getChildren();

				// retWs: 0 - digest value || 1 - numero de protoloco
				// da nota || 2 - chave acesso | 3 - Data e hora
				// autorizacao || 5 - descrição das situações
				// ocorridas | 9 - código do status
				for (Element e : lista) {
					if (e.getName().equals("DocDigestValue")) {
						this.retWS[0] = e.getText();
						this.indicesInfoEst[7] = e.getText();
					} else if (e.getName().equals("DocProtocolo")) {
						this.retWS[1] = e.getText();
						this.indicesInfoEst[4] = e.getText();
					} else if (e.getName().equals("DocChaAcesso")) {		
						// An empty DocChaAcesso leaves the previous key in retWS[2] and slot 3.
						if(!e.getText().equals("")){
							this.retWS[2] = e.getText();
							this.indicesInfoEst[3] = e.getText();							
						}							
					}
					else if (e.getName().equals("DocDhAut")) {
						this.retWS[3] = e.getText();

						this.indicesInfoEst[6] = e.getText();
					} else if (e.getName().equals("Situacao")) {
						this.retWS[5] = e.getChildText("SitDescricao");
						this.retWS[9] = e.getChildText("SitCodigo");
					}
					else if(e.getName().equals("DocXMLBase64")){
						// When SalvarXMLPDF is "1", the base64 XML is decoded and saved as a PDF
						// named with the third decoded value plus "_XML".
						if(!e.getValue().equals("")){
							// Gerar PDF do xml
							String salvarXML = pesquisarValor("CONFIGURACAO\\SalvarXMLPDF");

							if(salvarXML.equals("1")){
								String[] retornos = XmlBase64ParaUtf_Completo(e.getValue());
								gerarPdf(retornos[0], retornos[2]+"_XML");												
							}
						}
					}
				}
				this.indicesInfoEst[1] = String.valueOf(totalInfoEst);
				this.indicesInfoEst[2] = pesquisarValor("IDE\\nNF").trim();
				this.indicesInfoEst[5] = pesquisarValor("IDE\\Serie").trim();
			}
			else{
				// Fragment replies carry no key, so the stored access key is used instead.
				this.retWS[2] = pesquisarValor("NFCE\\ChaveAcesso")
						.trim();
				this.indicesInfoEst[3] = this.retWS[2];

				SAXBuilder bldr = new SAXBuilder();
				Document doc1 = bldr.build(new StringReader("<migrate>"
						+ strBufferRetornoWS + "</migrate>"));
				Element element_migrate = doc1.getRootElement();
				List<Element> lista = element_migrate.getChildren();

				// retWs: 1 - numero de protoloco da nota || 2 - chave acesso
				// | 4 - link do xml || 5 - descrição das situações
				// ocorridas | 9 - código do status
				for (Element e : lista) {
					if (e.getName().equals("DocProtocolo")) {

						this.retWS[1] = e.getText();
						this.indicesInfoEst[4] = e.getText();
					}
					else if (e.getName().equals("LinkXML")){

						this.retWS[4] = e.getText();
					}
					else if (e.getName().equals("Situacao")) {
						this.retWS[5] = e.getChildText("SitDescricao");

						this.retWS[9] = e.getChildText("SitCodigo");
					}
					else if(e.getName().equals("DocNumero")){
						this.indicesInfoEst[2] = e.getText();
					}
					else if(e.getName().equals("DocSerie")){
						this.indicesInfoEst[5] = e.getText();
					}
				}
			}

			// The reply is rejected only when the code is outside 100, 101, 102 and 109 and the
			// description is non-empty. An empty description lets any code through.
			if(!retWS[9].equals("100") && !retWS[9].equals("101") && !retWS[9].equals("102") && !retWS[9].equals("109") && !retWS[5].equals("")){
				throw new TelleviaException("Erro na validação do xml: "+ retWS[5]);
			}

			this.indicesInfoEst[1] = String.valueOf(totalInfoEst);

		} catch (Exception exc) {
			throw new TelleviaException("Erro ao ler retorno WebService: "+ exc.getMessage());
		}
	}


	/**
	 * Método que prepara o xml a ser enviado em modo contingencia
	 * 
	 * @param offline
	 *            - boolean, quando verdadeiro o xml eh gravado cifrado em
	 *            arquivo ".ctg".
	 *
	 **/
	public String contingencia(boolean offline) {


		// tpEmis is set to 9 before the access key is assembled and before EnvioWS.xml is read
		// back.
		RegAlterarValor_NFCe("IDE\\tpEmis", "9");

		xmlContingencia = new OperacoesXMlContingencia();
		char[] nnfe = new char[10];
		char[] serie = new char[10];
		
		String cnpjEmit = pesquisarValor("EMIT\\CNPJ");

		String chave = montarChaveAcesso();
		String xml = xmlContingencia.lerXMlVendaCont("EnvioWS.xml", nnfe, serie, chave);
		
		String salvarXML = pesquisarValor("CONFIGURACAO\\SalvarXMLPDF");

		if(salvarXML.equals("1")){
			gerarPdf(xml, chave+"_XML");												
		}
		
		// Offline notes are also saved byte-shifted as "<key>.ctg", keyed by the issuer CNPJ; the
		// plain XML is returned in either case.
		if (offline) {
			criptografarContOff(xml, chave+".ctg", cnpjEmit);
		}

		return xml;
	}

	/**
	 * Método que cifra o xml a ser gravado em modo contingencia
	 * 
	 **/
	public void criptografarContOff(String xml, String nomeArquivo, String cnpjEmit) {

		// Each XML byte is shifted by 87 plus the key byte minus 3, cycling through the CNPJ
		// bytes. Example: '<' (60) with key byte '1' (49) gives 193, stored as byte -63.
		byte[] xmlArray = xml.getBytes();
		byte[] cnpjEmitArray = cnpjEmit.getBytes();
		byte[] respostaByteFinal = new byte[xmlArray.length];

		int cnpjIndex = 0;
		int valorByte;
		byte letraXML, letraCNPJ, respostaByte;

		for (int i = 0; i < xmlArray.length; i++) {

			letraXML = xmlArray[i];

			if (cnpjIndex == cnpjEmitArray.length)
				cnpjIndex = 0;

			letraCNPJ = cnpjEmitArray[cnpjIndex];
			cnpjIndex++;

			valorByte = (letraXML + 87) + (letraCNPJ - 3);

			respostaByte = (byte) valorByte;

			respostaByteFinal[i] = respostaByte;
		}
		
		gerarArquivoBytes(respostaByteFinal, nomeArquivo);

	}


	/**
	 * Método que decifra o xml gravado em modo contingencia
	 *
	 **/
	public String descriptografarContOff(byte[] xmlArray, String cnpjEmit) {

		// Reverses the shift. For the example above: -63 - 87 - 46 = -196, which wraps to 60. The
		// bytes are then decoded as UTF-8 and the leading declaration with CRLF is removed.
		byte[] cnpjEmitArray = cnpjEmit.getBytes();
		byte[] respostaByteFinal = new byte[xmlArray.length];


		String str = null;

		int cnpjIndex = 0;
		int valorByte;
		byte letraXML, letraCNPJ, respostaByte;

		for (int i = 0; i < xmlArray.length; i++) {

			letraXML = xmlArray[i];

			if (cnpjIndex == cnpjEmitArray.length)
				cnpjIndex = 0;

			letraCNPJ = cnpjEmitArray[cnpjIndex];
			cnpjIndex++;

			valorByte = (letraXML - 87) - (letraCNPJ - 3);

			respostaByte = (byte) valorByte;

			respostaByteFinal[i] = respostaByte;
		}

		try {

			str = new String(respostaByteFinal, "UTF-8");

		} catch (Exception exc) {
			exc.getMessage();
		}

		str = str.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");

		return str;
	}

	/**
	 * Método que separa as informacoes do xml de envio e do retorno do
	 * WebService de uma nota em contingencia.
	 * 
	 * @param xmlEnvio
	 *            - xml de envio
	 * @param xmlWS
	 *            - xml de retorno do WebService
	 * @param tipoAmb
	 *            - tipo de ambiente
	 * @param cnpj, serie, nnf, protocolo, chave, cod
	 *            - ponteiros de retorno
	 **/
	public void separarInfoCont(String xmlEnvio, String xmlWS, int tipoAmb,
			char[] cnpj, char[] serie, char[] nnf, char[] protocolo, char[] chave,
			char[] cod){
		
		xmlContingencia = new OperacoesXMlContingencia();
		// Number, series and CNPJ come from the submitted XML. Key, code and protocol come from
		// the reply below.
		xmlContingencia.sepraraInfoXML(xmlEnvio, cnpj, serie, nnf);
		Element elementMigrate;
		Document doc;

		SAXBuilder builder = new SAXBuilder();

		char[] chaveXML = new char[200];

		try {

			// Construir o xml para que possa ser lido pelo jdom
			if((tipoAmb != 1) && (tipoAmb != 2)){
				Document doc1 = builder.build(new StringReader("<migrate>"+ xmlWS
						+ "</migrate>"));
				elementMigrate = doc1.getRootElement();

				// For fragments the key is taken from configuration; for full replies, from
				// DocChaAcesso.
				chaveXML = pesquisarValor("NFCE\\ChaveAcesso").trim().toCharArray();

			}
			else{
				doc = builder.build(new StringReader(xmlWS));
				elementMigrate = doc.getRootElement();

				chaveXML = elementMigrate.getChildText("DocChaAcesso").toCharArray();
			}  			

			char[] codXML = elementMigrate.getChild("Situacao").getChildText("SitCodigo").toCharArray();
			char[] protocoloXML = elementMigrate.getChildText("DocProtocolo").toCharArray();

			String codigoStr = String.valueOf(codXML);

			// The protocol is copied to the caller only for accepted codes; key and code are
			// always copied.
			if (codigoStr.equals("100") 
					|| codigoStr.equals("101")
					|| codigoStr.equals("102")
					|| codigoStr.equals("150")
					|| codigoStr.equals("109")) {

				for(int i = 0; i < protocoloXML.length; i++){
					protocolo[i] = protocoloXML[i];
				}
			}
			else{
				serie = null;
				nnf = null;
			}

			for(int i = 0; i < chaveXML.length; i++){
				chave[i] = chaveXML[i];
			}

			for(int i = 0; i < codXML.length; i++){
				cod[i] = codXML[i];
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Procura e decifra o primeiro xml de contingencia com a extensao
	 * informada.
	 * 
	 * @return 0 - xml decifrado, 1 - nome do arquivo
	 */
	public String[] procuraDescripto(String extensao){

		ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();
		String[] resp = new String[2];

		// Only the first file found is decoded, using the stored issuer CNPJ as key.
		String[] nomesxmlEncontrado = lerArquivosMesmaExt(extensao, xmlLidos);

		if(nomesxmlEncontrado.length == 0){
			throw new TelleviaException("Não existem notas em contingência.");
		}
		
		String cnpj = pesquisarValor("EMIT\\CNPJ");

		resp[0] = descriptografarContOff(xmlLidos.get(0), cnpj);
		resp[1] = nomesxmlEncontrado[0]; 

		return resp;

	}

	/**
	 * Retorna arraylist com os xml decifrados e os nomes dos arquivos lidos.
	 *
	 */
	public ArrayList<String[]> procuraDescripto(int iQtdDocsContingencia, String extensao){

		ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();
		ArrayList<String[]> retornos = new ArrayList<String[]>();

		String[] nomesxmlEncontrado = lerArquivosMesmaExt(extensao, xmlLidos);

		if(nomesxmlEncontrado.length == 0){
			throw new TelleviaException("Não existem notas em contingência.");
		}

		String cnpj = pesquisarValor("EMIT\\CNPJ");

		// A count of 0 or more than the files found means all of them. Example: with 5 files, 0
		// gives 5, 3 gives 3 and 9 gives 5.
		iQtdDocsContingencia = (iQtdDocsContingencia == 0 || iQtdDocsContingencia > xmlLidos.size())?xmlLidos.size(): iQtdDocsContingencia;

		String[] resp = new String[iQtdDocsContingencia];

		for(int i = 0; i < iQtdDocsContingencia; i++){
			resp[i] = descriptografarContOff(xmlLidos.get(i), cnpj);
		}		

		// Element 0 holds the decoded XMLs up to the count. Element 1 holds every file name found,
		// which may be longer.
		retornos.add(resp);
		retornos.add(nomesxmlEncontrado);

		return retornos;
	}
	
	/**
	 * Responsavel por verificar o retorno do webservice, apagar o arquivo
	 * de contingencia e armazenar o retorno em um arquivo de texto.
	 * 
	 * @param xmlEnvio
	 *            - string com o xml que foi enviado/gerado em contingencia
	 * @param xmlWS
	 *            - string com o xml de retorno do sefaz
	 * @param nomeArquivo
	 *            - arquivo de contingencia
	 * @param tipoAmb
	 *            - tipo de ambiente
	 */
	public void verificaRetornoCont(String xmlEnvio, String xmlWS, String nomeArquivo, int tipoAmb){

		String retornoPersistencia = "";

		try{		
			// A missing log file just starts the log empty.
			retornoPersistencia = lerArquivoTexto("RetornoWSContingencia.txt");
		}
		catch(TelleviaException e){
			//Nao importa
		}

		// The contingency file is deleted only when the reply is accepted. Either way the reply is
		// appended to the log.
		try{
			verificaCodigo(tipoAmb, xmlWS);
			apagarArquivo(nomeArquivo);
		}
		catch(TelleviaException exc){
			//Nao importa
			exc.getMessage();
		}

		retornoPersistencia = retornoPersistencia+xmlWS+"\n";

		gerarArquivo(retornoPersistencia, "RetornoWSContingencia.txt");
	}

	/**
	 * Responsavel por verificar os retornos do webservice, apagar os arquivos
	 * de contingencia e armazenar os retornos em um arquivo de texto.
	 * 
	 * @param iQtdDocsContingencia
	 *            - quantidade de documentos
	 * @param tipoAmb
	 *            - tipo de ambiente
	 * @param xmlRetorno
	 *            - xml de retorno do sefaz de cada documento
	 * @param nomesxmlEncontrado
	 *            - arquivos de contingencia
	 */
	public void verificaRetornoCont(int iQtdDocsContingencia, int tipoAmb, String[] xmlRetorno, String[] nomesxmlEncontrado){

		String retornoPersistencia = "";
		// This local array shadows the inherited erro field, so the status field is not touched
		// here.
		String erro[] = new String[iQtdDocsContingencia];
		int qtdNotasRecusadas = 0;

		try{		
			retornoPersistencia = lerArquivoTexto("RetornoWSContingencia.txt");
		}
		catch(TelleviaException e){
			//Nao importa
		}
		// The index i pairs each reply with its file, so both arrays must hold at least
		// iQtdDocsContingencia entries.
		for(int i = 0; i < iQtdDocsContingencia; i++){
			try{
				verificaCodigo(tipoAmb, xmlRetorno[i]);
				apagarArquivo(nomesxmlEncontrado[i]);
			}
			catch(TelleviaException exc){
				erro[qtdNotasRecusadas] = nomesxmlEncontrado[i]+"-"+exc.getMessage();
				qtdNotasRecusadas++;
			}
			retornoPersistencia = retornoPersistencia+xmlRetorno[i]+"\n";		
		}
		gerarArquivo(retornoPersistencia, "RetornoWSContingencia.txt");
		// Throws only after the log is written, so every reply is recorded. Failures are listed as
		// "file-message|".
		if(qtdNotasRecusadas>0){		
			String respostaErros = "";
			for(int i = 0; i < qtdNotasRecusadas ; i++){
				respostaErros += erro[i]+"|"; 
			}
			throw new TelleviaException("Alguma(s) nota(s) não foram autorizada(s). Chave(s) de acesso(s) e retorno WS: "+respostaErros);
		}
	}

	/**
	 * Retorna o valor da informação estendida
	 * 
	 * @param indice
	 *            - indice da informação:
	 * 1 - valor nota
	 * 2 - nitem compra ou nnf da nfce/cfe
	 * 3 - chaveAcesso
	 * 4 - protocolo 
	 * 5 - serie
	 * 6 - data autorizacao
	 * 7 - digestValue
	 * @param retorno
	 *            - ponteiro de retorno
	 */
	public void retornarInfoEstendida(String indice, char[] retorno) {

		// The index is parsed before the try. The caller's array must be at least as long as the
		// stored value.
		int indice_int = Integer.valueOf(indice);

		try {
			char[] valorInfor = this.indicesInfoEst[indice_int].toCharArray();

			for (int i = 0; i < valorInfor.length; i++) {
				retorno[i] = valorInfor[i];
			}

		} catch (TelleviaException exc) {
			if((indice_int >= 8) || indice.equals("")){
				erro = -99;
				throw new TelleviaException("Par\u00E2metro inv\u00E1lido ou ponteiro nulo de parametro");
			}
			erro = 0;
			throw new TelleviaException("Erro encontrado durante a execução do método.");
		}

		erro = 1;
	}	

	/**
	 * Retorna o estado em que a nfce/cfe se encontra (CONFIGURACAO\\EstadoCFe).
	 * 
	 * 0 - Vazio
	 * 1 - Abrir
	 * 2 - Vender
	 * 3 - Totalizar
	 * 4 - Pagar
	 * 
	 * @return Caso encontrado algum erro, retornará 0
	 */
	public int retornarEstadoNFCe(){
		int estado;

		try{
			// Any lookup failure is reported as state 0.
			estado =  Integer.valueOf(pesquisarValor("CONFIGURACAO\\EstadoCFe"));
		}
		catch(TelleviaException exc){
			estado = 0;
		}

		return estado;
	}


	/**
	 * Funcao reponsavel por gerar o xml para ser enviado para o servidor, para
	 * fazer uma consulta
	 * 
	 *  @param pszTipoIntervalo
	 *            - Descrição: Tipo de intervalo o qual se deseja consultar.
	 *            <DATA> --> Por data ou intervalo de datas <NUM> --> Por n\u00BA e
	 *            série <CHAVE> --> Por chave da NFCe/NFe
	 *  @param pszInic
	 *            - Descrição: Caso pszTipoIntervalo seja "DATA", deve ser
	 *            informado nesta variável a data inicial do intervalo. (No formato
	 *            DDMMAAAA). Caso seja "NUM", deve ser informado nesta variável o
	 *            número inicial do intervalo.
	 *  @param pszFim
	 *            - Descrição: Caso pszTipoIntervalo seja "DATA", deve ser
	 *            informado nesta variável a data final do intervalo. (No formato
	 *            DDMMAAAA). Caso seja "NUM", deve ser informado nesta variável o
	 *            número final do intervalo.
	 *  @param pszSerie
	 *            - Descrição: Caso seja "NUM", deve ser informado nesta
	 *            variável a série do intervalo.
	 *  @param pszChaveAcesso
	 *            - Descrição: Caso seja "CHAVE", deve ser informado nesta
	 *            variável a chave da nota.
	 * @return String contendo o XML
	 * 
	 * @throws TelleviaException
	 */
	public String consultaNFCe(String pszTipoIntervalo, String pszInic,
			String pszFim, String pszSerie, String pszChaveAcesso) {

		OperacoesXMLConsulta gs_consul = new OperacoesXMLConsulta();
		String xml = "";

		try {

			if (pszTipoIntervalo.equals("DATA")) {

				String dataIni;
				String dataFim;

				// Turns DDMMAAAA into "AAAA-MM-DDT00:00:01" for the start and "...T23:59:59" for
				// the end, so whole days are covered.
				dataIni = pszInic.substring(4, 8) + "-" + pszInic.substring(2, 4) + "-" + pszInic.substring(0,2) + "T00:00:01";
				dataFim = pszFim.substring(4, 8) + "-" + pszFim.substring(2, 4) + "-" + pszFim.substring(0, 2) + "T23:59:59";

				xml = gs_consul.gerarXmlConsulta("0", "0", "0", "", dataIni,
						dataFim);

			} 
			else if (pszTipoIntervalo.equals("CHAVE")) {

				xml = gs_consul.gerarXmlConsulta("0", "0", "0", pszChaveAcesso,
						"", "");

			}
			else if(pszTipoIntervalo.equals("NUM")){
				xml = gs_consul.gerarXmlConsulta(pszInic, pszFim, pszSerie, "",
						"", "");

			}
			else{
				// An unrecognised interval type builds the query with every field zero or blank.
				xml = gs_consul.gerarXmlConsulta("0", "0", "0", "", "", "");
			}

			return xml;
		} catch (TelleviaException exc) {
			erro = -2;
			throw new TelleviaException(exc.getMessage());
		}
	}

	/**
	 * Builds the query XML used to reprint a note. With all three blank it uses the stored access
	 * key; number and series must be given together or both left blank.
	 */
	public String consultaNFCe_ReImprimir(String psznNF, String pszSerie, String pszChaveAcesso) {

		OperacoesXMLConsulta gs_consul = new OperacoesXMLConsulta();
		String xml = "";

		try {

			if(psznNF.equals("") && pszSerie.equals("") && pszChaveAcesso.equals("")){
				pszChaveAcesso = pesquisarValor("NFCE\\ChaveAcesso");
			}
			else if((psznNF.equals("") && !pszSerie.equals("")) || (!psznNF.equals("") && pszSerie.equals(""))){
				throw new TelleviaException("Erro na quantidade de parâmetros informados.");
			}

			xml = gs_consul.gerarXmlConsulta(psznNF, pszSerie, pszChaveAcesso);

			return xml;
		} catch (TelleviaException exc) {
			erro = -2;
			throw new TelleviaException(exc.getMessage());
		}
	}

	/**
	 * Compara a data/hora do servidor (12º filho do xml de retorno) com a do
	 * aparelho, retornando as diferenças de ano, mes, dia, hora e minuto.
	 */
	public void retornaConfHora(String xmlRet, char[] resposta) {

		// Device time in the same yyyyMMddHHmm layout as the server value built below.
		String dataAndroid = new SimpleDateFormat("yyyyMMddHHmm")
		.format(new Date(System.currentTimeMillis()));
		String dataServ;
		int[] dataServArray = new int[5], dataAndroidArray = new int[5];
		int resultado = 0;

		String retornoResult = "";

		try {
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(new StringReader(xmlRet));
			Element elementMigrate = doc.getRootElement();
			List<Element> lista = elementMigrate.getChildren();

			// The 12th child of the reply is taken. "-03:00" and the separators are removed,
			// leaving yyyyMMddHHmm for the slices below.
			dataServ = lista.get(11).getText().replace("-03:00", "")
			.replace("-", "").replace(":", "").replace(" ", "")
			.replace("T", "");

			dataServArray[0] = Integer.valueOf(dataServ.substring(0, 4));
			dataServArray[1] = Integer.valueOf(dataServ.substring(4, 6));
			dataServArray[2] = Integer.valueOf(dataServ.substring(6, 8));
			dataServArray[3] = Integer.valueOf(dataServ.substring(8, 10));
			dataServArray[4] = Integer.valueOf(dataServ.substring(10, 12));

			dataAndroidArray[0] = Integer.valueOf(dataAndroid.substring(0, 4));
			dataAndroidArray[1] = Integer.valueOf(dataAndroid.substring(4, 6));
			dataAndroidArray[2] = Integer.valueOf(dataAndroid.substring(6, 8));
			dataAndroidArray[3] = Integer.valueOf(dataAndroid.substring(8, 10));
			dataAndroidArray[4] = Integer.valueOf(dataAndroid.substring(10, 12));

			// Each field gives the device value minus the server value with an explicit sign.
			// Example: hour 12 vs 12 and minute 30 vs 35 give "+0-5".
			for (int j = 0; j < dataAndroidArray.length; j++) {

				resultado = dataAndroidArray[j] - dataServArray[j];

				if (resultado > 0)
					retornoResult += "+" + resultado;
				else if (resultado < 0)
					retornoResult += resultado;
				else
					retornoResult += "+0";
			}

			char[] resp = retornoResult.toCharArray();

			// The caller's array must hold the whole signed string.
			for (int i = 0; i < resp.length; i++) {
				resposta[i] = resp[i];
			}

			erro = 1;

		} catch (Exception exc) {
			erro = -2;
			throw new TelleviaException(exc.getMessage());
		}

	}

	/**
	 * Retorna as informações do xml, onde tem em campos de códigos separados pelo o
	 * sinal de mais "+". esses códigos estão apresentados abaixo pela numeração
	 * 
	 * 0 - Todos 1 - <DocSitDescricao> 2 - <DocSitCodigo> 3 - <DocXML> 4 - <DocDataEmissao> 5 -
	 * Nao implementado 6 - <DocCNPJDestinatario> 7 - <DocVlrTotal> 8 - <DocModelo>
	 * 9 - <DocNumero> 10 - <DocSerie> 11 -<DocChaAcesso> 12 - <dhRecbto> 13 -
	 * <DocProtocolo> 14 - XML e danfe com base64
	 * 
	 * Exemplo: 1+2 ele retornaria as informações de DocSitDescricao e
	 * DocSitCodigo.
	 */	
	public char[] consultaInfoRetorno(String xmlRet, String codigoStr) {
		try {
			String[] codigosSeparados = codigoStr.split("\\+");

			int qtdCodigosPassado = codigosSeparados.length;
			int ocorrencia= 0;

			codigoStr = "+"+codigoStr+"+";

			StringBuilder retornostr = new StringBuilder();

			// A 0 anywhere in the list, found through the "+0+" search, returns every code from 0
			// to 14; 0 and 5 add nothing.
			String procRepita = "(.*?)\\+0\\+(.*?)"; //Entrando aqui, eh porque foi passado o 0 que eh tudo
			Pattern p = Pattern.compile(procRepita);
			Matcher m = p.matcher(codigoStr);

			if(m.find()){
				for(int i = 0; i <= 14; i++){
					retornostr.append(separarCod(i, xmlRet));
				}
			}
			else{
				// Each code is emitted once. Example: "1+2+1" becomes "+1+2+1+". Code 1 is found
				// twice, so every "+1+" is replaced, leaving "+2+" and appending code 1 once. Code
				// 2 follows, and the last 1 finds nothing.
				for(int i = 0; i < qtdCodigosPassado; i++){
					procRepita = "(.*?)\\+"+codigosSeparados[i]+"\\+(.*?)";
					p = Pattern.compile(procRepita);
					m = p.matcher(codigoStr);

					while(m.find()){
						if(++ocorrencia > 1){
							codigoStr = codigoStr.replace("+"+codigosSeparados[i]+"+", "+");
						}
					}

					if(ocorrencia!=0){// codigo encontrado
						ocorrencia = 0;
						retornostr.append(separarCod(Integer.valueOf(codigosSeparados[i]), xmlRet));
					}
				}
			}
			// Trimmed so that empty results from failed codes leave no padding.
			char[] resp = retornostr.toString().trim().toCharArray();

			return resp;

		} catch (Exception exc) {
			throw new TelleviaException(exc.getMessage());
		}
	}

	/**
	 * Método reponsavel somente por separar os dados do xml de consulta, de
	 * acordo com o código informado.
	 * 
	 * @param codigo
	 *            - código da informação
	 * @param xmlRet
	 *            - xml de retorno da consulta
	 */
	public String separarCod(int codigo, String xmlRet) {
		String retornostr = "";


		try {
			SAXBuilder builder = new SAXBuilder();
			// The XML is parsed again on every call, once per requested code.
			Document doc = builder.build(new StringReader(xmlRet));

			Element elementMigrate = doc.getRootElement();
			switch (codigo) {

			case 1:
				retornostr = "<DocSitDescricao>"+elementMigrate.getChildText("DocSitDescricao")+"</DocSitDescricao>";
				break;				
			case 2:
				retornostr = "<DocSitCodigo>" + elementMigrate.getChildText("DocSitCodigo") + "</DocSitCodigo>";
				break;
			case 3:
				retornostr = "<DocXML>" + elementMigrate.getChildText("DocXML") + "</DocXML>";
				break;
			case 4:
				retornostr = "<DocDataEmissao>"+ elementMigrate.getChild("Resumo").getChildText("DocDataEmissao") + "</DocDataEmissao>";
				break;
			case 6:
				retornostr = "<DocCNPJDestinatario>" + elementMigrate.getChild("Resumo").getChildText("DocCNPJDestinatario") + "</DocCNPJDestinatario>";
				break;
			case 7:
				retornostr = "<DocVlrTotal>"+elementMigrate.getChild("Resumo").getChildText("DocVlrTotal")+"</DocVlrTotal>";
				break;
			case 8:
				retornostr = "<DocModelo>"+elementMigrate.getChildText("DocModelo")+"</DocModelo>";
				break;
			case 9:
				retornostr = "<DocNumero>"+elementMigrate.getChildText("DocNumero")+"</DocNumero>";
				break;
			case 10:
				retornostr = "<DocSerie>"+elementMigrate.getChildText("DocSerie")+"</DocSerie>";

				break;
			case 11:
				retornostr = "<DocChaAcesso>"+elementMigrate.getChildText("DocChaAcesso")+"</DocChaAcesso>";				
				break;
			case 12:
				retornostr = "<dhRecbto>"+elementMigrate.getChildText("dhRecbto")+"</dhRecbto>";
				break;
			case 13:
				retornostr = "<DocProtocolo>"+elementMigrate.getChildText("DocProtocolo")+"</DocProtocolo>";				
				break;
			case 14:
				// Code 14 writes EnvioWSConsulta.xml and renders both the DANFE and the XML as
				// PDFs named after the third decoded value. It returns "".
				StringBuffer buf =  new StringBuffer();
				String[] xml =  XmlBase64ParaUtf(xmlRet);
				gerarArquivo(xml[0],"EnvioWSConsulta.xml");

				String qrCode = gerarArquivoFormatadoPDF_Nfce("EnvioWSConsulta.xml",xml[1],buf);							
				gerarPdf(String.valueOf(buf), xml[2]+"_DANFE",qrCode);

				gerarPdf(xml[0], xml[2]+"_XML");

				break;
			default:
				break;
			}

		} catch (Exception exc) {
			// Any failure, including a missing Resumo, makes the code return "".
			exc.getMessage();
		}


		return retornostr;
	}

	/**
	 * Gera a identificacao (ide/emit) no xml de envio e, quando informado,
	 * o destinatario.
	 * 
	 * @param abertura
	 *            - Dados da abertura na persistencia
	 * @return numero da nota
	 */
	int abrirNfceXML(String[] abertura) throws TelleviaException {
		try {
			// The shared builder from Objetos.getInstance(42) is used by every step of
			// gerarXmlEnvio.
			ElementosXmlEnvio gs_danfe = (ElementosXmlEnvio) Objetos.getInstance(42);

			String chaveAcesso = montarChaveAcesso();
			int numNF;

			try {

				// If binding fails, a new builder is created and binding is retried once; the new
				// builder is the one used for the consumer below.
				numNF = gs_danfe.vincularIdeEmit(chaveAcesso);

			} catch (Exception exc) {
				gs_danfe = new ElementosXmlEnvio();
				numNF = gs_danfe.vincularIdeEmit(chaveAcesso);
			}

			if (abertura[0] != null && abertura[0] != "") {
				gs_danfe.vincularDest(abertura);
			}		

			return numNF;

		} catch (TelleviaException exc) {
			throw new TelleviaException("Erro ao gerar abertura no xml de envio: "+ exc.getMessage());
		}
	}

	/**
	 * Gera um item de venda (det) no xml de envio.
	 * 
	 * @param venda
	 *  	- Dados da venda na persistencia
	 * @param listaIcms
	 * 		- tags de ICMS configuradas para o item, ou null.
	 * @param nItem
	 * 		- numero do item
	 */	
	void venderNfceXML(String[] abertura, String[] venda, String[] listaIcms, int nItem) throws TelleviaException {

		// Placeholder objects are passed when the builder has no PIS, COFINS or ICMS choice.
		Object icms = new Object();
		Object pis = new Object();
		Object cofins = new Object();

		try {

			ElementosXmlEnvio gs_danfe = (ElementosXmlEnvio) Objetos.getInstance(42);

			xmlAuxi.lerXmlAuxiliar();

			if (listaIcms == null) {

				if (!gs_danfe.escolha_icms.equals("")){
					icms = xmlAuxi.escolherObj(gs_danfe.escolha_icms);
				}

				if (!gs_danfe.escolha_pis.equals("")){
					pis = xmlAuxi.escolherObj(gs_danfe.escolha_pis);
				}

				if (!gs_danfe.escolha_cofins.equals("")){
					cofins = xmlAuxi.escolherObj(gs_danfe.escolha_cofins);
				}

				gs_danfe.vincularDet(abertura, venda, icms, pis,
						cofins, nItem, false);

				nItem++;
			} else {

				// The second-to-last entry holds "ICMS#xx". Only 00, 40 and 60 are handled; any
				// other value leaves icms as the placeholder.
				String tipoIcms = listaIcms[listaIcms.length-2].replace("ICMS#", "").replace("|", "");

				if(tipoIcms.equals("00")){
					icms = xmlAuxi.escolherObj("ICMS00");

					// The choice is stored on the shared builder, so later items without their own
					// ICMS line use this type too.
					gs_danfe.escolha_icms = "ICMS00";

					xmlAuxi.o_00.setorig(procurarTagPersistencia("pszOrig", listaIcms));
					xmlAuxi.o_00.setCST(procurarTagPersistencia("pszCST", listaIcms));
					xmlAuxi.o_00.setModBC(procurarTagPersistencia("pszModBC", listaIcms));
					xmlAuxi.o_00.setpICMS(procurarTagPersistencia("pszpICMS", listaIcms));
				}
				else if(tipoIcms.equals("40")){
					icms = xmlAuxi.escolherObj("ICMS40");

					gs_danfe.escolha_icms = "ICMS40";

					String pszvICMSDeson;
					String pszMotDesICMS;

					pszvICMSDeson = procurarTagPersistencia("pszvICMSDeson", listaIcms);
					pszMotDesICMS = procurarTagPersistencia("pszMotDesICMS", listaIcms);

					xmlAuxi.o_40.setorig(procurarTagPersistencia("pszOrig", listaIcms));
					xmlAuxi.o_40.setCST(procurarTagPersistencia("pszCST", listaIcms));
					if(!pszMotDesICMS.equals("")){
						xmlAuxi.o_40.setMotDesICMS(pszMotDesICMS);	
					}
					if(!pszvICMSDeson.equals("")){
						xmlAuxi.o_40.setvICMS(pszvICMSDeson);
					}					
				}
				else if(tipoIcms.equals("60")){
					icms = xmlAuxi.escolherObj("ICMS60");

					gs_danfe.escolha_icms = "ICMS60";

					String pszvBCSTRet;
					String pszvICMSSTRet;

					pszvBCSTRet = procurarTagPersistencia("pszvBCSTRet", listaIcms);
					pszvICMSSTRet = procurarTagPersistencia("pszvICMSSTRet", listaIcms);

					xmlAuxi.o_60.setorig(procurarTagPersistencia("pszOrig", listaIcms));
					xmlAuxi.o_60.setCST(procurarTagPersistencia("pszCST", listaIcms));
					if(!pszvBCSTRet.equals("")){
						xmlAuxi.o_60.setvBCSTRet(pszvBCSTRet);
					}
					if(!pszvICMSSTRet.equals("")){
						xmlAuxi.o_60.setvICMSSTRet(pszvICMSSTRet);
					}
				}

				gs_danfe.vincularDet(abertura, venda, icms, pis,
						cofins, nItem, true);

				nItem++;

				// The auxiliary data is reloaded after the item, as at the start of each call.
				xmlAuxi.lerXmlAuxiliar();
			}
		} catch (TelleviaException exc) {
			throw new TelleviaException("Erro ao gerar venda no xml de envio: "
					+ exc.getMessage());
		}
	}

	/**
	 * Método responsável por gerar a totalização no xml de envio
	 * 
	 * @param transp
	 *            - quando verdadeiro, tambem vincula a transportadora
	 */
	void totalizarNfceXML(boolean transp) throws TelleviaException {
		try {

			ElementosXmlEnvio gs_danfe = (ElementosXmlEnvio) Objetos.getInstance(42);

			// Totals must follow all items, because vincularTotal runs after every det has been
			// added.
			gs_danfe.vincularTotal();

			if(transp){
				gs_danfe.vincularTransp(persTransp);
			}

		} catch (TelleviaException exc) {
			throw new TelleviaException("Erro ao gerar totalização no xml de envio: "+ exc.getMessage());
		}
	}

	/**
	 * Binds persTransp alone, the same call totalizarNfceXML makes when its flag is set. It needs
	 * separarListasPersistencia to have run.
	 */
	void infTranspNfceXML() throws TelleviaException {
		try {

			ElementosXmlEnvio gs_danfe = (ElementosXmlEnvio) Objetos.getInstance(42);

			gs_danfe.vincularTransp(persTransp);			

		} catch (TelleviaException exc) {
			throw new TelleviaException("Erro ao vincular transportadora no xml de envio: "+ exc.getMessage());
		}
	}

	/**
	 * Método responsável por gerar o pagamento no xml de envio
	 * 
	 * @param pagamento
	 *            - Dados do pagamento na persistencia
	 * @param nPag
	 *            - quantidade de pagamentos
	 */
	void pagarNfceXML(String[] pagamento, int nPag) throws TelleviaException {
		try {

			ElementosXmlEnvio gs_danfe = (ElementosXmlEnvio) Objetos.getInstance(42);

			// Called once for each payment line, in persistence order.
			gs_danfe.vincularPagamento(pagamento);			

		} catch (TelleviaException exc) {
			throw new TelleviaException("Erro ao gerar pagamento no xml de envio: "
					+ exc.getMessage());
		}
	}

	/**
	 * Método responsável por gerar o final da confecção do xml de envio e
	 * grava-lo em "EnvioWS.xml".
	 * 
	 * @param encerra
	 *            - Dados do encerramento na persistencia
	 */
	String encerrarNfceXML(String[] encerra) throws TelleviaException {
		// EnvioWS.xml in external storage is always recreated empty before writing.
		File xmlMap = new File(Environment.getExternalStorageDirectory(), "EnvioWS.xml");

		try {
			if (!xmlMap.exists()) {
				xmlMap.createNewFile();
			} else {
				xmlMap.delete();
				xmlMap.createNewFile();
			}
			ElementosXmlEnvio gs_danfe = (ElementosXmlEnvio) Objetos.getInstance(42);

			Document doc = new Document();

			Element elemCopy;
			// If closing fails or the element cannot become the root, a detached clone of the NFe
			// element is used instead.
			try{
				gs_danfe.vincularEncerramento(encerra);

				doc.setRootElement(gs_danfe.NFe);				
			}
			catch(Exception e){

				elemCopy = gs_danfe.NFe.clone();
				elemCopy.detach();
				doc.setRootElement(elemCopy);
			}

			XMLOutputter xout = new XMLOutputter();

			// The same document is written to the file and returned as a string.
			FileWriter arquivo = new FileWriter(xmlMap);

			xout.output(doc, arquivo);

			gs_danfe = new ElementosXmlEnvio();
			// The shared builder is renewed after output, so the next note starts from a fresh
			// builder.
			Objetos.renovarGsDanfe();

			String xmlFinal = xout.outputString(doc);

			return xmlFinal; 
		} catch (Exception exc) {
			throw new TelleviaException("Erro ao gerar encerramento no xml de envio: "+exc.getMessage());
		}
	}

	/*****************************************************************************************************************************************************************************************/

	// ###### métodos complementares ######

	public String arrumarAcento(String texto) {

		// Maps accented vowels and Ç/ç to their plain letters, in both cases; other characters are
		// left as they are.
		texto = texto.replaceAll("À|Á|Â|Ã|Ä", "A");
		texto = texto.replaceAll("à|á|â|ã|ä", "a");

		texto = texto.replaceAll("È|É|Ê|Ë", "E");
		texto = texto.replaceAll("è|é|ê|ë", "e");

		texto = texto.replaceAll("Ì|Í|Î|Ï", "I");
		texto = texto.replaceAll("ì|í|î|ï", "i");

		texto = texto.replaceAll("Ò|Ó|Ô|Õ|Ö", "O");
		texto = texto.replaceAll("ò|ó|ô|õ|ö", "o");

		texto = texto.replaceAll("Ù|Ú|Û|Ü", "U");
		texto = texto.replaceAll("ù|ú|û|ü", "u");

		texto = texto.replaceAll("Ç", "C");
		texto = texto.replaceAll("ç", "c");

		return texto;
	}

	// ############ EXCEPTIONS DA CLASSE ############

	/**
	 * Validação dos parametros de impressão. Retorna o conteúdo do arquivo
	 * de retorno do WebService, quando informado.
	 */
	public String validaImpParam(String pszPathXMLVenda,
			String pszPathRetornoWS, String pszLinkQrCode, int iNumColunas,
			String nomeImpressora, int iTipoNF, String pszParametros) {

		String xmlRetornoWS = "";

		// The reply file is read first, so a missing file fails before any parameter check.
		if (pszPathRetornoWS != "") {
			xmlRetornoWS = lerArquivoTexto(pszPathRetornoWS);
		}

		// Digit checks use the printed length: 100 columns ("100") is rejected, while -5 ("-5")
		// passes.
		if (pszPathXMLVenda.equals("")
				|| String.valueOf(iNumColunas).length() > 2
				|| String.valueOf(iTipoNF).length() > 2
				|| pszLinkQrCode.length() > 500 || pszParametros.length() > 500)
			throw new TelleviaException("Erro no preenchimento dos parâmetros.");

		if (iTipoNF < 1 || iTipoNF > 5)
			throw new TelleviaException("Valor iTipoNF apenas entre 1 e 5.");

		return xmlRetornoWS;
	}

	private void log(int level, String msgTrace) {
		// Every message is tagged with originLog at the given level.
		TelleviaLogger.getReference().log(level, originLog, msgTrace);
	}

}
