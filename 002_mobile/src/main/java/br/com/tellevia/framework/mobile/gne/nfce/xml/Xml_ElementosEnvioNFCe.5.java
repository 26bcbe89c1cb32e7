package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlIde;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.output.XMLOutputter;

/**
 * Builds the NFC-e XML with JDOM. The ide, emit and enderEmit elements are instance fields, so
 * each instance builds one document. Children come out in the order of the addContent calls, so
 * that order must follow the layout sequence.
 */
public class Xml_ElementosEnvioNFCe extends Utils {

	// PROLOG
	Namespace XSI_NAMESPACE = Namespace.getNamespace("http://www.portalfiscal.inf.br/nfe");


	// ROOT - RAIZ (NFE)
	public Element NFe = new Element("NFe");

		// ROOT - 1º NÍVEL (infNFe)
		public Element infNFe = new Element("infNFe",XSI_NAMESPACE);
		// ROOT - 2º NÍVEL (ide)
			Element ide = new Element("ide");
				// ROOT - 3º NÍVEL
				Element cUF   = new Element("cUF");
				Element cNF   = new Element("cNF");
				Element natOp = new Element("natOp");
				Element indPag = new Element("indPag");
				Element mod    = new Element("mod");
				public Element serie  = new Element("serie");
				public Element nNF 	  = new Element("nNF");
				Element dhEmi = new Element("dhEmi");
				Element tpNF = new Element("tpNF");
				Element idDest = new Element("idDest");
				Element cMunFG = new Element("cMunFG");
				Element tpImp = new Element("tpImp");
				Element tpEmis = new Element("tpEmis");
				Element cDV = new Element("cDV");
				Element tpAmb = new Element("tpAmb");
				Element finNFe = new Element("finNFe");
				Element indFinal = new Element("indFinal");
				Element indPres = new Element("indPres");
				Element procEmi = new Element("procEmi");
				Element verProc = new Element("verProc");
				Element dhCont = new Element("dhCont");
				Element xJust = new Element("xJust");

		// ROOT - 2º NÍVEL (emit)
			Element emit = new Element("emit");
				// ROOT - 3º NÍVEL
				Element CNPJ = new Element("CNPJ");
				Element xNome = new Element("xNome");
				Element IE = new Element("IE");
				Element CRT = new Element("CRT");
				// ROOT - 3º NÍVEL (enderEmit)
				Element enderEmit = new Element("enderEmit");
					// ROOT - 4º NÍVEL
					Element xLgr = new Element("xLgr");
					Element nro = new Element("nro");
					Element xBairro = new Element("xBairro");
					Element cMun = new Element("cMun");
					Element xMun = new Element("xMun");
					Element UF = new Element("UF");
					Element CEP = new Element("CEP");


	/**
	 * Builds the closing infAdic block as raw markup text. It returns an empty string when nothing
	 * applies.
	 */
	public String fnGerarEncerramento(String[] pszDadosPersistencia) {

		String pszRetorno = " ";
		StringBuffer strEncerramento = new StringBuffer();

		// A single persistence entry can only produce infCpl.
		if( pszDadosPersistencia.length == 1) {
			String pszInfoAdic = procurarTagPersistencia("pszInfoAdic",pszDadosPersistencia);

			if(!fnTaVazio(pszInfoAdic)){ //SE NAO FOR VAZIA
				strEncerramento.append("<infAdic>").append("<infCpl>").append(textoXml(pszInfoAdic)) //INFCPL E INFADIC
						.append("</infCpl>").append("</infAdic>");
			}
		}
		else {

			//MONTANDO A ESTRUTURA DE CADA TAG DE ACORDO COM A NECESSIDADE DO LEIAUTE
			String pszInfoAdic = procurarTagPersistencia("pszInfoAdic",pszDadosPersistencia);
			String pszInfoFisco = procurarTagPersistencia("pszInfoFisco",pszDadosPersistencia);


			// With zero or several entries, nothing is written unless pszInfoAdic is non-empty.
			// infAdFisco then always comes first, and infCpl follows only when pszInfoFisco is
			// also non-empty.
			if(!fnTaVazio(pszInfoAdic)){ //SE INFORMACOES ADICIONAIS NAO FOR VAZIA
				strEncerramento.append("<infAdic>").append("<infAdFisco>").append(textoXml(pszInfoFisco)).append("</infAdFisco>");

				if(!fnTaVazio(pszInfoFisco)) { //SE INFORMACOES DO FISCO NAO FOR VAZIA
					strEncerramento.append("<infCpl>").append(textoXml(pszInfoAdic)) //INFCPL E INFADIC
							.append("</infCpl>");
				}

				strEncerramento.append("</infAdic>");

			}

		}

		pszRetorno = strEncerramento.toString();

		return  pszRetorno;
	}

