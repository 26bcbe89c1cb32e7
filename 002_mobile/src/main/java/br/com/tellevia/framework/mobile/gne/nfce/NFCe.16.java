package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * NFCe builds on Utils, whose pesquisarValor and fnTaVazio drive the ICMS group lookup below.
 */
public class NFCe extends Utils {

	/**
	 * The local array of the same name in fnCarregarICMS shadows this field, so that method never
	 * writes it.
	 */
	private String[] pszICMS;

	// Reads the ICMS tax settings from the configuration for the first tax situation
	// group found and passes them to the matching fnConfigIcms* method.
	private int fnCarregarICMS(String pszCargaTributaria) {
		// Returns 1 when no group has a non-empty orig. Otherwise it returns whatever the chosen
		// fnConfigIcms method returns. Groups are tried in a fixed order: ICMS00, 10, 20, 30, 40,
		// 51, 60, 70, 90, Part, ST, then SN101, 102, 201, 202, 500 and 900. The first hit wins, so
		// a later group is ignored even when it is also configured, and reordering the checks
		// changes which group is used.
		int iRetorno = 0;
		String pszOrig = null;
		String[] pszICMS = null;
		// This is read once and reused by every group. String.matches must match the whole value,
		// so "400" and "4.00" enable the extra fields while "4.0" or "4.001" do not. The call sits
		// outside the try, so a TelleviaException from it propagates directly, just as the rethrow
		// below does.
		String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

		try {

			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				// Each array is sized for the full field layout of its group. Slots filled only
				// under the version check stay null when the version does not match; for example,
				// ICMS00 passes index 4 as null under any other version. The receiving method
				// reads fixed positions, so indexes must not shift.
				pszICMS = new String[5];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\CST", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\modBC", 1);
				// The caller's tax load goes at index 3 in ICMS00 and ICMS10, and at index 4 where
				// pRedBC precedes it. ICMS30, ICMS40, ICMS60, ICMSST and every SN group except
				// SN900 do not receive it at all.
				pszICMS[3] = pszCargaTributaria;
				if(strVersaoNT.matches("4\\.?00")) {
					// Numeric values pass through fnNormalizarDecimais. Codes such as CST, CSOSN,
					// modBC, modBCST, motDesICMS and UFST are passed exactly as read.
					pszICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\pFCP", 1));
				}

				// vBCICMS is cleared only before ICMS00, 20, 40, 60, 90, SN102, SN500 and SN900.
				// The other groups keep whatever value was set before this call.
				setvBCICMS("");

				iRetorno = fnConfigIcms00(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[11];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\CST", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\modBC", 1);
				pszICMS[3] = pszCargaTributaria;
				pszICMS[4] = pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\modBCST", 1);
				pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pMVAST", 1));
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pRedBCST", 1));
				pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\vBCST", 1));
				pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pICMSST", 1));
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCP", 1));
					pszICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCPST", 1));
				}


				iRetorno = fnConfigIcms10(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[8];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\CST", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\modBC", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pRedBC", 1));
				pszICMS[4] = pszCargaTributaria;
				pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\vICMSDeson", 1));
				pszICMS[6] = pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\motDesICMS", 1);
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pFCP", 1));
				}

				setvBCICMS("");

