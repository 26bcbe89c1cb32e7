/*
 * Creates at most one object per number on request and hands it out through getInstance as an
 * Object, caching each in its own static field so every later request for that number gets the
 * same instance. Callers cast the result, so the mapping from number to class in the switch must
 * agree with every cast made elsewhere, such as the static fields of Op_XmlAuxiliar. obj records
 * whatever was handed out last, and an unmatched number returns it. renovarGsDanfe is the only way
 * to swap a cached object, and only the one for 42.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlIde;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlNfce;

/**
 * Classe que instancia os objetos utilizados para modelar o xml
 * Usa padrão singleton
 *
 */
public class Objetos 
{	
	/**
	 * Holds whatever getInstance or renovarGsDanfe returned most recently.
	 */
	static Object obj = null;	
	/**
	 * Each field caches one instance. Once created, it lives as long as the class stays loaded, so
	 * every caller shares and changes the same object.
	 */
	static ConfiguracaoAuxiliar o_c = null;
	/**
	 * o_n is served for 2 and is the same object Op_XmlAuxiliar binds as o_n. Its tax law message
	 * is one of the four values tested before the settings file is read.
	 */
	static Aux_XmlNfce o_n = null; 
	static MsgPromocional o_m = null; 
	/**
	 * o_i is served for 4. Op_XmlAuxiliar reads its nNF, Serie, tpEmis, cUF and Mod values when it
	 * builds the access key.
	 */
	static Aux_XmlIde o_i = null; 
	static EmitAuxiliar o_em = null;
	static EnderEmitAuxiliar o_endem = null;
	static ProdAuxiliar o_p = null;
	static MedAuxiliar o_med = null;
	static CombAuxiliar o_comb = null;
	static CideAuxiliar o_cide = null;  
	static IssQnAuxiliar o_qn = null; 
	/**
	 * From o_cst down to o_00 the fields are declared in the same order as their numbers, 12 up to
	 * 38, so a field's position in this list gives the case that creates it.
	 */
	static CofinsStAuxiliar o_cst = null; 
	static CofinsOutrAuxiliar o_coutr = null; 
	static CofinsNtAuxiliar o_cnt = null; 
	static CofinsQtdeAuxiliar o_cqtde = null; 
	static CofinsAliqAuxiliar o_caliq = null; 
	static PisStAuxiliar o_st = null; 
	static PisNtAuxiliar o_nt = null; 
	static PisQtdeAuxiliar o_qtde = null;
	static PisAliqAuxiliar o_aliq = null;
	static PisOutrAuxiliar o_outr = null;	
	static IcmsSn900Auxiliar o_900 = null;
	static IcmsSn500Auxiliar o_500 = null;
	static IcmsSn202Auxiliar o_202 = null;
	static IcmsSn201Auxiliar o_201 = null;
	static IcmsSn102Auxiliar o_102 = null;        
	static IcmsSn101Auxiliar o_101 = null; 
	static IcmsStAuxiliar o_sst = null;   
	static IcmsPartAuxiliar o_part = null;   
	static Icms90Auxiliar o_90 = null;      
	static Icms70Auxiliar o_70 = null;  
	static Icms60Auxiliar o_60 = null; 
	static Icms51Auxiliar o_51 = null; 
	static Icms40Auxiliar o_40 = null; 
	static Icms30Auxiliar o_30 = null; 
	static Icms20Auxiliar o_20 = null;  
	static Icms10Auxiliar o_10 = null;  
	static Icms00Auxiliar o_00 = null;
	