	/**
	 * Escapes element text (&, <, >) because the result is concatenated into raw markup rather
	 * than built as JDOM nodes. Null passes through as null.
	 */
	private static String textoXml(String valor) {
		if (valor == null) {
			return null;
		}
		return new XMLOutputter().escapeElementEntities(valor);
	}


	public int vincularIdeEmit(String chaveAcesso) 
	  {
 		// The check digit is the last character of the access key. An empty key throws
 		// StringIndexOutOfBoundsException here, before any element is attached.
 		String cDV_str = chaveAcesso.substring(chaveAcesso.length()-1,chaveAcesso.length());
		//CRIANDO ESTRUTURA DE ELEMENTOS					
		// ROOT

		NFe.setNamespace(XSI_NAMESPACE);
		// ROOT - 1º NÍVEL (infNFe)
		infNFe.setAttribute("Id","NFe"+chaveAcesso);
		infNFe.setAttribute("versao","3.10");
		NFe.addContent(infNFe);

		// ROOT - 2º NÍVEL (ide)
		infNFe.addContent(ide);
			// ROOT - 3º NÍVEL 
			ide.addContent(cUF); ide.addContent(cNF); ide.addContent(natOp);
			ide.addContent(indPag); ide.addContent(mod); ide.addContent(serie);
			ide.addContent(nNF); ide.addContent(dhEmi); ide.addContent(tpNF);
			ide.addContent(idDest); ide.addContent(cMunFG);  ide.addContent(tpImp); ide.addContent(tpEmis); ide.addContent(cDV);
			ide.addContent(tpAmb); ide.addContent(finNFe); ide.addContent(indFinal);
			ide.addContent(indPres); ide.addContent(procEmi); ide.addContent(verProc);
			
			// ROOT - 2º NÍVEL (emit)
		infNFe.addContent(emit);

			emit.addContent(CNPJ);// ROOT - 3º NÍVEL
			emit.addContent(xNome);
			emit.addContent(enderEmit);// ROOT - 3º NÍVEL (enderEmit)
				// ROOT - 4° NÍVEL (enderEmit)
				enderEmit.addContent(xLgr);
				enderEmit.addContent(nro);
				enderEmit.addContent(xBairro);
				enderEmit.addContent(cMun);
				enderEmit.addContent(xMun);
				enderEmit.addContent(UF);
				enderEmit.addContent(CEP);
			// ROOT - 3º NÍVEL
			emit.addContent(IE);
			emit.addContent(CRT);

		// Calculando timezone.
		Calendar cal = new GregorianCalendar();
		TimeZone tz = cal.getTimeZone();
		// Offset in milliseconds divided by 3600000 gives whole hours only, and the minutes suffix
		// is always ":00". For example, -10800000 ms gives -3, which "%03d" formats as "-03", so
		// dhEmi becomes "yyyy-MM-ddTHH:mm:ss-03:00".
		int time = tz.getOffset(System.currentTimeMillis()) / 3600000;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Calculando data com fuso horário.
		String data_semformato = sdf.format(new Date(System.currentTimeMillis()));
		String data_formatada = data_semformato.replace(" ", "T").concat(String.format("%03d", time) + ":00");

		//DADOS DO AUXILIAR
		Aux_XmlIde o_i = (Aux_XmlIde)Objetos.getInstance(4);
		ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar)Objetos.getInstance(1);
		EnderEmitAuxiliar o_endem = (EnderEmitAuxiliar)Objetos.getInstance(6);
		EmitAuxiliar o_em = (EmitAuxiliar)Objetos.getInstance(5);

		// Integer.valueOf throws NumberFormatException if the stored nNF is not numeric.
		int nnfAuxiliar = Integer.valueOf(o_i.getnNF());

