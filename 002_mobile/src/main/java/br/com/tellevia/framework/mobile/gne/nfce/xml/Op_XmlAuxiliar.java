package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlIde;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlNfce;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AC;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AL;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AM;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AP;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.BA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CideAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CombAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ConfiguracaoAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.DF;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ES;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Email;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.EmitAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.EnderEmitAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.GO;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms00Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms10Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms20Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms30Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms40Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms51Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms60Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms70Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms90Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsPartAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn101Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn102Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn201Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn202Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn500Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn900Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsStAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.LeiImposto;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MG;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MS;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MT;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MedAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MsgPromocional;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PB;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PI;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PR;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ProdAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RJ;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RN;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RO;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RR;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RS;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SC;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SP;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.TO;

/**
 * Registry of the shared Tags objects that escolherObj looks up by name. Each one is fetched once
 * from Objetos by a fixed index and cast to its type. The fields are public, static and not final,
 * so any caller can replace an instance, and escolherObj returns the replacement from then on.
 */
public class Op_XmlAuxiliar {

    //*****************************************************************************************************/
    //OBJETOS AUXILIARES DE TERCEIROS
    //*****************************************************************************************************/
    public static ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos.getInstance(1);
    /**
     * The indices do not follow declaration order: Email is 45 while MsgPromocional is 3. Each
     * index must keep matching the type it is cast to. Otherwise loading this class fails with a
     * ClassCastException wrapped in ExceptionInInitializerError, and every field becomes unusable.
     */
    public static Email o_e = (Email) Objetos.getInstance(45);
    public static MsgPromocional o_m = (MsgPromocional) Objetos.getInstance(3);
    public static LeiImposto o_imp = (LeiImposto) Objetos.getInstance(73);
    //*****************************************************************************************************/
    //NFCE
    //*****************************************************************************************************/
    public static Aux_XmlNfce o_n = (Aux_XmlNfce) Objetos.getInstance(2);
    //*****************************************************************************************************/
    //ESTADOS
    //*****************************************************************************************************/
    public static AC o_ac = (AC) Objetos.getInstance(46);
    /**
     * The state objects run from AC at 46 to TO at 72 in the order they are declared here. A new
     * entry needs its index set by hand, because nothing shifts automatically.
     */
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

    //*****************************************************************************************************/
    //DADOS NFCE
    //*****************************************************************************************************/

    //IDE
    public static Aux_XmlIde o_i = (Aux_XmlIde) Objetos.getInstance(4);

    //EMITENTE
    public static EmitAuxiliar o_em = (EmitAuxiliar) Objetos.getInstance(5);
    public static EnderEmitAuxiliar o_endem = (EnderEmitAuxiliar) Objetos.getInstance(6);

    //PRODUTO
    public static ProdAuxiliar o_p = (ProdAuxiliar) Objetos.getInstance(7);
    public static MedAuxiliar o_med = (MedAuxiliar) Objetos.getInstance(8);
    public static CombAuxiliar o_comb = (CombAuxiliar) Objetos.getInstance(9);
    public static CideAuxiliar o_cide = (CideAuxiliar) Objetos.getInstance(10);

    //IMPOSTOS
    public static Icms00Auxiliar o_00 = (Icms00Auxiliar) Objetos.getInstance(38);
    /**
     * The ICMS indices count downward. ICMS00 is 38, each later group is one less, and ICMSSN900
     * ends at 22.
     */
    public static Icms10Auxiliar o_10 = (Icms10Auxiliar) Objetos.getInstance(37);
    public static Icms20Auxiliar o_20 = (Icms20Auxiliar) Objetos.getInstance(36);
    public static Icms30Auxiliar o_30 = (Icms30Auxiliar) Objetos.getInstance(35);
    public static Icms40Auxiliar o_40 = (Icms40Auxiliar) Objetos.getInstance(34);
    public static Icms51Auxiliar o_51 = (Icms51Auxiliar) Objetos.getInstance(33);
    public static Icms60Auxiliar o_60 = (Icms60Auxiliar) Objetos.getInstance(32);
    public static Icms70Auxiliar o_70 = (Icms70Auxiliar) Objetos.getInstance(31);
    public static Icms90Auxiliar o_90 = (Icms90Auxiliar) Objetos.getInstance(30);
    public static IcmsPartAuxiliar o_part = (IcmsPartAuxiliar) Objetos.getInstance(29);
    public static IcmsStAuxiliar o_sst = (IcmsStAuxiliar) Objetos.getInstance(28);
    public static IcmsSn101Auxiliar o_101 = (IcmsSn101Auxiliar) Objetos.getInstance(27);
    public static IcmsSn102Auxiliar o_102 = (IcmsSn102Auxiliar) Objetos.getInstance(26);
    public static IcmsSn201Auxiliar o_201 = (IcmsSn201Auxiliar) Objetos.getInstance(25);
    public static IcmsSn202Auxiliar o_202 = (IcmsSn202Auxiliar) Objetos.getInstance(24);
    public static IcmsSn500Auxiliar o_500 = (IcmsSn500Auxiliar) Objetos.getInstance(23);
    public static IcmsSn900Auxiliar o_900 = (IcmsSn900Auxiliar) Objetos.getInstance(22);

