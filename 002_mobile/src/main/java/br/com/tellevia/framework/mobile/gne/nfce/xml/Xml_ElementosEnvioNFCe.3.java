package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Builds the tax groups of an NFC-e item as XML text from persisted key/value data read through
 * procurarTagPersistencia. Each value goes into its element exactly as read, with no change. The
 * order of the append calls is the order of the elements in the output.
 */
public class Xml_ElementosEnvioNFCe extends Utils {

	/**
	 * Writes the ICMSPart group. Every tag except pRedBC, pMVAST and pRedBCST is written even when
	 * its value is empty, which gives an empty element such as <pICMS></pICMS>.
	 */
	public String fnGerarICMSPart(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strICMSPart = new StringBuffer();

		// Lookup keys are not always the prefix plus the element name. For example, the key
		// ICMSModBC feeds <modBC> and ICMSModBCST feeds <modBCST>, so renaming a key must keep
		// this casing.
		String pszorig = procurarTagPersistencia("ICMSorig",
				pszDadosPersistencia);
		String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
		String pszmodBC = procurarTagPersistencia("ICMSModBC",
				pszDadosPersistencia);
		String pszvBC = procurarTagPersistencia("ICMSvBC", pszDadosPersistencia);
		String pszpRedBC = procurarTagPersistencia("ICMSpRedBC",
				pszDadosPersistencia);
		String pszpICMS = procurarTagPersistencia("ICMSpICMS",
				pszDadosPersistencia);
		String pszvICMS = procurarTagPersistencia("ICMSvICMS",
				pszDadosPersistencia);
		String pszmodBCST = procurarTagPersistencia("ICMSModBCST",
				pszDadosPersistencia);
		String pszpMVAST = procurarTagPersistencia("ICMSpMVAST",
				pszDadosPersistencia);
		String pszpRedBCST = procurarTagPersistencia("ICMSpRedBCST",
				pszDadosPersistencia);
		String pszvBCST = procurarTagPersistencia("ICMSvBCST",
				pszDadosPersistencia);
		String pszpICMSST = procurarTagPersistencia("ICMSpICMSST",
				pszDadosPersistencia);
		String pszvICMSST = procurarTagPersistencia("ICMSvICMSST",
				pszDadosPersistencia);
		String pszpBCOp = procurarTagPersistencia("ICMSpBCOp",
				pszDadosPersistencia);
		String pszUFST = procurarTagPersistencia("ICMSUFST", pszDadosPersistencia);

		strICMSPart.append("<ICMSPart>").append("<orig>").append(pszorig)
				.append("</orig>").append("<CST>").append(pszCST).append("</CST>")
				.append("<modBC>").append(pszmodBC).append("</modBC>")
				.append("<vBC>").append(pszvBC).append("</vBC>");

		// Optional. When it is present it must sit between vBC and pICMS, so it is appended at
		// this point rather than at the end.
		if (!fnTaVazio(pszpRedBC))
			strICMSPart.append("<pRedBC>").append(pszpRedBC).append("</pRedBC>");

		strICMSPart.append("<pICMS>").append(pszpICMS).append("</pICMS>")
				.append("<vICMS>").append(pszvICMS).append("</vICMS>")
				.append("<modBCST>").append(pszmodBCST).append("</modBCST>");

		// pMVAST and pRedBCST are checked separately, so either one, both or neither can appear
		// between modBCST and vBCST.
		if (!fnTaVazio(pszpMVAST))
			strICMSPart.append("<pMVAST>").append(pszpMVAST).append("</pMVAST>");

		if (!fnTaVazio(pszpRedBCST))
			strICMSPart.append("<pRedBCST>").append(pszpRedBCST)
					.append("</pRedBCST>");

		strICMSPart.append("<vBCST>").append(pszvBCST).append("</vBCST>")
				.append("<pICMSST>").append(pszpICMSST).append("</pICMSST>")
				.append("<vICMSST>").append(pszvICMSST).append("</vICMSST>")
				.append("<pBCOp>").append(pszpBCOp).append("</pBCOp>")
				.append("<UFST>").append(pszUFST).append("</UFST>")
				.append("</ICMSPart>");

		pszRetorno = strICMSPart.toString();
		return pszRetorno;
	}