		// The stored number is only advanced when automatic numbering is "1". The returned value
		// is the same one written into nNF.
		if(pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1).equals("1")) {
			nnfAuxiliar += 1;
		}

		String pszcNF = pesquisarValor("IDE\\cNF",1);

		//Atribuindo os dados aos elementos.			
		cUF.setText(o_i.getcUF());  cNF.setText(pszcNF);  natOp.setText(o_i.getNatOP());  indPag.setText(o_i.getIndPag());
		mod.setText(o_i.getMod()); serie.setText(o_i.getSerie()); nNF.setText(String.valueOf(nnfAuxiliar));
		dhEmi.setText(data_formatada); tpNF.setText(o_i.getTpNF()); idDest.setText(o_i.getIdDest());
		cMunFG.setText(o_i.getcMunFG()); tpImp.setText(o_i.getTpImp()); tpEmis.setText(o_i.getTpEmis()); cDV.setText(cDV_str);
		// Environment "3" is sent as tpAmb "2". Any other configured value is copied unchanged.
		if(!o_c.getTipoAmbiente().equals("3")) {
			tpAmb.setText(o_c.getTipoAmbiente());
		}
		else {
			tpAmb.setText("2");
		}
		finNFe.setText(o_i.getFinNfe()); indFinal.setText(o_i.getIndFinal()); indPres.setText(o_i.getIndPres());
		procEmi.setText("0"); verProc.setText(o_i.getVerProc());

		CNPJ.setText(o_em.getCNPJ()); xNome.setText(o_em.getxNome());

		xLgr.setText(o_endem.getxLgr()); nro.setText(o_endem.getNro()); xBairro.setText(o_endem.getxBairro());
		cMun.setText(o_endem.getcMun()); xMun.setText(o_endem.getxMun()); UF.setText(o_endem.getUF());
		CEP.setText(o_endem.getCEP());

		IE.setText(o_em.getIE()); CRT.setText(o_em.getCRT());


		return nnfAuxiliar;
	}

	/**
	 * Same tree as vincularIdeEmit plus dhCont and xJust. Unlike vincularIdeEmit, nNF is always
	 * advanced by one here, whatever the numbering setting.
	 */
	public int vincularIdeEmitContingencia(String chaveAcesso){

		Aux_XmlIde o_i = (Aux_XmlIde)Objetos.getInstance(4);
		ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar)Objetos.getInstance(1);
		EnderEmitAuxiliar o_endem = (EnderEmitAuxiliar)Objetos.getInstance(6);
		EmitAuxiliar o_em = (EmitAuxiliar)Objetos.getInstance(5);


		String cDV_str = chaveAcesso.substring(chaveAcesso.length()-1,chaveAcesso.length());

		NFe.setNamespace(XSI_NAMESPACE);
		// ROOT - 1º NÍVEL (infNFe)
		infNFe.setAttribute("Id","NFe"+chaveAcesso);
		infNFe.setAttribute("versao","3.10");
		NFe.addContent(infNFe);

		// ROOT - 2º NÍVEL (ide)
		infNFe.addContent(ide);
		// ROOT - 3º NÍVEL
		ide.addContent(cUF); ide.addContent(cNF); ide.addContent(natOp);
		ide.addContent(indPag); ide.addContent(mod); ide.addContent(serie);
		ide.addContent(nNF); ide.addContent(dhEmi); ide.addContent(tpNF);
		ide.addContent(idDest); ide.addContent(cMunFG);  ide.addContent(tpImp); ide.addContent(tpEmis); ide.addContent(cDV);
		ide.addContent(tpAmb); ide.addContent(finNFe); ide.addContent(indFinal);
		ide.addContent(indPres); ide.addContent(procEmi); ide.addContent(verProc);

		// dhCont and xJust must stay after verProc, at the end of ide.
		ide.addContent(dhCont);
		ide.addContent(xJust);

		// ROOT - 2º NÍVEL (emit)
		infNFe.addContent(emit);

		emit.addContent(CNPJ);// ROOT - 3º NÍVEL
		emit.addContent(xNome);
		emit.addContent(enderEmit);// ROOT - 3º NÍVEL (enderEmit)
		// ROOT - 4° NÍVEL (enderEmit)
		enderEmit.addContent(xLgr);
		enderEmit.addContent(nro);
		enderEmit.addContent(xBairro);
		enderEmit.addContent(cMun);
		enderEmit.addContent(xMun);
		enderEmit.addContent(UF);
		enderEmit.addContent(CEP);
		// ROOT - 3º NÍVEL
		emit.addContent(IE);
		emit.addContent(CRT);

		// Calculando timezone.
		Calendar cal = new GregorianCalendar();
		TimeZone tz = cal.getTimeZone();
		int time = tz.getOffset(System.currentTimeMillis()) / 3600000;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		//Calculando data com fuso horário.
		String data_semformato = sdf.format(new Date(System.currentTimeMillis()));
		String data_formatada = data_semformato.replace(" ", "T").concat(String.format("%03d", time) + ":00");

		//Proximo nNF a partir do auxiliar
		int nnfAuxiliar = Integer.valueOf(o_i.getnNF());
		
		nnfAuxiliar++;
		
		String pszcNF = pesquisarValor("IDE\\cNF",1);

		//Atribuindo os dados aos elementos.			
		cUF.setText(o_i.getcUF());  cNF.setText(pszcNF);  natOp.setText(o_i.getNatOP());  indPag.setText(o_i.getIndPag());
		mod.setText(o_i.getMod()); serie.setText(o_i.getSerie()); nNF.setText(String.valueOf(nnfAuxiliar));
		dhEmi.setText(data_formatada); tpNF.setText(o_i.getTpNF()); idDest.setText(o_i.getIdDest());
		cMunFG.setText(o_i.getcMunFG()); tpImp.setText(o_i.getTpImp()); tpEmis.setText(o_i.getTpEmis()); cDV.setText(cDV_str);

		if (o_c.getTipoAmbiente().equals("3")) {
			tpAmb.setText("2");
		}
		else {
			tpAmb.setText(o_c.getTipoAmbiente());
		}
		finNFe.setText(o_i.getFinNfe()); indFinal.setText(o_i.getIndFinal()); indPres.setText(o_i.getIndPres());
		procEmi.setText("0"); verProc.setText(o_i.getVerProc());

		CNPJ.setText(o_em.getCNPJ()); xNome.setText(o_em.getxNome());

		xLgr.setText(o_endem.getxLgr()); nro.setText(o_endem.getNro()); xBairro.setText(o_endem.getxBairro());
		cMun.setText(o_endem.getcMun()); xMun.setText(o_endem.getxMun()); UF.setText(o_endem.getUF());
		CEP.setText(o_endem.getCEP());

		IE.setText(o_em.getIE()); CRT.setText(o_em.getCRT());


		return nnfAuxiliar;

	}


	/**
	 * Adds dest only when a document number is present. Its length selects the tag: 14 gives CNPJ,
	 * 11 gives CPF, any other length up to 14 throws, and longer values become idEstrangeiro.
	 */
	public void vincularDest(String[] abertura) {

		String CPF = procurarTagPersistencia("pszCPF",abertura);

		if(CPF != "") {
			Element dest= new Element("dest",XSI_NAMESPACE);
			infNFe.addContent(dest);

			// Characters accepted in idEstrangeiro after upper-casing. Each character appears
			// once, so each input character can be counted at most once below.
			char[] alfabetoValidador =  {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O',
					'P','Q','R','S','T','U','V','X','W','Y','Z','0','1',
					'2','3','4','5','6','7','8','9','[',':','.','+','/','(',')',']'};

			if(CPF.length()==14){
				Element CNPJ_dest = new Element("CNPJ",XSI_NAMESPACE);
				dest.addContent(CNPJ_dest);
				CNPJ_dest.setText(CPF);
			}
			else if (CPF.length()==11) {
				Element CPF_dest = new Element("CPF",XSI_NAMESPACE);
				dest.addContent(CPF_dest);	
				CPF_dest.setText(CPF);
			}
			else if(CPF.length()<=14) {
				throw new TelleviaException("Tamanho da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificação.");				
			}
			else{
				Element ID_dest = new Element("idEstrangeiro",XSI_NAMESPACE);
				dest.addContent(ID_dest);			

				// Upper-casing lets lowercase letters match the alphabet.
				CPF = CPF.toUpperCase();

				int tamanhoID = CPF.length();

				int i = 0,j = 0;

				// cada caractere aceito desconta um do tamanho; sobra indica caractere invalido
				for(i=0;i<alfabetoValidador.length;i++) {

					for(j=0;j<CPF.length();j++) {
						char itemCPF = CPF.charAt(j);

						if(itemCPF == alfabetoValidador[i]) {
							tamanhoID--;
						}
					}				
				}

				// Any remainder means at least one character is not in the alphabet. For example,
				// "ABCDE1234567890-" has length 16, 15 of its characters match, 1 is left, and it
				// throws.
				if(tamanhoID>0){
					throw new TelleviaException("Conteúdo da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificação.");
				}
				else {
					ID_dest.setText(CPF);
				}
			}

			//ELEMENTOS
			Element xNome_dest = new Element("xNome",XSI_NAMESPACE);
			Element enderDest = new Element("enderDest",XSI_NAMESPACE);
			Element xLgr_dest = new Element("xLgr",XSI_NAMESPACE);
			Element nro_dest = new Element("nro",XSI_NAMESPACE);
			Element xBairro_dest = new Element("xBairro",XSI_NAMESPACE);
			Element cMun_dest = new Element("cMun",XSI_NAMESPACE);
			Element xMun_dest = new Element("xMun",XSI_NAMESPACE);
			Element UF_dest = new Element("UF",XSI_NAMESPACE);
			Element CEP_dest = new Element("CEP",XSI_NAMESPACE);
			Element indIEDest_dest = new Element("indIEDest",XSI_NAMESPACE);
			Element email_dest = new Element("email",XSI_NAMESPACE);

			//VERIFICA SE O NOME ESTA VAZIO
			String nome_dest = procurarTagPersistencia("pszNome",abertura);
			if(!nome_dest.equals("")) {
				dest.addContent(xNome_dest); xNome_dest.setText(nome_dest);
			}

			//VERIFICA SE O lOGRADOURO ESTA VAZIO
			String valor_tag = procurarTagPersistencia("pszLgr",abertura);

			// enderDest is written only when a street is given. nro, bairro, cMun, xMun and UF are
			// then always written, even if empty.
			if(valor_tag != "") {				
				dest.addContent(enderDest);
				enderDest.addContent(xLgr_dest);//NIVEL 3
				enderDest.addContent(nro_dest);
				enderDest.addContent(xBairro_dest);
				enderDest.addContent(cMun_dest);
				enderDest.addContent(xMun_dest);
				enderDest.addContent(UF_dest);
				// indIEDest is always "9" and is added on both branches, so it always follows
				// enderDest when enderDest exists.
				dest.addContent(indIEDest_dest);//indIEDest vem depois de enderDest segundo o layout
				indIEDest_dest.setText("9");
				//PREENCHER
				xLgr_dest.setText(procurarTagPersistencia("pszLgr",abertura));
				nro_dest.setText(procurarTagPersistencia("psznro",abertura));
				xBairro_dest.setText(procurarTagPersistencia("pszBairro",abertura));
				cMun_dest.setText(procurarTagPersistencia("pszcMun",abertura));
				xMun_dest.setText(procurarTagPersistencia("pszMunicipio",abertura));
				UF_dest.setText(procurarTagPersistencia("pszUF",abertura));							
				//PREENCHE O CEP CASO HAJA UM.
				valor_tag = procurarTagPersistencia("pszCEP",abertura);
				// CEP is optional and is appended last, after UF.
				if(valor_tag != "") {
					enderDest.addContent(CEP_dest);
					CEP_dest.setText(valor_tag);
				}//FIM DA VERIFICAO DO CEP PREENCHE E ADICIONA CEP
			}//FIM DA INSERCAO DE LOGRADOURO NA TAG
			else {
				dest.addContent(indIEDest_dest);//indIEDest vem depois de enderDest segundo o layout
				indIEDest_dest.setText("9");
			}

			//PREENCHE O email CASO HAJA UM.
			String email = procurarTagPersistencia("pszEmail",abertura);
			// email is added only when non-empty.
			if(!email.equals("")) {
				dest.addContent(email_dest);
				email_dest.setText(email);
			}

		}


	}

	/**
	 * Same rules as vincularDest, but reading positional lists. In retDest, 0 is the document, 3
	 * the name and 5 the email. In retEnderDest, 0 to 6 are street, number, district, city code,
	 * city name, UF and CEP. Shorter lists throw IndexOutOfBoundsException.
	 */
	public void vincularDestContingencia(ArrayList<String> retDest, ArrayList<String> retEnderDest) {

		String CPF = retDest.get(0);

		if(CPF != "") {
			Element dest= new Element("dest",XSI_NAMESPACE);
			infNFe.addContent(dest);

			char[] alfabetoValidador =  {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O',
					'P','Q','R','S','T','U','V','X','W','Y','Z','0','1',
					'2','3','4','5','6','7','8','9','[',':','.','+','/','(',')',']'};

			if(CPF.length()==14){
				Element CNPJ_dest = new Element("CNPJ",XSI_NAMESPACE);
				dest.addContent(CNPJ_dest);
				CNPJ_dest.setText(CPF);
			}
			else if (CPF.length()==11) {
				Element CPF_dest = new Element("CPF",XSI_NAMESPACE);
				dest.addContent(CPF_dest);	
				CPF_dest.setText(CPF);
			}
			else if(CPF.length()<=14) {
				throw new TelleviaException("Tamanho da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificação.");				
			}
			else{
				Element ID_dest = new Element("idEstrangeiro",XSI_NAMESPACE);
				dest.addContent(ID_dest);			

				CPF = CPF.toUpperCase();

				int tamanhoID = CPF.length();

				int i = 0,j = 0;

				// cada caractere aceito desconta um do tamanho; sobra indica caractere invalido
				for(i=0;i<alfabetoValidador.length;i++) {

					for(j=0;j<CPF.length();j++) {
						char itemCPF = CPF.charAt(j);

						if(itemCPF == alfabetoValidador[i]) {
							tamanhoID--;
						}
					}				
				}

				if(tamanhoID>0){
					throw new TelleviaException("Conteúdo da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificação.");
				}
				else {
					ID_dest.setText(CPF);
				}
			}

			//ELEMENTOS
			Element xNome_dest = new Element("xNome",XSI_NAMESPACE);
			Element enderDest = new Element("enderDest",XSI_NAMESPACE);
			Element xLgr_dest = new Element("xLgr",XSI_NAMESPACE);
			Element nro_dest = new Element("nro",XSI_NAMESPACE);
			Element xBairro_dest = new Element("xBairro",XSI_NAMESPACE);
			Element cMun_dest = new Element("cMun",XSI_NAMESPACE);
			Element xMun_dest = new Element("xMun",XSI_NAMESPACE);
			Element UF_dest = new Element("UF",XSI_NAMESPACE);
			Element CEP_dest = new Element("CEP",XSI_NAMESPACE);
			Element indIEDest_dest = new Element("indIEDest",XSI_NAMESPACE);
			Element email_dest = new Element("email",XSI_NAMESPACE);

			//VERIFICA SE O NOME ESTA VAZIO
			String nome_dest = retDest.get(3);
			if(!nome_dest.equals("")) {
				dest.addContent(xNome_dest); xNome_dest.setText(nome_dest);
			}

			//VERIFICA SE O lOGRADOURO ESTA VAZIO
			String logradouro_dest = retEnderDest.get(0);
			if(logradouro_dest != "") {				
				dest.addContent(enderDest);
				enderDest.addContent(xLgr_dest);
				enderDest.addContent(nro_dest);
				enderDest.addContent(xBairro_dest);
				enderDest.addContent(cMun_dest);
				enderDest.addContent(xMun_dest);
				enderDest.addContent(UF_dest);
				dest.addContent(indIEDest_dest);//indIEDest vem depois de enderDest segundo o layout
				indIEDest_dest.setText("9");
				//PREENCHER
				xLgr_dest.setText(logradouro_dest);
				nro_dest.setText(retEnderDest.get(1));
				xBairro_dest.setText(retEnderDest.get(2));
				cMun_dest.setText(retEnderDest.get(3));
				xMun_dest.setText(retEnderDest.get(4));
				UF_dest.setText(retEnderDest.get(5));

				//PREENCHE O CEP CASO HAJA UM.
				String cep_dest = retEnderDest.get(6);
				if(cep_dest != "") {
					enderDest.addContent(CEP_dest);
					CEP_dest.setText(cep_dest);
				}
			}//FIM DA INSERCAO DE LOGRADOURO NA TAG
			else {
				dest.addContent(indIEDest_dest);//indIEDest vem depois de enderDest segundo o layout
				indIEDest_dest.setText("9");
			}

			//PREENCHE O email.

			dest.addContent(email_dest);
			email_dest.setText(retDest.get(5));

		}




	}		
		
}