    //****************************************************************************************************/
    //CONSULTA
    //****************************************************************************************************/
    public static Tags escolherObj(String nome) {
        // Returns the Tags instance registered under nome. Matching is exact and case-sensitive,
        // so "ICMSPart" and "infRespTec" must be passed in that mixed case, and "icms00" is not
        // found. A null nome throws NullPointerException on the first equals, before any branch is
        // chosen. Only one branch runs per call, and the branches are independent, so their order
        // only affects how many comparisons are made.
        Tags tg = null;
        if (nome.equals("CONFIGURACAO")) {
            tg = o_c;
        } //EMAIL
        else if (nome.equals("EMAIL")) {
            tg = o_e;
        } //NFCE -- RAIZ
        else if (nome.equals("NFCE")) {
            tg = o_n;
        } //ESTADO -- LISTAR TODOS EXISTENTES
        else if (nome.equals("AC")) {
            tg = o_ac;
        } else if (nome.equals("AL")) {
            tg = o_al;
        } else if (nome.equals("AP")) {
            tg = o_ap;
        } else if (nome.equals("AM")) {
            tg = o_am;
        } else if (nome.equals("BA")) {
            tg = o_ba;
        } else if (nome.equals("CE")) {
            tg = o_ce;
        } else if (nome.equals("DF")) {
            tg = o_df;
        } else if (nome.equals("ES")) {
            tg = o_es;
        } else if (nome.equals("GO")) {
            tg = o_go;
        } else if (nome.equals("MA")) {
            tg = o_ma;
        } else if (nome.equals("MT")) {
            tg = o_mt;
        } else if (nome.equals("MS")) {
            tg = o_ms;
        } else if (nome.equals("MG")) {
            tg = o_mg;
        } else if (nome.equals("PR")) {
            tg = o_pr;
        } else if (nome.equals("PB")) {
            tg = o_pb;
        } else if (nome.equals("PA")) {
            tg = o_pa;
        } else if (nome.equals("PE")) {
            tg = o_pe;
        } else if (nome.equals("PI")) {
            tg = o_pi;
        } else if (nome.equals("RJ")) {
            tg = o_rj;
        } else if (nome.equals("RN")) {
            tg = o_rn;
        } else if (nome.equals("RS")) {
            tg = o_rs;
        } else if (nome.equals("RO")) {
            tg = o_ro;
        } else if (nome.equals("RR")) {
            tg = o_rr;
        } else if (nome.equals("SC")) {
            tg = o_sc;
        } else if (nome.equals("SE")) {
            tg = o_se;
        } else if (nome.equals("SP")) {
            tg = o_sp;
        } else if (nome.equals("TO")) {
            tg = o_to;
        } //MENSAGEM PROMOCIONAL
        else if (nome.equals("MSGPROMOCIONAL")) {
            tg = o_m;
        } //LEI OU LEI FEDERAL
        else if (nome.equals("LEIDOIMPOSTO")) {
            tg = o_imp;
        } //IDE
        else if (nome.equals("IDE")) {
            tg = o_i;
        } //EMITENTE
        else if (nome.equals("EMIT")) {
            tg = o_em;
        } else if (nome.equals("ENDEREMIT")) {
            tg = o_endem;
        } //PRODUTOS
        else if (nome.equals("PROD")) {
            tg = o_p;
        } else if (nome.equals("MED")) {
            tg = o_med;
        } else if (nome.equals("COMB")) {
            tg = o_comb;
        } else if (nome.equals("CIDE")) {
            tg = o_cide;
        } //IMPOSTOS
        else if (nome.equals("ICMS00")) {
            // For each ICMS group, the _aux object is chosen once its orig holds any non-blank
            // text; otherwise the default o_ instance is returned. Because of trim(), whitespace
            // alone counts as empty: orig "  " yields o_00, while orig "0" yields ICMS_00_aux.
            if (!ICMS_00_aux.getorig().trim().isEmpty()) {
                tg = ICMS_00_aux;
            } else {
                tg = o_00;
            }
        } else if (nome.equals("ICMS10")) {
            if (!ICMS_10_aux.getorig().trim().isEmpty()) {
                tg = ICMS_10_aux;
            } else {
                tg = o_10;
            }
        } else if (nome.equals("ICMS20")) {
            if (!ICMS_20_aux.getorig().trim().isEmpty()) {
                tg = ICMS_20_aux;
            } else {
                tg = o_20;
            }
        } else if (nome.equals("ICMS30")) {
            if (!ICMS_30_aux.getorig().trim().isEmpty()) {
                tg = ICMS_30_aux;
            } else {
                tg = o_30;
            }
        } else if (nome.equals("ICMS40")) {
            if (!ICMS_40_aux.getorig().trim().isEmpty()) {
                tg = ICMS_40_aux;
            } else {
                tg = o_40;
            }
        } else if (nome.equals("ICMS51")) {
            if (!ICMS_51_aux.getorig().trim().isEmpty()) {
                tg = ICMS_51_aux;
            } else {
                tg = o_51;
            }
        } else if (nome.equals("ICMS60")) {
            if (!ICMS_60_aux.getorig().trim().isEmpty()) {
                tg = ICMS_60_aux;
            } else {
                tg = o_60;
            }
        } else if (nome.equals("ICMS70")) {
            if (!ICMS_70_aux.getorig().trim().isEmpty()) {
                tg = ICMS_70_aux;
            } else {
                tg = o_70;
            }
        } else if (nome.equals("ICMS90")) {
            if (!ICMS_90_aux.getorig().trim().isEmpty()) {
                tg = ICMS_90_aux;
            } else {
                tg = o_90;
            }
        } else if (nome.equals("ICMSPart")) {
            if (!ICMS_part_aux.getorig().trim().isEmpty()) {
                tg = ICMS_part_aux;
            } else {
                tg = o_part;
            }
        } else if (nome.equals("ICMSST")) {
            if (!ICMS_sst_aux.getorig().trim().isEmpty()) {
                tg = ICMS_sst_aux;
            } else {
                tg = o_sst;
            }
        } else if (nome.equals("ICMSSN101")) {
            if (!ICMS_101_aux.getorig().trim().isEmpty()) {
                tg = ICMS_101_aux;
            } else {
                tg = o_101;
            }
        } else if (nome.equals("ICMSSN102")) {
            if (!ICMS_102_aux.getorig().trim().isEmpty()) {
                tg = ICMS_102_aux;
            } else {
                tg = o_102;
            }
        } else if (nome.equals("ICMSSN201")) {
            if (!ICMS_201_aux.getorig().trim().isEmpty()) {
                tg = ICMS_201_aux;
            } else {
                tg = o_201;
            }
        } else if (nome.equals("ICMSSN202")) {
            if (!ICMS_202_aux.getorig().trim().isEmpty()) {
                tg = ICMS_202_aux;
            } else {
                tg = o_202;
            }
        } else if (nome.equals("ICMSSN500")) {
            // This branch calls getOrig with a capital O, while the other ICMS branches call
            // getorig. A rename of either accessor has to keep this call in step.
            if (!ICMS_500_aux.getOrig().trim().isEmpty()) {
                tg = ICMS_500_aux;
            } else {
                tg = o_500;
            }
        } else if (nome.equals("ICMSSN900")) {
            if (!ICMS_900_aux.getorig().trim().isEmpty()) {
                tg = ICMS_900_aux;
            } else {
                tg = o_900;
            }
        } //PIS
        else if (nome.equals("PISALIQ")) {
            // The PIS and COFINS groups test CST instead of orig. A blank or whitespace-only CST
            // falls back to the default object, and any other CST selects the _aux object.
            if (!PIS_aliq_aux.getCST().trim().isEmpty()) {
                tg = PIS_aliq_aux;
            } else {
                tg = o_aliq;
            }
        } else if (nome.equals("PISQTDE")) {
            if (!PIS_qtde_aux.getCST().trim().isEmpty()) {
                tg = PIS_qtde_aux;
            } else {
                tg = o_qtde;
            }
        } else if (nome.equals("PISNT")) {
            if (!PIS_nt_aux.getCST().trim().isEmpty()) {
                tg = PIS_nt_aux;
            } else {
                tg = o_nt;
            }
        } else if (nome.equals("PISOUTR")) {
            if (!PIS_outr_aux.getCST().trim().isEmpty()) {
                tg = PIS_outr_aux;
            } else {
                tg = o_outr;
            }
        } else if (nome.equals("PISST")) {
            // The test is inverted compared with the other groups. The default o_st is used only
            // when both pPIS and vAliqProd are blank, so filling either one alone selects
            // PIS_st_aux. For example, pPIS "" with vAliqProd "1.00" returns PIS_st_aux, and pPIS
            // " " with vAliqProd "" returns o_st.
            if (PIS_st_aux.getpPIS().trim().isEmpty() && PIS_st_aux.getvAliqProd().trim().isEmpty()) {
                tg = o_st;
            } else {
                tg = PIS_st_aux;
            }
        } else if (nome.equals("PISSN")) {
            if (!PIS_sn_aux.getCST().trim().isEmpty()) {
                tg = PIS_sn_aux;
            } else {
                tg = o_sn;
            }
        } //COFINS
        else if (nome.equals("COFINSALIQ")) {
            if (!COFINS_aliq_aux.getCST().trim().isEmpty()) {
                tg = COFINS_aliq_aux;
            } else {
                tg = o_caliq;
            }
        } else if (nome.equals("COFINSQTDE")) {
            if (!COFINS_qtde_aux.getCST().trim().isEmpty()) {
                tg = COFINS_qtde_aux;
            } else {
                tg = o_cqtde;
            }
        } else if (nome.equals("COFINSNT")) {
            if (!COFINS_nt_aux.getCST().trim().isEmpty()) {
                tg = COFINS_nt_aux;
            } else {
                tg = o_cnt;
            }
        } else if (nome.equals("COFINSOUTR")) {
            if (!COFINS_outr_aux.getCST().trim().isEmpty()) {
                tg = COFINS_outr_aux;
            } else {
                tg = o_coutr;
            }
        } else if (nome.equals("COFINSST")) {
            // Same rule as PISST, with pCOFINS in place of pPIS. Either field being non-blank
            // selects COFINS_st_aux.
            if (COFINS_st_aux.getpCOFINS().trim().isEmpty() && COFINS_st_aux.getvAliqProd().trim().isEmpty()) {
                tg = o_cst;
            } else {
                tg = COFINS_st_aux;
            }
        } else if (nome.equals("COFINSSN")) {
            if (!COFINS_sn_aux.getCST().trim().isEmpty()) {
                tg = COFINS_sn_aux;
            } else {
                tg = o_csn;
            }
        } //ISSQN
        else if (nome.equals("ISSQN")) {
            // ISSQN, NT and infRespTec have no _aux alternative and always return the same fixed
            // object, whatever has been filled in elsewhere.
            tg = o_qn;
        } //NT
        else if (nome.equals("NT")) {
            tg = o_ntAuxi;
        } //INFORMAÇOES DO RESPONSAVEL TECNICO
        else if (nome.equals("infRespTec")) {
            tg = o_infRespTec;
        } else {
            // Reached for every name not listed above, including the empty string and names that
            // differ only in case. The name is appended to the message so the caller can see which
            // lookup failed.
            throw new TelleviaException("Tag nao encontrada: " + nome);
        }
        return tg;
    }
}