	/**
	 * Writes the ICMSST group. It has no optional tags, so all six elements are always present,
	 * even when empty.
	 */
	public String fnGerarICMSST(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strICMSST = new StringBuffer();

		String pszorig = procurarTagPersistencia("ICMSorig",
				pszDadosPersistencia);
		String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
		String pszvBCSTRet = procurarTagPersistencia("ICMSvBCSTRet",
				pszDadosPersistencia);
		String pszvICMSSTRet = procurarTagPersistencia("ICMSvICMSSTRet",
				pszDadosPersistencia);
		String pszvBCSTDest = procurarTagPersistencia("ICMSvBCSTDest",
				pszDadosPersistencia);
		String pszvICMSSTDest = procurarTagPersistencia("ICMSvICMSSTDest",
				pszDadosPersistencia);

		strICMSST.append("<ICMSST>").append("<orig>").append(pszorig)
				.append("</orig>").append("<CST>").append(pszCST).append("</CST>")
				.append("<vBCSTRet>").append(pszvBCSTRet).append("</vBCSTRet>")
				.append("<vICMSSTRet>").append(pszvICMSSTRet)
				.append("</vICMSSTRet>").append("<vBCSTDest>")
				.append(pszvBCSTDest).append("</vBCSTDest>")
				.append("<vICMSSTDest>").append(pszvICMSSTDest)
				.append("</vICMSSTDest>").append("</ICMSST>");

		pszRetorno = strICMSST.toString();
		return pszRetorno;
	}

	/**
	 * Writes ICMSSN101. All four elements are always written.
	 */
	public String fnGerarICMSSN101(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strICMSSN101 = new StringBuffer();

		String pszorig = procurarTagPersistencia("ICMSorig",
				pszDadosPersistencia);
		String pszCSOSN = procurarTagPersistencia("ICMSCSOSN",
				pszDadosPersistencia);
		String pszpCredSN = procurarTagPersistencia("ICMSpCredSN",
				pszDadosPersistencia);
		String pszvCredICMSSN = procurarTagPersistencia("ICMSvCredICMSSN",
				pszDadosPersistencia);

		strICMSSN101.append("<ICMSSN101>").append("<orig>").append(pszorig)
				.append("</orig>").append("<CSOSN>").append(pszCSOSN)
				.append("</CSOSN>").append("<pCredSN>").append(pszpCredSN)
				.append("</pCredSN>").append("<vCredICMSSN>")
				.append(pszvCredICMSSN).append("</vCredICMSSN>")
				.append("</ICMSSN101>");

		pszRetorno = strICMSSN101.toString();
		return pszRetorno;
	}

	/**
	 * Writes ICMSSN102, which holds only the origin and the CSOSN. No value or rate tags are read.
	 */
	public String fnGerarICMSSN102(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strICMSSN102 = new StringBuffer();

		String pszorig = procurarTagPersistencia("ICMSorig",
				pszDadosPersistencia);
		String pszCSOSN = procurarTagPersistencia("ICMSCSOSN",
				pszDadosPersistencia);

		strICMSSN102.append("<ICMSSN102>").append("<orig>").append(pszorig)
				.append("</orig>").append("<CSOSN>").append(pszCSOSN)
				.append("</CSOSN>").append("</ICMSSN102>");

		pszRetorno = strICMSSN102.toString();
		return pszRetorno;
	}

