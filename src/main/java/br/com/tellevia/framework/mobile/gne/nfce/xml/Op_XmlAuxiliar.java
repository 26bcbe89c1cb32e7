/*
 * Moves NFC-e settings and tax data between static holder objects and the GNE_Framework.xml file,
 * and selects which tax holder each sale item uses. The holders come from Objetos when the class
 * loads, so every user shares one set. lerXmlAuxiliar fills them from the file,
 * registrarInfoXmlAuxiliar copies them into the gs element tree and saves it, and GerarXmlAuxiliar
 * writes built-in defaults when no file can be read. alteraImpVenda parses a per-item tax string
 * into separate _aux objects and records each tax's variant in the Utils.escolha_* strings, which
 * escolherObj and lerXmlAuxiliar also use. gerarChaveAcesso builds the access key with a modulo 11
 * check digit, and maquinaStatus checks the stored state code.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlIde;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlNfce;
import br.com.tellevia.framework.mobile.gne.nfce.xml.AC;
import br.com.tellevia.framework.mobile.gne.nfce.xml.AL;
import br.com.tellevia.framework.mobile.gne.nfce.xml.AM;
import br.com.tellevia.framework.mobile.gne.nfce.xml.AP;
import br.com.tellevia.framework.mobile.gne.nfce.xml.BA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.CE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.CideAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.CombAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.ConfiguracaoAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.DF;
import br.com.tellevia.framework.mobile.gne.nfce.xml.ES;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Email;
import br.com.tellevia.framework.mobile.gne.nfce.xml.EmitAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.EnderEmitAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.GO;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Icms00Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Icms10Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Icms20Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Icms30Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Icms40Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Icms51Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Icms60Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Icms70Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Icms90Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.IcmsPartAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.IcmsSn101Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.IcmsSn102Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.IcmsSn201Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.IcmsSn202Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.IcmsSn500Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.IcmsSn900Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.IcmsStAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.LeiImposto;
import br.com.tellevia.framework.mobile.gne.nfce.xml.MA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.MG;
import br.com.tellevia.framework.mobile.gne.nfce.xml.MS;
import br.com.tellevia.framework.mobile.gne.nfce.xml.MT;
import br.com.tellevia.framework.mobile.gne.nfce.xml.MedAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.MsgPromocional;
import br.com.tellevia.framework.mobile.gne.nfce.xml.PA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.PB;
import br.com.tellevia.framework.mobile.gne.nfce.xml.PE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.PI;
import br.com.tellevia.framework.mobile.gne.nfce.xml.PR;
import br.com.tellevia.framework.mobile.gne.nfce.xml.ProdAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.RJ;
import br.com.tellevia.framework.mobile.gne.nfce.xml.RN;
import br.com.tellevia.framework.mobile.gne.nfce.xml.RO;
import br.com.tellevia.framework.mobile.gne.nfce.xml.RR;
import br.com.tellevia.framework.mobile.gne.nfce.xml.RS;
import br.com.tellevia.framework.mobile.gne.nfce.xml.SC;
import br.com.tellevia.framework.mobile.gne.nfce.xml.SE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.SP;
import br.com.tellevia.framework.mobile.gne.nfce.xml.TO;
import android.os.Environment;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.ElementosXmlAuxiliar;
import java.io.File;
import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.jdom2.Content;
import org.jdom2.Element;
import br.com.tellevia.framework.mobile.gne.nfce.xml.PisAliqAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.PisQtdeAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.CofinsAliqAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.CofinsNtAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.CofinsOutrAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.CofinsQtdeAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.CofinsSnAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.IssQnAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.PisNtAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.PisOutrAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.PisSnAuxiliar;
import java.text.SimpleDateFormat;
import java.util.Date;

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
    /**
     * o_m is the promotional message holder. lerXmlAuxiliar fills it from the MSGPROMOCIONAL
     * element nested in NFCE, and registrarInfoXmlAuxiliar copies its three values back into the
     * Imprimir, Titulo and QtdLinhas elements of gs.
     */
    public static MsgPromocional o_m = (MsgPromocional) Objetos.getInstance(3);
    /**
     * lerXmlAuxiliar fetches index 73 again into a local variable with this same name. As long as
     * this field has not been reassigned, both names refer to the one LeiImposto object cached in
     * Objetos.
     */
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
    /**
     * AP is 48 and AM is 49, following the declaration order used in Objetos rather than
     * alphabetical order, so an index cannot be found by sorting the state codes.
     */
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
    /**
     * lerXmlAuxiliar fills each state holder from its child of URLS, escolherObj returns it under
     * its two-letter code, and registrarInfoXmlAuxiliar copies it into four gs elements.
     */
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
    /**
     * TO ends the state run at 72. The next index, 73, is the LeiImposto holder bound further up.
     */
    public static TO o_to = (TO) Objetos.getInstance(72);

    //*****************************************************************************************************/
    //DADOS NFCE
    //*****************************************************************************************************/

    //IDE
    public static Aux_XmlIde o_i = (Aux_XmlIde) Objetos.getInstance(4);

    //EMITENTE
    public static EmitAuxiliar o_em = (EmitAuxiliar) Objetos.getInstance(5);
    /**
     * o_em and o_endem are filled from EMIT and the ENDEREMIT element nested in it. The CNPJ in
     * o_em is also one of the four values lerXmlAuxiliar tests before reading, and
     * gerarChaveAcesso copies it into the access key.
     */
    public static EnderEmitAuxiliar o_endem = (EnderEmitAuxiliar) Objetos.getInstance(6);

    //PRODUTO
    public static ProdAuxiliar o_p = (ProdAuxiliar) Objetos.getInstance(7);
    /**
     * o_med, o_comb and o_cide are read from the MED, COMB and CIDE children of PROD. When one of
     * those children is absent, getChild returns null and the next call on it throws, which sends
     * lerXmlAuxiliar into its recovery path.
     */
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
    /**
     * The PIS holders are listed in the order 17, 20, 19, 18, 21. Each cast matches the class
     * Objetos creates for its number, so the listing order has no effect on which object a field
     * gets.
     */
    public static PisStAuxiliar o_st = (PisStAuxiliar) Objetos.getInstance(17);
    public static PisAliqAuxiliar o_aliq = (PisAliqAuxiliar) Objetos.getInstance(20);
    public static PisQtdeAuxiliar o_qtde = (PisQtdeAuxiliar) Objetos.getInstance(19);
    public static PisNtAuxiliar o_nt = (PisNtAuxiliar) Objetos.getInstance(18);
    public static PisOutrAuxiliar o_outr = (PisOutrAuxiliar) Objetos.getInstance(21);
    /**
     * The COFINS holders run from 16 down to 12, the same downward pattern as the ICMS group
     * above.
     */
    public static CofinsAliqAuxiliar o_caliq = (CofinsAliqAuxiliar) Objetos.getInstance(16);
    public static CofinsQtdeAuxiliar o_cqtde = (CofinsQtdeAuxiliar) Objetos.getInstance(15);
    public static CofinsNtAuxiliar o_cnt = (CofinsNtAuxiliar) Objetos.getInstance(14);
    public static CofinsOutrAuxiliar o_coutr = (CofinsOutrAuxiliar) Objetos.getInstance(13);
    public static CofinsStAuxiliar o_cst = (CofinsStAuxiliar) Objetos.getInstance(12);

    /**
     * Set while lerXmlAuxiliar runs its recovery after a failure. A failure that reaches the catch
     * while this is true is rethrown instead of starting a second recovery, so recovery nests at
     * most one level for each outer call.
     */
    private static boolean lendoXmlAuxiliar = false;
    /**
     * Does the same for registrarInfoXmlAuxiliar. Both flags are static, so every caller shares
     * them, and each is cleared in a finally block even when the retry throws.
     */
    private static boolean registrandoXmlAuxiliar = false;

    //CONFIGURACAO\NT e infRespTec
    public static NtAuxiliar o_ntAuxi = new NtAuxiliar();
    /**
     * o_ntAuxi and o_infRespTec are built here with new instead of coming from Objetos, so these
     * fields are their only references. escolherObj hands them out for NT and infRespTec, and
     * lerXmlAuxiliar fills them from the file.
     */
    public static InfRespTecAuxiliar o_infRespTec = new InfRespTecAuxiliar();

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
        // tg starts as null, but every branch below either assigns a field to it or throws. The
        // method therefore returns null only when the field picked by the name itself holds null.
        if (nome.equals("CONFIGURACAO")) {
            tg = o_c;
        } //EMAIL
        else if (nome.equals("EMAIL")) {
            // EMAIL returns o_e, the holder lerXmlAuxiliar fills from the EMAIL element nested in
            // CONFIGURACAO.
            tg = o_e;
        } //NFCE -- RAIZ
        else if (nome.equals("NFCE")) {
            // NFCE returns o_n. Its tax law message is one of the four values lerXmlAuxiliar tests
            // before it reads the file.
            tg = o_n;
        } //ESTADO -- LISTAR TODOS EXISTENTES
        else if (nome.equals("AC")) {
            // Each two-letter code returns the holder of the same name, which is the object
            // lerXmlAuxiliar fills from that code's child of URLS.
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
            // MSGPROMOCIONAL and LEIDOIMPOSTO use the same upper-case spelling as the elements
            // lerXmlAuxiliar reads under NFCE.
            tg = o_m;
        } //LEI OU LEI FEDERAL
        else if (nome.equals("LEIDOIMPOSTO")) {
            tg = o_imp;
        } //IDE
        else if (nome.equals("IDE")) {
            // IDE returns o_i, which gerarChaveAcesso reads for cUF, Mod, Serie, nNF and tpEmis.
            tg = o_i;
        } //EMITENTE
        else if (nome.equals("EMIT")) {
            tg = o_em;
        } else if (nome.equals("ENDEREMIT")) {
            tg = o_endem;
        } //PRODUTOS
        else if (nome.equals("PROD")) {
            // The product names return the holders filled from PROD and its MED, COMB and CIDE
            // children. None of these names has an _aux alternative.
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
            // alteraImpVenda calls escolherObj for a variant before it fills that variant's _aux
            // object. At that moment this test sees whatever orig the _aux object still holds, and
            // alteraImpVenda then replaces the returned value with the _aux object itself.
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
            // alteraImpVenda and verificarTipoImposto both store the Part variant as exactly
            // ICMSPart, so a stored choice reaches this branch.
            if (!ICMS_part_aux.getorig().trim().isEmpty()) {
                tg = ICMS_part_aux;
            } else {
                tg = o_part;
            }
        } else if (nome.equals("ICMSST")) {
            // ICMSST is all upper case, unlike ICMSPart. Each spelling matches the name that
            // alteraImpVenda and verificarTipoImposto store for that variant.
            if (!ICMS_sst_aux.getorig().trim().isEmpty()) {
                tg = ICMS_sst_aux;
            } else {
                tg = o_sst;
            }
        } else if (nome.equals("ICMSSN101")) {
            // The SN names carry SN before the number, as in ICMSSN101. A name such as ICMS101
            // reaches the final else and throws.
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
                // For example, a CST of 01 in PIS_aliq_aux returns PIS_aliq_aux, while a CST of ''
                // or three spaces returns o_aliq.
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
            // The COFINS names mirror the PIS names with COFINS in place of PIS. They use the same
            // CST test, apart from COFINSST.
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
            // NT returns o_ntAuxi. The only value this class reads into it or out of it is the NT
            // version.
            tg = o_ntAuxi;
        } //INFORMAÇOES DO RESPONSAVEL TECNICO
        else if (nome.equals("infRespTec")) {
            // infRespTec returns o_infRespTec. registrarInfoXmlAuxiliar writes its six values to
            // the elements with the irt prefix.
            tg = o_infRespTec;
        } else {
            // Reached for every name not listed above, including the empty string and names that
            // differ only in case. The name is appended to the message so the caller can see which
            // lookup failed.
            throw new TelleviaException("Tag nao encontrada: " + nome);
        }
        // The result is typed as Tags, and alteraImpVenda keeps it in Object locals.
        return tg;
    }


    /**
     * Builds the auxiliary settings document GNE_Framework.xml, reading it from one of two fixed
     * locations or recreating it from built-in defaults.
     */


	/**
	 * Static, so every Op_XmlAuxiliar shares this one element set, and values written by any call
	 * are seen by every other user of gs.
	 */
	public static ElementosXmlAuxiliar gs = (ElementosXmlAuxiliar) Objetos.getInstance(39);


	// Loads GNE_Framework.xml from the SD card or external storage; if neither can be read,
	// fills the elements with default values and writes a new file.
	public void GerarXmlAuxiliar()
	{
		// arquivo is reassigned in the catch, so after both attempts it names the file in external
		// storage. One SAXBuilder serves both attempts.
		File arquivo;
		SAXBuilder builder = new SAXBuilder();
		Document doc = null;

		try {
			// The SD card path is tried first, so when both locations hold the file, this copy
			// wins over the one in external storage.
			arquivo = new File("/storage/extSdCard", "GNE_Framework.xml");
			// When this build succeeds, the catch is skipped and the method ends without touching
			// gs or writing anything, so an existing file at this path is left exactly as it is.
			doc = builder.build(arquivo);

		} catch (Exception e) {
			try {
				// Reached on any exception from the first build, including a file that exists but
				// does not parse, not only on a missing file.
				arquivo = new File(Environment.getExternalStorageDirectory(), "GNE_Framework.xml");
				doc = builder.build(arquivo);

			} catch (Exception ee) {

				// Both reads failed, so the defaults below are applied; a file that was read at
				// either location never reaches them.
				gs.vinculaxml();

				// This catch block has no handler of its own. If any setText below throws, the
				// exception leaves GerarXmlAuxiliar and the gravarArquivoXml call at the end is
				// never reached.
				gs.impressora.setText("TELLEVIA");

				// Every setting is stored as element text, so numeric values keep their exact
				// form, such as the leading zeros in "001".
				gs.EmpCO.setText("001");
				gs.Modelo.setText("NFC-e");
				// TipoNF 1, TipoAmbiente 3 and EstadoCFe 0 are also the fallbacks lerXmlAuxiliar
				// uses when those elements are absent, so a generated file and a file without
				// these elements load the same values.
				gs.TipoNF.setText("1");
				gs.TipoAmbiente.setText("3");
				// With EstadoCFe 0, maquinaStatus describes the state as inactive. On a fresh
				// file, a call that accepts 0 passes and a call whose list lacks 0 throws.
				gs.EstadoCFe.setText("0");

				// lerXmlAuxiliar repeats the idToken and Token defaults as its fallbacks, so the
				// read gives the same pair whether or not the elements exist.
				gs.idToken.setText("000001");
				gs.Token.setText("0000011111111120140001");


                // These flags use the same strings as the reader's fallbacks, for example
                // CancInutilizaAutomatico 1 and SalvarDanfePDF 0.
                gs.CancInutilizaAutomatico.setText("1");
                gs.SalvarDanfePDF.setText("0");
                gs.SalvarXMLPDF.setText("0");
                gs.historicoXML.setText("0");


                gs.ImpressaoCompleta.setText("1");
                gs.NumeracaoAutomatica.setText("1");
                // QrcodeBMP and AjustarValorFPgto default to 0, which again matches
                // lerXmlAuxiliar.
                gs.QrcodeBMP.setText("0");
                gs.AjustarValorFPgto.setText("0");


				gs.AvisoContingencia.setText("0");
				gs.HabilitarSAT.setText("0");
				// An element written empty, like this one, still exists in the file, so
				// lerXmlAuxiliar reads it back as ''. A reader fallback applies only when the
				// element itself is absent.
				gs.EnderecoServidor.setText("");

				gs.NaoReenvioCont.setText("0");
				gs.EmissaoOffLine.setText("0");
				// A is also the fallback lerXmlAuxiliar uses for ArredondarTruncar.
				gs.ArredondarTruncar.setText("A");
				gs.LocalArquivos.setText("");
				gs.LayoutImpressao.setText("0");
				// The fallback lerXmlAuxiliar uses for an absent VersaoQRCode is '' rather than 2,
				// so only a file that carries this element gives 2.
				gs.VersaoQRCode.setText("2");
				// lerXmlAuxiliar reads the NT version from a VersaoNT child of an NT element under
				// CONFIGURACAO. When NT is absent it gives 0, not 400.
				gs.versaoNT.setText("400");
				// registrarInfoXmlAuxiliar later fills trocoNFCe from o_c.getTroco, a value
				// lerXmlAuxiliar reads from an element named TrocoUltimaNFCe.
				gs.trocoNFCe.setText("0");
				// With SerieContingencia N, gerarChaveAcesso keeps to its regular branch and
				// builds the key from nNF and Serie.
				gs.SerieContingencia.setText("N");

                gs.MsgLeiDoImposto.setText("Informacao dos Tributos Totais Incidentes (Lei Federal 12.741/2012)");
                // registrarInfoXmlAuxiliar also fills Habilitar, ColunasArquivo, LocalArquivoNCM
                // and SeparadorArquivo from o_imp. Their defaults here equal the reader's
                // fallbacks.
                gs.Habilitar.setText("0");
                // Six column indexes joined by ';', the same character set as SeparadorArquivo
                // below; changing one separator without the other changes how this list splits.
                gs.ColunasArquivo.setText("0;4;5;6;7;1");
                gs.LocalArquivoNCM.setText("INTERNO/IBPTAX.csv");

                gs.SeparadorArquivo.setText(";");

				// registrarInfoXmlAuxiliar fills Imprimir, Titulo and QtdLinhas from o_m, and
				// these defaults equal the reader's fallbacks.
				gs.Imprimir.setText("0");
                gs.Titulo.setText("Mensagem Promocional");
				gs.QtdLinhas.setText("4");


                // Two numbers joined by ';', 890 first and 989 second.
                gs.RangeCtg.setText("890;989");

				// Each state gets four URLs: homo and prod for the QR code, and ChaveConHomo and
				// ChaveConProd for key lookup; the two-letter suffix in the field name picks the
				// state.
				gs.homoAC.setText("http://www.hml.sefaznet.ac.gov.br/nfce/qrcode");
				// For AC the two QR code values differ from each other, while both key lookup
				// values are the same text.
				gs.prodAC.setText("http://www.sefaznet.ac.gov.br/nfce/qrcode");
                gs.ChaveConHomoAC.setText("http://www.sefaznet.ac.gov.br/nfce/consulta");
                gs.ChaveConProdAC.setText("http://www.sefaznet.ac.gov.br/nfce/consulta");

				gs.homoAL.setText("http://nfce.sefaz.al.gov.br/QRCode/consultarNFCe.jsp");
				// AL uses the same text for homo and prod.
				gs.prodAL.setText("http://nfce.sefaz.al.gov.br/QRCode/consultarNFCe.jsp");
                gs.ChaveConHomoAL.setText("http://www.sefaz.al.gov.br/nfce/consulta");
                gs.ChaveConProdAL.setText("http://www.sefaz.al.gov.br/nfce/consulta");

                gs.homoAP.setText("https://www.sefaz.ap.gov.br/nfcehml/nfce.php");
                gs.prodAP.setText("https://www.sefaz.ap.gov.br/nfce/nfcep.php");
                gs.ChaveConHomoAP.setText("http://www.sefaz.ap.gov.br/nfce/consulta");
                gs.ChaveConProdAP.setText("http://www.sefaz.ap.gov.br/nfce/consulta");

				gs.homoBA.setText("http://hnfe.sefaz.ba.gov.br/servicos/nfce/modulos/geral/NFCEC_consulta_chave_acesso.aspx");
				gs.prodBA.setText("http://nfe.sefaz.ba.gov.br/servicos/nfce/modulos/geral/NFCEC_consulta_chave_acesso.aspx");
                gs.ChaveConHomoBA.setText("http://hinternet.sefaz.ba.gov.br/nfce/consulta");
                gs.ChaveConProdBA.setText("http://www.sefaz.ba.gov.br/nfce/consulta");

				gs.homoCE.setText("http://nfceh.sefaz.ce.gov.br/pages/ShowNFCe.html");
				gs.prodCE.setText("http://nfceh.sefaz.ce.gov.br/pages/ShowNFCe.html");
                gs.ChaveConHomoCE.setText("http://www.sefaz.ce.gov.br/nfce/consulta");
                gs.ChaveConProdCE.setText("http://www.sefaz.ce.gov.br/nfce/consulta");

				gs.homoES.setText("http://homologacao.sefaz.es.gov.br/ConsultaNFCe/qrcode.aspx");
				gs.prodES.setText("http://app.sefaz.es.gov.br/ConsultaNFCe");
				gs.ChaveConHomoES.setText("http://www.sefaz.es.gov.br/nfce/consulta");
				gs.ChaveConProdES.setText("http://www.sefaz.es.gov.br/nfce/consulta");

				gs.homoGO.setText("http://homolog.sefaz.go.gov.br/nfeweb/sites/nfce/danfeNFCe");
				gs.prodGO.setText("http://nfe.sefaz.go.gov.br/nfeweb/sites/nfce/danfeNFCe");
				gs.ChaveConHomoGO.setText("http://www.sefaz.go.gov.br/nfce/consulta");
				gs.ChaveConProdGO.setText("http://www.sefaz.go.gov.br/nfce/consulta");

				gs.homoMG.setText("http://nfce.fazenda.mg.gov.br/portalnfce/sistema/qrcode.xhtml");
				// prodMG is written as an empty string, while the other three MG values hold text.
				gs.prodMG.setText("");
				gs.ChaveConHomoMG.setText("http://www.fazenda.mg.gov.br/nfce/consulta");
				gs.ChaveConProdMG.setText("http://www.fazenda.mg.gov.br/nfce/consulta");

				gs.homoMS.setText("http://www.dfe.ms.gov.br/nfce/qrcode");
				gs.prodMS.setText("http://www.dfe.ms.gov.br/nfce/qrcode");
				gs.ChaveConHomoMS.setText("http://www.dfe.ms.gov.br/nfce/");
				gs.ChaveConProdMS.setText("http://www.dfe.ms.gov.br/nfce/");

                // For PB, the homo QR code value and ChaveConHomoPB are the same text.
                gs.homoPB.setText("http://www.receita.pb.gov.br/nfcehom");
                gs.prodPB.setText("http://www.receita.pb.gov.br/nfce");
                gs.ChaveConHomoPB.setText("http://www.receita.pb.gov.br/nfcehom");
                gs.ChaveConProdPB.setText("http://www.receita.pb.gov.br/nfce/consulta");

				gs.homoPE.setText("http://nfcehomolog.sefaz.pe.gov.br/nfce-web/consultarNFCe");
				gs.prodPE.setText("http://nfce.sefaz.pe.gov.br/nfce-web/consultarNFCe");
				gs.ChaveConHomoPE.setText("http://nfce.sefaz.pe.gov.br/nfce/consulta");
				gs.ChaveConProdPE.setText("http://nfce.sefaz.pe.gov.br/nfce/consulta");

				gs.homoPI.setText("http://webas.sefaz.pi.gov.br/nfceweb-homologacao/consultarNFCe.jsf");
				gs.prodPI.setText("http://webas.sefaz.pi.gov.br/nfceweb/consultarNFCe.jsf");
				gs.ChaveConHomoPI.setText("http://www.sefaz.pi.gov.br/nfce/consulta");
				gs.ChaveConProdPI.setText("http://www.sefaz.pi.gov.br/nfce/consulta");

				gs.homoRO.setText("http://www.nfce.sefin.ro.gov.br/consultanfce/consulta.jsp");
				gs.prodRO.setText("http://www.nfce.sefin.ro.gov.br/consultanfce/consulta.jsp");
				gs.ChaveConHomoRO.setText("http://www.sefin.ro.gov.br/nfce/consulta");
				gs.ChaveConProdRO.setText("http://www.sefin.ro.gov.br/nfce/consulta");

				gs.homoRR.setText("http://200.174.88.103:8080/nfce/servlet/qrcode");
				gs.prodRR.setText("https://www.sefaz.rr.gov.br/nfce/servlet/qrcode");
				gs.ChaveConHomoRR.setText("http://www.sefaz.rr.gov.br/nfce/consulta");
				gs.ChaveConProdRR.setText("http://www.sefaz.rr.gov.br/nfce/consulta");

				gs.homoTO.setText("http://homologacao.sefaz.to.gov.br/nfce/qrcode");
				gs.prodTO.setText("http://www.sefaz.to.gov.br/nfce/qrcode");
				gs.ChaveConHomoTO.setText("http://www.sefaz.to.gov.br/nfce/consulta");
				gs.ChaveConProdTO.setText("http://www.sefaz.to.gov.br/nfce/consulta");

				gs.homoAM.setText("http://homnfce.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp");
				gs.prodAM.setText("http://sistemas.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp");
				gs.ChaveConHomoAM.setText("http://www.sefaz.am.gov.br/nfce/consulta");
				gs.ChaveConProdAM.setText("http://www.sefaz.am.gov.br/nfce/consulta");

				gs.homoMA.setText("http://homologacao.sefaz.ma.gov.br/portal/consultarNFCe.jsp");
				gs.prodMA.setText("http://nfce.sefaz.ma.gov.br/portal/consultarNFCe.jsp");
				gs.ChaveConHomoMA.setText("http://www.sefaz.ma.gov.br/nfce/consulta");
				gs.ChaveConProdMA.setText("http://www.sefaz.ma.gov.br/nfce/consulta");

				gs.homoMT.setText("http://homologacao.sefaz.mt.gov.br/nfce/consultanfce");
				gs.prodMT.setText("http://www.sefaz.mt.gov.br/nfce/consultanfce");
				gs.ChaveConHomoMT.setText("http://www.sefaz.mt.gov.br/nfce/consulta");
				gs.ChaveConProdMT.setText("http://www.sefaz.mt.gov.br/nfce/consulta");

				gs.homoRN.setText("http://hom.nfce.set.rn.gov.br/consultarNFCe.aspx");
				gs.prodRN.setText("http://nfce.set.rn.gov.br/consultarNFCe.aspx");
				gs.ChaveConHomoRN.setText("http://www.set.rn.gov.br/nfce/consulta");
				gs.ChaveConProdRN.setText("http://www.set.rn.gov.br/nfce/consulta");

				gs.homoRS.setText("https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx");
				gs.prodRS.setText("https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx");
				gs.ChaveConHomoRS.setText("http://www.sefaz.rs.gov.br/nfce/consulta");
				gs.ChaveConProdRS.setText("http://www.sefaz.rs.gov.br/nfce/consulta");

				gs.homoSE.setText("http://www.hom.nfe.se.gov.br/nfce/qrcode");
				gs.prodSE.setText("http://www.nfce.se.gov.br/nfce/qrcode");
				gs.ChaveConHomoSE.setText("http://www.hom.nfe.se.gov.br/nfce/consulta");
				gs.ChaveConProdSE.setText("http://www.nfce.se.gov.br/nfce/consulta");

				gs.homoSP.setText("https://www.homologacao.nfce.fazenda.sp.gov.br/qrcode");
				gs.prodSP.setText("https://www.nfce.fazenda.sp.gov.br/qrcode");
				gs.ChaveConHomoSP.setText("https://www.homologacao.nfce.fazenda.sp.gov.br/consulta");
				gs.ChaveConProdSP.setText("https://www.nfce.fazenda.sp.gov.br/consulta");

				gs.homoDF.setText("http://dec.fazenda.df.gov.br/ConsultarNFCe.aspx");
				gs.prodDF.setText("http://www.fazenda.df.gov.br/nfce/qrcode");
				gs.ChaveConHomoDF.setText("http://www.fazenda.df.gov.br/nfce/consulta");
				gs.ChaveConProdDF.setText("http://www.fazenda.df.gov.br/nfce/consulta");

				gs.homoRJ.setText("http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode");
				gs.prodRJ.setText("http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode");
				gs.ChaveConHomoRJ.setText("http://www.fazenda.rj.gov.br/nfce/consulta");
				gs.ChaveConProdRJ.setText("http://www.fazenda.rj.gov.br/nfce/consulta");

				gs.homoPR.setText("http://www.fazenda.pr.gov.br/nfce/qrcode");
				gs.prodPR.setText("http://www.fazenda.pr.gov.br/nfce/qrcode");
				gs.ChaveConHomoPR.setText("http://www.fazenda.pr.gov.br/nfce/consulta");
				gs.ChaveConProdPR.setText("http://www.fazenda.pr.gov.br/nfce/consulta");

				gs.homoPA.setText("https://appnfc.sefa.pa.gov.br/portal-homologacao/view/consultas/nfce/nfceForm.seam");
				// PA sets ChaveConHomoPA before prodPA, out of the order the other states use. The
				// saved values are the same either way.
				gs.ChaveConHomoPA.setText("https://appnfc.sefa.pa.gov.br/portal/view/consultas/nfce/nfceForm.seam");
				gs.prodPA.setText("http://www.sefa.pa.gov.br/nfce/consulta");
				gs.ChaveConProdPA.setText("http://www.sefa.pa.gov.br/nfce/consulta");

				//tags NODE Ide
				gs.cUF.setText("43");
				// These defaults fill the Ide node and are kept as text like the settings above;
				// "65" for Mod is written as given.
				gs.cNF.setText("17102544");
				// nNF 1 and Serie 1 are what gerarChaveAcesso pads into the key as 000000001 and
				// 001 on its regular branch.
				gs.nNF.setText("1");
				gs.natOP.setText("Venda");
				gs.indPag.setText("0");
				gs.Mod.setText("65");
				gs.Serie.setText("1");
				gs.tpNF.setText("1");
				gs.idDest.setText("1");
				// cMun in the DEST block below is set to this same value, 4321808; the two are
				// assigned separately.
				gs.cMunFG.setText("4321808");
				gs.tpImp.setText("4");
				// tpEmis 1 goes into the key as a single character, right after the padded nNF.
				gs.tpEmis.setText("1");
				gs.finNfe.setText("1");
				gs.indFinal.setText("1");
				gs.indPres.setText("1");
                gs.verProc.setText("1.0");
				gs.xJust.setText("Envio em contingencia por falha de comunicacao com servidor Sefaz");
				// ctgSerie and ctgNNF 0 parse to 0 in gerarChaveAcesso, which reads them only on
				// its contingency branch.
				gs.ctgSerie.setText("0");
				gs.ctgNNF.setText("0");

				// tag DEST
				gs.CNPJ.setText("11111111111111");
				// Eleven digits, the length of a CPF, while CNPJ above has fourteen.
				gs.CPF.setText("22222222222");
				// registrarInfoXmlAuxiliar fills xNome from o_em and the address elements below
				// from o_endem, and lerXmlAuxiliar reads them back under EMIT and EMIT/ENDEREMIT.
				// These elements therefore carry the emitter's values.
				gs.xNome.setText("Razao Social");
				gs.xLgr.setText("Logradouro");
				gs.Nro.setText("001");
				gs.xBairro.setText("Bairro");
				gs.cMun.setText("4321808");
				gs.xMun.setText("Municipio");
				// UF here is the address state, which registrarInfoXmlAuxiliar fills from o_endem.
				// It is a separate element from cUF above.
				gs.UF.setText("SP");
				// Eight digits, the length of a CEP.
				gs.CEP.setText("11111111");

				// tag EMIT
				gs.IE.setText("11111111111111");
				gs.CRT.setText("1");	//1-Simples Nacional, 2-Simples Nacional - excesso de sublimite, 3-Regime Normal e 4-MEI

				// tag Prod
				gs.NCM.setText("01061200");
				// NCM, CFOP and indTot match the PROD fallbacks in lerXmlAuxiliar. The other
				// product elements read there fall back to ''.
				gs.CFOP.setText("5102");
				gs.indTot.setText("1");

				// tag Impostos
				gs.orig.setText("0");
				// orig 0, CST 00 and modBC 3 match the ICMS00 fallbacks in lerXmlAuxiliar. ICMS00
				// is the one ICMS group whose fallbacks are not empty.
				gs.CST.setText("00");
				gs.modBC.setText("3");
				
				// Runs only after every setText, so the saved FRAMEWORKGNE tree carries all the
				// defaults set above; moving it earlier would write a partly filled file.
				Utils.gravarArquivoXml(gs.FRAMEWORKGNE, "GNE_Framework.xml");

	}
		}
	}


    /*
     * Reads the GNE configuration XML (GNE_Framework.xml) and copies its values
     * into the auxiliary objects.
     */


    public static void lerXmlAuxiliar()
    {
        // && binds tighter than ||. The body therefore runs when the printer, tax law message, cNF
        // and CNPJ values are all blank, or whenever Utils.bLerGNE is true, whatever the holders
        // contain. Otherwise the call returns at once and every holder keeps its values, so a
        // second call with filled holders costs nothing and reads nothing from disk.
        if ((o_c.getImpressora().trim().isEmpty()) && (o_n.getMsgLeiImposto().trim().isEmpty())
                && (o_i.getcNF().trim().isEmpty()) && (o_em.getCNPJ().trim().isEmpty()) || (Utils.bLerGNE))
        {
            // The builder and document are local, so every read that passes the test parses the
            // file from disk again.
            SAXBuilder builder = new SAXBuilder();
            File xmlMap;
            Document doc = null;
            Xml_ElementosEnvioNFCe gs_danfe = (Xml_ElementosEnvioNFCe)Objetos.getInstance(42);

            try
            {
                // Unlike in GerarXmlAuxiliar, a failure at the second path is not caught here. It
                // goes to the outer catch, which writes the holders to the file and then reads
                // again.
                try {
                    xmlMap = new File("/storage/extSdCard", "GNE_Framework.xml");
                    doc = builder.build(xmlMap);
                } catch (Exception e) {
                    xmlMap = new File(Environment.getExternalStorageDirectory(), "GNE_Framework.xml");
                    doc = builder.build(xmlMap);
                }

                // Each group below is found as a direct child of the root: CONFIGURACAO, NFCE,
                // URLS, IDE, EMIT, PROD, infRespTec and IMPOSTO. If one is missing, getChild
                // returns null, the first call on it throws, and the catch at the end takes over,
                // after every group read before it has already been applied to the holders.
                Element gne = doc.getRootElement();

                // ESCOLHA IMPOSTOS
                Utils.escolha_cofins = "";
                // The four choices are cleared before the tax groups are read. Each check below
                // runs only while its choice is still empty, so the first group with content in
                // each tax is the one recorded.
                Utils.escolha_icms = "";
                Utils.escolha_iss = "";
                Utils.escolha_pis = "";

                Element listaConfiguracao = gne.getChild("CONFIGURACAO");
                // Each value is the child's text, or the fallback after ? when the child is
                // absent, and getChildText is called a second time to fetch the value. A child
                // that is present but empty gives '' rather than the fallback, so an empty EmpPK
                // element and a missing one both end as '', while an empty Modelo stays '' instead
                // of NFC-e.
                o_c.setEmpPK(listaConfiguracao.getChildText("EmpPK") == null ? "" : listaConfiguracao.getChildText("EmpPK"));
                o_c.setEmpCK(listaConfiguracao.getChildText("EmpCK") == null ? "" : listaConfiguracao.getChildText("EmpCK"));
                // EmpCO falls back to 001, the same string GerarXmlAuxiliar writes.
                o_c.setEmpCO(listaConfiguracao.getChildText("EmpCO") == null ? "001" : listaConfiguracao.getChildText("EmpCO"));
                o_c.setModelo(listaConfiguracao.getChildText("Modelo") == null ? "NFC-e" : listaConfiguracao.getChildText("Modelo"));
                o_c.setTipoNF(listaConfiguracao.getChildText("TipoNF") == null ? "1" : listaConfiguracao.getChildText("TipoNF"));
                o_c.setTipoAmbiente(listaConfiguracao.getChildText("TipoAmbiente") == null ? "3" : listaConfiguracao.getChildText("TipoAmbiente"));
                o_c.setEstadoCFe(listaConfiguracao.getChildText("EstadoCFe") == null ? "0" : listaConfiguracao.getChildText("EstadoCFe"));
                // Impressora is one of the four values tested at the top. Once it holds non-blank
                // text, later calls skip the read unless Utils.bLerGNE is set.
                o_c.setImpressora(listaConfiguracao.getChildText("Impressora") == null ? "TELLEVIA" : listaConfiguracao.getChildText("Impressora"));
                o_c.setIdToken(listaConfiguracao.getChildText("IdToken") == null ? "000001" : listaConfiguracao.getChildText("IdToken"));
                o_c.setToken(listaConfiguracao.getChildText("Token") == null ? "0000011111111120140001" : listaConfiguracao.getChildText("Token"));
                o_c.setCancInutiliza(listaConfiguracao.getChildText("CancInutilizaAutomatico") == null ? "1" : listaConfiguracao.getChildText("CancInutilizaAutomatico"));
                o_c.setSalvarPDF(listaConfiguracao.getChildText("SalvarDanfePDF") == null ? "0" : listaConfiguracao.getChildText("SalvarDanfePDF"));
                o_c.setSalvarXML(listaConfiguracao.getChildText("SalvarXMLPDF") == null ? "0" : listaConfiguracao.getChildText("SalvarXMLPDF"));
                // The element read here is HistoricoXML with a capital H. registrarInfoXmlAuxiliar
                // writes the same value back through gs.historicoXML.
                o_c.setHistoricoXML(listaConfiguracao.getChildText("HistoricoXML") == null ? "0" : listaConfiguracao.getChildText("HistoricoXML"));
                o_c.setLayoutImpressao(listaConfiguracao.getChildText("LayoutImpressao") == null ? "0" : listaConfiguracao.getChildText("LayoutImpressao"));
                o_c.setImpCompleta(listaConfiguracao.getChildText("ImpressaoCompleta") == null ? "1" : listaConfiguracao.getChildText("ImpressaoCompleta"));
                o_c.setAjustarValor(listaConfiguracao.getChildText("AjustarValorFPgto") == null ? "0" : listaConfiguracao.getChildText("AjustarValorFPgto"));
                o_c.setNumAuto(listaConfiguracao.getChildText("NumeracaoAutomatica") == null ? "1" : listaConfiguracao.getChildText("NumeracaoAutomatica"));
                o_c.setQrcodeBMP(listaConfiguracao.getChildText("QrcodeBMP") == null ? "0" : listaConfiguracao.getChildText("QrcodeBMP"));
                o_c.setAvisoCont(listaConfiguracao.getChildText("AvisoContingencia") == null ? "0" : listaConfiguracao.getChildText("AvisoContingencia"));
                o_c.setHabSat(listaConfiguracao.getChildText("HabilitarSAT") == null ? "0" : listaConfiguracao.getChildText("HabilitarSAT"));
                o_c.setEndServ(listaConfiguracao.getChildText("EnderecoServidor") == null ? "" : listaConfiguracao.getChildText("EnderecoServidor"));
                // This value comes from TrocoUltimaNFCe and goes back into the file through
                // gs.trocoNFCe.
                o_c.setTroco(listaConfiguracao.getChildText("TrocoUltimaNFCe") == null ? "0" : listaConfiguracao.getChildText("TrocoUltimaNFCe"));
                // EMAIL is nested in CONFIGURACAO, and getChild runs again for each of its four
                // values. A file without it throws at this line, before any mail value is set.
                o_e.setServidor(listaConfiguracao.getChild("EMAIL").getChildText("ServidorSMTP") == null ? "" : listaConfiguracao.getChild("EMAIL").getChildText("ServidorSMTP"));
                o_e.setConta(listaConfiguracao.getChild("EMAIL").getChildText("Conta") == null ? "" : listaConfiguracao.getChild("EMAIL").getChildText("Conta"));
                o_e.setSenha(listaConfiguracao.getChild("EMAIL").getChildText("Senha") == null ? "" : listaConfiguracao.getChild("EMAIL").getChildText("Senha"));
                o_e.setPorta(listaConfiguracao.getChild("EMAIL").getChildText("Porta") == null ? "" : listaConfiguracao.getChild("EMAIL").getChildText("Porta"));
                // ArredondarTruncar falls back to A, the value GerarXmlAuxiliar also writes.
                o_c.setArredondarTruncar(listaConfiguracao.getChildText("ArredondarTruncar") == null ? "A" : listaConfiguracao.getChildText("ArredondarTruncar"));
                o_c.setLocalArquivos(listaConfiguracao.getChildText("LocalArquivos") == null ? "" : listaConfiguracao.getChildText("LocalArquivos"));
                o_c.setLocalLogo(listaConfiguracao.getChildText("LocalLogo") == null ? "" : listaConfiguracao.getChildText("LocalLogo"));
                // VersaoQRCode falls back to '', unlike the 2 that GerarXmlAuxiliar writes.
                o_c.setVersaoQRCode(listaConfiguracao.getChildText("VersaoQRCode") == null ? "" : listaConfiguracao.getChildText("VersaoQRCode"));
                // The null test here is on the NT element, not on its text. With NT absent the
                // version is 0. With NT present but lacking VersaoNT, getChildText returns null
                // and setVersaoNT receives that null.
                o_ntAuxi.setVersaoNT(listaConfiguracao.getChild("NT") == null ? "0" : listaConfiguracao.getChild("NT").getChildText("VersaoNT"));
                // SerieContingencia falls back to N, the same value GerarXmlAuxiliar writes.
                o_c.setSerieContingencia(listaConfiguracao.getChildText("SerieContingencia") == null ? "N" : listaConfiguracao.getChildText("SerieContingencia"));

                // NFCE holds ChaveAcesso, ProtocoloAutorizacao and urlQRCode, each falling back to
                // '', followed by the contingency settings and two nested groups.
                Element listaNfce = gne.getChild("NFCE");
                o_n.setChaveAcesso(listaNfce.getChildText("ChaveAcesso") == null ? "" : listaNfce.getChildText("ChaveAcesso"));
                o_n.setProtocolo(listaNfce.getChildText("ProtocoloAutorizacao") == null ? "" : listaNfce.getChildText("ProtocoloAutorizacao"));
                o_n.setUrlQRCode(listaNfce.getChildText("urlQRCode") == null ? "" : listaNfce.getChildText("urlQRCode"));
                // This message is another of the four values tested at the top, and its fallback
                // is the same text GerarXmlAuxiliar writes.
                o_n.setMsgLeiImposto(listaNfce.getChildText("MsgLeiDoImposto") == null ? "Informacao dos Tributos Totais Incidentes (Lei Federal 12.741/2012)" : listaNfce.getChildText("MsgLeiDoImposto"));
                o_n.setNaoReenvioCont(listaNfce.getChildText("NaoReenvioCont") == null ? "0" : listaNfce.getChildText("NaoReenvioCont"));
                o_n.setEmissaoOff(listaNfce.getChildText("EmissaoOffLine") == null ? "0" : listaNfce.getChildText("EmissaoOffLine"));
                // RangeCtg falls back to the same two-number string GerarXmlAuxiliar writes.
                o_n.setRangeCtg(listaNfce.getChildText("RangeCtg") == null ? "890;989" : listaNfce.getChildText("RangeCtg"));
                // MSGPROMOCIONAL is nested in NFCE, not under the root, and getChild runs again
                // for each of its three values.
                o_m.setImprimir(listaNfce.getChild("MSGPROMOCIONAL").getChildText("Imprimir") == null ? "0" : listaNfce.getChild("MSGPROMOCIONAL").getChildText("Imprimir"));
                o_m.setTitulo(listaNfce.getChild("MSGPROMOCIONAL").getChildText("Titulo") == null ? "Mensagem Promocional" : listaNfce.getChild("MSGPROMOCIONAL").getChildText("Titulo"));
                o_m.setQtdLinhas(listaNfce.getChild("MSGPROMOCIONAL").getChildText("QtdLinhas") == null ? "4" : listaNfce.getChild("MSGPROMOCIONAL").getChildText("QtdLinhas"));

                // This local hides the static o_imp for the rest of the method. Both come from
                // getInstance(73), so they are the same object unless the static field has been
                // reassigned.
                LeiImposto o_imp = (LeiImposto)Objetos.getInstance(73);
                // LEIDOIMPOSTO is nested in NFCE as well, and each of its four values is looked up
                // through it again.
                o_imp.setHabilitar(listaNfce.getChild("LEIDOIMPOSTO").getChildText("Habilitar") == null ? "0" : listaNfce.getChild("LEIDOIMPOSTO").getChildText("Habilitar"));
                o_imp.setColunasArq(listaNfce.getChild("LEIDOIMPOSTO").getChildText("ColunasArquivo") == null ? "0;4;5;6;7;1" : listaNfce.getChild("LEIDOIMPOSTO").getChildText("ColunasArquivo"));
                o_imp.setLocalArq(listaNfce.getChild("LEIDOIMPOSTO").getChildText("LocalArquivoNCM") == null ? "INTERNO/IBPTAX.csv" : listaNfce.getChild("LEIDOIMPOSTO").getChildText("LocalArquivoNCM"));
                o_imp.setSepadorArq(listaNfce.getChild("LEIDOIMPOSTO").getChildText("SeparadorArquivo") == null ? ";" : listaNfce.getChild("LEIDOIMPOSTO").getChildText("SeparadorArquivo"));

                // Each state is looked up as a child of URLS by its two-letter code. A missing
                // state element throws at its first line, after the states before it have already
                // been set.
                Element listaUrls = gne.getChild("URLS");
                // Only AC, AM, DF, MA, MT, RJ, RN, RS, SE and SP have non-empty fallbacks for
                // Homologacao and Producao, and only AM has them for the two key lookup values.
                // Every other fallback in this block is ''.
                o_ac.setHomoAC(listaUrls.getChild("AC").getChildText("Homologacao") == null ? "http://hml.sefaznet.ac.gov.br" : listaUrls.getChild("AC").getChildText("Homologacao"));
                o_ac.setProdAC(listaUrls.getChild("AC").getChildText("Producao") == null ? "http://www.sefaznet.ac.gov.br/nfe/NFe.jsp?opc=3" : listaUrls.getChild("AC").getChildText("Producao"));
                o_ac.setChaveConHomoAC(listaUrls.getChild("AC").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("AC").getChildText("ChaveConsultaHomologacao"));
                o_ac.setChaveConProdAC(listaUrls.getChild("AC").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("AC").getChildText("ChaveConsultaProducao"));
                o_al.setHomoAL(listaUrls.getChild("AL").getChildText("Homologacao") == null ? "" : listaUrls.getChild("AL").getChildText("Homologacao"));
                o_al.setProdAL(listaUrls.getChild("AL").getChildText("Producao") == null ? "" : listaUrls.getChild("AL").getChildText("Producao"));
                o_al.setChaveConHomoAL(listaUrls.getChild("AL").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("AL").getChildText("ChaveConsultaHomologacao"));
                o_al.setChaveConProdAL(listaUrls.getChild("AL").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("AL").getChildText("ChaveConsultaProducao"));
                o_ap.setHomoAP(listaUrls.getChild("AP").getChildText("Homologacao") == null ? "" : listaUrls.getChild("AP").getChildText("Homologacao"));
                o_ap.setProdAP(listaUrls.getChild("AP").getChildText("Producao") == null ? "" : listaUrls.getChild("AP").getChildText("Producao"));
                o_ap.setChaveConHomoAP(listaUrls.getChild("AP").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("AP").getChildText("ChaveConsultaHomologacao"));
                o_ap.setChaveConProdAP(listaUrls.getChild("AP").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("AP").getChildText("ChaveConsultaProducao"));
                // AM is the one state whose four values all have non-empty fallbacks.
                o_am.setHomoAM(listaUrls.getChild("AM").getChildText("Homologacao") == null ? "http://homnfce.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp" : listaUrls.getChild("AM").getChildText("Homologacao"));
                o_am.setProdAM(listaUrls.getChild("AM").getChildText("Producao") == null ? "http://sistemas.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp" : listaUrls.getChild("AM").getChildText("Producao"));
                o_am.setChaveConHomoAM(listaUrls.getChild("AM").getChildText("ChaveConsultaHomologacao") == null ? "http://homnfce.sefaz.am.gov.br/nfceweb/formConsulta.do" : listaUrls.getChild("AM").getChildText("ChaveConsultaHomologacao"));
                o_am.setChaveConProdAM(listaUrls.getChild("AM").getChildText("ChaveConsultaProducao") == null ? "http://sistemas.sefaz.am.gov.br/nfceweb/formConsulta.do" : listaUrls.getChild("AM").getChildText("ChaveConsultaProducao"));
                o_ba.setHomoBA(listaUrls.getChild("BA").getChildText("Homologacao") == null ? "" : listaUrls.getChild("BA").getChildText("Homologacao"));
                o_ba.setProdBA(listaUrls.getChild("BA").getChildText("Producao") == null ? "" : listaUrls.getChild("BA").getChildText("Producao"));
                o_ba.setChaveConHomoBA(listaUrls.getChild("BA").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("BA").getChildText("ChaveConsultaHomologacao"));
                o_ba.setChaveConProdBA(listaUrls.getChild("BA").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("BA").getChildText("ChaveConsultaProducao"));
                o_ce.setHomoCE(listaUrls.getChild("CE").getChildText("Homologacao") == null ? "" : listaUrls.getChild("CE").getChildText("Homologacao"));
                o_ce.setProdCE(listaUrls.getChild("CE").getChildText("Producao") == null ? "" : listaUrls.getChild("CE").getChildText("Producao"));
                o_ce.setChaveConHomoCE(listaUrls.getChild("CE").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("CE").getChildText("ChaveConsultaHomologacao"));
                o_ce.setChaveConProdCE(listaUrls.getChild("CE").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("CE").getChildText("ChaveConsultaProducao"));
                // DF falls back to one text for both Homologacao and Producao.
                o_df.setHomoDF(listaUrls.getChild("DF").getChildText("Homologacao") == null ? "http://dec.fazenda.df.gov.br/ConsultarNFCe.aspx" : listaUrls.getChild("DF").getChildText("Homologacao"));
                o_df.setProdDF(listaUrls.getChild("DF").getChildText("Producao") == null ? "http://dec.fazenda.df.gov.br/ConsultarNFCe.aspx" : listaUrls.getChild("DF").getChildText("Producao"));
                o_df.setChaveConHomoDF(listaUrls.getChild("DF").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("DF").getChildText("ChaveConsultaHomologacao"));
                o_df.setChaveConProdDF(listaUrls.getChild("DF").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("DF").getChildText("ChaveConsultaProducao"));
                o_es.setHomoES(listaUrls.getChild("ES").getChildText("Homologacao") == null ? "" : listaUrls.getChild("ES").getChildText("Homologacao"));
                o_es.setProdES(listaUrls.getChild("ES").getChildText("Producao") == null ? "" : listaUrls.getChild("ES").getChildText("Producao"));
                o_es.setChaveConHomoES(listaUrls.getChild("ES").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("ES").getChildText("ChaveConsultaHomologacao"));
                o_es.setChaveConProdES(listaUrls.getChild("ES").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("ES").getChildText("ChaveConsultaProducao"));
                o_go.setHomoGO(listaUrls.getChild("GO").getChildText("Homologacao") == null ? "" : listaUrls.getChild("GO").getChildText("Homologacao"));
                o_go.setProdGO(listaUrls.getChild("GO").getChildText("Producao") == null ? "" : listaUrls.getChild("GO").getChildText("Producao"));
                o_go.setChaveConHomoGO(listaUrls.getChild("GO").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("GO").getChildText("ChaveConsultaHomologacao"));
                o_go.setChaveConProdGO(listaUrls.getChild("GO").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("GO").getChildText("ChaveConsultaProducao"));
                o_ma.setHomoMA(listaUrls.getChild("MA").getChildText("Homologacao") == null ? "http://www.hom.nfce.sefaz.ma.gov.br/portal/consultarNFCe.jsp" : listaUrls.getChild("MA").getChildText("Homologacao"));
                o_ma.setProdMA(listaUrls.getChild("MA").getChildText("Producao") == null ? "http://www.nfce.sefaz.ma.gov.br/portal/consultarNFCe.jsp" : listaUrls.getChild("MA").getChildText("Producao"));
                o_ma.setChaveConHomoMA(listaUrls.getChild("MA").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("MA").getChildText("ChaveConsultaHomologacao"));
                o_ma.setChaveConProdMA(listaUrls.getChild("MA").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("MA").getChildText("ChaveConsultaProducao"));
                o_mt.setHomoMT(listaUrls.getChild("MT").getChildText("Homologacao") == null ? "http://homologacao.sefaz.mt.gov.br/nfce/consultanfce" : listaUrls.getChild("MT").getChildText("Homologacao"));
                o_mt.setProdMT(listaUrls.getChild("MT").getChildText("Producao") == null ? "http://www.sefaz.mt.gov.br/nfce/consultanfce" : listaUrls.getChild("MT").getChildText("Producao"));
                o_mt.setChaveConHomoMT(listaUrls.getChild("MT").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("MT").getChildText("ChaveConsultaHomologacao"));
                o_mt.setChaveConProdMT(listaUrls.getChild("MT").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("MT").getChildText("ChaveConsultaProducao"));
                o_ms.setHomoMS(listaUrls.getChild("MS").getChildText("Homologacao") == null ? "" : listaUrls.getChild("MS").getChildText("Homologacao"));
                o_ms.setProdMS(listaUrls.getChild("MS").getChildText("Producao") == null ? "" : listaUrls.getChild("MS").getChildText("Producao"));
                o_ms.setChaveConHomoMS(listaUrls.getChild("MS").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("MS").getChildText("ChaveConsultaHomologacao"));
                o_ms.setChaveConProdMS(listaUrls.getChild("MS").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("MS").getChildText("ChaveConsultaProducao"));
                o_mg.setHomoMG(listaUrls.getChild("MG").getChildText("Homologacao") == null ? "" : listaUrls.getChild("MG").getChildText("Homologacao"));
                o_mg.setProdMG(listaUrls.getChild("MG").getChildText("Producao") == null ? "" : listaUrls.getChild("MG").getChildText("Producao"));
                o_mg.setChaveConHomoMG(listaUrls.getChild("MG").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("MG").getChildText("ChaveConsultaHomologacao"));
                o_mg.setChaveConProdMG(listaUrls.getChild("MG").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("MG").getChildText("ChaveConsultaProducao"));
                o_pr.setHomoPR(listaUrls.getChild("PR").getChildText("Homologacao") == null ? "" : listaUrls.getChild("PR").getChildText("Homologacao"));
                o_pr.setProdPR(listaUrls.getChild("PR").getChildText("Producao") == null ? "" : listaUrls.getChild("PR").getChildText("Producao"));
                o_pr.setChaveConHomoPR(listaUrls.getChild("PR").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("PR").getChildText("ChaveConsultaHomologacao"));
                o_pr.setChaveConProdPR(listaUrls.getChild("PR").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("PR").getChildText("ChaveConsultaProducao"));
                o_pb.setHomoPB(listaUrls.getChild("PB").getChildText("Homologacao") == null ? "" : listaUrls.getChild("PB").getChildText("Homologacao"));
                o_pb.setProdPB(listaUrls.getChild("PB").getChildText("Producao") == null ? "" : listaUrls.getChild("PB").getChildText("Producao"));
                o_pb.setChaveConHomoPB(listaUrls.getChild("PB").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("PB").getChildText("ChaveConsultaHomologacao"));
                o_pb.setChaveConProdPB(listaUrls.getChild("PB").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("PB").getChildText("ChaveConsultaProducao"));
                o_pa.setHomoPA(listaUrls.getChild("PA").getChildText("Homologacao") == null ? "" : listaUrls.getChild("PA").getChildText("Homologacao"));
                o_pa.setProdPA(listaUrls.getChild("PA").getChildText("Producao") == null ? "" : listaUrls.getChild("PA").getChildText("Producao"));
                o_pa.setChaveConHomoPA(listaUrls.getChild("PA").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("PA").getChildText("ChaveConsultaHomologacao"));
                o_pa.setChaveConProdPA(listaUrls.getChild("PA").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("PA").getChildText("ChaveConsultaProducao"));
                o_pe.setHomoPE(listaUrls.getChild("PE").getChildText("Homologacao") == null ? "" : listaUrls.getChild("PE").getChildText("Homologacao"));
                o_pe.setProdPE(listaUrls.getChild("PE").getChildText("Producao") == null ? "" : listaUrls.getChild("PE").getChildText("Producao"));
                o_pe.setChaveConHomoPE(listaUrls.getChild("PE").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("PE").getChildText("ChaveConsultaHomologacao"));
                o_pe.setChaveConProdPE(listaUrls.getChild("PE").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("PE").getChildText("ChaveConsultaProducao"));
                o_pi.setHomoPI(listaUrls.getChild("PI").getChildText("Homologacao") == null ? "" : listaUrls.getChild("PI").getChildText("Homologacao"));
                o_pi.setProdPI(listaUrls.getChild("PI").getChildText("Producao") == null ? "" : listaUrls.getChild("PI").getChildText("Producao"));
                o_pi.setChaveConHomoPI(listaUrls.getChild("PI").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("PI").getChildText("ChaveConsultaHomologacao"));
                o_pi.setChaveConProdPI(listaUrls.getChild("PI").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("PI").getChildText("ChaveConsultaProducao"));
                // RJ, and RS below, also fall back to one text for both Homologacao and Producao.
                o_rj.setHomoRJ(listaUrls.getChild("RJ").getChildText("Homologacao") == null ? "http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode" : listaUrls.getChild("RJ").getChildText("Homologacao"));
                o_rj.setProdRJ(listaUrls.getChild("RJ").getChildText("Producao") == null ? "http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode" : listaUrls.getChild("RJ").getChildText("Producao"));
                o_rj.setChaveConHomoRJ(listaUrls.getChild("RJ").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("RJ").getChildText("ChaveConsultaHomologacao"));
                o_rj.setChaveConProdRJ(listaUrls.getChild("RJ").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("RJ").getChildText("ChaveConsultaProducao"));
                o_rn.setHomoRN(listaUrls.getChild("RN").getChildText("Homologacao") == null ? "http://nfce.set.rn.gov.br/portalDFE/NFCe/ConsultaNFCe.aspx" : listaUrls.getChild("RN").getChildText("Homologacao"));
                o_rn.setProdRN(listaUrls.getChild("RN").getChildText("Producao") == null ? "http://www.nfe.rn.gov.br/portal/consultarNFCe.jsp" : listaUrls.getChild("RN").getChildText("Producao"));
                o_rn.setChaveConHomoRN(listaUrls.getChild("RN").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("RN").getChildText("ChaveConsultaHomologacao"));
                o_rn.setChaveConProdRN(listaUrls.getChild("RN").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("RN").getChildText("ChaveConsultaProducao"));
                o_rs.setHomoRS(listaUrls.getChild("RS").getChildText("Homologacao") == null ? "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx" : listaUrls.getChild("RS").getChildText("Homologacao"));
                o_rs.setProdRS(listaUrls.getChild("RS").getChildText("Producao") == null ? "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx" : listaUrls.getChild("RS").getChildText("Producao"));
                o_rs.setChaveConHomoRS(listaUrls.getChild("RS").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("RS").getChildText("ChaveConsultaHomologacao"));
                o_rs.setChaveConProdRS(listaUrls.getChild("RS").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("RS").getChildText("ChaveConsultaProducao"));
                o_ro.setHomoRO(listaUrls.getChild("RO").getChildText("Homologacao") == null ? "" : listaUrls.getChild("RO").getChildText("Homologacao"));
                o_ro.setProdRO(listaUrls.getChild("RO").getChildText("Producao") == null ? "" : listaUrls.getChild("RO").getChildText("Producao"));
                o_ro.setChaveConHomoRO(listaUrls.getChild("RO").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("RO").getChildText("ChaveConsultaHomologacao"));
                o_ro.setChaveConProdRO(listaUrls.getChild("RO").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("RO").getChildText("ChaveConsultaProducao"));
                o_rr.setHomoRR(listaUrls.getChild("RR").getChildText("Homologacao") == null ? "" : listaUrls.getChild("RR").getChildText("Homologacao"));
                o_rr.setProdRR(listaUrls.getChild("RR").getChildText("Producao") == null ? "" : listaUrls.getChild("RR").getChildText("Producao"));
                o_rr.setChaveConHomoRR(listaUrls.getChild("RR").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("RR").getChildText("ChaveConsultaHomologacao"));
                o_rr.setChaveConProdRR(listaUrls.getChild("RR").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("RR").getChildText("ChaveConsultaProducao"));
                o_sc.setHomoSC(listaUrls.getChild("SC").getChildText("Homologacao") == null ? "" : listaUrls.getChild("SC").getChildText("Homologacao"));
                o_sc.setProdSC(listaUrls.getChild("SC").getChildText("Producao") == null ? "" : listaUrls.getChild("SC").getChildText("Producao"));
                o_sc.setChaveConHomoSC(listaUrls.getChild("SC").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("SC").getChildText("ChaveConsultaHomologacao"));
                o_sc.setChaveConProdSC(listaUrls.getChild("SC").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("SC").getChildText("ChaveConsultaProducao"));
                o_se.setHomoSE(listaUrls.getChild("SE").getChildText("Homologacao") == null ? "http://www.hom.nfe.se.gov.br/portal/consultarNFCe.jsp" : listaUrls.getChild("SE").getChildText("Homologacao"));
                o_se.setProdSE(listaUrls.getChild("SE").getChildText("Producao") == null ? "http://www.nfe.se.gov.br/portal/consultarNFCe.jsp" : listaUrls.getChild("SE").getChildText("Producao"));
                o_se.setChaveConHomoSE(listaUrls.getChild("SE").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("SE").getChildText("ChaveConsultaHomologacao"));
                o_se.setChaveConProdSE(listaUrls.getChild("SE").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("SE").getChildText("ChaveConsultaProducao"));
                o_sp.setHomoSP(listaUrls.getChild("SP").getChildText("Homologacao") == null ? "https://www.homologacao.nfce.fazenda.sp.gov.br/NFCeConsultaPublica/Paginas/ConsultaQRCode.aspx" : listaUrls.getChild("SP").getChildText("Homologacao"));
                o_sp.setProdSP(listaUrls.getChild("SP").getChildText("Producao") == null ? "https://www.nfce.fazenda.sp.gov.br/NFCeConsultaPublica/Paginas/ConsultaQRCode.aspx" : listaUrls.getChild("SP").getChildText("Producao"));
                o_sp.setChaveConHomoSP(listaUrls.getChild("SP").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("SP").getChildText("ChaveConsultaHomologacao"));
                o_sp.setChaveConProdSP(listaUrls.getChild("SP").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("SP").getChildText("ChaveConsultaProducao"));
                o_to.setHomoTO(listaUrls.getChild("TO").getChildText("Homologacao") == null ? "" : listaUrls.getChild("TO").getChildText("Homologacao"));
                o_to.setProdTO(listaUrls.getChild("TO").getChildText("Producao") == null ? "" : listaUrls.getChild("TO").getChildText("Producao"));
                o_to.setChaveConHomoTO(listaUrls.getChild("TO").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("TO").getChildText("ChaveConsultaHomologacao"));
                o_to.setChaveConProdTO(listaUrls.getChild("TO").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("TO").getChildText("ChaveConsultaProducao"));

                // The IDE fallbacks repeat the values GerarXmlAuxiliar writes, such as nNF 1,
                // Serie 1 and tpEmis 1.
                Element listaIde = gne.getChild("IDE");
                o_i.setcUF(listaIde.getChildText("cUF") == null ? "43" : listaIde.getChildText("cUF"));
                // cNF is the third value tested at the top. gerarChaveAcesso does not read it; it
                // computes its own code and stores that under IDE\cNF through
                // Utils.RegAlterarValor.
                o_i.setcNF(listaIde.getChildText("cNF") == null ? "17102544" : listaIde.getChildText("cNF"));
                // nNF, Serie and tpEmis feed gerarChaveAcesso, which parses nNF and Serie with
                // Integer.valueOf, so they must hold decimal digits whenever a key is built.
                o_i.setnNF(listaIde.getChildText("nNF") == null ? "1" : listaIde.getChildText("nNF"));
                o_i.setNatOP(listaIde.getChildText("natOP") == null ? "Venda" : listaIde.getChildText("natOP"));
                o_i.setIndPag(listaIde.getChildText("indPag") == null ? "0" : listaIde.getChildText("indPag"));
                o_i.setMod(listaIde.getChildText("Mod") == null ? "65" : listaIde.getChildText("Mod"));
                o_i.setSerie(listaIde.getChildText("Serie") == null ? "1" : listaIde.getChildText("Serie"));
                o_i.setTpNF(listaIde.getChildText("tpNF") == null ? "1" : listaIde.getChildText("tpNF"));
                o_i.setIdDest(listaIde.getChildText("idDest") == null ? "1" : listaIde.getChildText("idDest"));
                o_i.setcMunFG(listaIde.getChildText("cMunFG") == null ? "4321808" : listaIde.getChildText("cMunFG"));
                o_i.setTpImp(listaIde.getChildText("tpImp") == null ? "4" : listaIde.getChildText("tpImp"));
                o_i.setTpEmis(listaIde.getChildText("tpEmis") == null ? "1" : listaIde.getChildText("tpEmis"));
                o_i.setFinNfe(listaIde.getChildText("finNfe") == null ? "1" : listaIde.getChildText("finNfe"));
                o_i.setIndFinal(listaIde.getChildText("indFinal") == null ? "1" : listaIde.getChildText("indFinal"));
                o_i.setIndPres(listaIde.getChildText("indPres") == null ? "1" : listaIde.getChildText("indPres"));
                o_i.setVerProc(listaIde.getChildText("verProc") == null ? "1.0" : listaIde.getChildText("verProc"));
                o_i.setxJust(listaIde.getChildText("xJust") == null ? "Envio em contingencia por falha de comunicacao com servidor Sefaz" : listaIde.getChildText("xJust"));
                // ctgSerie and ctgNNF fall back to 0 and are parsed only on the contingency branch
                // of gerarChaveAcesso.
                o_i.setCtgSerie(listaIde.getChildText("ctgSerie") == null ? "0" : listaIde.getChildText("ctgSerie"));
                o_i.setCtgNNF(listaIde.getChildText("ctgNNF") == null ? "0" : listaIde.getChildText("ctgNNF"));

                Element listaEmit = gne.getChild("EMIT");
                // CNPJ is the fourth value tested at the top, and gerarChaveAcesso places it in
                // the key right after the year and month.
                o_em.setCNPJ(listaEmit.getChildText("CNPJ") == null ? "11111111111111" : listaEmit.getChildText("CNPJ"));
                o_em.setCPF(listaEmit.getChildText("CPF") == null ? "22222222222" : listaEmit.getChildText("CPF"));
                o_em.setxNome(listaEmit.getChildText("xNome") == null ? "Razao Social" : listaEmit.getChildText("xNome"));
                o_em.setIE(listaEmit.getChildText("IE") == null ? "11111111111111" : listaEmit.getChildText("IE"));
                // IM is the only EMIT value here whose fallback is ''.
                o_em.setIM(listaEmit.getChildText("IM") == null ? "" : listaEmit.getChildText("IM"));
                o_em.setCRT(listaEmit.getChildText("CRT") == null ? "1" : listaEmit.getChildText("CRT"));
                // ENDEREMIT is nested in EMIT and looked up again for each value. Its fallbacks
                // match the defaults GerarXmlAuxiliar writes.
                o_endem.setxLgr(listaEmit.getChild("ENDEREMIT").getChildText("xLgr") == null ? "Logradouro" : listaEmit.getChild("ENDEREMIT").getChildText("xLgr"));
                o_endem.setNro(listaEmit.getChild("ENDEREMIT").getChildText("Nro") == null ? "001" : listaEmit.getChild("ENDEREMIT").getChildText("Nro"));
                o_endem.setxBairro(listaEmit.getChild("ENDEREMIT").getChildText("xBairro") == null ? "Bairro" : listaEmit.getChild("ENDEREMIT").getChildText("xBairro"));
                o_endem.setcMun(listaEmit.getChild("ENDEREMIT").getChildText("cMun") == null ? "4321808" : listaEmit.getChild("ENDEREMIT").getChildText("cMun"));
                o_endem.setxMun(listaEmit.getChild("ENDEREMIT").getChildText("xMun") == null ? "Municipio" : listaEmit.getChild("ENDEREMIT").getChildText("xMun"));
                o_endem.setUF(listaEmit.getChild("ENDEREMIT").getChildText("UF") == null ? "SP" : listaEmit.getChild("ENDEREMIT").getChildText("UF"));
                o_endem.setCEP(listaEmit.getChild("ENDEREMIT").getChildText("CEP") == null ? "11111111" : listaEmit.getChild("ENDEREMIT").getChildText("CEP"));

                Element listaProd = gne.getChild("PROD");
                // NCM, CFOP and indTot have non-empty fallbacks, while CEST, indEscala, CNPJFab,
                // cBenef, cEAN and cEANTrib fall back to ''.
                o_p.setNCM(listaProd.getChildText("NCM") == null ? "01061200" : listaProd.getChildText("NCM"));
                o_p.setCEST(listaProd.getChildText("CEST") == null ? "" : listaProd.getChildText("CEST"));
                o_p.setIndEscala(listaProd.getChildText("indEscala") == null ? "" : listaProd.getChildText("indEscala"));
                o_p.setCNPJFab(listaProd.getChildText("CNPJFab") == null ? "" : listaProd.getChildText("CNPJFab"));
                o_p.setcBenef(listaProd.getChildText("cBenef") == null ? "" : listaProd.getChildText("cBenef"));
                o_p.setCFOP(listaProd.getChildText("CFOP") == null ? "5102" : listaProd.getChildText("CFOP"));
                o_p.setIndTot(listaProd.getChildText("indTot") == null ? "1" : listaProd.getChildText("indTot"));
                o_p.setcEAN(listaProd.getChildText("cEAN") == null ? "" : listaProd.getChildText("cEAN"));
                o_p.setcEANTrib(listaProd.getChildText("cEANTrib") == null ? "" : listaProd.getChildText("cEANTrib"));
                // MED, COMB and CIDE are children of PROD, and every value in them falls back to
                // ''.
                o_med.setcProdANVISA(listaProd.getChild("MED").getChildText("cProdANVISA") == null ? "" : listaProd.getChild("MED").getChildText("cProdANVISA"));
                o_med.setnLote(listaProd.getChild("MED").getChildText("nLote") == null ? "" : listaProd.getChild("MED").getChildText("nLote"));
                o_med.setqLote(listaProd.getChild("MED").getChildText("qLote") == null ? "" : listaProd.getChild("MED").getChildText("qLote"));
                o_med.setdFab(listaProd.getChild("MED").getChildText("dFab") == null ? "" : listaProd.getChild("MED").getChildText("dFab"));
                o_med.setdVal(listaProd.getChild("MED").getChildText("dVal") == null ? "" : listaProd.getChild("MED").getChildText("dVal"));
                o_med.setvPMC(listaProd.getChild("MED").getChildText("vPMC") == null ? "" : listaProd.getChild("MED").getChildText("vPMC"));
                o_comb.setcProdANP(listaProd.getChild("COMB").getChildText("cProdANP") == null ? "" : listaProd.getChild("COMB").getChildText("cProdANP"));
                o_comb.setDescANP(listaProd.getChild("COMB").getChildText("descANP") == null ? "" : listaProd.getChild("COMB").getChildText("descANP"));
                o_comb.setpGLP(listaProd.getChild("COMB").getChildText("pGLP") == null ? "" : listaProd.getChild("COMB").getChildText("pGLP"));
                o_comb.setpGNn(listaProd.getChild("COMB").getChildText("pGNn") == null ? "" : listaProd.getChild("COMB").getChildText("pGNn"));
                o_comb.setpGNi(listaProd.getChild("COMB").getChildText("pGNi") == null ? "" : listaProd.getChild("COMB").getChildText("pGNi"));
                o_comb.setvPart(listaProd.getChild("COMB").getChildText("vPart") == null ? "" : listaProd.getChild("COMB").getChildText("vPart"));
                o_comb.setCODIF(listaProd.getChild("COMB").getChildText("CODIF") == null ? "" : listaProd.getChild("COMB").getChildText("CODIF"));
                o_comb.setqTemp(listaProd.getChild("COMB").getChildText("qTemp") == null ? "" : listaProd.getChild("COMB").getChildText("qTemp"));
                o_comb.setUFCons(listaProd.getChild("COMB").getChildText("UFCons") == null ? "" : listaProd.getChild("COMB").getChildText("UFCons"));
                o_cide.setqBCProd(listaProd.getChild("CIDE").getChildText("qBCProd") == null ? "" : listaProd.getChild("CIDE").getChildText("qBCProd"));
                o_cide.setvAliqProd(listaProd.getChild("CIDE").getChildText("vAliqProd") == null ? "" : listaProd.getChild("CIDE").getChildText("vAliqProd"));
                o_cide.setvCIDE(listaProd.getChild("CIDE").getChildText("vCIDE") == null ? "" : listaProd.getChild("CIDE").getChildText("vCIDE"));

                // infRespTec is a direct child of the root, spelled in mixed case, and each of its
                // six values falls back to ''.
                Element eListInfRespTec = gne.getChild("infRespTec");
                o_infRespTec.setCNPJ(eListInfRespTec.getChildText("CNPJ") == null ? "" : eListInfRespTec.getChildText("CNPJ"));
                o_infRespTec.setContato(eListInfRespTec.getChildText("xContato") == null ? "" : eListInfRespTec.getChildText("xContato"));
                o_infRespTec.setEmail(eListInfRespTec.getChildText("email") == null ? "" : eListInfRespTec.getChildText("email"));
                o_infRespTec.setFone(eListInfRespTec.getChildText("Fone") == null ? "" : eListInfRespTec.getChildText("Fone"));
                o_infRespTec.setIdCSRT(eListInfRespTec.getChildText("idCSRT") == null ? "" : eListInfRespTec.getChildText("idCSRT"));
                o_infRespTec.setCSRT(eListInfRespTec.getChildText("CSRT") == null ? "" : eListInfRespTec.getChildText("CSRT"));

				/* INICIO DA LEITURA DE IMPOSTOS */

                Element listaIcms00 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS00"));
                // ICMS00 is the only ICMS group with non-empty fallbacks: orig 0, CST 00 and modBC
                // 3. Every other ICMS group falls back to '' for each field. All groups here fill
                // the o_ default holders, never the _aux objects that alteraImpVenda uses.
                o_00.setorig(listaIcms00.getChildText("orig") == null ? "0" : listaIcms00.getChildText("orig"));
                o_00.setCST(listaIcms00.getChildText("CST") == null ? "00" : listaIcms00.getChildText("CST"));
                o_00.setModBC(listaIcms00.getChildText("modBC") == null ? "3" : listaIcms00.getChildText("modBC"));
                o_00.setvBC(listaIcms00.getChildText("vBC") == null ? "" : listaIcms00.getChildText("vBC"));
                o_00.setpICMS(listaIcms00.getChildText("pICMS") == null ? "" : listaIcms00.getChildText("pICMS"));
                o_00.setvICMS(listaIcms00.getChildText("vICMS") == null ? "" : listaIcms00.getChildText("vICMS"));
                o_00.setpFCP(listaIcms00.getChildText("pFCP") == null ? "" : listaIcms00.getChildText("pFCP"));
                o_00.setvFCP(listaIcms00.getChildText("vFCP") == null ? "" : listaIcms00.getChildText("vFCP"));
                // With escolha_icms cleared above, this check passes and ICMS00 is examined. For
                // example, an ICMS00 element whose orig is 0 has non-empty text, so escolha_icms
                // becomes ICMS00 and no later ICMS group is examined.
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS00", listaIcms00);

                // ICMS10 reads an FCP trio and an FCPST trio, with the ST values between them.
                Element listaIcms10 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS10"));
                o_10.setorig(listaIcms10.getChildText("orig") == null ? "" : listaIcms10.getChildText("orig"));
                o_10.setCST(listaIcms10.getChildText("CST") == null ? "" : listaIcms10.getChildText("CST"));
                o_10.setModBC(listaIcms10.getChildText("modBC") == null ? "" : listaIcms10.getChildText("modBC"));
                o_10.setvBC(listaIcms10.getChildText("vBC") == null ? "" : listaIcms10.getChildText("vBC"));
                o_10.setpICMS(listaIcms10.getChildText("pICMS") == null ? "" : listaIcms10.getChildText("pICMS"));
                o_10.setvICMS(listaIcms10.getChildText("vICMS") == null ? "" : listaIcms10.getChildText("vICMS"));
                o_10.setvBCFCP(listaIcms10.getChildText("vBCFCP") == null ? "" : listaIcms10.getChildText("vBCFCP"));
                o_10.setpFCP(listaIcms10.getChildText("pFCP") == null ? "" : listaIcms10.getChildText("pFCP"));
                o_10.setvFCP(listaIcms10.getChildText("vFCP") == null ? "" : listaIcms10.getChildText("vFCP"));
                o_10.setModBCST(listaIcms10.getChildText("modBCST") == null ? "" : listaIcms10.getChildText("modBCST"));
                o_10.setpMVAST(listaIcms10.getChildText("pMVAST") == null ? "" : listaIcms10.getChildText("pMVAST"));
                o_10.setpRedBCST(listaIcms10.getChildText("pRedBCST") == null ? "" : listaIcms10.getChildText("pRedBCST"));
                o_10.setvBCST(listaIcms10.getChildText("vBCST") == null ? "" : listaIcms10.getChildText("vBCST"));
                o_10.setpICMSST(listaIcms10.getChildText("pICMSST") == null ? "" : listaIcms10.getChildText("pICMSST"));
                o_10.setvICMSST(listaIcms10.getChildText("vICMSST") == null ? "" : listaIcms10.getChildText("vICMSST"));
                o_10.setvBCFCPST(listaIcms10.getChildText("vBCFCPST") == null ? "" : listaIcms10.getChildText("vBCFCPST"));
                o_10.setpFCPST(listaIcms10.getChildText("pFCPST") == null ? "" : listaIcms10.getChildText("pFCPST"));
                o_10.setvFCPST(listaIcms10.getChildText("vFCPST") == null ? "" : listaIcms10.getChildText("vFCPST"));
                // Once an earlier group has recorded a choice, this test fails. ICMS10's values
                // were still copied into o_10 above, so every group is loaded whichever one is
                // chosen.
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS10", listaIcms10);

                // ICMS20 reads the ICMS00 fields plus pRedBC, vBCFCP and the deson pair.
                Element listaIcms20 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS20"));
                o_20.setorig(listaIcms20.getChildText("orig") == null ? "" : listaIcms20.getChildText("orig"));
                o_20.setCST(listaIcms20.getChildText("CST") == null ? "" : listaIcms20.getChildText("CST"));
                o_20.setModBC(listaIcms20.getChildText("modBC") == null ? "" : listaIcms20.getChildText("modBC"));
                // The file's pRedBC goes in through setpRedBC20, the accessor name ICMS20 uses.
                o_20.setpRedBC20(listaIcms20.getChildText("pRedBC") == null ? "" : listaIcms20.getChildText("pRedBC"));
                o_20.setvBC(listaIcms20.getChildText("vBC") == null ? "" : listaIcms20.getChildText("vBC"));
                o_20.setpICMS(listaIcms20.getChildText("pICMS") == null ? "" : listaIcms20.getChildText("pICMS"));
                o_20.setvICMS(listaIcms20.getChildText("vICMS") == null ? "" : listaIcms20.getChildText("vICMS"));
                o_20.setvBCFCP(listaIcms20.getChildText("vBCFCP") == null ? "" : listaIcms20.getChildText("vBCFCP"));
                o_20.setpFCP(listaIcms20.getChildText("pFCP") == null ? "" : listaIcms20.getChildText("pFCP"));
                o_20.setvFCP(listaIcms20.getChildText("vFCP") == null ? "" : listaIcms20.getChildText("vFCP"));
                o_20.setvICMSDeson(listaIcms20.getChildText("vICMSDeson") == null ? "" : listaIcms20.getChildText("vICMSDeson"));
                o_20.setmotDesICMS(listaIcms20.getChildText("motDesICMS") == null ? "" : listaIcms20.getChildText("motDesICMS"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS20", listaIcms20);

                Element listaIcms30 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS30"));
                o_30.setorig(listaIcms30.getChildText("orig") == null ? "" : listaIcms30.getChildText("orig"));
                o_30.setCST(listaIcms30.getChildText("CST") == null ? "" : listaIcms30.getChildText("CST"));
                // ICMS30 reads no modBC, vBC or pICMS; its values start at modBCST.
                o_30.setModBCST(listaIcms30.getChildText("modBCST") == null ? "" : listaIcms30.getChildText("modBCST"));
                o_30.setpMVAST(listaIcms30.getChildText("pMVAST") == null ? "" : listaIcms30.getChildText("pMVAST"));
                o_30.setpRedBCST(listaIcms30.getChildText("pRedBCST") == null ? "" : listaIcms30.getChildText("pRedBCST"));
                o_30.setvBCST(listaIcms30.getChildText("vBCST") == null ? "" : listaIcms30.getChildText("vBCST"));
                o_30.setpICMSST(listaIcms30.getChildText("pICMSST") == null ? "" : listaIcms30.getChildText("pICMSST"));
                o_30.setvICMSST(listaIcms30.getChildText("vICMSST") == null ? "" : listaIcms30.getChildText("vICMSST"));
                o_30.setvBCFCPST(listaIcms30.getChildText("vBCFCPST") == null ? "" : listaIcms30.getChildText("vBCFCPST"));
                o_30.setpFCPST(listaIcms30.getChildText("pFCPST") == null ? "" : listaIcms30.getChildText("pFCPST"));
                o_30.setvFCPST(listaIcms30.getChildText("vFCPST") == null ? "" : listaIcms30.getChildText("vFCPST"));
                o_30.setvICMSDeson(listaIcms30.getChildText("vICMSDeson") == null ? "" : listaIcms30.getChildText("vICMSDeson"));
                o_30.setmotDesICMS(listaIcms30.getChildText("motDesICMS") == null ? "" : listaIcms30.getChildText("motDesICMS"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS30", listaIcms30);

                Element listaIcms40 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS40"));
                o_40.setorig(listaIcms40.getChildText("orig") == null ? "" : listaIcms40.getChildText("orig"));
                o_40.setCST(listaIcms40.getChildText("CST") == null ? "" : listaIcms40.getChildText("CST"));
                o_40.setvICMSDeson(listaIcms40.getChildText("vICMSDeson") == null ? "" : listaIcms40.getChildText("vICMSDeson"));
                // ICMS40 uses setMotDesICMS with a capital M, while ICMS20, 30, 70 and 90 use
                // setmotDesICMS.
                o_40.setMotDesICMS(listaIcms40.getChildText("motDesICMS") == null ? "" : listaIcms40.getChildText("motDesICMS"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS40", listaIcms40);

                Element listaIcms51 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS51"));
                o_51.setorig(listaIcms51.getChildText("orig") == null ? "" : listaIcms51.getChildText("orig"));
                o_51.setCST(listaIcms51.getChildText("CST") == null ? "" : listaIcms51.getChildText("CST"));
                o_51.setModBC(listaIcms51.getChildText("modBC") == null ? "" : listaIcms51.getChildText("modBC"));
                o_51.setpRedBC(listaIcms51.getChildText("pRedBC") == null ? "" : listaIcms51.getChildText("pRedBC"));
                o_51.setvBC(listaIcms51.getChildText("vBC") == null ? "" : listaIcms51.getChildText("vBC"));
                o_51.setpICMS(listaIcms51.getChildText("pICMS") == null ? "" : listaIcms51.getChildText("pICMS"));
                // vICMSOp, pDif and vICMSDif are read only for ICMS51.
                o_51.setvICMSOp(listaIcms51.getChildText("vICMSOp") == null ? "" : listaIcms51.getChildText("vICMSOp"));
                o_51.setpDif(listaIcms51.getChildText("pDif") == null ? "" : listaIcms51.getChildText("pDif"));
                o_51.setvICMSDif(listaIcms51.getChildText("vICMSDif") == null ? "" : listaIcms51.getChildText("vICMSDif"));
                o_51.setvICMS(listaIcms51.getChildText("vICMS") == null ? "" : listaIcms51.getChildText("vICMS"));
                o_51.setvBCFCP(listaIcms51.getChildText("vBCFCP") == null ? "" : listaIcms51.getChildText("vBCFCP"));
                o_51.setpFCP(listaIcms51.getChildText("pFCP") == null ? "" : listaIcms51.getChildText("pFCP"));
                o_51.setvFCP(listaIcms51.getChildText("vFCP") == null ? "" : listaIcms51.getChildText("vFCP"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS51", listaIcms51);

                Element listaIcms60 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS60"));
                o_60.setorig(listaIcms60.getChildText("orig") == null ? "" : listaIcms60.getChildText("orig"));
                o_60.setCST(listaIcms60.getChildText("CST") == null ? "" : listaIcms60.getChildText("CST"));
                // ICMS60 reads the STRet and Efet values in place of modBC, vBC and pICMS.
                // ICMSSN500 reads the same set, with CSOSN in place of CST.
                o_60.setvBCSTRet(listaIcms60.getChildText("vBCSTRet") == null ? "" : listaIcms60.getChildText("vBCSTRet"));
                o_60.setpST(listaIcms60.getChildText("pST") == null ? "" : listaIcms60.getChildText("pST"));
                o_60.setvICMSSubstituto(listaIcms60.getChildText("vICMSSubstituto") == null ? "" : listaIcms60.getChildText("vICMSSubstituto"));
                o_60.setvICMSSTRet(listaIcms60.getChildText("vICMSSTRet") == null ? "" : listaIcms60.getChildText("vICMSSTRet"));
                o_60.setvBCFCPSTRet(listaIcms60.getChildText("vBCFCPSTRet") == null ? "" : listaIcms60.getChildText("vBCFCPSTRet"));
                o_60.setpFCPSTRet(listaIcms60.getChildText("pFCPSTRet") == null ? "" : listaIcms60.getChildText("pFCPSTRet"));
                o_60.setvFCPSTRet(listaIcms60.getChildText("vFCPSTRet") == null ? "" : listaIcms60.getChildText("vFCPSTRet"));
                o_60.setpRedBCEfet(listaIcms60.getChildText("pRedBCEfet") == null ? "" : listaIcms60.getChildText("pRedBCEfet"));
                o_60.setvBCEfet(listaIcms60.getChildText("vBCEfet") == null ? "" : listaIcms60.getChildText("vBCEfet"));
                o_60.setpICMSEfet(listaIcms60.getChildText("pICMSEfet") == null ? "" : listaIcms60.getChildText("pICMSEfet"));
                o_60.setvICMSEfet(listaIcms60.getChildText("vICMSEfet") == null ? "" : listaIcms60.getChildText("vICMSEfet"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS60", listaIcms60);

                // ICMS70 reads every field ICMS10 reads, plus pRedBC and the deson pair.
                Element listaIcms70 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS70"));
                o_70.setorig(listaIcms70.getChildText("orig") == null ? "" : listaIcms70.getChildText("orig"));
                o_70.setCST(listaIcms70.getChildText("CST") == null ? "" : listaIcms70.getChildText("CST"));
                o_70.setModBC(listaIcms70.getChildText("modBC") == null ? "" : listaIcms70.getChildText("modBC"));
                o_70.setpRedBC(listaIcms70.getChildText("pRedBC") == null ? "" : listaIcms70.getChildText("pRedBC"));
                o_70.setvBC(listaIcms70.getChildText("vBC") == null ? "" : listaIcms70.getChildText("vBC"));
                o_70.setpICMS(listaIcms70.getChildText("pICMS") == null ? "" : listaIcms70.getChildText("pICMS"));
                o_70.setvICMS(listaIcms70.getChildText("vICMS") == null ? "" : listaIcms70.getChildText("vICMS"));
                o_70.setvBCFCP(listaIcms70.getChildText("vBCFCP") == null ? "" : listaIcms70.getChildText("vBCFCP"));
                o_70.setpFCP(listaIcms70.getChildText("pFCP") == null ? "" : listaIcms70.getChildText("pFCP"));
                o_70.setvFCP(listaIcms70.getChildText("vFCP") == null ? "" : listaIcms70.getChildText("vFCP"));
                o_70.setModBCST(listaIcms70.getChildText("modBCST") == null ? "" : listaIcms70.getChildText("modBCST"));
                o_70.setpMVAST(listaIcms70.getChildText("pMVAST") == null ? "" : listaIcms70.getChildText("pMVAST"));
                o_70.setpRedBCST(listaIcms70.getChildText("pRedBCST") == null ? "" : listaIcms70.getChildText("pRedBCST"));
                o_70.setvBCST(listaIcms70.getChildText("vBCST") == null ? "" : listaIcms70.getChildText("vBCST"));
                o_70.setpICMSST(listaIcms70.getChildText("pICMSST") == null ? "" : listaIcms70.getChildText("pICMSST"));
                o_70.setvICMSST(listaIcms70.getChildText("vICMSST") == null ? "" : listaIcms70.getChildText("vICMSST"));
                o_70.setvBCFCPST(listaIcms70.getChildText("vBCFCPST") == null ? "" : listaIcms70.getChildText("vBCFCPST"));
                o_70.setpFCPST(listaIcms70.getChildText("pFCPST") == null ? "" : listaIcms70.getChildText("pFCPST"));
                o_70.setvFCPST(listaIcms70.getChildText("vFCPST") == null ? "" : listaIcms70.getChildText("vFCPST"));
                o_70.setvICMSDeson(listaIcms70.getChildText("vICMSDeson") == null ? "" : listaIcms70.getChildText("vICMSDeson"));
                o_70.setmotDesICMS(listaIcms70.getChildText("motDesICMS") == null ? "" : listaIcms70.getChildText("motDesICMS"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS70", listaIcms70);

                // ICMS90 reads the same fields as ICMS70, with vBC taken before pRedBC.
                Element listaIcms90 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS90"));
                o_90.setorig(listaIcms90.getChildText("orig") == null ? "" : listaIcms90.getChildText("orig"));
                o_90.setCST(listaIcms90.getChildText("CST") == null ? "" : listaIcms90.getChildText("CST"));
                o_90.setModBC(listaIcms90.getChildText("modBC") == null ? "" : listaIcms90.getChildText("modBC"));
                o_90.setvBC(listaIcms90.getChildText("vBC") == null ? "" : listaIcms90.getChildText("vBC"));
                o_90.setpRedBC(listaIcms90.getChildText("pRedBC") == null ? "" : listaIcms90.getChildText("pRedBC"));
                o_90.setpICMS(listaIcms90.getChildText("pICMS") == null ? "" : listaIcms90.getChildText("pICMS"));
                o_90.setvICMS(listaIcms90.getChildText("vICMS") == null ? "" : listaIcms90.getChildText("vICMS"));
                o_90.setvBCFCP(listaIcms90.getChildText("vBCFCP") == null ? "" : listaIcms90.getChildText("vBCFCP"));
                o_90.setpFCP(listaIcms90.getChildText("pFCP") == null ? "" : listaIcms90.getChildText("pFCP"));
                o_90.setvFCP(listaIcms90.getChildText("vFCP") == null ? "" : listaIcms90.getChildText("vFCP"));
                o_90.setModBCST(listaIcms90.getChildText("modBCST") == null ? "" : listaIcms90.getChildText("modBCST"));
                o_90.setpMVAST(listaIcms90.getChildText("pMVAST") == null ? "" : listaIcms90.getChildText("pMVAST"));
                o_90.setpRedBCST(listaIcms90.getChildText("pRedBCST") == null ? "" : listaIcms90.getChildText("pRedBCST"));
                o_90.setvBCST(listaIcms90.getChildText("vBCST") == null ? "" : listaIcms90.getChildText("vBCST"));
                o_90.setpICMSST(listaIcms90.getChildText("pICMSST") == null ? "" : listaIcms90.getChildText("pICMSST"));
                o_90.setvICMSST(listaIcms90.getChildText("vICMSST") == null ? "" : listaIcms90.getChildText("vICMSST"));
                o_90.setvBCFCPST(listaIcms90.getChildText("vBCFCPST") == null ? "" : listaIcms90.getChildText("vBCFCPST"));
                o_90.setpFCPST(listaIcms90.getChildText("pFCPST") == null ? "" : listaIcms90.getChildText("pFCPST"));
                o_90.setvFCPST(listaIcms90.getChildText("vFCPST") == null ? "" : listaIcms90.getChildText("vFCPST"));
                o_90.setvICMSDeson(listaIcms90.getChildText("vICMSDeson") == null ? "" : listaIcms90.getChildText("vICMSDeson"));
                o_90.setmotDesICMS(listaIcms90.getChildText("motDesICMS") == null ? "" : listaIcms90.getChildText("motDesICMS"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS90", listaIcms90);

                // ICMSPart is looked up in mixed case, the spelling verificarTipoImposto records
                // and escolherObj matches. It reads no FCP values.
                Element listaIcmsPart = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSPart"));
                o_part.setorig(listaIcmsPart.getChildText("orig") == null ? "" : listaIcmsPart.getChildText("orig"));
                o_part.setCST(listaIcmsPart.getChildText("CST") == null ? "" : listaIcmsPart.getChildText("CST"));
                o_part.setModBC(listaIcmsPart.getChildText("modBC") == null ? "" : listaIcmsPart.getChildText("modBC"));
                o_part.setvBC(listaIcmsPart.getChildText("vBC") == null ? "" : listaIcmsPart.getChildText("vBC"));
                o_part.setpRedBC(listaIcmsPart.getChildText("pRedBC") == null ? "" : listaIcmsPart.getChildText("pRedBC"));
                o_part.setpICMS(listaIcmsPart.getChildText("pICMS") == null ? "" : listaIcmsPart.getChildText("pICMS"));
                o_part.setvICMS(listaIcmsPart.getChildText("vICMS") == null ? "" : listaIcmsPart.getChildText("vICMS"));
                o_part.setModBCST(listaIcmsPart.getChildText("modBCST") == null ? "" : listaIcmsPart.getChildText("modBCST"));
                o_part.setpMVAST(listaIcmsPart.getChildText("pMVAST") == null ? "" : listaIcmsPart.getChildText("pMVAST"));
                o_part.setpRedBCST(listaIcmsPart.getChildText("pRedBCST") == null ? "" : listaIcmsPart.getChildText("pRedBCST"));
                o_part.setvBCST(listaIcmsPart.getChildText("vBCST") == null ? "" : listaIcmsPart.getChildText("vBCST"));
                o_part.setpICMSST(listaIcmsPart.getChildText("pICMSST") == null ? "" : listaIcmsPart.getChildText("pICMSST"));
                o_part.setvICMSST(listaIcmsPart.getChildText("vICMSST") == null ? "" : listaIcmsPart.getChildText("vICMSST"));
                o_part.setpBCOp(listaIcmsPart.getChildText("pBCOp") == null ? "" : listaIcmsPart.getChildText("pBCOp"));
                // pBCOp and UFST are read only for ICMSPart.
                o_part.setUFST(listaIcmsPart.getChildText("UFST") == null ? "" : listaIcmsPart.getChildText("UFST"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMSPart", listaIcmsPart);

                Element listaIcmsSt = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSST"));
                // ICMSST reads orig, CST and only the STRet and STDest pairs.
                o_sst.setorig(listaIcmsSt.getChildText("orig") == null ? "" : listaIcmsSt.getChildText("orig"));
                o_sst.setCST(listaIcmsSt.getChildText("CST") == null ? "" : listaIcmsSt.getChildText("CST"));
                o_sst.setvBCSTRet(listaIcmsSt.getChildText("vBCSTRet") == null ? "" : listaIcmsSt.getChildText("vBCSTRet"));
                o_sst.setvICMSSTRet(listaIcmsSt.getChildText("vICMSSTRet") == null ? "" : listaIcmsSt.getChildText("vICMSSTRet"));
                o_sst.setvBCSTDest(listaIcmsSt.getChildText("vBCSTDest") == null ? "" : listaIcmsSt.getChildText("vBCSTDest"));
                o_sst.setvICMSSTDest(listaIcmsSt.getChildText("vICMSSTDest") == null ? "" : listaIcmsSt.getChildText("vICMSSTDest"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMSST", listaIcmsSt);

                Element listaIcmsSn101 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN101"));
                // The SN groups read CSOSN in place of CST.
                o_101.setorig(listaIcmsSn101.getChildText("orig") == null ? "" : listaIcmsSn101.getChildText("orig"));
                o_101.setCSOSN(listaIcmsSn101.getChildText("CSOSN") == null ? "" : listaIcmsSn101.getChildText("CSOSN"));
                o_101.setpCredSN(listaIcmsSn101.getChildText("pCredSN") == null ? "" : listaIcmsSn101.getChildText("pCredSN"));
                o_101.setvCredICMSSN(listaIcmsSn101.getChildText("vCredICMSSN") == null ? "" : listaIcmsSn101.getChildText("vCredICMSSN"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMSSN101", listaIcmsSn101);

                Element listaIcmsSn102 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN102"));
                // ICMSSN102 copies only orig and CSOSN.
                o_102.setorig(listaIcmsSn102.getChildText("orig") == null ? "" : listaIcmsSn102.getChildText("orig"));
                o_102.setCSOSN(listaIcmsSn102.getChildText("CSOSN") == null ? "" : listaIcmsSn102.getChildText("CSOSN"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMSSN102", listaIcmsSn102);

                Element listaIcmsSn201 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN201"));
                // ICMSSN201 reads the ST and FCPST values followed by the pCredSN and vCredICMSSN
                // credit pair.
                o_201.setorig(listaIcmsSn201.getChildText("orig") == null ? "" : listaIcmsSn201.getChildText("orig"));
                o_201.setCSOSN(listaIcmsSn201.getChildText("CSOSN") == null ? "" : listaIcmsSn201.getChildText("CSOSN"));
                o_201.setModBCST(listaIcmsSn201.getChildText("modBCST") == null ? "" : listaIcmsSn201.getChildText("modBCST"));
                o_201.setpMVAST(listaIcmsSn201.getChildText("pMVAST") == null ? "" : listaIcmsSn201.getChildText("pMVAST"));
                o_201.setpRedBCST(listaIcmsSn201.getChildText("pRedBCST") == null ? "" : listaIcmsSn201.getChildText("pRedBCST"));
                o_201.setvBCST(listaIcmsSn201.getChildText("vBCST") == null ? "" : listaIcmsSn201.getChildText("vBCST"));
                o_201.setpICMSST(listaIcmsSn201.getChildText("pICMSST") == null ? "" : listaIcmsSn201.getChildText("pICMSST"));
                o_201.setvICMSST(listaIcmsSn201.getChildText("vICMSST") == null ? "" : listaIcmsSn201.getChildText("vICMSST"));
                o_201.setvBCFCPST(listaIcmsSn201.getChildText("vBCFCPST") == null ? "" : listaIcmsSn201.getChildText("vBCFCPST"));
                o_201.setpFCPST(listaIcmsSn201.getChildText("pFCPST") == null ? "" : listaIcmsSn201.getChildText("pFCPST"));
                o_201.setvFCPST(listaIcmsSn201.getChildText("vFCPST") == null ? "" : listaIcmsSn201.getChildText("vFCPST"));
                o_201.setpCredSN(listaIcmsSn201.getChildText("pCredSN") == null ? "" : listaIcmsSn201.getChildText("pCredSN"));
                o_201.setvCredICMSSN(listaIcmsSn201.getChildText("vCredICMSSN") == null ? "" : listaIcmsSn201.getChildText("vCredICMSSN"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMSSN201", listaIcmsSn201);

                Element listaIcmsSn202 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN202"));
                // ICMSSN202 reads the same fields as ICMSSN201 without the credit pair.
                o_202.setorig(listaIcmsSn202.getChildText("orig") == null ? "" : listaIcmsSn202.getChildText("orig"));
                o_202.setCSOSN(listaIcmsSn202.getChildText("CSOSN") == null ? "" : listaIcmsSn202.getChildText("CSOSN"));
                o_202.setModBCST(listaIcmsSn202.getChildText("modBCST") == null ? "" : listaIcmsSn202.getChildText("modBCST"));
                o_202.setpMVAST(listaIcmsSn202.getChildText("pMVAST") == null ? "" : listaIcmsSn202.getChildText("pMVAST"));
                o_202.setpRedBCST(listaIcmsSn202.getChildText("pRedBCST") == null ? "" : listaIcmsSn202.getChildText("pRedBCST"));
                o_202.setvBCST(listaIcmsSn202.getChildText("vBCST") == null ? "" : listaIcmsSn202.getChildText("vBCST"));
                o_202.setpICMSST(listaIcmsSn202.getChildText("pICMSST") == null ? "" : listaIcmsSn202.getChildText("pICMSST"));
                o_202.setvICMSST(listaIcmsSn202.getChildText("vICMSST") == null ? "" : listaIcmsSn202.getChildText("vICMSST"));
                o_202.setvBCFCPST(listaIcmsSn202.getChildText("vBCFCPST") == null ? "" : listaIcmsSn202.getChildText("vBCFCPST"));
                o_202.setpFCPST(listaIcmsSn202.getChildText("pFCPST") == null ? "" : listaIcmsSn202.getChildText("pFCPST"));
                o_202.setvFCPST(listaIcmsSn202.getChildText("vFCPST") == null ? "" : listaIcmsSn202.getChildText("vFCPST"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMSSN202", listaIcmsSn202);

                Element listaIcmsSn500 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN500"));
                // ICMSSN500 uses setOrig with a capital O, matching the getOrig call in
                // escolherObj.
                o_500.setOrig(listaIcmsSn500.getChildText("orig") == null ? "" : listaIcmsSn500.getChildText("orig"));
                o_500.setCSOSN(listaIcmsSn500.getChildText("CSOSN") == null ? "" : listaIcmsSn500.getChildText("CSOSN"));
                o_500.setvBCSTRet(listaIcmsSn500.getChildText("vBCSTRet") == null ? "" : listaIcmsSn500.getChildText("vBCSTRet"));
                o_500.setpST(listaIcmsSn500.getChildText("pST") == null ? "" : listaIcmsSn500.getChildText("pST"));
                o_500.setvICMSSubstituto(listaIcmsSn500.getChildText("vICMSSubstituto") == null ? "" : listaIcmsSn500.getChildText("vICMSSubstituto"));
                o_500.setvICMSSTRet(listaIcmsSn500.getChildText("vICMSSTRet") == null ? "" : listaIcmsSn500.getChildText("vICMSSTRet"));
                o_500.setvBCFCPSTRet(listaIcmsSn500.getChildText("vBCFCPSTRet") == null ? "" : listaIcmsSn500.getChildText("vBCFCPSTRet"));
                o_500.setpFCPSTRet(listaIcmsSn500.getChildText("pFCPSTRet") == null ? "" : listaIcmsSn500.getChildText("pFCPSTRet"));
                o_500.setvFCPSTRet(listaIcmsSn500.getChildText("vFCPSTRet") == null ? "" : listaIcmsSn500.getChildText("vFCPSTRet"));
                o_500.setpRedBCEfet(listaIcmsSn500.getChildText("pRedBCEfet") == null ? "" : listaIcmsSn500.getChildText("pRedBCEfet"));
                o_500.setvBCEfet(listaIcmsSn500.getChildText("vBCEfet") == null ? "" : listaIcmsSn500.getChildText("vBCEfet"));
                o_500.setpICMSEfet(listaIcmsSn500.getChildText("pICMSEfet") == null ? "" : listaIcmsSn500.getChildText("pICMSEfet"));
                o_500.setvICMSEfet(listaIcmsSn500.getChildText("vICMSEfet") == null ? "" : listaIcmsSn500.getChildText("vICMSEfet"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMSSN500", listaIcmsSn500);

                Element listaIcmsSn900 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN900"));
                // ICMSSN900 reads the base, rate, ST, FCPST and credit values, the widest of the
                // SN groups.
                o_900.setorig(listaIcmsSn900.getChildText("orig") == null ? "" : listaIcmsSn900.getChildText("orig"));
                o_900.setCSOSN(listaIcmsSn900.getChildText("CSOSN") == null ? "" : listaIcmsSn900.getChildText("CSOSN"));
                o_900.setModBC(listaIcmsSn900.getChildText("modBC") == null ? "" : listaIcmsSn900.getChildText("modBC"));
                o_900.setvBC(listaIcmsSn900.getChildText("vBC") == null ? "" : listaIcmsSn900.getChildText("vBC"));
                o_900.setpRedBC(listaIcmsSn900.getChildText("pRedBC") == null ? "" : listaIcmsSn900.getChildText("pRedBC"));
                o_900.setpICMS(listaIcmsSn900.getChildText("pICMS") == null ? "" : listaIcmsSn900.getChildText("pICMS"));
                o_900.setvICMS(listaIcmsSn900.getChildText("vICMS") == null ? "" : listaIcmsSn900.getChildText("vICMS"));
                o_900.setModBCST(listaIcmsSn900.getChildText("modBCST") == null ? "" : listaIcmsSn900.getChildText("modBCST"));
                o_900.setpMVAST(listaIcmsSn900.getChildText("pMVAST") == null ? "" : listaIcmsSn900.getChildText("pMVAST"));
                o_900.setpRedBCST(listaIcmsSn900.getChildText("pRedBCST") == null ? "" : listaIcmsSn900.getChildText("pRedBCST"));
                o_900.setvBCST(listaIcmsSn900.getChildText("vBCST") == null ? "" : listaIcmsSn900.getChildText("vBCST"));
                o_900.setpICMSST(listaIcmsSn900.getChildText("pICMSST") == null ? "" : listaIcmsSn900.getChildText("pICMSST"));
                o_900.setvICMSST(listaIcmsSn900.getChildText("vICMSST") == null ? "" : listaIcmsSn900.getChildText("vICMSST"));
                o_900.setvBCFCPST(listaIcmsSn900.getChildText("vBCFCPST") == null ? "" : listaIcmsSn900.getChildText("vBCFCPST"));
                o_900.setpFCPST(listaIcmsSn900.getChildText("pFCPST") == null ? "" : listaIcmsSn900.getChildText("pFCPST"));
                o_900.setvFCPST(listaIcmsSn900.getChildText("vFCPST") == null ? "" : listaIcmsSn900.getChildText("vFCPST"));
                o_900.setpCredSN(listaIcmsSn900.getChildText("pCredSN") == null ? "" : listaIcmsSn900.getChildText("pCredSN"));
                o_900.setvCredICMSSN(listaIcmsSn900.getChildText("vCredICMSSN") == null ? "" : listaIcmsSn900.getChildText("vCredICMSSN"));
                // ICMSSN900 is the last ICMS group examined. When none of the groups had content,
                // escolha_icms stays ''.
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMSSN900", listaIcmsSn900);

                //INICIO DOS IMPOSTOS PIS
                Element listaPisAliq = (gne.getChild("IMPOSTO").getChild("PIS").getChild("PISALIQ"));
                // The PIS groups sit under IMPOSTO/PIS and are examined in the order ALIQ, QTDE,
                // NT, OUTR, ST. The first one with text is recorded in escolha_pis.
                o_aliq.setCST(listaPisAliq.getChildText("CST") == null ? "" : listaPisAliq.getChildText("CST"));
                o_aliq.setvBC(listaPisAliq.getChildText("vBC") == null ? "" : listaPisAliq.getChildText("vBC"));
                o_aliq.setpPIS(listaPisAliq.getChildText("pPIS") == null ? "" : listaPisAliq.getChildText("pPIS"));
                o_aliq.setvPIS(listaPisAliq.getChildText("vPIS") == null ? "" : listaPisAliq.getChildText("vPIS"));
                if (Utils.escolha_pis.equals(""))
                    verificarTipoImposto("PIS", "PISALIQ", listaPisAliq);

                Element listaPisQtde = (gne.getChild("IMPOSTO").getChild("PIS").getChild("PISQTDE"));
                o_qtde.setCST(listaPisQtde.getChildText("CST") == null ? "" : listaPisQtde.getChildText("CST"));
                o_qtde.setqBCProd(listaPisQtde.getChildText("qBCProd") == null ? "" : listaPisQtde.getChildText("qBCProd"));
                o_qtde.setvAliqProd(listaPisQtde.getChildText("vAliqProd") == null ? "" : listaPisQtde.getChildText("vAliqProd"));
                o_qtde.setvPIS(listaPisQtde.getChildText("vPIS") == null ? "" : listaPisQtde.getChildText("vPIS"));
                if (Utils.escolha_pis.equals(""))
                    verificarTipoImposto("PIS", "PISQTDE", listaPisQtde);

                Element listaPisNt = (gne.getChild("IMPOSTO").getChild("PIS").getChild("PISNT"));
                // PISNT carries only a CST.
                o_nt.setCST(listaPisNt.getChildText("CST") == null ? "" : listaPisNt.getChildText("CST"));
                if (Utils.escolha_pis.equals(""))
                    verificarTipoImposto("PIS", "PISNT", listaPisNt);

                Element listaPisOutr = (gne.getChild("IMPOSTO").getChild("PIS").getChild("PISOUTR"));
                o_outr.setCST(listaPisOutr.getChildText("CST") == null ? "" : listaPisOutr.getChildText("CST"));
                o_outr.setvBC(listaPisOutr.getChildText("vBC") == null ? "" : listaPisOutr.getChildText("vBC"));
                o_outr.setpPIS(listaPisOutr.getChildText("pPIS") == null ? "" : listaPisOutr.getChildText("pPIS"));
                o_outr.setqBCProd(listaPisOutr.getChildText("qBCProd") == null ? "" : listaPisOutr.getChildText("qBCProd"));
                o_outr.setvAliqProd(listaPisOutr.getChildText("vAliqProd") == null ? "" : listaPisOutr.getChildText("vAliqProd"));
                o_outr.setvPIS(listaPisOutr.getChildText("vPIS") == null ? "" : listaPisOutr.getChildText("vPIS"));
                if (Utils.escolha_pis.equals(""))
                    verificarTipoImposto("PIS", "PISOUTR", listaPisOutr);

                Element listaPisSt = (gne.getChild("IMPOSTO").getChild("PIS").getChild("PISST"));
                // PISST reads no CST, while every other PIS group reads one first.
                o_st.setvBC(listaPisSt.getChildText("vBC") == null ? "" : listaPisSt.getChildText("vBC"));
                o_st.setpPIS(listaPisSt.getChildText("pPIS") == null ? "" : listaPisSt.getChildText("pPIS"));
                o_st.setqBCProd(listaPisSt.getChildText("qBCProd") == null ? "" : listaPisSt.getChildText("qBCProd"));
                o_st.setvAliqProd(listaPisSt.getChildText("vAliqProd") == null ? "" : listaPisSt.getChildText("vAliqProd"));
                o_st.setvPIS(listaPisSt.getChildText("vPIS") == null ? "" : listaPisSt.getChildText("vPIS"));
                if (Utils.escolha_pis.equals(""))
                    verificarTipoImposto("PIS", "PISST", listaPisSt);

                // INICIO IMPOSTOS COFINS
                Element listaCofinsAliq = (gne.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSALIQ"));
                // COFINS follows the PIS pattern group for group under IMPOSTO/COFINS and records
                // its choice in escolha_cofins.
                o_caliq.setCST(listaCofinsAliq.getChildText("CST") == null ? "" : listaCofinsAliq.getChildText("CST"));
                o_caliq.setvBC(listaCofinsAliq.getChildText("vBC") == null ? "" : listaCofinsAliq.getChildText("vBC"));
                o_caliq.setpCOFINS(listaCofinsAliq.getChildText("pCOFINS") == null ? "" : listaCofinsAliq.getChildText("pCOFINS"));
                o_caliq.setvCOFINS(listaCofinsAliq.getChildText("vCOFINS") == null ? "" : listaCofinsAliq.getChildText("vCOFINS"));
                if (Utils.escolha_cofins.equals(""))
                    verificarTipoImposto("COFINS", "COFINSALIQ", listaCofinsAliq);

                Element listaCofinsQtde = (gne.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSQTDE"));
                o_cqtde.setCST(listaCofinsQtde.getChildText("CST") == null ? "" : listaCofinsQtde.getChildText("CST"));
                o_cqtde.setqBCProd(listaCofinsQtde.getChildText("qBCProd") == null ? "" : listaCofinsQtde.getChildText("qBCProd"));
                o_cqtde.setvAliqProd(listaCofinsQtde.getChildText("vAliqProd") == null ? "" : listaCofinsQtde.getChildText("vAliqProd"));
                o_cqtde.setvCOFINS(listaCofinsQtde.getChildText("vCOFINS") == null ? "" : listaCofinsQtde.getChildText("vCOFINS"));
                if (Utils.escolha_cofins.equals(""))
                    verificarTipoImposto("COFINS", "COFINSQTDE", listaCofinsQtde);

                Element listaCofinsNt = (gne.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSNT"));
                o_cnt.setCST(listaCofinsNt.getChildText("CST") == null ? "" : listaCofinsNt.getChildText("CST"));
                if (Utils.escolha_cofins.equals(""))
                    verificarTipoImposto("COFINS", "COFINSNT", listaCofinsNt);

                Element listaCofinsOutr = (gne.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSOUTR"));
                o_coutr.setCST(listaCofinsOutr.getChildText("CST") == null ? "" : listaCofinsOutr.getChildText("CST"));
                o_coutr.setvBC(listaCofinsOutr.getChildText("vBC") == null ? "" : listaCofinsOutr.getChildText("vBC"));
                o_coutr.setpCOFINS(listaCofinsOutr.getChildText("pCOFINS") == null ? "" : listaCofinsOutr.getChildText("pCOFINS"));
                o_coutr.setqBCProd(listaCofinsOutr.getChildText("qBCProd") == null ? "" : listaCofinsOutr.getChildText("qBCProd"));
                o_coutr.setvAliqProd(listaCofinsOutr.getChildText("vAliqProd") == null ? "" : listaCofinsOutr.getChildText("vAliqProd"));
                o_coutr.setvCOFINS(listaCofinsOutr.getChildText("vCOFINS") == null ? "" : listaCofinsOutr.getChildText("vCOFINS"));
                if (Utils.escolha_cofins.equals(""))
                    verificarTipoImposto("COFINS", "COFINSOUTR", listaCofinsOutr);

                Element listaCofinsSt = (gne.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSST"));
                // COFINSST likewise reads no CST.
                o_cst.setvBC(listaCofinsSt.getChildText("vBC") == null ? "" : listaCofinsSt.getChildText("vBC"));
                o_cst.setpCOFINS(listaCofinsSt.getChildText("pCOFINS") == null ? "" : listaCofinsSt.getChildText("pCOFINS"));
                o_cst.setqBCProd(listaCofinsSt.getChildText("qBCProd") == null ? "" : listaCofinsSt.getChildText("qBCProd"));
                o_cst.setvAliqProd(listaCofinsSt.getChildText("vAliqProd") == null ? "" : listaCofinsSt.getChildText("vAliqProd"));
                o_cst.setvCOFINS(listaCofinsSt.getChildText("vCOFINS") == null ? "" : listaCofinsSt.getChildText("vCOFINS"));
                if (Utils.escolha_cofins.equals(""))
                    verificarTipoImposto("COFINS", "COFINSST", listaCofinsSt);

                //INICIO IMPOSTO ISS QN
                Element listaIssQn = (gne.getChild("IMPOSTO").getChild("ISSQN"));

                // ISSQN sits directly under IMPOSTO with no wrapper element, and each of its
                // values falls back to ''.
                o_qn.setvBC(listaIssQn.getChildText("vBC") == null ? "" : listaIssQn.getChildText("vBC"));
                o_qn.setvAliq(listaIssQn.getChildText("vAliq") == null ? "" : listaIssQn.getChildText("vAliq"));
                o_qn.setvISSQN(listaIssQn.getChildText("vISSQN") == null ? "" : listaIssQn.getChildText("vISSQN"));
                o_qn.setcMunFG(listaIssQn.getChildText("cMunFG") == null ? "" : listaIssQn.getChildText("cMunFG"));
                o_qn.setcListServ(listaIssQn.getChildText("cListServ") == null ? "" : listaIssQn.getChildText("cListServ"));
                o_qn.setvDeducao(listaIssQn.getChildText("vDeducao") == null ? "" : listaIssQn.getChildText("vDeducao"));
                o_qn.setvOutro(listaIssQn.getChildText("vOutro") == null ? "" : listaIssQn.getChildText("vOutro"));
                o_qn.setvDescIncond(listaIssQn.getChildText("vDescIncond") == null ? "" : listaIssQn.getChildText("vDescIncond"));
                o_qn.setvDescCond(listaIssQn.getChildText("vDescCond") == null ? "" : listaIssQn.getChildText("vDescCond"));
                o_qn.setvISSRet(listaIssQn.getChildText("vISSRet") == null ? "" : listaIssQn.getChildText("vISSRet"));
                o_qn.setIndISS(listaIssQn.getChildText("indISS") == null ? "" : listaIssQn.getChildText("indISS"));
                o_qn.setcServico(listaIssQn.getChildText("cServico") == null ? "" : listaIssQn.getChildText("cServico"));
                o_qn.setcMun(listaIssQn.getChildText("cMun") == null ? "" : listaIssQn.getChildText("cMun"));
                o_qn.setcPais(listaIssQn.getChildText("cPais") == null ? "" : listaIssQn.getChildText("cPais"));
                o_qn.setnProcesso(listaIssQn.getChildText("nProcesso") == null ? "" : listaIssQn.getChildText("nProcesso"));
                o_qn.setIndIncentivo(listaIssQn.getChildText("indIncentivo") == null ? "" : listaIssQn.getChildText("indIncentivo"));
                // ISSQN is the only ISS group, so escolha_iss becomes ISSQN exactly when this
                // element has text other than spaces and newlines.
                if (Utils.escolha_iss.equals(""))
                    verificarTipoImposto("ISS", "ISSQN", listaIssQn);

            } catch (Exception e) {
                // The first failure in a call leads to the recovery below. A failure inside that
                // recovery comes back here with lendoXmlAuxiliar true and is rethrown carrying
                // only its message.
                if (lendoXmlAuxiliar) {
                    throw new TelleviaException(e.getMessage());
                }
                // Utils.verificaArqErro receives the file name before the holders are written
                // back.
                Utils.verificaArqErro("GNE_Framework.xml");
                lendoXmlAuxiliar = true;
                try {
                    // The holders, including whatever this read set before it failed, are written
                    // to the file and then read again. The nested call repeats the test at the
                    // top, so it rereads only if the four values are still blank or bLerGNE is
                    // set; after a failure late in the file, Impressora and the others are usually
                    // filled and the nested read returns at once.
                    Op_XmlAuxiliar.registrarInfoXmlAuxiliar();
                    Op_XmlAuxiliar.lerXmlAuxiliar();
                } finally {
                    // Cleared in finally so that a later, separate call can recover again even if
                    // this retry threw.
                    lendoXmlAuxiliar = false;
                }
            }
        }
    }
	
	// Se o grupo de imposto informado tiver conteudo, seleciona-o como a forma
	// de entrada para o tipo de imposto correspondente
    static void verificarTipoImposto(String tipoImposto, String formaImposto, Element e)
    {
        Xml_ElementosEnvioNFCe gs_danfe = (Xml_ElementosEnvioNFCe) Objetos.getInstance(42);
        // The first content node's parent is e itself, so resp is e's whole text value: all
        // descendant text joined, with newlines and spaces removed. Children holding only spaces
        // and newlines give ''; an orig of 0 gives 0. Tabs and carriage returns remain, so they
        // count as content, and an element with no content at all makes get(0) throw
        // IndexOutOfBoundsException.
        String resp = ((Content)e.getContent().get(0)).getParentElement().getValue().replace("\n","").replace(" ","");
        // Only a non-empty value records a choice. An empty group leaves the current choice as it
        // was.
        if(!resp.equals(""))
        {
            // tipoImposto must be exactly PIS, ICMS, COFINS or ISS. Any other text gets past the
            // test above but records nothing.
            if(tipoImposto.equals("PIS")) {
                Utils.escolha_pis = formaImposto;
            } else if(tipoImposto.equals("ICMS")) {
                Utils.escolha_icms = formaImposto;
            } else if(tipoImposto.equals("COFINS")) {
                Utils.escolha_cofins = formaImposto;
            } else if(tipoImposto.equals("ISS")){
                Utils.escolha_iss = formaImposto;
            }
        }
    }


    /*
     * Static auxiliary objects and the routine that copies their values into the
     * XML element holder, then saves the result.
     */


	/**
	 * Copies the current value of every auxiliary object into its matching element of gs, then
	 * writes the tree to GNE_Framework.xml. Each setText replaces the element's text, so the file
	 * shows the objects as they are at call time and keeps nothing from earlier calls.
	 */
	public static void registrarInfoXmlAuxiliar() throws TelleviaException {

		// An exception from any getter or setText here stops the copy at that point and goes to
		// the outer catch. Until the retry runs, gs is left with only part of its values updated.
		try {

			// No copy depends on an earlier one, so the groups can be reordered. The only order
			// that matters is that all copies finish before the write at the end.
			gs.EmpPK.setText(o_c.getEmpPK());

			gs.EmpCK.setText(o_c.getEmpCK());

			gs.EmpCO.setText(o_c.getEmpCO());

			// lerXmlAuxiliar reads Modelo, TipoNF and TipoAmbiente back from elements with the
			// same names.
			gs.Modelo.setText(o_c.getModelo());

			gs.TipoNF.setText(o_c.getTipoNF());

			gs.TipoAmbiente.setText(o_c.getTipoAmbiente());

			gs.EstadoCFe.setText(o_c.getEstadoCFe());

			// The gs field is impressora in lower case, while the getter and the element
			// lerXmlAuxiliar reads are Impressora.
			gs.impressora.setText(o_c.getImpressora());

			gs.idToken.setText(o_c.getIdToken());

			gs.Token.setText(o_c.getToken());

			// CancInutilizaAutomatico comes from getCancInutiliza, which lerXmlAuxiliar fills from
			// the element with that longer name.
			gs.CancInutilizaAutomatico.setText(o_c.getCancInutiliza());

			// SalvarDanfePDF takes getSalvarPDF, and SalvarXMLPDF below takes getSalvarXML. The
			// reader fills both from the element names used here.
			gs.SalvarDanfePDF.setText(o_c.getSalvarPDF());

			gs.LayoutImpressao.setText(o_c.getLayoutImpressao());

			gs.SalvarXMLPDF.setText(o_c.getSalvarXML());

			// historicoXML is the gs field for the value lerXmlAuxiliar reads from HistoricoXML.
			gs.historicoXML.setText(o_c.getHistoricoXML());

			gs.ImpressaoCompleta.setText(o_c.getImpCompleta());

			gs.AjustarValorFPgto.setText(o_c.getAjustarValor());

			// NumeracaoAutomatica comes from getNumAuto, just as ImpressaoCompleta came from
			// getImpCompleta and AjustarValorFPgto came from getAjustarValor.
			gs.NumeracaoAutomatica.setText(o_c.getNumAuto());

			gs.QrcodeBMP.setText(o_c.getQrcodeBMP());

			gs.AvisoContingencia.setText(o_c.getAvisoCont());

			// HabilitarSAT comes from getHabSat, and EnderecoServidor below comes from getEndServ.
			gs.HabilitarSAT.setText(o_c.getHabSat());

			gs.EnderecoServidor.setText(o_c.getEndServ());

			// trocoNFCe is filled from getTroco, the value lerXmlAuxiliar reads from
			// TrocoUltimaNFCe.
			gs.trocoNFCe.setText(o_c.getTroco());

			//Dados SMTP;
			gs.ServidorSMTP.setText(o_e.getServidor());

			// The four SMTP values come from o_e, which lerXmlAuxiliar fills from
			// CONFIGURACAO/EMAIL.
			gs.Conta.setText(o_e.getConta());

			gs.Senha.setText(o_e.getSenha());

			gs.Porta.setText(o_e.getPorta());

			// These five come from o_c, which lerXmlAuxiliar fills from elements with the same
			// names.
			gs.ArredondarTruncar.setText(o_c.getArredondarTruncar());
			gs.LocalArquivos.setText(o_c.getLocalArquivos());
			gs.LocalLogo.setText(o_c.getLocalLogo());
			gs.VersaoQRCode.setText(o_c.getVersaoQRCode());
			// versaoNT is the one value in this run that is taken from o_ntAuxi rather than o_c.
			gs.versaoNT.setText(o_ntAuxi.getVersaoNT());
			gs.SerieContingencia.setText(o_c.getSerieContingencia());

			// The NFCE values come from o_n: the key, protocol and QR code URL first, then the two
			// contingency flags, the tax law message and RangeCtg.
			gs.chaveAcesso.setText(o_n.getChaveAcesso());

			gs.protocolo.setText(o_n.getProtocolo());

			gs.urlQRCode.setText(o_n.getUrlQRCode());

			gs.NaoReenvioCont.setText(o_n.getNaoReenvioCont());

			gs.EmissaoOffLine.setText(o_n.getEmissaoOff());

			gs.MsgLeiDoImposto.setText(o_n.getMsgLeiImposto());

			gs.RangeCtg.setText(o_n.getRangeCtg());

			//Mensagem Promocional

			gs.Imprimir.setText(o_m.getImprimir());

			gs.Titulo.setText(o_m.getTitulo());

			gs.QtdLinhas.setText(o_m.getQtdLinhas());

			//Lei do Imposto
			gs.Habilitar.setText(o_imp.getHabilitar());

			// The LeiImposto values come from the static o_imp, not from the local that
			// lerXmlAuxiliar declares. That local refers to the same object unless the field has
			// been reassigned.
			gs.ColunasArquivo.setText(o_imp.getColunasArq());

			gs.LocalArquivoNCM.setText(o_imp.getLocalArq());

			gs.SeparadorArquivo.setText(o_imp.getSepadorArq());

			//Dados Acre
			gs.homoAC.setText(o_ac.getHomoAC());
			// Each state block fills four elements from its own holder: the homo and prod values,
			// then the ChaveConHomo and ChaveConProd pair. A state added to this list needs all
			// four lines and its own holder field above.
			gs.prodAC.setText(o_ac.getProdAC());
			gs.ChaveConHomoAC.setText(o_ac.getChaveConHomoAC());
			gs.ChaveConProdAC.setText(o_ac.getChaveConProdAC());

			//Dados Alagoas
			gs.homoAL.setText(o_al.getHomoAL());
			gs.prodAL.setText(o_al.getProdAL());
			gs.ChaveConHomoAL.setText(o_al.getChaveConHomoAL());
			gs.ChaveConProdAL.setText(o_al.getChaveConProdAL());

			//Dados Amapa
			gs.homoAP.setText(o_ap.getHomoAP());
			gs.prodAP.setText(o_ap.getProdAP());
			gs.ChaveConHomoAP.setText(o_ap.getChaveConHomoAP());
			gs.ChaveConProdAP.setText(o_ap.getChaveConProdAP());

			//Dados Amazonas
			gs.homoAM.setText(o_am.getHomoAM());
			// AM's four values are copied like any other state's, whatever fallbacks filled them.
			gs.prodAM.setText(o_am.getProdAM());
			gs.ChaveConHomoAM.setText(o_am.getChaveConHomoAM());
			gs.ChaveConProdAM.setText(o_am.getChaveConProdAM());

			//Dados Bahia 
			gs.homoBA.setText(o_ba.getHomoBA());
			gs.prodBA.setText(o_ba.getProdBA());
			gs.ChaveConHomoBA.setText(o_ba.getChaveConHomoBA());
			gs.ChaveConProdBA.setText(o_ba.getChaveConProdBA());

			//Dados Ceara
			gs.homoCE.setText(o_ce.getHomoCE());
			gs.prodCE.setText(o_ce.getProdCE());
			gs.ChaveConHomoCE.setText(o_ce.getChaveConHomoCE());
			gs.ChaveConProdCE.setText(o_ce.getChaveConProdCE());

			//Dados Distrito Federal
			gs.homoDF.setText(o_df.getHomoDF());
			gs.prodDF.setText(o_df.getProdDF());
			gs.ChaveConHomoDF.setText(o_df.getChaveConHomoDF());
			gs.ChaveConProdDF.setText(o_df.getChaveConProdDF());

			//Dados Espirito Santo
			gs.homoES.setText(o_es.getHomoES());
			gs.prodES.setText(o_es.getProdES());
			gs.ChaveConHomoES.setText(o_es.getChaveConHomoES());
			gs.ChaveConProdES.setText(o_es.getChaveConProdES());

			//Dados Goias
			gs.homoGO.setText(o_go.getHomoGO());
			gs.prodGO.setText(o_go.getProdGO());
			gs.ChaveConHomoGO.setText(o_go.getChaveConHomoGO());
			gs.ChaveConProdGO.setText(o_go.getChaveConProdGO());

			//Dados Maranhao
			gs.homoMA.setText(o_ma.getHomoMA());
			gs.prodMA.setText(o_ma.getProdMA());
			gs.ChaveConHomoMA.setText(o_ma.getChaveConHomoMA());
			gs.ChaveConProdMA.setText(o_ma.getChaveConProdMA());

			//Dados Mato Grosso
			gs.homoMT.setText(o_mt.getHomoMT());
			gs.prodMT.setText(o_mt.getProdMT());
			gs.ChaveConHomoMT.setText(o_mt.getChaveConHomoMT());
			gs.ChaveConProdMT.setText(o_mt.getChaveConProdMT());

			//Dados Mato Grosso do Sul
			gs.homoMS.setText(o_ms.getHomoMS());
			gs.prodMS.setText(o_ms.getProdMS());
			gs.ChaveConHomoMS.setText(o_ms.getChaveConHomoMS());
			gs.ChaveConProdMS.setText(o_ms.getChaveConProdMS());

			//Dados Minas Gerais
			gs.homoMG.setText(o_mg.getHomoMG());
			gs.prodMG.setText(o_mg.getProdMG());
			gs.ChaveConHomoMG.setText(o_mg.getChaveConHomoMG());
			gs.ChaveConProdMG.setText(o_mg.getChaveConProdMG());

			//Dados Parana
			gs.homoPR.setText(o_pr.getHomoPR());
			gs.prodPR.setText(o_pr.getProdPR());
			gs.ChaveConHomoPR.setText(o_pr.getChaveConHomoPR());
			gs.ChaveConProdPR.setText(o_pr.getChaveConProdPR());

			//Dados Paraiba
			gs.homoPB.setText(o_pb.getHomoPB());
			gs.prodPB.setText(o_pb.getProdPB());
			gs.ChaveConHomoPB.setText(o_pb.getChaveConHomoPB());
			gs.ChaveConProdPB.setText(o_pb.getChaveConProdPB());

			//Dados Para
			gs.homoPA.setText(o_pa.getHomoPA());
			gs.prodPA.setText(o_pa.getProdPA());
			gs.ChaveConHomoPA.setText(o_pa.getChaveConHomoPA());
			gs.ChaveConProdPA.setText(o_pa.getChaveConProdPA());

			//Dados Pernambuco
			gs.homoPE.setText(o_pe.getHomoPE());
			gs.prodPE.setText(o_pe.getProdPE());
			gs.ChaveConHomoPE.setText(o_pe.getChaveConHomoPE());
			gs.ChaveConProdPE.setText(o_pe.getChaveConProdPE());

			//Dados Piaui
			gs.homoPI.setText(o_pi.getHomoPI());
			gs.prodPI.setText(o_pi.getProdPI());
			gs.ChaveConHomoPI.setText(o_pi.getChaveConHomoPI());
			gs.ChaveConProdPI.setText(o_pi.getChaveConProdPI());

			//Dados Rio de Janeiro
			gs.homoRJ.setText(o_rj.getHomoRJ());
			gs.prodRJ.setText(o_rj.getProdRJ());
			gs.ChaveConHomoRJ.setText(o_rj.getChaveConHomoRJ());
			gs.ChaveConProdRJ.setText(o_rj.getChaveConProdRJ());

			//Dados Rio Grande do Norte
			gs.homoRN.setText(o_rn.getHomoRN());
			gs.prodRN.setText(o_rn.getProdRN());
			gs.ChaveConHomoRN.setText(o_rn.getChaveConHomoRN());
			gs.ChaveConProdRN.setText(o_rn.getChaveConProdRN());

			//Dados Rio Grande do Sul
			gs.homoRS.setText(o_rs.getHomoRS());
			gs.prodRS.setText(o_rs.getProdRS());
			gs.ChaveConHomoRS.setText(o_rs.getChaveConHomoRS());
			gs.ChaveConProdRS.setText(o_rs.getChaveConProdRS());

			//Dados Rondonia
			gs.homoRO.setText(o_ro.getHomoRO());
			gs.prodRO.setText(o_ro.getProdRO());
			gs.ChaveConHomoRO.setText(o_ro.getChaveConHomoRO());
			gs.ChaveConProdRO.setText(o_ro.getChaveConProdRO());

			//Dados Roraima
			gs.homoRR.setText(o_rr.getHomoRR());
			gs.prodRR.setText(o_rr.getProdRR());
			gs.ChaveConHomoRR.setText(o_rr.getChaveConHomoRR());
			gs.ChaveConProdRR.setText(o_rr.getChaveConProdRR());

			//Dados Santa Catarina
			gs.homoSC.setText(o_sc.getHomoSC());
			gs.prodSC.setText(o_sc.getProdSC());
			gs.ChaveConHomoSC.setText(o_sc.getChaveConHomoSC());
			gs.ChaveConProdSC.setText(o_sc.getChaveConProdSC());

			//Dados Sergipe
			gs.homoSE.setText(o_se.getHomoSE());
			gs.prodSE.setText(o_se.getProdSE());
			gs.ChaveConHomoSE.setText(o_se.getChaveConHomoSE());
			gs.ChaveConProdSE.setText(o_se.getChaveConProdSE());

			//Dados Sao Paulo 
			gs.homoSP.setText(o_sp.getHomoSP());
			gs.prodSP.setText(o_sp.getProdSP());
			gs.ChaveConHomoSP.setText(o_sp.getChaveConHomoSP());
			gs.ChaveConProdSP.setText(o_sp.getChaveConProdSP());

			//Dados Tocantins
			gs.homoTO.setText(o_to.getHomoTO());
			gs.prodTO.setText(o_to.getProdTO());
			gs.ChaveConHomoTO.setText(o_to.getChaveConHomoTO());
			// TO is the last state copied, and the IDE values follow.
			gs.ChaveConProdTO.setText(o_to.getChaveConProdTO());

			//TAG: IDE
			gs.cUF.setText(o_i.getcUF());

			// cNF here is o_i's current value. gerarChaveAcesso computes its own code from the
			// month and nNF and does not read this one.
			gs.cNF.setText(o_i.getcNF());

			// nNF and Serie are written as text, and gerarChaveAcesso parses them with
			// Integer.valueOf.
			gs.nNF.setText(o_i.getnNF());

			gs.natOP.setText(o_i.getNatOP());

			gs.indPag.setText(o_i.getIndPag());

			gs.Mod.setText(o_i.getMod());

			gs.Serie.setText(o_i.getSerie());

			gs.tpNF.setText(o_i.getTpNF());

			gs.idDest.setText(o_i.getIdDest());

			// cMunFG belongs to the IDE values. The address cMun below is a separate element
			// filled from o_endem.
			gs.cMunFG.setText(o_i.getcMunFG());
			gs.tpImp.setText(o_i.getTpImp());

			gs.tpEmis.setText(o_i.getTpEmis());

			gs.finNfe.setText(o_i.getFinNfe());

			gs.indFinal.setText(o_i.getIndFinal());
			gs.indPres.setText(o_i.getIndPres());

			gs.verProc.setText(o_i.getVerProc());

			gs.xJust.setText(o_i.getxJust());

			gs.ctgSerie.setText(o_i.getCtgSerie());

			gs.ctgNNF.setText(o_i.getCtgNNF());

			//TAG: Emitente
			gs.CNPJ.setText(o_em.getCNPJ());

			// CPF and CNPJ are both copied; nothing here chooses between them.
			gs.CPF.setText(o_em.getCPF());

			gs.xNome.setText(o_em.getxNome());

			gs.IE.setText(o_em.getIE());

			gs.IM.setText(o_em.getIM());

			gs.CRT.setText(o_em.getCRT());

			//Endereço emitente
			gs.xLgr.setText(o_endem.getxLgr());

			gs.Nro.setText(o_endem.getNro());

			gs.xBairro.setText(o_endem.getxBairro());

			// The address comes from o_endem, and lerXmlAuxiliar reads it back from
			// EMIT/ENDEREMIT.
			gs.cMun.setText(o_endem.getcMun());

			gs.xMun.setText(o_endem.getxMun());

			gs.UF.setText(o_endem.getUF());

			gs.CEP.setText(o_endem.getCEP());

			//TAG: Produto
			gs.NCM.setText(o_p.getNCM());
			//Campo CEST
			gs.CEST.setText(o_p.getCEST());
			gs.indEscala.setText(o_p.getIndEscala());
			gs.CNPJFab.setText(o_p.getCNPJFab());
			//Campo CBENEF
			gs.cBenef.setText(o_p.getcBenef());
			gs.CFOP.setText(o_p.getCFOP());
			gs.indTot.setText(o_p.getIndTot());
			// cEAN and cEANTrib are the last product values before the MED group.
			gs.cEAN.setText(o_p.getcEAN());
			gs.cEANTrib.setText(o_p.getcEANTrib());

			//TAG: Medicamento.

			gs.cProdANVISA.setText(o_med.getcProdANVISA());
			// The MED values come from o_med, which is filled from PROD/MED.
			gs.nLote.setText(o_med.getnLote());
			gs.qLote.setText(o_med.getqLote());
			gs.dFab.setText(o_med.getdFab());
			gs.dVal.setText(o_med.getdVal());
			gs.vPMC.setText(o_med.getvPMC());

			//TAG: Combustiveis
			gs.cProdANP.setText(o_comb.getcProdANP());
			// The COMB values come from o_comb, which is filled from PROD/COMB; descANP goes
			// through getDescANP.
			gs.descANP.setText(o_comb.getDescANP());
			gs.pGLP.setText(o_comb.getpGLP());
			gs.pGNn.setText(o_comb.getpGNn());
			gs.pGNi.setText(o_comb.getpGNi());
			gs.vPart.setText(o_comb.getvPart());
			gs.CODIF.setText(o_comb.getCODIF());
			gs.qTemp.setText(o_comb.getqTemp());
			gs.UFCons.setText(o_comb.getUFCons());

			//TAG: CIDE
			gs.qBCProd.setText(o_cide.getqBCProd());
			// vAliqProd without a suffix holds the CIDE value. The PIS and COFINS per-unit values
			// go to suffixed elements such as vAliqProdQTDE and vAliqProdCOFINSST.
			gs.vAliqProd.setText(o_cide.getvAliqProd());
			gs.vCIDE.setText(o_cide.getvCIDE());

			//TAG: Responsavel tecnico.
			gs.irtCNPJ.setText(o_infRespTec.getCNPJ());

			// The infRespTec values go to elements with the irt prefix, and lerXmlAuxiliar reads
			// them from infRespTec under the root.
			gs.irtxContato.setText(o_infRespTec.getContato());

			gs.irtemail.setText(o_infRespTec.getEmail());

			gs.irtFone.setText(o_infRespTec.getFone());

			gs.irtidCSRT.setText(o_infRespTec.getIdCSRT());

			gs.irtCSRT.setText(o_infRespTec.getCSRT());

			//TAG: 00
			gs.orig.setText(o_00.getorig());
			// Each ICMS situation writes to its own suffixed set of elements, such as 10, 20,
			// SN201 or SN900. Filling one situation's holder never overwrites another's, and every
			// situation is copied on every call.
			gs.CST.setText(o_00.getCST());
			// ICMS00 is the group with un-suffixed element names: orig, CST, modBC, vBC, pICMS and
			// vICMS, and pFCP and vFCP below.
			gs.modBC.setText(o_00.getModBC());
			gs.vBC.setText(o_00.getvBC());
			gs.pICMS.setText(o_00.getpICMS());
			gs.vICMS.setText(o_00.getvICMS());

			//FCP - Fundo de Combate a Pobreza.
			gs.pFCP.setText(o_00.getpFCP());
			gs.vFCP.setText(o_00.getvFCP());

			//TAG: 10
			gs.orig10.setText(o_10.getorig());
			// ICMS10 and the later tax groups are copied from the o_ default holders, not from the
			// _aux objects alteraImpVenda fills, so per-item values set there are not written by
			// this method.
			gs.CST10.setText(o_10.getCST());
			gs.modBC10.setText(o_10.getModBC());
			gs.vBC10.setText(o_10.getvBC());
			gs.pICMS10.setText(o_10.getpICMS());
			gs.vICMS10.setText(o_10.getvICMS());

			//FCP - F. Combate a Pobreza
			gs.vBCFCP10.setText(o_10.getvBCFCP());
			gs.pFCP10.setText(o_10.getpFCP());
			gs.vFCP10.setText(o_10.getvFCP());

			// ICMS10 writes its ST values, from modBCST to vICMSST, between its two FCP groups.
			gs.modBCST10.setText(o_10.getModBCST());
			gs.pMVAST10.setText(o_10.getpMVAST());
			gs.pRedBCST10.setText(o_10.getpRedBCST());
			gs.vBCST10.setText(o_10.getvBCST());
			gs.pICMSST10.setText(o_10.getpICMSST());
			gs.vICMSST10.setText(o_10.getvICMSST());

			//FCP - Fundo de Combate a Pobreza
			gs.vBCFCPST10.setText(o_10.getvBCFCPST());
			gs.pFCPST10.setText(o_10.getpFCPST());
			gs.vFCPST10.setText(o_10.getvFCPST());

			//TAG: 20
			gs.orig20.setText(o_20.getorig());
			gs.CST20.setText(o_20.getCST());
			gs.modBC20.setText(o_20.getModBC());
			gs.vBC20.setText(o_20.getvBC());
			gs.pICMS20.setText(o_20.getpICMS());
			gs.vICMS20.setText(o_20.getvICMS());
			//FCP - Fundo de Combate a Pobreza
			gs.vBCFCP20.setText(o_20.getvBCFCP());
			gs.pFCP20.setText(o_20.getpFCP());
			gs.vFCP20.setText(o_20.getvFCP());

			// pRedBC20 comes from getpRedBC20, the accessor ICMS20 uses, while 51, 70, 90 and Part
			// use getpRedBC.
			gs.pRedBC20.setText(o_20.getpRedBC20());
			gs.vICMSDeson20.setText(o_20.getvICMSDeson());
			gs.motDesICMS20.setText(o_20.getmotDesICMS());

			//TAG: 30
			gs.orig30.setText(o_30.getorig());
			// ICMS30 has no modBC, vBC or pICMS elements; its values start at modBCST.
			gs.CST30.setText(o_30.getCST());
			gs.modBCST30.setText(o_30.getModBCST());
			gs.pMVAST30.setText(o_30.getpMVAST());
			gs.pRedBCST30.setText(o_30.getpRedBCST());
			gs.vBCST30.setText(o_30.getvBCST());
			gs.pICMSST30.setText(o_30.getpICMSST());
			gs.vICMSST30.setText(o_30.getvICMSST());

			//FCP - Fundo de Combate a Pobreza
			gs.vBCFCPST30.setText(o_30.getvBCFCPST());
			gs.pFCPST30.setText(o_30.getpFCPST());
			gs.vFCPST30.setText(o_30.getvFCPST());
			gs.vICMSDeson30.setText(o_30.getvICMSDeson());
			gs.motDesICMS30.setText(o_30.getmotDesICMS());

			//TAG: 40
			gs.orig40.setText(o_40.getorig());
			// ICMS40 writes only orig, CST and the two deson values, reading the reason through
			// getMotDesICMS with a capital M.
			gs.CST40.setText(o_40.getCST());
			gs.vICMSDeson40.setText(o_40.getvICMSDeson());
			gs.motDesICMS40.setText(o_40.getMotDesICMS());

			//TAG: 51
			gs.orig51.setText(o_51.getorig());
			gs.CST51.setText(o_51.getCST());
			gs.modBC51.setText(o_51.getModBC());
			gs.pRedBC51.setText(o_51.getpRedBC());
			gs.vBC51.setText(o_51.getvBC());
			gs.pICMS51.setText(o_51.getpICMS());
			gs.vICMSOp51.setText(o_51.getvICMSOp());
			gs.pDif51.setText(o_51.getpDif());
			// vICMSDif has no 51 suffix, unlike the rest of this group, but it is still filled
			// from o_51.
			gs.vICMSDif.setText(o_51.getvICMSDif());
			gs.vICMS51.setText(o_51.getvICMS());

			//Fundo de Combate a Pobreza
			gs.vBCFCP51.setText(o_51.getvBCFCP());
			gs.pFCP51.setText(o_51.getpFCP());
			gs.vFCP51.setText(o_51.getvFCP());

			//TAG: 60
			gs.orig60.setText(o_60.getorig());
			gs.CST60.setText(o_60.getCST());

			gs.vBCSTRet60.setText(o_60.getvBCSTRet());
			gs.pST60.setText(o_60.getpST());
			gs.vICMSSubstituto60.setText(o_60.getvICMSSubstituto());
			gs.vICMSSTRet60.setText(o_60.getvICMSSTRet());

			//FCP - Fundo de Combate a Pobreza
			gs.vBCFCPSTRet60.setText(o_60.getvBCFCPSTRet());
			gs.pFCPSTRet60.setText(o_60.getpFCPSTRet());
			gs.vFCPSTRet60.setText(o_60.getvFCPSTRet());

			// The four Efet values are written here for ICMS60, and the same set is written again
			// with the SN500 suffix further down.
			gs.pRedBCEfet60.setText(o_60.getpRedBCEfet());
			gs.vBCEfet60.setText(o_60.getvBCEfet());
			gs.pICMSEfet60.setText(o_60.getpICMSEfet());
			gs.vICMSEfet60.setText(o_60.getvICMSEfet());

			//TAG:70
			gs.orig70.setText(o_70.getorig());
			gs.CST70.setText(o_70.getCST());
			gs.modBC70.setText(o_70.getModBC());
			gs.vBC70.setText(o_70.getvBC());
			gs.pICMS70.setText(o_70.getpICMS());
			gs.vICMS70.setText(o_70.getvICMS());
			//FCP - Fundo de Combate a Pobreza
			gs.vBCFCP70.setText(o_70.getvBCFCP());
			gs.pFCP70.setText(o_70.getpFCP());
			gs.vFCP70.setText(o_70.getvFCP());
			gs.modBCST70.setText(o_70.getModBCST());
			gs.pMVAST70.setText(o_70.getpMVAST());
			gs.pRedBCST70.setText(o_70.getpRedBCST());
			gs.vBCST70.setText(o_70.getvBCST());
			gs.pICMSST70.setText(o_70.getpICMSST());
			gs.vICMSST70.setText(o_70.getvICMSST());
			//FCP - Fundo de Combate a Pobreza
			gs.vBCFCPST70.setText(o_70.getvBCFCPST());
			gs.pFCPST70.setText(o_70.getpFCPST());
			gs.vFCPST70.setText(o_70.getvFCPST());
			// pRedBC70 comes from getpRedBC, not from an accessor with 70 in its name.
			gs.pRedBC70.setText(o_70.getpRedBC());
			gs.vICMSDeson70.setText(o_70.getvICMSDeson());
			gs.motDesICMS70.setText(o_70.getmotDesICMS());

			//TAG: 90
			gs.orig90.setText(o_90.getorig());
			gs.CST90.setText(o_90.getCST());
			gs.modBC90.setText(o_90.getModBC());
			gs.vBC90.setText(o_90.getvBC());
			gs.pRedBC90.setText(o_90.getpRedBC());
			gs.pICMS90.setText(o_90.getpICMS());
			gs.vICMS90.setText(o_90.getvICMS());

			//FCP - Fundo de Combate a Pobreza
			gs.vBCFCP90.setText(o_90.getvBCFCP());
			gs.pFCP90.setText(o_90.getpFCP());
			gs.vFCP90.setText(o_90.getvFCP());
			gs.modBCST90.setText(o_90.getModBCST());
			gs.pMVAST90.setText(o_90.getpMVAST());
			gs.pRedBCST90.setText(o_90.getpRedBCST());
			gs.vBCST90.setText(o_90.getvBCST());
			gs.pICMSST90.setText(o_90.getpICMSST());
			gs.vICMSST90.setText(o_90.getvICMSST());
			//FCP - Fundo de Combate a Pobreza
			gs.vBCFCPST90.setText(o_90.getvBCFCPST());
			gs.pFCPST90.setText(o_90.getpFCPST());
			gs.vFCPST90.setText(o_90.getvFCPST());
			gs.vICMSDeson90.setText(o_90.getvICMSDeson());
			gs.motDesICMS90.setText(o_90.getmotDesICMS());

			//TAG: PART
			gs.origPART.setText(o_part.getorig());
			// Part values go to elements with the PART suffix, including pBCOpPART and UFSTPART,
			// which only this group has.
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

			//TAG: ST
			gs.origST.setText(o_sst.getorig());
			// ST writes the STRet and STDest pairs with the ST suffix, as in vBCSTDestST.
			gs.CSTST.setText(o_sst.getCST());
			gs.vBCSTRetST.setText(o_sst.getvBCSTRet());
			gs.vICMSSTRetST.setText(o_sst.getvICMSSTRet());
			gs.vBCSTDestST.setText(o_sst.getvBCSTDest());
			gs.vICMSSTDestST.setText(o_sst.getvICMSSTDest());

			//TAG:SN101
			gs.origSN101.setText(o_101.getorig());
			// SN101 element names repeat SN, as in CSOSNSN101, while SN102 uses CSOSN102.
			gs.CSOSNSN101.setText(o_101.getCSOSN());
			gs.pCredSNSN101.setText(o_101.getpCredSN());
			gs.vCredICMSSNSN101.setText(o_101.getvCredICMSSN());

			//TAG: SN102

			gs.origSN102.setText(o_102.getorig());
			gs.CSOSN102.setText(o_102.getCSOSN());

			//tag: SN201
			gs.origSN201.setText(o_201.getorig());
			gs.CSOSNSN201.setText(o_201.getCSOSN());
			gs.modBCSTSN201.setText(o_201.getModBCST());
			gs.pMVASTSN201.setText(o_201.getpMVAST());
			gs.pRedBCSTSN201.setText(o_201.getpRedBCST());
			gs.vBCSTSN201.setText(o_201.getvBCST());
			gs.pICMSSTSN201.setText(o_201.getpICMSST());
			gs.vICMSSTSN201.setText(o_201.getvICMSST());

			//FCP - Fundo de Combate a Pobreza
			gs.vBCFCPSTSN201.setText(o_201.getvBCFCPST());
			gs.pFCPSTSN201.setText(o_201.getpFCPST());
			gs.vFCPSTSN201.setText(o_201.getvFCPST());
			gs.pCredSNSN201.setText(o_201.getpCredSN());
			gs.vCredICMSSNSN201.setText(o_201.getvCredICMSSN());

			/*ICMSSN202*/
			gs.CSOSNSN202.setText(o_202.getCSOSN());
			// SN202 writes no pCredSN or vCredICMSSN, unlike SN201 and SN900.
			gs.modBCSTSN202.setText(o_202.getModBCST());
			gs.pMVASTSN202.setText(o_202.getpMVAST());
			gs.pRedBCSTSN202.setText(o_202.getpRedBCST());
			gs.pICMSSTSN202.setText(o_202.getpICMSST());
			gs.vICMSSTSN202.setText(o_202.getvICMSST());
			// Here orig is copied after the ST values. setText changes only an element's text and
			// never moves it, so the order of these calls does not change where the elements sit
			// in the tree.
			gs.orig202.setText(o_202.getorig());
			gs.vBCSTSN202.setText(o_202.getvBCST());
			gs.vBCFCPSTSN202.setText(o_202.getvBCFCPST());
			gs.pFCPSTSN202.setText(o_202.getpFCPST());
			gs.vFCPSTSN202.setText(o_202.getvFCPST());

			/*ICMSSN500*/
			gs.origSN500.setText(o_500.getOrig());
			// origSN500 comes from getOrig with a capital O.
			gs.CSOSNSN500.setText(o_500.getCSOSN());
			gs.vBCSTRetSN500.setText(o_500.getvBCSTRet());
			gs.pSTSN500.setText(o_500.getpST());
			gs.vICMSSubstitutoSN500.setText(o_500.getvICMSSubstituto());
			gs.vICMSSTRetSN500.setText(o_500.getvICMSSTRet());
			//FCP - Fundo de combate á pobreza
			gs.vBCFCPSTRetSN500.setText(o_500.getvBCFCPSTRet());
			gs.pFCPSTRetSN500.setText(o_500.getpFCPSTRet());
			gs.vFCPSTRetSN500.setText(o_500.getvFCPSTRet());
			gs.pRedBCEfetSN500.setText(o_500.getpRedBCEfet());
			gs.vBCEfetSN500.setText(o_500.getvBCEfet());
			gs.pICMSEfetSN500.setText(o_500.getpICMSEfet());
			gs.vICMSEfetSN500.setText(o_500.getvICMSEfet());

			/*ICMSSN900*/
			gs.origSN900.setText(o_900.getorig());
			gs.CSOSNSN900.setText(o_900.getCSOSN());
			gs.modBCSN900.setText(o_900.getModBC());
			gs.vBCSN900.setText(o_900.getvBC());
			gs.pRedBCSN900.setText(o_900.getpRedBC());
			gs.pICMSSN900.setText(o_900.getpICMS());
			gs.vICMSSN900.setText(o_900.getvICMS());
			gs.modBCSTSN900.setText(o_900.getModBCST());
			gs.pMVASTSN900.setText(o_900.getpMVAST());
			gs.pRedBCSTSN900.setText(o_900.getpRedBCST());
			gs.vBCSTSN900.setText(o_900.getvBCST());
			gs.pICMSSTSN900.setText(o_900.getpICMSST());
			gs.vICMSSTSN900.setText(o_900.getvICMSST());
			//FCP - Fundo de Combate á Pobreza
			gs.vBCFCPSTSN900.setText(o_900.getvBCFCPST());
			gs.pFCPSTSN900.setText(o_900.getpFCPST());
			gs.vFCPSTSN900.setText(o_900.getvFCPST());
			// pCredSNSN900 and vCredICMSSNSN900 are the last ICMS values written.
			gs.pCredSNSN900.setText(o_900.getpCredSN());
			gs.vCredICMSSNSN900.setText(o_900.getvCredICMSSN());

			/*PisAliq*/
			
			PisAliqAuxiliar o_aliq = (PisAliqAuxiliar) Objetos.getInstance(20);
			// Unlike the static fields, o_aliq is looked up on every call, so it follows whatever
			// instance index 20 holds at that moment.
			gs.CSTALIQ.setText(o_aliq.getCST());
			gs.vBCALIQ.setText(o_aliq.getvBC());
			gs.pPISALIQ.setText(o_aliq.getpPIS());
			gs.vPISALIQ.setText(o_aliq.getvPIS());

			/*PisQtde*/
			PisQtdeAuxiliar o_qtde = (PisQtdeAuxiliar) Objetos.getInstance(19);
			// o_qtde is also fetched on each call, from index 19, rather than bound at class
			// initialisation.
			gs.CSTQTDE.setText(o_qtde.getCST());
			gs.vPISQTDE.setText(o_qtde.getvPIS());
			gs.qBCProdQTDE.setText(o_qtde.getqBCProd());
			gs.vAliqProdQTDE.setText(o_qtde.getvAliqProd());

			/*PisNT*/
			gs.CSTSNT.setText(o_nt.getCST());

			/*PisOutr*/
			gs.CSTPISOUTR.setText(o_outr.getCST());
			// PIS OUTR writes its percentage and per-unit values side by side, and a '' in either
			// is written as it is.
			gs.vBCPISOUTR.setText(o_outr.getvBC());
			gs.pPISPISOUTR.setText(o_outr.getpPIS());
			gs.vPISPISOUTR.setText(o_outr.getvPIS());
			gs.qBCProdPISOUTR.setText(o_outr.getqBCProd());
			gs.vAliqProdPISOUTR.setText(o_outr.getvAliqProd());

			/*Pis ST*/
			gs.vBCPISST.setText(o_st.getvBC());
			// PIS ST has no CST element; only base, rate and value fields are written.
			gs.pPISPISST.setText(o_st.getpPIS());
			gs.vPISPISST.setText(o_st.getvPIS());
			gs.qBCProdPISST.setText(o_st.getqBCProd());
			gs.vAliqProdPISST.setText(o_st.getvAliqProd());

			/*CofinsALIQ*/
			gs.CSTCOFINSALIQ.setText(o_caliq.getCST());
			gs.vBCCOFINSALIQ.setText(o_caliq.getvBC());
			gs.pCOFINSCOFINSALIQ.setText(o_caliq.getpCOFINS());
			gs.vCOFINSCOFINSALIQ.setText(o_caliq.getvCOFINS());

			/*CofinsQTDE*/
			gs.CSTCOFINSQTDE.setText(o_cqtde.getCST());
			gs.vCOFINSCOFINSQTDE.setText(o_cqtde.getvCOFINS());
			gs.qBCProdCOFINSQTDE.setText(o_cqtde.getqBCProd());
			gs.vAliqProdCONFISQTDE.setText(o_cqtde.getvAliqProd());

			/*CofinsNT*/
			gs.CSTCOFINSNT.setText(o_cnt.getCST());

			/*CofinsOUTR*/
			gs.CSTCOFINOUTR.setText(o_coutr.getCST());
			gs.vBCCOFINOUTR.setText(o_coutr.getvBC());
			gs.pCOFINSCOFINSOUTR.setText(o_coutr.getpCOFINS());
			gs.vAliqProdCOFINSOUTR.setText(o_coutr.getvAliqProd());
			gs.vCONFISCONFISOUTR.setText(o_coutr.getvCOFINS());
			gs.qBCProdCOFINSOUTR.setText(o_coutr.getqBCProd());

			/*CofinsST*/
			gs.vBCCOFINSST.setText(o_cst.getvBC());
			gs.pCOFINSCOFINSST.setText(o_cst.getpCOFINS());
			gs.vAliqProdCOFINSST.setText(o_cst.getvAliqProd());
			gs.vCOFINSCOFINSST.setText(o_cst.getvCOFINS());
			gs.qBCProdCOFINSST.setText(o_cst.getqBCProd());

			//ISSQN
			gs.vBCSQN.setText(o_qn.getvBC());
			// The extra parentheses around some getters in this group do not change the value
			// passed to setText.
			gs.vAliqSQN.setText((o_qn.getvAliq()));
			// The ISSQN values go to elements with the SQN suffix, such as vISSQNSQN and
			// cMunFgSQN.
			gs.vISSQNSQN.setText(o_qn.getvISSQN());
			gs.cMunFgSQN.setText(o_qn.getcMunFG());
			gs.cListServSQN.setText((o_qn.getcListServ()));
			gs.vDeducaoSQN.setText((o_qn.getvDeducao()));
			gs.vOutroSQN.setText((o_qn.getvOutro()));
			gs.vDescIncondSQN.setText(o_qn.getvDescIncond());
			gs.vDescCondSQN.setText((o_qn.getvDescCond()));
			gs.vISSRetSQN.setText(o_qn.getvISSRet());
			gs.indISSSQN.setText(o_qn.getIndISS());
			gs.cServicoSQN.setText(o_qn.getcServico());
			gs.cMunSQN.setText((o_qn.getcMun()));
			gs.cPaisSQN.setText(o_qn.getcPais());
			gs.nProcessoSQN.setText(o_qn.getnProcesso());
			gs.indIncentivoSQN.setText(o_qn.getIndIncentivo());

			//Se a gravação falhar, grava uma cópia desanexada do elemento raiz.
			try {
				// If vinculaxml or the first write throws, the file is still written from a copy
				// of FRAMEWORKGNE in whatever state it has at that moment.
				gs.vinculaxml();
				// vinculaxml runs again before every save, not only in GerarXmlAuxiliar, and the
				// tree is saved under the same file name GerarXmlAuxiliar uses.
				Utils.gravarArquivoXml(gs.FRAMEWORKGNE,"GNE_Framework.xml");
			} catch (Exception exc) {

				// clone() makes a deep copy of the element and everything under it, and detach()
				// leaves that copy with no parent. The write therefore works on a tree separate
				// from the original. If this second write also throws, the exception goes to the
				// outer catch.
				Element gsCopy = gs.FRAMEWORKGNE.clone();
				gsCopy.detach();
				Utils.gravarArquivoXml(gsCopy,"GNE_Framework.xml");
			}

		} catch(Exception exc) {
			// verificaArqErro is given the file name, and then the whole method runs once more
			// from the start; a failure of that retry is thrown.
			if (registrandoXmlAuxiliar) {
				// The caller then receives a TelleviaException carrying the message of the second
				// failure.
				throw new TelleviaException(exc.getMessage());
			}
			Utils.verificaArqErro("GNE_Framework.xml");
			// The retry reads every holder again, so any values changed between the failed pass
			// and the retry are the ones written.
			registrandoXmlAuxiliar = true;
			try {
				registrarInfoXmlAuxiliar();
			} finally {
				// Cleared in finally so that a later, separate call can retry again even when this
				// retry threw.
				registrandoXmlAuxiliar = false;
			}
		}
	}


    /**
     * Holds one shared, static auxiliary object per ICMS, PIS, COFINS and ISS variant and fills them
     * from a delimited tax list for each sale item.
     */


	/**
	 * These three come from Objetos.getInstance instead of being constructed here, so they are the
	 * instances that registry hands out. The SN and ISSQN branches below write into them directly.
	 */
	public static PisSnAuxiliar o_sn = (PisSnAuxiliar)Objetos.getInstance(76);
	public static CofinsSnAuxiliar o_csn = (CofinsSnAuxiliar)Objetos.getInstance(77);
	/**
	 * o_qn is declared after the methods that use it. Static fields initialize in textual order
	 * and no earlier initializer reads it, so it is set before any of those methods can run.
	 */
	public static IssQnAuxiliar o_qn = (IssQnAuxiliar)Objetos.getInstance(11);
	/**
	 * Every instance below is static and reused for each item. Optional fields are set only when
	 * the incoming value is non-blank, so a blank value leaves whatever an earlier call stored in
	 * that field.
	 */
	public static Icms00Auxiliar ICMS_00_aux = new Icms00Auxiliar();
	public static Icms10Auxiliar ICMS_10_aux = new Icms10Auxiliar();
	public static Icms20Auxiliar ICMS_20_aux = new Icms20Auxiliar();
	public static Icms30Auxiliar ICMS_30_aux = new Icms30Auxiliar();
	public static Icms40Auxiliar ICMS_40_aux = new Icms40Auxiliar();
	public static Icms51Auxiliar ICMS_51_aux = new Icms51Auxiliar();
	public static Icms60Auxiliar ICMS_60_aux = new Icms60Auxiliar();
	public static Icms70Auxiliar ICMS_70_aux = new Icms70Auxiliar();
	public static Icms90Auxiliar ICMS_90_aux = new Icms90Auxiliar();
	public static IcmsStAuxiliar ICMS_sst_aux = new IcmsStAuxiliar();
	public static IcmsSn101Auxiliar ICMS_101_aux = new IcmsSn101Auxiliar();
	public static IcmsSn102Auxiliar ICMS_102_aux = new IcmsSn102Auxiliar();
	public static IcmsSn201Auxiliar ICMS_201_aux = new IcmsSn201Auxiliar();
	public static IcmsSn202Auxiliar ICMS_202_aux = new IcmsSn202Auxiliar();
	public static IcmsSn500Auxiliar ICMS_500_aux = new IcmsSn500Auxiliar();
	public static IcmsSn900Auxiliar ICMS_900_aux = new IcmsSn900Auxiliar();
	public static IcmsPartAuxiliar ICMS_part_aux = new IcmsPartAuxiliar();

	/**
	 * These PIS and COFINS _aux objects are the ones escolherObj tests by CST, or by pPIS, pCOFINS
	 * and vAliqProd for the ST variants.
	 */
	public static PisNtAuxiliar PIS_nt_aux = new PisNtAuxiliar();
	public static PisAliqAuxiliar PIS_aliq_aux = new PisAliqAuxiliar();
	public static PisQtdeAuxiliar PIS_qtde_aux = new PisQtdeAuxiliar();
	public static PisOutrAuxiliar PIS_outr_aux = new PisOutrAuxiliar();
	public static PisStAuxiliar PIS_st_aux = new PisStAuxiliar();
	public static PisSnAuxiliar PIS_sn_aux = new PisSnAuxiliar();

	public static CofinsNtAuxiliar COFINS_nt_aux = new CofinsNtAuxiliar();
	public static CofinsAliqAuxiliar COFINS_aliq_aux = new CofinsAliqAuxiliar();
	public static CofinsQtdeAuxiliar COFINS_qtde_aux = new CofinsQtdeAuxiliar();
	public static CofinsOutrAuxiliar COFINS_outr_aux = new CofinsOutrAuxiliar();
	public static CofinsStAuxiliar COFINS_st_aux = new CofinsStAuxiliar();
	public static CofinsSnAuxiliar COFINS_sn_aux = new CofinsSnAuxiliar();

	/**
	 * Replaces the per-item tax instances above with empty ones, so the next item starts without
	 * the values of the last.
	 */
	public static void fnLimparEstruturaAuxiliar() {
		// Each field gets a new object. A reference taken earlier, such as one returned by
		// escolherObj, still points at the old object and its values.
		ICMS_00_aux = new Icms00Auxiliar();
		ICMS_10_aux = new Icms10Auxiliar();
		ICMS_20_aux = new Icms20Auxiliar();
		ICMS_30_aux = new Icms30Auxiliar();
		ICMS_40_aux = new Icms40Auxiliar();
		ICMS_51_aux = new Icms51Auxiliar();
		ICMS_60_aux = new Icms60Auxiliar();
		ICMS_70_aux = new Icms70Auxiliar();
		ICMS_90_aux = new Icms90Auxiliar();
		ICMS_sst_aux = new IcmsStAuxiliar();
		ICMS_101_aux = new IcmsSn101Auxiliar();
		ICMS_102_aux = new IcmsSn102Auxiliar();
		ICMS_201_aux = new IcmsSn201Auxiliar();
		ICMS_202_aux = new IcmsSn202Auxiliar();
		ICMS_500_aux = new IcmsSn500Auxiliar();
		ICMS_900_aux = new IcmsSn900Auxiliar();
		ICMS_part_aux = new IcmsPartAuxiliar();
		PIS_nt_aux = new PisNtAuxiliar();
		PIS_aliq_aux = new PisAliqAuxiliar();
		PIS_qtde_aux = new PisQtdeAuxiliar();
		PIS_outr_aux = new PisOutrAuxiliar();
		PIS_st_aux = new PisStAuxiliar();
		PIS_sn_aux = new PisSnAuxiliar();
		COFINS_nt_aux = new CofinsNtAuxiliar();
		COFINS_aliq_aux = new CofinsAliqAuxiliar();
		COFINS_qtde_aux = new CofinsQtdeAuxiliar();
		COFINS_outr_aux = new CofinsOutrAuxiliar();
		COFINS_st_aux = new CofinsStAuxiliar();
		// o_sn, o_csn and o_qn are not among the objects replaced here, so values alteraImpVenda
		// writes into them carry over to later items until they are overwritten.
		COFINS_sn_aux = new CofinsSnAuxiliar();
	}

	/**
	 * Parses listaImposto into the shared auxiliary objects. Each segment names a tax group and
	 * variant in its header and carries its fields after D_PIPE separators. Utils.escolha_*
	 * records the chosen variant per group, and any failure is rethrown as TelleviaException.
	 */
	public void alteraImpVenda(String []abertura,String []venda,String listaImposto, int nItem,
			Xml_ElementosEnvioNFCe gs_danfe,String habilitar) {

		try{

			// Each stays null when its group has no earlier choice and no entry in listaImposto.
			Object icms                = null;
			Object pis                 = null;
			Object cofins              = null;
			Object iss                 = null;

			//#Realiza a leitura do objeto gravado
			Op_XmlAuxiliar.lerXmlAuxiliar();

			//#apenas atualiza ate que o codnomia esteja configurado com um imposto
			if(listaImposto.trim().isEmpty()){
				// A blank or whitespace-only list sends the holders to the file and reads them
				// back with bLerGNE set, which also resets the four choices and derives them again
				// from the file. Parsing then continues and finds no group. A null list throws
				// NullPointerException at trim, and the catch turns it into a TelleviaException.
				fnAtualizaGNE();
			}

			// Starts from the variant chosen earlier. An entry of the same group in listaImposto
			// replaces it below.
			if(!Utils.escolha_icms.equals("")){
				// If the read at the start of this method ran, it reset the choices and set them
				// from the file's tax groups, so these names come from that file; otherwise they
				// are left from earlier calls. A stored name that escolherObj does not know makes
				// it throw.
				icms = escolherObj(Utils.escolha_icms);
			}

			if(!Utils.escolha_pis.equals("")){
				pis = escolherObj(Utils.escolha_pis);
			}

			if(!Utils.escolha_cofins.equals("")){
				cofins = escolherObj(Utils.escolha_cofins);
			}

			if(!Utils.escolha_iss.equals("")){
				iss = escolherObj(Utils.escolha_iss);
			}
			if(null != listaImposto){
				// Each segment between I@M@P markers is one tax entry. String.split drops trailing
				// empty strings, and a leading marker yields an empty first element, which the
				// check below skips.
				String[]auxiliar = listaImposto.split("I@M@P");
				// Segments are handled in list order, and each one updates at most one tax.
				for(int i=0;i< auxiliar.length;i++){
					if(!auxiliar[i].equals("")){

						// These are substring tests run in this order, so a segment goes to the
						// first group name found anywhere in it, not only in its header. Only the
						// COFINS test also requires D_CERQUILHA before the name. If the same group
						// appears twice in the list, the later segment wins.
						if(auxiliar[i].contains("ICMS")){

							// The backslash makes the regex match D_PIPE literally only when
							// D_PIPE is a single character. Element 0 is the header and the rest
							// are the tag/value fields, looked up by name.
							String[] impICMS = auxiliar[i].split("\\" + Utils.D_PIPE);
							// For example, a header of D_CERQUILHA followed by "ICMS70" leaves
							// "70". A header that matches no variant sets nothing, and icms keeps
							// its earlier value.
							String tipoIcms = impICMS[0].replace(Utils.D_CERQUILHA + "ICMS", "");
							// Variants are matched by exact text after the prefix: "00" through
							// "90", "Part", "ST", and "SN101" through "SN900".
							if(tipoIcms.equals("00")){
								// The object returned here is replaced by ICMS_00_aux at the end
								// of the branch.
								icms = escolherObj("ICMS00");
								// Recorded so the choice outlives this call. Unlike the PIS,
								// COFINS and ISS choices, escolha_icms is not cleared at the end
								// of the method.
								Utils.escolha_icms = "ICMS00";
								// Values are looked up by psz tag name in the split fields through
								// Utils.procurarTagPersistencia. ICMS00 takes orig, CST, modBC and
								// pICMS and sets all four even when they are blank.
								ICMS_00_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_00_aux.setCST(Utils.procurarTagPersistencia("pszCST", impICMS));
								ICMS_00_aux.setModBC(Utils.procurarTagPersistencia("pszModBC", impICMS));
								ICMS_00_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS", impICMS));
								icms =  ICMS_00_aux;
							}else if(tipoIcms.equals("10")){
								icms = escolherObj("ICMS10");
								Utils.escolha_icms = "ICMS10";
								ICMS_10_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_10_aux.setCST(Utils.procurarTagPersistencia("pszCST", impICMS));
								ICMS_10_aux.setModBC(Utils.procurarTagPersistencia("pszModBC", impICMS));
								ICMS_10_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS", impICMS));
								// ICMS10 asks for pszmodBCST with a lower-case m, while ICMS70,
								// 90, Part, SN201, SN202 and SN900 ask for pszModBCST, so the list
								// has to use the spelling each variant reads.
								ICMS_10_aux.setModBCST(Utils.procurarTagPersistencia("pszmodBCST", impICMS));
								// Each optional value is looked up once for the blank test and a
								// second time for the setter.
								String  pszpMVAST = Utils.procurarTagPersistencia("pszpMVAST", impICMS);
								if(!pszpMVAST.trim().isEmpty()){
									ICMS_10_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST", impICMS)); //campo não Obrigatorio
								}
								 String pszpRedBCST = Utils.procurarTagPersistencia("pszpRedBCST", impICMS);
								if(!pszpRedBCST.trim().isEmpty()){
								ICMS_10_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST", impICMS));
								}
								// vBCST and pICMSST are set for ICMS10 even when blank, unlike
								// pMVAST and pRedBCST.
								ICMS_10_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST", impICMS));
								ICMS_10_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST", impICMS));
								icms =  ICMS_10_aux;
							}else if(tipoIcms.equals("20")){
								icms = escolherObj("ICMS20");
								Utils.escolha_icms = "ICMS20";

								// ICMS20 always sets orig, CST, modBC, pRedBC and pICMS, with
								// pRedBC going in through setpRedBC20. It sets the two deson
								// values only when they are non-blank.
								ICMS_20_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_20_aux.setCST(Utils.procurarTagPersistencia("pszCST", impICMS));
								ICMS_20_aux.setModBC(Utils.procurarTagPersistencia("pszModBC", impICMS));
								ICMS_20_aux.setpRedBC20(Utils.procurarTagPersistencia("pszpRedBC", impICMS));
								ICMS_20_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS", impICMS));

								String pszvICMSDeson = Utils.procurarTagPersistencia("pszvICMSDeson", impICMS);
								if (!pszvICMSDeson.trim().isEmpty()){
								ICMS_20_aux.setvICMSDeson(Utils.procurarTagPersistencia("pszvICMSDeson", impICMS));
								}
							    String pszmotDesICMS = Utils.procurarTagPersistencia("pszmotDesICMS", impICMS);
							    if (!pszmotDesICMS.trim().isEmpty()){
							    ICMS_20_aux.setmotDesICMS(Utils.procurarTagPersistencia("pszmotDesICMS", impICMS));
							    }

								icms =  ICMS_20_aux;
							}else if(tipoIcms.equals("30")){
								icms = escolherObj("ICMS30");
								Utils.escolha_icms = "ICMS30";
								ICMS_30_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_30_aux.setCST(Utils.procurarTagPersistencia("pszCST", impICMS));
								ICMS_30_aux.setModBCST(Utils.procurarTagPersistencia("pszModBC", impICMS));
								 String pszpMVAST = Utils.procurarTagPersistencia("pszpMVAST", impICMS);
								 if(!pszpMVAST.trim().isEmpty()){
								     ICMS_30_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST", impICMS)); //campo não Obrigatorio
						         }
								 String pszpRedBCST = Utils.procurarTagPersistencia("pszpRedBCST", impICMS);
								 if(!pszpRedBCST.trim().isEmpty()){
								 ICMS_30_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST", impICMS));
								 }
								// vBCST and pICMSST are always set for ICMS30, while pMVAST,
								// pRedBCST and the deson pair are set only when non-blank.
								ICMS_30_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST", impICMS));
								ICMS_30_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST", impICMS));
								String pszvICMSDeson = Utils.procurarTagPersistencia("pszvICMSDeson", impICMS);
								if (!pszvICMSDeson.trim().isEmpty()){
								ICMS_30_aux.setvICMSDeson(Utils.procurarTagPersistencia("pszvICMSDeson", impICMS));
							}
							    String pszmotDesICMS = Utils.procurarTagPersistencia("pszmotDesICMS", impICMS);
							    if (!pszmotDesICMS.trim().isEmpty()){
							    ICMS_30_aux.setmotDesICMS(Utils.procurarTagPersistencia("pszmotDesICMS", impICMS));
							}
								icms =  ICMS_30_aux;
							}else if(tipoIcms.equals("40")){
								icms = escolherObj("ICMS40");
								Utils.escolha_icms = "ICMS40";
								 // Both values are read before the setters, so the blank checks
								 // below can pass the already-read strings straight through.
								 String pszvICMSDeson   = Utils.procurarTagPersistencia("pszvICMSDeson", impICMS);
								 // ICMS40 asks for pszMotDesICMS with a capital M, while 20, 30,
								 // 70 and 90 ask for pszmotDesICMS.
								 String pszMotDesICMS = Utils.procurarTagPersistencia("pszMotDesICMS", impICMS);
								 ICMS_40_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								 ICMS_40_aux.setCST(Utils.procurarTagPersistencia("pszCST", impICMS));
								 if (!pszMotDesICMS.trim().equals("")){
									 ICMS_40_aux.setMotDesICMS(pszMotDesICMS);
								 }
								 String pszvICMSDesonaux = pszvICMSDeson.trim();
								 if (!pszvICMSDesonaux.isEmpty()){
									 ICMS_40_aux.setvICMSDeson(pszvICMSDeson);
								 }
									icms =  ICMS_40_aux;
							}else if(tipoIcms.equals("51")){
								icms = escolherObj("ICMS51");
								Utils.escolha_icms = "ICMS51";
								// For ICMS51 only orig and CST are always set. Each other value
								// keeps its earlier content when the list gives a blank.
								ICMS_51_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_51_aux.setCST(Utils.procurarTagPersistencia("pszCST", impICMS));
								String pszModBC = Utils.procurarTagPersistencia("pszModBC", impICMS);
								if(!pszModBC.trim().isEmpty()){
								ICMS_51_aux.setModBC(Utils.procurarTagPersistencia("pszModBC", impICMS));
								}
								String pszpRedBC = Utils.procurarTagPersistencia("pszpRedBC", impICMS);
								if(!pszpRedBC.trim().isEmpty()){
								ICMS_51_aux.setpRedBC(Utils.procurarTagPersistencia("pszpRedBC", impICMS));
								}
								String pszpICMS = Utils.procurarTagPersistencia("pszpICMS", impICMS);
								if(!pszpICMS.trim().isEmpty()){
								ICMS_51_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS", impICMS));
								}
								String pszvICMSOp = Utils.procurarTagPersistencia("pszvICMSOp", impICMS);
								if(!pszvICMSOp.trim().isEmpty()){
								ICMS_51_aux.setvICMSOp(Utils.procurarTagPersistencia("pszvICMSOp", impICMS));
								}
								String pszpDif = Utils.procurarTagPersistencia("pszpDif", impICMS);
								if(!pszpDif.trim().isEmpty()){
								ICMS_51_aux.setpDif(Utils.procurarTagPersistencia("pszpDif", impICMS));
								}
								String pszvICMSDif = Utils.procurarTagPersistencia("pszvICMSDif", impICMS);
								if(!pszvICMSDif.trim().isEmpty()){
								ICMS_51_aux.setvICMSDif(Utils.procurarTagPersistencia("pszvICMSDif", impICMS));
								}


								icms =  ICMS_51_aux;
							}else if(tipoIcms.equals("60")){
								icms = escolherObj("ICMS60");
								Utils.escolha_icms = "ICMS60";
								String pszvBCSTRet  = Utils.procurarTagPersistencia("pszvBCSTRet", impICMS);
								String pszvICMSSTRet = Utils.procurarTagPersistencia("pszvICMSSTRet", impICMS);
								ICMS_60_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_60_aux.setCST(Utils.procurarTagPersistencia("pszCST", impICMS));
							    // The retained base and amount are optional; each is set only when
							    // non-blank.
							    if(!pszvBCSTRet.trim().equals("")){
							        ICMS_60_aux.setvBCSTRet(pszvBCSTRet);
							    }
							    if(!pszvICMSSTRet.trim().equals("")){
							        ICMS_60_aux.setvICMSSTRet(pszvICMSSTRet);
							    }
							    icms =  ICMS_60_aux;
							}else if(tipoIcms.equals("70")){
								icms = escolherObj("ICMS70");
								Utils.escolha_icms = "ICMS70";
								// ICMS70 always sets orig through pICMS and modBCST, then sets
								// pMVAST and pRedBCST when they are non-blank, and then always
								// sets vBCST and pICMSST.
								ICMS_70_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_70_aux.setCST(Utils.procurarTagPersistencia("pszCST", impICMS));
								ICMS_70_aux.setModBC(Utils.procurarTagPersistencia("pszModBC", impICMS));
								ICMS_70_aux.setpRedBC(Utils.procurarTagPersistencia("pszpRedBC", impICMS));
								ICMS_70_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS", impICMS));
								ICMS_70_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST", impICMS));
								 String pszpMVAST = Utils.procurarTagPersistencia("pszpMVAST", impICMS);
								 if(!pszpMVAST.trim().isEmpty()){
								     ICMS_70_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST", impICMS)); //campo não Obrigatorio
						         }
								 String pszpRedBCST = Utils.procurarTagPersistencia("pszpRedBCST", impICMS);
								 if(!pszpRedBCST.trim().isEmpty()){
								 ICMS_70_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST", impICMS));
								 }
								ICMS_70_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST", impICMS));
								ICMS_70_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST", impICMS));
								String pszvICMSDeson = Utils.procurarTagPersistencia("pszvICMSDeson", impICMS);
								if (!pszvICMSDeson.trim().isEmpty()){
								ICMS_70_aux.setvICMSDeson(Utils.procurarTagPersistencia("pszvICMSDeson", impICMS));
							}
							    String pszmotDesICMS = Utils.procurarTagPersistencia("pszmotDesICMS", impICMS);
							    if (!pszmotDesICMS.trim().isEmpty()){
							    ICMS_70_aux.setmotDesICMS(Utils.procurarTagPersistencia("pszmotDesICMS", impICMS));
							}

							icms =  ICMS_70_aux;
							}else if(tipoIcms.equals("90")){
								icms = escolherObj("ICMS90");
								Utils.escolha_icms = "ICMS90";
								ICMS_90_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_90_aux.setCST(Utils.procurarTagPersistencia("pszCST", impICMS));
								 // For ICMS90, pRedBC and pICMS are read only when ModBC is
								 // present, and the whole ST group (MVA, reduction, base, rate)
								 // only when ModBCST is present. Without them those fields keep
								 // their earlier values.
								 String pszModBC = Utils.procurarTagPersistencia("pszModBC", impICMS);
								if(!pszModBC.trim().isEmpty()){
								ICMS_90_aux.setModBC(Utils.procurarTagPersistencia("pszModBC", impICMS));
							    String pszpRedBC = Utils.procurarTagPersistencia("pszpRedBC", impICMS);
							    if(!pszpRedBC.trim().isEmpty()){
							    ICMS_90_aux.setpRedBC(Utils.procurarTagPersistencia("pszpRedBC", impICMS));
							    }
								// pICMS is always set once ModBC is non-blank; only pRedBC inside
								// this block is optional.
								ICMS_90_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS", impICMS));
								}
								String pszModBCST = Utils.procurarTagPersistencia("pszModBCST", impICMS);
								if(!pszModBCST.trim().isEmpty()){
								ICMS_90_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST", impICMS));
								String pszpMVAST = Utils.procurarTagPersistencia("pszpMVAST", impICMS);
								if(!pszpMVAST.trim().isEmpty()){
								ICMS_90_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST", impICMS));
								}
								String pszpRedBCST = Utils.procurarTagPersistencia("pszpRedBCST", impICMS);
								if(!pszpRedBCST.trim().isEmpty()){
								ICMS_90_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST", impICMS));
								}
								String pszvBCST = Utils.procurarTagPersistencia("pszvBCST", impICMS);
								if(!pszvBCST.trim().isEmpty()){
								ICMS_90_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST", impICMS));
								}
								String pszpICMSST = Utils.procurarTagPersistencia("pszpICMSST", impICMS);
								if(!pszpICMSST.trim().isEmpty()){
								ICMS_90_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST", impICMS));
								}
								}
								// motDesICMS is set only together with a non-blank vICMSDeson.
								String pszvICMSDeson = Utils.procurarTagPersistencia("pszvICMSDeson", impICMS);
								if(!pszvICMSDeson.trim().isEmpty()){
								ICMS_90_aux.setvICMSDeson(Utils.procurarTagPersistencia("pszvICMSDeson", impICMS));
								ICMS_90_aux.setmotDesICMS(Utils.procurarTagPersistencia("pszmotDesICMS", impICMS));
								}

							   icms =  ICMS_90_aux;

							}else if(tipoIcms.equals("Part")){
								icms = escolherObj("ICMSPart");
								Utils.escolha_icms = "ICMSPart";
								// ICMSPart always sets every value except pRedBC, pMVAST and
								// pRedBCST.
								ICMS_part_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_part_aux.setCST(Utils.procurarTagPersistencia("pszCST", impICMS));
								ICMS_part_aux.setModBC(Utils.procurarTagPersistencia("pszModBC", impICMS));
								String pszpRedBC  = Utils.procurarTagPersistencia("pszpRedBC", impICMS);
								if(!pszpRedBC.trim().isEmpty()){
							    ICMS_part_aux.setpRedBC(Utils.procurarTagPersistencia("pszpRedBC", impICMS));
							    }
							    ICMS_part_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS", impICMS));
							    ICMS_part_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST", impICMS));
							    String pszpMVAST = Utils.procurarTagPersistencia("pszpMVAST", impICMS);
									 if(!pszpMVAST.trim().isEmpty()){
									     ICMS_part_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST", impICMS)); //campo não Obrigatorio
							         }
							    String pszpRedBCST = Utils.procurarTagPersistencia("pszpRedBCST", impICMS);
								 if(!pszpRedBCST.trim().isEmpty()){
								 ICMS_part_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST", impICMS));
								 }
								ICMS_part_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST", impICMS));
								ICMS_part_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST", impICMS));
								// pBCOp and UFST are taken only for Part.
								ICMS_part_aux.setpBCOp(Utils.procurarTagPersistencia("pszpBCOp", impICMS));
								ICMS_part_aux.setUFST(Utils.procurarTagPersistencia("pszUFST", impICMS));
								 icms =  ICMS_part_aux;

							}else if(tipoIcms.equals("ST")){
								icms = escolherObj("ICMSST");
								Utils.escolha_icms = "ICMSST";
								ICMS_sst_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_sst_aux.setCST(Utils.procurarTagPersistencia("pszCST", impICMS));
								// ICMSST sets all four values unconditionally, so blank values are
								// passed through as well.
								ICMS_sst_aux.setvBCSTRet(Utils.procurarTagPersistencia("pszvBCSTRet", impICMS));
								ICMS_sst_aux.setvICMSSTRet(Utils.procurarTagPersistencia("pszvICMSSTRet", impICMS));
								ICMS_sst_aux.setvBCSTDest(Utils.procurarTagPersistencia("pszvBCSTDest", impICMS));
								ICMS_sst_aux.setvICMSSTDest(Utils.procurarTagPersistencia("pszvICMSSTDest", impICMS));
								icms =  ICMS_sst_aux;

							}else if(tipoIcms.equals("SN101")){
								// SN101 always sets orig, CSOSN, pCredSN and vCredICMSSN.
								icms = escolherObj("ICMSSN101");
								Utils.escolha_icms = "ICMSSN101";
								ICMS_101_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_101_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN", impICMS));
								ICMS_101_aux.setpCredSN(Utils.procurarTagPersistencia("pszpCredSN", impICMS));
								ICMS_101_aux.setvCredICMSSN(Utils.procurarTagPersistencia("pszvCredICMSSN", impICMS));
								icms =  ICMS_101_aux;

							}else if(tipoIcms.equals("SN102")){
								// SN102 takes only orig and CSOSN.
								icms = escolherObj("ICMSSN102");
								Utils.escolha_icms = "ICMSSN102";
								ICMS_102_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_102_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN", impICMS));
								icms =  ICMS_102_aux;

							}else if(tipoIcms.equals("SN201")){
								icms = escolherObj("ICMSSN201");
								Utils.escolha_icms = "ICMSSN201";
								// SN201 always sets its credit pair, whereas SN900 sets it only
								// when pCredSN is non-blank.
								ICMS_201_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_201_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN", impICMS));
								ICMS_201_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST", impICMS));
								String pszpMVAST = Utils.procurarTagPersistencia("pszpMVAST", impICMS);
								if(!pszpMVAST.trim().isEmpty()){
								ICMS_201_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST", impICMS));
								}
								String pszpRedBCST = Utils.procurarTagPersistencia("pszpRedBCST", impICMS);
								if(!pszpRedBCST.trim().isEmpty()){
								ICMS_201_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST", impICMS));
								}
								ICMS_201_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST", impICMS));
								ICMS_201_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST", impICMS));
								ICMS_201_aux.setpCredSN(Utils.procurarTagPersistencia("pszpCredSN", impICMS));
								ICMS_201_aux.setvCredICMSSN(Utils.procurarTagPersistencia("pszvCredICMSSN", impICMS));
								icms =  ICMS_201_aux;

							}else if(tipoIcms.equals("SN202")){
								icms = escolherObj("ICMSSN202");
								Utils.escolha_icms = "ICMSSN202";
								// SN202 follows SN201 without the credit pair.
								ICMS_202_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_202_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN", impICMS));
								ICMS_202_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST", impICMS));
								String pszpMVAST = Utils.procurarTagPersistencia("pszpMVAST", impICMS);
								if(!pszpMVAST.trim().isEmpty()){
								ICMS_202_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST", impICMS));
								}
								String pszpRedBCST = Utils.procurarTagPersistencia("pszpRedBCST", impICMS);
								if(!pszpRedBCST.trim().isEmpty()){
								ICMS_202_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST", impICMS));
								}
								ICMS_202_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST", impICMS));
								ICMS_202_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST", impICMS));
								icms =  ICMS_202_aux;

							}else if(tipoIcms.equals("SN500")){
								icms = escolherObj("ICMSSN500");
								Utils.escolha_icms = "ICMSSN500";
								// SN500 sets orig through setOrig with a capital O and, besides
								// CSOSN, only the two STRet values.
								ICMS_500_aux.setOrig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_500_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN", impICMS));
								ICMS_500_aux.setvBCSTRet(Utils.procurarTagPersistencia("pszvBCSTRet", impICMS));
								ICMS_500_aux.setvICMSSTRet(Utils.procurarTagPersistencia("pszvICMSSTRet", impICMS));
								icms =  ICMS_500_aux;

							}else if(tipoIcms.equals("SN900")){
								icms = escolherObj("ICMSSN900");
								Utils.escolha_icms = "ICMSSN900";
								ICMS_900_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_900_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN", impICMS));
								// Same nesting as ICMS90: base and rate fields depend on ModBC and
								// ST fields on ModBCST. vCredICMSSN is set only when pCredSN is
								// non-blank.
								String pszModBC = Utils.procurarTagPersistencia("pszModBC", impICMS);
								if(!pszModBC.trim().isEmpty()){
								ICMS_900_aux.setModBC(Utils.procurarTagPersistencia("pszModBC", impICMS));
								String pszpRedBC = Utils.procurarTagPersistencia("pszpRedBC", impICMS);
								if(!pszpRedBC.trim().isEmpty()){
								ICMS_900_aux.setpRedBC(Utils.procurarTagPersistencia("pszpRedBC", impICMS));
								}
								ICMS_900_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS", impICMS));
								}
								String pszModBCST = Utils.procurarTagPersistencia("pszModBCST", impICMS);
								if(!pszModBCST.trim().isEmpty()){
								ICMS_900_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST", impICMS));
								String pszpMVAST = Utils.procurarTagPersistencia("pszpMVAST", impICMS);
								if(!pszpMVAST.trim().isEmpty()){
								ICMS_900_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST", impICMS));
								}
								String pszpRedBCST = Utils.procurarTagPersistencia("pszpRedBCST", impICMS);
								if(!pszpRedBCST.trim().isEmpty()){
								ICMS_900_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST", impICMS));
								}
								ICMS_900_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST", impICMS));
								ICMS_900_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST", impICMS));
								}
								String pszpCredSN= Utils.procurarTagPersistencia("pszpCredSN", impICMS);
								if(!pszpCredSN.trim().isEmpty()){
								ICMS_900_aux.setpCredSN(Utils.procurarTagPersistencia("pszpCredSN", impICMS));
								ICMS_900_aux.setvCredICMSSN(Utils.procurarTagPersistencia("pszvCredICMSSN", impICMS));
							    }
								icms =  ICMS_900_aux;
							}

						} else if (auxiliar[i].contains("PIS")){
							// PIS segments are split on D_PIPE in the same way as the ICMS ones,
							// and the header loses its D_CERQUILHA plus PIS prefix.
							String[] impPIS = auxiliar[i].split("\\" + Utils.D_PIPE);
							// For example, a header of D_CERQUILHA followed by PISOUTR leaves
							// OUTR, which selects the OUTR branch below.
							String tipoPis = impPIS[0].replace(Utils.D_CERQUILHA + "PIS", "");
							// PIS variants are matched as "ALIQ", "QTDE", "NT", "OUTR" and "SN";
							// any other header sets nothing.
							if (tipoPis.equals("ALIQ")){
								pis = escolherObj("PISALIQ");
								Utils.escolha_pis = "PISALIQ";
								// PIS ALIQ sets only CST and pPIS.
								PIS_aliq_aux.setCST(Utils.procurarTagPersistencia("pszCST", impPIS));
								PIS_aliq_aux.setpPIS(Utils.procurarTagPersistencia("pszpPIS", impPIS));
								pis =  PIS_aliq_aux;
							} else if (tipoPis.equals("QTDE")){
								pis = escolherObj("PISQTDE");
								Utils.escolha_pis = "PISQTDE";
								// PIS QTDE sets only CST and vAliqProd.
								PIS_qtde_aux.setCST(Utils.procurarTagPersistencia("pszCST", impPIS));
								PIS_qtde_aux.setvAliqProd(Utils.procurarTagPersistencia("pszvAliqProd", impPIS));
								pis =  PIS_qtde_aux;

							} else if (tipoPis.equals("NT")){
								pis = escolherObj("PISNT");
								Utils.escolha_pis = "PISNT";
								PIS_nt_aux.setCST(Utils.procurarTagPersistencia("pszCST", impPIS));
								pis =  PIS_nt_aux;

							} else if (tipoPis.equals("OUTR")){
								pis = escolherObj("PISOUTR");
								Utils.escolha_pis = "PISOUTR";
								// Both optional values are read first and each is set only when
								// non-blank, so PIS OUTR may carry a percentage, a per-unit
								// amount, both or neither.
								String pPis = Utils.procurarTagPersistencia("pszpPIS", impPIS);
								String vAliq = Utils.procurarTagPersistencia("pszvAliqProd", impPIS);
								// CST is always set, after the two optional values have been read.
								PIS_outr_aux.setCST(Utils.procurarTagPersistencia("pszCST", impPIS));
								if(!pPis.trim().equals("")){
								PIS_outr_aux.setpPIS(pPis);
								}
								if(!vAliq.trim().equals("")){
								PIS_outr_aux.setvAliqProd(vAliq);
								}
								pis =  PIS_outr_aux;

							} else if(tipoPis.equals("SN")){
								// Unlike the other PIS variants, pis stays as escolherObj returned
								// it; the CST goes into the shared o_sn instance.
								pis = escolherObj("PISSN");
								Utils.escolha_pis = "PISSN";
								o_sn.setCST(Utils.procurarTagPersistencia("pszCST", impPIS));
							}
						} else if (auxiliar[i].contains(Utils.D_CERQUILHA + "COFINS")){

							// COFINS segments are split and stripped in the same way as PIS ones,
							// using the COFINS prefix.
							String[] impCofins = auxiliar[i].split("\\" + Utils.D_PIPE);
							String tipoCofins = impCofins[0].replace(Utils.D_CERQUILHA + "COFINS", "");

							if (tipoCofins.equals("ALIQ")){
								cofins = escolherObj("COFINSALIQ");
								Utils.escolha_cofins = "COFINSALIQ";
								// COFINS ALIQ sets only CST and pCOFINS, and COFINS QTDE below
								// sets only CST and vAliqProd.
								COFINS_aliq_aux.setCST(Utils.procurarTagPersistencia("pszCST", impCofins));
								COFINS_aliq_aux.setpCOFINS(Utils.procurarTagPersistencia("pszpCOFINS", impCofins));
								cofins =  COFINS_aliq_aux;
							} else if (tipoCofins.equals("QTDE")){
								cofins = escolherObj("COFINSQTDE");
								Utils.escolha_cofins = "COFINSQTDE";
								COFINS_qtde_aux.setCST(Utils.procurarTagPersistencia("pszCST", impCofins));
								COFINS_qtde_aux.setvAliqProd(Utils.procurarTagPersistencia("pszvAliqProd", impCofins));
								cofins =  COFINS_qtde_aux;

							} else if (tipoCofins.equals("NT")){
								cofins = escolherObj("COFINSNT");
								Utils.escolha_cofins = "COFINSNT";
								COFINS_nt_aux.setCST(Utils.procurarTagPersistencia("pszCST", impCofins));
								cofins =  COFINS_nt_aux;

							} else if (tipoCofins.equals("OUTR")){
								cofins = escolherObj("COFINSOUTR");
								Utils.escolha_cofins = "COFINSOUTR";
								COFINS_outr_aux.setCST(Utils.procurarTagPersistencia("pszCST", impCofins));
								// Same rule as PIS OUTR: the percentage and the per-unit amount
								// are each set only when non-blank.
								String pCofing = Utils.procurarTagPersistencia("pszpCOFINS", impCofins);
								String vAliq =Utils.procurarTagPersistencia("pszvAliqProd", impCofins);
								if(!pCofing.trim().equals("")){
								COFINS_outr_aux.setpCOFINS(pCofing);
								}
								if(!vAliq.trim().equals("")){
								COFINS_outr_aux.setvAliqProd(vAliq);
								}
								cofins =  COFINS_outr_aux;

							} else if(tipoCofins.equals("SN")){
								// As with PIS SN, the CST goes into the shared o_csn instance, and
								// cofins keeps the value escolherObj returned.
								cofins = escolherObj("COFINSSN");
								Utils.escolha_cofins = "COFINSSN";
								o_csn.setCST(Utils.procurarTagPersistencia("pszCST", impCofins));

							}
						}else if(auxiliar[i].contains("ISS")){
							// An ISS segment is split the same way, and its header loses the
							// D_CERQUILHA plus ISS prefix, so ISSQN leaves QN.
							String[] impISS = auxiliar[i].split("\\" + Utils.D_PIPE);
							String tipoIss = impISS[0].replace(Utils.D_CERQUILHA + "ISS", "");
							// Only "QN" is recognised for ISS; any other header sets nothing.
							if(tipoIss.equals("QN")){
								cofins = escolherObj("ISSQN");
								Utils.escolha_iss = "ISSQN";

								// ISSQN fields go into the shared o_qn instance. The fields marked
								// optional, along with the service, municipality, country and
								// process codes, are skipped when blank.
								o_qn.setvBC(Utils.procurarTagPersistencia("pszvBC", impISS));
								// vBC, vAliq, vISSQN, cMunFG and cListServ are always set.
								o_qn.setvAliq(Utils.procurarTagPersistencia("pszvAliq", impISS));
								o_qn.setvISSQN(Utils.procurarTagPersistencia("pszvISSQN", impISS));
								o_qn.setcMunFG(Utils.procurarTagPersistencia("pszcMunFG", impISS)); // código IBGE
								o_qn.setcListServ(Utils.procurarTagPersistencia("pszcListServ", impISS));
								 String pszvDeducao = Utils.procurarTagPersistencia("pszvDeducao", impISS);
								if(!pszvDeducao.trim().isEmpty()){
								o_qn.setvDeducao(Utils.procurarTagPersistencia("pszvDeducao", impISS));//## não obrigatório
								}
								 String pszvOutro = Utils.procurarTagPersistencia("pszvOutro", impISS);
								if(!pszvOutro.trim().isEmpty()){
								o_qn.setvOutro(Utils.procurarTagPersistencia("pszvOutro", impISS)); //## não obrigatório
								}
								 String pszvDescIncond = Utils.procurarTagPersistencia("pszvDescIncond", impISS);
								if(!pszvDescIncond.trim().isEmpty()){
								o_qn.setvDescIncond(Utils.procurarTagPersistencia("pszvDescIncond", impISS)); //## não obrigatório
								}
								 String pszvDescCond = Utils.procurarTagPersistencia("pszvDescCond", impISS);
								if(!pszvDescCond.trim().isEmpty()){
								o_qn.setvDescCond(Utils.procurarTagPersistencia("pszvDescCond", impISS)); //## não obrigatório
								}
								 String pszvISSRet = Utils.procurarTagPersistencia("pszvISSRet", impISS);
								if(!pszvISSRet.trim().isEmpty()){
								o_qn.setvISSRet(Utils.procurarTagPersistencia("pszvISSRet", impISS)); //## não obrigatório
								}
								// indISS and indIncentivo are always set, even when the value is
								// blank.
								o_qn.setIndISS(Utils.procurarTagPersistencia("pszindISS", impISS));
								String pszcServico = Utils.procurarTagPersistencia("pszcServico", impISS); //código do serviço
								if (!pszcServico.trim().isEmpty()){
								o_qn.setcServico(Utils.procurarTagPersistencia("pszcServico", impISS));
								}
								String pszcMun = Utils.procurarTagPersistencia("pszcMun", impISS);
								if(!pszcMun.trim().isEmpty()){
								o_qn.setcMun(Utils.procurarTagPersistencia("pszcMun", impISS));
                               }
							    String pszcPais = Utils.procurarTagPersistencia("pszcPais", impISS);
								if(!pszcPais.trim().isEmpty()){
							    o_qn.setcPais(Utils.procurarTagPersistencia("pszcPais", impISS));
								}
							    String psznProcesso = Utils.procurarTagPersistencia("psznProcesso", impISS);
							    if ( !psznProcesso.trim().isEmpty()){//#não obrigatório
								 o_qn.setnProcesso(Utils.procurarTagPersistencia("psznProcesso", impISS));
								}
							    o_qn.setIndIncentivo(Utils.procurarTagPersistencia("pszindIncentivo", impISS));
							}
						}
					}
				}
			}
			nItem++;

			//#Realiza a leitura do objeto gravado
			Op_XmlAuxiliar.lerXmlAuxiliar();
			// The per-item _aux objects are replaced only after the second read, so the next call
			// starts from new _aux objects.
			fnLimparEstruturaAuxiliar();
			// Resets the PIS, COFINS and ISS choices so the next call starts without them; the
			// ICMS choice is left in place.
			Utils.escolha_cofins = "";
			Utils.escolha_iss = "";
			Utils.escolha_pis = "";

		}catch(Exception exc){
			// Only the message is kept; the original exception's type and stack trace are not
			// passed on, and for an exception without a message the text is null.
			throw new TelleviaException(exc.getMessage());
		}
	}


	/**
	 * Builds the access key from the IDE and EMIT holders and appends a modulo 11 check digit.
	 * lerXmlAuxiliar runs first, so blank holders are loaded from the file. With a two-character
	 * cUF and Mod, a 14-digit CNPJ and a one-character tpEmis, the key has 43 digits plus the
	 * check digit, 44 in all.
	 */
	public String gerarChaveAcesso(){
		lerXmlAuxiliar();
		
		// The pattern gives two year digits, a dash and two month digits. The dash is removed for
		// the key, and the month part is split off again below.
		String data_semformato = new SimpleDateFormat("yy-MM").format(new Date(System.currentTimeMillis()));
		String data_formatada  = data_semformato.replace("-", ""); 
		int iNNf = 0, iSerie = 0;
		// The contingency number and series are used only when tpEmis is "9" and the configuration
		// flag is "S".
		if(o_i.getTpEmis().equals("9") && o_c.getSerieContingencia().equals("S")){
			// Integer.valueOf throws NumberFormatException for '' or any non-digit text, so a
			// blank number ends the call here.
			iNNf = Integer.valueOf(o_i.getCtgNNF());
			iSerie = Integer.valueOf(o_i.getCtgSerie());
		}
		else{
			iNNf = Integer.valueOf(o_i.getnNF());
			iSerie = Integer.valueOf(o_i.getSerie());
		}
		double dbMes = 0;
		double dbcNF = 0;
		// The month is the part after the dash, parsed as a double, so 05 becomes 5.0.
		dbMes =  Double.valueOf(data_semformato.split("\\-")[1]);
		// For example, month 12 and nNF 1 give (12+1)*1 = 13, which is formatted as 00000013.
		dbcNF = (dbMes+iNNf)*iNNf;
		
		// "%08.0f" pads to at least eight digits and substring keeps the first eight when the
		// product is longer. For example, month 5 and nNF 123 give (5+123)*123 = 15744, which
		// becomes "00015744".
		String pszCNF = String.format("%08.0f", dbcNF).substring(0, 8);
		
		// The key joins cUF, the year and month, CNPJ, Mod, Serie padded to three digits, nNF
		// padded to nine, tpEmis and the eight-digit code. Serie 1 and nNF 1 become 001 and
		// 000000001, and a Serie above 999 takes more than three digits.
		String strChaves = o_i.getcUF() + data_formatada + o_em.getCNPJ() + o_i.getMod() + String.format("%03d", iSerie) + String.format("%09d", iNNf) + o_i.getTpEmis()+ pszCNF;		
		// The code placed in the key is also stored under IDE\cNF through Utils.RegAlterarValor.
		Utils.RegAlterarValor("IDE\\cNF", pszCNF, 1);
		
		// Check digit (modulo 11): digits weighted 2..9 from right to left
		char[] arrayChave = strChaves.toCharArray();
		// Holds one weighted product per key digit, for at most 100 digits.
		int[] arrayValoresChave = new int[100];
		// indice starts at the last character so that weights are applied from the right, and j
		// counts the products stored in arrayValoresChave.
		int indice  = arrayChave.length -1 ;
		int j       = 0;
		int peso    = 2;
		int numeroArray = 0,respMulti = 0;
		while(indice >= 0){
			// Every key character must be a decimal digit, or Integer.valueOf throws
			// NumberFormatException.
			numeroArray = Integer.valueOf(arrayChave[indice]+"");
			respMulti = numeroArray * peso;
			arrayValoresChave[j] = respMulti;
			// Weight 9 is followed by 2 again, so the ninth digit from the right is weighted 2.
			peso = (peso == 9) ? peso = 2 : peso + 1; 
			indice--;
			j++;
		}
		
		// Only the first arrayChave.length products are summed, which are exactly the ones the
		// loop stored.
		int soma = 0;
		for(int k=0; k < arrayChave.length; k++){
			soma += arrayValoresChave[k];
		}

		// For example, the key 12 gives 2*2 + 1*3 = 7, a remainder of 7 and a check digit of 11 -
		// 7 = 4.
		int div = soma%11;
		int resto = 11-div;
		// A remainder of 0 or 1 gives check digit 0. Otherwise the digit is 11 minus the
		// remainder, so a sum of 103 gives remainder 4 and digit 7.
		int valorfinal = (div == 0 || div == 1 ? 0 : resto);
		
		// div is between 2 and 10 whenever resto is used, so the appended digit is always a single
		// character from 0 to 9.
		String chaveAcesso = strChaves + valorfinal;
		return chaveAcesso;
	}
	
	/**
	 * Compares the state code stored in o_c with status, a comma-separated list of accepted codes.
	 * It throws TelleviaException describing the current state when the stored code is not in the
	 * list.
	 */
	public void maquinaStatus(String status){
		String estadoXmlAuxiliar = o_c.getEstadoCFe();
		// The stored code is parsed only to pick a description. A non-numeric code throws
		// NumberFormatException here, before any comparison is made.
		int idEstadoXmlAuxiliar = Integer.valueOf(estadoXmlAuxiliar);
		
		String situacao="";
		// An unknown state code leaves situacao empty in the exception message.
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
				situacao = "CF-e em estado de totalizacao";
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
	
		// split drops trailing empty entries, so 1,2, is treated as 1 and 2. An empty status gives
		// one empty entry, which never matches, because an empty stored code has already failed at
		// Integer.valueOf.
		String[] statusEsperados = status.split(",");
		boolean estadoEsperado = false;
		// Both branches compare exactly. With 1,2 and a stored 2 the call returns, while a stored
		// 3 throws with Status atual - CF-e em estado de totalizacao.
		if(statusEsperados.length > 1){
			for(int i=0;i<statusEsperados.length;i++){
				// The match is an exact string comparison with the stored state, so "02" does not
				// match "2".
				if(statusEsperados[i].equals(estadoXmlAuxiliar)){
					estadoEsperado = true; 
				}
			}
			if(!estadoEsperado)
				throw new TelleviaException("Status atual - " + situacao);
		}else{
			if(!statusEsperados[0].equals(estadoXmlAuxiliar))
			throw new TelleviaException("Status atual - " + situacao);
		}
	}
	
	/**
	 * Saves the current holders to GNE_Framework.xml and reads the file back, with Utils.bLerGNE
	 * set so the read runs even when the holders are already filled.
	 */
	public void fnAtualizaGNE(){
		try {
			Utils.bLerGNE = true;
			registrarInfoXmlAuxiliar();
			lerXmlAuxiliar();
			// The flag is cleared only when both calls succeed. On a failure, the catch rethrows
			// with the flag still true, so later lerXmlAuxiliar calls keep rereading the file.
			Utils.bLerGNE=false;
		} catch (Exception e) {
			// Any failure in registering or reading is reported with this single message.
			throw new TelleviaException("Nao foi possivel atualizar a GNE_Framework.xml");
		}
	}
}
