package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Builds the tax configuration for an NFC-e item. Each fnConfImposto method fills a fixed-size
 * array of "name" + D_CERQUILHA + "value" entries. Optional fields that are not filled stay null
 * in their slot. Every failed check throws TelleviaException, which must be unchecked because none
 * of these methods declares it.
 */
public class NFCe extends Utils {

	/**
	 * Configures the ICMS90 group. Only orig, CST, modBC, vBC, pRedBC, pICMS, vICMS, the FCP trio
	 * and the desoneração pair end up in the array.
	 */
	private int fnConfImpostoICMS90( String strOrig             ,
					   	     String strCST              ,
					   	     String strModBC            ,
					   	     String strvBC              ,
					   	     String strpRedBC           ,
					   	     String strpICMS            ,
					   	     String strvICMS            ,
					   	     String strvBCFCP           ,
					   	     String strpFCP             ,
					   	     String strvFCP             ,
					   	     String strModBCST          ,
					   	     String strpMVAST           ,
					   	     String strpRedBCST         ,
					   	     String strvBCST            ,
					   	     String strpICMSST          ,
					   	     String strvICMSST          ,
					   	     String strvBCFCPST         ,
					   	     String strpFCPST           ,
					   	     String strvFCPST           ,
					   	     String strvICMSDeson       ,
					   	     String strmotDesICMS ) {

		// The method never returns -1. Every failure leaves through the rethrown exception, so a
		// return value is always 1.
		int iRetorno = -1;
        String strVersaoNT = null;
		String[] strConfiguracaoICMS = null;

		try {
            // The NT version is read once at the start. It decides below whether the FCP fields
            // are emitted.
            strVersaoNT = pesquisarValor( "CONFIGURACAO\\NT\\VersaoNT" , 1 );

            // Normalization runs before any format check, so the patterns below test the
            // normalized strings, not the caller's raw input.
            strvBC          	   = fnNormalizarDecimais(strvBC          	);
            strpRedBC       	   = fnNormalizarDecimais(strpRedBC       	);
            strpICMS        	   = fnNormalizarDecimais(strpICMS        	);
            strvICMS        	   = fnNormalizarDecimais(strvICMS        	);
            strvBCFCP       	   = fnNormalizarDecimais(strvBCFCP       	);
            strpFCP         	   = fnNormalizarDecimais(strpFCP         	);
            strvFCP         	   = fnNormalizarDecimais(strvFCP         	);
            strvICMSDeson   	   = fnNormalizarDecimais(strvICMSDeson   	);

			// Slots 0 to 13 each hold one fixed field. Slots whose condition is not met stay null
			// and are passed on as null.
			strConfiguracaoICMS = new String[ 14 ];

			strConfiguracaoICMS[ 0 ] = "ConfImposto" + D_CERQUILHA + "1";
			strConfiguracaoICMS[ 1 ] = "ImpostoICMS"  + D_CERQUILHA + "ICMS90"  ;

			// orig and CST are mandatory. The group is rejected before any optional field is
			// looked at.
			if( fnTaVazio( strOrig ) || fnTaVazio( strCST ) ) {

				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS90 invalidos/nulos");

			}else {

				// ORIGEM
				if (!strOrig.matches("^[0-9]$")) {
                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                    throw new TelleviaException(-99, "Erro encontrado: orig invalido");
                }

				strConfiguracaoICMS[ 2 ]  = "orig" + D_CERQUILHA + strOrig ; // DE UM NUMERO INTEIRO COM UM DIGITO ( LISTA DE ORIGENS. VERIFIQUE NA NORMA TRIBUTARIA)

				// CST
                if (!strCST.matches("^[0-9]{2}$")) {
                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                    throw new TelleviaException(-99, "Erro encontrado: CST invalido");
                }

				strConfiguracaoICMS[ 3 ]  = "CST" + D_CERQUILHA + strCST ; // DE UM NUMERO INTEIRO COM DOIS DIGITOS. VERIFIQUE NA NORMA TRIBUTARIA

			}
			// MOD_BC E P_ICMS DEVEM ESTAR SEMPRE PREENCHIDOS EM CONJUNTO
			if( fnTaVazio( strModBC ) || fnTaVazio( strpICMS ) ) { // se ele tava vazio siginifica que ele n? foi configurado e ser? setado

				// If either modBC or pICMS is empty, the stored vBC is cleared and slots 4 to 8
				// stay null. vBC, pRedBC and vICMS are then ignored even if they were given.
				setvBCICMS( "" );

			}else {

				// MOD_BC
				if (!strModBC.matches("^[0-9]$")) {
                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                    throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
                }

				strConfiguracaoICMS[ 4 ] = "modBC" + D_CERQUILHA + strModBC ; // DE UM NUMERO INTEIRO COM UM DIGITO (VERIFIQUE NA NORMA TRIBUTARIA)

				// The normalized vBC is stored here even when it is empty. This happens before its
				// format is checked.
				setvBCICMS( strvBC );
				// VBC
				if( !fnTaVazio( strvBC ) ) { // neste caso ele foi setado porem sera feita uma verificacao para saber se ele
												// vai ser normalizado, enviado ou n?o
					// verificando se o vBC foi preenchido corretamente
                    if (!strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                        //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                        throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                    }

					// Monetary pattern: 1 to 13 integer digits, a dot and exactly 2 decimals. For
					// example, "1234.50" passes and "1234.5" or "1234" throw.
					strConfiguracaoICMS[ 5 ] = "vBC" + D_CERQUILHA + strvBC ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

				}

				// PRED_BC
				if( !fnTaVazio( strpRedBC ) ) {

					// verificando se o pRedBC foi preenchido corretamente
                    if (!strpRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                        //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                        throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
                    }

					// Percentage pattern: 1 to 3 integer digits, a dot and 2 to 4 decimals. For
					// example, "18.00" and "7.0000" pass; "18" and "1000.00" throw.
					strConfiguracaoICMS[ 6 ] = "pRedBC" + D_CERQUILHA + strpRedBC ; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM 2 A 4 CASAS DECIMAIS

				}

				// P_ICMS
				// verificando se o pICMS foi preenchido corretamente
                if (!strpICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                    throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
                }

				strConfiguracaoICMS[ 7 ] = "pICMS" + D_CERQUILHA + strpICMS ; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM 2 A 4 CASAS DECIMAIS

				// VICMS
				if( !fnTaVazio( strvICMS ) ) {

					// verificando se o vICMS foi preenchido corretamente
                    if (!strvICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                        //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                        throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
                    }

					strConfiguracaoICMS[ 8 ] = "vICMS" + D_CERQUILHA + strvICMS ; // DE DECIMAL ENTRE 1 E 13 ALGARISMOS MAS COM 2 CASAS DECIMAIS

				}

			}

            // The whole match must succeed, so only "4.00" or "400" enables the FCP block. Any
            // other version omits the FCP fields with no error.
            if( strVersaoNT.matches( "4\\.?00" ) ) {

                // pFCP opens the FCP block and is then mandatory in format. vBCFCP and vFCP stay
                // optional inside it.
                if( !fnTaVazio( strpFCP ) ) { // se ele tava preenchido significa que teremos pelo menos um dos elementos
									 			  // preenchido, logo chamaremos todos
                    // vBCFCP
					if( !fnTaVazio( strvBCFCP ) ) {

						// verificando se o vBCFCP foi preenchido corretamente
                        if (!strvBCFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                            //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                            throw new TelleviaException(-99, "Erro encontrado: vBCFCP invalido");
                        }

						strConfiguracaoICMS[ 9 ] = "vBCFCP" + D_CERQUILHA + strvBCFCP ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

					}

					// pFCP
					// verificando se o pFCP foi preenchido corretamente
                    if (!strpFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                        //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                        throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
                    }

					strConfiguracaoICMS[ 10 ] = "pFCP" + D_CERQUILHA + strpFCP ; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM
																					// 2 A 4 CASAS DECIMAIS

					// vFCP
					if( !fnTaVazio( strvFCP ) ) {

						//verificando se o vFCP foi preenchido corretamente
                        if (!strvFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                            //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                            throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
                        }

						strConfiguracaoICMS[ 11 ] = "vFCP" + D_CERQUILHA + strvFCP ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2
																						// CASAS DECIMAIS

					}

				}

            }

			// VICMSDESON E MOTDESICMS DEVEM ESTAR SEMPRE PREENCHIDOS EM CONJUNTO
			if( !fnTaVazio( strvICMSDeson ) && !fnTaVazio( strmotDesICMS ) ) {

				// verificando se o vICMSDeson foi preenchido corretamente
                if (!strvICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                    throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
                }

				// Both vICMSDeson and motDesICMS must be filled before either is written. If only
				// one is given, both are dropped with no error.
				strConfiguracaoICMS[ 12 ] = "vICMSDeson" + D_CERQUILHA + strvICMSDeson ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

				// motDesICMS
				// verificando se o motDesICMS foi preenchido corretamente
                if (!strmotDesICMS.matches("^[0-9]{1,2}$")) {
                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                    throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
                }

				strConfiguracaoICMS[ 13 ] = "motDesICMS" + D_CERQUILHA + strmotDesICMS ; // DE UM INTEIRO COM ATE DOIS DIGITOS

			}

			// The array is handed over only after every check has passed, so a failing call never
			// passes a partial group. The stored vBC, however, may already have been changed
			// above.
			setImpostoICMS( strConfiguracaoICMS );

			iRetorno = 1 ;

		}catch( TelleviaException e ) {

			// Rethrown unchanged, so the caller sees the original code -99 and message.
			throw e;

		}

		return iRetorno;
	}

	/**
	 * Configures ICMSSN102, which carries only orig and CSOSN in a 4-slot array.
	 */
	private int fnConfImpostoICMSSN102( String strOrig, String strCSOSN ) {
		int iRetorno = -1;
		String[] strConfiguracaoICMS = null;

		try {

			strConfiguracaoICMS = new String[ 4 ];

			strConfiguracaoICMS[ 0 ] = "ConfImposto" + D_CERQUILHA + "1";
			strConfiguracaoICMS[ 1 ] = "ImpostoICMS"  + D_CERQUILHA + "ICMSSN102"  ;

			if( fnTaVazio( strOrig ) || fnTaVazio( strCSOSN ) ) {

				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN102 invalidos/nulos");

			}else {

				// ORIGEM
				if( fnValidarParametro( strOrig, 1, 1 ) ) {

                    if (!strOrig.matches("^[0-9]$")) {
                        //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                        throw new TelleviaException(-99, "Erro encontrado: orig invalido");
                    }

					// This line is reached only when fnValidarParametro accepts orig with bounds 1
					// and 1. Otherwise slot 2 stays null and no error is raised.
					strConfiguracaoICMS[ 2 ]  = "orig" + D_CERQUILHA + strOrig ; // DE UM NUMERO INTEIRO COM UM DIGITO ( LISTA DE ORIGENS. VERIFIQUE NA NORMA TRIBUTARIA)

				}

				// CSOSN
                if (!strCSOSN.matches("^[0-9]{3}$")) {
                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                    throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
                }

				strConfiguracaoICMS[ 3 ]  = "CSOSN" + D_CERQUILHA + strCSOSN ; // DE UM INTEIRO COM 3 DIGITOS. VERIFIQUE NA NORMA TRIBUTARIA

			}

            // Limpando o vBC armazenado
            setvBCICMS( "" );

			// The stored vBC was cleared just before this, because this group has no vBC of its
			// own.
			setImpostoICMS( strConfiguracaoICMS );

			iRetorno = 1 ;

		}catch( TelleviaException e ) {

			throw e;

		}

		return iRetorno;
	}

	/**
	 * Configures ICMSSN500 with the retained-ST, FCP-retained and effective-value groups. Each
	 * group is all-or-nothing once any of its fields is filled.
	 */
	private int fnConfImpostoICMSSN500( String strOrig         		,
							            String strCSOSN        		,
							            String strvBCSTRet     		,
							            String strpST          		,
							            String strvICMSSTRet   		,
							            String strvBCFCPSTRet  		,
							            String strpFCPSTRet    		,
							            String strvFCPSTRet    		,
							            String strpRedBCEfet   		,
							            String strvBCEfet      		,
							            String strpICMSEfet    		,
							            String strvICMSEfet    		,
							            String strvICMSSubstituto ) {

					   int iRetorno = -1;
			   String strVersaoNT = null;
			   String[] strConfiguracaoICMS = null;

			   try {
                // The NT version gates pST and both the FCP-retained and effective groups below.
                strVersaoNT = pesquisarValor( "CONFIGURACAO\\NT\\VersaoNT" , 1 );

						strvBCSTRet          = fnNormalizarDecimais(strvBCSTRet        );
						strpST               = fnNormalizarDecimais(strpST             );
						strvICMSSubstituto   = fnNormalizarDecimais(strvICMSSubstituto );
						strvICMSSTRet        = fnNormalizarDecimais(strvICMSSTRet      );
						strvBCFCPSTRet       = fnNormalizarDecimais(strvBCFCPSTRet     );
						strpFCPSTRet         = fnNormalizarDecimais(strpFCPSTRet       );
						strvFCPSTRet         = fnNormalizarDecimais(strvFCPSTRet       );
						strpRedBCEfet        = fnNormalizarDecimais(strpRedBCEfet      );
						strvBCEfet           = fnNormalizarDecimais(strvBCEfet         );
						strpICMSEfet         = fnNormalizarDecimais(strpICMSEfet       );
						strvICMSEfet         = fnNormalizarDecimais(strvICMSEfet       );

				// Slots 2 and 3 are mandatory. Slots 4 to 14 belong to the optional groups and
				// stay null when those are skipped.
				strConfiguracaoICMS = new String[ 15 ];

			   strConfiguracaoICMS[ 0 ] = "ConfImposto" + D_CERQUILHA + "1";
			   strConfiguracaoICMS[ 1 ] = "ImpostoICMS"   + D_CERQUILHA + "ICMSSN500"  ;

			  if( fnTaVazio( strOrig ) || fnTaVazio( strCSOSN ) ) {

				  throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN500 invalidos/nulos");

			  }else {

				  // ORIGEM
						if (!strOrig.matches("^[0-9]$")) {
                            //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
                        }

				  strConfiguracaoICMS[ 2 ]  = "orig" + D_CERQUILHA + strOrig ; // DE UM NUMERO INTEIRO COM UM DIGITO ( LISTA DE ORIGENS. VERIFIQUE NA NORMA TRIBUTARIA)

				  // CSOSN
						if (!strCSOSN.matches("^[0-9]{3}$")) {
                            //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                            throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
                        }

				  strConfiguracaoICMS[ 3 ]  = "CSOSN" + D_CERQUILHA + strCSOSN ; // DE UM INTEIRO COM 3 DIGITOS. VERIFIQUE NA NORMA TRIBUTARIA

			  }

			  // Filling any one of these four fields makes vBCSTRet and vICMSSTRet mandatory in
			  // monetary format. An empty one no longer matches and throws.
			  if( !fnTaVazio( strvBCSTRet    ) ||
					   !fnTaVazio( strpST         ) ||
					   !fnTaVazio( strvICMSSubstituto ) ||
					   !fnTaVazio( strvICMSSTRet  ) ) {

				  // vBCSTRet
							if (!strvBCSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                                //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                throw new TelleviaException(-99, "Erro encontrado: vBCSTRet invalido");
                            }

				  // pST is checked only under NT 4.00; under other versions slot 5 stays null.
				  // vICMSSubstituto is written only when it matches the monetary pattern.
				  // Otherwise it is left out without an error.
				  strConfiguracaoICMS[ 4 ] = "vBCSTRet" + D_CERQUILHA + strvBCSTRet ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

				  // pST
                            if (strVersaoNT.matches( "4\\.?00" )) {

                                if (!strpST.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                    throw new TelleviaException(-99, "Erro encontrado: pST invalido");
                                }

                                strConfiguracaoICMS[5] = "pST" + D_CERQUILHA + strpST; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM 2 A 4 CASAS DECIMAIS

                            }

				  // vICMSSubstituto
                            if (strvICMSSubstituto.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                                //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                strConfiguracaoICMS[6] = "vICMSSubstituto" + D_CERQUILHA + strvICMSSubstituto; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

                            }

				  // vICMSSTRet
							if (!strvICMSSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                                //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                throw new TelleviaException(-99, "Erro encontrado: vICMSSTRet invalido");
                            }

				  strConfiguracaoICMS[ 7 ] = "vICMSSTRet" + D_CERQUILHA + strvICMSSTRet ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS



			  }

                        // Both groups below are nested inside this version test, so under any
                        // version other than 4.00 slots 8 to 14 always stay null.
                        if (strVersaoNT.matches( "4\\.?00" )) {

                            // Once any FCP-retained field is filled, all three become mandatory in
                            // their formats.
                            if(
							!fnTaVazio( strvBCFCPSTRet ) ||
							!fnTaVazio( strpFCPSTRet   ) ||
							!fnTaVazio( strvFCPSTRet   ) ) {

						// vBCFCPSTRet
								if (!strvBCFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                    throw new TelleviaException(-99, "Erro encontrado: vBCFCPSTRet invalido");
                                }

						strConfiguracaoICMS[ 8 ] = "vBCFCPSTRet" + D_CERQUILHA + strvBCFCPSTRet ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

						// pFCPSTRet
								if (!strpFCPSTRet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                    throw new TelleviaException(-99, "Erro encontrado: pFCPSTRet invalido");
                                }

						strConfiguracaoICMS[ 9 ] = "pFCPSTRet" + D_CERQUILHA + strpFCPSTRet ; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM 2 A 4 CASAS DECIMAIS

						// vFCPSTRet
								if (!strvFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                    throw new TelleviaException(-99, "Erro encontrado: vFCPSTRet invalido");
                                }

						strConfiguracaoICMS[ 10 ] = "vFCPSTRet" + D_CERQUILHA + strvFCPSTRet ; // DE DECIMAL ENTRE 1 E 13 ALGARISMOS MAS COM 2 CASAS DECIMAIS

					  }

					  // Once any effective-value field is filled, all four become mandatory.
					  // pRedBCEfet and pICMSEfet use the percentage pattern, and vBCEfet and
					  // vICMSEfet use the monetary one.
					  if( !fnTaVazio( strpRedBCEfet  ) ||
							   !fnTaVazio( strvBCEfet     ) ||
							   !fnTaVazio( strpICMSEfet   ) ||
							   !fnTaVazio( strvICMSEfet   ) ) {

						// pRedBCEfet
								if (!strpRedBCEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                    throw new TelleviaException(-99, "Erro encontrado: pRedBCEfet invalido");
                                }

						strConfiguracaoICMS[ 11 ] = "pRedBCEfet" + D_CERQUILHA + strpRedBCEfet ; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM 2 A 4 CASAS DECIMAIS

						// vBCEfet
								if (!strvBCEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                    throw new TelleviaException(-99, "Erro encontrado: vBCEfet invalido");
                                }

						strConfiguracaoICMS[ 12 ] = "vBCEfet" + D_CERQUILHA + strvBCEfet ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

						// pICMSEfet
								if (!strpICMSEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                    throw new TelleviaException(-99, "Erro encontrado: pICMSEfet invalido");
                                }

						strConfiguracaoICMS[ 13 ] = "pICMSEfet" + D_CERQUILHA + strpICMSEfet ; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM 2 A 4 CASAS DECIMAIS

						// vICMSEfet
								if (!strvICMSEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                    throw new TelleviaException(-99, "Erro encontrado: vICMSEfet invalido");
                                }

						strConfiguracaoICMS[ 14 ] = "vICMSEfet" + D_CERQUILHA + strvICMSEfet ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

							}

						}

                // Limpando o vBC armazenado

                setvBCICMS("");

                // The stored vBC was cleared just before this, because this group has no vBC.
                setImpostoICMS( strConfiguracaoICMS );

			   iRetorno = 1 ;

		   }catch( TelleviaException e ) {

				throw e;


			}

		   return iRetorno;
	  }

	/**
	 * Configures ICMSSN900. The modBC/vBC/pICMS handling matches ICMS90, followed by the
	 * simples-nacional credit pair.
	 */
	private int fnConfImpostoICMSSN900( String strOrig       ,
			 String strCSOSN      ,
			 String strModBC      ,
			 String strvBC        ,
			 String strpRedBC     ,
			 String strpICMS      ,
			 String strvICMS      ,
			 String strModBCST    ,
			 String strpMVAST     ,
			 String strpRedBCST   ,
			 String strvBCST      ,
			 String strpICMSST    ,
			 String strvICMSST    ,
			 String strvBCFCPST   ,
			 String strpFCPST     ,
			 String strvFCPST     ,
			 String strpCredSN    ,
			 String strvCredICMSSN ) {

                int iRetorno = -1;
                String strVersaoNT = null;
		String[] strConfiguracaoICMS = null;

		try {
                        strVersaoNT = pesquisarValor( "CONFIGURACAO\\NT\\VersaoNT" , 1 );

            strvBC          = fnNormalizarDecimais(strvBC        );
            strpRedBC       = fnNormalizarDecimais(strpRedBC     );
            strpICMS        = fnNormalizarDecimais(strpICMS      );
            strvICMS        = fnNormalizarDecimais(strvICMS      );
            strpCredSN      = fnNormalizarDecimais(strpCredSN    );
            strvCredICMSSN  = fnNormalizarDecimais(strvCredICMSSN);

			// Slots 0 to 10 are fixed. The credit pair uses slots 9 and 10.
			strConfiguracaoICMS = new String[ 11 ];

			strConfiguracaoICMS[ 0 ] = "ConfImposto" + D_CERQUILHA + "1";
			strConfiguracaoICMS[ 1 ] = "ImpostoICMS"       + D_CERQUILHA + "ICMSSN900"  ;

		if( fnTaVazio( strOrig ) || fnTaVazio( strCSOSN ) ) {

		throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN900 invalidos/nulos");

		}else {

		// ORIGEM
		if (!strOrig.matches("^[0-9]$")) {
            //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        }

		strConfiguracaoICMS[ 2 ]  = "orig" + D_CERQUILHA + strOrig ; // DE UM NUMERO INTEIRO COM UM DIGITO ( LISTA DE ORIGENS. VERIFIQUE NA NORMA TRIBUTARIA)

		// CSOSN
		if (!strCSOSN.matches("^[0-9]{3}$")) {
            //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
            throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
        }

		strConfiguracaoICMS[ 3 ]  = "CSOSN" + D_CERQUILHA + strCSOSN ; // DE UM INTEIRO COM 3 DIGITOS. VERIFIQUE NA NORMA TRIBUTARIA

		}

		// MOD_BC E P_ICMS DEVEM ESTAR SEMPRE PREENCHIDOS EM CONJUNTO
		if( fnTaVazio( strModBC ) || fnTaVazio( strpICMS ) ) { // se ele tava vazio siginifica que ele n? foi configurado e ser? setado

		// If either modBC or pICMS is empty, the stored vBC is cleared and slots 4 to 8 stay null,
		// whatever vBC, pRedBC or vICMS hold.
		setvBCICMS( "" );

		}else {

		// MOD_BC
		if (!strModBC.matches("^[0-9]$")) {
            //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
            throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
        }

		strConfiguracaoICMS[ 4 ] = "modBC" + D_CERQUILHA + strModBC ; // DE UM NUMERO INTEIRO COM UM DIGITO (VERIFIQUE NA NORMA TRIBUTARIA)

		// The normalized vBC is stored before its own format check, and it is stored even when
		// empty.
		setvBCICMS(strvBC);
			// VBC
			if( !fnTaVazio( strvBC ) ) { // neste caso ele foi setado porem sera feita uma verificacao para saber se ele
			// vai ser normalizado, enviado ou n?o
			// verificando se o vBC foi preenchido corretamente
            if (!strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
            }

			strConfiguracaoICMS[ 5 ] = "vBC" + D_CERQUILHA + strvBC ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

			}

		// PRED_BC
		if( !fnTaVazio( strpRedBC ) ) {

		// verificando se o pRedBC foi preenchido corretamente
            if (!strpRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
            }

			strConfiguracaoICMS[ 6 ] = "pRedBC" + D_CERQUILHA + strpRedBC ; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM 2 A 4 CASAS DECIMAIS

		}

		// P_ICMS
		// verificando se o pICMS foi preenchido corretamente
		if (!strpICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {

        //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
        throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");

       }

		strConfiguracaoICMS[ 7 ] = "pICMS" + D_CERQUILHA + strpICMS ; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM 2 A 4 CASAS DECIMAIS

		// VICMS
        if (!fnTaVazio(strvICMS)) {

            //Verifica se os elementos estão configurados corretamente
            if (fnValidarParametro(strvICMS, 1, 16)) {
                // verificando se o vICMS foi preenchido corretamente
                if (!strvICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                    throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
                }

                // vICMS is written only when fnValidarParametro accepts it with bounds 1 and 16.
                // If it does not, the field is left out with no error.
                strConfiguracaoICMS[8] = "vICMS" + D_CERQUILHA + strvICMS; 	// DE DECIMAL ENTRE 1 E 13 ALGARISMOS MAS COM 2 CASAS DECIMAIS

            }

        }

		}


		// PCREDSN E VCREDICMSSN TEM QUE ESTAR EM PAR
		if( !fnTaVazio( strpCredSN ) && !fnTaVazio( strvCredICMSSN ) ) {

			// verificando se o strpCredSN foi preenchido corretamente
			if (!fnValidarParametro(strpCredSN, 1, 9)) {
                throw new TelleviaException(-99, "Erro encontrado: pCredSN invalido");
            }

			// If only one of pCredSN and vCredICMSSN is filled, both are dropped without an error.
			// These two get no decimal pattern check, only the fnValidarParametro bounds.
			strConfiguracaoICMS[ 9 ] = "pCredSN" + D_CERQUILHA + strpCredSN ; // DE TAMANHO ENTRE 1 E 9

			// verificando se o vCredICMSSN foi preenchido corretamente
			if (!fnValidarParametro(strvCredICMSSN, 1, 16)) {
                throw new TelleviaException(-99, "Erro encontrado: vCredICMSSN invalido");
            }

			strConfiguracaoICMS[ 10 ] = "vCredICMSSN" + D_CERQUILHA + strvCredICMSSN ; // DE TAMANHO ENTRE 1 E 16

		}



		setImpostoICMS( strConfiguracaoICMS );

		iRetorno = 1 ;

		}catch( TelleviaException e ) {


		throw e;

		}

		return iRetorno;
		}


	/**
	 * Routes a PIS configuration to the sub-method named by strTipoPIS. The match is an exact,
	 * case-sensitive string comparison.
	 */
	private int fnConfImpostoPIS( String strTipoPIS, String strValores ) {
		int iRetorno = -1;
		String[] strParametros = null;

		try {

			// With limit 7, at most 7 fields come back, and trailing empty fields are kept. For
			// example, "a;b;c;d;e;f;g;h" gives 7 elements, the last being "g;h". Only the first
			// six are ever read here.
			strParametros = strValores.split(";", 7);

			if( strParametros == null ) {

				throw new TelleviaException(-99, "Erro encontrado: Valores para configuracao de impostos invalidos/nulos");

			}else {

				if( strTipoPIS.equals( "PISALIQ" ) ) {

					// Needs at least 4 fields. For example, "a;b;c" gives 3, and reading index 3
					// throws ArrayIndexOutOfBoundsException, which the TelleviaException catch does
					// not intercept.
					iRetorno = fnConfImpostoPISAliq( strParametros[ 0 ], strParametros[ 1 ], strParametros[ 2 ], strParametros[ 3 ] );

				}else if( strTipoPIS.equals( "PISQTDE" ) ) {

					iRetorno = fnConfImpostoPISQtde( strParametros[ 0 ], strParametros[ 1 ], strParametros[ 2 ], strParametros[ 3 ] );

				}else if( strTipoPIS.equals( "PISNT" ) ) {

					// Only the first field is used. Any further fields in strValores are ignored.
					iRetorno = fnConfImpostoPISNT( strParametros[ 0 ] );

				}else if( strTipoPIS.equals( "PISOUTR" ) ) {

					// Needs at least 6 fields, otherwise ArrayIndexOutOfBoundsException escapes
					// the catch.
					iRetorno = fnConfImpostoPISOutr(  strParametros[ 0 ]  ,
									  strParametros[ 1 ]  ,
									  strParametros[ 2 ]  ,
									  strParametros[ 3 ]  ,
									  strParametros[ 4 ]  ,
									  strParametros[ 5 ] );

				}else {

					// An unknown type is rejected with the type name in the message. The
					// sub-method's return value is passed back as is.
					throw new TelleviaException(-99, "Erro encontrado: " + strTipoPIS + " invalido para configuracao");

				}

			}

		}catch( TelleviaException e ) {

			throw e;

		}

		return iRetorno;
	}

}
