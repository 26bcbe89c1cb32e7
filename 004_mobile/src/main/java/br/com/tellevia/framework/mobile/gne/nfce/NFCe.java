/*
 * Runs a Brazilian NFC-e sale on an Android device, from validating each step to building the
 * signed-ready XML and its printed and PDF forms. Opening, items, tax setup, totalization,
 * payment, transport and closing are each checked by a Persistencia subclass and stored as one
 * line of a persistence file. gerarXmlEnvio then reads those lines back, spreads any totalization
 * discount or surcharge over the items and feeds the shared Xml_ElementosEnvioNFCe builder, which
 * is written to EnvioWS.xml. Other methods build cancel, void and query XML, store and read
 * contingency files with a CNPJ-keyed byte transform, format DANFE layouts and read printer
 * status. State moves between calls through inherited fields such as erro, retWS, indicesInfoEst
 * and totalInfoEst, and through configuration values, notably CONFIGURACAO\EstadoCFe, which the
 * sale steps advance.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.graphics.Bitmap;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Processos;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlCanc;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlConsulta;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlContingencia;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlInutilizacao;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlRetorno;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Xml_ElementosEnvioNFCe;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

public class NFCe extends Utils {

	/**
	 * Passed as the origin tag on every log line that the log override at the end of the class
	 * writes.
	 */
	private String originLog = "NFCE";
	
	/* STRING PREPARAR LISTAS*/
	private String[] persAbertura, persVenda, persTotaliza, persPag, persEncerra, persTransp, persConfigPis;
	/**
	 * Scratch for the tax fragment of the sale line being split, cleared again for every sale
	 * line.
	 */
	private String persConfigImp = "";
	/**
	 * One string per sold item whose line carried "IMP" segments: those segments followed by
	 * "|Nitem#n|", so that verificarValoresEGerarDescAcresc can recover the item position n.
	 */
	private ArrayList<String> listaImposto;
	/**
	 * listaVenda keeps one field array per sold item, in file order, and its entries are rewritten
	 * in place when a totalization adjustment is spread. listaPag keeps one array per payment
	 * line.
	 */
	private ArrayList<String[]> listaVenda, listaPag, listaPis;

	/* PARAMETROS */
	private HashMap<String, String> parametrosAdicionais = new HashMap<String, String>();

	/* OBJETO XML AUXILIAR */
	public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(74); // cria um objeto XML Auxiliar global para guardar alguns dados necessarios
	
	/**
	 * Only identificarTranspNFCePersistencia sets this, and only to true, after the carrier data
	 * passes processar. totalizarNfceXML reads it through gerarXmlEnvio.
	 */
	boolean transpInformada = false; //Verifica se transportadora foi informada

	/**
	 * verificarValorNota fills vNF with the sum of the item net values, and vbc with the last
	 * item's net value. verificarValoresEGerarDescAcresc divides by vNF, so totalization must run
	 * on this same instance before gerarXmlEnvio.
	 */
	double vNF = 0.0, vbc=0.0;		

	/* PROCESSOS */
	Processos objProcessos;
	Persistencia objPersistencia;
	Op_XmlContingencia xmlContingencia;

	/* LAYOUT*/
	Layout objlay;
	
	/*INFO ESTENDIDA AUXILIAR */
	private int nItemInfoEst = 0;

	public Bitmap qrCodeBM;

	public String retornoWS;

	// Monta no buffer o layout de impressao do DANFE da NFC-e; opcionalmente salva o DANFE em PDF.

	public void gerarArquivoFormatado_Nfce (String strPathXML, String strBufferRetornoWS, StringBuffer strBufferImpressao, String modeloImpressora, String linkQRCode) {

		// Only TelleviaException is converted here, to erro -99 and a generic message. Other
		// runtime exceptions from the layout pass through unchanged.
		try {
			log(1, "ImprimirNF_NFCe()");

			objlay = new Layout();
			// A new Layout is loaded from the sale XML and the web-service return every time. The
			// value it returns is the environment type that every later layout call needs.
			int tipoAmb = objlay.inicializaProcesso(modeloImpressora, strPathXML, "", strBufferRetornoWS);

			// When the eighth ide value is "9", which is the value contingencia() writes to
			// IDE\tpEmis, two copies are printed with a dashed line between them. trataLayoutNonus
			// splits the result on that same dashed line.
			if(objlay.retIde.get(7).equals("9")){

				objlay.xmlVenda(strBufferImpressao, 1, tipoAmb, listaPag, parametrosAdicionais,linkQRCode);

				strBufferImpressao.append("--------------------------");
				strBufferImpressao.append("\n");

				objlay.xmlVenda(strBufferImpressao, 2, tipoAmb, listaPag, parametrosAdicionais,linkQRCode);

			}else{
				objlay.xmlVenda(strBufferImpressao, 1, tipoAmb, listaPag, parametrosAdicionais,linkQRCode);
			}

			// Only the exact value "1" turns on the PDF copy. That copy uses the unformatted
			// layout, not the printer buffer built above.
			String pdf = pesquisarValor("CONFIGURACAO\\SalvarDanfePDF", 1);

			if(pdf.equals("1")){

				// The PDF is named after the access key last saved by montarChaveAcesso, for
				// example "<key>_DANFE".
				String chave = pesquisarValor("NFCE\\ChaveAcesso", 1);

				StringBuffer danfeSemFormat = new StringBuffer();

				String qrCode = objlay.xmlVendaSemFormatacao(danfeSemFormat, 1, tipoAmb);

				gerarPdf(String.valueOf(danfeSemFormat), chave + "_DANFE", qrCode);
			}
			// The extra parameters are dropped after printing, so a change amount or message set
			// for this note is not printed on the next one.
			parametrosAdicionais = new HashMap<String, String>();


			// retWS is left as ten null entries. Methods that read it later, such as avisoErro,
			// need it filled again by a web-service return first.
			retWS = new String[10];
			erro = 1;

		}catch (TelleviaException exc) {
			erro = -99;
			throw new TelleviaException("Par\u00e2metro inv\u00e1lido ou ponteiro nulo de par\u00e2metro ");
		}

	}

	/**
	 * Loads the note either from a file path or from XML held in memory, and returns the QR code
	 * link the layout builds for it. separarCodCont uses the in-memory form with an empty path.
	 */
	public String gerarQRCodeNFCe(String strPathXML, String xmlMemoria, String strBufferRetornoWS, String modeloImpressora){
		try {
			log(1, "interno gerarQRCodeNFCe()");

			objlay = new Layout();
			int tipoAmb = objlay.inicializaProcesso(modeloImpressora, strPathXML, xmlMemoria, strBufferRetornoWS);

			erro = 1;
			return objlay.gerarQRCodeXMl(tipoAmb);
		}catch (TelleviaException exc){
			erro = -99;
			throw new TelleviaException("Par\u00e2metro inv\u00e1lido ou ponteiro nulo de par\u00e2metro ");
		}

	}

	/**
	 * Always initialises the layout with one fixed printer name and writes the unformatted DANFE
	 * into the caller's buffer. It returns the QR code text so the caller can put it into the PDF.
	 */
	public String gerarArquivoFormatadoPDF_Nfce (String strPathXML, String strBufferRetornoWS, StringBuffer strBufferImpressao) {

		try {
			objlay = new Layout();
			int tipoAmb = objlay.inicializaProcesso("TELLEVIA", strPathXML, "", strBufferRetornoWS);

			String qrCode = objlay.xmlVendaSemFormatacao(strBufferImpressao, 1, tipoAmb);

			retWS = new String[10];
			erro = 1;

			return qrCode;

		}catch (TelleviaException exc) {
			erro = -99;
			throw new TelleviaException("Par\u00e2metro inv\u00e1lido ou ponteiro nulo de par\u00e2metro ");
		}

	}

	//Cancelar NFCe

	public int cancelarNFCe(String nNf, String serie, String chaveAcesso, String protocolo, StringBuffer strBufferImpressao, String modeloImpressora, boolean contingencia){

		// Counts how many of the four identifying values are empty. The choice below depends only
		// on these counts, not on which value is missing.
		int numParametrosVazios=0, numParametrosPreenchidos = 0;

		String[] parametros = {nNf, serie, chaveAcesso, protocolo};

		for(int i = 0; i< parametros.length; i++){
			if(parametros[i].equals(""))
				numParametrosVazios++;
			else
				numParametrosPreenchidos++;
		}

		objlay = new Layout();
		// This overload receives only the printer model, because the cancel layout is built from
		// the values passed below and not from a sale XML.
		objlay.inicializaProcesso(modeloImpressora);

		// Normal mode: with three or four values filled, the values given are used, so any one may
		// be empty. With all four empty, the last note's number, series, protocol and key are read
		// from configuration. Any other mix throws.
		if(!contingencia){
			if(numParametrosPreenchidos == 4 ||numParametrosPreenchidos == 3){
				objlay.layoutImpressaoCanc(strBufferImpressao, nNf, serie, chaveAcesso, protocolo, false);
			}else{
				if(numParametrosVazios == 4){
					String nNF_str = pesquisarValor("IDE\\nNF", 1);
					String serie_str = pesquisarValor("IDE\\Serie", 1);
					String protocolo_str = pesquisarValor("NFCE\\ProtocoloAutorizacao", 1);
					String chaAcesso_str = pesquisarValor("NFCE\\ChaveAcesso", 1);

					objlay.layoutImpressaoCanc(strBufferImpressao, nNF_str, serie_str, chaAcesso_str, protocolo_str, false);
				}else{
					throw new TelleviaException("Favor preencher os parametros corretamente.");
				}
			}

		}else{
			// Contingency mode has no protocol. Exactly three filled values are used as given, and
			// four empty values fall back to configuration. Any other count prints nothing and
			// throws nothing.
			if(numParametrosPreenchidos == 3){
				objlay.layoutImpressaoCanc(strBufferImpressao, nNf, serie, chaveAcesso, "", true);

			}else{
				if(numParametrosVazios == 4){
					String nNF_str = pesquisarValor("IDE\\nNF", 1);
					String serie_str = pesquisarValor("IDE\\Serie", 1);
					String chaAcesso_str = pesquisarValor("NFCE\\ChaveAcesso", 1);

					objlay.layoutImpressaoCanc(strBufferImpressao, nNF_str, serie_str, chaAcesso_str, "", true);
				}
			}
		}
		// Returns the shared erro as earlier calls left it, because this method never sets it.
		return erro;
	}

	/**
	 * Splits a printed layout into four parts. Part 0 runs from the start through the first "QR
	 * Code". Part 1 is the rest of the first copy, up to the dashed divider, with the dashes
	 * removed. Parts 2 and 3 hold the second copy before and after its own "QR Code". Example: "A
	 * QR Code B\n" + dashes + "\nC QR Code D" gives "A QR Code", " B\n\n", "C QR Code" and " D".
	 */
	public String[] trataLayoutNonus(String layout){
		String[] layoutSeparado = new String[4];
		String aux, primQr;
		int divisor;

		primQr = "QR Code";

		int e = layout.indexOf(primQr);

		layoutSeparado[0] = layout.substring(0, e + primQr.length());

		// The dashed line is the one gerarArquivoFormatado_Nfce puts between the two contingency
		// copies.
		divisor = layout.indexOf("--------------------------");

		if(divisor != -1){
			// The extra 1 skips the newline that follows the dashes, so the second copy starts on
			// its own first character.
			divisor += "--------------------------".length() + 1;
			aux = layout.substring(divisor);

			e = aux.indexOf(primQr);

			layoutSeparado[2] = aux.substring(0, e + primQr.length());

			layoutSeparado[3] = aux.substring(e + primQr.length());
		}else{
			// With no divider, part 1 takes the rest of the layout and parts 2 and 3 stay null, so
			// callers must handle a single-copy layout.
			divisor = layout.length();
		}

		// Part 1 starts where part 0 ends, whichever branch ran above.
		layoutSeparado[1] = layout.substring(layoutSeparado[0].length(), divisor).replace("--------------------------","");

		return layoutSeparado;
	}

	/**
	 * Reads a stored cancel XML and prints its cancel layout. The entries of separarInfo's result
	 * used here are [0], [1] and [3], passed as number, series and key, and [4], passed as an
	 * integer to preencherInfoRetWS.
	 */
	public int gerarArquivoFormatadoCancNFCe(String nomeXmlCanc, String retornoWS, StringBuffer strBufferImpressao, String modeloImpressora, boolean contingencia){


		Op_XmlCanc objXmlCanc = new Op_XmlCanc();

		Document doc = objXmlCanc.lerXmlCanc(nomeXmlCanc);

		String[] retorno = objXmlCanc.separarInfo(doc);

		// Line breaks are removed first so that the tag search below works on a single line.
		retornoWS = retornoWS.replace("\r\n", "");

		// The protocol is cut out as the text between the tags. For "...<nProt>135</nProt>..." the
		// substring is "<nProt>135", and removing the opening tag leaves "135".
		int indexInicio = retornoWS.indexOf("<nProt>");
		int indexFim = retornoWS.indexOf("</nProt>");

		String nProt = "0";
		if(indexInicio != -1 && indexFim != -1){
			nProt = retornoWS.substring(indexInicio, indexFim).replace("<nProt>", "");
		}

		// If no protocol tag was found, the return is parsed by preencherInfoRetWS and the
		// protocol is taken from retWS[1].
		if(nProt.equals("0")){
			preencherInfoRetWS(retornoWS.trim(), Integer.valueOf(retorno[4]), 1);
			nProt = retWS[1];
		}

		// A contingency cancel is printed without a protocol, which selects the three-value branch
		// of cancelarNFCe.
		if(!contingencia){
			cancelarNFCe(retorno[0], retorno[1], retorno[3], nProt, strBufferImpressao, modeloImpressora, contingencia);
		}else{
			cancelarNFCe(retorno[0], retorno[1], retorno[3], "", strBufferImpressao, modeloImpressora, contingencia);

		}

		return erro;
	}

	/**
	 * Delegates to the shared auxiliary XML object and rethrows with only the original message, so
	 * callers see no extra prefix.
	 */
	public void GerarXmlAuxiliar() throws TelleviaException{
		try{
			log(1, "interno GerarXmlAuxiliar()");
			xmlAuxi.GerarXmlAuxiliar();
		}catch(TelleviaException exc){
			throw new TelleviaException(exc.getMessage());
		}
	}

	/**
	 * Resets the amount paid and the note total, because opening starts a new sale.
	 */
	public int abrirNFCePersistencia(String[] valor) throws TelleviaException{
		valorPago = 0; totalInfoEst =0;
		objPersistencia = new AberturaNfce();
		textoPersistencia = "";
		try{
			
			//Verificando se todos os parametros obrigatorios foram informados
			if((valor[2].equals("") && (!valor[3].equals("") || !valor[4].equals("") || !valor[5].equals("") || !valor[6].equals("") || !valor[7].equals("")))
					|| (!valor[2].equals("") && (valor[3].equals("") || valor[4].equals("") || valor[5].equals("") || valor[6].equals("") || valor[7].equals("")))){
				// Reached when the address fields at indexes 2 to 7 are mixed: the street is empty
				// while another is set, or the street is set while another is empty. CPF, name and
				// CEP at indexes 0, 1 and 8 are not part of this rule. The exception is caught
				// below, so erro ends as -52.
				erro = -99;
				throw new TelleviaException("Erro ao abrir CF-e: Erro na quantidade de par\u00e2metros informados.");

			}
			// Tags, minimum and maximum lengths are parallel to valor by position. For example,
			// the CPF must be exactly 11 characters, cMun 7, UF 2 and CEP 8, while the name may be
			// 2 to 60.
			String tag[]={"pszCPF","pszNome","pszLgr","psznro","pszBairro","pszcMun","pszMunicipio","pszUF","pszCEP"};

			int[] maximo_array = {11,60,60,60,60,7,60,2,8};
			int[] minimo_array = {11,2,2,1,1,7,2,2,8};	
			
			objPersistencia.processar(tag, valor, 0, minimo_array, maximo_array);

			erro=1;
		}catch(TelleviaException exc){
			erro=-52;
			throw new TelleviaException("Erro ao abrir CF-e: "+exc.getMessage());
		}

		return erro;
	}

	/**
	 * valor[0] is the note number and valor[1] the series. Everything from index 2 on is shifted
	 * into a nine-slot array for abrirNFCePersistencia, so an 11-entry input maps indexes 2..10 to
	 * 0..8.
	 */
	public int abrirNumSeriePersistencia(String[] valor) throws TelleviaException{
		valorPago = 0; totalInfoEst =0;
		objPersistencia = new AberturaNfce();
		String[] valorCopy = new String[9];
		
		int j = 0, i;

		// More than eleven entries would overflow the nine-slot copy. Fewer leave the trailing
		// slots null.
		for(i = 2; i<valor.length; i++){
			valorCopy[j] = valor[i];
			j++;
		}

		try{

			// Both values are required. They are saved to IDE\nNF and IDE\Serie before the opening
			// is validated, so those values stay saved even if the opening then fails.
			if(valor[0].equals("") || valor[1].equals("")){
				erro = -99;
				throw new TelleviaException("Erro ao abrir CF-e: n\u00famero de s\u00e9rie e n\u00famero da NF s\u00e3o obrigat\u00f3rios.");
			}

			RegAlterarValor("IDE\\nNF", valor[0], 1);
			RegAlterarValor("IDE\\Serie", valor[1], 1);

			abrirNFCePersistencia(valorCopy);
		}catch(TelleviaException exc){
			erro=-52;
			throw new TelleviaException("Erro ao abrir CF-e: "+exc.getMessage());
		}

		return erro;
	}

	/**
	 * Origin, CST, base mode and rate are all required. Lengths follow the arrays, for example a
	 * rate of 2 to 5 characters such as "18.00". As in the other config methods, the -99 thrown
	 * here is caught by the method's own catch, which sets erro to -52 and rethrows the message.
	 */
	public int configIcms00(String[] valor){
		objPersistencia = new ConfiguraICMS00();

		try{

			if(valor[0].equals("") || valor[1].equals("") || valor[2].equals("") || valor[3].equals("")){
				erro = -99;
				throw new TelleviaException("Quantidade de par\u00e2metros informados \u00e9 inv\u00e1lido.");
			}
			String tag[]={"pszOrig","pszCST","pszModBC","pszpICMS"};

			int[] maximo_array = {1,2,1,5};
			int[] minimo_array = {1,2,1,2};

			objPersistencia.processar(tag, valor, 0, minimo_array, maximo_array);
			erro=1;
		}catch(TelleviaException exc){
			erro = -52;
			throw new TelleviaException(exc.getMessage());
		}
		return erro;
	}

	/**
	 * Only origin and CST are required here. Whether an empty exempted value or reason passes its
	 * minimum length is up to processar.
	 */
	public int configIcms40(String[] valor){
		objPersistencia = new ConfiguraICMS40();

		try{
			if(valor[0].equals("") || valor[1].equals("")){
				erro = -99;
				throw new TelleviaException("Quantidade de par\u00e2metros informados \u00e9 inv\u00e1lido.");
			}
			String tag[]={"pszOrig","pszCST","pszvICMSDeson","pszMotDesICMS"};

			int[] maximo_array = {1,2,13,2};
			int[] minimo_array = {1,2,1,2};

			objPersistencia.processar(tag, valor, 0, minimo_array, maximo_array);
			erro=1;
		}catch(TelleviaException exc){
			erro = -52;
			throw new TelleviaException(exc.getMessage());
		}

		return erro;
	}

	/**
	 * Only origin and CST are checked for emptiness. The retained ST base and value may each be 1
	 * to 13 characters.
	 */
	public int configIcms60(String[] valor){
		objPersistencia = new ConfiguraICMS60();

		try{
			if(valor[0].equals("") || valor[1].equals("")){
				erro = -99;
				throw new TelleviaException("Quantidade de par\u00e2metros informados \u00e9 inv\u00e1lido.");
			}
			String tag[]={"pszOrig","pszCST","pszvBCSTRet","pszvICMSSTRet"};

			int[] maximo_array = {1,2,13,13};
			int[] minimo_array = {1,2,1,1};

			objPersistencia.processar(tag, valor, 0, minimo_array, maximo_array);
			erro=1;
		}catch(TelleviaException exc){
			erro = -52;
			throw new TelleviaException(exc.getMessage());
		}

		return erro;
	}

	/**
	 * CST must be exactly 2 characters and the PIS rate 1 to 6.
	 */
	public int configPisAliq(String[] valor){
		objPersistencia = new ConfiguraPisAliq();

		try{
			if(valor[0].equals("") || valor[1].equals("")){
				erro = -99;
				throw new TelleviaException("Quantidade de par\u00e2metros informados \u00e9 inv\u00e1lido.");
			}
			String tag[]={"pszCST","pszpPIS"};

			int[] maximo_array = {2,6};
			int[] minimo_array = {2,1};

			objPersistencia.processar(tag, valor, 0, minimo_array, maximo_array);
			erro=1;
		}catch(TelleviaException exc){
			erro = -52;
			throw new TelleviaException(exc.getMessage());
		}

		return erro;
	}

	/**
	 * CST must be exactly 2 characters and the per-unit amount 1 to 14.
	 */
	public int configPisQtde(String[] valor){
		objPersistencia = new ConfiguraPisQtde();

		try{
			if(valor[0].equals("") || valor[1].equals("")){
				erro = -99;
				throw new TelleviaException("Quantidade de par\u00e2metros informados \u00e9 inv\u00e1lido.");
			}
			String tag[]={"pszCST","pszvAliqProd"};

			int[] maximo_array = {2,14};
			int[] minimo_array = {2,1};

			objPersistencia.processar(tag, valor, 0, minimo_array, maximo_array);
			erro=1;
		}catch(TelleviaException exc){
			erro = -52;
			throw new TelleviaException(exc.getMessage());
		}

		return erro;
	}

	/**
	 * Only the CST is stored, and it must be exactly 2 characters.
	 */
	public int configPisNT(String[] valor){
		objPersistencia = new ConfiguraPisNT();

		try{
			if(valor[0].equals("")){
				erro = -99;
				throw new TelleviaException("Quantidade de par\u00e2metros informados \u00e9 inv\u00e1lido.");
			}
			String tag[]={"pszCST"};

			int[] maximo_array = {2};
			int[] minimo_array = {2};

			objPersistencia.processar(tag, valor, 0, minimo_array, maximo_array);
			erro=1;
		}catch(TelleviaException exc){
			erro = -52;
			throw new TelleviaException(exc.getMessage());
		}

		return erro;
	}

	/**
	 * CST is required, and at most one of the PIS rate and the per-unit amount may be filled. Both
	 * may be empty, which is why their minimum length is 0.
	 */
	public int configPisOutr(String[] valor){
		objPersistencia = new ConfiguraPisOutr();

		try{
			if(valor[0].equals("") || (!valor[1].equals("") && !valor[2].equals(""))){
				erro = -99;
				throw new TelleviaException("Quantidade de par\u00e2metros informados \u00e9 inv\u00e1lido.");
			}
			String tag[]={"pszCST","pszpPIS","pszvAliqProd"};

			int[] maximo_array = {2,6,14};
			int[] minimo_array = {2,0,0};

			objPersistencia.processar(tag, valor, 0, minimo_array, maximo_array);
			erro=1;
		}catch(TelleviaException exc){
			erro = -52;
			throw new TelleviaException(exc.getMessage());
		}

		return erro;
	}

	/**
	 * Same rules as configPisAliq, applied to COFINS: a 2-character CST and a rate of 1 to 6
	 * characters.
	 */
	public int configCofinsAliq(String[] valor){
		objPersistencia = new ConfiguraCofinsAliq();

		try{
			if(valor[0].equals("") || valor[1].equals("")){
				erro = -99;
				throw new TelleviaException("Quantidade de par\u00e2metros informados \u00e9 inv\u00e1lido.");
			}
			String tag[]={"pszCST","pszpCOFINS"};

			int[] maximo_array = {2,6};
			int[] minimo_array = {2,1};

			objPersistencia.processar(tag, valor, 0, minimo_array, maximo_array);
			erro=1;
		}catch(TelleviaException exc){
			erro = -52;
			throw new TelleviaException(exc.getMessage());
		}

		return erro;
	}

	/**
	 * Same rules as configPisQtde, applied to COFINS.
	 */
	public int configCofinsQtde(String[] valor){ 
		objPersistencia = new ConfiguraCofinsQtde();

		try{
			if(valor[0].equals("") || valor[1].equals("")){
				erro = -99;
				throw new TelleviaException("Quantidade de par\u00e2metros informados \u00e9 inv\u00e1lido.");
			}
			String tag[]={"pszCST","pszvAliqProd"};

			int[] maximo_array = {2,14};
			int[] minimo_array = {2,1};

			objPersistencia.processar(tag, valor, 0, minimo_array, maximo_array);
			erro=1;
		}catch(TelleviaException exc){
			erro = -52;
			throw new TelleviaException(exc.getMessage());
		}

		return erro;
	}

	/**
	 * Same rules as configPisNT, applied to COFINS.
	 */
	public int configCofinsNT(String[] valor){
		objPersistencia = new ConfiguraCofinsNT();

		try{
			if(valor[0].equals("")){
				erro = -99;
				throw new TelleviaException("Quantidade de par\u00e2metros informados \u00e9 inv\u00e1lido.");
			}
			String tag[]={"pszCST"};

			int[] maximo_array = {2};
			int[] minimo_array = {2};

			objPersistencia.processar(tag, valor, 0, minimo_array, maximo_array);
			erro=1;
		}catch(TelleviaException exc){
			erro = -52;
			throw new TelleviaException(exc.getMessage());
		}

		return erro;
	}

	public int configCofinsOutr(String[] valor){
		objPersistencia = new ConfiguraCofinsOutr();

		try{
			// As in configPisOutr, the rate at index 1 and the per-unit amount at index 2 must not
			// both be filled.
			if(valor[0].equals("") || (!valor[1].equals("") && !valor[2].equals(""))){
				erro = -99;
				throw new TelleviaException("Quantidade de par\u00e2metros informados \u00e9 inv\u00e1lido.");
			}
			String tag[]={"pszCST","pszpCOFINS","pszvAliqProd"};

			int[] maximo_array = {2,6,14};
			int[] minimo_array = {2,0,0};

			objPersistencia.processar(tag, valor, 0, minimo_array, maximo_array);
			erro=1;
		}catch(TelleviaException exc){
			erro = -52;
			throw new TelleviaException(exc.getMessage());
		}

		return erro;
	}

	/**
	 * Records one sold item. indicesInfoEst is replaced with a new nine-slot array, so only the
	 * slots set below can be read after this call.
	 */
	public int venderNFCePersistencia(String[] valor) throws TelleviaException{
		objPersistencia = new VendeItem();
		indicesInfoEst = new String[9];

		try{
			// Any empty or single-space value rejects the item before anything is persisted.
			for(String valor_tag : valor){
				if(valor_tag.equals(null) || valor_tag.equals(" ") || valor_tag.equals("")){
					erro = -99;
					throw new TelleviaException("Erro ao vender item CF-e: "+"Erro na quantidade de par\u00e2metros informados");
				}
			}
			// Positions fixed by these tags: valor[1] quantity, [2] unit price, [3] adjustment
			// type, [4] adjustment amount. The type must be exactly 2 characters.
			String tag[] = {"pszCargaTributaria","pszQuantidade","pszPrecoUnitario","pszTipoDescAcresc","pszValorDescAcresc","pszCodigoItem","pszUnidadeMedida","pszDescricaoItem"};
			int maximo_array[] = {5,15,15,2,15,60,6,120};
			int minimo_array[] = {1,1,1,2,0,1,1,1};

			objPersistencia.processar(tag, valor, 2, minimo_array, maximo_array);

			// The unit price is parsed as a float, so it keeps only float precision before it is
			// multiplied by the double quantity.
			double qtdItens = Double.valueOf(valor[1]);
			float precoUnit = Float.valueOf(valor[2]);
			String tipoDescAsc = valor[3];
			double valorDescAsc = Double.valueOf(valor[4]);

			double valorFinal = 0.0;


			// Only "A$" adds; every other type subtracts the amount as money. Example: quantity 2,
			// price 10.50, amount 1.00 gives 20.00 as a discount and 22.00 as "A$".
			if(tipoDescAsc.equals("A$")){
				valorFinal = (qtdItens * precoUnit) + valorDescAsc;
			}else{
				valorFinal = (qtdItens * precoUnit) - valorDescAsc;
			}

			// The item number counts calls on this instance, not persisted lines, so cancelled
			// items still advance it.
			nItemInfoEst += 1;


			// Slot 1 is the item number, slot 2 the adjustment type and slot 3 the net value, as
			// read by retornarInfoEstendida.
			indicesInfoEst[1] = String.valueOf(nItemInfoEst);
			indicesInfoEst[2] = valor[3];
			indicesInfoEst[3] = String.valueOf(valorFinal);


			erro = 1;
		}catch(TelleviaException exc){
			erro = -132;
			throw new TelleviaException("Erro ao vender item CF-e: "+exc.getMessage());
		}

		// Runs only when no exception was thrown, because the catch rethrows. The first item moves
		// the note from state 1 to state 2.
		if(pesquisarValor("CONFIGURACAO\\EstadoCFe", 1).equals("1")){
			RegAlterarValor("CONFIGURACAO\\EstadoCFe", "2", 1);
		}

		return erro;
	}

	/**
	 * Turns one item XML (a prod element followed by its imposto element) into a tax-config call
	 * and a full item sale. Any failure, including a missing "<imposto>", ends as erro -122 with a
	 * generic message.
	 */
	public void lerXmlVenda(String xml){
		try{

			XMLOutputter xout = new XMLOutputter();
			SAXBuilder builder = new SAXBuilder();

			// The prod part must be well formed on its own, so it must be closed before
			// "<imposto>". The tag is added back before the second part is parsed, because split
			// removes it.
			String[] xmlSeparado = xml.split("<imposto>");

			Document docProd = builder.build(new StringReader(xmlSeparado[0]));
			Document docImp = builder.build(new StringReader("<imposto>"+xmlSeparado[1]));

			Element eProd = docProd.getRootElement();
			Element eImp = docImp.getRootElement();

			Namespace name=eProd.getNamespace();

			String[] valor = new String[20], valorImp = new String[20];
			String tipoDescAcre = "D$", descAcres = "0", aliq = "0";

			// A vDesc element wins over vOutro. vOutro becomes a surcharge of type "A$", and with
			// neither the adjustment is "D$" 0.
			if(eProd.getChild("vDesc") != null){
				descAcres = eProd.getChildText("vDesc");
			}else if(eProd.getChild("vOutro") != null){
				tipoDescAcre = "A$";
				descAcres = eProd.getChildText("vOutro");
			}

			// The tax group is the first child of the first child of imposto. For example, in
			// <imposto><ICMS><ICMS00>…, the group is ICMS00, and its name picks the branch below.
			Element imposto = (Element) ((Element)eImp.getChildren().get(0)).getChildren().get(0);

			String str_imposto = String.valueOf(imposto.getName());

			// aliq is what becomes the item's tax-load field. It comes from pICMS, pCOFINS or
			// vAliqProd depending on the group, and stays "0" for the other groups.
			if(str_imposto.equals("ICMS00")){
				aliq = imposto.getChildText("pICMS");

				valorImp = new String[]{imposto.getChildText("orig"), imposto.getChildText("CST"), imposto.getChildText("modBC"), aliq}; 
				configIcms00(valorImp);
			}else if(str_imposto.equals("ICMS40")){
				valorImp = new String[]{imposto.getChildText("orig"), imposto.getChildText("CST"), imposto.getChildText("vICMSDeson"), imposto.getChildText("motDesICMS")};
				configIcms40(valorImp);
			}else if(str_imposto.equals("ICMS60")){
				valorImp = new String[]{imposto.getChildText("orig"), imposto.getChildText("CST"), imposto.getChildText("vBCSTRet"), imposto.getChildText("vICMSSTRet")};
				configIcms60(valorImp);
			}else if(str_imposto.equals("PISALIQ")){
				valorImp = new String[]{imposto.getChildText("CST"), imposto.getChildText("vBC"), imposto.getChildText("pPIS"), imposto.getChildText("vPIS")};
				configPisAliq(valorImp);
			}else if(str_imposto.equals("PISNT")){
				valorImp = new String[]{imposto.getChildText("CST")};
				configPisNT(valorImp);
			}else if(str_imposto.equals("PISOutr")){
				aliq = imposto.getChildText("vAliqProd");
				valorImp = new String[]{imposto.getChildText("CST"), imposto.getChildText("vBC"), imposto.getChildText("pPIS"), imposto.getChildText("qBCProd"), aliq, imposto.getChildText("vPIS")};
				configPisOutr(valorImp);
			}else if(str_imposto.equals("PISQtde")){
				aliq = imposto.getChildText("vAliqProd");
				valorImp = new String[]{imposto.getChildText("CST"), imposto.getChildText("qBCProd"), aliq, imposto.getChildText("vPIS")};
				configPisQtde(valorImp);
			}else if(str_imposto.equals("COFINSAliq")){
				aliq = imposto.getChildText("pCOFINS");
				valorImp = new String[]{imposto.getChildText("CST"), imposto.getChildText("vBC"), aliq, imposto.getChildText("vCOFINS")};
				configCofinsAliq(valorImp);
			}else if(str_imposto.equals("COFINSNT")){
				valorImp = new String[]{imposto.getChildText("CST")};
				configCofinsNT(valorImp);
			}else if(str_imposto.equals("COFINSOutr")){
				aliq = imposto.getChildText("pCOFINS");
				valorImp = new String[]{imposto.getChildText("CST"), imposto.getChildText("vBC"), aliq, imposto.getChildText("qBCProd"), imposto.getChildText("vAliqProd"), imposto.getChildText("vCOFINS")};
				configCofinsOutr(valorImp);
			}else if(str_imposto.equals("COFINSQtde")){
				aliq = imposto.getChildText("vAliqProd");
				valorImp = new String[]{imposto.getChildText("CST"), imposto.getChildText("qBCProd"), aliq, imposto.getChildText("vCOFINS")};
				configCofinsQtde(valorImp);
			}

			// A group name not listed above configures no tax, but the item is still sold. NCM and
			// CFOP are looked up without the prod namespace, the other fields with it.
			venderCompletoNFCePersistencia(aliq, eProd.getChildText("qCom", name), eProd.getChildText("vUnCom", name), tipoDescAcre, descAcres, eProd.getChildText("cProd",name), eProd.getChildText("NCM"), eProd.getChildText("CFOP"), eProd.getChildText("uCom",name), eProd.getChildText("xProd",name), "");

		}catch(Exception exc){
			erro = -122;
			throw new TelleviaException("Erro no xml informado. Favor verificar as tags.");
		}
	}

	/**
	 * The eight-value array used for the emptiness check leaves out NCM and CFOP, so those two are
	 * checked only by their lengths in processar: NCM 2 to 8 characters, CFOP exactly 4.
	 */
	public int venderCompletoNFCePersistencia(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario, String pszTipoDescAcresc, String pszValorDescAcresc, String pszCodigoItem, String pszNCM, String pszCFOP, String pszUnidadeMedida, String pszDescricaoItem, String pszUsoFuturo){
		String tag[] = {"pszCargaTributaria","pszQuantidade","pszPrecoUnitario","pszTipoDescAcresc","pszValorDescAcresc","pszCodigoItem", "pszNCM", "pszCFOP", "pszUnidadeMedida","pszDescricaoItem"};
		String valores[] = {pszCargaTributaria, pszQuantidade, pszPrecoUnitario, pszTipoDescAcresc, pszValorDescAcresc, pszCodigoItem, pszUnidadeMedida, pszDescricaoItem};
		objPersistencia = new VendeItemCompleto();
		indicesInfoEst = new String[9];

		try{
			for(String valor_tag : valores){
				if(valor_tag.equals(null) || valor_tag.equals(" ") || valor_tag.equals("")){
					erro = -99;
					throw new TelleviaException("Erro ao vender item completo CF-e: "+"Erro na quantidade de par\u00e2metros informados");
				}
			}
			// This is the full ten-value array, in the same order as the tag names, that is passed
			// to processar.
			String[] valoresCompleto = {pszCargaTributaria, pszQuantidade, pszPrecoUnitario, pszTipoDescAcresc, pszValorDescAcresc, pszCodigoItem, pszNCM, pszCFOP, pszUnidadeMedida, pszDescricaoItem};
			int maximo_array[] = {5,15,15,2,15,60,8,4,6,120};
			int minimo_array[] = {1,1,1,2,0,1,2,4,1,1};

			objPersistencia.processar(tag, valoresCompleto, 2, minimo_array, maximo_array);

			double qtdItens = Double.valueOf(pszQuantidade);
			float precoUnit = Float.valueOf(pszPrecoUnitario);
			String tipoDescAsc = pszTipoDescAcresc;
			double valorDescAsc = Double.valueOf(pszValorDescAcresc);

			double valorFinal = 0.0;


			// Net value as in venderNFCePersistencia: qty × price, plus the amount for "A$" and
			// minus it for any other type.
			if(tipoDescAsc.equals("A$")){
				valorFinal = (qtdItens * precoUnit) + valorDescAsc;
			}else{
				valorFinal = (qtdItens * precoUnit) - valorDescAsc;
			}

			nItemInfoEst += 1;


			indicesInfoEst[1] = String.valueOf(nItemInfoEst);
			// Unlike venderNFCePersistencia, slot 2 here receives the unit price, not the
			// adjustment type.
			indicesInfoEst[2] = pszPrecoUnitario;
			indicesInfoEst[3] = String.valueOf(valorFinal);


			erro = 1;

			// The move from state 1 to state 2 happens inside the try. Because every Exception is
			// caught, a bad number also ends as erro -132.
			if(pesquisarValor("CONFIGURACAO\\EstadoCFe", 1).equals("1"))
				RegAlterarValor("CONFIGURACAO\\EstadoCFe", "2", 1);

		}catch(Exception exc){
			erro = -132;
			throw new TelleviaException("Erro ao vender intem completo: "+exc.getMessage());
		}

		return erro;
	}

	/**
	 * Stores the totalization adjustment, then reloads every persisted line and recomputes the
	 * note total. The total therefore reflects the items as stored, after any cancellations, plus
	 * the adjustment just written.
	 */
	public int totalizarNFCePersistencia(String[] valor) throws TelleviaException{
		indicesInfoEst = new String[9];
		objPersistencia = new Totalizacao();

		try{
			for(String valor_tag : valor){
				if(valor_tag.equals(null) || valor_tag.equals(" ") || valor_tag.equals("")){
					erro = -99;
					throw new TelleviaException("Erro ao totalizar: "+"Erro na quantidade de par\u00e2metros informados");
				}
			}

			// The type must be 2 characters ("A$", "D$", "A%" or "D%" are the ones
			// verificarValorNota applies), and the amount 1 to 15 characters.
			String tag[] = {"pszTipoDescAcresc","pszValorDescAcresc"};
			int maximo_array[] = {2,15};
			int minimo_array[] = {2,1};

			objPersistencia.processar(tag, valor, 0, minimo_array, maximo_array);
			// The lists must be rebuilt here, because verificarValorNota reads persTotaliza and
			// listaVenda, which come from the file, not from the values just passed.
			separarListasPersistencia();

			verificarValorNota(persTotaliza, listaVenda);

			erro = 1;
		}catch(TelleviaException exc){
			erro = -133;
			throw new TelleviaException("Erro ao totalizar: "+exc.getMessage());
		}
		return erro;
	}

	/**
	 * Records one payment and reports change or the balance still due, against the total computed
	 * at totalization.
	 */
	public int pagarNFCePersistencia(String[] valor) throws TelleviaException{
		indicesInfoEst = new String[9];
		objPersistencia = new Pagar();

		String tag[] = {"pszFormaPgto","pszValor"};

		int[] maximo_array = {20,15};
		int[] minimo_array = {1,1};

		try{
			for(String valor_tag : valor){
				if(valor_tag.equals(null) || valor_tag.equals(" ") || valor_tag.equals("")){
					erro = -99;
					throw new TelleviaException("Erro ao pagar CF-e: "+"Erro na quantidade de par\u00e2metros informados");
				}
			}

			// trocoSaldo is the total minus the amount paid. With a total of 50 and 60 paid, slot
			// 1 is "+" and slot 2 is -10.0 (change). With 30 paid, it is "-" and 20.0 still due.
			double valorNnf = Double.valueOf(totalInfoEst);
			double valorPago = Double.valueOf(valor[1]);
			double trocoSaldo = valorNnf - valorPago;

			if(valorPago > valorNnf)
				indicesInfoEst[1] = "+";
			else
				indicesInfoEst[1] = "-";

			indicesInfoEst[2] = String.valueOf(trocoSaldo);
			// The indexes are set before processar runs, so they are already updated even when the
			// payment is then rejected.
			objPersistencia.processar(tag, valor, 3, minimo_array, maximo_array);

			// Only a note in state 3 moves to 4 here. Later payments leave the state as it is.
			if(pesquisarValor("CONFIGURACAO\\EstadoCFe", 1).equals("3")){
				RegAlterarValor("CONFIGURACAO\\EstadoCFe", "4", 1);
			}
			erro = 1;

		}catch(TelleviaException exc){
			erro = -134;
			throw new TelleviaException("Erro ao pagar CF-e: "+exc.getMessage());
		}
		return erro;
	}

	/**
	 * Stores one free tag and value pair of up to 5000 characters, and allows an empty value.
	 * indicesInfoEst must already exist from an earlier step, because slot 1 receives the note
	 * total.
	 */
	public int encerrarNFCePersistencia(String tag, String valor) throws TelleviaException{

		objPersistencia = new Encerramento();

		String valores[] = {valor};
		String tags[] = {tag};

		int[] maximo_array = {5000};
		int[] minimo_array = {0};

		try{
			log(16, "aCFEncerrar_NFCe [" + tag + " valor " + valor + "]");
			objPersistencia.processar(tags, valores, 0, minimo_array , maximo_array);
			erro = 1;
			indicesInfoEst[1] = String.valueOf(totalInfoEst);
		}catch(TelleviaException exc){
			erro = -135;
			throw new TelleviaException("Erro ao encerrar CF-e: "+exc.getMessage());
		}
		return erro;
	}

	/**
	 * Stores the additional info (up to 2000 characters) and the tax-authority info (up to 5000).
	 * Both may be empty.
	 */
	public int encerrarNFCeConfigMsgPersistencia(String[] valor) throws TelleviaException{
		objPersistencia = new Encerramento();

		try{
			String tag[] = {"pszInfoAdic","pszInfoFisco"};
			int[] maximo_array = {2000,5000};
			int[] minimo_array = {0,0};

			objPersistencia.processar(tag, valor, 0, minimo_array, maximo_array);

			erro = 1;
		}catch(TelleviaException exc){
			erro = -135;
			throw new TelleviaException("Erro ao encerrar CF-e: "+exc.getMessage());
		}
		return erro;
	}

	/**
	 * Validates buyer data the same way the opening does, but replaces the stored opening line
	 * instead of adding one. It returns 0 on success and does not set erro.
	 */
	public int identificarConsumidorNFCEPersistencia(String pszCPF, String pszNome, String pszLgr, String psznro, String pszBairro, String pszcMun, String pszMunicipio, String pszUF, String pszCEP, String pszEmail){
		try{
			objPersistencia = new AberturaNfce();

			String valores[]={pszCPF,pszNome,pszLgr,psznro,pszBairro,pszcMun,pszMunicipio,pszUF,pszCEP};
			String tags[]={"pszCPF","pszNome","pszLgr","psznro","pszBairro","pszcMun","pszMunicipio","pszUF","pszCEP"};
			int maximo_array[]=new int[]{11,60,60,60,60,7,60,2,8};
			int minimo_array[]=new int[]{11,2,2,1,1,7,2,2,8};

			// validarParametros only builds the "tag#value|" text here, and nothing is persisted
			// by this call.
			String retornoTexto = objPersistencia.validarParametros(tags, valores, minimo_array, maximo_array);

			// An e-mail of 1 to 60 characters is appended. A longer one is dropped without an
			// error.
			if(pszEmail.length() >= 1 && pszEmail.length() <= 60){
				retornoTexto = retornoTexto + "pszEmail#" + pszEmail + "|";
			}

			objProcessos = new IdentificarConsumidor();

			// The "00*" prefix is the form separarListasPersistencia reads as kind 0 at position
			// 0, that is, the opening line.
			objProcessos.substituirTag("00", "00*" + retornoTexto);

		}
		catch(TelleviaException exc) { 
			throw new TelleviaException("Erro ao identificar consumidor: "+exc.getMessage());
		}
		return 0;
	}

	/**
	 * The carrier document must be 11 to 14 characters, and UF exactly 2.
	 */
	public int identificarTranspNFCePersistencia(String[] valor) {

		objPersistencia = new Transportadora();
		try{
			String tag[] = {"pszCPF_CNPJ","pszNome","pszIE","pszEndereco","pszMunicipio","pszUF"};
			int[] maximo_array = {14,60,14,60,60,2};
			int[] minimo_array = {11,2,2,1,1,2};

			// A state registration (IE) without a UF is rejected before validation.
			if (!valor[2].equals("") && (valor[5].equals("") )) {
				erro = -99;
				throw new TelleviaException("Campo UF \u00e9 obrigat\u00f3rio quando informado IE.");
			}
			
			objPersistencia.processar(tag, valor, 0, minimo_array, maximo_array);
			transpInformada = true;
			erro = 1;

		}
		catch(TelleviaException exc) { 
			// The erro left by the failing step is kept, so the -99 set just above, or the code
			// set by processar, reaches the caller.
			erro = Utils.erro;
			throw new TelleviaException("Erro ao identificar transportadora: "+exc.getMessage());
		}

		return erro;
	}

	/**
	 * Cancels a whole item. An empty quantity is what tells Item.cancelar to drop all of it, as
	 * opposed to cancelarItemParcialNFCePersistencia.
	 */
	public int cancelarItemNFCePersistencia(String numItem)throws TelleviaException{
		try {
			objProcessos = new Item();
			objProcessos.cancelar(numItem, "");

			erro = 1;

		} catch (TelleviaException e) {
			erro = -99;
			throw new TelleviaException("Erro ao cancelar item: "+e.getMessage());
		}
		return erro;
	}

	/**
	 * Passes the quantity to cancel. On failure, erro is taken from the Item object rather than
	 * set here.
	 */
	public int cancelarItemParcialNFCePersistencia(String numItem, String qtdItem) throws TelleviaException{
		try {
			objProcessos = new Item();
			objProcessos.cancelar(numItem, qtdItem);

			erro = 1;

		} catch (TelleviaException exc) {
			erro = objProcessos.erro;
			throw new TelleviaException("Erro ao cancelar item parcial: "+exc);
		}
		return erro;
	}

	/**
	 * Only the exact text "DESCONTO" selects a discount. Any other value, including lowercase, is
	 * treated as a surcharge.
	 */
	public int gerarDescAcrescNFCePersistencia(String nItem, String tipoDesc, String valor, String tipo)throws TelleviaException{
		try {
			if(tipo.equals("DESCONTO")){
				objProcessos = new Descontos();
			}else{
				objProcessos = new Acrescimo();
			}
			// The "1" prefix matches the persistence key of sale lines, whose first character 1
			// marks the kind. Item "3" is therefore addressed as "13".
			objProcessos.gerarDescAcrescItem("1" + nItem, tipoDesc, valor);

			erro = 1;

		} catch (TelleviaException e) {
			erro = objProcessos.erro;
			throw new TelleviaException("Erro ao gerar acr\u00e9scimo/desconto: "+e.getMessage());
		}
		return erro;
	}

	/**
	 * Unlike gerarDescAcrescNFCePersistencia, the item number is passed without the "1" prefix.
	 * Returns 1 on success and does not set erro.
	 */
	public int cancelarDescAcrescNFCePersistencia(String nItem, String tipo){
		try{
			if(tipo.equals("DESCONTO")){
				objProcessos = new Descontos();
			}else{
				objProcessos = new Acrescimo();
			}
			objProcessos.cancelar(nItem, "");
			return 1;
		}catch(TelleviaException exc){
			throw new TelleviaException("Erro ao cancelar desconto/acr\u00e9scimo: "+exc.getMessage());
		}
	}

	/**
	 * Reverses one payment and records another with the given amount. On failure, erro comes from
	 * the Pagamento object.
	 */
	public int gerarEstornoNFCePersistencia(String nomeEstornar, String nomeEfetivar, String valorPago) throws TelleviaException {

		Pagamento objPagamento = new Pagamento();

		try {
			objPagamento.estornarPagamento(nomeEstornar, nomeEfetivar, valorPago);
			return 1;
		} catch (TelleviaException e) {
			erro = objPagamento.erro;
			throw new TelleviaException("Erro ao gerar estorno: "+e.getMessage());
		}
	}

	/**
	 * Comma-separated list of allowed note states, such as "3,4".
	 */
	protected static void verificarMaquinStatus(String status) throws TelleviaException{

		// The auxiliary XML is reloaded from storage first, so the check sees the current state,
		// not a cached one.
		Op_XmlAuxiliar.lerXmlAuxiliar();
		xmlAuxi.maquinaStatus(status);
	}

	/**
	 * All four values are required, and the machine must be in state 0, 5 or 6. Returns the
	 * voiding XML; nothing is sent from here.
	 */
	public String inutilizarNFCe(String psznNFInic, String psznNFFim, String pszNSerie, String pszJustificativa){

		try{
			String xml = "";
			if(psznNFInic.equals("") || psznNFFim.equals("") || pszNSerie.equals("") || pszJustificativa.equals("")){
				throw new TelleviaException("Erro na quantidade de par\u00e2metros informados");
			}

			verificarMaquinStatus("0,5,6"); 


			Op_XmlInutilizacao objInutilizar = new Op_XmlInutilizacao();
			xml = objInutilizar.gerarXmlInutilizacao(psznNFInic, psznNFFim, pszNSerie, pszJustificativa);

			return xml;
		}catch(TelleviaException exc){
			throw new TelleviaException("Erro ao inutilizar CFe: "+exc.getMessage());
		}

	}  

	/**
	 * Copies the stored QR code URL into the caller's char array. On failure erro is 0, not a
	 * negative code.
	 */
	public void urlQrCode(char[] valor){
		try{
			retornarValorTag("NFCE\\urlQRCode", valor, 1);
			erro = 1;

		}catch(TelleviaException exc) {
			erro = 0;
			throw new TelleviaException("Erro ao retornar url QR Code: "+exc.getMessage());
		}
	}

	/**
	 * Copies the return code (retWS[9]) and description (retWS[5]) from the last web-service
	 * return. Each is cut to the length of the destination array, and a null array is skipped.
	 */
	public void avisoErro(char[] cod,char[] desc){
		char[] codErro=retWS[9].toCharArray();
		char[] descErro=retWS[5].toCharArray();
		if(cod != null)
			System.arraycopy(codErro, 0, cod, 0, Math.min(codErro.length, cod.length));
		if(desc != null)
			System.arraycopy(descErro, 0, desc, 0, Math.min(descErro.length, desc.length));
	}


	/**
	 * Replaces the second pipe-separated field of the stored tax-law message. Example:
	 * "Trib|10,00|fonte" with valor "12,00" becomes "Trib|12,00|fonte". A message with a single
	 * field, such as "Trib", becomes "Trib| 12,00|".
	 */
	public static void alterarValorImposto(String valor){
		verificarMaquinStatus("1,2,3,4");

		// A pipe is appended so that the last field is also closed and the patterns below can
		// match it.
		String msgAtual = pesquisarValor("NFCE\\MsgLeiDoImposto", 1).concat("|");
		String procuraInicio = "(.*?)\\|";
		String procuraFim = "\\|(.*?)\\|";
		String msgfinal = "";

		Pattern p = Pattern.compile(procuraInicio);
		Matcher m = p.matcher(msgAtual);
		Pattern p1 = Pattern.compile(procuraFim);
		Matcher m1 = p1.matcher(msgAtual);

		// The first match is always found, because the string now ends with "|". Its group is the
		// first field including its pipe.
		if(m.find()){
			if(m1.find()){
				// m1.end()-1 keeps the pipe that closes the old second field, so the third field
				// and beyond are copied unchanged. The final character, the pipe added above, is
				// then cut off.
				msgfinal = m.group()+valor+msgAtual.substring(m1.end()-1);
				msgfinal = msgfinal.substring(0, msgfinal.length()-1);
			}else{
				msgfinal = m.group()+" "+valor+"|";
			}
		}
		RegAlterarValor("NFCE\\MsgLeiDoImposto", msgfinal, 1);
	}

	/**
	 * Builds the full sale XML from the persisted lines. The order is fixed: the opening creates
	 * the access key and the ide/emit data, items are added inside the discount step, and then
	 * come totals, each payment and the closing that writes EnvioWS.xml.
	 */
	public String gerarXmlEnvio() throws TelleviaException{

		int nPag_for = 0;

		try{
			log(16, "Separar lista");
			// Rebuilds all lists from the persistence file, so steps done since totalization are
			// included.
			separarListasPersistencia();

			nPag_for = listaPag.size();

			log(16, "Abrir xml");
			abrirNfceXML(persAbertura);

			log(16, "Verifica desc/acres");
			// Besides spreading the totalization adjustment, this step is the one that writes
			// every item to the XML, so it cannot be skipped.
			verificarValoresEGerarDescAcresc(persAbertura, persTotaliza);

			log(16, "Totaliza");
			totalizarNfceXML(transpInformada);


			// Payments are added in the order they were persisted.
			for (int indice_pag=0; indice_pag<nPag_for; indice_pag++){
				log(16, "Paga xml");
				pagarNfceXML(listaPag.get(indice_pag), nPag_for);
			}

			log(16, "Encerra xml");
			String xmlEnvio = encerrarNfceXML(persEncerra);

			// After a successful build the note returns to state 0, so a new sale can start.
			RegAlterarValor("CONFIGURACAO\\EstadoCFe", "0", 1);

			return xmlEnvio;

		}catch(TelleviaException exc){
			log(16, "gerar xml: " + exc.getMessage()); 
			throw new TelleviaException("Erro ao criar xml de envio: "+exc.getMessage());
		}
	}

	private void separarListasPersistencia(){

		ArrayList<String> persistencia = new ArrayList<String>();
		lerPersistenciaPorLinha(persistencia);

		int nLinhas = persistencia.size();
		String numIndex = "", numPosi = "";

		Op_XmlAuxiliar.lerXmlAuxiliar();

		persAbertura = new String[11];
		persVenda = new String[100]; listaVenda = new ArrayList<String[]>();
		listaPag = new ArrayList<String[]>();
		listaImposto = new ArrayList<String>();
		persTotaliza = new String[100];
		persPag = new String[100];
		persTransp = new String[100];
		persConfigImp = "";

		for(int i = 0; i<nLinhas;i++){

			// The key is the text before the first "*"; index 1 holds the pipe-separated
			// "tag#value" fields.
			String[] persistenciaLeitura = persistencia.get(i).split("\\*");

			if(!persistenciaLeitura[0].equals("")){
				numIndex = persistenciaLeitura[0].substring(0, 1);
				numPosi = persistenciaLeitura[0].substring(1, persistenciaLeitura[0].length());
			}else{
				// A line without a key is given kind 6, which no branch handles, so it is skipped.
				numIndex = "6";
			}

			// Opening and transport lines that lack a field part are ignored, keeping the defaults
			// set above. persAbertura then stays eleven null entries, which abrirNfceXML checks
			// for.
			if(numIndex.equals("0")){
				try{
					persAbertura = persistenciaLeitura[1].split("\\|");
				}catch(Exception exc){}

			}else if(numIndex.equals("1")){

				persConfigImp = "";

				String[] auxiliar = null;

				// A tax-law fragment starting at "CONF#LEI" runs up to the first "IMP" or the end.
				// It is cut out here and appended back to the item fields below, so it stays with
				// the sale data and not with the tax list.
				if(persistenciaLeitura[1].contains("CONF#LEI")){
					int index = persistenciaLeitura[1].indexOf("CONF#LEI");
					int indexImp = (persistenciaLeitura[1].contains("IMP")) ? persistenciaLeitura[1].indexOf("IMP") : persistenciaLeitura[1].length();

					persConfigImp = persistenciaLeitura[1].substring(index , indexImp);

				}
				if(!persConfigImp.equals(""))
					persistenciaLeitura[1] = persistenciaLeitura[1].replace(persConfigImp, "");

				// Text before the first "IMP" holds the item fields. Each later piece is a tax
				// segment and gets its "IMP" back when it is rejoined.
				auxiliar = persistenciaLeitura[1].split("IMP");
				auxiliar[0] += persConfigImp;

				persConfigImp = "";

				// With tax segments, the joined segments plus "|Nitem#position|" go to
				// listaImposto. Example: "a#1|IMPx#9|" at position 3 stores "IMPx#9||Nitem#3|".
				if(auxiliar.length>1){
					for(int j= 1; j<auxiliar.length; j++){
						persConfigImp +="IMP"+auxiliar[j];
					}
					persConfigImp += "|Nitem#"+numPosi+"|";
					listaImposto.add(persConfigImp);

				}else{
					// Without tax segments, this value is only kept in the field and is not added
					// to any list.
					persConfigImp = auxiliar[0]+ "|Nitem#"+numPosi+"|";
				}

				// split drops trailing empty strings, so a closing pipe does not add an empty
				// field.
				persVenda = auxiliar[0].split("\\|");

				listaVenda.add(persVenda);

			}else if (numIndex.equals("2")){
				// Totalization, closing and transport keep only the last line of their kind.
				// Payments are collected in listaPag, all of them.
				persTotaliza = persistenciaLeitura[1].split("\\|");

			}else if (numIndex.equals("3")){
				persPag = persistenciaLeitura[1].split("\\|");
				listaPag.add(persPag);

			}else if (numIndex.equals("4")){
				persEncerra = persistenciaLeitura[1].split("\\|");

			}else if(numIndex.equals("5")){
				try{
					persTransp = persistenciaLeitura[1].split("\\|");
				}catch(Exception exc){}
			}

		}

	}

	/**
	 * Computes the note total. vNF is the sum of each item's qty × price, plus its "A$" amount or
	 * minus any other type. The totalization is then applied. Example: items 2×10 with D$ 1 (19)
	 * and 1×5 with A$ 0.5 (5.5) give vNF 24.5; a D% of 10 then gives 22.05.
	 */
	private void verificarValorNota(String[] totalizacao, ArrayList<String[]> venda){
		String tipoDescAcresTot = procurarTagPersistencia("pszTipoDescAcresc", totalizacao);
		double valorDescAcresTot = Double.valueOf(procurarTagPersistencia("pszValorDescAcresc", totalizacao));
		vNF = 0;
		double valorDescAcres, vUnit, qtdProd;

		for(int i=0; i<venda.size(); i++){
			String[] vendaAtual = venda.get(i);

			String vTipoDescAcres = procurarTagPersistencia("pszTipoDescAcresc", vendaAtual);
			valorDescAcres = Double.valueOf(procurarTagPersistencia("pszValorDescAcresc", vendaAtual));
			vUnit = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", vendaAtual));
			qtdProd = Double.valueOf(procurarTagPersistencia("pszQuantidade", vendaAtual));


			// An item's own adjustment is always money. Only "A$" adds; every other type
			// subtracts.
			if(vTipoDescAcres.equals("A$")){
				vbc = (vUnit*qtdProd) + valorDescAcres;
			}else{
				vbc = (vUnit*qtdProd) - valorDescAcres;
			}

			vNF += vbc;

		}

		// A totalization type outside these four leaves totalInfoEst at its previous value.
		if(tipoDescAcresTot.equals("A$")){
			totalInfoEst = vNF + valorDescAcresTot;
		}else if(tipoDescAcresTot.equals("D$")){
			totalInfoEst = vNF - valorDescAcresTot;
		}else if(tipoDescAcresTot.equals("D%")){
			totalInfoEst = vNF-(vNF*valorDescAcresTot/100.0);
		}else if(tipoDescAcresTot.equals("A%")){
			totalInfoEst = (vNF*valorDescAcresTot/100.0)+vNF;
		}

		// indicesInfoEst must already exist, because totalizarNFCePersistencia recreates it before
		// calling this.
		indicesInfoEst[1] = String.valueOf(totalInfoEst);

	}

	/**
	 * Spreads the totalization adjustment over the items in proportion to each item's gross value,
	 * by rewriting fields 3 (type) and 4 (amount) of each item line, then writes every item to the
	 * XML. Depends on vNF from the last verificarValorNota on this instance.
	 */
	private void verificarValoresEGerarDescAcresc(String[] persAbertura, String[] totalizacao){
		try{
			String tipoDescAcresTot = procurarTagPersistencia("pszTipoDescAcresc", totalizacao);
			double valorDescAcresTot = Double.valueOf(procurarTagPersistencia("pszValorDescAcresc", totalizacao));
			double percentualDescAcresc, valorRateio, valorDescAcres = 0.0, valor;
			int nItem = 0;

			boolean impConfig = false;
			// indexIcms[i] receives the item position taken from the "|Nitem#n|" marker of tax
			// entry i.
			int[] indexIcms = new int[listaImposto.size()];

			double valorRateioTotal = 0, valorIncrementoRateio = 0;

			// regras para rateio
			double dbMaiorValorRateio = 0.0;
			int iNumItemMaiorValorRateio = 0;

			if(listaImposto.size() > 0){
				impConfig = true;
				for(int i = 0; i < listaImposto.size(); i++){
					String listaIcmsIndex = listaImposto.get(i);
					
					// The pattern captures the text between "Nitem#" and the next pipe. Removing
					// the tag and the pipes leaves the bare number.
					Pattern p = Pattern.compile("\\|Nitem\\#(.*?)\\|");
					Matcher m = p.matcher(listaIcmsIndex);

					while (m.find()) {
						 nItem = Integer.valueOf(m.group().replace("Nitem#", "").replace("|", ""));
						indexIcms[i] = nItem;
					}
				}
			}

			// A zero or negative totalization amount leaves the items as they are, so only the XML
			// writing below runs.
			if(valorDescAcresTot > 0){

				if(tipoDescAcresTot.equals("A%") || tipoDescAcresTot.equals("D%")){
					percentualDescAcresc = valorDescAcresTot;
				}else{
					// A money amount is converted to a percentage of the item sum. A D$ of 5 on
					// vNF 50 becomes 10, meaning 10%.
					percentualDescAcresc = valorDescAcresTot*100d/ vNF;
				}

				// Only a money adjustment larger than the whole note is rejected. A percentage
				// above 100 is not stopped here.
				if(((percentualDescAcresc/100.0)*vNF) > vNF){
					if(!tipoDescAcresTot.contains("%"))
						throw new TelleviaException("Valor desconto/acr\u00e9scimo da totaliza\u00e7\u00e3o, \u00e9 maior do que o valor total da nota.");
				}

				for(int i=0; i<listaVenda.size(); i++){
					String[] vendaAtual = listaVenda.get(i);
					nItem = i;
					String vTipoDescAcres = procurarTagPersistencia("pszTipoDescAcresc", vendaAtual);
					valorDescAcres = Double.valueOf(procurarTagPersistencia("pszValorDescAcresc", vendaAtual));
					double vUnit = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", vendaAtual));
					double qtdProd = Double.valueOf(procurarTagPersistencia("pszQuantidade", vendaAtual));
					valor = (vUnit*qtdProd);

					// Each item's share is its gross qty × price times the percentage. At 10%,
					// items of 30 and 20 get 3.00 and 2.00.
					valorRateio = valor*(percentualDescAcresc/100.0);

					if(valorRateio >= 0){
						// An item with no adjustment of its own takes its share, rounded to cents,
						// with the direction of the totalization ("A$" or "D$").
						if(valorDescAcres == 0){
							if(tipoDescAcresTot.startsWith("A")){
								// "%.2f" follows the default locale, which may use a comma, so the
								// comma is replaced with a point before the value is parsed back.
								valorIncrementoRateio = Double.valueOf(String.format("%.2f",valorRateio).replace(",", "."));
								vendaAtual[3] = "pszTipoDescAcresc#A$";
								vendaAtual[4] = "pszValorDescAcresc#"+valorIncrementoRateio;
							}else{
								valorIncrementoRateio = Double.valueOf(String.format("%.2f",valorRateio).replace(",", "."));
								vendaAtual[3] = "pszTipoDescAcresc#D$";
								vendaAtual[4] = "pszValorDescAcresc#"+valorIncrementoRateio;
							}

						}else{
							// An item that already has an adjustment is combined with its share.
							// Same direction: the two are added, but only while the sum does not
							// exceed the item's gross value. Opposite direction: they are netted,
							// and the sign of the difference picks "A$" or "D$". A zero difference
							// stores "A$" 0.
							if(vTipoDescAcres.startsWith("A")){
								if(tipoDescAcresTot.startsWith("A")){
									if((valorDescAcres+valorRateio)<=valor){
										valorIncrementoRateio = Double.valueOf(String.format("%.2f",(valorRateio+valorDescAcres)).replace(",", "."));
										vendaAtual[3] = "pszTipoDescAcresc#A$";
										vendaAtual[4] = "pszValorDescAcresc#"+valorIncrementoRateio;
									}
								}else if(tipoDescAcresTot.startsWith("D")){
									// For an item surcharge against a total discount, the
									// difference is item amount minus share, so a positive result
									// keeps a surcharge.
									valorIncrementoRateio = Double.valueOf(String.format("%.2f",(valorDescAcres - valorRateio)).replace(",", "."));

									if(valorIncrementoRateio > 0.0){
										if(valorIncrementoRateio <= valor){
											vendaAtual[3] = "pszTipoDescAcresc#A$";
											vendaAtual[4] = "pszValorDescAcresc#"+valorIncrementoRateio;
										}
									}else if(valorIncrementoRateio < 0.0){

										if(valorIncrementoRateio*-1.0 <= valor){
											vendaAtual[3] = "pszTipoDescAcresc#D$";
											vendaAtual[4] = "pszValorDescAcresc#"+valorIncrementoRateio;
										}

									}else{
										vendaAtual[3] = "pszTipoDescAcresc#A$";
										vendaAtual[4] = "pszValorDescAcresc#"+0;
									}

								}
							}else if(tipoDescAcresTot.startsWith("D")){
								if((valorDescAcres+valorRateio)<=valor){
									valorIncrementoRateio = Double.valueOf(String.format("%.2f",(valorRateio+valorDescAcres)).replace(",", "."));
									vendaAtual[3] = "pszTipoDescAcresc#D$";
									vendaAtual[4] = "pszValorDescAcresc#"+valorIncrementoRateio;
								}
							}else if(tipoDescAcresTot.startsWith("A")){
								valorIncrementoRateio = valorRateio-valorDescAcres;

								valorIncrementoRateio = Double.valueOf(String.format("%.2f",valorIncrementoRateio).replace(",", "."));

								if(valorIncrementoRateio > 0.0){
									if(valorIncrementoRateio <= valor){
										vendaAtual[3] = "pszTipoDescAcresc#A$";
										vendaAtual[4] = "pszValorDescAcresc#"+valorIncrementoRateio;
									}

								}else if(valorIncrementoRateio < 0.0){

									if(valorIncrementoRateio*-1.0 <= valor){
										vendaAtual[3] = "pszTipoDescAcresc#D$";
										vendaAtual[4] = "pszValorDescAcresc#"+valorIncrementoRateio;
									}
								}else{
									vendaAtual[3] = "pszTipoDescAcresc#A$";
									vendaAtual[4] = "pszValorDescAcresc#"+0;
								}
							}
						}
						// The total already spread is the sum of the rounded shares. It is
						// compared below with what should have been spread.
						valorRateioTotal += valorIncrementoRateio;

						if(valorRateio > dbMaiorValorRateio){
							dbMaiorValorRateio = valorRateio;
							iNumItemMaiorValorRateio = nItem;
						}
						listaVenda.set(i, vendaAtual);
					}
				}

				// Rounding to cents can leave the total short. For example, three items of 10.00
				// with D$ 10.00 get 3.33 each, 9.99 in all. The comparison uses the amount for "$"
				// types and the percentage of vNF for "%" types.
				if((valorRateioTotal < valorDescAcresTot && tipoDescAcresTot.contains("$")) || (valorRateioTotal < (valorDescAcresTot/100)*vNF && tipoDescAcresTot.contains("%"))){
					valorRateio = 0;

					if(iNumItemMaiorValorRateio == 0)
						iNumItemMaiorValorRateio = listaVenda.size();

					for(int i = 0; i <listaVenda.size(); i++){

						String[] vendaAtual = listaVenda.get(i);
						iNumItemMaiorValorRateio = i;
						String vTipoDescAcres = procurarTagPersistencia("pszTipoDescAcresc", vendaAtual);
						valorDescAcres = Double.valueOf(procurarTagPersistencia("pszValorDescAcresc", vendaAtual));
						double vUnit = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", vendaAtual));
						double qtdProd = Double.valueOf(procurarTagPersistencia("pszQuantidade", vendaAtual));
						valor = (vUnit*qtdProd);

						// In the second pass, an item takes the remainder still to spread. If the
						// remainder exceeds the item's gross value, the item gets gross minus 0.01
						// instead.
						if((valorDescAcresTot-valorRateioTotal) > valor){
							valorRateio = (valor) - 0.01;
						}else{
							valorRateio = (valorDescAcresTot-valorRateioTotal);
						}

						if(valorDescAcres == 0){
							if(tipoDescAcresTot.startsWith("A")){
								valorIncrementoRateio = Double.valueOf(String.format("%.2f",valorRateio).replace(",", ".").replace(",", "."));
								vendaAtual[3] = "pszTipoDescAcresc#A$";
								vendaAtual[4] = "pszValorDescAcresc#"+valorIncrementoRateio;
							}else{
								valorIncrementoRateio = Double.valueOf(String.format("%.2f",valorRateio).replace(",", ".").replace(",", "."));
								vendaAtual[3] = "pszTipoDescAcresc#D$";
								vendaAtual[4] = "pszValorDescAcresc#"+valorIncrementoRateio;
							}
						}else{
							if(vTipoDescAcres.startsWith("A")){
								if(tipoDescAcresTot.startsWith("A")){
									if(valorDescAcres+valorDescAcresTot<=valor){
										valorIncrementoRateio = Double.valueOf(String.format("%.2f",(valorRateio+valorDescAcres)).replace(",", "."));
										vendaAtual[3] = "pszTipoDescAcresc#A$";
										vendaAtual[4] = "pszValorDescAcresc#"+valorIncrementoRateio;
									}
								}else if(tipoDescAcresTot.startsWith("D")){
									valorIncrementoRateio = valorDescAcres-valorRateio;

									valorIncrementoRateio = Double.valueOf(String.format("%.2f",valorIncrementoRateio).replace(",", "."));
									if(valorIncrementoRateio > 0.0){
										if(valorIncrementoRateio <= valor){
											vendaAtual[3] = "pszTipoDescAcresc#A$";
											vendaAtual[4] = "pszValorDescAcresc#"+valorIncrementoRateio;
										}
									}else if (valorIncrementoRateio < 0.0){
										if(valorIncrementoRateio*-1.0 <= valor){
											vendaAtual[3] = "pszTipoDescAcresc#D$";
											vendaAtual[4] = "pszValorDescAcresc#"+valorIncrementoRateio;
										}
									}else{
										vendaAtual[3] = "pszTipoDescAcresc#A$";
										vendaAtual[4] = "pszValorDescAcresc#"+0;
									}
								}
							}else if(vTipoDescAcres.startsWith("D")){
								if(tipoDescAcresTot.startsWith("D")){
									if(valorDescAcres+valorDescAcresTot<=valor){
										valorIncrementoRateio = Double.valueOf(String.format("%.2f",(valorDescAcres+valorRateio)).replace(",", "."));
										vendaAtual[3] = "pszTipoDescAcresc#D$";
										vendaAtual[4] = "pszValorDescAcresc#"+valorIncrementoRateio;
									}
								}else if(tipoDescAcresTot.startsWith("A")){
									valorIncrementoRateio = valorRateio-valorDescAcres;

									valorIncrementoRateio = Double.valueOf(String.format("%.2f",valorIncrementoRateio).replace(",", "."));

									if(valorIncrementoRateio > 0.0){
										if(valorIncrementoRateio <= valor){
											vendaAtual[3] = "pszTipoDescAcresc#A$";
											vendaAtual[4] = "pszValorDescAcresc#"+valorIncrementoRateio;
										}
									}else if(valorIncrementoRateio < 0.0){
										if(valorIncrementoRateio*-1.0 <= valor){
											vendaAtual[3] = "pszTipoDescAcresc#D$";
											vendaAtual[4] = "pszValorDescAcresc#"+valorIncrementoRateio;
										}
									}else{
										vendaAtual[3] = "pszTipoDescAcresc#A$";
										vendaAtual[4] = "pszValorDescAcresc#"+0;
									}
								}
							}
						}
						// When no adjustment was written for this item, the raw remainder is
						// counted as spread, so the loop still moves toward the target.
						if(valorIncrementoRateio == 0.0){
							valorRateioTotal += valorRateio;
						}else{
							valorRateioTotal += valorIncrementoRateio;
						}

						// The pass stops as soon as the spread total reaches the totalization
						// amount, so the remaining items are not touched.
						if(valorRateioTotal>=valorDescAcresTot){
							break;
						}

						listaVenda.set(i, vendaAtual);
					}
				}
			}
			int contadorImposto = 0;

			// Each item is written with its 1-based position. An item gets the next entry of
			// listaImposto while entries remain, and null once the list is used up.
			for(int j = 0; j<listaVenda.size(); j++ ){
				if(impConfig && contadorImposto < listaImposto.size()){
					
						if((indexIcms[contadorImposto]-1) == j){ 
							venderNfceXML(persAbertura, listaVenda.get(j), listaImposto.get(contadorImposto), j+1); 
							contadorImposto++; 
						}else if(listaImposto.size()>0){
							venderNfceXML(persAbertura, listaVenda.get(j), listaImposto.get(contadorImposto), j+1); 
							contadorImposto++;
						}else{
							venderNfceXML(persAbertura, listaVenda.get(j), null, j+1); 
						}
				}else{
					venderNfceXML(persAbertura, listaVenda.get(j), null, j+1);
				}
			}

		}catch(Exception exc){
			// Every exception, including parse errors in the stored numbers, is logged and
			// rethrown as TelleviaException with its message.
			log(16, "Verifica desc/acres: " + exc.getMessage()); 
			throw new TelleviaException(exc.getMessage());
		}
	}

	/**
	 * Returns cancel XML for a given note, or for the last issued note when no value is given. The
	 * cancellation is built here but not sent.
	 */
	public String gerarXmlCancelamento(String nNF, String serie, String chaveAcesso, String protocolo, String justificativa){
		try{
			Op_XmlCanc objXmlCanc = new Op_XmlCanc();

			String xmlCanc = "";

			Op_XmlAuxiliar layAux = new Op_XmlAuxiliar();
			layAux.lerXmlAuxiliar();

			// When any value is given, either the access key or both number and series must be
			// present.
			if(!nNF.equals("") || !serie.equals("") || !chaveAcesso.equals("") || !protocolo.equals("")){
				if((nNF.equals("") || serie.equals("")) && chaveAcesso.equals("")){
					throw new TelleviaException("Erro ao cancelar NCF-e: Erro na quantidade de par\u00e2metros informados.");
				}
				xmlCanc = objXmlCanc.gerarXmlcancelamento(nNF, serie, chaveAcesso,protocolo, justificativa, false);
			}else{
				// sem parametros, cancela a ultima nota registrada no xml auxiliar
				String estado = pesquisarValor("CONFIGURACAO\\EstadoCFe", 1);
				// With no values and a sale still open (state not 0), the state is only reset to 0
				// and an empty string is returned. This abandons the open sale instead of
				// cancelling a note.
				if(!estado.equals("0")){
					RegAlterarValor("CONFIGURACAO\\EstadoCFe", "0", 1);
				}else{
					// The last issued note's number, series, key and protocol come from the
					// auxiliary XML loaded just above.
					nNF = layAux.o_i.getnNF();
					serie = layAux.o_i.getSerie();
					chaveAcesso = layAux.o_n.getChaveAcesso();
					protocolo = layAux.o_n.getProtocolo();

					xmlCanc = objXmlCanc.gerarXmlcancelamento(nNF, serie, chaveAcesso,protocolo, justificativa, false);
				}
			}

			return xmlCanc;

		}catch(TelleviaException ex){
			throw new TelleviaException("Erro ao cancelar NCF-e: "+ex.getMessage());
		}
	}

	/**
	 * Builds a contingency cancel and stores it as a file, then returns the printed cancel layout,
	 * not the XML. The state is set to 6 before any check, so it stays 6 even if this call fails.
	 */
	public String gerarXmlCancelamentoContingencia(String nNF, String serie, String chaveAcesso, String justificativa){
		try{
			String layoutImp = "";
			Op_XmlCanc objXmlCanc = new Op_XmlCanc();

			RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1);

			Op_XmlAuxiliar layAux = new Op_XmlAuxiliar();
			layAux.lerXmlAuxiliar();

			String cnpj = pesquisarValor("EMIT\\CNPJ", 1);
			String nomeImpressora = pesquisarValor("CONFIGURACAO\\Impressora", 1);


			StringBuffer buf = new StringBuffer();

			// All three values empty means the last note from the auxiliary XML. Otherwise all
			// three are required.
			if(nNF.equals("") && serie.equals("") && chaveAcesso.equals("")){
				nNF = layAux.o_i.getnNF();
				serie = layAux.o_i.getSerie();
				chaveAcesso = layAux.o_n.getChaveAcesso();
			}else{
				if(nNF.equals("") || serie.equals("") || chaveAcesso.equals("")){
					throw new TelleviaException("Erro ao cancelar NCF-e: Erro na quantidade de par\u00e2metros informados.");
				}
			}

			layoutImp = objXmlCanc.gerarXmlcancelamento(nNF, serie, chaveAcesso,"", justificativa, true);

			// The XML declaration, with its CRLF, is removed before storing.
			// descriptografarContOff removes the same text after reading.
			layoutImp = layoutImp.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");

			// The file name is CNPJ, underscore, series and then number, for example
			// "<cnpj>_125.ctgCanc" for series 1, note 25. contingenciaCanc builds the same shape.
			criptografarContOff(layoutImp, cnpj+"_"+serie+nNF+".ctgCanc", cnpj); //criptografa o xml de cancelamento e o salva em um arquivo.

			// The configured printer name is used, and the cancel layout goes into the local
			// buffer returned below.
			cancelarNFCe(nNF, serie, chaveAcesso, "", buf, nomeImpressora, true);

			layoutImp = String.valueOf(buf);

			return layoutImp;

		}catch(TelleviaException ex){
			throw new TelleviaException("Erro ao cancelar NCF-e: "+ex.getMessage());
		}
	}

	/**
	 * Stores an existing cancel XML file as a contingency cancel, named from separarInfo's fields
	 * in the same shape as gerarXmlCancelamentoContingencia, and returns the XML text.
	 */
	public String contingenciaCanc(String nomeXMLCanc){
		try{
			String layoutImp = "";

			Op_XmlCanc objXmlCanc = new Op_XmlCanc();

			Document doc = objXmlCanc .lerXmlCanc(nomeXMLCanc);
			XMLOutputter xout = new XMLOutputter();

			RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1);

			String[] retorno = objXmlCanc.separarInfo(doc);

			criptografarContOff(xout.outputString(doc), retorno[2]+"_"+retorno[1]+retorno[0]+".ctgCanc", retorno[2]);

			return xout.outputString(doc);

		}catch(Exception exc){
			throw new TelleviaException("Erro ao gerar xml Cancelamento NCF-e em conting\u00eancia: "+exc.getMessage());
		}
	}

	public void verificaCodigo(int tipoAmb, String xmlWS){
		try{

			SAXBuilder builder = new SAXBuilder();
			Element elementMigrate;
			// Environment types 1 and 2 return a complete document. Any other type returns sibling
			// elements, which are wrapped in a <migrate> root so they parse as one document.
			if(tipoAmb == 1 || tipoAmb == 2){
				Document doc = builder.build(new StringReader(xmlWS));
				elementMigrate = doc.getRootElement();
			}else{
				Document doc1 = builder.build(new StringReader("<migrate>"+xmlWS+"</migrate>"));
				elementMigrate = doc1.getRootElement();
			}

			Element elementDoc = elementMigrate.getChild("Situacao");
			int codigo = Integer.valueOf(elementDoc.getChildText("SitCodigo"));

			// Only codes 100, 101, 102, 109 and 150 pass. Any other code throws with the code in
			// the message.
			if(codigo != 100 && codigo != 101 && codigo != 102 && codigo != 150 && codigo != 109){
				throw new TelleviaException("N\u00e3o autorizado, c\u00f3digo: "+codigo); 
			}

		}catch(TelleviaException exc){
			// The rejection above is rethrown unchanged, so it is not mistaken for an unreadable
			// return.
			throw exc;
		}catch(Exception exc){
			// retorno ilegivel: tratado como nao autorizado
			throw new TelleviaException("Retorno inv\u00e1lido: "+exc.getMessage());
		}	
	}

	public String contingencia(boolean offline){

		// The emission type becomes 9 before the XML is re-read, so the new access key and XML
		// reflect contingency emission.
		RegAlterarValor("IDE\\tpEmis", "9", 1);
		xmlContingencia = new Op_XmlContingencia();

		char[] nnfe = new char[10];
		char[] serie = new char[10];

		String cnpjEmit = pesquisarValor("EMIT\\CNPJ", 1);

		String xml;

		// A new access key is generated and saved to NFCE\ChaveAcesso. It is also published in
		// slot 3 for retornarInfoEstendida, so indicesInfoEst must already exist.
		String chave = montarChaveAcesso();

		indicesInfoEst[3] = chave;

		// The last EnvioWS.xml written by encerrarNfceXML is re-read and rebuilt with the new key.
		xml = xmlContingencia.lerXMlVendaCont("EnvioWS.xml", nnfe, serie, chave);

		xml = retirarAcentuacao(xml);
		// Only the exact value "1" saves the XML as a PDF named "<key>_XML".
		String salvarXML = pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1);
		if(salvarXML.equals("1"))
			gerarPdf(xml, chave+"_XML");
		

		// Offline notes are stored as "<key>.ctg", and procuraDescripto and consultaNFCeCont later
		// look for that extension.
		if(offline)
			criptografarContOff(xml, chave+".ctg", cnpjEmit);

		return xml;
	}

	/**
	 * Turns the XML into a byte file that only descriptografarContOff with the same CNPJ can read
	 * back. Each output byte is the XML byte plus a fixed offset plus the matching CNPJ byte minus
	 * a second constant, truncated to a byte so that sums wrap modulo 256.
	 */
	public void criptografarContOff(String xml, String nomeArquivo, String cnpjEmit){

		byte[] xmlArray = xml.getBytes();
		byte[] cnpjEmitArray = cnpjEmit.getBytes();
		byte[] respostaByteFinal = new byte[xmlArray.length];
		int cnpjIndex = 0;

		for(int i = 0; i<xmlArray.length; i++){
			byte letraXML = xmlArray[i];

			// The CNPJ bytes are reused cyclically. With a 14-character CNPJ, XML byte 14 pairs
			// with CNPJ byte 0 again.
			if(cnpjIndex == cnpjEmitArray.length)
				cnpjIndex = 0;

			byte letraCNPJ = cnpjEmitArray[cnpjIndex];
			cnpjIndex++;

			// The sum is computed as an int and cast to byte below, so values over 127 wrap.
			// Decoding relies on that wraparound to undo it.
			int valorByte = ((letraXML + 0x57) + (letraCNPJ - 0x3));

			byte respostaByte = (byte)valorByte;

			respostaByteFinal[i] = respostaByte;
		}

		gerarArquivoBytes(respostaByteFinal, nomeArquivo);		
	}

	/**
	 * Reverses criptografarContOff by subtracting the same two amounts with the same cyclic CNPJ
	 * bytes. A different CNPJ yields unreadable text, not an exception.
	 */
	public String descriptografarContOff(byte[] xmlArray, String cnpjEmit){

		byte[] cnpjEmitArray = cnpjEmit.getBytes();
		// The buffer is ten bytes longer than the input, so the text ends with ten NUL characters.
		// consultaNFCeCont trims them off before it parses.
		byte[] respostaByteFinal = new byte[xmlArray.length+10];
		String str = null;

		int cnpjIndex = 0;

		for(int i = 0; i<xmlArray.length; i++){
			byte letraXML = xmlArray[i];

			if(cnpjIndex == cnpjEmitArray.length)
				cnpjIndex = 0;

			byte letraCNPJ = cnpjEmitArray[cnpjIndex];
			cnpjIndex++;

			int valorByte = ((letraXML - 0x57) - (letraCNPJ - 0x3));

			byte respostaByte = (byte)valorByte;

			respostaByteFinal[i] = respostaByte;
		}
		
		try {
			// Bytes are decoded as ISO-8859-1, one byte per character.
			str = new String(respostaByteFinal, "ISO-8859-1");
		} catch (Exception exc) {
			exc.getMessage();
		}

		str = str.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");

		return str;
	}

	/**
	 * Fills the caller's arrays: CNPJ, series and number from the sent XML, and the key and return
	 * code from the web-service response. Every parsing failure is swallowed, leaving the arrays
	 * as they were.
	 */
	public void separarInfoCont(String xmlEnvio, String xmlWS, int tipoAmb, char[] cnpj, char[] serie, char[] nnf, char[] protocolo, char[] chave, char[] cod){
		xmlContingencia = new Op_XmlContingencia();
		xmlContingencia.sepraraInfoXML(xmlEnvio, cnpj, serie, nnf);
		SAXBuilder builder = new SAXBuilder();
		Element elementMigrate;

		char[] chaveXML = new char[200], codXML;

		try{
			char[] protocoloXML;

			// For environments 1 and 2 the key comes from the response. For other types the
			// response is a fragment, so the key is the one stored in configuration.
			if(tipoAmb == 1 || tipoAmb == 2){
				Document doc = builder.build(new StringReader(xmlWS));
				elementMigrate = doc.getRootElement();
				chaveXML = elementMigrate.getChildText("DocChaAcesso").toCharArray();
			}else{
				Document doc1 = builder.build(new StringReader("<migrate>"+xmlWS+"</migrate>"));
				elementMigrate = doc1.getRootElement();
				chaveXML = pesquisarValor("NFCE\\ChaveAcesso", 1).trim().toCharArray();
			}

			Element elementDoc = elementMigrate.getChild("Situacao");
			codXML = elementDoc.getChildText("SitCodigo").toCharArray();

			protocoloXML = elementMigrate.getChildText("DocProtocolo").toCharArray();
			String codigoStr = String.valueOf(codXML);
			// The protocol is copied into the caller's array only for an accepted code. The arrays
			// must be at least as long as the copied values.
			if(codigoStr.equals("100") || codigoStr.equals("101") || codigoStr.equals("102") || codigoStr.equals("150") || codigoStr.equals("102")){
				for(int i=0; i<protocoloXML.length; i++){
					protocolo[i] = protocoloXML[i];
				}
			}else{
				serie = null;
				nnf = null;
			}
		

			for(int i=0; i<chaveXML.length; i++){
				chave[i] = chaveXML[i];
			}

			for(int i=0; i<codXML.length; i++){
				cod[i] = codXML[i];
			}
		}catch(Exception e){
			
		}
	}

	/**
	 * Reads only the first file with the extension and returns its decoded XML and its file name.
	 * It throws when no such file exists.
	 */
	public String[] procuraDescripto(String extensao){
		ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();
		String[] resp = new String[2];
		String[] nomesxmlEncontrado = lerArquivosMesmaExt(extensao, xmlLidos);

		if(nomesxmlEncontrado.length == 0)
			throw new TelleviaException("N\u00e3o existem notas em conting\u00eancia.");

		String cnpj = pesquisarValor("EMIT\\CNPJ", 1);

		resp[0] = descriptografarContOff(xmlLidos.get(0), cnpj);

		resp[1] = nomesxmlEncontrado[0];

		return resp;

	}

	// iQtdDocsContingencia = 0: retorna todos os XML existentes no dispositivo.
	// iQtdDocsContingencia <= qtd de XML existentes: retorna a quantidade solicitada.
	// iQtdDocsContingencia > qtd de XML existentes: retorna todos os XML existentes.

	public ArrayList<String[]> procuraDescripto(int iQtdDocsContingencia, String extensao){
		ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();
		ArrayList<String[]> retornos = new ArrayList<String[]>();
		String[] nomesxmlEncontrado = lerArquivosMesmaExt(extensao, xmlLidos);
		if(nomesxmlEncontrado.length == 0)
			throw new TelleviaException("N\u00e3o existem notas em conting\u00eancia.");

		String cnpj = pesquisarValor("EMIT\\CNPJ", 1);

		iQtdDocsContingencia = (iQtdDocsContingencia != 0&& iQtdDocsContingencia <= xmlLidos.size())? iQtdDocsContingencia : xmlLidos.size();

		String[] resp = new String[iQtdDocsContingencia];

		for(int i = 0; i < iQtdDocsContingencia; i++){
			resp[i] = descriptografarContOff(xmlLidos.get(i), cnpj);	
		}
		
		// Element 0 holds the decoded XMLs (as many as requested) and element 1 all file names
		// found, which may be more. Callers pair entry i of one with entry i of the other.
		retornos.add(resp);
		retornos.add(nomesxmlEncontrado);

		return retornos;
	}


	public void verificaRetornoCont(String xmlEnvio, String xmlWs, String nomeArquivo, int tipoAmb){
		
		String retornoPersistencia = "";

		try{
			// A missing log file on first use starts from empty text instead of failing.
			retornoPersistencia = lerArquivoTexto("RetornoWSContingencia.txt", true);
		}catch(TelleviaException e){
		}

		// The contingency file is deleted only when the return code is accepted. A rejected note
		// keeps its file for another attempt, and the rejection is swallowed.
		try{
			verificaCodigo(tipoAmb, xmlWs);

			apagarArquivo(nomeArquivo);
		}catch(TelleviaException exc){
			exc.getMessage();
		}

		// Every response is appended to the log, accepted or not, one per line.
		retornoPersistencia = retornoPersistencia + xmlWs+"\n";

		gerarArquivo(retornoPersistencia, "RetornoWSContingencia.txt");
	}

	/**
	 * Batch form: xmlRetorno and nomesxmlEncontrado must each have at least iQtdDocsContingencia
	 * entries, paired by index, as procuraDescripto returns them.
	 */
	public void verificaRetornoCont(int iQtdDocsContingencia, int tipoAmb, String[] xmlRetorno, String[] nomesxmlEncontrado){
		String retornoPersistencia = "";
		String[] erro = new String[iQtdDocsContingencia];
		int i = 0, qtdNotasRecusadas = 0;

		try{
			retornoPersistencia = lerArquivoTexto("RetornoWSContingencia.txt", true);
		}catch(TelleviaException e){
		}

		// Each rejected note keeps its file and is recorded as "name-message". The loop goes on,
		// so one rejection does not stop the rest.
		for(; i < iQtdDocsContingencia; i++){
			try{
				verificaCodigo(tipoAmb, xmlRetorno[i]);

				apagarArquivo(nomesxmlEncontrado[i]);
			}catch(TelleviaException exc){
				erro[qtdNotasRecusadas] = nomesxmlEncontrado[i] + "-" +exc.getMessage();
				qtdNotasRecusadas++;
			}

			retornoPersistencia = retornoPersistencia + xmlRetorno[i] +"\n";		
		}

		gerarArquivo(retornoPersistencia, "RetornoWSContingencia.txt");

		// The log is already written, so the exception lists every rejected note, joined with "|",
		// without losing the accepted ones.
		if(qtdNotasRecusadas > 0){
			String respostaErros = "";
			for(i = 0; i < qtdNotasRecusadas; i++)
				respostaErros += erro[i]+"|";

			throw new TelleviaException("Alguma(s) nota(s) n\u00e3o foram autorizada(s). Chave(s) de acesso(s) e retorno WS: "+ respostaErros);
		}
	}

	/**
	 * Copies slot indice of indicesInfoEst into the caller's char array, which must be long
	 * enough. Which values fill the slots depends on the last step: for example, slot 1 holds the
	 * total after closing, and slot 3 the access key after closing or contingency.
	 */
	public void retornarInfoEstendida(String indice, char[] retorno){
		int indice_int = Integer.valueOf(indice);

		try{
			// Slot 7 is filled on first request by reading EnvioWS.xml, which leaves the value in
			// retWS[0].
			if(indice_int == 7 && indicesInfoEst[7] == null){
				Op_XmlRetorno.armazenarDigestValueEChave("EnvioWS.xml", "");
				indicesInfoEst[7] = retWS[0];
			}

			char[] valorInfor = indicesInfoEst[indice_int].toCharArray();

			for(int i = 0; i < valorInfor.length; i++){
				retorno[i] = valorInfor[i];
			}
		}catch(TelleviaException exc){
			// Only TelleviaException is handled. An index below 8 reports a run error with erro 0,
			// and any other index reports a bad parameter with erro -99.
			if(indice_int < 8 && !indice.equals("")){
				erro = 0;
				throw new TelleviaException("Erro encontrado durante a execu\u00e7\u00e3o do m\u00e9todo.");

			}else{
				erro = -99;
				throw new TelleviaException("Par\u00e2metro inv\u00e1lido ou ponteiro nulo de parametro");
			}
		}
		erro = 1;
	}

	/**
	 * Returns the stored note state, or 0 when it cannot be read.
	 */
	public int retornarEstadoNFCe(){
		int estado;
		try{
			estado = Integer.valueOf(pesquisarValor("CONFIGURACAO\\EstadoCFe", 1));
		}catch(TelleviaException exc){
			estado = 0;
		}
		return estado;
	}

	public String consultaNFCe(String pszTipoIntervalo, String pszInic, String pszFim, String pszSerie, String pszChaveAcesso){
		Op_XmlConsulta gs_consul = new Op_XmlConsulta();

		String xml = "";

		try{
			String cnpj = pesquisarValor("EMIT\\CNPJ", 1);
			String tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);

			// Dates arrive as ddMMyyyy. Characters 4-8 are the year, 2-4 the month and 0-2 the
			// day, rebuilt as yyyy-MM-dd. The start gets T00:00:01 and the end T23:59:59, so both
			// whole days are covered.
			if(pszTipoIntervalo.equals("DATA")){
				//dataInicio
				String dataIni = pszInic.substring(4, 8)+"-"+pszInic.substring(2, 4)+"-"+pszInic.substring(0, 2)+"T00:00:01";
				// dataFinal
				String dataFim = pszFim.substring(4, 8)+"-"+pszFim.substring(2, 4)+"-"+pszFim.substring(0, 2)+"T23:59:59";

				xml = gs_consul.preencherXmlConsultaNFCe("NFCe", "0", "0", "0", "", dataIni, dataFim, cnpj, tpAmb);
			}else if(pszTipoIntervalo.equals("CHAVE")){
				// A key query sends only the key and zeros for the number range.
				xml = gs_consul.preencherXmlConsultaNFCe("NFCe", "0", "0", "0", pszChaveAcesso, "", "", cnpj, tpAmb);
			}else if(pszTipoIntervalo.equals("NUM")){
				// A number query sends the range and series as given.
				xml = gs_consul.preencherXmlConsultaNFCe("NFCe", pszInic, pszFim, pszSerie, "", "", "", cnpj, tpAmb);
			}else{
				// Any other interval type sends a query with no filter.
				xml = gs_consul.preencherXmlConsultaNFCe("NFCe", "0", "0", "0", "", "", "", cnpj, tpAmb);
			}

			return xml;
		}catch(TelleviaException exc){
			erro = -2;
			throw new TelleviaException(exc.getMessage());
		}
	}

	/**
	 * Searches the stored offline notes for a matching one and returns its XML, or null when none
	 * matches.
	 */
	public String consultaNFCeCont(String nnf, String pszSerie, String pszChaveAcesso){
		try{
			// Zero requests every ".ctg" file.
			ArrayList<String[]> resp = procuraDescripto(0, ".ctg");
			String[] listaXml = resp.get(0);

			SAXBuilder builder = new SAXBuilder();

			for(int i = 0; i<listaXml.length; i++){
				String xmlAtual = listaXml[i].trim().replace("\r", "").replace("\n", "");

				Document doc = builder.build(new StringReader(xmlAtual));
				Element e_root=doc.getRootElement(); //root element being obtained

				String chaveAcessoXml;

				// The key is the infNFe Id attribute without "NFe". Its text form is stripped of
				// the JDOM attribute wrapper.
				chaveAcessoXml = ((Element) e_root.getChildren().get(0)).getAttribute("Id").toString().replace("NFe", "").replace("[Attribute: Id=\"", "").replace("\"]", "");

				int nnfXml, serieXMl;

				// In the 44-digit access key, characters 22-25 are the series and 25-34 the note
				// number. They are compared as integers, so leading zeros do not matter.
				nnfXml = Integer.valueOf(chaveAcessoXml.substring(25, 34));
				serieXMl = Integer.valueOf(chaveAcessoXml.substring(22, 25));

				// A note matches on number and series together, or on the key alone.
				if(nnfXml == Integer.valueOf(nnf) && serieXMl == Integer.valueOf(pszSerie) || chaveAcessoXml.equals(pszChaveAcesso))
					return xmlAtual;				
			}

			return null;

		}catch(Exception exc){
			erro = -2;
			throw new TelleviaException(exc.getMessage());
		}
	}

	public String consultaNFCe_ReImprimir(String psznNF, String pszSerie, String pszChaveAcesso){
		Op_XmlConsulta gs_consul = new Op_XmlConsulta();

		String xml = "";

		try{
			// With no values, the last stored access key is used. Number and series must be given
			// together or not at all.
			if(psznNF.equals("") && pszSerie.equals("") && pszChaveAcesso.equals("")){
				pszChaveAcesso = pesquisarValor("NFCE\\ChaveAcesso", 1);
			}else{
				if(!psznNF.equals("") && pszSerie.equals("") || psznNF.equals("") && !pszSerie.equals("")){
					throw new TelleviaException("Erro na quantidade de par\u00e2metros informados.");
				}
			}

			String cnpj = pesquisarValor("EMIT\\CNPJ", 1);
			String tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
			// The note number is sent as both start and end, so the query covers a single note.
			xml = gs_consul.preencherXmlConsultaNFCe("NFCe", psznNF, psznNF, pszSerie, pszChaveAcesso, "", "", cnpj, tpAmb);

			return xml;
		}catch(TelleviaException exc){
			erro = -2;
			throw new TelleviaException(exc.getMessage());
		}
	}

	/**
	 * Saves the contingency and promotional messages for the next DANFE. At least one is required,
	 * and the note must be in state 3 or 4.
	 */
	public void msgProm(String msgCont, String msgPromo){
		try{

			if(msgCont.equals("") && msgPromo.equals("")){
				erro = -99;
				throw new TelleviaException("Pelo menos um par\u00e2metro deve ser preenchido.");
			}

			verificarMaquinStatus("3,4");

			// A message over 5000 characters is skipped without an error, while the other may
			// still be stored.
			if(!msgCont.equals("") && msgCont.length() >=1 && msgCont.length()<=5000)
				parametrosAdicionais.put("MSGCONT", msgCont);

			if(!msgPromo.equals("") && msgPromo.length() >=1 && msgPromo.length()<=5000)
				parametrosAdicionais.put("MSGPROMO", msgPromo);

		}catch(Exception exc){
			erro = -100;
			throw new TelleviaException(exc.getMessage());
		}
	}

	public String geraLayoutTef(String arq, int numVias){
		String arquivo = lerArquivoTexto(arq, true);

		String arqLinhas [] = arquivo.split("\n");
		int index;
		StringBuffer bufImp = new StringBuffer();
		String retorno = "";

		for (int i = 0; i<arqLinhas.length; i++){
			if (arqLinhas[i].contains("\"")){
				index = arqLinhas[i].indexOf("\"");
				bufImp.append(arqLinhas[i].substring(index,arqLinhas[i].length()));
			}
		}

		// The whole receipt is repeated once per copy, so numVias 2 gives two identical blocks.
		for(int i = 0; i<numVias; i++)
			retorno += String.valueOf(bufImp);


		// Lines were split on "\n", so each kept line still ends in "\r". That becomes "\r\n", and
		// the quotes are removed.
		return retorno.replace("\r", "\r\n").replace("\"", "");
	}

	// nomeXml: nome do arquivo com extensao
	// paramAlt: tags e valores a serem alterados (separados por ;), cada um no formato tags=valor

	public String atualizarXML(String nomeXml, String paramAlt){
		// Reads a processed note (nfeProc with NFe and protNFe), changes the listed values inside
		// infNFe and returns the NFe alone, with the portal namespace set on its elements.
		XMLOutputter xout = new XMLOutputter();
		SAXBuilder builder = new SAXBuilder();
		Document doc = null;
		String xml = null;

		try{
			xml = lerArquivoTexto(nomeXml, true);
			doc = builder.build(new StringReader(xml));
			Element elementMigrate = doc.getRootElement();
			Namespace name = elementMigrate.getNamespace();

			// The paths given in paramAlt are resolved from infNFe, inside the NFe child of the
			// root.
			Element infNFe = elementMigrate.getChild("NFe", name).getChild("infNFe", name);
			name = elementMigrate.getNamespace();

			String[] parametros = paramAlt.split(";");

			for( int i = 0; i < parametros.length; i++){
				int index = parametros[i].indexOf("=");

				// identificaTags turns the text before "=" into a map keyed "0", "1" and so on,
				// one element name per level. The text after "=" becomes the new value.
				HashMap<String, String> mapaTags = identificaTags(parametros[i].substring(0, index));

				index++;
				Element alterar =null;

				// Only paths of two, three or four levels are applied. Other lengths are skipped
				// without an error.
				if(mapaTags.size() == 4){
					alterar = infNFe.getChild(mapaTags.get("0"), name).getChild(mapaTags.get("1"), name).getChild(mapaTags.get("2"), name).getChild(mapaTags.get("3"), name);
					alterar.setText(parametros[i].substring(index));
				}else if(mapaTags.size() == 3){
					alterar = infNFe.getChild(mapaTags.get("0"), name).getChild(mapaTags.get("1"), name).getChild(mapaTags.get("2"), name);
					alterar.setText(parametros[i].substring(index));
				}else if(mapaTags.size() == 2){
					alterar = infNFe.getChild(mapaTags.get("0"), name).getChild(mapaTags.get("1"), name);
					alterar.setText(parametros[i].substring(index));
				}
			}

			((Element) elementMigrate.getChild("NFe", name).getChildren().get(1)).detach();
			// protNFe is detached, together with the second child of NFe, so the output holds the
			// note data without them.
			elementMigrate.getChild("protNFe", name).detach();

			xml = xout.outputString(doc);

			// Everything before "<NFe" (the declaration and the nfeProc opening) is cut, and the
			// nfeProc closing tag is removed, leaving NFe as the root.
			int index = xml.indexOf("<NFe");
			xml = xml.substring(index).replace("</nfeProc>", "");
			
			// The text is parsed again. Then the root, infNFe and elements down to six levels
			// below the root's children get the portal namespace. Deeper elements keep theirs.
			final Namespace XSI_NAMESPACE = Namespace.getNamespace("http://www.portalfiscal.inf.br/nfe");
			Document doc2 = builder.build(new StringReader(xml));
			elementMigrate = doc2.getRootElement();
			elementMigrate.removeNamespaceDeclaration(name);
			elementMigrate.setNamespace(XSI_NAMESPACE);
			elementMigrate.getChild("infNFe").removeNamespaceDeclaration(name);
			
			List<Element> lista = elementMigrate.getChildren();
			for(Element e : lista){
				e.removeNamespaceDeclaration(name);
				e.setNamespace(XSI_NAMESPACE);
				
				List<Element> lista2 = e.getChildren();
				for(Element e2 : lista2){
					e2.removeNamespaceDeclaration(name);
					e2.setNamespace(XSI_NAMESPACE);
			
					List<Element> lista3 = e2.getChildren();
					for(Element e3 : lista3){
						e3.removeNamespaceDeclaration(name);
						e3.setNamespace(XSI_NAMESPACE);
		
						List<Element> lista4 = e3.getChildren();
						for(Element e4 : lista4){
							e4.removeNamespaceDeclaration(name);
							e4.setNamespace(XSI_NAMESPACE);
							
							List<Element> lista5 = e4.getChildren();
							for(Element e5 : lista5){
								e5.removeNamespaceDeclaration(name);
								e5.setNamespace(XSI_NAMESPACE);
								
								List<Element> lista6 = e5.getChildren();
								for(Element e6 : lista6){
									e6.removeNamespaceDeclaration(name);
									e6.setNamespace(XSI_NAMESPACE);
								}
								
							}
						}
					}
				}
			}
			
			xml = xout.outputString(doc2);

			return xml;

		}catch(Exception exc){
			throw new TelleviaException(exc.getMessage());
		}
	}

	/**
	 * Returns the status text of a printer formatter. Only the two recognised printer names are
	 * handled, so callers must pass one of them.
	 */
	public String statusImp (String nomeImp){
		Formatacao objFormat = null;
		if(nomeImp.equals("TELLEVIA")){
			Tellevia objTellevia = new Tellevia();
			objFormat = objTellevia;
		}else if(nomeImp.equals("DATEC250") || nomeImp.equals("DATEC350")){
			Datec_350 objDatec = new Datec_350();
			objFormat = objDatec;
		}

		return objFormat.status;
	}

	/**
	 * Sets erro from the parsed printer status: 1 when the printer is operational, 0 otherwise.
	 */
	public void identificaStatusImp(String retornoImp, String nomeImp){
		Formatacao objFormat = null;
		if(nomeImp.equals("TELLEVIA")){
			Tellevia objTellevia = new Tellevia();
			objFormat = objTellevia;
		}else if(nomeImp.equals("DATEC250") || nomeImp.equals("DATEC350")){
			Datec_350 objDatec = new Datec_350();
			objFormat = objDatec;
		}

		HashMap<String, String> retCod = objFormat.identificaStatus(retornoImp);

		erro = (retCod.get("IMP").equals("OPERACIONAL")) ? 1 : 0;

		// Low paper gives -49 only when the printer was operational, so it does not hide a printer
		// fault.
		erro = (retCod.get("PAPEL") != null && (retCod.get("PAPEL").equals("POUCO") && (erro != 0))) ? -49 : erro;
		// No paper gives -51 in every case, overriding both earlier results.
		erro = (retCod.get("PAPEL") != null && retCod.get("PAPEL").equals("SEM")) ? -51 : erro;	
	}

	/**
	 * Compares the device clock with the server time in a return and writes the difference per
	 * field (year, month, day, hour, minute) as signed numbers. Example: server at 14:30, device
	 * at 14:32, same day, gives "+0+0+0+0+2".
	 */
	public void retornaConfHora(String xmlRet, char[] resposta){
		String dataServ, dataAndroid = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis()));

		int[] dataServArray = new int[5], dataAndroidArray = new int[5];

		int resultado = 0;

		String retornoResult = "";

		try{
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(new StringReader(xmlRet));

			Element elementMigrate = doc.getRootElement();

			List<Element> lista = elementMigrate.getChildren();

			// The server time is taken from the twelfth child of the root. The -03:00 offset and
			// the separators are removed, leaving yyyyMMddHHmm digits.
			dataServ = lista.get(11).getText().replace("-03:00","").replace("-", "").replace(":", "").replace(" ", "").replace("T", "");

			dataServArray[0] = Integer.valueOf(dataServ.substring(0, 4)); //ANO
			dataServArray[1] = Integer.valueOf(dataServ.substring(4, 6)); //MES
			dataServArray[2] = Integer.valueOf(dataServ.substring(6, 8)); //DIA
			dataServArray[3] = Integer.valueOf(dataServ.substring(8, 10)); //HORA
			dataServArray[4] = Integer.valueOf(dataServ.substring(10, 12)); //MINUTO

			dataAndroidArray[0] = Integer.valueOf(dataAndroid.substring(0, 4));
			dataAndroidArray[1] = Integer.valueOf(dataAndroid.substring(4, 6));
			dataAndroidArray[2] = Integer.valueOf(dataAndroid.substring(6, 8));
			dataAndroidArray[3] = Integer.valueOf(dataAndroid.substring(8, 10));
			dataAndroidArray[4] = Integer.valueOf(dataAndroid.substring(10, 12));

			// Each field is device minus server, taken on its own with no carry. A gap across
			// midnight therefore shows as a day and an hour difference, not a total.
			for(int j = 0; j<dataAndroidArray.length; j++){
				resultado = dataAndroidArray[j] - dataServArray[j];

				if(resultado > 0){
					retornoResult += "+"+resultado;
				}else{
					if(resultado < 0)
						retornoResult += resultado;
					else
						retornoResult += "+0";
				}
			}
			
			// The caller's array must hold the whole result. erro is set to 1 only after the copy.
			char[] resp = retornoResult.toCharArray();
			for(int i = 0; i<resp.length; i++)
				resposta[i] = resp[i];

			erro = 1;
		}catch(Exception exc){
			erro = -2;
			throw new TelleviaException(exc.getMessage());
		}
	}

	/**
	 * Builds the requested fields of a return as tagged text. Codes are "+"-separated, such as
	 * "1+13". Normal returns use separarCod and contingency XML uses separarCodCont.
	 */
	public char[] consultaInfoRetorno(String xmlRet, String codigoStr, boolean contingencia){

		try{
			String[] codigosSeparados = codigoStr.split("\\+");
			int qtdCodigosPassado = codigosSeparados.length, ocorrencia = 0;
			// Pluses are added at both ends so that every code, including the first and the last,
			// is enclosed as "+n+" for the patterns below.
			codigoStr = "+"+codigoStr +"+";

			StringBuilder retornostr = new StringBuilder();

			String procRepita = "(.*?)\\+0\\+(.*?)";
			Pattern p = Pattern.compile(procRepita);
			Matcher m = p.matcher(codigoStr);

			// A code 0 anywhere asks for all fields: 1 to 14 for a normal return, 1 to 8 for
			// contingency.
			if (m.find()) {
				if(!contingencia){
					for(int i = 1; i <= 14; i++){
						retornostr.append(separarCod(i, xmlRet));
					}
				}else{
					for(int i = 1; i <= 8; i++){
						retornostr.append(separarCodCont(i, xmlRet));
					}
				}
			}else{
				// Otherwise each listed code is looked up in order and its field is appended.
				// Codes must be numeric, or the parse fails and is rethrown as TelleviaException.
				for(int i = 0; i<qtdCodigosPassado; i++ ){
					procRepita = "(.*?)\\+"+codigosSeparados[i]+"\\+(.*?)";
					p = Pattern.compile(procRepita);
					m = p.matcher(codigoStr);

					while (m.find()) {
						ocorrencia++;

						if(ocorrencia > 1)//VERIFICA SE A TAG DE CONSULTA ESTA REPETINDO
							codigoStr = codigoStr.replace("+"+codigosSeparados[i]+"+", "+");
					}

					if(ocorrencia !=0){
						ocorrencia = 0;

						if(!contingencia){
							retornostr.append(separarCod(Integer.valueOf(codigosSeparados[i]), xmlRet));
						}else{
							retornostr.append(separarCodCont(Integer.valueOf(codigosSeparados[i]), xmlRet));
						}
					}
				}
			}

			// Fields are appended with no separator. Only the ends of the result are trimmed.
			char[] resp1 = retornostr.toString().trim().toCharArray();

			return resp1;
		}catch(Exception exc){
			throw new TelleviaException(exc.getMessage());
		}

	}

	/**
	 * Returns one field of a web-service return wrapped in its tag. A missing element yields the
	 * text "null" inside the tag, and any exception yields an empty string.
	 */
	public String separarCod(int codigo, String xmlRet){

		String retornostr = "";

		try{
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(new StringReader(xmlRet));

			Element elementMigrate = doc.getRootElement();

			// Codes 4, 6 and 7 are read under Resumo, the others directly under the root. Code 5
			// returns nothing.
			switch (codigo) {
			case 1:
				retornostr = "<DocSitDescricao>"+ elementMigrate.getChildText("DocSitDescricao")+"</DocSitDescricao>";
				break;
			case 2:
				retornostr = "<DocSitCodigo>"+elementMigrate.getChildText("DocSitCodigo")+"</DocSitCodigo>";
				break;
			case 3:
				retornostr = "<DocXML>"+elementMigrate.getChildText("DocXML")+"</DocXML>";
				break;
			case 4:
				retornostr = "<DocDataEmissao>"+elementMigrate.getChild("Resumo").getChildText("DocDataEmissao")+"</DocDataEmissao>";
				break;
			case 5:
				break;
			case 6:
				retornostr = "<DocCNPJDestinatario>"+elementMigrate.getChild("Resumo").getChildText("DocCNPJDestinatario")+"</DocCNPJDestinatario>";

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
			// Code 14 returns no text. It splits the return, writes the XML to EnvioWSConsulta.xml
			// and saves the DANFE and XML PDFs named after the third part.
			case 14:
				StringBuffer buf = new StringBuffer();
				
				String[] xml = seprarXmlRet64(xmlRet);

				gerarArquivo(xml[0], "EnvioWSConsulta.xml");

				String qrCode = gerarArquivoFormatadoPDF_Nfce("EnvioWSConsulta.xml", xml[1], buf);

				gerarPdf(String.valueOf(buf), xml[2]+"_DANFE", qrCode);				

				gerarPdf(xml[0], xml[2]+"_XML");		
		
				break;
			}
		}catch(Exception exc){
			exc.getMessage();
		}

		return retornostr;
	}
	
	/**
	 * Returns one field of a note XML wrapped in a tag, read under the root's infNFe child.
	 * Failures return an empty string.
	 */
	public String separarCodCont(int codigo, String xmlCont){

		String retornostr = "";

		try{
			SAXBuilder builder = new SAXBuilder();
			
			Document doc = builder.build(new StringReader(xmlCont));

			Element elementMigrate = doc.getRootElement();

			Namespace namespace = elementMigrate.getNamespace();

			elementMigrate = elementMigrate.getChild("infNFe",namespace);

			switch(codigo){
			case 1:
				// The key is the infNFe Id without the "NFe" prefix.
				retornostr = "<DocChaAcesso>"+elementMigrate.getAttributeValue("Id").replace("NFe", "").replace("[Attribute: Id=\"", "").replace("\"]", "")+"</DocChaAcesso>";
				break;

			case 2:

				retornostr = "<DocNumero>"+elementMigrate.getChild("ide",namespace).getChildText("nNF",namespace)+"</DocNumero>";

				break;
				
			case 3:

				retornostr = "<DocSerie>"+elementMigrate.getChild("ide",namespace).getChildText("serie",namespace)+"</DocSerie>";

				break;
				
			case 4:

				retornostr = "<DocDataEmissao>"+elementMigrate.getChild("ide",namespace).getChildText("dhEmi",namespace)+"</DocDataEmissao>";

				break;

			// When several buyer identifiers exist, the later checks win: foreign id over CNPJ
			// over CPF. These children are looked up without the namespace.
			case 5:
				Element dest = elementMigrate.getChild("dest",namespace);

				if(dest != null){
					String cpf =dest.getChildText("CPF");
					String cnpj = dest.getChildText("CNPJ");
					String id = dest.getChildText("idEstrangeiro");

					retornostr = (cpf != null) ? "<DestCPF>"+cpf+"</DestCPF>" : retornostr;
					retornostr = (cnpj != null) ? "<DestCNPJ>"+cnpj+"</DestCNPJ>" : retornostr;
					retornostr = (id != null) ? "<DestID>"+id+"</DestID>" : retornostr;
				}

				break;

			case 6:
				 dest = elementMigrate.getChild("dest",namespace);

				if(dest != null){
					retornostr = "<DestxNome>"+dest.getChildText("xNome")+"</DestxNome>";
				}

				break;

			// The total is vNF in the first child of the first total element.
			case 7:
				List<Element> lista = elementMigrate.getChildren("total",namespace);
				Element ICMSTot = lista.get(0);

				ICMSTot = (Element) ICMSTot.getChildren().get(0);

				retornostr = "<DocVlrTotal>"+ICMSTot.getChildText("vNF",namespace)+"</DocVlrTotal>" ;

				break;

			// The QR link is built from this same XML held in memory, with no file path.
			case 8:
				retornostr = "<LinkQRCode>" + gerarQRCodeNFCe("",xmlCont,"","TELLEVIA")+"</LinkQRCode>";

				break;
			}
		}catch(Exception exc){
			exc.getMessage();
		}

		return retornostr;
	}

	/**
	 * Starts the XML of a new note. A new access key is generated and saved, and the
	 * identification and issuer data are bound to it.
	 */
	int abrirNfceXML(String[] abertura) throws TelleviaException{

		try{
			Xml_ElementosEnvioNFCe gs_danfe = (Xml_ElementosEnvioNFCe) Objetos.getInstance(42);

			String chaveAcesso = montarChaveAcesso(); // Montando a chave ja na abertura

			int numNF;

			// If the shared builder fails, a new one is created and the binding is tried once
			// more. A second failure reaches the catch.
			try{
				numNF = gs_danfe.vincularIdeEmit(chaveAcesso);
			}catch(Exception exc){
				gs_danfe = new Xml_ElementosEnvioNFCe();
				numNF = gs_danfe.vincularIdeEmit(chaveAcesso);
			}
			
			// Buyer data is added only when the opening line had fields. persAbertura stays null
			// entries when it had none.
			if(abertura[0] != null && abertura[0] != "")
				gs_danfe.vincularDest(abertura);

			return numNF;

		}catch(TelleviaException exc){
			log(16, "EXC Abrir xml"+exc.getMessage()); 
			throw new TelleviaException("Erro ao gerar abertura no xml de envio: "+exc.getMessage());
		}
	}

	void venderNfceXML(String[] abertura, String[] venda, String listaImposto, int nItem) throws TelleviaException{

		try{
			Xml_ElementosEnvioNFCe gs_danfe = (Xml_ElementosEnvioNFCe) Objetos.getInstance(42);
			// The tax-law setting is read for each item and passed along, so each item reflects
			// the configuration at build time.
			String habilitar = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar",1);

			xmlAuxi.alteraImpVenda(abertura, venda, listaImposto, nItem, gs_danfe, habilitar);

		}catch(TelleviaException exc){
			throw new TelleviaException("Erro ao gerar venda no xml de envio: "+exc.getMessage());
		}

	}

	void totalizarNfceXML(boolean transp) throws TelleviaException{

		try{
			Xml_ElementosEnvioNFCe gs_danfe = (Xml_ElementosEnvioNFCe) Objetos.getInstance(42);
			gs_danfe.vincularTotal();

			// Transport data is added only when a carrier was identified on this instance.
			if(transp)
				gs_danfe.vincularTransp(persTransp);

		}catch(TelleviaException exc){
			log(16, "Totalizar xml: " + exc.getMessage()); 
			throw new TelleviaException("Erro ao gerar totaliza\u00e7\u00e3o no xml de envio: "+exc.getMessage());
		}
	}

	/**
	 * Adds the persisted carrier data to the shared builder without checking transpInformada.
	 */
	void infTranspNfceXML() throws TelleviaException{

		try{
			Xml_ElementosEnvioNFCe gs_danfe = (Xml_ElementosEnvioNFCe) Objetos.getInstance(42);
			gs_danfe.vincularTransp(persTransp);
		}catch(TelleviaException exc){
			throw new TelleviaException("Erro ao vincular transportadora no xml de envio: "+exc.getMessage());
		}
	}

	void pagarNfceXML(String[] pagamento, int nPag) throws TelleviaException{

		try{
			Xml_ElementosEnvioNFCe gs_danfe = (Xml_ElementosEnvioNFCe) Objetos.getInstance(42);
			
			// valorPago carries across calls, because the builder returns the running amount,
			// which it then receives with the next payment.
			valorPago = gs_danfe.vincularPagamento(valorPago, pagamento);
			
		}catch(TelleviaException exc){
			log(16, "Verifica desc/acres: " + exc.getMessage()); 
			throw new TelleviaException("Erro ao gerar pagamento no xml de envio: "+exc.getMessage());
		}
	}

	String encerrarNfceXML(String[] encerra) throws TelleviaException{
		// The file lives at the root of external storage, and contingencia() and
		// retornarInfoEstendida read it back by name.
		File xmlMap = new File(Environment.getExternalStorageDirectory(), "EnvioWS.xml");

		try {
			// An existing file is deleted and recreated, so each note starts from an empty file.
			if(!xmlMap.exists())
				xmlMap.createNewFile();
			else{
				xmlMap.delete();
				xmlMap.createNewFile();
			}

			Xml_ElementosEnvioNFCe gs_danfe = (Xml_ElementosEnvioNFCe) Objetos.getInstance(42);


			Document doc = new Document();

			// If closing fails, a detached clone of NFe becomes the root. JDOM accepts only an
			// element with no parent as root, so the XML is still written even then.
			try{
				gs_danfe.vincularEncerramento(encerra, parametrosAdicionais);
				doc.setRootElement(gs_danfe.NFe);
			}catch(Exception e){

				Element elemCopy = gs_danfe.NFe.clone();
				elemCopy.detach();
				doc.setRootElement(elemCopy);
			}

			// Publishes the note number, the key (Id without "NFe") and the series for
			// retornarInfoEstendida.
			indicesInfoEst[2] = gs_danfe.nNF.getText();
			indicesInfoEst[3] = gs_danfe.infNFe.getAttributeValue("Id").replace("NFe", "");
			indicesInfoEst[5] = gs_danfe.serie.getText();

			XMLOutputter xout = new XMLOutputter();

			FileWriter arquivo = new FileWriter(xmlMap);

			xout.output(doc, arquivo);
			arquivo.close();

			// The shared builder is renewed after writing, so the next note does not inherit this
			// note's elements.
			gs_danfe = new Xml_ElementosEnvioNFCe();
			Objetos.renovarGsDanfe();

			String xmlFinal = xout.outputString(doc);

			// Accents are removed only from the returned text. The file written above keeps them.
			xmlFinal = retirarAcentuacao(xmlFinal);

			return xmlFinal;

		}catch(Exception exc){
			log(16, "Encerrar xml: " + exc.getMessage()); 
			throw new TelleviaException("Erro ao gerar encerramento no xml de envio: "+exc.getMessage());
		}


	}

	/**
	 * The type at index 2 must be 0 or 1. The rates at indexes 4-6 must be 0 to 99, and index 1,
	 * when filled, also 0 to 99. A non-numeric value raises NumberFormatException, which this
	 * catch does not convert.
	 */
	public int confLeiImposto(String[] valor)throws TelleviaException{
		objPersistencia = new ConfiguraLeiImposto();

		try{
			if(Double.valueOf(valor[2]) == 0 || Double.valueOf(valor[2]) == 1 ){
				if(Double.valueOf(valor[4]) <= 99 && Double.valueOf(valor[4]) >= 0 && Double.valueOf(valor[5]) <= 99 && Double.valueOf(valor[5]) >= 0 && Double.valueOf(valor[6]) <= 99 && Double.valueOf(valor[6]) >= 0){
					if(!valor[1].equals("") && (Double.valueOf(valor[1]) > 99 || Double.valueOf(valor[1])< 0)){
						throw new TelleviaException("Erro ao configurar lei do imposto: Valor inv\u00e1lido");
					}
				}else{
					throw new TelleviaException("Erro ao configurar lei do imposto: Valor inv\u00e1lido");
				}
			}else{
				throw new TelleviaException("Erro ao configurar lei do imposto: Valor inv\u00e1lido");
			}

			// Lengths per position: NCM up to 8 characters, and each rate 4 to 5 characters, such
			// as "12.50".
			String tag[] = {"strNCM","strEx","strTipo","strNacionalFed", "strImportadoFed", "strEstadual", "strMun"};
			int maximo_array[] = {8, 99, 1, 5, 5, 5, 5}, minimo_array[] = {0, 0, 1, 4, 4, 4, 4};

			objPersistencia.processar(tag, valor, 0, minimo_array, maximo_array);

			erro = 1;
		}catch(TelleviaException exc){
			erro = -133;
			throw new TelleviaException("Erro ao configurar lei do imposto: "+ exc.getMessage());
		}
		return erro;
	}

	/**
	 * Loads the NCM tax table named in configuration. A path starting "INTERNO/" reads internal
	 * storage, any other first segment external storage. Any failure returns null.
	 */
	public static String[][] tratarTabela(){

		try{
			String caminho = pesquisarValor("NFCE\\LEIDOIMPOSTO\\LocalArquivoNCM", 1);

			int index = caminho.indexOf("/");
			boolean interno = caminho.substring(0, index).replace("/", "").equals("INTERNO");

			caminho = caminho.replace("INTERNO/", "").replace("EXTERNO/", "");


			int indexSep = 0;
			// Rows are split on CRLF. Row 0 is treated as a header and left null in the result, so
			// readers start at row 1.
			String[] tabelaLinhas = lerArquivoTexto(caminho, interno).split("\r\n");

			String[][] tabela = new String[tabelaLinhas.length][12];

			for(int i = 1; i<tabelaLinhas.length; i++){
				String campo = tabelaLinhas[i];

				// Each row gives exactly 12 fields. Every field, the last one included, must be
				// followed by ";", otherwise it reads as empty. Example: "123;A;B" gives "123",
				// "A", then "" for B and the rest.
				for(int j = 0; j<12; j++){
					indexSep = campo.indexOf(";");
					indexSep = (indexSep+1) > campo.length() ? indexSep : indexSep+1;
					tabela[i][j] = campo.substring(0, indexSep).replace(";", "");
					campo = campo.substring(indexSep);
				}
			}
			return tabela;
		}catch(Exception exc){
			exc.getMessage();
			return null;
		}
	}

	/**
	 * posicoes[0] is the NCM column and posicoes[1..4] the national, imported, state and municipal
	 * rate columns. Only the first matching row is used, and no match returns an empty map.
	 */
	public static HashMap<String,String> retInfoNcm(String ncm, String[][] tabela, String[] posicoes){
		HashMap<String,String> retornoInfo = new HashMap<String, String>();

		int posicao = Integer.valueOf(posicoes[0]);

		for(int i = 1; i<tabela.length; i++){
			if(tabela[i][posicao].equals(ncm)){
				retornoInfo.put("ALIQNAC",tabela[i][Integer.valueOf(posicoes[1])]);
				retornoInfo.put("ALIQIMP",tabela[i][Integer.valueOf(posicoes[2])]);
				retornoInfo.put("ALIQEST",tabela[i][Integer.valueOf(posicoes[3])]);
				retornoInfo.put("ALIQMUN",tabela[i][Integer.valueOf(posicoes[4])]);
				break;
			}
		}

		return retornoInfo;
	}

	/**
	 * Same keys as the table version, but read from the "tag#value" fields persisted by
	 * confLeiImposto.
	 */
	public static HashMap<String,String> retInfoNcm(String[] tabela){
		HashMap<String,String> retornoInfo = new HashMap<String, String>();

		retornoInfo.put("ALIQNAC",Utils.procurarTagPersistencia("strNacionalFed",tabela));
		retornoInfo.put("ALIQIMP",Utils.procurarTagPersistencia("strImportadoFed",tabela));
		retornoInfo.put("ALIQEST",Utils.procurarTagPersistencia("strEstadual",tabela));
		retornoInfo.put("ALIQMUN",Utils.procurarTagPersistencia("strMun",tabela));

		return retornoInfo;
	}

	/**
	 * Validates the print parameters, stores a change value and returns the web-service return
	 * text, which is empty when no path is given.
	 */
	public String validaImpParam(String pszPathXMLVenda, String pszPathRetornoWS, String pszLinkQrCode, int iNumColunas, String nomeImpressora, int iTipoNF, String pszParametros)
	{
		String xmlRetornoWS = "";

		if (pszPathRetornoWS != "")
		{
			xmlRetornoWS = lerArquivoTexto(pszPathRetornoWS, true);
		}

		// Column count and note type are limited to two characters of text, so a negative such as
		// -5 passes this check. The link and the parameters may be up to 500 characters each.
		if(pszPathXMLVenda.equals("") || String.valueOf(iNumColunas).length()>2 || String.valueOf(iTipoNF).length()>2 || pszLinkQrCode.length()>500 || pszParametros.length()>500)
			throw new TelleviaException("Erro no preenchimento dos par\u00e2metros.");
		if(iTipoNF < 1 || iTipoNF >5)
			throw new TelleviaException("Valor iTipoNF apenas entre 1 e 5.");
		if(!pszParametros.equals("")){
			int index = pszParametros.indexOf("=");

			// The value after the first "=" is kept, with every ";" and "=" removed. "TROCO=5.00;"
			// stores "5.00". The name before "=" is not checked.
			pszParametros = pszParametros.substring(index).replace(";", "").replace("=", "");

			parametrosAdicionais.put("TROCO", pszParametros);
		}

		return xmlRetornoWS;
	}

	/**
	 * Sends the buyer a summary of the last note by SMTP. The address must be 6 to 200 characters.
	 */
	public void enviarEmail(String emailEnviar){

		try{
			if(emailEnviar.length() > 200 || emailEnviar.length() < 6){
				erro = -99;
				throw new TelleviaException("strEmail deve conter entre 6 a 200 caracteres");
			}

			String dataFinal = "";
			String valorFinal = "";

			String servidor = pesquisarValor("CONFIGURACAO\\EMAIL\\ServidorSMTP", 1);
			String conta = pesquisarValor("CONFIGURACAO\\EMAIL\\Conta", 1);
			String senha = pesquisarValor("CONFIGURACAO\\EMAIL\\Senha", 1);
			String porta = pesquisarValor("CONFIGURACAO\\EMAIL\\Porta", 1);

			String tipoEmi = pesquisarValor("IDE\\tpEmis", 1);
			String qrCode = pesquisarValor("NFCE\\urlQRCode", 1);
			String nnf = pesquisarValor("IDE\\nNF", 1);
			String serie = pesquisarValor("IDE\\Serie", 1);
			String emissor = pesquisarValor("EMIT\\xNome", 1);
			String tipoAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);

			// The issue date in slot 6 is read for every environment type except 3.
			if(!tipoAmb.equals("3")){
				char[] data = new char[30];
				retornarInfoEstendida("6", data);

				dataFinal = String.valueOf(data).trim();
			}

			// The value comes from slot 1, which holds the note total after closing.
			char[] valor = new char[30];
			retornarInfoEstendida("1", valor);
			valorFinal = String.valueOf(valor).trim();

			// If any of the four SMTP settings is empty, all four are replaced by built-in
			// defaults, not just the missing one.
			if(servidor.equals("") || conta.equals("") || senha.equals("") || porta.equals("")){
				servidor = "smtp.mail.example";  
				conta = "conta@mail.example"; 
				senha = "SMTP_PASSWORD_PLACEHOLDER";
				porta = "587";
			}

			String mensagem = "Uma NFC-e foi emitida com o seu email! \r\nEstabelecimento emissor: "+emissor+"\r\n"+"Data/Hora emiss\u00e3o: "+dataFinal+"\r\n"+"Tipo de emiss\u00e3o: "+tipoEmi+"\r\n"+"N\u00famero da nota: "+nnf+"\r\n"+"S\u00e9rie: "+serie+"\r\n"+"Valor: "+valorFinal+"\r\n"+"Link QrCode: "+qrCode;

			sendEmail(emailEnviar, mensagem, servidor, conta, senha, porta);

			erro = 1;
		}catch(TelleviaException exc){
			erro = -1;
			throw new TelleviaException("Erro ao enviar email. Erro: "+exc.getMessage());
		}

	}

	protected String montarChaveAcesso()  {
		String chaveAcesso = xmlAuxi.gerarChaveAcesso();
		// The key is saved so that cancel, reprint, PDF and contingency calls can later find the
		// last note without being given it.
		RegAlterarValor("NFCE\\ChaveAcesso", chaveAcesso, 1);

		return chaveAcesso;
	}

	/**
	 * Sends every trace line to the shared logger with this class's origin tag, passing the level
	 * number through unchanged.
	 */
	@Override
	protected void log(int level, String msgTrace) {
		TelleviaLogger.getReference().log(level, originLog, msgTrace);

	}

}
