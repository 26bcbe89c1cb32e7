/*
 * Loads, saves and uses the GNE_Framework.xml settings file that drives NFC-e item and key
 * generation. lerXmlAuxiliar parses the file from the removable card path or, failing that, from
 * external storage, and copies every child text into the static holder objects obtained from
 * Objetos. It also records in the shared Xml_ElementosEnvioNFCe which ICMS, PIS, COFINS and ISS
 * group is filled. registrarInfoXmlAuxiliar does the reverse, copying the holders into the gs
 * elements and rewriting the file, and GerarXmlAuxiliar seeds a default file when none can be
 * parsed. alteraImpVenda re-reads the file, lets a per-item tax string override the chosen groups,
 * and passes the holders picked by escolherObj to vincularDet; gerarChaveAcesso builds a mod-11
 * checked key from the loaded identification data, and maquinaStatus checks the stored EstadoCFe.
 * All state is static, so every caller shares one set of values, and a read must happen before any
 * of them is used.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlIde;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlNfce;

import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Instances carry only the nine list fields; every method works on the static holders, so two
 * instances see and change the same data, and the instance methods need an object only to be
 * called.
 */
public class Op_XmlAuxiliar {

	ArrayList<String> retEmit = new ArrayList();
	ArrayList<String> retEnderEmit = new ArrayList();
	ArrayList<String> retDest = new ArrayList();
	ArrayList<String> retDet = new ArrayList();
	ArrayList<String> retImp = new ArrayList();
	ArrayList<String> retPag = new ArrayList();
	ArrayList<String> retIde = new ArrayList();
	ArrayList<ArrayList<String>> listaPag = new ArrayList();
	ArrayList<ArrayList<String>> listaVendas = new ArrayList();

	/**
	 * Output side of the file: registrarInfoXmlAuxiliar and GerarXmlAuxiliar set the text of its
	 * elements, and its FRAMEWORKGNE element is what Utils.gravarArquivoXml writes to
	 * GNE_Framework.xml.
	 */
	public static ElementosXmlAuxiliar gs = (ElementosXmlAuxiliar) Objetos.getInstance(39);

	/**
	 * Holders are resolved once, at class initialization, by the index passed to
	 * Objetos.getInstance. lerXmlAuxiliar overwrites their contents on every read and
	 * registrarInfoXmlAuxiliar reads them back. Indexes 3 and 73 are fetched again into locals
	 * inside lerXmlAuxiliar, so changing an index here without changing it there makes the two
	 * reads refer to different indexes.
	 */
	public static ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos.getInstance(1);
	public static Email o_e = (Email) Objetos.getInstance(45);
	public static MsgPromocional o_m = (MsgPromocional) Objetos.getInstance(3);
	public static LeiImposto o_imp = (LeiImposto) Objetos.getInstance(73);
	public static Aux_XmlNfce o_n = (Aux_XmlNfce) Objetos.getInstance(2);

	/**
	 * One holder per two-letter code, each receiving four values (Homologacao, Producao,
	 * ChaveConsultaHomologacao, ChaveConsultaProducao) from the matching child of URLS in
	 * lerXmlAuxiliar and handing them back in registrarInfoXmlAuxiliar; escolherObj returns them
	 * by the same code.
	 */
	public static AC o_ac = (AC) Objetos.getInstance(46);
	public static AL o_al = (AL) Objetos.getInstance(47);
	public static AP o_ap = (AP) Objetos.getInstance(48);
	public static AM o_am = (AM) Objetos.getInstance(49);
	public static BA o_ba = (BA) Objetos.getInstance(50);
	public static CE o_ce = (CE) Objetos.getInstance(51);
	public static DF o_df = (DF) Objetos.getInstance(52);
	public static ES o_es = (ES) Objetos.getInstance(53);
	public static GO o_go = (GO) Objetos.getInstance(54);
	public static MA o_ma = (MA) Objetos.getInstance(55);
	public static MT o_mt = (MT) Objetos.getInstance(56);
	public static MS o_ms = (MS) Objetos.getInstance(57);
	public static MG o_mg = (MG) Objetos.getInstance(58);
	public static PR o_pr = (PR) Objetos.getInstance(59);
	public static PB o_pb = (PB) Objetos.getInstance(60);
	public static PA o_pa = (PA) Objetos.getInstance(61);
	public static PE o_pe = (PE) Objetos.getInstance(62);
	public static PI o_pi = (PI) Objetos.getInstance(63);
	public static RJ o_rj = (RJ) Objetos.getInstance(64);
	public static RN o_rn = (RN) Objetos.getInstance(65);
	public static RS o_rs = (RS) Objetos.getInstance(66);
	public static RO o_ro = (RO) Objetos.getInstance(67);
	public static RR o_rr = (RR) Objetos.getInstance(68);
	public static SC o_sc = (SC) Objetos.getInstance(69);
	public static SE o_se = (SE) Objetos.getInstance(70);
	public static SP o_sp = (SP) Objetos.getInstance(71);
	public static TO o_to = (TO) Objetos.getInstance(72);

	/**
	 * Holders for identification, issuer, address, product and tax data. Each ICMS, PIS, COFINS
	 * and ISSQN holder mirrors exactly one child of IMPOSTO, and escolherObj maps that child's
	 * element name to it.
	 */
	public static Aux_XmlIde o_i = (Aux_XmlIde) Objetos.getInstance(4);
	public static EmitAuxiliar o_em = (EmitAuxiliar) Objetos.getInstance(5);
	public static EnderEmitAuxiliar o_endem = (EnderEmitAuxiliar) Objetos.getInstance(6);
	public static ProdAuxiliar o_p = (ProdAuxiliar) Objetos.getInstance(7);
	public static MedAuxiliar o_med = (MedAuxiliar) Objetos.getInstance(8);
	public static CombAuxiliar o_comb = (CombAuxiliar) Objetos.getInstance(9);
	public static CideAuxiliar o_cide = (CideAuxiliar) Objetos.getInstance(10);
	public static Icms00Auxiliar o_00 = (Icms00Auxiliar) Objetos.getInstance(38);
	public static Icms10Auxiliar o_10 = (Icms10Auxiliar) Objetos
			.getInstance(37);
	public static Icms20Auxiliar o_20 = (Icms20Auxiliar) Objetos
			.getInstance(36);
	public static Icms30Auxiliar o_30 = (Icms30Auxiliar) Objetos
			.getInstance(35);
	public static Icms40Auxiliar o_40 = (Icms40Auxiliar) Objetos
			.getInstance(34);
	public static Icms51Auxiliar o_51 = (Icms51Auxiliar) Objetos
			.getInstance(33);
	public static Icms60Auxiliar o_60 = (Icms60Auxiliar) Objetos
			.getInstance(32);
	public static Icms70Auxiliar o_70 = (Icms70Auxiliar) Objetos
			.getInstance(31);
	public static Icms90Auxiliar o_90 = (Icms90Auxiliar) Objetos
			.getInstance(30);
	public static IcmsPartAuxiliar o_part = (IcmsPartAuxiliar) Objetos
			.getInstance(29);
	public static IcmsStAuxiliar o_sst = (IcmsStAuxiliar) Objetos
			.getInstance(28);
	public static IcmsSn101Auxiliar o_101 = (IcmsSn101Auxiliar) Objetos
			.getInstance(27);
	public static IcmsSn102Auxiliar o_102 = (IcmsSn102Auxiliar) Objetos
			.getInstance(26);
	public static IcmsSn201Auxiliar o_201 = (IcmsSn201Auxiliar) Objetos
			.getInstance(25);
	public static IcmsSn202Auxiliar o_202 = (IcmsSn202Auxiliar) Objetos
			.getInstance(24);
	public static IcmsSn500Auxiliar o_500 = (IcmsSn500Auxiliar) Objetos
			.getInstance(23);
	public static IcmsSn900Auxiliar o_900 = (IcmsSn900Auxiliar) Objetos
			.getInstance(22);
	public static PisStAuxiliar o_st = (PisStAuxiliar) Objetos.getInstance(17);
	public static PisAliqAuxiliar o_aliq = (PisAliqAuxiliar) Objetos
			.getInstance(20);
	public static PisQtdeAuxiliar o_qtde = (PisQtdeAuxiliar) Objetos
			.getInstance(19);
	public static PisNtAuxiliar o_nt = (PisNtAuxiliar) Objetos.getInstance(18);
	public static PisOutrAuxiliar o_outr = (PisOutrAuxiliar) Objetos
			.getInstance(21);
	public static CofinsAliqAuxiliar o_caliq = (CofinsAliqAuxiliar) Objetos
			.getInstance(16);
	public static CofinsQtdeAuxiliar o_cqtde = (CofinsQtdeAuxiliar) Objetos
			.getInstance(15);
	public static CofinsNtAuxiliar o_cnt = (CofinsNtAuxiliar) Objetos
			.getInstance(14);
	public static CofinsOutrAuxiliar o_coutr = (CofinsOutrAuxiliar) Objetos
			.getInstance(13);
	public static CofinsStAuxiliar o_cst = (CofinsStAuxiliar) Objetos
			.getInstance(12);
	public static IssQnAuxiliar o_qn = (IssQnAuxiliar) Objetos.getInstance(11);

	/**
	 * Recursion guard for lerXmlAuxiliar's recovery. It is set while the catch block rewrites the
	 * file and retries the read, so a second failure during that retry is thrown instead of
	 * starting another retry. Being static, it is shared by every caller.
	 */
	private static boolean lendoXmlAuxiliar = false;
	/**
	 * Same one-retry guard for registrarInfoXmlAuxiliar, kept separate so a rewrite triggered from
	 * lerXmlAuxiliar's recovery can still get its own single retry.
	 */
	private static boolean registrandoXmlAuxiliar = false;



	/**
	 * Maps an XML group name to the static holder that stores it. Comparisons are exact and
	 * case-sensitive, and every name that verificarTipoImposto and alteraImpVenda write into the
	 * escolha_* fields appears in the chain, so those values resolve. An unknown name throws
	 * TelleviaException with the name appended, and a null name throws NullPointerException at the
	 * first equals.
	 */
	public static Tags escolherObj(String nome) {
		Tags tg = null;

		if (nome.equals("CONFIGURACAO")) {
			tg = o_c;
		} else if (nome.equals("EMAIL")) {
			tg = o_e;
		} else if(nome.equals("NFCE")){
			tg = o_n;
		} else if(nome.equals("AC")){
			tg = o_ac;
		} else if(nome.equals("AL")){
			tg = o_al;
		} else if(nome.equals("AP")){
			tg = o_ap;
		} else if(nome.equals("AM")){
			tg = o_am;
		} else if(nome.equals("BA")){
			tg = o_ba;
		} else if(nome.equals("CE")){
			tg = o_ce;
		} else if(nome.equals("DF")){
			tg = o_df;
		} else if(nome.equals("ES")){
			tg = o_es;
		} else if(nome.equals("GO")){
			tg = o_go;
		} else if(nome.equals("MA")){
			tg = o_ma;
		} else if(nome.equals("MT")){
			tg = o_mt;
		} else if(nome.equals("MS")){
			tg = o_ms;
		} else if(nome.equals("MG")){
			tg = o_mg;
		} else if(nome.equals("PR")){
			tg = o_pr;
		} else if(nome.equals("PB")){
			tg = o_pb;
		} else if(nome.equals("PA")){
			tg = o_pa;
		} else if(nome.equals("PE")){
			tg = o_pe;
		} else if(nome.equals("PI")){
			tg = o_pi;
		} else if(nome.equals("RJ")){
			tg = o_rj;
		} else if(nome.equals("RN")){
			tg = o_rn;
		} else if(nome.equals("RS")){
			tg = o_rs;
		} else if(nome.equals("RO")){
			tg = o_ro;
		} else if(nome.equals("RR")){
			tg = o_rr;
		} else if(nome.equals("SC")){
			tg = o_sc;
		} else if(nome.equals("SE")){
			tg = o_se;
		} else if(nome.equals("SP")){
			tg = o_sp;
		} else if(nome.equals("TO")){
			tg = o_to;
		} else if (nome.equals("MSGPROMOCIONAL")) {
			tg = o_m;
		} else if (nome.equals("LEIDOIMPOSTO")) {
			tg = o_imp;
		} else if (nome.equals("IDE")) {
			tg = o_i;
		} else if (nome.equals("EMIT")) {
			tg = o_em;
		} else if (nome.equals("ENDEREMIT")) {
			tg = o_endem;
		} else if (nome.equals("PROD")) {
			tg = o_p;
		} else if (nome.equals("MED")) {
			tg = o_med;
		} else if (nome.equals("COMB")) {
			tg = o_comb;
		} else if (nome.equals("CIDE")) {
			tg = o_cide;
		} else if (nome.equals("ICMS00")) {
			tg = o_00;
		} else if (nome.equals("ICMS10")) {
			tg = o_10;
		} else if (nome.equals("ICMS20")) {
			tg = o_20;
		} else if (nome.equals("ICMS30")) {
			tg = o_30;
		} else if (nome.equals("ICMS40")) {
			tg = o_40;
		} else if (nome.equals("ICMS51")) {
			tg = o_51;
		} else if (nome.equals("ICMS60")) {
			tg = o_60;
		} else if (nome.equals("ICMS70")) {
			tg = o_70;
		} else if (nome.equals("ICMS90")) {
			tg = o_90;
		} else if (nome.equals("ICMSPART")) {
			tg = o_part;
		} else if (nome.equals("ICMSST")) {
			tg = o_sst;
		} else if (nome.equals("ICMSSN101")) {
			tg = o_101;
		} else if (nome.equals("ICMSSN102")) {
			tg = o_102;
		} else if (nome.equals("ICMSSN201")) {
			tg = o_201;
		} else if (nome.equals("ICMSSN202")) {
			tg = o_202;
		} else if (nome.equals("ICMSSN500")) {
			tg = o_500;
		} else if (nome.equals("ICMSSN900")) {
			tg = o_900;
		} else if (nome.equals("PISALIQ")) {
			tg = o_aliq;
		} else if (nome.equals("PISQTDE")) {
			tg = o_qtde;
		} else if (nome.equals("PISNT")) {
			tg = o_nt;
		} else if (nome.equals("PISOUTR")) {
			tg = o_outr;
		} else if (nome.equals("PISST")) {
			tg = o_st;
		} else if (nome.equals("COFINSALIQ")) {
			tg = o_caliq;
		} else if (nome.equals("COFINSQTDE")) {
			tg = o_cqtde;
		} else if (nome.equals("COFINSNT")) {
			tg = o_cnt;
		} else if (nome.equals("COFINSOUTR")) {
			tg = o_coutr;
		} else if (nome.equals("COFINSST")) {
			tg = o_cst;
		} else if (nome.equals("ISSQN")) {
			tg = o_qn;
		} else {
			throw new TelleviaException("Tag não encontrada:" + nome);
		}
		return tg;
	}


