package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Classe responsavel por realizar as chamadas na GNE:
 * Abrir, preencher, fechar, imprimir e emitir NFC-e
 *
 */
public class NFCe extends Utils
{
    /* ************************************************************************************************************
     * nfcConfigIcms00
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 2: pszModBC = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 3: pszpICMS = percétual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 4: pszpFCP = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     * ************************************************************************************************************ */
    public int fnConfigIcms00(String[] valor)
    {
    	// Returns only 1, because every other outcome throws a TelleviaException. valor needs at
    	// least 5 entries, since positions 0 to 4 are read below. Its entries are overwritten in
    	// place.
    	int iRetorno = -1;
		// The note must be in state 21 to accept a tax group. Any other result of
		// fnVerificarEstadoNota becomes the exception code.
		if (fnVerificarEstadoNota(21) != 1)
		{
			// The state is queried again to obtain the code, so the caller receives the value of
			// this second call, not the one compared above.
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// Mandatory positions are checked before any conversion. pszpFCP at position 4 may
				// be empty.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) || fnTaVazio(valor[2]) || fnTaVazio(valor[3]))
				{
					throw new TelleviaException(-99,
							"Erro encontrado: Quantidade de parametros informados e invalido para ICMS00");
				}
				
				// Every element, optional ones included, is replaced by the result of
				// fnTratarSeparadorDecimais, so the caller's array changes.
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				// tag, maximo_array and minimo_array pair up by index. pszOrig is exactly 1,
				// pszCST exactly 2, pszModBC exactly 1, pszpICMS 1 to 8 and pszpFCP 0 to 8.
				// Changing one array means changing the other two at the same index.
				String[] tag = {"pszOrig", "pszCST", "pszModBC", "pszpICMS", "pszpFCP"};
				int[] maximo_array = {1, 2, 1, 8, 8};
				int[] minimo_array = {1, 2, 1, 1, 0};
				
				// Only a result of 1 counts as success. Any other value is used as the exception
				// code.
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					// One extra slot holds the group entry ahead of the tag entries. For ICMS00
					// this gives 6 entries: the group entry, then the five tag/value pairs in tag
					// order.
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS00";
						}
						else
						{
							// The index is shifted by one because slot 0 holds the group entry,
							// which keeps tag[i-1] and valor[i-1] paired.
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					// Reached only after validation returns 1, so a call that fails stores
					// nothing.
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					// Validation runs a second time just to obtain the code for the exception.
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS00");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcms10
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 2: pszModBC = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;	
     *      Posicao 3: pszpICMS = percétual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *	   	Posicao 4: pszModBCST = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *	   	Posicao 5: pszpMVAST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *	   	Posicao 6: pszpRedBCST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *	   	Posicao 7: pszvBCST = valor; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *	   	Posicao 8: pszpICMSST = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *     Posicao 9: pszpFCP = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     *     Posicao 10: pszpFCPST = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     * ************************************************************************************************************ */       
    public int fnConfigIcms10(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 11 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// Positions 5, 6, 9 and 10 are optional and are not part of this check.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) || fnTaVazio(valor[2]) || fnTaVazio(valor[3]) ||
						fnTaVazio(valor[4]) || fnTaVazio(valor[7]) || fnTaVazio(valor[8]))
				{
					throw new TelleviaException(-99,
							"Quantidade de parametros informados e invalido para ICMS10");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszModBC", "pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST",
								"pszvBCST", "pszpICMSST", "pszpFCP", "pszpFCPST"};
				// pszvBCST allows up to 16. pszpFCP and pszpFCPST have minimum 0, so they may stay
				// empty.
				int[] maximo_array = {1, 2, 1, 8, 1, 8, 8, 16, 8, 8, 8};
				int[] minimo_array = {1, 2, 1, 1, 1, 1, 1, 1, 1, 0, 0};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							// The group entry always comes first, ahead of the eleven tag/value
							// pairs, for 12 entries in total.
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS10";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS10");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcms20
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 2: pszModBC = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;	
     *      Posicao 3: pszpRedBC = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 4: pszpICMS = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 5: pszvICMSDeson = valor; DATA_TYPE=STRING; STATUS=Opcional;
     *      Posicao 6: pszmotDesICMS = motivo; DATA_TYPE=STRING; STATUS=Condicional 
     *                  Esse termo deve ser informado, caso tenha ocorrido uma desoneracao de ICMS
     *      Posicao 7: pszpFCP = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     * ************************************************************************************************************ */       
    public int fnConfigIcms20(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 8 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// The pair rule runs before the mandatory check. A filled vICMSDeson without
				// motDesICMS is therefore reported first, even when mandatory fields are also
				// missing.
				if(!fnTaVazio(valor[5]) && fnTaVazio(valor[6]))
				{
					throw new TelleviaException(-99,
							"Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
				}
				
				// Positions 5 to 7 are optional here. Position 6 is only required through the pair
				// rule above.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) || fnTaVazio(valor[2]) || 
					fnTaVazio(valor[3]) || fnTaVazio(valor[4]))
				{
					throw new TelleviaException(-99,
							"Quantidade de parametros informados e invalido para ICMS20");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszvICMSDeson",
								"pszmotDesICMS", "pszpFCP"};
				// pszmotDesICMS allows at most 2, and pszpFCP has minimum 0.
				int[] maximo_array = {1, 2, 1, 8, 8, 16, 2, 8};
				int[] minimo_array = {1, 2, 1, 1, 1, 1, 1, 0};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS20";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS20");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcms30
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 2: pszModBCST = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;	
     *      Posicao 3: pszpMVAST = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 4: pszpRedBCST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *      Posicao 5: pszvBCST = valor; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 6: pszpICMSST = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 7: pszvICMSDeson = valor; DATA_TYPE=STRING; STATUS=Opcional;
     *      Posicao 8: pszmotDesICMS = motivo; DATA_TYPE=STRING; STATUS=Condicional	
     *      Posicao 9: pszpFCPST = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     * ************************************************************************************************************ */       
    public int fnConfigIcms30(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 10 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// vICMSDeson and motDesICMS sit at positions 7 and 8 in this group, not at 5 and 6
				// as in ICMS20.
				if(!fnTaVazio(valor[7]) && fnTaVazio(valor[8]))
				{
					throw new TelleviaException(-99,
							"Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
				}
				
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) ||
					fnTaVazio(valor[2]) || fnTaVazio(valor[6]))
				{
					throw new TelleviaException(-99,
							"Quantidade de parametros informados e invalido para ICMS30");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST",
								"pszpICMSST", "pszvICMSDeson", "pszmotDesICMS", "pszpFCPST"};
				// pszvBCST and pszvICMSDeson allow up to 16. pszpFCPST has minimum 0.
				int[] maximo_array = {1, 2, 1, 8, 8, 16, 8, 16, 2, 8};
				int[] minimo_array = {1, 2, 1, 1, 1, 1, 1, 1, 1, 0};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS30";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS30");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcms40
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 2: pszvICMSDeson = valor; DATA_TYPE=STRING; STATUS=Opcional;
     *      Posicao 3: pszmotDesICMS = motivo; DATA_TYPE=STRING; STATUS=Condicional;
     * ************************************************************************************************************ */       
    public int fnConfigIcms40(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 4 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// vICMSDeson at position 2 requires motDesICMS at position 3.
				if(!fnTaVazio(valor[2]) && fnTaVazio(valor[3]))
				{
					throw new TelleviaException(-99,
							"Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
				}
				
				// Only orig and CST are unconditionally required in this group.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]))
				{
					throw new TelleviaException(-99,
							"Quantidade de parametros informados e invalido para ICMS40");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszvICMSDeson", "pszmotDesICMS"};
				// pszvICMSDeson is capped at 13 here, while ICMS20, ICMS30, ICMS70 and ICMS90
				// allow 16 for the same tag.
				int[] maximo_array = {1, 2, 13, 2};
				int[] minimo_array = {1, 2, 1, 1};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS40";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS40");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcms51
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *	   	Posicao 2: pszModBC = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		Posicao 3: pszpRedBC = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		Posicao 4: pszpICMS = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		Posicao 5: pszvICMSOp = valor; DATA_TYPE=STRING; STATUS=Opcional;
     *		Posicao 6: pszpDif = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		Posicao 7: pszvICMSDif = valor; DATA_TYPE=STRING; STATUS=Opcional;
     *		posicao 8: pszpFCP = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     * ************************************************************************************************************ */       
    public int fnConfigIcms51(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 9 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// Only positions 0 and 1 are checked for emptiness before conversion.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]))
				{
					throw new TelleviaException(-99,
							"Quantidade de parametros informados e invalido para ICMS51");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszvICMSOp",
								"pszpDif", "pszvICMSDif", "pszpFCP"};
				// pszvICMSOp and pszvICMSDif allow up to 16. pszpFCP has minimum 0.
				int[] maximo_array = {1, 2, 1, 8, 8, 16, 8, 16, 8};
				int[] minimo_array = {1, 2, 1, 1, 1, 1, 1, 1, 0};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS51";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS51");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcms60
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *	   	Posicao 2: pszvBCSTRet = valor; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		Posicao 3: pszvICMSSTRet = valor; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		Posicao 4: pszpFCPSTRet = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		Posicao 5: pszpST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		Posicao 6: pszvICMSSubstituto = valor; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		Posicao 7: pszpRedBCEfet = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		Posicao 8: pszvBCEfet = valor; DATA_TYPE=STRING; STATUS=Opcional;
     *		Posicao 9: pszpICMSEfet = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		Posicao 10: pszvICMSEfet = valor; DATA_TYPE=STRING; STATUS=Opcional;
     * ************************************************************************************************************ */       
    public int fnConfigIcms60(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 11 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// Only positions 0 and 1 are checked for emptiness before conversion.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]))
				{
					throw new TelleviaException(-99,
							"Quantidade de parametros informados e invalido para ICMS60");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszvBCSTRet", "pszvICMSSTRet", "pszpFCPSTRet",
								"pszpST", "pszvICMSSubstituto", "pszpRedBCEfet", "pszvBCEfet",
								"pszpICMSEfet", "pszvICMSEfet"};
				// pszvBCSTRet, pszvICMSSTRet and pszvICMSSubstituto are capped at 13, while
				// pszvBCEfet and pszvICMSEfet allow 16.
				int[] maximo_array = {1, 2, 13, 13, 8, 8, 13, 8, 16, 8, 16};
				// Positions 4, 5 and 7 to 10 have minimum 0. These are the positions the header
				// lists as optional.
				int[] minimo_array = {1, 2, 1, 1, 0, 0, 1, 0, 0, 0, 0};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS60";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS60");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcms70
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *	   	Posicao 2: pszModBC = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 3: pszpRedBC = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 4: pszpICMS = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 5: pszModBCST = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 6: pszpMVAST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 7: pszpRedBCST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 8: pszvBCST = valor; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 9: pszpICMSST = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 10: pszvICMSDeson = valor; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 11: pszmotDesICMS = motivo; DATA_TYPE=STRING; STATUS=Condicional;
     *		 Posicao 12: pszpFCP = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     *       Posicao 13: pszpFCPST = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     * ************************************************************************************************************ */       
    public int fnConfigIcms70(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 14 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// vICMSDeson at position 10 requires motDesICMS at position 11. This runs before
				// the mandatory check.
				if(!fnTaVazio(valor[10]) && fnTaVazio(valor[11]))
				{
					throw new TelleviaException(-99,
							"Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
				}
				
				// Positions 6, 7, 8 and 10 to 13 are not part of this check.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) || fnTaVazio(valor[2]) ||
					fnTaVazio(valor[3]) || fnTaVazio(valor[4]) || fnTaVazio(valor[5]) ||
					fnTaVazio(valor[9]))
				{
					throw new TelleviaException(-99,
							"Quantidade de parametros informados e invalido para ICMS70");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszModBCST",
								"pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszvICMSDeson",
								"pszmotDesICMS", "pszpFCP", "pszpFCPST"};
				// The layout matches ICMS90 exactly. Only the group name in slot 0 differs.
				int[] maximo_array = {1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 16, 2, 8, 8};
				int[] minimo_array = {1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS70";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS70");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcms90
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *	   	Posicao 2: pszModBC = modo; DATA_TYPE=STRING; STATUS=Condicional;
     *		 Posicao 3: pszpRedBC = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 4: pszpICMS = percentual; DATA_TYPE=STRING; STATUS=Condicional;
     *		 Posicao 5: pszModBCST = modo; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 6: pszpMVAST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 7: pszpRedBCST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 8: pszvBCST = valor; DATA_TYPE=STRING; STATUS=Condicional;
     *		 Posicao 9: pszpICMSST = percentual; DATA_TYPE=STRING; STATUS=Condicional;
     *		 Posicao 10: pszvICMSDeson = valor; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 11: pszmotDesICMS = motivo; DATA_TYPE=STRING; STATUS=Condicional;
     *		 Posicao 12: pszpFCP = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     *       Posicao 13: pszpFCPST = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     * ************************************************************************************************************ */       
    public int fnConfigIcms90(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 14 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// The three conditional rules are checked in order and the first one broken is
				// reported: modBC needs pICMS, modBCST needs vBCST and pICMSST, and vICMSDeson
				// needs motDesICMS.
				if (!fnTaVazio(valor[2]) && fnTaVazio(valor[4]))
				{
					throw new TelleviaException(-99,
							"Se a tag modBC for preenchida, a tag pICMS tambem deve ser preenchida");
				}
				
				// The rule fails if either vBCST or pICMSST is empty. Both must be filled.
				if (!fnTaVazio(valor[5]) && (fnTaVazio(valor[8]) || fnTaVazio(valor[9])))
				{
					throw new TelleviaException(-99,
							"Se a tag modBCST for preenchida, as tags vBCST e pICMSST tambem devem ser preenchidas");
				}
				if(!fnTaVazio(valor[10]) && fnTaVazio(valor[11]))
				{
					throw new TelleviaException(-99,
							"Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
				}
				
				// orig and CST are the only fields required in every ICMS90 call. Everything else
				// depends on the rules above.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]))
				{
					throw new TelleviaException(-99,
							"Tag orig e CST sempre devem ser preenchidas.");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszModBCST",
								"pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszvICMSDeson",
								"pszmotDesICMS", "pszpFCP", "pszpFCPST"};
				// The bounds match ICMS70. Only pszpFCP and pszpFCPST have minimum 0.
				int[] maximo_array = {1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 16, 2, 8, 8};
				int[] minimo_array = {1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS90";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS90");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcmsPart
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *	   	Posicao 2: pszModBC = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 3: pszpRedBC = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 4: pszpICMS = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 5: pszModBCST = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 6: pszpMVAST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 7: pszpRedBCST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 8: pszvBCST = valor; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 9: pszpICMSST = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 10: pszpBCOp = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 11: pszUFST = uf; DATA_TYPE=STRING; STATUS=Obrigatorio;
     * ************************************************************************************************************ */       
    public int fnConfigIcmsPart(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 12 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// Positions 3, 6 and 7 are the only ones allowed to be empty here.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) || fnTaVazio(valor[2]) ||
					fnTaVazio(valor[4]) || fnTaVazio(valor[5]) || fnTaVazio(valor[8]) ||
					fnTaVazio(valor[9]) || fnTaVazio(valor[10]) || fnTaVazio(valor[11]))
				{
					throw new TelleviaException(-99,
							"Quantidade de parametros informados e invalido para ICMSPart");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszModBCST",
								"pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszpBCOp", "pszUFST"};
				int[] maximo_array = {1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 8, 2};
				// pszUFST must be exactly 2, with both bounds set to 2. pszpBCOp allows 1 to 8.
				int[] minimo_array = {1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							// The group name is "ICMSPart" rather than a numbered group, followed
							// by twelve tag/value pairs for 13 entries in total.
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMSPart";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMSPart");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
}