	/**
	 * Writes ICMSSN201. It has the same ST block as ICMSSN202, followed by pCredSN and
	 * vCredICMSSN, which are always written here.
	 */
	public String fnGerarICMSSN201(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strICMSSN201 = new StringBuffer();

		String pszorig = procurarTagPersistencia("ICMSorig",
				pszDadosPersistencia);
		String pszCSOSN = procurarTagPersistencia("ICMSCSOSN",
				pszDadosPersistencia);
		String pszmodBCST = procurarTagPersistencia("ICMSModBCST",
				pszDadosPersistencia);
		String pszpMVAST = procurarTagPersistencia("ICMSpMVAST",
				pszDadosPersistencia);
		String pszpRedBCST = procurarTagPersistencia("ICMSpRedBCST",
				pszDadosPersistencia);
		String pszvBCST = procurarTagPersistencia("ICMSvBCST",
				pszDadosPersistencia);
		String pszpICMSST = procurarTagPersistencia("ICMSpICMSST",
				pszDadosPersistencia);
		String pszvICMSST = procurarTagPersistencia("ICMSvICMSST",
				pszDadosPersistencia);
		String pszpCredSN = procurarTagPersistencia("ICMSpCredSN",
				pszDadosPersistencia);
		String pszvCredICMSSN = procurarTagPersistencia("ICMSvCredICMSSN",
				pszDadosPersistencia);

		strICMSSN201.append("<ICMSSN201>").append("<orig>").append(pszorig)
				.append("</orig>").append("<CSOSN>").append(pszCSOSN)
				.append("</CSOSN>").append("<modBCST>").append(pszmodBCST)
				.append("</modBCST>");

		if (!fnTaVazio(pszpMVAST))
			strICMSSN201.append("<pMVAST>").append(pszpMVAST)
					.append("</pMVAST>");

		if (!fnTaVazio(pszpRedBCST))
			strICMSSN201.append("<pRedBCST>").append(pszpRedBCST)
					.append("</pRedBCST>");

		strICMSSN201.append("<vBCST>").append(pszvBCST).append("</vBCST>")
				.append("<pICMSST>").append(pszpICMSST).append("</pICMSST>")
				.append("<vICMSST>").append(pszvICMSST).append("</vICMSST>")
				.append("<pCredSN>").append(pszpCredSN).append("</pCredSN>")
				.append("<vCredICMSSN>").append(pszvCredICMSSN)
				.append("</vCredICMSSN>").append("</ICMSSN201>");

		pszRetorno = strICMSSN201.toString();
		return pszRetorno;
	}

	/**
	 * Writes ICMSSN202. It matches ICMSSN201 without the two credit elements.
	 */
	public String fnGerarICMSSN202(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strICMSSN202 = new StringBuffer();

		String pszorig = procurarTagPersistencia("ICMSorig",
				pszDadosPersistencia);
		String pszCSOSN = procurarTagPersistencia("ICMSCSOSN",
				pszDadosPersistencia);
		String pszmodBCST = procurarTagPersistencia("ICMSModBCST",
				pszDadosPersistencia);
		String pszpMVAST = procurarTagPersistencia("ICMSpMVAST",
				pszDadosPersistencia);
		String pszpRedBCST = procurarTagPersistencia("ICMSpRedBCST",
				pszDadosPersistencia);
		String pszvBCST = procurarTagPersistencia("ICMSvBCST",
				pszDadosPersistencia);
		String pszpICMSST = procurarTagPersistencia("ICMSpICMSST",
				pszDadosPersistencia);
		String pszvICMSST = procurarTagPersistencia("ICMSvICMSST",
				pszDadosPersistencia);

		strICMSSN202.append("<ICMSSN202>").append("<orig>").append(pszorig)
				.append("</orig>").append("<CSOSN>").append(pszCSOSN)
				.append("</CSOSN>").append("<modBCST>").append(pszmodBCST)
				.append("</modBCST>");

		if (!fnTaVazio(pszpMVAST))
			strICMSSN202.append("<pMVAST>").append(pszpMVAST)
					.append("</pMVAST>");

		if (!fnTaVazio(pszpRedBCST))
			strICMSSN202.append("<pRedBCST>").append(pszpRedBCST)
					.append("</pRedBCST>");

		strICMSSN202.append("<vBCST>").append(pszvBCST).append("</vBCST>")
				.append("<pICMSST>").append(pszpICMSST).append("</pICMSST>")
				.append("<vICMSST>").append(pszvICMSST).append("</vICMSST>")
				.append("</ICMSSN202>");

		pszRetorno = strICMSSN202.toString();
		return pszRetorno;
	}

