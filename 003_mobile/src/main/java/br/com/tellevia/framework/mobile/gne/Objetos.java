package br.com.tellevia.framework.mobile.gne;

/**
 * Classe que instancia os objetos utilizados para modelar o xml
 * Usa padrão singleton
 *
 */
class Objetos 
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
	static NfceAuxiliar o_n = null; 
	static MsgPromocional o_m = null; 
	static IdeAuxiliar o_i = null; 
	static EmitAuxiliar o_em = null;
	static EnderEmitAuxiliar o_endem = null;
	static ProdAuxiliar o_p = null;
	static MedAuxiliar o_med = null;
	static CombAuxiliar o_comb = null;
	static CideAuxiliar o_cide = null;  
	static IssQnAuxiliar o_qn = null; 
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
	static Icsm40Auxiliar o_40 = null; 
	static Icms30Auxiliar o_30 = null; 
	static Icms20Auxiliar o_20 = null;  
	static Icms10Auxiliar o_10 = null;  
	static Icms00Auxiliar o_00 = null;
	
	static ElementosXmlAuxiliar gs = null;
	static ElementosXmlCancelamento gs_canc = null;
	static ElementosXMlInutilizacao gs_inut = null;
	static ElementosXmlEnvio gs_danfe = null;
	static ElementosXMLContingencia gs_cont = null;
	static ElementosXMLConsulta gs_consul = null;
	
	private Objetos(){}
	
	/**
	 * num picks the object. 1 to 3 are configuration, NFC-e and promotional message. 4 to 11 are
	 * the document and product groups. 12 to 16 are the Cofins classes and 17 to 21 the Pis
	 * classes. 22 to 27 are the IcmsSn classes, 28 to 38 the other Icms classes, and 39 to 44 the
	 * XML element holders. The first call for a number creates its object and later calls return
	 * that same instance. A number outside 1 to 44 matches no case and returns the previous
	 * result, or null if nothing was requested yet.
	 */
	public static Object getInstance(int num)
	{  		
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
				obj = o_c;
			}
			break;
		case 2:
			if(o_n == null)
			{
				o_n = new NfceAuxiliar();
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
				o_i = new IdeAuxiliar();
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
				o_40 = new Icsm40Auxiliar();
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
				gs_danfe = new ElementosXmlEnvio();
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
		case 44:
			if(gs_consul == null)
			{
				gs_consul = new ElementosXMLConsulta();
				obj = gs_consul;
			}
			else
			{
				obj = gs_consul;
			}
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
		gs_danfe = new ElementosXmlEnvio();
		obj = gs_danfe;
	}
}