				iRetorno = fnConfigIcms20(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[10];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\CST", 1);
				// ICMS30 has no modBC or pRedBC, so its ST fields start at index 2 rather than
				// after the tax load.
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\modBCST", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pMVAST", 1));
				pszICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pRedBCST", 1));
				pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\vBCST", 1));
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pICMSST", 1));
				pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\vICMSDeson", 1));
				pszICMS[8] = pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\motDesICMS", 1);
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pFCPST", 1));
				}

				iRetorno = fnConfigIcms30(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				// ICMS40, ICMSPart, ICMSST, SN101 and SN102 have no version-dependent fields, so
				// every slot in their arrays is always filled.
				pszICMS = new String[4];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\CST", 1);
				pszICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\vICMSDeson", 1));
				pszICMS[3] = pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\motDesICMS", 1);

				setvBCICMS("");

				iRetorno = fnConfigIcms40(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[9];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\CST", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\modBC", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pRedBC", 1));
				pszICMS[4] = pszCargaTributaria;
				pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\vICMSOp", 1));
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pDif", 1));
				pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\vICMSDif", 1));
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pFCP", 1));
				}

				iRetorno = fnConfigIcms51(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				// Under other versions only orig, CST and the two retained values are filled, and
				// slots 4 to 10 stay null. SN500 below uses the same 11-slot layout with CSOSN in
				// place of CST.
				pszICMS = new String[11];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\CST", 1);
				pszICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCSTRet", 1));
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSTRet", 1));
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pFCPSTRet", 1));
					pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pST", 1));
					pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSubstituto", 1));
					pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pRedBCEfet", 1));
					pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCEfet", 1));
					pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pICMSEfet", 1));
					pszICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSEfet", 1));
				}

				setvBCICMS("");

				iRetorno = fnConfigIcms60(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				// This 14-slot layout is shared with ICMS90. pFCP and pFCPST at 12 and 13 are the
				// only version-dependent slots.
				pszICMS = new String[14];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\CST", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\modBC", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pRedBC", 1));
				pszICMS[4] = pszCargaTributaria;
				pszICMS[5] = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\modBCST", 1);
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pMVAST", 1));
				pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pRedBCST", 1));
				pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\vBCST", 1));
				pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pICMSST", 1));
				pszICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\vICMSDeson", 1));
				pszICMS[11] = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\motDesICMS", 1);
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[12] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCP", 1));
					pszICMS[13] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCPST", 1));
				}


				iRetorno = fnConfigIcms70(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				// This is the same layout as ICMS70, but unlike ICMS70 this group clears vBCICMS
				// before configuring.
				pszICMS = new String[14];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\CST", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\modBC", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pRedBC", 1));
				pszICMS[4] = pszCargaTributaria;
				pszICMS[5] = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\modBCST", 1);
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pMVAST", 1));
				pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pRedBCST", 1));
				pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\vBCST", 1));
				pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pICMSST", 1));
				pszICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\vICMSDeson", 1));
				pszICMS[11] = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\motDesICMS", 1);
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[12] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCP", 1));
					pszICMS[13] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCPST", 1));
				}

				setvBCICMS("");

				iRetorno = fnConfigIcms90(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				// ICMSPart adds pBCOp and UFST after the ST fields, and has no vICMSDeson or
				// version-dependent slots.
				pszICMS = new String[12];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\CST", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\modBC", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pRedBC", 1));
				pszICMS[4] = pszCargaTributaria;
				pszICMS[5] = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\modBCST", 1);
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pMVAST", 1));
				pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pRedBCST", 1));
				pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\vBCST", 1));
				pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pICMSST", 1));
				pszICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pBCOp", 1));
				pszICMS[11] = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\UFST", 1);

				iRetorno = fnConfigIcmsPart(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[6];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\CST", 1);
				pszICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vBCSTRet", 1));
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vICMSSTRet", 1));
				pszICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vBCSTDest", 1));
				pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vICMSSTDest", 1));

				iRetorno = fnConfigIcmsST(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[4];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\CSOSN", 1);
				pszICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\pCredSN", 1));
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\vCredICMSSN", 1));

				iRetorno = fnConfigIcmsSN101(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN102\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[2];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN", 1);

				setvBCICMS("");

				iRetorno = fnConfigIcmsSN102(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				// SN201 carries both the ST fields and the credit fields pCredSN and vCredICMSSN.
				// SN202 below has the same layout without the credit pair.
				pszICMS = new String[10];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\CSOSN", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\modBCST", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pMVAST", 1));
				pszICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pRedBCST", 1));
				pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\vBCST", 1));
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pICMSST", 1));
				pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pCredSN", 1));
				pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\vCredICMSSN", 1));
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pFCPST", 1));
				}

				iRetorno = fnConfigIcmsSN201(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[8];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\CSOSN", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\modBCST", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pMVAST", 1));
				pszICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pRedBCST", 1));
				pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\vBCST", 1));
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pICMSST", 1));
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pFCPST", 1));
				}

				iRetorno = fnConfigIcmsSN202(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[11];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\CSOSN", 1);
				pszICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCSTRet", 1));
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSTRet", 1));
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pFCPSTRet", 1));
					pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pST", 1));
					pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSubstituto", 1));
					pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pRedBCEfet", 1));
					pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCEfet", 1));
					pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pICMSEfet", 1));
					pszICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSEfet", 1));
				}

				setvBCICMS("");

				iRetorno = fnConfigIcmsSN500(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				// SN900 is the only SN group that receives modBC, pRedBC and the tax load. With
				// pFCPST at index 12 it uses 13 slots, one fewer than ICMS90.
				pszICMS = new String[13];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\CSOSN", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\modBC", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pRedBC", 1));
				pszICMS[4] = pszCargaTributaria;
				pszICMS[5] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\modBCST", 1);
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pMVAST", 1));
				pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pRedBCST", 1));
				pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\vBCST", 1));
				pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pICMSST", 1));
				pszICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pCredSN", 1));
				pszICMS[11] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\vCredICMSSN", 1));
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[12] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pFCPST", 1));
				}

				setvBCICMS("");

				iRetorno = fnConfigIcmsSN900(pszICMS);
				return iRetorno;
			}

		}
		catch (TelleviaException e) {
			// TelleviaException is rethrown unchanged. Other exceptions are not caught here either,
			// so any of them ends the lookup without reaching the return of 1.
			throw e;
		}

		/* No ICMS group configured */
		return 1;
	}

}