	/**
	 * o_e is served for 45, and the 27 state fields that follow are served for 46 to 72 in
	 * declaration order, so AC is 46 and TO is 72.
	 */
	static Email o_e = null;
	static AC o_ac = null;
	static AL o_al = null;
	static AP o_ap = null;
	static AM o_am = null;
	static BA o_ba = null;
	static CE o_ce = null;
	static DF o_df = null;
	static ES o_es = null;
	static GO o_go = null;
	static MA o_ma = null;
	static MT o_mt = null;
	static MS o_ms = null;
	static MG o_mg = null;
	static PR o_pr = null;
	static PB o_pb = null;
	static PA o_pa = null;
	static PE o_pe = null;
	static PI o_pi = null;
	static RJ o_rj = null;
	static RN o_rn = null;
	static RS o_rs = null;
	static RO o_ro = null;
	static RR o_rr = null;
	static SC o_sc = null;
	static SE o_se = null;
	static SP o_sp = null;
	static TO o_to = null;
	/**
	 * o_imp, served for 73, is fetched by Op_XmlAuxiliar both into a static field and again inside
	 * its file reader. Both fetches return this one instance.
	 */
	static LeiImposto o_imp = null;
	/**
	 * xmlAuxi, served for 74, holds an Op_XmlAuxiliar. It is the one cached class whose own static
	 * fields request objects from this registry while that class loads.
	 */
	static Op_XmlAuxiliar xmlAuxi = null;
	/**
	 * o_sn and o_csn are served for 76 and 77. Op_XmlAuxiliar binds them as the holders its item
	 * parser writes SN CST values into.
	 */
	static PisSnAuxiliar o_sn = null;
	static CofinsSnAuxiliar o_csn = null;
	
	/**
	 * gs to gs_cont are served for 39 to 43. gs is the element set that Op_XmlAuxiliar fills and
	 * writes out as its settings file.
	 */
	static ElementosXmlAuxiliar gs = null;
	static ElementosXmlCancelamento gs_canc = null;
	static ElementosXMlInutilizacao gs_inut = null;
	/**
	 * gs_danfe is the only cached object that can be swapped after creation, through
	 * renovarGsDanfe.
	 */
	static Xml_ElementosEnvioNFCe gs_danfe = null;
	static ElementosXMLContingencia gs_cont = null;
	
	/**
	 * The constructor is private and there are no instance members, so getInstance and
	 * renovarGsDanfe are the only entry points and all state stays in the static fields above.
	 */
	private Objetos(){}
	
