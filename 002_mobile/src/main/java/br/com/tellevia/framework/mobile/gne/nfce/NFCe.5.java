package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils
{
    /**
     * Validates the ISSQN fields and stores them as key, D_CERQUILHA and value entries. vAliq,
     * cMunFG, cListServ, indISS and indIncentivo are required. The rest are optional and checked
     * only when not empty.
     */
    private int fnConfImpostoISSQN(
            String strvBC,
            String strvAliq,
            String strvISSQN,
            String strcMunFG,
            String strcListServ,
            String strvDeducao,
            String strvOutro,
            String strvDescIncond,
            String strvDescCond,
            String strvISSRet,
            String strindISS,
            String strcServico,
            String strcMun,
            String strcPais,
            String strnProcesso,
            String strindIncentivo)
    {
        int     iRetorno = -1;
        String  strAux;
        String[]  strConfiguracaoISSQN = null;

        try
        {
            /* Normalizando valores */
            strvBC          = fnNormalizarDecimais(strvBC);
            strvAliq        = fnNormalizarDecimais(strvAliq);
            strvISSQN       = fnNormalizarDecimais(strvISSQN);
            strvDeducao     = fnNormalizarDecimais(strvDeducao);
            strvOutro       = fnNormalizarDecimais(strvOutro);
            strvDescIncond  = fnNormalizarDecimais(strvDescIncond);
            strvDescCond    = fnNormalizarDecimais(strvDescCond);
            strvISSRet      = fnNormalizarDecimais(strvISSRet);

            // Cada posicao guarda chave + D_CERQUILHA + valor; tags opcionais nao informadas ficam nulas

            int iTot = 18;

            // One slot per key in a fixed position. Optional tags that are not given stay null, so
            // the array passed to setImpostoISS can hold nulls at positions 2, 4, 7 to 11 and 13
            // to 16.
            strConfiguracaoISSQN = new String[iTot];

            strConfiguracaoISSQN[0] = "ConfImposto" + D_CERQUILHA + "1";

            strConfiguracaoISSQN[1] = "pszImpostoISS" + D_CERQUILHA + "ISSQN";

            // All five required values are rejected here together, before any format check, so one
            // message covers whichever required field is missing.
            if ( (fnTaVazio( strvAliq ))
                    ||(fnTaVazio( strcMunFG ))
                    ||(fnTaVazio( strcListServ ))
                    ||(fnTaVazio( strindISS ))
                    ||(fnTaVazio( strindIncentivo )) )
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ISSQN invalidos/nulos");
            }

            setvBCISSQN(strvBC);

            if ( !fnTaVazio( strvBC ))
            {
                // One to thirteen integer digits, a dot and exactly two decimals, such as 1500.00.
                // The other money fields below use the same pattern.
                if ( !strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$") )
                {
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                }

                strAux = "pszvBC";
                strConfiguracaoISSQN[2] = strAux + D_CERQUILHA + strvBC;
            }

            // One to three integer digits and two to four decimals, so 5.00 and 2.0000 pass while
            // 5 and 5.5 fail. The check sees the value after the normalization above.
            if ( !strvAliq.matches("^[0-9]{1,3}\\.[0-9]{2,4}$") )
            {
                throw new TelleviaException(-99, "Erro encontrado: vAliq invalido");
            }

            strAux = "pszvAliq";
            strConfiguracaoISSQN[3] = strAux + D_CERQUILHA + strvAliq;

            if ( !fnTaVazio( strvISSQN ) )
            {
                if ( !strvISSQN.matches("^[0-9]{1,13}\\.[0-9]{2}$") )
                {
                    throw new TelleviaException(-99, "Erro encontrado: vISSQN invalido");
                }

                strAux = "pszvISSQN";
                strConfiguracaoISSQN[4] = strAux + D_CERQUILHA + strvISSQN;
            }

            if(!strcMunFG.matches("^[0-9]{7}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: cMunFG invalido");
            }

            strAux = "pszcMunFG";
            strConfiguracaoISSQN[5] = strAux + D_CERQUILHA + strcMunFG;

            // Exactly five characters of any kind, not only digits.
            if(!strcListServ.matches("^.{5}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: cListServ invalido");
            }

            strAux = "pszcListServ";
            strConfiguracaoISSQN[6] = strAux + D_CERQUILHA + strcListServ;

            if(!fnTaVazio(strvDeducao))
            {
                if(!strvDeducao.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vDeducao invalido");
                }

                strAux = "pszvDeducao";
                strConfiguracaoISSQN[7] = strAux + D_CERQUILHA + strvDeducao;
            }

            if(!fnTaVazio(strvOutro))
            {
                if(!strvOutro.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vOutro invalido");
                }
                strAux = "pszvOutro";
                strConfiguracaoISSQN[8] = strAux + D_CERQUILHA + strvOutro;
            }

            if(!fnTaVazio(strvDescIncond))
            {
                if(!strvDescIncond.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vDescIncond invalido");
                }

                strAux = "pszvDescIncond";
                strConfiguracaoISSQN[9] = strAux + D_CERQUILHA + strvDescIncond;
            }

            if (!fnTaVazio(strvDescCond))
            {
                if(!strvDescCond.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vDescCond invalido");
                }

                strAux = "pszvDescCond";
                strConfiguracaoISSQN[10] = strAux + D_CERQUILHA + strvDescCond;
            }

            if (!fnTaVazio(strvISSRet))
            {
                if(!strvISSRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vISSRet invalido");
                }

                strAux = "pszvISSRet";
                strConfiguracaoISSQN[11] = strAux + D_CERQUILHA + strvISSRet;
            }

            // One or two digits. indIncentivo further down allows exactly one.
            if(!strindISS.matches("^[0-9]{1,2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: indISS invalido");
            }

            strAux = "pszindISS";
            strConfiguracaoISSQN[12] = strAux + D_CERQUILHA + strindISS;

            // Free text of one to twenty characters. nProcesso further down allows up to thirty.
            if (!fnTaVazio(strcServico))
            {
                if(!strcServico.matches("^.{1,20}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: cServico invalido");
                }

                strAux = "pszcServico";
                strConfiguracaoISSQN[13] = strAux + D_CERQUILHA + strcServico;
            }

            if (!fnTaVazio(strcMun))
            {
                if(!strcMun.matches("^[0-9]{7}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: cMun invalido");
                }

                strAux = "pszcMun";
                strConfiguracaoISSQN[14] = strAux + D_CERQUILHA + strcMun;
            }

            if (!fnTaVazio(strcPais))
            {
                if(!strcPais.matches("^[0-9]{4}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: cPais invalido");
                }

                strAux = "pszcPais";
                strConfiguracaoISSQN[15] = strAux + D_CERQUILHA + strcPais;
            }

            if (!fnTaVazio(strnProcesso))
            {
                if(!strnProcesso.matches("^.{1,30}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: nProcesso invalido");
                }

                strAux = "psznProcesso";
                strConfiguracaoISSQN[16] = strAux + D_CERQUILHA + strnProcesso;
            }

            if(!strindIncentivo.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: indIncentivo invalido");
            }

            strAux = "pszindIncentivo";
            strConfiguracaoISSQN[17] = strAux + D_CERQUILHA + strindIncentivo;

            // Reached only after every check has passed, so a failed call stores nothing through
            // setImpostoISS.
            setImpostoISS(strConfiguracaoISSQN);

            // Every failure throws, so whenever this method returns, it returns 1.
            iRetorno = 1;
        }
        catch (TelleviaException de)
        {
            throw de;
        }

        return iRetorno;
    }

    /**
     * Dispatches on the ImpostoICMS tag to the matching calculator. Any other value throws
     * TelleviaException(-99).
     */
    private String[] fnCalcularImpostoICMS(String[] strDadosItem, String[] strDadosImpostos)
    {
        String strTipoICMS = null;
        String[] strRetorno = null;

        try
        {
            strTipoICMS = procurarTagPersistencia("ImpostoICMS", strDadosImpostos);
            if(strTipoICMS.equals("ICMS00"))
            {
                strRetorno = fnCalcularImpostoICMS00(strDadosItem, strDadosImpostos);
            }
            else if(strTipoICMS.equals("ICMS20"))
            {
                strRetorno = fnCalcularImpostoICMS20(strDadosItem, strDadosImpostos);
            }
            else if(strTipoICMS.equals("ICMS40"))
            {
                strRetorno = fnCalcularImpostoICMS40(strDadosItem, strDadosImpostos);
            }
            else if(strTipoICMS.equals("ICMS60"))
            {
                strRetorno = fnCalcularImpostoICMS60(strDadosItem, strDadosImpostos);
            }
            else if(strTipoICMS.equals("ICMS90"))
            {
                strRetorno = fnCalcularImpostoICMS90(strDadosItem, strDadosImpostos);
            }
            else if(strTipoICMS.equals("ICMSSN102"))
            {
                strRetorno = fnCalcularImpostoICMSSN102(strDadosItem, strDadosImpostos);
            }
            else if(strTipoICMS.equals("ICMSSN500"))
            {
                strRetorno = fnCalcularImpostoICMSSN500(strDadosItem, strDadosImpostos);
            }
            else if(strTipoICMS.equals("ICMSSN900"))
            {
                strRetorno = fnCalcularImpostoICMSSN900(strDadosItem, strDadosImpostos);
            }
            else
            {
                throw new TelleviaException(-99, "Erro encontrado: ICMS informado nao encontrado");
            }
        }
        catch (TelleviaException de)
        {
            throw de;
        }

        return strRetorno;
    }

    /**
     * ICMS00: takes vBC, vICMS and vFCP from the tags or calculates them, and returns nine
     * key-value slots. The last two are null when there is no FCP.
     */
    private String[] fnCalcularImpostoICMS00(String[] strDadosItem, String[] strDadosImpostos)
    {
        double dbQuantidade = 0;
        double dbPrecoUnitario = 0;
        double dbvDesc = 0;
        double dbvOutr = 0;
        double dbvBC = 0;
        double dbpICMS = 0;
        double dbvICMS = 0;
        double dbpFCP = 0;
        double dbvFCP = 0;
        String strAux = null;

        String[] strRetorno = null;

        try
        {
            strRetorno = new String[9];

            strAux = procurarTagPersistencia("vBC", strDadosImpostos);
            if( !fnTaVazio(strAux) )
            {
                dbvBC = Double.valueOf(strAux);
            }
            else
            {
                // When vBC is not informed, all four item tags must parse as numbers, discount and
                // other charges included. Example: price 10.00, quantity 3, vOutr 1.00, vDesc 2.00
                // give 30.00 + 1.00 - 2.00 = 29.00.
                dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", strDadosItem));
                dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", strDadosItem));
                dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", strDadosItem));
                dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", strDadosItem));
                // Se nao informado o vBC, o Framework deve calcular a partir das informacoes do item
                dbvBC = arredondarTruncar(((dbPrecoUnitario * dbQuantidade) + dbvOutr) - dbvDesc, 2);
            }

            strAux = procurarTagPersistencia("pICMS", strDadosImpostos);
            // pICMS is parsed even when vICMS is informed, so it must always be present and
            // numeric.
            dbpICMS = Double.valueOf(strAux);
            strAux = procurarTagPersistencia("vICMS", strDadosImpostos);
            if( !fnTaVazio(strAux) )
            {
                dbvICMS = Double.valueOf(strAux);
            }
            else
            {
                // Example: vBC 29.00 at pICMS 18 gives 29.00 * 0.18 = 5.22.
                dbvICMS = arredondarTruncar(dbvBC * (dbpICMS / 100), 2);
            }

            // FCP is optional. vFCP is only read once pFCP is given, and is otherwise computed on
            // vBC. Example: 29.00 at pFCP 2 gives 0.58.
            strAux = procurarTagPersistencia("pFCP", strDadosImpostos);
            if( !fnTaVazio(strAux) )
            {
                dbpFCP = Double.valueOf(strAux);

                strAux = procurarTagPersistencia("vFCP", strDadosImpostos);
                if( !fnTaVazio(strAux) )
                {
                    dbvFCP = Double.valueOf(strAux);
                }
                else
                {
                    dbvFCP = arredondarTruncar(dbvBC * (dbpFCP / 100), 2);
                }
            }

            strAux = "pszImpostoICMS";
            strRetorno[0] = strAux + D_CERQUILHA + "ICMS00";

            strAux = "ICMSorig";
            strRetorno[1] = strAux + D_CERQUILHA + procurarTagPersistencia("orig", strDadosImpostos);
            strAux = "ICMSCST";
            strRetorno[2] = strAux + D_CERQUILHA + procurarTagPersistencia("CST", strDadosImpostos);
            strAux = "ICMSModBC";
            strRetorno[3] = strAux + D_CERQUILHA + procurarTagPersistencia("modBC", strDadosImpostos);
            strAux = "ICMSvBC";
            // Computed and parsed values are written with two decimals, so an adjusted rate of
            // 22.5 is written as 22.50.
            strRetorno[4] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
            strAux = "ICMSpICMS";
            strRetorno[5] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbpICMS);
            strAux = "ICMSvICMS";
            strRetorno[6] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMS);

            // A pFCP of zero leaves both FCP slots null, the same result as no pFCP at all.
            if (dbpFCP != 0)
            {
                strAux = "ICMSpFCP";
                strRetorno[7] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbpFCP);

                strAux = "ICMSvFCP";
                strRetorno[8] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCP);
            }
        }
        catch(TelleviaException de)
        {
            throw de;
        }

        return strRetorno;
    }

    /**
     * ICMS20: works like ICMS00 on a reduced base and adds pRedBC, vBCFCP and the desoneration
     * pair, for thirteen slots.
     */
    private String[] fnCalcularImpostoICMS20(String[] strDadosItem, String[] strDadosImpostos)
    {
        double dbQuantidade = 0;
        double dbPrecoUnitario = 0;
        double dbvDesc = 0;
        double dbvOutr = 0;
        double dbpRedBC = 0;
        double dbvBC = 0;
        double dbpICMS = 0;
        double dbvICMS = 0;
        double dbvBCFCP = 0;
        double dbpFCP = 0;
        double dbvFCP = 0;
        String strAux = null;

        String[] strRetorno = null;

        try
        {
            strRetorno = new String[13];

            strAux = procurarTagPersistencia("vBC", strDadosImpostos);
            if ( !fnTaVazio(strAux) )
            {
                dbvBC = Double.valueOf(strAux);
            }
            else
            {
                dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", strDadosItem));
                dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", strDadosItem));
                dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", strDadosItem));
                dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", strDadosItem));

                // Se nao informado o vBC, o Framework deve calcular a partir das informacoes do item
                dbvBC = arredondarTruncar(((dbPrecoUnitario * dbQuantidade) + dbvOutr) - dbvDesc, 2);
            }

            // The reduction is applied to vBC whether it came from the tags or was computed from
            // the item, so an informed vBC is taken as the unreduced base. Example: vBC 100.00
            // with pRedBC 20 loses 20.00 and becomes 80.00.
            strAux = procurarTagPersistencia("pRedBC", strDadosImpostos);
            // pRedBC is always parsed, so this tag must hold a number for ICMS20; Double.valueOf
            // throws NumberFormatException on an empty string, and only TelleviaException is caught
            // below.
            dbpRedBC = Double.valueOf(strAux);

            // Reduz o vBC de acordo com o pRedBC informado
            dbvBC -= arredondarTruncar((dbvBC * (dbpRedBC / 100)), 2);

            strAux = procurarTagPersistencia("pICMS", strDadosImpostos);

            // pICMS ajustado pela reducao da base de calculo
            dbpICMS = Double.valueOf(strAux);
            // Dividing by the kept share of the base raises the rate so that tax on the reduced
            // base equals tax on the full base at the given rate. Example: pICMS 18 with pRedBC 20
            // gives 18 / 0.80 = 22.50, and 80.00 at 22.50% is 18.00, the same as 100.00 at 18%.
            dbpICMS = arredondarTruncar(dbpICMS / (1 - (dbpRedBC/100)), 2);

            strAux = procurarTagPersistencia("vICMS", strDadosImpostos);
            if( !fnTaVazio(strAux) )
            {
                dbvICMS = Double.valueOf(strAux);
            }
            else // Se vICMS nao foi informado, o Framework deve calcular a partir do vBC e pICMS
            {
                // The computed vICMS uses the reduced vBC with the adjusted pICMS. An informed
                // vICMS is used as is, while the pICMS written out is still the adjusted rate.
                dbvICMS = arredondarTruncar(dbvBC * (dbpICMS / 100), 2);
            }

            strAux = procurarTagPersistencia("pFCP", strDadosImpostos);
            if( !fnTaVazio(strAux) )
            {
                dbpFCP = Double.valueOf(strAux);

                strAux = procurarTagPersistencia("vBCFCP", strDadosImpostos);
                if( !fnTaVazio(strAux) )
                {
                    dbvBCFCP = Double.valueOf(strAux);
                }
                else
                {
                    // Without an informed vBCFCP, FCP is computed on the already reduced vBC, not
                    // on the original base.
                    dbvBCFCP = dbvBC;
                }

                strAux = procurarTagPersistencia("vFCP", strDadosImpostos);
                if( !fnTaVazio(strAux) )
                {
                    dbvFCP = Double.valueOf(strAux);
                }
                else
                {
                    dbvFCP = arredondarTruncar(dbvBCFCP * (dbpFCP / 100), 2);
                }
            }

            strAux = "pszImpostoICMS";
            strRetorno[0] = strAux + D_CERQUILHA + "ICMS20";

            strAux = "ICMSorig";
            strRetorno[1] = strAux + D_CERQUILHA + procurarTagPersistencia("orig", strDadosImpostos);
            strAux = "ICMSCST";
            strRetorno[2] = strAux + D_CERQUILHA + procurarTagPersistencia("CST", strDadosImpostos);
            strAux = "ICMSModBC";
            strRetorno[3] = strAux + D_CERQUILHA + procurarTagPersistencia("modBC", strDadosImpostos);
            strAux = "ICMSpRedBC";
            strRetorno[4] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbpRedBC);

            strAux = "ICMSvBC";
            strRetorno[5] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
            strAux = "ICMSpICMS";
            strRetorno[6] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbpICMS);
            strAux = "ICMSvICMS";
            strRetorno[7] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMS);

            if (dbpFCP != 0)
            {
                strAux = "ICMSvBCFCP";
                strRetorno[8] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbvBCFCP);
                strAux = "ICMSpFCP";
                strRetorno[9] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbpFCP);
                strAux = "ICMSvFCP";
                strRetorno[10] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCP);
            }


            // The desoneration pair is written only when vICMSDeson is given. Both values are
            // copied as read, without formatting or checks.
            strAux = procurarTagPersistencia("vICMSDeson", strDadosImpostos);
            if(!fnTaVazio(strAux))
            {
                strRetorno[11] = "ICMSvICMSDeson" + D_CERQUILHA + strAux;

                strAux = "ICMSmotDesICMS";
                strRetorno[12] = strAux + D_CERQUILHA + procurarTagPersistencia("motDesICMS", strDadosImpostos);
            }
        }
        catch(TelleviaException de)
        {
            throw de;
        }

        return strRetorno;
    }

    /**
     * ICMS40: no calculation, only origin, CST and the optional desoneration pair, in five slots.
     */
    private String[] fnCalcularImpostoICMS40(String[] strDadosItem, String[] strDadosImpostos)
    {
        String strAux = null;
        String[] strRetorno = null;

        try
        {
            strRetorno = new String[5];

            strAux = "pszImpostoICMS";
            strRetorno[0] = strAux + D_CERQUILHA + "ICMS40";

            strAux = "ICMSorig";
            strRetorno[1] = strAux + D_CERQUILHA + procurarTagPersistencia("orig", strDadosImpostos);
            strAux = "ICMSCST";
            strRetorno[2] = strAux + D_CERQUILHA + procurarTagPersistencia("CST", strDadosImpostos);

            strAux = procurarTagPersistencia("vICMSDeson", strDadosImpostos);
            if(!fnTaVazio(strAux))
            {
                strRetorno[3] = "ICMSvICMSDeson" + D_CERQUILHA + strAux;

                strAux = "ICMSmotDesICMS";
                strRetorno[4] = strAux + D_CERQUILHA + procurarTagPersistencia("motDesICMS", strDadosImpostos);
            }
        }
        catch(TelleviaException de)
        {
            throw de;
        }

        return strRetorno;
    }

    /**
     * ICMS60: no calculation. It has three optional groups, each switched on by its first tag
     * (vBCSTRet, vBCFCPSTRet, pRedBCEfet). The remaining tags of a group are copied as read
     * without checks, and unused slots of the fourteen stay null.
     */
    private String[] fnCalcularImpostoICMS60(String[] strDadosItem, String[] strDadosImpostos)
    {
        String strAux = null;
        String[] strRetorno = null;

        try
        {
            strRetorno = new String[14];

            strAux = "pszImpostoICMS";
            strRetorno[0] = strAux + D_CERQUILHA + "ICMS60";

            strAux = "ICMSorig";
            strRetorno[1] = strAux + D_CERQUILHA + procurarTagPersistencia("orig", strDadosImpostos);
            strAux = "ICMSCST";
            strRetorno[2] = strAux + D_CERQUILHA + procurarTagPersistencia("CST", strDadosImpostos);

            strAux = procurarTagPersistencia("vBCSTRet", strDadosImpostos);
            if(!fnTaVazio(strAux))
            {
                strRetorno[3] = "ICMSvBCSTRet" + D_CERQUILHA + strAux;

                strAux = "ICMSpST";
                strRetorno[4] = strAux + D_CERQUILHA + procurarTagPersistencia("pST", strDadosImpostos);

                strAux = "ICMSvICMSSubstituto";
                strRetorno[5] = strAux + D_CERQUILHA + procurarTagPersistencia("vICMSSubstituto", strDadosImpostos);

                strAux = "ICMSvICMSSTRet";
                strRetorno[6] = strAux + D_CERQUILHA + procurarTagPersistencia("vICMSSTRet", strDadosImpostos);
            }

            strAux = procurarTagPersistencia("vBCFCPSTRet", strDadosImpostos);
            if(!fnTaVazio(strAux))
            {
                strRetorno[7] = "ICMSvBCFCPSTRet" + D_CERQUILHA + strAux;

                strAux = "ICMSpFCPSTRet";
                strRetorno[8] = strAux + D_CERQUILHA + procurarTagPersistencia("pFCPSTRet", strDadosImpostos);

                strAux = "ICMSvFCPSTRet";
                strRetorno[9] = strAux + D_CERQUILHA + procurarTagPersistencia("vFCPSTRet", strDadosImpostos);
            }

            strAux = procurarTagPersistencia("pRedBCEfet", strDadosImpostos);
            if(!fnTaVazio(strAux))
            {
                strRetorno[10] = "ICMSpRedBCEfet" + D_CERQUILHA + strAux;

                strAux = "ICMSvBCEfet";
                strRetorno[11] = strAux + D_CERQUILHA + procurarTagPersistencia("vBCEfet", strDadosImpostos);

                strAux = "ICMSpICMSEfet";
                strRetorno[12] = strAux + D_CERQUILHA + procurarTagPersistencia("pICMSEfet", strDadosImpostos);

                strAux = "ICMSvICMSEfet";
                strRetorno[13] = strAux + D_CERQUILHA + procurarTagPersistencia("vICMSEfet", strDadosImpostos);
            }
        }
        catch(TelleviaException de)
        {
            throw de;
        }

        return strRetorno;
    }

}