	/**
	 * Creates GNE_Framework.xml with defaults only when neither location can be parsed; if either
	 * parse succeeds the parsed document is discarded and nothing changes. On failure it fills the
	 * gs elements with fixed values for configuration, the tax-law message, some URL entries,
	 * identification, issuer, product and ICMS00 fields, then writes gs.FRAMEWORKGNE. Elements not
	 * assigned here keep whatever text gs already held, and an exception while writing is not
	 * caught.
	 */
	@SuppressWarnings("deprecation")
	public void GerarXmlAuxiliar() {
		Document doc = null;
		SAXBuilder builder = new SAXBuilder();
		// external entities are never resolved
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		try {
			try {
				// The removable card path is tried first; any exception there, a missing file or
				// malformed XML alike, falls through to the external storage directory.
				File xmlMap = new File("/storage/extSdCard", "GNE_Framework.xml");
				doc = (Document) builder.build(xmlMap);
			} catch (Exception exc) {
				// A failure in this second parse goes to the outer catch, so a file that exists
				// but does not parse is also replaced by the defaults below.
				File xmlMap = new File(Environment.getExternalStorageDirectory(), "GNE_Framework.xml");
				doc = (Document) builder.build(xmlMap);
			}
			

		} catch (Exception exc) {
			this.gs.vinculaxml();
			
			gs.impressora.setText("TELLEVIA");
			gs.EmpCO.setText("001");
			gs.Modelo.setText("NFC-e");
			gs.TipoNF.setText("1");
			gs.TipoAmbiente.setText("3");
			gs.EstadoCFe.setText("0");
			gs.idToken.setText("000001");
			gs.Token.setText("0000011111111120140001");
			gs.CancInutilizaAutomatico.setText("0");
			gs.SalvarDanfePDF.setText("0");
			gs.SalvarXMLPDF.setText("0");
			gs.ImpressaoCompleta.setText("1");
			gs.NumeracaoAutomatica.setText("1");
			gs.AjustarValorFPgto.setText("0");
			gs.AvisoContingencia.setText("0");
			gs.HabilitarSAT.setText("0");
			gs.EnderecoServidor.setText("");
			gs.NaoReenvioCont.setText("0");
			gs.EmissaoOffLine.setText("0");
			gs.MsgLeiDoImposto.setText("Informação dos Tributos Totais Incidentes (Lei Federal 12.741/2012)");
			gs.Habilitar.setText("0");
			gs.ColunasArquivo.setText("0;4;5;6;7;1");
			gs.LocalArquivoNCM.setText("INTERNO/IBPTAX.csv");
			gs.SeparadorArquivo.setText(";");
			gs.Imprimir.setText("0");
			gs.Titulo.setText("Mensagem Promocional");
			
			// URL defaults are given only for some two-letter codes, and the ChaveCon entries only
			// for AM; all other URL elements keep their existing text in gs.
			gs.homoAC.setText("http://hml.sefaznet.ac.gov.br");
			gs.prodAC.setText("http://www.sefaznet.ac.gov.br/nfe/NFe.jsp?opc=3");
			gs.homoAM.setText("http://homnfce.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp");
			gs.prodAM.setText("http://sistemas.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp");
			gs.ChaveConHomoAM.setText("http://homnfce.sefaz.am.gov.br/nfceweb/formConsulta.do");
			gs.ChaveConProdAM.setText("http://sistemas.sefaz.am.gov.br/nfceweb/formConsulta.do");
			gs.homoMA.setText("http://www.hom.nfce.sefaz.ma.gov.br/portal/consultarNFCe.jsp");
			gs.prodMA.setText("http://www.nfce.sefaz.ma.gov.br/portal/consultarNFCe.jsp");
			gs.homoMT.setText("http://homologacao.sefaz.mt.gov.br/nfce/consultanfce");
			gs.prodMT.setText("http://www.sefaz.mt.gov.br/nfce/consultanfce");
			gs.homoRN.setText("http://nfce.set.rn.gov.br/portalDFE/NFCe/ConsultaNFCe.aspx");
			gs.prodRN.setText("http://www.nfe.rn.gov.br/portal/consultarNFCe.jsp");
			gs.homoRS.setText("https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx");
			gs.prodRS.setText("https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx");
			gs.homoSE.setText("http://www.hom.nfe.se.gov.br/portal/consultarNFCe.jsp");
			gs.prodSE.setText("http://www.nfe.se.gov.br/portal/consultarNFCe.jsp");
			gs.homoSP.setText("https://www.homologacao.nfce.fazenda.sp.gov.br/NFCeConsultaPublica/Paginas/ConsultaQRCode.aspx");
			gs.prodSP.setText("https://www.nfce.fazenda.sp.gov.br/NFCeConsultaPublica/Paginas/ConsultaQRCode.aspx");
			gs.homoDF.setText("http://dec.fazenda.df.gov.br/ConsultarNFCe.aspx");
			gs.prodDF.setText("http://dec.fazenda.df.gov.br/ConsultarNFCe.aspx");
			gs.homoRJ.setText("http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode");
			gs.prodRJ.setText("http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode");
			
			
			// Identification defaults. nNF, Serie and cNF go through Integer.valueOf in
			// gerarChaveAcesso, so these texts must stay digit-only for a key to be built from a
			// freshly seeded file.
			gs.cUF.setText("43");
			gs.cNF.setText("17102544");
			gs.nNF.setText("1");
			gs.natOP.setText("Venda");
			gs.indPag.setText("0");
			gs.Mod.setText("65");
			gs.Serie.setText("1");
			gs.tpNF.setText("1");
			gs.idDest.setText("1");
			gs.cMunFG.setText("4321808");
			gs.tpImp.setText("4");
			gs.tpEmis.setText("1");
			gs.finNfe.setText("1");
			gs.indFinal.setText("1");
			gs.indPres.setText("1");
			gs.verProc.setText("1.0");
			gs.xJust.setText("Envio em contingencia por falha de comunicacao com servidor Sefaz");
			gs.CNPJ.setText("11111111111111");
			gs.CPF.setText("22222222222");
			gs.xNome.setText("Razao Social");
			gs.xLgr.setText("Logradouro");
			gs.Nro.setText("001");
			gs.xBairro.setText("Bairro");
			gs.cMun.setText("4321808");
			gs.xMun.setText("Municipio");
			gs.UF.setText("SP");
			gs.CEP.setText("11111111");
			gs.IE.setText("11111111111111");
			gs.CRT.setText("1");
			gs.NCM.setText("01061200");
			gs.CFOP.setText("5102");
			gs.indTot.setText("1");
			gs.orig.setText("0");
			gs.CST.setText("00");
			gs.modBC.setText("3");
			// Only the file is written; the in-memory holders keep their previous values until
			// lerXmlAuxiliar reads the new file.
			Utils.gravarArquivoXml(gs.FRAMEWORKGNE, "GNE_Framework.xml");
		}
	}