	public String fnGerarICMSSN500(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strICMSSN500 = new StringBuffer();

		String pszorig = procurarTagPersistencia("ICMSorig",
				pszDadosPersistencia);
		String pszCSOSN = procurarTagPersistencia("ICMSCSOSN",
				pszDadosPersistencia);
		String pszvBCSTRet = procurarTagPersistencia("ICMSvBCSTRet",
				pszDadosPersistencia);
		String pszvICMSSTRet = procurarTagPersistencia("ICMSvICMSSTRet",
				pszDadosPersistencia);

		strICMSSN500.append("<ICMSSN500>").append("<orig>").append(pszorig)
				.append("</orig>").append("<CSOSN>").append(pszCSOSN)
				.append("</CSOSN>");

		// The two retained values are written only as a pair. If either one is empty, both are
		// left out, so a lone vBCSTRet is dropped.
		if (!fnTaVazio(pszvBCSTRet) && !fnTaVazio(pszvICMSSTRet))
			strICMSSN500.append("<vBCSTRet>").append(pszvBCSTRet)
					.append("</vBCSTRet>").append("<vICMSSTRet>")
					.append(pszvICMSSTRet).append("</vICMSSTRet>");

		strICMSSN500.append("</ICMSSN500>");

		pszRetorno = strICMSSN500.toString();
		return pszRetorno;
	}

	/**
	 * Writes ICMSSN900, where whole blocks are optional. Only orig and CSOSN are always present.
	 */
	public String fnGerarICMSSN900(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strICMSSN900 = new StringBuffer();

		String pszorig = procurarTagPersistencia("ICMSorig",
				pszDadosPersistencia);
		String pszCSOSN = procurarTagPersistencia("ICMSCSOSN",
				pszDadosPersistencia);
		String pszmodBC = procurarTagPersistencia("ICMSModBC",
				pszDadosPersistencia);
		String pszvBC = procurarTagPersistencia("ICMSvBC", pszDadosPersistencia);
		String pszpRedBC = procurarTagPersistencia("ICMSpRedBC",
				pszDadosPersistencia);
		String pszpICMS = procurarTagPersistencia("ICMSpICMS",
				pszDadosPersistencia);
		String pszvICMS = procurarTagPersistencia("ICMSvICMS",
				pszDadosPersistencia);
		String pszmodBCST = procurarTagPersistencia("ICMSModBCST",
				pszDadosPersistencia);
		String pszpMVAST = procurarTagPersistencia("ICMSpMVAST",
				pszDadosPersistencia);
		String pszpRedBCST = procurarTagPersistencia("ICMSpRedBCST",
				pszDadosPersistencia);
		String pszvBCST = procurarTagPersistencia("ICMSvBCST",
				pszDadosPersistencia);
		String pszpICMSST = procurarTagPersistencia("ICMSpICMSST",
				pszDadosPersistencia);
		String pszvICMSST = procurarTagPersistencia("ICMSvICMSST",
				pszDadosPersistencia);
		String pszpCredSN = procurarTagPersistencia("ICMSpCredSN",
				pszDadosPersistencia);
		String pszvCredICMSSN = procurarTagPersistencia("ICMSvCredICMSSN",
				pszDadosPersistencia);

		strICMSSN900.append("<ICMSSN900>").append("<orig>").append(pszorig)
				.append("</orig>").append("<CSOSN>").append(pszCSOSN)
				.append("</CSOSN>");

		// modBC decides the whole own-ICMS block. If it is empty, vBC, pRedBC, pICMS and vICMS are
		// all left out even when they hold values. If it is set, vBC, pICMS and vICMS are written
		// even when they are empty.
		if (!fnTaVazio(pszmodBC)) {
			strICMSSN900.append("<modBC>").append(pszmodBC).append("</modBC>")
					.append("<vBC>").append(pszvBC).append("</vBC>");

			if (!fnTaVazio(pszpRedBC))
				strICMSSN900.append("<pRedBC>").append(pszpRedBC)
						.append("</pRedBC>");

			strICMSSN900.append("<pICMS>").append(pszpICMS).append("</pICMS>")
					.append("<vICMS>").append(pszvICMS).append("</vICMS>");
		}

		// modBCST decides the whole ST block in the same way. If it is empty, vBCST, pICMSST and
		// vICMSST are dropped regardless of their values.
		if (!fnTaVazio(pszmodBCST)) {
			strICMSSN900.append("<modBCST>").append(pszmodBCST)
					.append("</modBCST>");
			if (!fnTaVazio(pszpMVAST))
				strICMSSN900.append("<pMVAST>").append(pszpMVAST)
						.append("</pMVAST>");

			if (!fnTaVazio(pszpRedBCST))
				strICMSSN900.append("<pRedBCST>").append(pszpRedBCST)
						.append("</pRedBCST>");

			strICMSSN900.append("<vBCST>").append(pszvBCST).append("</vBCST>")
					.append("<pICMSST>").append(pszpICMSST)
					.append("</pICMSST>").append("<vICMSST>")
					.append(pszvICMSST).append("</vICMSST>");
		}

		// The credit pair follows the same all-or-nothing rule as the retained pair in ICMSSN500.
		// Both values must be non-empty.
		if (!fnTaVazio(pszpCredSN) && !fnTaVazio(pszvCredICMSSN))
			strICMSSN900.append("<pCredSN>").append(pszpCredSN)
					.append("</pCredSN>").append("<vCredICMSSN>")
					.append(pszvCredICMSSN).append("</vCredICMSSN>");

		strICMSSN900.append("</ICMSSN900>");

		pszRetorno = strICMSSN900.toString();
		return pszRetorno;
	}