	/**
	 * num picks the object. 1 to 3 are configuration, NFC-e and promotional message. 4 to 11 are
	 * the document and product groups. 12 to 16 are the Cofins classes and 17 to 21 the Pis
	 * classes. 22 to 27 are the IcmsSn classes, 28 to 38 the other Icms classes, 39 to 43 the
	 * XML element holders, 45 the e-mail settings, 46 to 72 the states AC to TO, 73 the tax law
	 * settings, 74 the Op_XmlAuxiliar instance and 76 and 77 the Pis and Cofins SN classes. The
	 * first call for a number creates its object and later calls return that same instance. Any
	 * other number matches no case and returns the previous result, or null if nothing was
	 * requested yet.
	 */
	public static Object getInstance(int num)
	{  		
		// Each case tests only its own field, creates the object when that field is null, copies
		// it into obj and breaks, so no case falls through into the next one.
		switch(num)
		{
		case 1:
			if(o_c == null)
			{
				o_c = new ConfiguracaoAuxiliar();
				obj = o_c;
			}
			else
			{
				// This branch runs on every call for 1 after the first and returns the cached
				// object. Nothing here sets o_c back to null, so its values persist between
				// callers.
				obj = o_c;
			}
			break;
		case 2:
			if(o_n == null)
			{
				o_n = new Aux_XmlNfce();
				obj = o_n;
			}
			else
			{
				obj = o_n;
			}
			break;
		case 3:
			if(o_m == null)
			{
				o_m = new MsgPromocional();
				obj = o_m;
			}
			else
			{
				obj = o_m;
			}
			break;
		case 4:
			if(o_i == null)
			{
				o_i = new Aux_XmlIde();
				obj = o_i;
			}
			else
			{
				obj = o_i;
			}
			break;
		case 5:
			if(o_em == null)
			{
				o_em = new EmitAuxiliar();
				obj = o_em;
			}
			else
			{
				obj = o_em;
			}
			break;
		case 6:
			if(o_endem == null)
			{
				o_endem = new EnderEmitAuxiliar();
				obj = o_endem;
			}
			else
			{
				obj = o_endem;
			}
			break;
		case 7:
			if(o_p == null)
			{
				o_p = new ProdAuxiliar();
				obj = o_p;
			}
			else
			{
				obj = o_p;
			}
			break;
		case 8:
			if(o_med == null)
			{
				o_med = new MedAuxiliar();
				obj = o_med;
			}
			else
			{
				obj = o_med;
			}
			break;
		case 9:
			if(o_comb == null)
			{
				o_comb = new CombAuxiliar();
				obj = o_comb;
			}
			else
			{
				obj = o_comb;
			}
			break;	
		case 10:
			if(o_cide == null)
			{
				o_cide = new CideAuxiliar();
				obj = o_cide;
			}
			else
			{
				obj = o_cide;
			}
			break;
		case 11:
			if(o_qn == null)
			{
				o_qn = new IssQnAuxiliar();
				obj = o_qn;
			}
			else
			{
				obj = o_qn;
			}
			break;
		case 12:
			if(o_cst == null)
			{
				o_cst = new CofinsStAuxiliar();
				obj = o_cst;
			}
			else
			{
				obj = o_cst;
			}
			break;
		case 13:
			if(o_coutr == null)
			{
				o_coutr = new CofinsOutrAuxiliar();
				obj = o_coutr;
			}
			else
			{
				obj = o_coutr;
			}
			break;
		case 14:
			if(o_cnt == null)
			{
				o_cnt = new CofinsNtAuxiliar();
				obj = o_cnt;
			}
			else
			{
				obj = o_cnt;
			}
			break;
		case 15:
			if(o_cqtde == null)
			{
				o_cqtde = new CofinsQtdeAuxiliar();
				obj = o_cqtde;
			}
			else
			{
				obj = o_cqtde;
			}
			break;
		case 16:
			if(o_caliq == null)
			{
				o_caliq = new CofinsAliqAuxiliar();
				obj = o_caliq;
			}
			else
			{
				obj = o_caliq;
			}
			break;
		case 17:
			if(o_st == null)
			{
				o_st = new PisStAuxiliar();
				obj = o_st;
			}
			else
			{
				obj = o_st;
			}
			break;
		case 18:
			if(o_nt == null)
			{
				o_nt = new PisNtAuxiliar();
				obj = o_nt;
			}
			else
			{
				obj = o_nt;
			}
			break;
		case 19:
			if(o_qtde == null)
			{
				o_qtde = new PisQtdeAuxiliar();
				obj = o_qtde;
			}
			else
			{
				obj = o_qtde;
			}
			break;
		case 20:
			if(o_aliq == null)
			{
				o_aliq = new PisAliqAuxiliar();
				obj = o_aliq;
			}
			else
			{
				obj = o_aliq;
			}
			break;
		case 21:
			if(o_outr == null)
			{
				o_outr = new PisOutrAuxiliar();
				obj = o_outr;
			}
			else
			{
				obj = o_outr;
			}
			break;
		case 22:
			if(o_900 == null)
			{
				o_900 = new IcmsSn900Auxiliar();
				obj = o_900;
			}
			else
			{
				obj = o_900;
			}
			break;
		case 23:
			if(o_500 == null)
			{
				o_500 = new IcmsSn500Auxiliar();
				obj = o_500;
			}
			else
			{
				obj = o_500;
			}
			break;
		case 24:
			if(o_202 == null)
			{
				o_202 = new IcmsSn202Auxiliar();
				obj = o_202;
			}
			else
			{
				obj = o_202;
			}
			break;
		case 25:
			if(o_201 == null)
			{
				o_201 = new IcmsSn201Auxiliar();
				obj = o_201;
			}
			else
			{
				obj = o_201;
			}
			break;
		case 26:
			if(o_102 == null)
			{
				o_102 = new IcmsSn102Auxiliar();
				obj = o_102;
			}
			else
			{
				obj = o_102;
			}
			break;
		case 27:
			if(o_101 == null)
			{
				o_101 = new IcmsSn101Auxiliar();
				obj = o_101;
			}
			else
			{
				obj = o_101;
			}
			break;
		case 28:
			if(o_sst == null){
				o_sst = new IcmsStAuxiliar();
				obj = o_sst;
			}
			else
			{
				obj = o_sst;
			}
			break;
		case 29:
			if(o_part == null)
			{
				o_part = new IcmsPartAuxiliar();
				obj = o_part;
			}
			else
			{
				obj = o_part;
			}
			break;
		case 30:
			if(o_90 == null)
			{
				o_90 = new Icms90Auxiliar();
				obj = o_90;
			}
			else
			{
				obj = o_90;
			}
			break;
		case 31:
			if(o_70 == null)
			{
				o_70 = new Icms70Auxiliar();
				obj = o_70;
			}
			else
			{
				obj = o_70;
			}
			break;
		case 32:
			if(o_60 == null)
			{
				o_60 = new Icms60Auxiliar();
				obj = o_60;
			}
			else
			{
				obj = o_60;
			}
			break;
		case 33:
			if(o_51 == null)
			{
				o_51 = new Icms51Auxiliar();
				obj = o_51;
			}
			else
			{
				obj = o_51;
			}
			break;
		case 34:
			if(o_40 == null)
			{
				o_40 = new Icms40Auxiliar();
				obj = o_40;
			}
			else
			{
				obj = o_40;
			}
			break;
		case 35:
			if(o_30 == null)
			{
				o_30 = new Icms30Auxiliar();
				obj = o_30;
			}
			else
			{
				obj = o_30;
			}
			break;
		case 36:
			if(o_20 == null)
			{
				o_20 = new Icms20Auxiliar();
				obj = o_20;
			}
			else
			{
				obj = o_20;
			}
			break;
		case 37:
			if(o_10 == null)
			{
				o_10 = new Icms10Auxiliar();
				obj = o_10;
			}
			else
			{
				obj = o_10;
			}
			break;
		case 38:
			if(o_00 == null)
			{
				o_00 = new Icms00Auxiliar();
				obj = o_00;
			}
			else
			{
				obj = o_00;
			}
			break;
		case 39:
			if(gs == null)
			{
				gs = new ElementosXmlAuxiliar();
				obj = gs;
			}
			else
			{
				obj = gs;
			}
			break;
		case 40:
			if(gs_canc == null)
			{
				gs_canc = new ElementosXmlCancelamento();
				obj = gs_canc;
			}
			else
			{
				obj = gs_canc;
			}
			break;
		case 41:
			if(gs_inut == null)
			{
				gs_inut = new ElementosXMlInutilizacao();
				obj = gs_inut;
			}
			else
			{
				obj = gs_inut;
			}
			break;
		case 42:
			if(gs_danfe == null)
			{
				// After renovarGsDanfe has run, this test is false, so 42 returns the replacement
				// rather than the first object.
				gs_danfe = new Xml_ElementosEnvioNFCe();
				obj = gs_danfe;
			}
			else
			{
				obj = gs_danfe;
			}
			break;
		case 43:
			if(gs_cont == null)
			{
				gs_cont = new ElementosXMLContingencia();
				obj = gs_cont;
			}
			else
			{
				obj = gs_cont;
			}
			break;
		// From 45 on, each case assigns obj once after the null test instead of in both branches.
		// The result is the same as with the if/else form above.
		case 45:
			if(o_e == null)
				o_e = new Email();
			obj = o_e;
			break;
		case 46:
			if(o_ac == null)
				o_ac = new AC();
			obj = o_ac;
			break;
		case 47:
			if(o_al == null)
				o_al = new AL();
			obj = o_al;
			break;
		case 48:
			if(o_ap == null)
				o_ap = new AP();
			obj = o_ap;
			break;
		case 49:
			if(o_am == null)
				o_am = new AM();
			obj = o_am;
			break;
		case 50:
			if(o_ba == null)
				o_ba = new BA();
			obj = o_ba;
			break;
		case 51:
			if(o_ce == null)
				o_ce = new CE();
			obj = o_ce;
			break;
		case 52:
			if(o_df == null)
				o_df = new DF();
			obj = o_df;
			break;
		case 53:
			if(o_es == null)
				o_es = new ES();
			obj = o_es;
			break;
		case 54:
			if(o_go == null)
				o_go = new GO();
			obj = o_go;
			break;
		case 55:
			if(o_ma == null)
				o_ma = new MA();
			obj = o_ma;
			break;
		case 56:
			if(o_mt == null)
				o_mt = new MT();
			obj = o_mt;
			break;
		case 57:
			if(o_ms == null)
				o_ms = new MS();
			obj = o_ms;
			break;
		case 58:
			if(o_mg == null)
				o_mg = new MG();
			obj = o_mg;
			break;
		case 59:
			if(o_pr == null)
				o_pr = new PR();
			obj = o_pr;
			break;
		case 60:
			if(o_pb == null)
				o_pb = new PB();
			obj = o_pb;
			break;
		case 61:
			if(o_pa == null)
				o_pa = new PA();
			obj = o_pa;
			break;
		case 62:
			if(o_pe == null)
				o_pe = new PE();
			obj = o_pe;
			break;
		case 63:
			if(o_pi == null)
				o_pi = new PI();
			obj = o_pi;
			break;
		case 64:
			if(o_rj == null)
				o_rj = new RJ();
			obj = o_rj;
			break;
		case 65:
			if(o_rn == null)
				o_rn = new RN();
			obj = o_rn;
			break;
		case 66:
			if(o_rs == null)
				o_rs = new RS();
			obj = o_rs;
			break;
		case 67:
			if(o_ro == null)
				o_ro = new RO();
			obj = o_ro;
			break;
		case 68:
			if(o_rr == null)
				o_rr = new RR();
			obj = o_rr;
			break;
		case 69:
			if(o_sc == null)
				o_sc = new SC();
			obj = o_sc;
			break;
		case 70:
			if(o_se == null)
				o_se = new SE();
			obj = o_se;
			break;
		case 71:
			if(o_sp == null)
				o_sp = new SP();
			obj = o_sp;
			break;
		case 72:
			if(o_to == null)
				o_to = new TO();
			obj = o_to;
			break;
		case 73:
			if(o_imp == null)
				o_imp = new LeiImposto();
			obj = o_imp;
			break;
		case 74:
			if(xmlAuxi == null)
				xmlAuxi = new Op_XmlAuxiliar();
			// obj is set only after the constructor has returned. Creating an Op_XmlAuxiliar can
			// first load that class, whose static initializers call getInstance many times and
			// overwrite obj each time, so this assignment is what makes 74 return xmlAuxi.
			obj = xmlAuxi;
			break;
		case 76:
			if(o_sn == null)
				o_sn = new PisSnAuxiliar();
			obj = o_sn;
			break;
		case 77:
			if(o_csn == null)
				o_csn = new CofinsSnAuxiliar();
			obj = o_csn;
			break;
		}
		// Callers cast this result, so a num that does not match the expected type fails with
		// ClassCastException at the caller.
		return obj;
	}
	
	/**
	 * Replaces the cached instance for 42 with a new one. Code that already holds the old
	 * reference, such as a field set at construction, keeps using the old object.
	 */
	public static void renovarGsDanfe()
	{
		// The new object is made even if no instance existed yet, and nothing is copied from the
		// old one, so every value set on the earlier object is absent from the new one.
		gs_danfe = new Xml_ElementosEnvioNFCe();
		// obj is updated as well, so an unmatched getInstance call made right after this returns
		// the new instance.
		obj = gs_danfe;
	}
}
