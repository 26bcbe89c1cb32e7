package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsAliqAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsNtAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsOutrAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsQtdeAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsSnAuxiliar;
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
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IssQnAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisAliqAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisNtAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisOutrAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisQtdeAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisSnAuxiliar;

/**
 * Holds one shared, static auxiliary object per ICMS, PIS, COFINS and ISS variant and fills them
 * from a delimited tax list for each sale item.
 */
public class Op_XmlAuxiliar {

	/**
	 * These three come from Objetos.getInstance instead of being constructed here, so they are the
	 * instances that registry hands out. The SN and ISSQN branches below write into them directly.
	 */
	public static PisSnAuxiliar o_sn = (PisSnAuxiliar)Objetos.getInstance(76);
	public static CofinsSnAuxiliar o_csn = (CofinsSnAuxiliar)Objetos.getInstance(77);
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

	public static PisNtAuxiliar PIS_nt_aux = new PisNtAuxiliar();
	public static PisAliqAuxiliar PIS_aliq_aux = new PisAliqAuxiliar();
	public static PisQtdeAuxiliar PIS_qtde_aux = new PisQtdeAuxiliar();
	public static PisOutrAuxiliar PIS_outr_aux = new PisOutrAuxiliar();

	public static CofinsNtAuxiliar COFINS_nt_aux = new CofinsNtAuxiliar();
	public static CofinsAliqAuxiliar COFINS_aliq_aux = new CofinsAliqAuxiliar();
	public static CofinsQtdeAuxiliar COFINS_qtde_aux = new CofinsQtdeAuxiliar();
	public static CofinsOutrAuxiliar COFINS_outr_aux = new CofinsOutrAuxiliar();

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
				fnAtualizaGNE();
			}

			// Starts from the variant chosen earlier. An entry of the same group in listaImposto
			// replaces it below.
			if(!Utils.escolha_icms.equals("")){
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
								ICMS_10_aux.setModBCST(Utils.procurarTagPersistencia("pszmodBCST", impICMS));
								String  pszpMVAST = Utils.procurarTagPersistencia("pszpMVAST", impICMS);
								if(!pszpMVAST.trim().isEmpty()){
									ICMS_10_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST", impICMS)); //campo não Obrigatorio
								}
								 String pszpRedBCST = Utils.procurarTagPersistencia("pszpRedBCST", impICMS);
								if(!pszpRedBCST.trim().isEmpty()){
								ICMS_10_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST", impICMS));
								}
								ICMS_10_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST", impICMS));
								ICMS_10_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSS", impICMS));
								icms =  ICMS_10_aux;
							}else if(tipoIcms.equals("20")){
								icms = escolherObj("ICMS20");
								Utils.escolha_icms = "ICMS20";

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
								icms = escolherObj("ICMSSN101");
								Utils.escolha_icms = "ICMSSN101";
								ICMS_101_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_101_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN", impICMS));
								ICMS_101_aux.setpCredSN(Utils.procurarTagPersistencia("pszpCredSN", impICMS));
								ICMS_101_aux.setvCredICMSSN(Utils.procurarTagPersistencia("pszvCredICMSSN", impICMS));
								icms =  ICMS_101_aux;

							}else if(tipoIcms.equals("SN102")){
								icms = escolherObj("ICMSSN102");
								Utils.escolha_icms = "ICMSSN102";
								ICMS_102_aux.setorig(Utils.procurarTagPersistencia("pszOrig", impICMS));
								ICMS_102_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN", impICMS));
								icms =  ICMS_102_aux;

							}else if(tipoIcms.equals("SN201")){
								icms = escolherObj("ICMSSN201");
								Utils.escolha_icms = "ICMSSN201";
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
							String[] impPIS = auxiliar[i].split("\\" + Utils.D_PIPE);
							String tipoPis = impPIS[0].replace(Utils.D_CERQUILHA + "PIS", "");
							// PIS variants are matched as "ALIQ", "QTDE", "NT", "OUTR" and "SN";
							// any other header sets nothing.
							if (tipoPis.equals("ALIQ")){
								pis = escolherObj("PISALIQ");
								Utils.escolha_pis = "PISALIQ";
								PIS_aliq_aux.setCST(Utils.procurarTagPersistencia("pszCST", impPIS));
								PIS_aliq_aux.setpPIS(Utils.procurarTagPersistencia("pszpPIS", impPIS));
								pis =  PIS_aliq_aux;
							} else if (tipoPis.equals("QTDE")){
								pis = escolherObj("PISQTDE");
								Utils.escolha_pis = "PISQTDE";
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

							String[] impCofins = auxiliar[i].split("\\" + Utils.D_PIPE);
							String tipoCofins = impCofins[0].replace(Utils.D_CERQUILHA + "COFINS", "");

							if (tipoCofins.equals("ALIQ")){
								cofins = escolherObj("COFINSALIQ");
								Utils.escolha_cofins = "COFINSALIQ";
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
}