	/**
	 * Writes the ISSQN group. vBC, vAliq, vISSQN, cMunFG, cListServ, indISS and indIncentivo are
	 * always written. The other tags appear only when they are non-empty.
	 */
	private String fnTratarISSQN(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strISSQN = new StringBuffer();

		String pszvBC = procurarTagPersistencia("ISSQNvBC", pszDadosPersistencia);
		String pszvAliq = procurarTagPersistencia("ISSQNvAliq",
				pszDadosPersistencia);
		String pszvISSQN = procurarTagPersistencia("ISSQNvISSQN",
				pszDadosPersistencia);
		String pszcMunFG = procurarTagPersistencia("ISSQNcMunFG",
				pszDadosPersistencia);
		String pszcListServ = procurarTagPersistencia("ISSQNcListServ",
				pszDadosPersistencia);
		String pszvDeducao = procurarTagPersistencia("ISSQNvDeducao",
				pszDadosPersistencia);
		String pszvOutro = procurarTagPersistencia("ISSQNvOutro",
				pszDadosPersistencia);
		String pszvDescIncond = procurarTagPersistencia("ISSQNvDescIncond",
				pszDadosPersistencia);
		String pszvDescCond = procurarTagPersistencia("ISSQNvDescCond",
				pszDadosPersistencia);
		String pszvISSRet = procurarTagPersistencia("ISSQNvISSRet",
				pszDadosPersistencia);
		String pszindISS = procurarTagPersistencia("ISSQNindISS",
				pszDadosPersistencia);
		String pszcServico = procurarTagPersistencia("ISSQNcServico",
				pszDadosPersistencia);
		String pszcMun = procurarTagPersistencia("ISSQNcMun",
				pszDadosPersistencia);
		String pszcPais = procurarTagPersistencia("ISSQNcPais",
				pszDadosPersistencia);
		String psznProcesso = procurarTagPersistencia("ISSQNnProcesso",
				pszDadosPersistencia);
		String pszindIncentivo = procurarTagPersistencia("ISSQNindIncentivo",
				pszDadosPersistencia);

		strISSQN.append("<ISSQN>").append("<vBC>").append(pszvBC)
				.append("</vBC>").append("<vAliq>").append(pszvAliq)
				.append("</vAliq>").append("<vISSQN>").append(pszvISSQN)
				.append("</vISSQN>").append("<cMunFG>").append(pszcMunFG)
				.append("</cMunFG>").append("<cListServ>").append(pszcListServ)
				.append("</cListServ>");

		if (!fnTaVazio(pszvDeducao))
			strISSQN.append("<vDeducao>").append(pszvDeducao)
					.append("</vDeducao>");

		if (!fnTaVazio(pszvOutro))
			strISSQN.append("<vOutro>").append(pszvOutro).append("</vOutro>");

		if (!fnTaVazio(pszvDescIncond))
			strISSQN.append("<vDescIncond>").append(pszvDescIncond)
					.append("</vDescIncond>");

		if (!fnTaVazio(pszvDescCond))
			strISSQN.append("<vDescCond>").append(pszvDescCond)
					.append("</vDescCond>");

		if (!fnTaVazio(pszvISSRet))
			strISSQN.append("<vISSRet>").append(pszvISSRet).append("</vISSRet>");

		// indISS is required and sits between the optional vISSRet and cServico tags. Moving it
		// would change the element order whenever those tags are present.
		strISSQN.append("<indISS>").append(pszindISS).append("</indISS>");

		if (!fnTaVazio(pszcServico))
			strISSQN.append("<cServico>").append(pszcServico)
					.append("</cServico>");

		if (!fnTaVazio(pszcMun))
			strISSQN.append("<cMun>").append(pszcMun).append("</cMun>");

		if (!fnTaVazio(pszcPais))
			strISSQN.append("<cPais>").append(pszcPais).append("</cPais>");

		if (!fnTaVazio(psznProcesso))
			strISSQN.append("<nProcesso>").append(psznProcesso)
					.append("</nProcesso>");

		// indIncentivo is always written and is the last element before the group closes.
		strISSQN.append("<indIncentivo>").append(pszindIncentivo)
				.append("</indIncentivo>").append("</ISSQN>");

		pszRetorno = strISSQN.toString();
		return pszRetorno;
	}