	/**
	 * Parses GNE_Framework.xml, pushes every child text into the static holders, then works out
	 * the active tax groups. Child lookups chain getChild calls, so a missing parent element
	 * throws NullPointerException, while a missing leaf only yields null through getChildText. Any
	 * exception starts one recovery pass: the file name goes to Utils.verificaArqErroGne, the
	 * current holder values are written back with registrarInfoXmlAuxiliar, and the read is
	 * retried; a failure during that retry is rethrown as TelleviaException carrying only the
	 * message.
	 */
	@SuppressWarnings("unchecked")
	public static void lerXmlAuxiliar() {
		Document doc = null;
		Element gne;
		SAXBuilder builder = new SAXBuilder();
		// external entities are never resolved
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});

		// Shared target for the tax-group choice. verificarTipoImposto fetches the same index
		// again to write it, and alteraImpVenda reads escolha_* afterwards to pick holders.
		Xml_ElementosEnvioNFCe gs_danfe = (Xml_ElementosEnvioNFCe) Objetos.getInstance(42);

		try {
			try {
				File xmlMap = new File("/storage/extSdCard", "GNE_Framework.xml");
				doc = (Document) builder.build(xmlMap);
			} catch (Exception exc) {
				File xmlMap = new File(Environment.getExternalStorageDirectory(), "GNE_Framework.xml");
				doc = (Document) builder.build(xmlMap);
			}
			
			// CONFIGURACAO, NFCE, URLS, IDE, EMIT, PROD and IMPOSTO are each dereferenced without
			// a null check, so all of them must be direct children of the root.
			gne = doc.getRootElement();

			// Clearing all four choices is what makes the first-filled-group rule below work. Each
			// block calls verificarTipoImposto only while its choice is still empty, so without
			// this reset a choice from an earlier read would stick and no group would be
			// re-evaluated.
			gs_danfe.escolha_pis = "";
			gs_danfe.escolha_icms = "";
			gs_danfe.escolha_cofins = "";
			gs_danfe.escolha_iss = "";

			Element listaConfiguracao = gne.getChild("CONFIGURACAO");
			o_c.setEmpPK(listaConfiguracao.getChildText("EmpPK"));
			o_c.setEmpCK(listaConfiguracao.getChildText("EmpCK"));
			o_c.setEmpCO(listaConfiguracao.getChildText("EmpCO"));
			o_c.setModelo(listaConfiguracao.getChildText("Modelo"));
			o_c.setTipoNF(listaConfiguracao.getChildText("TipoNF"));
			o_c.setTipoAmbiente(listaConfiguracao.getChildText("TipoAmbiente"));
			o_c.setEstadoCFe(listaConfiguracao.getChildText("EstadoCFe"));
			o_c.setImpressora(listaConfiguracao.getChildText("Impressora"));
			o_c.setIdToken(listaConfiguracao.getChildText("IdToken"));
			o_c.setToken(listaConfiguracao.getChildText("Token"));
			o_c.setCancInutiliza(listaConfiguracao.getChildText("CancInutilizaAutomatico"));
			o_c.setSalvarPDF(listaConfiguracao.getChildText("SalvarDanfePDF"));
			o_c.setSalvarXML(listaConfiguracao.getChildText("SalvarXMLPDF"));
			o_c.setImpCompleta(listaConfiguracao.getChildText("ImpressaoCompleta"));
			o_c.setAjustarValor(listaConfiguracao.getChildText("AjustarValorFPgto"));
			o_c.setNumAuto(listaConfiguracao.getChildText("NumeracaoAutomatica"));
			o_c.setAvisoCont(listaConfiguracao.getChildText("AvisoContingencia"));
			o_c.setHabSat(listaConfiguracao.getChildText("HabilitarSAT"));
			o_c.setEndServ(listaConfiguracao.getChildText("EnderecoServidor"));
			
			// EMAIL is nested inside CONFIGURACAO, not under the root, and is looked up again for
			// each of its four values.
			o_e.setServidor(listaConfiguracao.getChild("EMAIL").getChildText("ServidorSMTP"));
			o_e.setConta(listaConfiguracao.getChild("EMAIL").getChildText("Conta"));
			o_e.setSenha(listaConfiguracao.getChild("EMAIL").getChildText("Senha"));
			o_e.setPorta(listaConfiguracao.getChild("EMAIL").getChildText("Porta"));
			
			Element listaNfce = gne.getChild("NFCE");
			// The file's ProtocoloAutorizacao child feeds setProtocolo; registrarInfoXmlAuxiliar
			// writes it back through gs.protocolo.
			o_n.setChaveAcesso(listaNfce.getChildText("ChaveAcesso"));
			o_n.setProtocolo(listaNfce.getChildText("ProtocoloAutorizacao"));
			o_n.setUrlQRCode(listaNfce.getChildText("urlQRCode"));
			o_n.setMsgLeiImposto(listaNfce.getChildText("MsgLeiDoImposto"));
			o_n.setNaoReenvioCont(listaNfce.getChildText("NaoReenvioCont"));
			o_n.setEmissaoOff(listaNfce.getChildText("EmissaoOffLine"));
			
			// A local that shadows the static o_m is filled from Objetos index 3, the same index
			// as the static initializer; registrarInfoXmlAuxiliar reads the static field.
			MsgPromocional o_m = (MsgPromocional) Objetos.getInstance(3);
			o_m.setImprimir(listaNfce.getChild("MSGPROMOCIONAL").getChildText("Imprimir"));
			o_m.setTitulo(listaNfce.getChild("MSGPROMOCIONAL").getChildText("Titulo"));
			
			
			// Same shadowing as o_m above, using index 73 for the LEIDOIMPOSTO values.
			LeiImposto o_imp = (LeiImposto) Objetos.getInstance(73);
			o_imp.setHabilitar(listaNfce.getChild("LEIDOIMPOSTO").getChildText("Habilitar"));
			o_imp.setColunasArq(listaNfce.getChild("LEIDOIMPOSTO").getChildText("ColunasArquivo"));
			o_imp.setLocalArq(listaNfce.getChild("LEIDOIMPOSTO").getChildText("LocalArquivoNCM"));
			o_imp.setSepadorArq(listaNfce.getChild("LEIDOIMPOSTO").getChildText("SeparadorArquivo"));

			// Every two-letter child of URLS must exist. The four leaf names are identical across
			// codes, so adding a code means a holder field, a block here, a block in
			// registrarInfoXmlAuxiliar and a branch in escolherObj.
			Element listaUrls = gne.getChild("URLS");

			o_ac.setHomoAC(listaUrls.getChild("AC").getChildText("Homologacao"));
			o_ac.setProdAC(listaUrls.getChild("AC").getChildText("Producao"));
			o_ac.setChaveConHomoAC(listaUrls.getChild("AC").getChildText("ChaveConsultaHomologacao"));
			o_ac.setChaveConProdAC(listaUrls.getChild("AC").getChildText("ChaveConsultaProducao"));

			o_al.setHomoAL(listaUrls.getChild("AL").getChildText("Homologacao"));
			o_al.setProdAL(listaUrls.getChild("AL").getChildText("Producao"));
			o_al.setChaveConHomoAL(listaUrls.getChild("AL").getChildText("ChaveConsultaHomologacao"));
			o_al.setChaveConProdAL(listaUrls.getChild("AL").getChildText("ChaveConsultaProducao"));

			o_ap.setHomoAP(listaUrls.getChild("AP").getChildText("Homologacao"));
			o_ap.setProdAP(listaUrls.getChild("AP").getChildText("Producao"));
			o_ap.setChaveConHomoAP(listaUrls.getChild("AP").getChildText("ChaveConsultaHomologacao"));
			o_ap.setChaveConProdAP(listaUrls.getChild("AP").getChildText("ChaveConsultaProducao"));

			o_am.setHomoAM(listaUrls.getChild("AM").getChildText("Homologacao"));
			o_am.setProdAM(listaUrls.getChild("AM").getChildText("Producao"));
			o_am.setChaveConHomoAM(listaUrls.getChild("AM").getChildText("ChaveConsultaHomologacao"));
			o_am.setChaveConProdAM(listaUrls.getChild("AM").getChildText("ChaveConsultaProducao"));

			o_ba.setHomoBA(listaUrls.getChild("BA").getChildText("Homologacao"));
			o_ba.setProdBA(listaUrls.getChild("BA").getChildText("Producao"));
			o_ba.setChaveConHomoBA(listaUrls.getChild("BA").getChildText("ChaveConsultaHomologacao"));
			o_ba.setChaveConProdBA(listaUrls.getChild("BA").getChildText("ChaveConsultaProducao"));

			o_ce.setHomoCE(listaUrls.getChild("CE").getChildText("Homologacao"));
			o_ce.setProdCE(listaUrls.getChild("CE").getChildText("Producao"));
			o_ce.setChaveConHomoCE(listaUrls.getChild("CE").getChildText("ChaveConsultaHomologacao"));
			o_ce.setChaveConProdCE(listaUrls.getChild("CE").getChildText("ChaveConsultaProducao"));

			o_df.setHomoDF(listaUrls.getChild("DF").getChildText("Homologacao"));
			o_df.setProdDF(listaUrls.getChild("DF").getChildText("Producao"));
			o_df.setChaveConHomoDF(listaUrls.getChild("DF").getChildText("ChaveConsultaHomologacao"));
			o_df.setChaveConProdDF(listaUrls.getChild("DF").getChildText("ChaveConsultaProducao"));

			o_es.setHomoES(listaUrls.getChild("ES").getChildText("Homologacao"));
			o_es.setProdES(listaUrls.getChild("ES").getChildText("Producao"));
			o_es.setChaveConHomoES(listaUrls.getChild("ES").getChildText("ChaveConsultaHomologacao"));
			o_es.setChaveConProdES(listaUrls.getChild("ES").getChildText("ChaveConsultaProducao"));

			o_go.setHomoGO(listaUrls.getChild("GO").getChildText("Homologacao"));
			o_go.setProdGO(listaUrls.getChild("GO").getChildText("Producao"));
			o_go.setChaveConHomoGO(listaUrls.getChild("GO").getChildText("ChaveConsultaHomologacao"));
			o_go.setChaveConProdGO(listaUrls.getChild("GO").getChildText("ChaveConsultaProducao"));

			o_ma.setHomoMA(listaUrls.getChild("MA").getChildText("Homologacao"));
			o_ma.setProdMA(listaUrls.getChild("MA").getChildText("Producao"));
			o_ma.setChaveConHomoMA(listaUrls.getChild("MA").getChildText("ChaveConsultaHomologacao"));
			o_ma.setChaveConProdMA(listaUrls.getChild("MA").getChildText("ChaveConsultaProducao"));

			o_mt.setHomoMT(listaUrls.getChild("MT").getChildText("Homologacao"));
			o_mt.setProdMT(listaUrls.getChild("MT").getChildText("Producao"));
			o_mt.setChaveConHomoMT(listaUrls.getChild("MT").getChildText("ChaveConsultaHomologacao"));
			o_mt.setChaveConProdMT(listaUrls.getChild("MT").getChildText("ChaveConsultaProducao"));

			o_ms.setHomoMS(listaUrls.getChild("MS").getChildText("Homologacao"));
			o_ms.setProdMS(listaUrls.getChild("MS").getChildText("Producao"));
			o_ms.setChaveConHomoMS(listaUrls.getChild("MS").getChildText("ChaveConsultaHomologacao"));
			o_ms.setChaveConProdMS(listaUrls.getChild("MS").getChildText("ChaveConsultaProducao"));

			o_mg.setHomoMG(listaUrls.getChild("MG").getChildText("Homologacao"));
			o_mg.setProdMG(listaUrls.getChild("MG").getChildText("Producao"));
			o_mg.setChaveConHomoMG(listaUrls.getChild("MG").getChildText("ChaveConsultaHomologacao"));
			o_mg.setChaveConProdMG(listaUrls.getChild("MG").getChildText("ChaveConsultaProducao"));

			o_pr.setHomoPR(listaUrls.getChild("PR").getChildText("Homologacao"));
			o_pr.setProdPR(listaUrls.getChild("PR").getChildText("Producao"));
			o_pr.setChaveConHomoPR(listaUrls.getChild("PR").getChildText("ChaveConsultaHomologacao"));
			o_pr.setChaveConProdPR(listaUrls.getChild("PR").getChildText("ChaveConsultaProducao"));

			o_pb.setHomoPB(listaUrls.getChild("PB").getChildText("Homologacao"));
			o_pb.setProdPB(listaUrls.getChild("PB").getChildText("Producao"));
			o_pb.setChaveConHomoPB(listaUrls.getChild("PB").getChildText("ChaveConsultaHomologacao"));
			o_pb.setChaveConProdPB(listaUrls.getChild("PB").getChildText("ChaveConsultaProducao"));

			o_pa.setHomoPA(listaUrls.getChild("PA").getChildText("Homologacao"));
			o_pa.setProdPA(listaUrls.getChild("PA").getChildText("Producao"));
			o_pa.setChaveConHomoPA(listaUrls.getChild("PA").getChildText("ChaveConsultaHomologacao"));
			o_pa.setChaveConProdPA(listaUrls.getChild("PA").getChildText("ChaveConsultaProducao"));

			o_pe.setHomoPE(listaUrls.getChild("PE").getChildText("Homologacao"));
			o_pe.setProdPE(listaUrls.getChild("PE").getChildText("Producao"));
			o_pe.setChaveConHomoPE(listaUrls.getChild("PE").getChildText("ChaveConsultaHomologacao"));
			o_pe.setChaveConProdPE(listaUrls.getChild("PE").getChildText("ChaveConsultaProducao"));

			o_pi.setHomoPI(listaUrls.getChild("PI").getChildText("Homologacao"));
			o_pi.setProdPI(listaUrls.getChild("PI").getChildText("Producao"));
			o_pi.setChaveConHomoPI(listaUrls.getChild("PI").getChildText("ChaveConsultaHomologacao"));
			o_pi.setChaveConProdPI(listaUrls.getChild("PI").getChildText("ChaveConsultaProducao"));

			o_rj.setHomoRJ(listaUrls.getChild("RJ").getChildText("Homologacao"));
			o_rj.setProdRJ(listaUrls.getChild("RJ").getChildText("Producao"));
			o_rj.setChaveConHomoRJ(listaUrls.getChild("RJ").getChildText("ChaveConsultaHomologacao"));
			o_rj.setChaveConProdRJ(listaUrls.getChild("RJ").getChildText("ChaveConsultaProducao"));

			o_rn.setHomoRN(listaUrls.getChild("RN").getChildText("Homologacao"));
			o_rn.setProdRN(listaUrls.getChild("RN").getChildText("Producao"));
			o_rn.setChaveConHomoRN(listaUrls.getChild("RN").getChildText("ChaveConsultaHomologacao"));
			o_rn.setChaveConProdRN(listaUrls.getChild("RN").getChildText("ChaveConsultaProducao"));

			o_rs.setHomoRS(listaUrls.getChild("RS").getChildText("Homologacao"));
			o_rs.setProdRS(listaUrls.getChild("RS").getChildText("Producao"));
			o_rs.setChaveConHomoRS(listaUrls.getChild("RS").getChildText("ChaveConsultaHomologacao"));
			o_rs.setChaveConProdRS(listaUrls.getChild("RS").getChildText("ChaveConsultaProducao"));

			o_ro.setHomoRO(listaUrls.getChild("RO").getChildText("Homologacao"));
			o_ro.setProdRO(listaUrls.getChild("RO").getChildText("Producao"));
			o_ro.setChaveConHomoRO(listaUrls.getChild("RO").getChildText("ChaveConsultaHomologacao"));
			o_ro.setChaveConProdRO(listaUrls.getChild("RO").getChildText("ChaveConsultaProducao"));

			o_rr.setHomoRR(listaUrls.getChild("RR").getChildText("Homologacao"));
			o_rr.setProdRR(listaUrls.getChild("RR").getChildText("Producao"));
			o_rr.setChaveConHomoRR(listaUrls.getChild("RR").getChildText("ChaveConsultaHomologacao"));
			o_rr.setChaveConProdRR(listaUrls.getChild("RR").getChildText("ChaveConsultaProducao"));

			o_sc.setHomoSC(listaUrls.getChild("SC").getChildText("Homologacao"));
			o_sc.setProdSC(listaUrls.getChild("SC").getChildText("Producao"));
			o_sc.setChaveConHomoSC(listaUrls.getChild("SC").getChildText("ChaveConsultaHomologacao"));
			o_sc.setChaveConProdSC(listaUrls.getChild("SC").getChildText("ChaveConsultaProducao"));

			o_se.setHomoSE(listaUrls.getChild("SE").getChildText("Homologacao"));
			o_se.setProdSE(listaUrls.getChild("SE").getChildText("Producao"));
			o_se.setChaveConHomoSE(listaUrls.getChild("SE").getChildText("ChaveConsultaHomologacao"));
			o_se.setChaveConProdSE(listaUrls.getChild("SE").getChildText("ChaveConsultaProducao"));

			o_sp.setHomoSP(listaUrls.getChild("SP").getChildText("Homologacao"));
			o_sp.setProdSP(listaUrls.getChild("SP").getChildText("Producao"));
			o_sp.setChaveConHomoSP(listaUrls.getChild("SP").getChildText("ChaveConsultaHomologacao"));
			o_sp.setChaveConProdSP(listaUrls.getChild("SP").getChildText("ChaveConsultaProducao"));

			o_to.setHomoTO(listaUrls.getChild("TO").getChildText("Homologacao"));
			o_to.setProdTO(listaUrls.getChild("TO").getChildText("Producao"));
			o_to.setChaveConHomoTO(listaUrls.getChild("TO").getChildText("ChaveConsultaHomologacao"));
			o_to.setChaveConProdTO(listaUrls.getChild("TO").getChildText("ChaveConsultaProducao"));

			Element listaIde = gne.getChild("IDE");
			o_i.setcUF(listaIde.getChildText("cUF"));
			o_i.setcNF(listaIde.getChildText("cNF"));
			o_i.setnNF(listaIde.getChildText("nNF"));
			o_i.setNatOP(listaIde.getChildText("natOP"));
			o_i.setIndPag(listaIde.getChildText("indPag"));
			o_i.setMod(listaIde.getChildText("Mod"));
			o_i.setSerie(listaIde.getChildText("Serie"));
			o_i.setTpNF(listaIde.getChildText("tpNF"));
			o_i.setIdDest(listaIde.getChildText("idDest"));
			o_i.setcMunFG(listaIde.getChildText("cMunFG"));
			o_i.setTpImp(listaIde.getChildText("tpImp"));
			o_i.setTpEmis(listaIde.getChildText("tpEmis"));
			o_i.setFinNfe(listaIde.getChildText("finNfe"));
			o_i.setIndFinal(listaIde.getChildText("indFinal"));
			o_i.setIndPres(listaIde.getChildText("indPres"));
			o_i.setVerProc(listaIde.getChildText("verProc"));
			o_i.setxJust(listaIde.getChildText("xJust"));
			
			

			Element listaEmit = gne.getChild("EMIT");
			o_em.setCNPJ(listaEmit.getChildText("CNPJ"));
			o_em.setCPF(listaEmit.getChildText("CPF"));
			o_em.setxNome(listaEmit.getChildText("xNome"));
			o_em.setIE(listaEmit.getChildText("IE"));
			o_em.setIM(listaEmit.getChildText("IM"));
			o_em.setCRT(listaEmit.getChildText("CRT"));

			// ENDEREMIT sits under EMIT in the file but is stored in its own holder o_endem.
			o_endem.setxLgr(listaEmit.getChild("ENDEREMIT").getChildText("xLgr"));
			o_endem.setNro(listaEmit.getChild("ENDEREMIT").getChildText("Nro"));
			o_endem.setxBairro(listaEmit.getChild("ENDEREMIT").getChildText("xBairro"));
			o_endem.setcMun(listaEmit.getChild("ENDEREMIT").getChildText("cMun"));
			o_endem.setxMun(listaEmit.getChild("ENDEREMIT").getChildText("xMun"));
			o_endem.setUF(listaEmit.getChild("ENDEREMIT").getChildText("UF"));
			o_endem.setCEP(listaEmit.getChild("ENDEREMIT").getChildText("CEP"));

			Element listaProd = gne.getChild("PROD");
			o_p.setNCM(listaProd.getChildText("NCM"));
			o_p.setCFOP(listaProd.getChildText("CFOP"));
			o_p.setIndTot(listaProd.getChildText("indTot"));

			// MED, COMB and CIDE are nested under PROD and each must be present, or getChild
			// returns null and the next call throws.
			o_med.setnLote(listaProd.getChild("MED").getChildText("nLote"));
			o_med.setqLote(listaProd.getChild("MED").getChildText("qLote"));
			o_med.setdFab(listaProd.getChild("MED").getChildText("dFab"));
			o_med.setdVal(listaProd.getChild("MED").getChildText("dVal"));
			o_med.setvPMC(listaProd.getChild("MED").getChildText("vPMC"));

			o_comb.setcProdANP(listaProd.getChild("COMB").getChildText("cProdANP"));
			o_comb.setCODIF(listaProd.getChild("COMB").getChildText("CODIF"));
			o_comb.setqTemp(listaProd.getChild("COMB").getChildText("qTemp"));
			o_comb.setUFCons(listaProd.getChild("COMB").getChildText("UFCons"));

			o_cide.setqBCProd(listaProd.getChild("CIDE").getChildText("qBCProd"));
			o_cide.setvAliqProd(listaProd.getChild("CIDE").getChildText("vAliqProd"));
			o_cide.setvCIDE(listaProd.getChild("CIDE").getChildText("vCIDE"));

			// ICMS groups are read in a fixed order: 00, 10, 20, 30, 40, 51, 60, 70, 90, PART, ST,
			// then SN101 to SN900. Every group's values are loaded into its holder whatever the
			// choice, but only the first group with non-blank text becomes escolha_icms. Example:
			// if ICMS00 has only empty children and ICMS10 contains vBC 100.00, the check here
			// leaves the choice empty, the ICMS10 check sets it, and all later checks are skipped.
			Element listaIcms00 = gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS00");
			o_00.setorig(listaIcms00.getChildText("orig"));
			o_00.setCST(listaIcms00.getChildText("CST"));
			o_00.setModBC(listaIcms00.getChildText("modBC"));
			o_00.setvBC(listaIcms00.getChildText("vBC"));
			o_00.setpICMS(listaIcms00.getChildText("pICMS"));
			o_00.setvICMS(listaIcms00.getChildText("vICMS"));

				if (gs_danfe.escolha_icms.equals("")) {
					verificarTipoImposto("ICMS", "ICMS00", listaIcms00);
				}

			Element listaIcms10 = gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS10");
			o_10.setorig(listaIcms10.getChildText("orig"));
			o_10.setCST(listaIcms10.getChildText("CST"));
			o_10.setModBC(listaIcms10.getChildText("modBC"));
			o_10.setvBC(listaIcms10.getChildText("vBC"));
			o_10.setpICMS(listaIcms10.getChildText("pICMS"));
			o_10.setvICMS(listaIcms10.getChildText("vICMS"));
			o_10.setModBCST(listaIcms10.getChildText("modBCST"));
			o_10.setpMVAST(listaIcms10.getChildText("pMVAST"));
			o_10.setpRedBCST(listaIcms10.getChildText("pRedBCST"));
			o_10.setvBCST(listaIcms10.getChildText("vBCST"));
			o_10.setpICMSST(listaIcms10.getChildText("pICMSST"));
			o_10.setvICMSST(listaIcms10.getChildText("vICMSST"));

				if (gs_danfe.escolha_icms.equals("")) {
					verificarTipoImposto("ICMS", "ICMS10", listaIcms10);
				}

			Element listaIcms20 = gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS20");
			o_20.setorig(listaIcms20.getChildText("orig"));
			o_20.setCST(listaIcms20.getChildText("CST"));
			o_20.setModBC(listaIcms20.getChildText("modBC"));
			// The XML child is pRedBC, but the holder setter is setpRedBC20, matching gs.pRedBC20
			// on the write side.
			o_20.setpRedBC20(listaIcms20.getChildText("pRedBC"));
			o_20.setvBC(listaIcms20.getChildText("vBC"));
			o_20.setpICMS(listaIcms20.getChildText("pICMS"));
			o_20.setvICMS(listaIcms20.getChildText("vICMS"));

				if (gs_danfe.escolha_icms.equals("")) {
					verificarTipoImposto("ICMS", "ICMS20", listaIcms20);
				}

			// For ICMS30 only origin, CST and the ST fields are loaded; there is no modBC, vBC,
			// pICMS or vICMS child read for this group.
			Element listaIcms30 = gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS30");
			o_30.setorig(listaIcms30.getChildText("orig"));
			o_30.setCST(listaIcms30.getChildText("CST"));
			o_30.setModBCST(listaIcms30.getChildText("modBCST"));
			o_30.setpMVAST(listaIcms30.getChildText("pMVAST"));
			o_30.setpRedBCST(listaIcms30.getChildText("pRedBCST"));
			o_30.setvBCST(listaIcms30.getChildText("vBCST"));
			o_30.setpICMSST(listaIcms30.getChildText("pICMSST"));
			o_30.setvICMSST(listaIcms30.getChildText("vICMSST"));

				if (gs_danfe.escolha_icms.equals("")) {
					verificarTipoImposto("ICMS", "ICMS30", listaIcms30);
				}

			Element listaIcms40 = gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS40");
			o_40.setorig(listaIcms40.getChildText("orig"));
			o_40.setCST(listaIcms40.getChildText("CST"));
			o_40.setvICMS(listaIcms40.getChildText("vICMS"));
			o_40.setMotDesICMS(listaIcms40.getChildText("motDesICMS"));

				if (gs_danfe.escolha_icms.equals("")) {
					verificarTipoImposto("ICMS", "ICMS40", listaIcms40);
				}

			Element listaIcms51 = gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS51");
			o_51.setorig(listaIcms51.getChildText("orig"));
			o_51.setCST(listaIcms51.getChildText("CST"));
			o_51.setModBC(listaIcms51.getChildText("modBC"));
			o_51.setpRedBC(listaIcms51.getChildText("pRedBC"));
			o_51.setvBC(listaIcms51.getChildText("vBC"));
			o_51.setpICMS(listaIcms51.getChildText("pICMS"));
			o_51.setvICMS(listaIcms51.getChildText("vICMS"));

				if (gs_danfe.escolha_icms.equals("")) {
					verificarTipoImposto("ICMS", "ICMS51", listaIcms51);
				}

			Element listaIcms60 = gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS60");
			o_60.setorig(listaIcms60.getChildText("orig"));
			o_60.setCST(listaIcms60.getChildText("CST"));
			o_60.setvBCSTRet(listaIcms60.getChildText("vBCSTRet"));
			o_60.setvICMSSTRet(listaIcms60.getChildText("vICMSSTRet"));

				if (gs_danfe.escolha_icms.equals("")) {
					verificarTipoImposto("ICMS", "ICMS60", listaIcms60);
				}

			Element listaIcms70 = gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS70");
			o_70.setorig(listaIcms70.getChildText("orig"));
			o_70.setCST(listaIcms70.getChildText("CST"));
			o_70.setModBC(listaIcms70.getChildText("modBC"));
			o_70.setpRedBC(listaIcms70.getChildText("pRedBC"));
			o_70.setvBC(listaIcms70.getChildText("vBC"));
			o_70.setpICMS(listaIcms70.getChildText("pICMS"));
			o_70.setvICMS(listaIcms70.getChildText("vICMS"));
			o_70.setModBCST(listaIcms70.getChildText("modBCST"));
			o_70.setpMVAST(listaIcms70.getChildText("pMVAST"));
			o_70.setpRedBCST(listaIcms70.getChildText("pRedBCST"));
			o_70.setvBCST(listaIcms70.getChildText("vBCST"));
			o_70.setpICMSST(listaIcms70.getChildText("pICMSST"));
			o_70.setvICMSST(listaIcms70.getChildText("vICMSST"));

				if (gs_danfe.escolha_icms.equals("")) {
					verificarTipoImposto("ICMS", "ICMS70", listaIcms70);
				}

			Element listaIcms90 = gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS90");
			o_90.setorig(listaIcms90.getChildText("orig"));
			o_90.setCST(listaIcms90.getChildText("CST"));
			o_90.setModBC(listaIcms90.getChildText("modBC"));
			o_90.setpRedBC(listaIcms90.getChildText("pRedBC"));
			o_90.setvBC(listaIcms90.getChildText("vBC"));
			o_90.setpICMS(listaIcms90.getChildText("pICMS"));
			o_90.setvICMS(listaIcms90.getChildText("vICMS"));
			o_90.setModBCST(listaIcms90.getChildText("modBCST"));
			o_90.setpMVAST(listaIcms90.getChildText("pMVAST"));
			o_90.setpRedBCST(listaIcms90.getChildText("pRedBCST"));
			o_90.setvBCST(listaIcms90.getChildText("vBCST"));
			o_90.setpICMSST(listaIcms90.getChildText("pICMSST"));
			o_90.setvICMSST(listaIcms90.getChildText("vICMSST"));

				if (gs_danfe.escolha_icms.equals("")) {
					verificarTipoImposto("ICMS", "ICMS90", listaIcms90);
				}

			Element listaIcmsPart = gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSPART");
			o_part.setorig(listaIcmsPart.getChildText("orig"));
			o_part.setCST(listaIcmsPart.getChildText("CST"));
			o_part.setModBC(listaIcmsPart.getChildText("modBC"));
			o_part.setvBC(listaIcmsPart.getChildText("vBC"));
			o_part.setpRedBC(listaIcmsPart.getChildText("pRedBC"));
			o_part.setpICMS(listaIcmsPart.getChildText("pICMS"));
			o_part.setvICMS(listaIcmsPart.getChildText("vICMS"));
			o_part.setModBCST(listaIcmsPart.getChildText("modBCST"));
			o_part.setpMVAST(listaIcmsPart.getChildText("pMVAST"));
			o_part.setpRedBCST(listaIcmsPart.getChildText("pRedBCST"));
			o_part.setvBCST(listaIcmsPart.getChildText("vBCST"));
			o_part.setpICMSST(listaIcmsPart.getChildText("pICMSST"));
			o_part.setvICMSST(listaIcmsPart.getChildText("vICMSST"));
			o_part.setpBCOp(listaIcmsPart.getChildText("pBCOp"));
			o_part.setUFST(listaIcmsPart.getChildText("UFST"));

				if (gs_danfe.escolha_icms.equals("")) {
					verificarTipoImposto("ICMS", "ICMSPART", listaIcmsPart);
				}

			Element listaIcmsSt = gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSST");
			o_sst.setorig(listaIcmsSt.getChildText("orig"));
			o_sst.setCST(listaIcmsSt.getChildText("CST"));
			o_sst.setvBCSTRet(listaIcmsSt.getChildText("vBCSTRet"));
			o_sst.setvICMSSTRet(listaIcmsSt.getChildText("vICMSSTRet"));
			o_sst.setvBCSTDest(listaIcmsSt.getChildText("vBCSTDest"));
			o_sst.setvICMSSTDest(listaIcmsSt.getChildText("vICMSSTDest"));

				if (gs_danfe.escolha_icms.equals("")) {
					verificarTipoImposto("ICMS", "ICMSST", listaIcmsSt);
				}

			Element listaIcmsSn101 = gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN101");
			o_101.setorig(listaIcmsSn101.getChildText("orig"));
			o_101.setCSOSN(listaIcmsSn101.getChildText("CSOSN"));
			o_101.setpCredSN(listaIcmsSn101.getChildText("pCredSN"));
			o_101.setvCredICMSSN(listaIcmsSn101.getChildText("vCredICMSSN"));

				if (gs_danfe.escolha_icms.equals("")) {
					verificarTipoImposto("ICMS", "ICMSSN101", listaIcmsSn101);
				}

			Element listaIcmsSn102 = gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN102");
			o_102.setorig(listaIcmsSn102.getChildText("orig"));
			o_102.setCSOSN(listaIcmsSn102.getChildText("CSOSN"));

				if (gs_danfe.escolha_icms.equals("")) {
					verificarTipoImposto("ICMS", "ICMSSN102", listaIcmsSn102);
				}

			Element listaIcmsSn201 = gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN201");
			o_201.setorig(listaIcmsSn201.getChildText("orig"));
			o_201.setCSOSN(listaIcmsSn201.getChildText("CSOSN"));
			o_201.setModBCST(listaIcmsSn201.getChildText("modBCST"));
			o_201.setpMVAST(listaIcmsSn201.getChildText("pMVAST"));
			o_201.setpRedBCST(listaIcmsSn201.getChildText("pRedBCST"));
			// This group reads a child spelled VBCST with a capital V, unlike vBCST everywhere
			// else, so the file must use that spelling for the value to load.
			o_201.setvBCST(listaIcmsSn201.getChildText("VBCST"));
			o_201.setpICMSST(listaIcmsSn201.getChildText("pICMSST"));
			o_201.setvICMSST(listaIcmsSn201.getChildText("vICMSST"));
			o_201.setpCredSN(listaIcmsSn201.getChildText("pCredSN"));
			o_201.setvCredICMSSN(listaIcmsSn201.getChildText("vCredICMSSN"));

				if (gs_danfe.escolha_icms.equals("")) {
					verificarTipoImposto("ICMS", "ICMSSN201", listaIcmsSn201);
				}

			Element listaIcmsSn202 = gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN202");
			o_202.setorig(listaIcmsSn202.getChildText("orig"));
			o_202.setCSOSN(listaIcmsSn202.getChildText("CSOSN"));
			o_202.setModBCST(listaIcmsSn202.getChildText("modBCST"));
			o_202.setpMVAST(listaIcmsSn202.getChildText("pMVAST"));
			o_202.setpRedBCST(listaIcmsSn202.getChildText("pRedBCST"));
			o_202.setvBCST(listaIcmsSn202.getChildText("vBCST"));
			o_202.setpICMSST(listaIcmsSn202.getChildText("pICMSST"));
			o_202.setvICMSST(listaIcmsSn202.getChildText("vICMSST"));

				if (gs_danfe.escolha_icms.equals("")) {
					verificarTipoImposto("ICMS", "ICMSSN202", listaIcmsSn202);
				}

			Element listaIcmsSn500 = gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN500");
			o_500.setorig(listaIcmsSn500.getChildText("orig"));
			o_500.setCSOSN(listaIcmsSn500.getChildText("CSOSN"));
			o_500.setvBCSTRet(listaIcmsSn500.getChildText("vBCSTRet"));
			o_500.setvICMSSTRet(listaIcmsSn500.getChildText("vICMSSTRet"));

				if (gs_danfe.escolha_icms.equals("")) {
					verificarTipoImposto("ICMS", "ICMSSN500", listaIcmsSn500);
				}

			Element listaIcmsSn900 = gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN900");
			o_900.setorig(listaIcmsSn900.getChildText("orig"));
			o_900.setCSOSN(listaIcmsSn900.getChildText("CSOSN"));
			o_900.setModBC(listaIcmsSn900.getChildText("modBC"));
			o_900.setvBC(listaIcmsSn900.getChildText("vBC"));
			o_900.setpRedBC(listaIcmsSn900.getChildText("pRedBC"));
			o_900.setpICMS(listaIcmsSn900.getChildText("pICMS"));
			o_900.setvICMS(listaIcmsSn900.getChildText("vICMS"));
			o_900.setModBCST(listaIcmsSn900.getChildText("modBCST"));
			o_900.setpMVAST(listaIcmsSn900.getChildText("pMVAST"));
			o_900.setpRedBCST(listaIcmsSn900.getChildText("pRedBCST"));
			o_900.setvBCST(listaIcmsSn900.getChildText("vBCST"));
			o_900.setpICMSST(listaIcmsSn900.getChildText("pICMSST"));
			o_900.setvICMSST(listaIcmsSn900.getChildText("vICMSST"));
			o_900.setpCredSN(listaIcmsSn900.getChildText("pCredSN"));
			o_900.setvCredICMSSN(listaIcmsSn900.getChildText("vCredICMSSN"));

				if (gs_danfe.escolha_icms.equals("")) {
					verificarTipoImposto("ICMS", "ICMSSN900", listaIcmsSn900);
				}

			// PIS groups follow the same first-non-blank rule through escolha_pis, in the order
			// ALIQ, QTDE, NT, OUTR, ST.
			Element listaPisAliq = gne.getChild("IMPOSTO").getChild("PIS").getChild("PISALIQ");
			o_aliq.setCST(listaPisAliq.getChildText("CST"));
			o_aliq.setvBC(listaPisAliq.getChildText("vBC"));
			o_aliq.setpPIS(listaPisAliq.getChildText("pPIS"));
			o_aliq.setvPIS(listaPisAliq.getChildText("vPIS"));

				if (gs_danfe.escolha_pis.equals("")) {
					verificarTipoImposto("PIS", "PISALIQ", listaPisAliq);
				}

			Element listaPisQtde = gne.getChild("IMPOSTO").getChild("PIS").getChild("PISQTDE");
			o_qtde.setCST(listaPisQtde.getChildText("CST"));
			o_qtde.setqBCProd(listaPisQtde.getChildText("qBCProd"));
			o_qtde.setvAliqProd(listaPisQtde.getChildText("vAliqProd"));
			o_qtde.setvPIS(listaPisQtde.getChildText("vPIS"));

				if (gs_danfe.escolha_pis.equals("")) {
					verificarTipoImposto("PIS", "PISQTDE", listaPisQtde);
				}

			Element listaPisNt = gne.getChild("IMPOSTO").getChild("PIS").getChild("PISNT");
			o_nt.setCST(listaPisNt.getChildText("CST"));

				if (gs_danfe.escolha_pis.equals("")) {
					verificarTipoImposto("PIS", "PISNT", listaPisNt);
				}

			Element listaPisOutr = gne.getChild("IMPOSTO").getChild("PIS").getChild("PISOUTR");
			o_outr.setCST(listaPisOutr.getChildText("CST"));
			o_outr.setvBC(listaPisOutr.getChildText("vBC"));
			o_outr.setpPIS(listaPisOutr.getChildText("pPIS"));
			o_outr.setqBCProd(listaPisOutr.getChildText("qBCProd"));
			o_outr.setvAliqProd(listaPisOutr.getChildText("vAliqProd"));
			o_outr.setvPIS(listaPisOutr.getChildText("vPIS"));

				if (gs_danfe.escolha_pis.equals("")) {
					verificarTipoImposto("PIS", "PISOUTR", listaPisOutr);
				}

			// PISST has no CST child read, unlike the other PIS groups; COFINSST below is the
			// same.
			Element listaPisSt = gne.getChild("IMPOSTO").getChild("PIS").getChild("PISST");
			o_st.setvBC(listaPisSt.getChildText("vBC"));
			o_st.setpPIS(listaPisSt.getChildText("pPIS"));
			o_st.setqBCProd(listaPisSt.getChildText("qBCProd"));
			o_st.setvAliqProd(listaPisSt.getChildText("vAliqProd"));
			o_st.setvPIS(listaPisSt.getChildText("vPIS"));

				if (gs_danfe.escolha_pis.equals("")) {
					verificarTipoImposto("PIS", "PISST", listaPisSt);
				}

			// COFINS groups use escolha_cofins with the same order and rule as PIS.
			Element listaCofinsAliq = gne.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSALIQ");
			o_caliq.setCST(listaCofinsAliq.getChildText("CST"));
			o_caliq.setvBC(listaCofinsAliq.getChildText("vBC"));
			o_caliq.setpCOFINS(listaCofinsAliq.getChildText("pCOFINS"));
			o_caliq.setvCOFINS(listaCofinsAliq.getChildText("vCOFINS"));

				if (gs_danfe.escolha_cofins.equals("")) {
					verificarTipoImposto("COFINS", "COFINSALIQ", listaCofinsAliq);
				}

			Element listaCofinsQtde = gne.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSQTDE");
			o_cqtde.setCST(listaCofinsQtde.getChildText("CST"));
			o_cqtde.setqBCProd(listaCofinsQtde.getChildText("qBCProd"));
			o_cqtde.setvAliqProd(listaCofinsQtde.getChildText("vAliqProd"));
			o_cqtde.setvCOFINS(listaCofinsQtde.getChildText("vCOFINS"));

				if (gs_danfe.escolha_cofins.equals("")) {
					verificarTipoImposto("COFINS", "COFINSQTDE", listaCofinsQtde);
				}

			Element listaCofinsNt = gne.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSNT");
			o_cnt.setCST(listaCofinsNt.getChildText("CST"));

				if (gs_danfe.escolha_cofins.equals("")) {
					verificarTipoImposto("COFINS", "COFINSNT", listaCofinsNt);
				}

			Element listaCofinsOutr = gne.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSOUTR");
			o_coutr.setCST(listaCofinsOutr.getChildText("CST"));
			o_coutr.setvBC(listaCofinsOutr.getChildText("vBC"));
			o_coutr.setpCOFINS(listaCofinsOutr.getChildText("pCOFINS"));
			o_coutr.setqBCProd(listaCofinsOutr.getChildText("qBCProd"));
			o_coutr.setvAliqProd(listaCofinsOutr.getChildText("vAliqProd"));
			o_coutr.setvCOFINS(listaCofinsOutr.getChildText("vCOFINS"));

				if (gs_danfe.escolha_cofins.equals("")) {
					verificarTipoImposto("COFINS", "COFINSOUTR", listaCofinsOutr);
				}

			Element listaCofinsSt = gne.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSST");
			o_cst.setvBC(listaCofinsSt.getChildText("vBC"));
			o_cst.setpCOFINS(listaCofinsSt.getChildText("pCOFINS"));
			o_cst.setqBCProd(listaCofinsSt.getChildText("qBCProd"));
			o_cst.setvAliqProd(listaCofinsSt.getChildText("vAliqProd"));
			o_cst.setvCOFINS(listaCofinsSt.getChildText("vCOFINS"));

				if (gs_danfe.escolha_cofins.equals("")) {
					verificarTipoImposto("COFINS", "COFINSST", listaCofinsSt);
				}

			// ISSQN sits directly under IMPOSTO with no wrapper element. It is the only ISS group,
			// so escolha_iss is either ISSQN or stays empty.
			Element listaIssQn = gne.getChild("IMPOSTO").getChild("ISSQN");
			o_qn.setvBC(listaIssQn.getChildText("vBC"));
			o_qn.setvAliq(listaIssQn.getChildText("vAliq"));
			o_qn.setvISSQN(listaIssQn.getChildText("vISSQN"));
			o_qn.setcMunFG(listaIssQn.getChildText("cMunFG"));
			o_qn.setcListServ(listaIssQn.getChildText("cListServ"));
			o_qn.setcSitTrib(listaIssQn.getChildText("cSitTrib"));

				if (gs_danfe.escolha_iss.equals("")) {
					verificarTipoImposto("ISS", "ISSQN", listaIssQn);
				}

		} catch (Exception exc) {
			// A second failure while already recovering is passed to the caller instead of
			// recursing. Only the message is carried into the new TelleviaException.
			if (lendoXmlAuxiliar) {
				throw new TelleviaException(exc.getMessage());
			}
			Utils.verificaArqErroGne("GNE_Framework.xml");
			// The flag is set before the rewrite so that an exception inside
			// registrarInfoXmlAuxiliar or the nested read reaches the rethrow branch above. It is
			// cleared in finally so later calls can recover again.
			lendoXmlAuxiliar = true;
			try {
				// Writes the holders as they stood when the read failed, with the groups read
				// before the failure already updated, then reads that file back.
				registrarInfoXmlAuxiliar();
				lerXmlAuxiliar();
			} finally {
				lendoXmlAuxiliar = false;
			}
		}

	}


	/**
	 * Marks formaImposto as the chosen group for tipoImposto when element e holds any text.
	 * e.getContent().get(0).getParentElement() is e itself, so resp is e's concatenated descendant
	 * text with line feeds and spaces removed. Example: ICMS00 holding orig 0 and CST 00 gives
	 * resp 000 and selects ICMS00, while all-empty children give an empty resp and leave the
	 * choice unchanged. An element with no content nodes makes get(0) throw, and an unknown
	 * tipoImposto is ignored.
	 */
	static void verificarTipoImposto(String tipoImposto, String formaImposto, Element e) {

		// Fetched from Objetos on every call instead of being passed in; this is the same index
		// lerXmlAuxiliar resets.
		Xml_ElementosEnvioNFCe gs_danfe = (Xml_ElementosEnvioNFCe) Objetos.getInstance(42);
		// Only line feeds and spaces are stripped, so any other character, including tabs or
		// carriage returns left between tags, makes the group count as filled.
		String resp = (e.getContent().get(0)).getParentElement().getValue().replace("\n", "").replace(" ", "");

		if (!resp.equals("")) {
			if (tipoImposto.equals("PIS")) {
				gs_danfe.escolha_pis = formaImposto;
			} else if (tipoImposto.equals("ICMS")) {
				gs_danfe.escolha_icms = formaImposto;
			} else if (tipoImposto.equals("COFINS")) {
				gs_danfe.escolha_cofins = formaImposto;
			} else if (tipoImposto.equals("ISS")) {
				gs_danfe.escolha_iss = formaImposto;
			}
		}
	}

	/**
	 * Mirrors every static holder into the text of the matching gs element and writes
	 * gs.FRAMEWORKGNE to GNE_Framework.xml, the inverse of lerXmlAuxiliar. The holders should
	 * already be loaded, since whatever they hold, including values never read, is what lands in
	 * the file. Any exception before or during the fallback write gets the same single retry as
	 * lerXmlAuxiliar, guarded by registrandoXmlAuxiliar.
	 */
	public static void registrarInfoXmlAuxiliar() throws TelleviaException {

		try {
			gs.EmpPK.setText(o_c.getEmpPK());
			gs.EmpCK.setText(o_c.getEmpCK());
			gs.EmpCO.setText(o_c.getEmpCO());
			gs.Modelo.setText(o_c.getModelo());
			gs.TipoNF.setText(o_c.getTipoNF());
			gs.TipoAmbiente.setText(o_c.getTipoAmbiente());
			gs.EstadoCFe.setText(o_c.getEstadoCFe());
			gs.impressora.setText(o_c.getImpressora());
			gs.idToken.setText(o_c.getIdToken());
			gs.Token.setText(o_c.getToken());
			gs.CancInutilizaAutomatico.setText(o_c.getCancInutiliza());
			gs.SalvarDanfePDF.setText(o_c.getSalvarPDF());
			gs.SalvarXMLPDF.setText(o_c.getSalvarXML());
			gs.ImpressaoCompleta.setText(o_c.getImpCompleta());
			gs.AjustarValorFPgto.setText(o_c.getAjustarValor());
			gs.NumeracaoAutomatica.setText(o_c.getNumAuto());
			gs.AvisoContingencia.setText(o_c.getAvisoCont());
			gs.HabilitarSAT.setText(o_c.getHabSat());
			gs.EnderecoServidor.setText(o_c.getEndServ());
			// lerXmlAuxiliar reads these four values from CONFIGURACAO/EMAIL, so gs must place
			// these elements there for a write-then-read round trip to keep them.
			gs.ServidorSMTP.setText(o_e.getServidor());
			gs.Conta.setText(o_e.getConta());
			gs.Senha.setText(o_e.getSenha());
			gs.Porta.setText(o_e.getPorta());
			
			
			// On the read side these come from the NFCE children ChaveAcesso,
			// ProtocoloAutorizacao, urlQRCode, NaoReenvioCont, EmissaoOffLine and MsgLeiDoImposto.
			gs.chaveAcesso.setText(o_n.getChaveAcesso());
			gs.protocolo.setText(o_n.getProtocolo());
			gs.urlQRCode.setText(o_n.getUrlQRCode());
			gs.NaoReenvioCont.setText(o_n.getNaoReenvioCont());
			gs.EmissaoOffLine.setText(o_n.getEmissaoOff());
			gs.MsgLeiDoImposto.setText(o_n.getMsgLeiImposto());
			

			gs.Imprimir.setText(o_m.getImprimir());
			gs.Titulo.setText(o_m.getTitulo());

			gs.Habilitar.setText(o_imp.getHabilitar());
			gs.ColunasArquivo.setText(o_imp.getColunasArq());
			gs.LocalArquivoNCM.setText(o_imp.getLocalArq());
			gs.SeparadorArquivo.setText(o_imp.getSepadorArq());

			// URL blocks follow the same per-code pattern as the read side; a code read there
			// without a matching block here keeps its old element text on the next rewrite.
			gs.homoAC.setText(o_ac.getHomoAC());
			gs.prodAC.setText(o_ac.getProdAC());
			gs.ChaveConHomoAC.setText(o_ac.getChaveConHomoAC());
			gs.ChaveConProdAC.setText(o_ac.getChaveConProdAC());

			gs.homoAL.setText(o_al.getHomoAL());
			gs.prodAL.setText(o_al.getProdAL());
			gs.ChaveConHomoAL.setText(o_al.getChaveConHomoAL());
			gs.ChaveConProdAL.setText(o_al.getChaveConProdAL());

			gs.homoAP.setText(o_ap.getHomoAP());
			gs.prodAP.setText(o_ap.getProdAP());
			gs.ChaveConHomoAP.setText(o_ap.getChaveConHomoAP());
			gs.ChaveConProdAP.setText(o_ap.getChaveConProdAP());

			gs.homoAM.setText(o_am.getHomoAM());
			gs.prodAM.setText(o_am.getProdAM());
			gs.ChaveConHomoAM.setText(o_am.getChaveConHomoAM());
			gs.ChaveConProdAM.setText(o_am.getChaveConProdAM());

			gs.homoBA.setText(o_ba.getHomoBA());
			gs.prodBA.setText(o_ba.getProdBA());
			gs.ChaveConHomoBA.setText(o_ba.getChaveConHomoBA());
			gs.ChaveConProdBA.setText(o_ba.getChaveConProdBA());

			gs.homoCE.setText(o_ce.getHomoCE());
			gs.prodCE.setText(o_ce.getProdCE());
			gs.ChaveConHomoCE.setText(o_ce.getChaveConHomoCE());
			gs.ChaveConProdCE.setText(o_ce.getChaveConProdCE());

			gs.homoDF.setText(o_df.getHomoDF());
			gs.prodDF.setText(o_df.getProdDF());
			gs.ChaveConHomoDF.setText(o_df.getChaveConHomoDF());
			gs.ChaveConProdDF.setText(o_df.getChaveConProdDF());

			gs.homoES.setText(o_es.getHomoES());
			gs.prodES.setText(o_es.getProdES());
			gs.ChaveConHomoES.setText(o_es.getChaveConHomoES());
			gs.ChaveConProdES.setText(o_es.getChaveConProdES());

			gs.homoGO.setText(o_go.getHomoGO());
			gs.prodGO.setText(o_go.getProdGO());
			gs.ChaveConHomoGO.setText(o_go.getChaveConHomoGO());
			gs.ChaveConProdGO.setText(o_go.getChaveConProdGO());

			gs.homoMA.setText(o_ma.getHomoMA());
			gs.prodMA.setText(o_ma.getProdMA());
			gs.ChaveConHomoMA.setText(o_ma.getChaveConHomoMA());
			gs.ChaveConProdMA.setText(o_ma.getChaveConProdMA());

			gs.homoMT.setText(o_mt.getHomoMT());
			gs.prodMT.setText(o_mt.getProdMT());
			gs.ChaveConHomoMT.setText(o_mt.getChaveConHomoMT());
			gs.ChaveConProdMT.setText(o_mt.getChaveConProdMT());

			gs.homoMS.setText(o_ms.getHomoMS());
			gs.prodMS.setText(o_ms.getProdMS());
			gs.ChaveConHomoMS.setText(o_ms.getChaveConHomoMS());
			gs.ChaveConProdMS.setText(o_ms.getChaveConProdMS());

			gs.homoMG.setText(o_mg.getHomoMG());
			gs.prodMG.setText(o_mg.getProdMG());
			gs.ChaveConHomoMG.setText(o_mg.getChaveConHomoMG());
			gs.ChaveConProdMG.setText(o_mg.getChaveConProdMG());

			gs.homoPR.setText(o_pr.getHomoPR());
			gs.prodPR.setText(o_pr.getProdPR());
			gs.ChaveConHomoPR.setText(o_pr.getChaveConHomoPR());
			gs.ChaveConProdPR.setText(o_pr.getChaveConProdPR());

			gs.homoPB.setText(o_pb.getHomoPB());
			gs.prodPB.setText(o_pb.getProdPB());
			gs.ChaveConHomoPB.setText(o_pb.getChaveConHomoPB());
			gs.ChaveConProdPB.setText(o_pb.getChaveConProdPB());

			gs.homoPA.setText(o_pa.getHomoPA());
			gs.prodPA.setText(o_pa.getProdPA());
			gs.ChaveConHomoPA.setText(o_pa.getChaveConHomoPA());
			gs.ChaveConProdPA.setText(o_pa.getChaveConProdPA());

			gs.homoPE.setText(o_pe.getHomoPE());
			gs.prodPE.setText(o_pe.getProdPE());
			gs.ChaveConHomoPE.setText(o_pe.getChaveConHomoPE());
			gs.ChaveConProdPE.setText(o_pe.getChaveConProdPE());

			gs.homoPI.setText(o_pi.getHomoPI());
			gs.prodPI.setText(o_pi.getProdPI());
			gs.ChaveConHomoPI.setText(o_pi.getChaveConHomoPI());
			gs.ChaveConProdPI.setText(o_pi.getChaveConProdPI());

			gs.homoRJ.setText(o_rj.getHomoRJ());
			gs.prodRJ.setText(o_rj.getProdRJ());
			gs.ChaveConHomoRJ.setText(o_rj.getChaveConHomoRJ());
			gs.ChaveConProdRJ.setText(o_rj.getChaveConProdRJ());

			gs.homoRN.setText(o_rn.getHomoRN());
			gs.prodRN.setText(o_rn.getProdRN());
			gs.ChaveConHomoRN.setText(o_rn.getChaveConHomoRN());
			gs.ChaveConProdRN.setText(o_rn.getChaveConProdRN());

			gs.homoRS.setText(o_rs.getHomoRS());
			gs.prodRS.setText(o_rs.getProdRS());
			gs.ChaveConHomoRS.setText(o_rs.getChaveConHomoRS());
			gs.ChaveConProdRS.setText(o_rs.getChaveConProdRS());

			gs.homoRO.setText(o_ro.getHomoRO());
			gs.prodRO.setText(o_ro.getProdRO());
			gs.ChaveConHomoRO.setText(o_ro.getChaveConHomoRO());
			gs.ChaveConProdRO.setText(o_ro.getChaveConProdRO());

			gs.homoRR.setText(o_rr.getHomoRR());
			gs.prodRR.setText(o_rr.getProdRR());
			gs.ChaveConHomoRR.setText(o_rr.getChaveConHomoRR());
			gs.ChaveConProdRR.setText(o_rr.getChaveConProdRR());

			gs.homoSC.setText(o_sc.getHomoSC());
			gs.prodSC.setText(o_sc.getProdSC());
			gs.ChaveConHomoSC.setText(o_sc.getChaveConHomoSC());
			gs.ChaveConProdSC.setText(o_sc.getChaveConProdSC());

			gs.homoSE.setText(o_se.getHomoSE());
			gs.prodSE.setText(o_se.getProdSE());
			gs.ChaveConHomoSE.setText(o_se.getChaveConHomoSE());
			gs.ChaveConProdSE.setText(o_se.getChaveConProdSE());

			gs.homoSP.setText(o_sp.getHomoSP());
			gs.prodSP.setText(o_sp.getProdSP());
			gs.ChaveConHomoSP.setText(o_sp.getChaveConHomoSP());
			gs.ChaveConProdSP.setText(o_sp.getChaveConProdSP());

			gs.homoTO.setText(o_to.getHomoTO());
			gs.prodTO.setText(o_to.getProdTO());
			gs.ChaveConHomoTO.setText(o_to.getChaveConHomoTO());
			gs.ChaveConProdTO.setText(o_to.getChaveConProdTO());

			// Identification values are written back exactly as stored, so a changed nNF in o_i is
			// what the next read and gerarChaveAcesso will see.
			gs.cUF.setText(o_i.getcUF());
			gs.cNF.setText(o_i.getcNF());
			gs.nNF.setText(o_i.getnNF());
			gs.natOP.setText(o_i.getNatOP());
			gs.indPag.setText(o_i.getIndPag());
			gs.Mod.setText(o_i.getMod());
			gs.Serie.setText(o_i.getSerie());
			gs.tpNF.setText(o_i.getTpNF());
			gs.idDest.setText(o_i.getIdDest());
			gs.cMunFG.setText(o_i.getcMunFG());
			gs.tpImp.setText(o_i.getTpImp());
			gs.tpEmis.setText(o_i.getTpEmis());
			gs.finNfe.setText(o_i.getFinNfe());
			gs.indFinal.setText(o_i.getIndFinal());
			gs.indPres.setText(o_i.getIndPres());
			gs.verProc.setText(o_i.getVerProc());
			gs.xJust.setText(o_i.getxJust());

			gs.CNPJ.setText(o_em.getCNPJ());
			gs.CPF.setText(o_em.getCPF());
			gs.xNome.setText(o_em.getxNome());
			gs.IE.setText(o_em.getIE());
			gs.IM.setText(o_em.getIM());
			gs.CRT.setText(o_em.getCRT());

			gs.xLgr.setText(o_endem.getxLgr());
			gs.Nro.setText(o_endem.getNro());
			gs.xBairro.setText(o_endem.getxBairro());
			gs.cMun.setText(o_endem.getcMun());
			gs.xMun.setText(o_endem.getxMun());
			gs.UF.setText(o_endem.getUF());
			gs.CEP.setText(o_endem.getCEP());

			gs.NCM.setText(o_p.getNCM());
			gs.CFOP.setText(o_p.getCFOP());
			gs.indTot.setText(o_p.getIndTot());

			gs.nLote.setText(o_med.getnLote());
			gs.qLote.setText(o_med.getqLote());
			gs.dFab.setText(o_med.getdFab());
			gs.dVal.setText(o_med.getdVal());
			gs.vPMC.setText(o_med.getvPMC());

			gs.cProdANP.setText(o_comb.getcProdANP());
			gs.CODIF.setText(o_comb.getCODIF());
			gs.qTemp.setText(o_comb.getqTemp());
			gs.UFCons.setText(o_comb.getUFCons());

			gs.qBCProd.setText(o_cide.getqBCProd());
			gs.vAliqProd.setText(o_cide.vAliqProd);
			gs.vCIDE.setText(o_cide.getvCIDE());


			// The ICMS00 fields use unsuffixed gs elements, while every other group's elements
			// carry the group suffix such as 10, PART or SN101.
			gs.orig.setText(o_00.getorig());
			gs.CST.setText(o_00.getCST());
			gs.modBC.setText(o_00.getModBC());
			gs.vBC.setText(o_00.getvBC());
			gs.pICMS.setText(o_00.getpICMS());
			gs.vICMS.setText(o_00.getvICMS());

			gs.orig10.setText(o_10.getorig());
			gs.CST10.setText(o_10.getCST());
			gs.modBC10.setText(o_10.getModBC());
			gs.vBC10.setText(o_10.getvBC());
			gs.pICMS10.setText(o_10.getpICMS());
			gs.vICMS10.setText(o_10.getvICMS());
			gs.modBCST10.setText(o_10.getModBCST());
			gs.pMVAST10.setText(o_10.getpMVAST());
			gs.pRedBCST10.setText(o_10.getpRedBCST());
			gs.vBCST10.setText(o_10.getvBCST());
			gs.pICMSST10.setText(o_10.getpICMSST());
			gs.vICMSST10.setText(o_10.getvICMSST());

			gs.orig20.setText(o_20.getorig());
			gs.CST20.setText(o_20.getCST());
			gs.modBC20.setText(o_20.getModBC());
			gs.vBC20.setText(o_20.getvBC());
			gs.pICMS20.setText(o_20.getpICMS());
			gs.vICMS20.setText(o_20.getvICMS());
			gs.pRedBC20.setText(o_20.getpRedBC20());

			gs.orig30.setText(o_30.getorig());
			gs.CST30.setText(o_30.getCST());
			gs.modBCST30.setText(o_30.getModBCST());
			gs.pMVAST30.setText(o_30.getpMVAST());
			gs.pRedBCST30.setText(o_30.getpRedBCST());
			gs.vBCST30.setText(o_30.getvBCST());
			gs.pICMSST30.setText(o_30.getpICMSST());
			gs.vICMSST30.setText(o_30.getvICMSST());

			gs.orig40.setText(o_40.getorig());
			gs.CST40.setText(o_40.getCST());
			gs.vICMS40.setText(o_40.getvICMS());
			gs.motDesICMS40.setText(o_40.getMotDesICMS());

			gs.orig51.setText(o_51.getorig());
			gs.CST51.setText(o_51.getCST());
			gs.modBC51.setText(o_51.getModBC());
			gs.vBC51.setText(o_51.getvBC());
			gs.pICMS51.setText(o_51.getpICMS());
			gs.vICMS51.setText(o_51.getvICMS());
			gs.pRedBC51.setText(o_51.getpRedBC());

			gs.orig60.setText(o_60.getorig());
			gs.CST60.setText(o_60.getCST());
			gs.vBCSTRet60.setText(o_60.getvBCSTRet());
			gs.vICMSSTRet60.setText(o_60.getvICMSSTRet());

			gs.orig70.setText(o_70.getorig());
			gs.CST70.setText(o_70.getCST());
			gs.modBC70.setText(o_70.getModBC());
			gs.vBC70.setText(o_70.getvBC());
			gs.pICMS70.setText(o_70.getpICMS());
			gs.vICMS70.setText(o_70.getvICMS());
			gs.modBCST70.setText(o_70.getModBCST());
			gs.pMVAST70.setText(o_70.getpMVAST());
			gs.pRedBCST70.setText(o_70.getpRedBCST());
			gs.vBCST70.setText(o_70.getvBCST());
			gs.pICMSST70.setText(o_70.getpICMSST());
			gs.vICMSST70.setText(o_70.getvICMSST());
			gs.pRedBC70.setText(o_70.getpRedBC());

			gs.orig90.setText(o_90.getorig());
			gs.CST90.setText(o_90.getCST());
			gs.modBC90.setText(o_90.getModBC());
			gs.vBC90.setText(o_90.getvBC());
			gs.pICMS90.setText(o_90.getpICMS());
			gs.vICMS90.setText(o_90.getvICMS());
			gs.modBCST90.setText(o_90.getModBCST());
			gs.pMVAST90.setText(o_90.getpMVAST());
			gs.pRedBCST90.setText(o_90.getpRedBCST());
			gs.vBCST90.setText(o_90.getvBCST());
			gs.pICMSST90.setText(o_90.getpICMSST());
			gs.vICMSST90.setText(o_90.getvICMSST());
			gs.pRedBC90.setText(o_90.getpRedBC());

			gs.origPART.setText(o_part.getorig());
			gs.CSTPART.setText(o_part.getCST());
			gs.modBCPART.setText(o_part.getModBC());
			gs.vBCPART.setText(o_part.getvBC());
			gs.pICMSPART.setText(o_part.getpICMS());
			gs.vICMSPART.setText(o_part.getvICMS());
			gs.modBCSTPART.setText(o_part.getModBCST());
			gs.pMVASTPART.setText(o_part.getpMVAST());
			gs.pRedBCSTPART.setText(o_part.getpRedBCST());
			gs.vBCSTPART.setText(o_part.getvBCST());
			gs.pICMSSTPART.setText(o_part.getpICMSST());
			gs.vICMSSTPART.setText(o_part.getvICMSST());
			gs.pRedBCPART.setText(o_part.getpRedBC());
			gs.pBCOpPART.setText(o_part.getpBCOp());
			gs.UFSTPART.setText(o_part.getUFST());

			gs.origST.setText(o_sst.getorig());
			gs.CSTST.setText(o_sst.getCST());
			gs.vBCSTRetST.setText(o_sst.getvBCSTRet());
			gs.vICMSSTRetST.setText(o_sst.getvICMSSTRet());
			gs.vBCSTDestST.setText(o_sst.getvBCSTDest());
			gs.vICMSSTDestST.setText(o_sst.getvICMSSTDest());

			gs.origSN101.setText(o_101.getorig());
			gs.CSOSNSN101.setText(o_101.getCSOSN());
			gs.pCredSNSN101.setText(o_101.getpCredSN());
			gs.vCredICMSSNSN101.setText(o_101.getvCredICMSSN());

			gs.origSN102.setText(o_102.getorig());
			gs.CSOSN102.setText(o_102.getCSOSN());

			gs.origSN201.setText(o_201.getorig());
			gs.CSOSNSN201.setText(o_201.getCSOSN());
			gs.modBCSTSN201.setText(o_201.getModBCST());
			gs.pMVASTSN201.setText(o_201.getpMVAST());
			gs.pRedBCSTSN201.setText(o_201.getpRedBCST());
			gs.VBCSTSN201.setText(o_201.getvBCST());
			gs.pICMSSTSN201.setText(o_201.getpICMSST());
			gs.vICMSSTSN201.setText(o_201.getvICMSST());
			gs.pCredSNSN201.setText(o_201.getpCredSN());
			gs.vCredICMSSNSN201.setText(o_201.getvCredICMSSN());

			gs.CSOSNSN202.setText(o_202.getCSOSN());
			gs.modBCSTSN202.setText(o_202.getModBCST());
			gs.pMVASTSN202.setText(o_202.getpMVAST());
			gs.pRedBCSTSN202.setText(o_202.getpRedBCST());
			gs.pICMSSTSN202.setText(o_202.getpICMSST());
			gs.vICMSSTSN202.setText(o_202.getvICMSST());
			gs.orig202.setText(o_202.getorig());
			gs.vBCSTSN202.setText(o_202.getvBCST());

			gs.origSN500.setText(o_500.getorig());
			gs.CSOSNSN500.setText(o_500.getCSOSN());
			gs.vBCSTRetSN500.setText(o_500.getvBCSTRet());
			gs.vICMSSTRetSN500.setText(o_500.getvICMSSTRet());

			gs.origSN900.setText(o_900.getorig());
			gs.CSOSNSN900.setText(o_900.getCSOSN());
			gs.modBCSN900.setText(o_900.getModBC());
			gs.pMVASTSN900.setText(o_900.getpMVAST());
			gs.modBCSTSN900.setText(o_900.getModBCST());
			gs.pICMSSTSN900.setText(o_900.getpICMSST());
			gs.vICMSSTSN900.setText(o_900.getvICMSST());
			gs.pCredSNSN900.setText(o_900.getpCredSN());
			gs.vCredICMSSNSN900.setText(o_900.getvCredICMSSN());
			gs.vBCSN900.setText(o_900.getvBC());
			gs.pRedBCSN900.setText(o_900.getpRedBC());
			gs.pICMSSN900.setText(o_900.getpICMS());
			gs.vICMSSN900.setText(o_900.getvICMS());
			gs.vBCSTSN900.setText(o_900.getvBCST());
			gs.vBCSN900.setText(o_900.getvBC());

			// A local that shadows the static o_aliq is filled from Objetos index 20, the same
			// index as the static initializer; o_qtde below does the same with index 19.
			PisAliqAuxiliar o_aliq = (PisAliqAuxiliar) Objetos.getInstance(20);
			gs.CSTALIQ.setText(o_aliq.getCST());
			gs.vBCALIQ.setText(o_aliq.getvBC());
			gs.pPISALIQ.setText(o_aliq.getpPIS());
			gs.vPISALIQ.setText(o_aliq.getvPIS());

			PisQtdeAuxiliar o_qtde = (PisQtdeAuxiliar) Objetos.getInstance(19);
			gs.CSTQTDE.setText(o_qtde.getCST());
			gs.vPISQTDE.setText(o_qtde.getvPIS());
			gs.qBCProdQTDE.setText(o_qtde.getqBCProd());
			gs.vAliqProdQTDE.setText(o_qtde.getvAliqProd());

			gs.CSTSNT.setText(o_nt.getCST());

			gs.CSTPISOUTR.setText(o_outr.getCST());
			gs.vBCPISOUTR.setText(o_outr.getvBC());
			gs.pPISPISOUTR.setText(o_outr.getpPIS());
			gs.vPISPISOUTR.setText(o_outr.getvPIS());
			gs.qBCProdPISOUTR.setText(o_outr.getqBCProd());
			gs.vAliqProdPISOUTR.setText(o_outr.getvAliqProd());

			gs.vBCPISST.setText(o_st.getvBC());
			gs.pPISPISST.setText(o_st.getpPIS());
			gs.vPISPISST.setText(o_st.getvPIS());
			gs.qBCProdPISST.setText(o_st.getqBCProd());
			gs.vAliqProdPISST.setText(o_st.getvAliqProd());

			gs.CSTCOFINSALIQ.setText(o_caliq.getCST());
			gs.vBCCOFINSALIQ.setText(o_caliq.getvBC());
			gs.pCOFINSCOFINSALIQ.setText(o_caliq.getpCOFINS());
			gs.vCOFINSCOFINSALIQ.setText(o_caliq.getvCOFINS());

			gs.CSTCOFINSQTDE.setText(o_cqtde.getCST());
			gs.vCOFINSCOFINSQTDE.setText(o_cqtde.getvCOFINS());
			gs.qBCProdCOFINSQTDE.setText(o_cqtde.getqBCProd());
			gs.vAliqProdCONFISQTDE.setText(o_cqtde.getvAliqProd());

			gs.CSTCOFINSNT.setText(o_cnt.getCST());

			gs.CSTCOFINOUTR.setText(o_coutr.getCST());
			gs.vBCCOFINOUTR.setText(o_coutr.getvBC());
			gs.pCOFINSCOFINSOUTR.setText(o_coutr.getpCOFINS());
			gs.vAliqProdCOFINSOUTR.setText(o_coutr.getvCOFINS());
			gs.vCONFISCONFISOUTR.setText(o_coutr.getvCOFINS());
			gs.qBCProdCOFINSOUTR.setText(o_coutr.getqBCProd());

			gs.vBCCOFINSST.setText(o_cst.getvBC());
			gs.pCOFINSCOFINSST.setText(o_cst.getpCOFINS());
			gs.vAliqProdCOFINSST.setText(o_cst.getvCOFINS());
			gs.vCOFINSCOFINSST.setText(o_cst.getvCOFINS());
			gs.qBCProdCOFINSST.setText(o_cst.getqBCProd());

			gs.vBCSQN.setText(o_qn.getvBC());
			gs.vAliqSQN.setText(o_qn.getvAliq());
			gs.vISSQNSQN.setText(o_qn.getvISSQN());
			gs.cMunFgSQN.setText(o_qn.getcMunFG());
			gs.cListServSQN.setText(o_qn.getcListServ());
			gs.cSitTribSQN.setText(o_qn.getcSitTrib());

			// The nested try retries only the write. If vinculaxml or the first write throws, a
			// detached clone of FRAMEWORKGNE is written instead, and a failure of that second
			// write reaches the outer catch.
			try {


				gs.vinculaxml();

				Utils.gravarArquivoXml(gs.FRAMEWORKGNE, "GNE_Framework.xml");
			} catch (Exception exc) {

				Element gsCopy = (Element) gs.FRAMEWORKGNE.clone();
				gsCopy.detach();
				Utils.gravarArquivoXml(gsCopy, "GNE_Framework.xml");

			}

		} catch (Exception exc) {
			// Second failure while already retrying: rethrown with its message only, so the caller
			// gets the error instead of a loop.
			if (registrandoXmlAuxiliar) {
				throw new TelleviaException(exc.getMessage());
			}
			Utils.verificaArqErroGne("GNE_Framework.xml");
			registrandoXmlAuxiliar = true;
			try {
				// Retries the whole copy-and-write once with the flag set; the file is not
				// re-read, so the holders are written as they are.
				registrarInfoXmlAuxiliar();
			} finally {
				registrandoXmlAuxiliar = false;
			}
		}
	}

	/**
	 * Builds one sale item. It reloads the file to reset holders and tax choices, resolves holders
	 * for the chosen ICMS, PIS and COFINS groups, lets listaImposto override group and fields,
	 * then passes the three holders to gs_danfe.vincularDet with nItem. escolha_* is read from the
	 * gs_danfe argument, while lerXmlAuxiliar resets the instance at Objetos index 42. Any
	 * exception, including TelleviaException from escolherObj, is rethrown as a new
	 * TelleviaException carrying only the message.
	 */
	public void alteraImpVenda(String[] abertura, String[] venda, String listaImposto, int nItem, Xml_ElementosEnvioNFCe gs_danfe,
			String habilitar) {
		try {
			Object icms = null;
			Object pis = null;
			Object cofins = null;

			// Reloads every holder from the file, discarding overrides that an earlier call left
			// in the shared holders.
			lerXmlAuxiliar();

			// A choice left empty gives a null holder, which reaches vincularDet as null unless
			// listaImposto supplies that group.
			if (!gs_danfe.escolha_icms.equals("")) {
				icms = escolherObj(gs_danfe.escolha_icms);
			}
			if (!gs_danfe.escolha_pis.equals("")) {
				pis = escolherObj(gs_danfe.escolha_pis);
			}
			if (!gs_danfe.escolha_cofins.equals("")) {
				cofins = escolherObj(gs_danfe.escolha_cofins);
			}



			if (listaImposto != null) {

				// Segments are delimited by the literal IMP, and a leading IMP gives an empty
				// first element that the check below skips. Example: IMP#ICMS40|...IMP#PISNT|...
				// splits into an empty string, #ICMS40|... and #PISNT|....
				String[] auxiliar = listaImposto.split("IMP");

				for (int i = 0; i < auxiliar.length; i++) {
					if (!auxiliar[i].equals("")) {

						// Markers are tested in the order ICMS, PIS, #COFINS, so a segment is
						// handled by the first one it contains; a #COFINS segment contains neither
						// ICMS nor PIS and reaches its own branch.
						if (auxiliar[i].contains("ICMS")) {
							String icmsTrib[] = auxiliar[i].split("\\|");
							// The first |-separated field holds the group code after the marker,
							// so #ICMS60 gives 60. Codes other than 00, 40 and 60 change nothing,
							// and the file's choice stands.
							String aliqIcms = icmsTrib[0].replace("#ICMS", "");

							if (aliqIcms.equals("00")) {

								// ICMS00 stores whatever each lookup returns, even an empty
								// string, so a field missing from the segment replaces the file
								// value. vBC and vICMS are not touched and keep the file values.
								icms = escolherObj("ICMS00");
								gs_danfe.escolha_icms = "ICMS00";
								o_00.setorig(Utils.procurarTagPersistencia("pszOrig", icmsTrib));
								o_00.setCST(Utils.procurarTagPersistencia("pszCST", icmsTrib));
								o_00.setModBC(Utils.procurarTagPersistencia("pszModBC", icmsTrib));
								o_00.setpICMS(Utils.procurarTagPersistencia("pszpICMS", icmsTrib));
							
							} else if (aliqIcms.equals("40")) {
								icms = escolherObj("ICMS40");
								gs_danfe.escolha_icms = "ICMS40";

								// For ICMS40 the optional vICMSDeson and motDesICMS replace file
								// values only when the lookup returns non-empty text; vICMSDeson
								// is stored through setvICMS.
								String pszvICMSDeson = Utils.procurarTagPersistencia("pszvICMSDeson", icmsTrib);
								String pszMotDesICMS = Utils.procurarTagPersistencia("pszMotDesICMS", icmsTrib);

								o_40.setorig(Utils.procurarTagPersistencia("pszOrig", icmsTrib));
								o_40.setCST(Utils.procurarTagPersistencia("pszCST", icmsTrib));

								if (!pszMotDesICMS.equals("")) {
									o_40.setMotDesICMS(pszMotDesICMS);
								}

								if (!pszvICMSDeson.equals("")) {
									o_40.setvICMS(pszvICMSDeson);
								}
							
							} else if (aliqIcms.equals("60")) {
								icms = escolherObj("ICMS60");
								gs_danfe.escolha_icms = "ICMS60";

								// ICMS60 follows the same pattern: origin and CST are always
								// replaced, and the retained-ST values only when non-empty.
								String pszvBCSTRet = Utils.procurarTagPersistencia("pszvBCSTRet", icmsTrib);
								String pszvICMSSTRet = Utils.procurarTagPersistencia("pszvICMSSTRet", icmsTrib);

								o_60.setorig(Utils.procurarTagPersistencia("pszOrig", icmsTrib));
								o_60.setCST(Utils.procurarTagPersistencia("pszCST", icmsTrib));

								if (!pszvBCSTRet.equals("")) {
									o_60.setvBCSTRet(pszvBCSTRet);
								}

								if (!pszvICMSSTRet.equals("")) {
									o_60.setvICMSSTRet(pszvICMSSTRet);
								}
								
							}
						} else if (auxiliar[i].contains("PIS")) {
							String pisTrib[] = auxiliar[i].split("\\|");
							// Same layout for PIS, where #PISALIQ gives ALIQ. There is no ST
							// branch, so a PISST segment leaves the file's choice in place.
							String aliqPis = pisTrib[0].replace("#PIS", "");

							if (aliqPis.equals("ALIQ")) {
								pis = escolherObj("PISALIQ");
								gs_danfe.escolha_pis = "PISALIQ";

								// Only CST and pPIS are replaced; vBC and vPIS keep the values
								// read from the file.
								o_aliq.setCST(Utils.procurarTagPersistencia("pszCST", pisTrib));
								o_aliq.setpPIS(Utils.procurarTagPersistencia("pszpPIS", pisTrib));
								
							} else if (aliqPis.equals("QTDE")) {
								pis = escolherObj("PISQTDE");
								gs_danfe.escolha_pis = "PISQTDE";

								o_qtde.setCST(Utils.procurarTagPersistencia("pszCST", pisTrib));
								o_qtde.setvAliqProd(Utils.procurarTagPersistencia("pszvAliqProd", pisTrib));
								
							} else if (aliqPis.equals("NT")) {
								pis = escolherObj("PISNT");
								gs_danfe.escolha_pis = "PISNT";

								o_nt.setCST(Utils.procurarTagPersistencia("pszCST", pisTrib));

							} else if (aliqPis.equals("OUTR")) {
								pis = escolherObj("PISOUTR");
								gs_danfe.escolha_pis = "PISOUTR";

								// For PISOUTR, CST is always replaced, while pPIS and vAliqProd
								// are replaced only when the lookup returns non-empty text.
								String pPis = Utils.procurarTagPersistencia("pszpPIS", pisTrib);
								String vAliq = Utils.procurarTagPersistencia("pszvAliqProd", pisTrib);

								o_outr.setCST(Utils.procurarTagPersistencia("pszCST", pisTrib));

								if (!pPis.equals("")) {
									o_outr.setpPIS(pPis);
								}
								if (!vAliq.equals("")) {
									o_outr.setvAliqProd(vAliq);
									
								}
							}
						} else if (auxiliar[i].contains("#COFINS")) {
							String cofinsTrib[] = auxiliar[i].split("\\|");
							// COFINS mirrors PIS, with codes ALIQ, QTDE, NT and OUTR and no ST
							// branch.
							String aliqCofins = cofinsTrib[0].replace("#COFINS", "");

							if (aliqCofins.equals("ALIQ")) {
								cofins = escolherObj("COFINSALIQ");
								gs_danfe.escolha_cofins = "COFINSALIQ";

								o_caliq.setCST(Utils.procurarTagPersistencia("pszCST", cofinsTrib));
								o_caliq.setpCOFINS(Utils.procurarTagPersistencia("pszpCOFINS", cofinsTrib));
								
							} else if (aliqCofins.equals("QTDE")) {
								cofins = escolherObj("COFINSQTDE");
								gs_danfe.escolha_cofins = "COFINSQTDE";

								o_cqtde.setCST(Utils.procurarTagPersistencia("pszCST", cofinsTrib));
								o_cqtde.setvAliqProd(Utils.procurarTagPersistencia("pszvAliqProd", cofinsTrib));
								
							} else if (aliqCofins.equals("NT")) {
								cofins = escolherObj("COFINSNT");
								gs_danfe.escolha_cofins = "COFINSNT";

								o_cnt.setCST(Utils.procurarTagPersistencia("pszCST", cofinsTrib));

							} else if (aliqCofins.equals("OUTR")) {
								cofins = escolherObj("COFINSOUTR");
								gs_danfe.escolha_cofins = "COFINSOUTR";

								// For COFINSOUTR, CST is always replaced, while pCOFINS and
								// vAliqProd are replaced only when non-empty, matching PISOUTR.
								o_coutr.setCST(Utils.procurarTagPersistencia("pszCST", cofinsTrib));

								String pCofing = Utils.procurarTagPersistencia("pszpCOFINS", cofinsTrib);
								String vAliq = Utils.procurarTagPersistencia("pszvAliqProd", cofinsTrib);

								if (!pCofing.equals("")) {
									o_coutr.setpCOFINS(pCofing);
								}
								if (!vAliq.equals("")) {
									o_coutr.setvAliqProd(vAliq);
								}
								
							}
						}
					}
				}
			}
			// The trailing true and habilitar are passed through unchanged; no ISS holder is
			// passed, so escolha_iss plays no part here.
			gs_danfe.vincularDet(abertura, venda, icms, pis, cofins, nItem, true, habilitar);
			nItem++;
			// Reloads the file again so the overrides applied for this item do not stay in the
			// shared holders after vincularDet has used them.
			lerXmlAuxiliar();

		} catch (Exception exc) {
			throw new TelleviaException(exc.getMessage());
		}

	}

	/**
	 * Builds an access key from freshly loaded data: cUF, the current year and month, the issuer
	 * CNPJ, Mod, Serie padded to 3 digits, the note number padded to 9, tpEmis and cNF padded to
	 * 8, then one mod-11 check digit. With a 2-digit cUF, 14-digit CNPJ, 2-digit Mod and 1-digit
	 * tpEmis the body is 43 digits and the key 44. A non-digit Serie, nNF or cNF makes
	 * Integer.valueOf throw NumberFormatException, which is not caught here.
	 */
	public String gerarChaveAcesso() {
		lerXmlAuxiliar();

		// Two-digit year then two-digit month in the device's default time zone, giving four
		// digits once the dash is removed.
		String data_semformato = new SimpleDateFormat("yy-MM").format(new Date(System.currentTimeMillis()));
		String data_formatada = data_semformato.replace("-", "");

		// When the NumeracaoAutomatica lookup returns 1, the key uses nNF plus one; for example, a
		// stored 41 appears as 000000042. Only this local copy changes, so o_i and the file keep
		// the stored number.
		int nNf = Integer.valueOf(o_i.getnNF());

		if (Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1).equals("1")) {
			nNf++;
		}

		// Parts are joined without separators, so the key's layout relies on each part having a
		// fixed width; cUF, CNPJ, Mod and tpEmis are not padded here and are used exactly as
		// stored.
		String strChaves = o_i.getcUF() + data_formatada + o_em.getCNPJ() + o_i.getMod() + String.format("%03d", Integer.valueOf(o_i.getSerie()))
				+ String.format("%09d", nNf) + o_i.getTpEmis() + String.format("%08d", Integer.valueOf(o_i.getcNF()));

		char[] arrayChave = strChaves.toCharArray();
		// Room for 100 weighted products, one per body character, so a body longer than 100
		// characters would index past the end.
		int[] arrayValoresChave = new int[100];

		int i, peso, numeroArray, respMulti;
		peso = 2;
		respMulti = 0;
		numeroArray = 0;
		int j = 0;

		// Walks the body from its rightmost digit, multiplying by weights that cycle 2, 3, up to
		// 9, then back to 2. Example: body 1234 gives 4×2, 3×3, 2×4, 1×5, that is 8, 9, 8 and 5.
		for (i = arrayChave.length - 1; i >= 0; i--) {
			numeroArray = Integer.valueOf(arrayChave[i] + "");
			respMulti = numeroArray * peso;
			arrayValoresChave[j] = respMulti;
			if (peso == 9) {
				peso = 2;
			} else {
				peso++;
			}
			j++;
		}

		int soma = 0;
		// Only the first arrayChave.length entries were written; the rest of the array stays zero.
		for (int j2 = 0; j2 < arrayChave.length; j2++) {
			soma += arrayValoresChave[j2];
		}

		// The check digit is 11 minus the remainder, except that remainders 0 and 1 give 0,
		// because 11 and 10 would not fit in one digit. For body 1234 the sum is 30 and 30 % 11 =
		// 8, so the digit is 3; a sum of 22 gives remainder 0 and digit 0.
		int div = soma % 11;
		int resto = 11 - div;
		int valorfinal;

		if (div == 0 || div == 1) {
			valorfinal = 0;
		} else {
			valorfinal = resto;
		}

		// valorfinal is always 0 to 9, so exactly one character is appended.
		String chaveAcesso = strChaves + valorfinal;

		return chaveAcesso;
	}

	/**
	 * Checks the stored EstadoCFe against a comma-separated list of accepted values and throws
	 * TelleviaException naming the current state when it is not in the list. Comparison is exact
	 * string equality, so status 1,2 accepts a stored 2 but not 02 or a value with surrounding
	 * spaces. It uses o_c as last loaded and does not call lerXmlAuxiliar itself.
	 */
	public void maquinaStatus(String status) {

		String situacao = "";
		String estadoXmlAuxiliar = o_c.getEstadoCFe();

		// The parse only selects the message text. A non-numeric or null value throws
		// NumberFormatException before any comparison, and values outside 0 to 6 leave situacao
		// empty, so the message reads just Status atual - .
		int idEstadoXmlAuxiliar = Integer.valueOf(estadoXmlAuxiliar);
		switch (idEstadoXmlAuxiliar) {

		case 0:
			situacao = "CF-e em estado inativo";
			break;

		case 1:
			situacao = "CF-e aberto";
			break;

		case 2:
			situacao = "CF-e em estado de venda";
			break;

		case 3:
			situacao = "CF-e em estado de totalização";
			break;

		case 4:
			situacao = "CF-e em estado de pagamento";
			break;

		case 5:
			situacao = "CF-e encerrado";
			break;

		case 6:
			situacao = "CF-e em estado de cancelamento";
			break;

		default:
			break;

		}

		// String.split drops trailing empty strings, and an empty status gives a single empty
		// element, which only an empty stored value would match; such a value has already failed
		// to parse above.
		String[] statusEsperados = status.split(",");
		boolean estadoEsperado = false;

		// Both branches apply the same rule, membership in the list; a status without commas gives
		// a one-element array and takes the else branch. Example: status 3 with a stored 2 throws
		// with CF-e em estado de venda.
		if (statusEsperados.length > 1) {

			for (int i = 0; i < statusEsperados.length; i++) {
				if (statusEsperados[i].equals(estadoXmlAuxiliar)) {
					estadoEsperado = true;
				}
			}
			if (estadoEsperado == false) {
				throw new TelleviaException("Status atual - " + situacao);
			}

		} else {
			if (statusEsperados[0].equals(estadoXmlAuxiliar)) {

			} else {
				throw new TelleviaException("Status atual - " + situacao);
			}
		}

	}
}
