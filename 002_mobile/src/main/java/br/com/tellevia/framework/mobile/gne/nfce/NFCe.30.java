package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlCanc;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlConsulta;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlContingencia;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.xml.sax.InputSource;

public class NFCe extends Utils{

	Layout objlay;
	/**
	 * One instance is shared by every NFCe object and by the static status check.
	 */
	public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar)Objetos.getInstance(74);

	public  int cancelarNFCe(String nNf, String serie, String chaveAcesso, String protocolo, StringBuffer strBufferImpressao, String modeloImpressora, boolean contingencia){
		// inicialização das variaveis auxiliares
		int numParametrosVazios = 0;
		int numParametrosPreenchidos = 0;
		String parametros[] = {nNf, serie, chaveAcesso, protocolo};

		// teste se todos os parametros estão vazios
		for (int i = 0; i < parametros.length; i++) {
			if( fnTaVazio(parametros[i])){ 
				numParametrosVazios ++;
			}
			else{
				numParametrosPreenchidos ++;
			}
		}		

		// A new Layout is made per call, and the PDF step below reuses it.
		objlay = new Layout();
		objlay.inicializaProcesso(modeloImpressora);
		// imprimir cancelamento NFCe online ou em contingencia
		if(!contingencia){//online
			// With 3 or 4 values filled, the given values are used. With all 4 empty, the last
			// emitted note's values are read from the configuration. Any other count is rejected.
			if( numParametrosPreenchidos == 4 || numParametrosPreenchidos == 3 ){

				// gerar layout personalizado
				objlay.fnGerarLayoutCancelamentoNFCe(strBufferImpressao, nNf, serie, chaveAcesso, protocolo, false);

			}
			else if(numParametrosVazios == 4){
				// gerar layout padrao

				// auxiliar para implementação
				String nNF_str = pesquisarValor("IDE\\nNF", 1);
				String serie_str = pesquisarValor("IDE\\Serie", 1);
				String protocolo_str = pesquisarValor("NFCE\\ProtocoloAutorizacao", 1);
				String chaAcesso_str = pesquisarValor("NFCE\\ChaveAcesso", 1);

				objlay.fnGerarLayoutCancelamentoNFCe(strBufferImpressao, nNF_str, serie_str, chaAcesso_str, protocolo_str, false);

				if(strBufferImpressao.length() == 0){
					throw new TelleviaException(-1, "Erro ao gerar layout de impressao de cancelamento");
				}				

			}
			else {
				throw new TelleviaException(-99, "Favor preencher os parametros corretamente");
			}
		}
		else{//offline
			// Offline there is no protocol, so 2 or 3 filled values are accepted and the protocol
			// is passed as "".
			if( numParametrosPreenchidos == 3 || numParametrosPreenchidos == 2 ){
				objlay.fnGerarLayoutCancelamentoNFCe(strBufferImpressao, nNf, serie, chaveAcesso,"", true);
			}
			else if(numParametrosVazios == 4){
				// gerar layout padrao de contingencia

				// auxiliar para implementação
				String nNF_str = pesquisarValor("IDE\\nNF", 1);
				String serie_str = pesquisarValor("IDE\\Serie", 1);
				String chaAcesso_str = pesquisarValor("NFCE\\ChaveAcesso", 1);

				objlay.fnGerarLayoutCancelamentoNFCe(strBufferImpressao, nNF_str, serie_str, chaAcesso_str, "", true);

				if(strBufferImpressao.length() == 0){
					throw new TelleviaException(-1, "Erro ao gerar layout de impressao de cancelamento");
				}
			}
		}

		// Salvar DANFE em PDF
		String pszSalvarDanfePDF = pesquisarValor("CONFIGURACAO\\SalvarDanfePDF", 1);
		// The PDF is made only when SalvarDanfePDF is exactly "1". It uses the parameters as
		// passed, not values read from the configuration.
		if(pszSalvarDanfePDF.equals("1")){
			StringBuffer strBufferCancelamento = new StringBuffer();
			String pszEmitCNPJ = pesquisarValor("EMIT\\CNPJ", 1);
			// CNPJ "11", nNf "25" and serie "1" give "11251_DANFE".
			String pszNomeArquivo = pszEmitCNPJ + nNf + serie + "_DANFE";
			objlay.fnGerarLayoutCancelamentoNFCePDF(strBufferCancelamento, nNf, serie, chaveAcesso, protocolo, contingencia);
			gerarPdf(strBufferCancelamento.toString(), pszNomeArquivo, "", 5);
		}

		// salvado ultimo cupom cancelado
		apagarArquivo("ultimaDanfe.bin");
		gerarArquivo(String.valueOf(strBufferImpressao), "ultimaDanfe.bin");

		return 1;
	}

	/**
	 * Splits a layout around its "QR Code" labels. [0] runs up to the first label and [1] follows
	 * it. [2] and [3] hold the second copy up to its label and the rest, and exist only when a
	 * dashed divider is present.
	 */
	public String[] trataLayoutNonus(String layout){
		int primQr,segQr, divisor;
		String layoutSeparado[] = new String[4];
		String aux;

		primQr = layout.indexOf("QR Code");
		// "QR Code" is 7 characters, so part 0 ends right after the label.
		layoutSeparado[0] = layout.substring(0, primQr+7); // pula a quantidade de caracteres numa nota normal
		// em "QR Code"
		divisor = layout.indexOf("--------------------------");
		if(divisor != -1){ // tem layout de homologacao
			// The divider is 26 dashes, so adding 27 skips it plus one following character,
			// normally the line break.
			divisor += 27; //27 eh apenas a medida da linha de divisao
			aux = layout.substring(divisor);
			segQr = aux.indexOf("QR Code");
			layoutSeparado[2] = aux.substring(0, segQr+7); // pula a quantidade de caracteres numa nota normal
			// em "QR Code"
			// associa tbm o conteudo depois do segundo QR code
			layoutSeparado[3] = aux.substring(segQr+7);
		}
		else{ // nao tem layout de homolgacao
			divisor = layout.length();
		}
		// associa o layout separado depois do primeiro QR Code
		layoutSeparado[1] = layout.substring(layoutSeparado[0].length(), divisor).replace("--------------------------", "");

		return layoutSeparado;	
	}

	public int gerarArquivoFormatadoCancNFCe(String nomeXmlCanc, String retornoWS, StringBuffer strBufferImpressao, String modeloImpressora, boolean contingencia){
		int iRetorno = -1;
		Op_XmlCanc objXmlCanc = new Op_XmlCanc();
		Document doc = objXmlCanc.fnLerXmlCanc(nomeXmlCanc);

		// separacao das informacoes necessarias para cancelamento a partir do XML de cancelamento
		String retorno[] = objXmlCanc.separarInfo(doc);

		String nProt = null;
		// verificando se o retorno do webService nao e nulo
		if(retornoWS != null){
			// Se encontrar a tag <nProt> pega o valor
			retornoWS = retornoWS.replace("\r\n", "").trim();
			int indexInicio = retornoWS.indexOf("<nProt>");
			int indexFim = retornoWS.indexOf("</nProt>");
			// The substring starts at the opening tag, so "<nProt>" is still in it and the replace
			// removes it. If either tag is missing the value becomes "0", which also sends it to
			// the DocProtocolo lookup below.
			nProt = (indexInicio != -1 && indexFim != -1) ? retornoWS.substring(indexInicio, indexFim).replace("<nProt>", "") : "0";
			
			if(nProt.equals("0")){
				fnPreencherInfoEstendida();
				nProt = fnRetornarValorTagXML(retornoWS, "DocProtocolo");
			}
		}

		// verifica se a chave de acesso no xml de cancelameto e nula e se o retornoWS tem a tag de chave de acesso
		if(retorno[3] == null && retornoWS != null){
			// pegar chave de acesso no retorno do XML
			retorno[3] = fnRetornarValorTagXML(retornoWS , "DocChaAcesso");
		}

		if(!contingencia){ // cancelamento ONLINE

			// chama servico que imprime DANFE Normal de cancelamento da nota _fiscal
			iRetorno = cancelarNFCe(retorno[0], retorno[1], retorno[3], nProt, strBufferImpressao, modeloImpressora, contingencia);
		}
		else { // cancelamento OFFLINE
			iRetorno = cancelarNFCe(retorno[0], retorno[1], retorno[3], "", strBufferImpressao, modeloImpressora, contingencia);
		}
		gerarArquivo(String.valueOf(strBufferImpressao),"ultimaDanfe.bin" );
		return iRetorno;
	}

	public void GerarXmlAuxiliar() throws TelleviaException{
		try {
			xmlAuxi.GerarXmlAuxiliar();
		} catch (TelleviaException e) {
			throw e;
		}
	}

	protected static void verificarMaquinStatus(String status) throws TelleviaException{
		// The auxiliary XML is read before the shared instance checks the status.
		Op_XmlAuxiliar.lerXmlAuxiliar();
		xmlAuxi.maquinaStatus(status);
	}
	
	public String contingenciaCanc(String nomeXMLCanc){
		try {
			// preenche o objeto de cancelamento
			Op_XmlCanc objXmlCanc = new Op_XmlCanc();
			Document doc = objXmlCanc.fnLerXmlCanc(nomeXMLCanc);

			// alterar o estado necessario para operar de forma offline
			XMLOutputter xout = new XMLOutputter();
			RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1);

			String retorno[] = objXmlCanc.separarInfo(doc);

			// pega o xml em formato de string
			String pszContingencia = xout.outputString(doc).replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");

			if(pszContingencia.isEmpty()){
				throw new TelleviaException(-1,"Erro ao XML de cancelamento em contingencia");
			}

			// gerar e Criptografar o arquivo de contingencia
			fnCriptografarContOff(pszContingencia,retorno[2]+"_"+retorno[1]+retorno[0]+".ctgCanc", retorno[2]);
			
			return pszContingencia;
		}
		catch (TelleviaException e) {
			throw e;
		}
	}
	
	public int verificaCodigo(int iTipoAmbiente, String pszXML){
		int iSitCodigo = 0;
		try {
			// gerar objeto a partir do XML de retorno
			SAXBuilder builder = new SAXBuilder();
			// External entities and DTDs resolve to empty text instead of being loaded.
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc;
			Element elementMigrate;
			// SitCodigo must be a direct child of Situacao under the root. A missing tag and a
			// non-numeric code both become TelleviaException -1.
			if(iTipoAmbiente == 1 || iTipoAmbiente == 2){

				doc = builder.build(new StringReader(pszXML));
				elementMigrate = doc.getRootElement();
			}
			else{
				Document doc1;
				doc1 = builder.build(new StringReader("<migrate>" + pszXML + "</migrate>"));
				elementMigrate = doc1.getRootElement();

			}
			iSitCodigo = Integer.valueOf(elementMigrate.getChild("Situacao").getChildText("SitCodigo"));
			return iSitCodigo;

		} catch (Exception e) {
			throw new TelleviaException(-1, "Erro ao verificar codigo do retorno do webservice");
		}		
	}
	
	// Método responsável por separar itens do xml de envio 
		public void separarInfoCont(String xmlEnvio, String xmlWS,int tipoAmb,char[] cnpj, char[] serie,char[] nnf,char[] protocolo,char[] chave,char[] cod){

			Op_XmlContingencia xmlContingencia = new Op_XmlContingencia();
			xmlContingencia.sepraraInfoXML(xmlEnvio, cnpj, serie, nnf);

			// gerar objeto a partir do XML de retorno
			SAXBuilder builder = new SAXBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Element elementMigrate;

			char[] chaveXML = new char[200];
			// Any parse or lookup failure lands in the empty catch. Arrays written before the
			// failure stay filled and the rest stay untouched; the order is protocolo, then cod,
			// then chave.
			try {
				// Environments 1 and 2 return a single-root document whose access key is in
				// DocChaAcesso. Any other value is wrapped in <migrate> so a multi-root fragment
				// parses, and the key comes from the configuration instead.
				if(tipoAmb == 1 || tipoAmb == 2){

					Document doc = builder.build(new StringReader(xmlWS));
					elementMigrate = doc.getRootElement();

					chaveXML = elementMigrate.getChildText("DocChaAcesso").toCharArray(); 
				}
				else{
					Document doc1;
					doc1 = builder.build(new StringReader("<migrate>" + xmlWS + "</migrate>"));
					elementMigrate = doc1.getRootElement();

					chaveXML = pesquisarValor("NFCE\\ChaveAcesso", 1).trim().toCharArray(); 
				}

				char[] codXML = elementMigrate.getChild("Situacao").getChildText("SitCodigo").toCharArray();
				char[] protocoloXML = elementMigrate.getChildText("DocProtocolo").toCharArray(); 

				String codigoStr = String.valueOf(codXML);
				// Para os codigos 100, 101, 102 e 150 copia o protocolo do retorno
				if(codigoStr.equals("100") || codigoStr.equals("101") || codigoStr.equals("102") || codigoStr.equals("150")){
					fnCharToChar(protocoloXML, protocolo);
				}
				else{
					// This only reassigns the local parameter. The caller's protocolo array is not
					// written for other codes and keeps what it held before.
					protocolo =  null;
				}

				fnCharToChar(codXML,cod);
				fnCharToChar(chaveXML,chave);

			} catch (Exception e) {
			}
		}
		public String[] procuraDescripto(String extensao){
			ArrayList<byte[]> xmlLidos = new ArrayList<>();
			String[] resp = new String[2];
			String[] nomesxmlEncontrado;

			nomesxmlEncontrado = lerArquivosMesmaExt(extensao, xmlLidos); 

			// A null first name means no file with this extension exists; this is reported with
			// code 0.
			if(nomesxmlEncontrado[0] == null){
				throw new TelleviaException(0, "Nao existem notas em contingencia");
			}
			String cnpj = pesquisarValor("EMIT\\CNPJ", 1);


			// Only the first file found is decrypted, keyed with the emitter CNPJ.
			resp[0] = fnDescriptografarContOff(xmlLidos.get(0), cnpj);
			resp[1] = nomesxmlEncontrado[0];

			return resp; 
		}
		public ArrayList<String[]> procuraDescripto(int iQtdDocsContingencia, String extensao){
			ArrayList<byte[]> xmlLidos = new ArrayList<>();
			ArrayList<String[]> retornos = new ArrayList<>();	
			String[] nomesxmlEncontrado = lerArquivosMesmaExt(extensao, xmlLidos);
			if(nomesxmlEncontrado[0] == null){
				throw new TelleviaException(0, "Nao existem notas em contingencia");
			}
			String cnpj = pesquisarValor("EMIT\\CNPJ", 1);

			// Zero, or a count above the files found, means all files. With 5 files, 0 or 8 yields
			// 5, while 3 yields 3.
			iQtdDocsContingencia = (iQtdDocsContingencia == 0 || iQtdDocsContingencia > xmlLidos.size()) ? xmlLidos.size() : iQtdDocsContingencia;
			String[] resp = new String[iQtdDocsContingencia];

			for (int i = 0; i < iQtdDocsContingencia; i++) {
				resp[i] = fnDescriptografarContOff(xmlLidos.get(i), cnpj);
			}

			// Index 0 holds the decrypted texts and index 1 every name found, which can be longer
			// than index 0.
			retornos.add(resp);
			retornos.add(nomesxmlEncontrado);
			return retornos; 
		}
		// Método reponsavel por gerar o XML de consulta para reimpressao
		public String consultaNFCe_ReImprimir(String psznNF, String pszSerie, String pszChaveAcesso){

			Op_XmlConsulta gs_consul = new Op_XmlConsulta();
			String xml =  "";
			// When all three are empty, the last issued access key is used. nNF and serie must be
			// given together or both left empty. Only TelleviaException is rewrapped, with code -2.
			try {
				// Test, dados obrigatorios
				if(psznNF.equals("") && pszSerie.equals("") && pszChaveAcesso.equals(""))// Verificando se os 3 estao vazios
					pszChaveAcesso = pesquisarValor("NFCE\\ChaveAcesso", 1); // Se todos estiverem vazios pegaremos a ultima emitida

				else if( (!psznNF.equals("") && pszSerie.equals("")) || (psznNF.equals("") && !pszSerie.equals(""))) 
					throw new TelleviaException(-99, "Erro na quantidade de parametros informados");// Opcao invaida

				String cnpj = pesquisarValor("EMIT\\CNPJ", 1); // Pegando do XML
				String tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
				// invocando metodo preencherXmlConsultaNFCe dentro da classe Op_XmlConsulta.
				xml = gs_consul.preencherXmlConsultaNFCe("NFCe", psznNF,
						psznNF, pszSerie, pszChaveAcesso, "",
						"", cnpj, tpAmb);

			} catch (TelleviaException e) {
				throw new TelleviaException(-2,e.getMessage());
			}

			return xml;
		}
		public String geraLayoutTef(String arq, int numVias) {
			String arquivo = fnLerArquivoTexto(arq);//transforma o conteudo de arq em string
			// Splitting on "\n" keeps any "\r", and kept lines are appended with no separator. The
			// final replace of "\r" with "\r\n" is what restores line breaks for CRLF files.
			String arqLinhas[] = arquivo.split("\n");//separando cada linha em uma posicao
			StringBuffer bufImp = new StringBuffer();
			String retorno = "";
			int index;

			// ira verificar todo arquivo, linha por linha
			for (int i = 0; i < arqLinhas.length; i++) {//validacao para cada linha do layout
				if(arqLinhas[i].contains("\"")){ //testando se a linha contem aspas( \")
					index = arqLinhas[i].indexOf("\""); // extraindo e colocando no buffer de impressao o 
					//conteudo a partir da primeira aspa

					bufImp.append(arqLinhas[i].substring(index,arqLinhas[i].length()));
				}
			}
			// verificando o numero de vias a serem impressas
			for (int i = 0; i < numVias; i++) {
				// With numVias 2 the kept text appears twice. A numVias of 0 or less gives an
				// empty result, even from the fallback below.
				retorno += bufImp;	
			}

			// sem linhas entre aspas, usa o arquivo inteiro
			if(retorno.equals("")){
				for (int i = 0; i < numVias; i++) {
					// Each copy of the whole file is followed by four line breaks.
					retorno += arquivo + "\n\n\n\n";
				}
			}

			return retorno.replace("\r", "\r\n").replace("\"", "");
		}
		public String atualizarXML(String nomeXml, String paramAlt){
			XMLOutputter xout = new XMLOutputter();
			SAXBuilder builder = new SAXBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = null;
			String xml = null;

			try {

				xml = fnLerArquivoTexto(nomeXml);
				
				doc = builder.build(new StringReader(xml));

				Element elementMigrate = doc.getRootElement();
				Namespace name = elementMigrate.getNamespace();

				Element infNFe = elementMigrate.getChild("NFe",name).getChild("infNFe",name);

				name = elementMigrate.getNamespace();
				Element alterar;
				HashMap<String, String> mapaTags;
				// paramAlt is "path=value" pairs split on ";". Each path maps through
				// identificaTags to 2 to 4 tag names below infNFe; other depths are ignored.
				String[] parametros = paramAlt.split(";");
				for (int i = 0; i < parametros.length; i++) {
					
					int index = parametros[i].indexOf("=");
					// index++ moves past "=" so the value starts after it. A pair without "="
					// fails and becomes TelleviaException -1.
					mapaTags = identificaTags(parametros[i].substring(0, index++));
					alterar = null;
					if(mapaTags.size() == 4){
						// Every tag on the path must exist; otherwise the chain throws and the
						// call ends with TelleviaException -1.
						alterar = infNFe.getChild(mapaTags.get("0"),name).getChild(mapaTags.get("1"),name).getChild(mapaTags.get("2"),name).getChild(mapaTags.get("3"),name);
						alterar.setText(parametros[i].substring(index));	
					}
					else if(mapaTags.size() == 3){
						alterar = infNFe.getChild(mapaTags.get("0"),name).getChild(mapaTags.get("1"),name).getChild(mapaTags.get("2"),name);
						alterar.setText(parametros[i].substring(index));	
					}
					else if(mapaTags.size() == 2){
						alterar = infNFe.getChild(mapaTags.get("0"),name).getChild(mapaTags.get("1"),name);
						alterar.setText(parametros[i].substring(index));	
					}
				}
				((Element)elementMigrate.getChild("NFe",name).getChildren().get(1)).detach();
				elementMigrate.getChild("protNFe",name).detach();

				xml = xout.outputString(doc);

				// metodo para setar o namespace do arquivo
				int index = xml.indexOf("<NFe");
				// Cutting from "<NFe" and dropping "</nfeProc>" makes NFe the root of the reparsed
				// document.
				xml = xml.substring(index).replace("</nfeProc>", "");

				// Novo namespace
				Namespace XSI_NAMESPACE = Namespace.getNamespace("http://www.portalfiscal.inf.br/nfe");

				Document doc2;
				doc2 = builder.build(new StringReader(xml));


				elementMigrate = doc2.getRootElement();
				elementMigrate.removeNamespaceDeclaration(name);
				elementMigrate.setNamespace(XSI_NAMESPACE);
				elementMigrate.getChild("infNFe").removeNamespaceDeclaration(name);

				// The namespace is moved only for elements up to six levels below the root; deeper
				// ones keep their parsed namespace.
				List<Element> lista = elementMigrate.getChildren();
				for (Element e : lista) {
					e.removeNamespaceDeclaration(name);
					e.setNamespace(XSI_NAMESPACE);

					List<Element> lista2 = e.getChildren();
					for (Element e2 : lista2) {
						e2.removeNamespaceDeclaration(name);
						e2.setNamespace(XSI_NAMESPACE);

						List<Element> lista3 = e2.getChildren();
						for (Element e3 : lista3) {
							e3.removeNamespaceDeclaration(name);
							e3.setNamespace(XSI_NAMESPACE);

							List<Element> lista4 = e3.getChildren();
							for (Element e4 : lista4) {
								e4.removeNamespaceDeclaration(name);
								e4.setNamespace(XSI_NAMESPACE);
								
								List<Element> lista5 = e4.getChildren();
								for (Element e5 : lista5) {
									e5.removeNamespaceDeclaration(name);
									e5.setNamespace(XSI_NAMESPACE);
									
									List<Element> lista6 = e5.getChildren();
									for (Element e6 : lista6) {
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

			} catch (Exception e) {
				throw new TelleviaException(-1, e.getMessage());
			}			
		}
		public String statusImp(String nomeImp){
			Formatacao objFormat = null;

			if(nomeImp.equals("TELLEVIA")){
				Tellevia objTellevia = new Tellevia();
				objFormat = objTellevia;	
			}
			else if(nomeImp.equals("DATEC250") || nomeImp.equals("DATEC350")){
				Datec_350 objDatec = new Datec_350();
				objFormat = objDatec;

			}
			else if(nomeImp.equals("DARUMADR2100")){
				Tellevia_2100 objTellevia2100 = new Tellevia_2100();
				objFormat = objTellevia2100;
			}
			else if(nomeImp.equals("DRM380")){
				Tellevia_2100 objTellevia2100 = new Tellevia_2100();
				objFormat = objTellevia2100;
			}

			return objFormat.status;
		}
		public void retornaConfHora(String xmlRet, char[] resposta){
			// Obtendo a data e hora atuais
			String dataAndroid = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis()));
			
			int[] dataServArray = new int[5];
			int[] dataAndroidArray = new int[5];
			int resultado = 0;
			String retornoResult = "";
			
			try {
				SAXBuilder builder = new SAXBuilder();
				builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

				Document doc = builder.build(new StringReader(xmlRet));
				Element elementMigrate = doc.getRootElement();			

				List<Element> lista = elementMigrate.getChildren();
				lista.get(11).getText().length();	
				// The 12th child of the root holds the server time. Its first 19 characters
				// (yyyy-MM-ddTHH:mm:ss) become yyyyMMddHHmmss once separators are removed, and
				// only the first 12 digits are used.
				String dataServ = lista.get(11).getText().substring(0,19);			

				dataServ = dataServ.replace("-","").replace(":","").replace(" ","").replace("T","");
				
				// separando ano, mês, dia, hora e minuto em indices do array (0, 1, 2, 3 ,4)
				dataServArray[0] = Integer.valueOf(dataServ.substring(0,4));
				dataServArray[1] = Integer.valueOf(dataServ.substring(4,6));
				dataServArray[2] = Integer.valueOf(dataServ.substring(6,8));
				dataServArray[3] = Integer.valueOf(dataServ.substring(8,10));
				dataServArray[4] = Integer.valueOf(dataServ.substring(10,12));

				// separando ano, mês, dia, hora e minuto em indices do array (0, 1, 2, 3 ,4)
				dataAndroidArray[0] = Integer.valueOf(dataAndroid.substring(0, 4));
				dataAndroidArray[1] = Integer.valueOf(dataAndroid.substring(4, 6));
				dataAndroidArray[2] = Integer.valueOf(dataAndroid.substring(6, 8));
				dataAndroidArray[3] = Integer.valueOf(dataAndroid.substring(8, 10));
				dataAndroidArray[4] = Integer.valueOf(dataAndroid.substring(10, 12));

				// laco para subtrair os dados do array
				for (int j = 0; j < dataAndroidArray.length; j++) {
					resultado = dataAndroidArray[j] - dataServArray[j];
					if(resultado > 0){
						retornoResult += "+"+resultado;
					}else if(resultado < 0){
						retornoResult += resultado;
					}else{
						retornoResult += "+0";
					}
				}
				char[] resp1 = retornoResult.toCharArray();

				// resposta must hold at least the result's length. The result is not terminated,
				// so older contents past it stay.
				for (int i = 0; i < resp1.length; i++) {
					resposta[i] = resp1[i];
				}


			} catch (Exception e) {
				throw new TelleviaException(-2,e.getMessage());
			}

		}
		
}