	/**
	 * Chooses the PIS group from the value stored under pszImpostoPIS.
	 */
	private String fnTratarPIS(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		String pszImposto = procurarTagPersistencia("pszImpostoPIS",
				pszDadosPersistencia);

		// The comparison is exact and case-sensitive. Any value that matches none of the five
		// names, including an empty one, returns an empty string, so no PIS group is produced.
		if (pszImposto.equals("PISAliq")) {
			pszRetorno = fnGerarPISAliq(pszDadosPersistencia);

		} else if (pszImposto.equals("PISQtde")) {
			pszRetorno = fnGerarPISQtde(pszDadosPersistencia);

		} else if (pszImposto.equals("PISNT")) {
			pszRetorno = fnGerarPISNT(pszDadosPersistencia);

		} else if (pszImposto.equals("PISOutr")) {
			pszRetorno = fnGerarPISOutr(pszDadosPersistencia);

		} else if (pszImposto.equals("PISSN")) {
			pszRetorno = fnGerarPISSN(pszDadosPersistencia);
		}

		return pszRetorno;
	}

	/**
	 * Writes PISAliq, the rate-based form with base value, percentage and amount. All four
	 * elements are always written.
	 */
	private String fnGerarPISAliq(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strPISAliq = new StringBuffer();

		String pszCST = procurarTagPersistencia("PISCST", pszDadosPersistencia);
		String pszvBC = procurarTagPersistencia("PISvBC", pszDadosPersistencia);
		String pszpPIS = procurarTagPersistencia("PISpPIS", pszDadosPersistencia);
		String pszvPIS = procurarTagPersistencia("PISvPIS", pszDadosPersistencia);

		strPISAliq.append("<PISAliq>").append("<CST>").append(pszCST)
				.append("</CST>").append("<vBC>").append(pszvBC)
				.append("</vBC>").append("<pPIS>").append(pszpPIS)
				.append("</pPIS>").append("<vPIS>").append(pszvPIS)
				.append("</vPIS>").append("</PISAliq>");

		pszRetorno = strPISAliq.toString();
		return pszRetorno;
	}

	/**
	 * Writes PISQtde, the quantity-based form. qBCProd and vAliqProd take the place of vBC and
	 * pPIS. All four elements are always written.
	 */
	private String fnGerarPISQtde(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strPISQtde = new StringBuffer();

		String pszCST = procurarTagPersistencia("PISCST", pszDadosPersistencia);
		String pszqBCProd = procurarTagPersistencia("PISqBCProd",
				pszDadosPersistencia);
		String pszvAliqProd = procurarTagPersistencia("PISvAliqProd",
				pszDadosPersistencia);
		String pszvPIS = procurarTagPersistencia("PISvPIS", pszDadosPersistencia);

		strPISQtde.append("<PISQtde>").append("<CST>").append(pszCST)
				.append("</CST>").append("<qBCProd>").append(pszqBCProd)
				.append("</qBCProd>").append("<vAliqProd>").append(pszvAliqProd)
				.append("</vAliqProd>").append("<vPIS>").append(pszvPIS)
				.append("</vPIS>").append("</PISQtde>");

		pszRetorno = strPISQtde.toString();
		return pszRetorno;
	}

}
