package br.com.tellevia.framework.mobile.gne.nfce.xml;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Builds the ICMS tax group of an NFC-e item as an XML text fragment. Each field is read from the
 * persisted data with procurarTagPersistencia and written between its tags as stored. In each
 * fragment the elements appear in the order they are appended, so a new field must be appended at
 * its place in the sequence, not at the end.
 */
public class Xml_ElementosEnvioNFCe extends Utils {

    /**
     * Chooses the generator by the pszImpostoICMS entry. The match is exact and case sensitive.
     * Any other value, including an empty one, falls through every branch, and the method returns
     * an empty string instead of failing.
     */
    public String fnTratarICMS(String[] pszDadosPersistencia) {
        String pszRetorno = "";

        String pszImposto = procurarTagPersistencia("pszImpostoICMS", pszDadosPersistencia);
        if (pszImposto.equals("ICMS00")) {
            pszRetorno = fnGerarICMS00(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMS10")) {
            pszRetorno = fnGerarICMS10(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMS20")) {
            pszRetorno = fnGerarICMS20(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMS30")) {
            pszRetorno = fnGerarICMS30(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMS40")) {
            pszRetorno = fnGerarICMS40(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMS51")) {
            pszRetorno = fnGerarICMS51(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMS60")) {
            pszRetorno = fnGerarICMS60(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMS70")) {
            pszRetorno = fnGerarICMS70(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMS90")) {
            pszRetorno = fnGerarICMS90(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMSPart")) {
            pszRetorno = fnGerarICMSPart(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMSST")) {
            pszRetorno = fnGerarICMSST(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMSSN101")) {
            pszRetorno = fnGerarICMSSN101(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMSSN102")) {
            pszRetorno = fnGerarICMSSN102(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMSSN201")) {
            pszRetorno = fnGerarICMSSN201(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMSSN202")) {
            pszRetorno = fnGerarICMSSN202(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMSSN500")) {
            pszRetorno = fnGerarICMSSN500(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMSSN900")) {
            pszRetorno = fnGerarICMSSN900(pszDadosPersistencia);
        }

        return pszRetorno;
    }

    /**
     * Every ICMS00 field is written without a check, so an empty stored value still produces an
     * element. For example, an empty vBC gives <vBC></vBC>. The wrapping tag is set by the method,
     * while CST is copied from the ICMSCST entry as stored.
     */
    public String fnGerarICMS00(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS00 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszmodBC = procurarTagPersistencia("ICMSModBC", pszDadosPersistencia);
        String pszvBC = procurarTagPersistencia("ICMSvBC", pszDadosPersistencia);
        String pszpICMS = procurarTagPersistencia("ICMSpICMS", pszDadosPersistencia);
        String pszvICMS = procurarTagPersistencia("ICMSvICMS", pszDadosPersistencia);

        strICMS00.append("<ICMS00>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>")
                .append("<modBC>" + pszmodBC + "</modBC>")
                .append("<vBC>" + pszvBC + "</vBC>")
                .append("<pICMS>" + pszpICMS + "</pICMS>")
                .append("<vICMS>" + pszvICMS + "</vICMS>")
                .append("</ICMS00>");

        pszRetorno = strICMS00.toString();

        return pszRetorno;
    }

    /**
     * ICMS10 carries the own-operation fields followed by the ST fields. Only pMVAST and pRedBCST
     * are optional here; all other fields are always written.
     */
    public String fnGerarICMS10(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS10 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszmodBC = procurarTagPersistencia("ICMSModBC", pszDadosPersistencia);
        String pszvBC = procurarTagPersistencia("ICMSvBC", pszDadosPersistencia);
        String pszpICMS = procurarTagPersistencia("ICMSpICMS", pszDadosPersistencia);
        String pszvICMS = procurarTagPersistencia("ICMSvICMS", pszDadosPersistencia);

        // Dados ICMS ST
        String pszmodBCST = procurarTagPersistencia("ICMSModBCST", pszDadosPersistencia);
        String pszpMVAST = procurarTagPersistencia("ICMSpMVAST", pszDadosPersistencia);
        String pszpRedBCST = procurarTagPersistencia("ICMSpRedBCST", pszDadosPersistencia);
        String pszvBCST = procurarTagPersistencia("ICMSvBCST", pszDadosPersistencia);
        String pszpICMSST = procurarTagPersistencia("ICMSpICMSST", pszDadosPersistencia);
        String pszvICMSST = procurarTagPersistencia("ICMSvICMSST", pszDadosPersistencia);

        strICMS10.append("<ICMS10>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>")
                .append("<modBC>" + pszmodBC + "</modBC>")
                .append("<vBC>" + pszvBC + "</vBC>")
                .append("<pICMS>" + pszpICMS + "</pICMS>")
                .append("<vICMS>" + pszvICMS + "</vICMS>")
                .append("<modBCST>" + pszmodBCST + "</modBCST>");
        // pMVAST and pRedBCST sit between modBCST and vBCST. Each is left out on its own when
        // fnTaVazio reports it empty, so either, both or neither may appear.
        if (!fnTaVazio(pszpMVAST)) {
            strICMS10.append("<pMVAST>" + pszpMVAST + "</pMVAST>");
        }
        if (!fnTaVazio(pszpRedBCST)) {
            strICMS10.append("<pRedBCST>" + pszpRedBCST + "</pRedBCST>");
        }
        strICMS10.append("<vBCST>" + pszvBCST + "</vBCST>")
                .append("<pICMSST>" + pszpICMSST + "</pICMSST>")
                .append("<vICMSST>" + pszvICMSST + "</vICMSST>")
                .append("</ICMS10>");

        pszRetorno = strICMS10.toString();

        return pszRetorno;
    }

    public String fnGerarICMS20(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS20 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszmodBC = procurarTagPersistencia("ICMSModBC", pszDadosPersistencia);
        String pszpRedBC = procurarTagPersistencia("ICMSpRedBC", pszDadosPersistencia);
        String pszvBC = procurarTagPersistencia("ICMSvBC", pszDadosPersistencia);
        String pszpICMS = procurarTagPersistencia("ICMSpICMS", pszDadosPersistencia);
        String pszvICMS = procurarTagPersistencia("ICMSvICMS", pszDadosPersistencia);
        String pszvICMSDeson = procurarTagPersistencia("ICMSvICMSDeson", pszDadosPersistencia);
        String pszmotDesICMS = procurarTagPersistencia("ICMSmotDesICMS", pszDadosPersistencia);

        strICMS20.append("<ICMS20>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>")
                .append("<modBC>" + pszmodBC + "</modBC>")
                .append("<pRedBC>" + pszpRedBC + "</pRedBC>")
                .append("<vBC>" + pszvBC + "</vBC>")
                .append("<pICMS>" + pszpICMS + "</pICMS>")
                .append("<vICMS>" + pszvICMS + "</vICMS>");
        // The vICMSDeson and motDesICMS pair is written together or not at all. If vICMSDeson is
        // filled but motDesICMS is empty, neither element appears. ICMS30, ICMS40, ICMS70 and
        // ICMS90 repeat this rule.
        if (!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS)) {
            strICMS20.append("<vICMSDeson>" + pszvICMSDeson + "</vICMSDeson>")
                    .append("<motDesICMS>" + pszmotDesICMS + "</motDesICMS>");
        }
        strICMS20.append("</ICMS20>");

        pszRetorno = strICMS20.toString();

        return pszRetorno;
    }

    /**
     * ICMS30 has no own-operation block, so the ST fields start right after CST.
     */
    public String fnGerarICMS30(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS30 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszmodBCST = procurarTagPersistencia("ICMSModBCST", pszDadosPersistencia);
        String pszpMVAST = procurarTagPersistencia("ICMSpMVAST", pszDadosPersistencia);
        String pszpRedBCST = procurarTagPersistencia("ICMSpRedBCST", pszDadosPersistencia);
        String pszvBCST = procurarTagPersistencia("ICMSvBCST", pszDadosPersistencia);
        String pszpICMSST = procurarTagPersistencia("ICMSpICMSST", pszDadosPersistencia);
        String pszvICMSST = procurarTagPersistencia("ICMSvICMSST", pszDadosPersistencia);
        String pszvICMSDeson = procurarTagPersistencia("ICMSvICMSDeson", pszDadosPersistencia);
        String pszmotDesICMS = procurarTagPersistencia("ICMSmotDesICMS", pszDadosPersistencia);

        strICMS30.append("<ICMS30>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>")
                .append("<modBCST>" + pszmodBCST + "</modBCST>");
        if (!fnTaVazio(pszpMVAST)) {
            strICMS30.append("<pMVAST>" + pszpMVAST + "</pMVAST>");
        }
        if (!fnTaVazio(pszpRedBCST)) {
            strICMS30.append("<pRedBCST>" + pszpRedBCST + "</pRedBCST>");
        }
        strICMS30.append("<vBCST>" + pszvBCST + "</vBCST>")
                .append("<pICMSST>" + pszpICMSST + "</pICMSST>")
                .append("<vICMSST>" + pszvICMSST + "</vICMSST>");
        if (!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS)) {
            strICMS30.append("<vICMSDeson>" + pszvICMSDeson + "</vICMSDeson>")
                    .append("<motDesICMS>" + pszmotDesICMS + "</motDesICMS>");
        }
        strICMS30.append("</ICMS30>");

        pszRetorno = strICMS30.toString();

        return pszRetorno;
    }

    /**
     * ICMS40 always writes only orig and CST, plus the optional vICMSDeson and motDesICMS pair.
     */
    public String fnGerarICMS40(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS40 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszvICMSDeson = procurarTagPersistencia("ICMSvICMSDeson", pszDadosPersistencia);
        String pszmotDesICMS = procurarTagPersistencia("ICMSmotDesICMS", pszDadosPersistencia);

        strICMS40.append("<ICMS40>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>");
        if (!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS)) {
            strICMS40.append("<vICMSDeson>" + pszvICMSDeson + "</vICMSDeson>")
                    .append("<motDesICMS>" + pszmotDesICMS + "</motDesICMS>");
        }
        strICMS40.append("</ICMS40>");

        pszRetorno = strICMS40.toString();

        return pszRetorno;
    }

    /**
     * In ICMS51 every field after CST is optional. pICMS controls more than its own element: vBC
     * and vICMS are written only when pICMS is filled too. For example, vBC 100.00 with an empty
     * pICMS and vICMS 18.00 gives a group with neither vBC nor vICMS, even though both were
     * stored.
     */
    public String fnGerarICMS51(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS51 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszmodBC = procurarTagPersistencia("ICMSModBC", pszDadosPersistencia);
        String pszpRedBC = procurarTagPersistencia("ICMSpRedBC", pszDadosPersistencia);
        String pszvBC = procurarTagPersistencia("ICMSvBC", pszDadosPersistencia);
        String pszpICMS = procurarTagPersistencia("ICMSpICMS", pszDadosPersistencia);
        String pszvICMSOp = procurarTagPersistencia("ICMSvICMSOp", pszDadosPersistencia);
        String pszpDif = procurarTagPersistencia("ICMSpDif", pszDadosPersistencia);
        String pszvICMSDif = procurarTagPersistencia("ICMSvICMSDif", pszDadosPersistencia);
        String pszvICMS = procurarTagPersistencia("ICMSvICMS", pszDadosPersistencia);

        strICMS51.append("<ICMS51>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>");
        if (!fnTaVazio(pszmodBC)) {
            strICMS51.append("<modBC>" + pszmodBC + "</modBC>");
        }
        if (!fnTaVazio(pszpRedBC)) {
            strICMS51.append("<pRedBC>" + pszpRedBC + "</pRedBC>");
        }
        // vBC needs pICMS to be filled as well as itself. Dropping the pICMS test would write vBC
        // for data where pICMS is empty.
        if (!fnTaVazio(pszvBC) && !fnTaVazio(pszpICMS)) {
            strICMS51.append("<vBC>" + pszvBC + "</vBC>");
        }
        if (!fnTaVazio(pszpICMS)) {
            strICMS51.append("<pICMS>" + pszpICMS + "</pICMS>");
        }
        if (!fnTaVazio(pszvICMSOp)) {
            strICMS51.append("<vICMSOp>" + pszvICMSOp + "</vICMSOp>");
        }
        if (!fnTaVazio(pszpDif)) {
            strICMS51.append("<pDif>" + pszpDif + "</pDif>");
        }
        if (!fnTaVazio(pszvICMSDif)) {
            strICMS51.append("<vICMSDif>" + pszvICMSDif + "</vICMSDif>");
        }
        // vICMS is placed last, after pDif and vICMSDif, and likewise needs pICMS to be filled.
        if (!fnTaVazio(pszpICMS) && !fnTaVazio(pszvICMS)) {
            strICMS51.append("<vICMS>" + pszvICMS + "</vICMS>");
        }
        strICMS51.append("</ICMS51>");

        pszRetorno = strICMS51.toString();

        return pszRetorno;
    }

    public String fnGerarICMS60(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS60 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszvBCSTRet = procurarTagPersistencia("ICMSvBCSTRet", pszDadosPersistencia);
        // The key read for vICMSSTRet is ICMSCvICMSSTRet. Any change to this key has to match the
        // key the value was stored under.
        String pszvICMSSTRet = procurarTagPersistencia("ICMSCvICMSSTRet", pszDadosPersistencia);

        strICMS60.append("<ICMS60>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>");
        // vBCSTRet and vICMSSTRet are written as a pair, and only when both are filled. If one is
        // empty, ICMS60 holds just orig and CST.
        if (!fnTaVazio(pszvBCSTRet) && !fnTaVazio(pszvICMSSTRet)) {
            strICMS60.append("<vBCSTRet>" + pszvBCSTRet + "</vBCSTRet>")
                    .append("<vICMSSTRet>" + pszvICMSSTRet + "</vICMSSTRet>");
        }
        strICMS60.append("</ICMS60>");

        pszRetorno = strICMS60.toString();

        return pszRetorno;
    }

    /**
     * ICMS70 writes the full own-operation block, pRedBC included, without checks. As in ICMS10,
     * only pMVAST, pRedBCST and the vICMSDeson and motDesICMS pair are optional.
     */
    public String fnGerarICMS70(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS70 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszmodBC = procurarTagPersistencia("ICMSModBC", pszDadosPersistencia);
        String pszpRedBC = procurarTagPersistencia("ICMSpRedBC", pszDadosPersistencia);
        String pszvBC = procurarTagPersistencia("ICMSvBC", pszDadosPersistencia);
        String pszpICMS = procurarTagPersistencia("ICMSpICMS", pszDadosPersistencia);
        String pszvICMS = procurarTagPersistencia("ICMSvICMS", pszDadosPersistencia);

        // Dados ICMS ST
        String pszmodBCST = procurarTagPersistencia("ICMSModBCST", pszDadosPersistencia);
        String pszpMVAST = procurarTagPersistencia("ICMSpMVAST", pszDadosPersistencia);
        String pszpRedBCST = procurarTagPersistencia("ICMSpRedBCST", pszDadosPersistencia);
        String pszvBCST = procurarTagPersistencia("ICMSvBCST", pszDadosPersistencia);
        String pszpICMSST = procurarTagPersistencia("ICMSpICMSST", pszDadosPersistencia);
        String pszvICMSST = procurarTagPersistencia("ICMSvICMSST", pszDadosPersistencia);
        String pszvICMSDeson = procurarTagPersistencia("ICMSvICMSDeson", pszDadosPersistencia);
        String pszmotDesICMS = procurarTagPersistencia("ICMSmotDesICMS", pszDadosPersistencia);

        strICMS70.append("<ICMS70>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>")
                .append("<modBC>" + pszmodBC + "</modBC>")
                .append("<pRedBC>" + pszpRedBC + "</pRedBC>")
                .append("<vBC>" + pszvBC + "</vBC>")
                .append("<pICMS>" + pszpICMS + "</pICMS>")
                .append("<vICMS>" + pszvICMS + "</vICMS>")
                .append("<modBCST>" + pszmodBCST + "</modBCST>");
        if (!fnTaVazio(pszpMVAST)) {
            strICMS70.append("<pMVAST>" + pszpMVAST + "</pMVAST>");
        }
        if (!fnTaVazio(pszpRedBCST)) {
            strICMS70.append("<pRedBCST>" + pszpRedBCST + "</pRedBCST>");
        }
        strICMS70.append("<vBCST>" + pszvBCST + "</vBCST>")
                .append("<pICMSST>" + pszpICMSST + "</pICMSST>")
                .append("<vICMSST>" + pszvICMSST + "</vICMSST>");
        if (!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS)) {
            strICMS70.append("<vICMSDeson>" + pszvICMSDeson + "</vICMSDeson>")
                    .append("<motDesICMS>" + pszmotDesICMS + "</motDesICMS>");
        }
        strICMS70.append("</ICMS70>");

        pszRetorno = strICMS70.toString();

        return pszRetorno;
    }

    /**
     * ICMS90 makes both the own-operation block and the ST block optional. Each block is switched
     * by its modality field rather than by the individual values.
     */
    public String fnGerarICMS90(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS90 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszmodBC = procurarTagPersistencia("ICMSModBC", pszDadosPersistencia);
        String pszvBC = procurarTagPersistencia("ICMSvBC", pszDadosPersistencia);
        String pszpRedBC = procurarTagPersistencia("ICMSpRedBC", pszDadosPersistencia);
        String pszpICMS = procurarTagPersistencia("ICMSpICMS", pszDadosPersistencia);
        String pszvICMS = procurarTagPersistencia("ICMSvICMS", pszDadosPersistencia);

        // Dados ICMS ST
        String pszmodBCST = procurarTagPersistencia("ICMSModBCST", pszDadosPersistencia);
        String pszpMVAST = procurarTagPersistencia("ICMSpMVAST", pszDadosPersistencia);
        String pszpRedBCST = procurarTagPersistencia("ICMSpRedBCST", pszDadosPersistencia);
        String pszvBCST = procurarTagPersistencia("ICMSvBCST", pszDadosPersistencia);
        String pszpICMSST = procurarTagPersistencia("ICMSpICMSST", pszDadosPersistencia);
        String pszvICMSST = procurarTagPersistencia("ICMSvICMSST", pszDadosPersistencia);
        String pszvICMSDeson = procurarTagPersistencia("ICMSvICMSDeson", pszDadosPersistencia);
        String pszmotDesICMS = procurarTagPersistencia("ICMSmotDesICMS", pszDadosPersistencia);

        strICMS90.append("<ICMS90>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>");
        // modBC decides the whole own-operation block. If modBC is empty, vBC, pRedBC, pICMS and
        // vICMS are skipped even when stored. If modBC is filled, vBC, pICMS and vICMS are written
        // even when empty, and only pRedBC is tested separately.
        if (!fnTaVazio(pszmodBC)) {
            strICMS90.append("<modBC>" + pszmodBC + "</modBC>")
                    .append("<vBC>" + pszvBC + "</vBC>");
            if (!fnTaVazio(pszpRedBC)) {
                strICMS90.append("<pRedBC>" + pszpRedBC + "</pRedBC>");
            }
            strICMS90.append("<pICMS>" + pszpICMS + "</pICMS>")
                    .append("<vICMS>" + pszvICMS + "</vICMS>");
        }
        // modBCST gates the ST block in the same way. If it is empty, vBCST, pICMSST and vICMSST
        // are skipped. If it is filled, they are always written, while pMVAST and pRedBCST stay
        // individually optional.
        if (!fnTaVazio(pszmodBCST)) {
            strICMS90.append("<modBCST>" + pszmodBCST + "</modBCST>");
            if (!fnTaVazio(pszpMVAST)) {
                strICMS90.append("<pMVAST>" + pszpMVAST + "</pMVAST>");
            }
            if (!fnTaVazio(pszpRedBCST)) {
                strICMS90.append("<pRedBCST>" + pszpRedBCST + "</pRedBCST>");
            }
            strICMS90.append("<vBCST>" + pszvBCST + "</vBCST>")
                    .append("<pICMSST>" + pszpICMSST + "</pICMSST>")
                    .append("<vICMSST>" + pszvICMSST + "</vICMSST>");
        }
        // The vICMSDeson and motDesICMS pair does not depend on either block above. Data with only
        // orig, CST, vICMSDeson and motDesICMS therefore yields an ICMS90 group holding just those
        // four elements.
        if (!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS)) {
            strICMS90.append("<vICMSDeson>" + pszvICMSDeson + "</vICMSDeson>")
                    .append("<motDesICMS>" + pszmotDesICMS + "</motDesICMS>");
        }
        strICMS90.append("</ICMS90>");

        pszRetorno = strICMS90.toString();

        return pszRetorno;
    }

}
