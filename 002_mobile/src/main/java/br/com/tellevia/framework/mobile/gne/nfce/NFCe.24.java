package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Recalculates the tax groups of one NFC-e item from its base value. Each method takes one XML
 * fragment, reads its rates and returns a copy with the computed value tags rewritten as
 * two-decimal strings.
 */
public class NFCe extends Utils  {

	
    /**
     * Worked example: base 100, pICMS 18, pMVAST 40, pICMSST 18 gives vICMS 18.00, vBCST 140.00
     * and vICMSST 25.20 - 18.00 = 7.20.
     */
    private String fnAtualizarICMS70(double dbvBCItem, String pszLinhaICMS)	{
    	String pszRetorno = "";
    	double dbpICMS = 0;
    	double dbvICMS = 0;
    	double dbvBCST = 0;
    	double dbpICMSST = 0;
    	double dbpMVAST = 0;
    	double dbvICMSST = 0;

    	// Calcula o vICMS.
    	dbpICMS = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMS"));
    	// pICMS must hold a number, otherwise Double.valueOf throws NumberFormatException. The
    	// same holds for every rate read without an emptiness check below.
    	dbvICMS = arredondarTruncar(dbvBCItem * (dbpICMS / 100), 2);

    	// Calcula o vBCST.
        String pszpMVAST = fnRetornarValorTagXML(pszLinhaICMS, "pMVAST");
        if (!fnTaVazio(pszpMVAST))
        {
        	dbpMVAST = Double.valueOf(pszpMVAST);
        }
        // With no pMVAST the ST base equals the item base, because the margin stays 0.
        dbvBCST = arredondarTruncar(dbvBCItem + (dbvBCItem * (dbpMVAST / 100)), 2);

        // Calcula o vICMSST.
        dbpICMSST = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMSST"));
        // The own-operation ICMS is subtracted, so vICMSST is only the portion still owed by
        // substitution.
        dbvICMSST = arredondarTruncar((dbvBCST * (dbpICMSST / 100)) - dbvICMS, 2);

        // Formata os valores antes de atualiza-los.
        String pszvBC = fnFormatarValor("%.2f", dbvBCItem);
        String pszvICMS = fnFormatarValor("%.2f", dbvICMS);
        String pszvBCST = fnFormatarValor("%.2f", dbvBCST);
        String pszvICMSST = fnFormatarValor("%.2f", dbvICMSST);

        // Atualiza os valores calculados.
    	pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBC", pszvBC);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMS", pszvICMS);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCST", pszvBCST);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMSST", pszvICMSST);

    	
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        // String.matches checks the whole value, so only "4.00" or "400" turns on the FCP fields.
        if (strVersaoNT.matches("4\\.?00"))
        {
            double dbpFCP = 0;
            double dbvFCP = 0;
            String pszpFCP = fnRetornarValorTagXML(pszLinhaICMS, "pFCP");
            if (!fnTaVazio(pszpFCP))
            {
            	dbpFCP = Double.valueOf(pszpFCP);
                dbvFCP = arredondarTruncar(dbvBCItem * (dbpFCP / 100), 2);
                
                String pszvFCP =  fnFormatarValor("%.2f", dbvFCP);
                // vBCFCP reuses the item base already formatted for vBC.
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCFCP", pszvBC);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCP", pszvFCP);
            }

            double dbpFCPST = 0;
            double dbvFCPST = 0;
        	String pszpFCPST = fnRetornarValorTagXML(pszLinhaICMS, "pFCPST");
            if (!fnTaVazio(pszpFCPST))
            {
            	dbpFCPST = Double.valueOf(pszpFCPST);
                // vFCP is subtracted the same way ICMS is subtracted from ICMS-ST. It stays 0 when
                // pFCP is absent, so the full FCP-ST is charged.
                dbvFCPST = arredondarTruncar((dbvBCST * (dbpFCPST / 100)) - dbvFCP, 2);
                
                String pszvFCP = fnFormatarValor("%.2f", dbvFCPST);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCFCPST", pszvBCST);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCPST", pszvFCP);
            }
        }
    	
    	return pszRetorno;
    }
    

    /**
     * Every block works only when its tags are present. If nothing is updated, the result is an
     * empty string.
     */
    private String fnAtualizarICMS90(double dbvBCItem, String pszLinhaICMS)	{
    	String pszRetorno = "";
        double dbAuxBC = 0;
        double dbpICMS = 0;
        double dbvICMS = 0;
        double dbAuxBCST = 0;
        double dbpICMSST = 0;
        double dbvICMSST = 0;

        String pszmodBC = fnRetornarValorTagXML(pszLinhaICMS, "modBC");
        if (!fnTaVazio(pszmodBC))
        {
	        String pszpRedBC = fnRetornarValorTagXML(pszLinhaICMS, "pRedBC");
	        if (!fnTaVazio(pszpRedBC))
	        {
	            // Example: base 200 with pRedBC 25 gives a reduced base of 150.00.
	            dbAuxBC = arredondarTruncar(dbvBCItem - (dbvBCItem * (Double.valueOf(pszpRedBC) / 100)), 2);
	        }
	        else 
	        {
	            dbAuxBC = dbvBCItem;
	        }

	        dbpICMS = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMS"));
	        dbvICMS = arredondarTruncar(dbAuxBC * (dbpICMS / 100), 2);

	        // Formata os valores antes de atualiza-los.
	        String pszvBC = fnFormatarValor("%.2f", dbAuxBC);
	        String pszvICMS = fnFormatarValor("%.2f", dbvICMS);

	        // Atualiza os valores calculados.
	        pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBC", pszvBC);
	        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMS", pszvICMS);
	        // Feeding the updated fragment forward keeps vBC and vICMS. Without it, the later
	        // updates would start again from the original line and drop them.
	        pszLinhaICMS = pszRetorno;
        }
        
        String pszmodBCST = fnRetornarValorTagXML(pszLinhaICMS, "modBCST");
        if (!fnTaVazio(pszmodBCST))
        {
	        String pszpMVAST = fnRetornarValorTagXML(pszLinhaICMS, "pMVAST");
	        String pszpRedBCST = fnRetornarValorTagXML(pszLinhaICMS, "pRedBCST");
	        // pMVAST takes precedence over pRedBCST. Only one of them is ever applied.
	        if (!fnTaVazio(pszpMVAST))
	        {
	            dbAuxBCST = arredondarTruncar(dbvBCItem + (dbvBCItem * (Double.valueOf(pszpMVAST)/ 100)), 2);
	        }
	        else if (!fnTaVazio(pszpRedBCST))
	        {
	            dbAuxBCST = arredondarTruncar(dbvBCItem - (dbvBCItem * (Double.valueOf(pszpRedBCST) / 100)), 2);
	        }
	        else
	        {
	            dbAuxBCST = dbvBCItem;
	        }

	        dbpICMSST = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMSST"));
	        // When modBC is absent, dbvICMS is still 0, so nothing is subtracted from the ST
	        // value.
	        dbvICMSST = arredondarTruncar((dbAuxBCST * (dbpICMSST / 100)) - dbvICMS, 2);

	        // Formata os valores antes de atualiza-los.
	        String pszvBC = fnFormatarValor("%.2f", dbAuxBCST);
	        String pszvICMSST = fnFormatarValor("%.2f", dbvICMSST);

	        // Atualiza os valores calculados.
	    	pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBCST", pszvBC);
            pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMSST", pszvICMSST);
	        pszLinhaICMS = pszRetorno;
        }
        
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {
            double dbpFCP = 0;
            double dbvFCP = 0;
            
            // A zero base means no own-operation group was computed, or it was reduced to zero.
            // FCP then falls back to the item base.
            if (dbAuxBC == 0)
                dbAuxBC = dbvBCItem;

            String pszpFCP = fnRetornarValorTagXML(pszLinhaICMS, "pFCP");
            if (!fnTaVazio(pszpFCP))
            {
            	dbpFCP = Double.valueOf(pszpFCP);
                dbvFCP = arredondarTruncar((dbAuxBC * (dbpFCP / 100)), 2);

                String pszvBC =  fnFormatarValor("%.2f",dbAuxBC);
                String pszvFCP =  fnFormatarValor("%.2f",dbvFCP);
                pszRetorno = fnAlterarValorTagXML(pszLinhaICMS,"vBCFCP", pszvBC);
                pszRetorno = fnAlterarValorTagXML(pszRetorno,"vFCP", pszvFCP);
                pszLinhaICMS = pszRetorno;
            }

            double dbpFCPST = 0;
            double dbvFCPST = 0;
            if (dbAuxBCST == 0)
                dbAuxBCST = dbvBCItem;

            String pszpFCPST = fnRetornarValorTagXML(pszLinhaICMS, "pFCPST");
            if (!fnTaVazio(pszpFCPST))
            {
            	dbpFCPST = Double.valueOf(pszpFCPST);
                // Unlike the ICMS70 case, vFCPST is not reduced by vFCP.
                dbvFCPST = arredondarTruncar((dbAuxBCST * (dbpFCPST / 100)), 2);

                String pszvBCST =  fnFormatarValor("%.2f", dbAuxBCST);
                String pszvFCPST =  fnFormatarValor("%.2f", dbvFCPST);
                pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBCFCPST", pszvBCST);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCPST", pszvFCPST);
            }
        }
        
    	return pszRetorno;
    }
    

    /**
     * Both values use the item base directly. vICMSST here is not reduced by vICMS.
     */
    private String fnAtualizarICMSPart(double dbvBCItem, String pszLinhaICMS)	{
    	String pszRetorno = "";
        double dbpICMS = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMS"));
        double dbvICMS = 0;
        double dbpICMSST = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMSST"));
        double dbvICMSST = 0;

    	// Calcula o vICMS.
    	dbvICMS = arredondarTruncar(dbvBCItem * (dbpICMS / 100), 2);

        // Calcula o vICMSST.
        dbvICMSST = arredondarTruncar(dbvBCItem * (dbpICMSST / 100), 2);

        // Formata os valores antes de atualiza-los.
        String pszvBC = fnFormatarValor("%.2f", dbvBCItem);
        String pszvICMS = fnFormatarValor("%.2f", dbvICMS);
        String pszvICMSST = fnFormatarValor("%.2f", dbvICMSST);
        
        pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBC", pszvBC);
    	pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMS", pszvICMS);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMSST", pszvICMSST);
    	
        return pszRetorno;
    }
    

    /**
     * Example: base 100, pMVAST 30, pICMSST 18 gives vBCST 130.00 and vICMSST 23.40.
     */
    private String fnAtualizarICMSSN201(double dbvBCItem, String pszLinhaICMS)	{
    	String pszRetorno = "";
        double dbpMVAST = 0;
        double dbvBCST = 0;
        double dbpICMSST = 0;
        double dbvICMSST = 0;

        // Calcula o vBCST.
        String pszpMVAST = fnRetornarValorTagXML(pszLinhaICMS, "pMVAST");
        if (!fnTaVazio(pszpMVAST))
        {
        	dbpMVAST = Double.valueOf(pszpMVAST);
        }
        // vBCST is not rounded before use. The ICMS-ST and FCP-ST values are computed on the
        // full-precision base, and only the written tag is cut to two decimals.
        dbvBCST = dbvBCItem + (dbvBCItem * (dbpMVAST / 100));

        // Calcula o vICMSST.
        dbpICMSST = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS,  "pICMSST"));
        dbvICMSST = arredondarTruncar(dbvBCST * (dbpICMSST / 100), 2);

        // Formata os valores antes de atualiza-los.
        String pszvBC = fnFormatarValor("%.2f", dbvBCST);
        String pszvICMSST = fnFormatarValor("%.2f", dbvICMSST);

        // Atualiza os valores calculados.
    	pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBCST", pszvBC);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMSST",  pszvICMSST);
        
        
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {
            double dbpFCPST = 0;
            double dbvFCPST = 0;
            
            String pszpFCPST = fnRetornarValorTagXML(pszLinhaICMS, "pFCPST");
            if (!fnTaVazio(pszpFCPST))
            {
            	dbpFCPST = Double.valueOf(pszpFCPST);
                dbvFCPST = arredondarTruncar(dbvBCST * (dbpFCPST / 100), 2);
                
                String pszvFCP =  fnFormatarValor("%.2f", dbvFCPST);
                // vBCFCPST repeats the vBCST string, so both tags always match.
                pszRetorno = fnAlterarValorTagXML(pszRetorno,"vBCFCPST", pszvBC);
                pszRetorno = fnAlterarValorTagXML(pszRetorno,"vFCPST", pszvFCP);
            }
        }
    	
    	return pszRetorno;
    }
    

    /**
     * Same computation as SN201, including the unrounded ST base.
     */
    private String fnAtualizarICMSSN202(double dbvBCItem, String pszLinhaICMS)	{
    	String pszRetorno = "";
        double dbpMVAST = 0;
        double dbvBCST = 0;
        double dbpICMSST = 0;
        double dbvICMSST = 0;

        // Calcula o vBCST.
        String pszpMVAST = fnRetornarValorTagXML(pszLinhaICMS, "pMVAST");
        if (!fnTaVazio(pszpMVAST))
        {
        	dbpMVAST = Double.valueOf(pszpMVAST);
        }
        dbvBCST = dbvBCItem + (dbvBCItem * (dbpMVAST / 100));

        // Calcula o vICMSST.
        dbpICMSST = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMSST"));
        dbvICMSST = arredondarTruncar(dbvBCST * (dbpICMSST / 100), 2);

        // Formata os valores antes de atualiza-los.
        String pszvBC = fnFormatarValor("%.2f", dbvBCST);
        String pszvICMSST = fnFormatarValor("%.2f", dbvICMSST);

        // Atualiza os valores calculados.
    	pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBCST", pszvBC);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMSST", pszvICMSST);
        
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {
            double dbpFCPST = 0;
            double dbvFCPST = 0;
            
            String pszpFCPST = fnRetornarValorTagXML(pszLinhaICMS, "pFCPST");
            if (!fnTaVazio(pszpFCPST))
            {
            	dbpFCPST = Double.valueOf(pszpFCPST);
                dbvFCPST = arredondarTruncar(dbvBCST * (dbpFCPST / 100), 2);
                
                String pszvFCP =  fnFormatarValor("%.2f",dbvFCPST);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCFCPST", pszvBC);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCPST", pszvFCP);
            }
        }
    	
    	return pszRetorno;
    }
    

    /**
     * The result is an empty string when neither modBC nor modBCST is present and no pFCPST is
     * found.
     */
    private String fnAtualizarICMSSN900(double dbvBCItem, String pszLinhaICMS)	{
    	String pszRetorno = "";
        String pszmodBC = fnRetornarValorTagXML(pszLinhaICMS, "modBC");
        if (!fnTaVazio(pszmodBC))
        {

        	double dbAuxBC = 0.;
	        String pszpRedBC = fnRetornarValorTagXML(pszLinhaICMS, "pRedBC");
	        if (!fnTaVazio(pszpRedBC))
	        {
	            dbAuxBC = arredondarTruncar(dbvBCItem - (dbvBCItem * (Double.valueOf(pszpRedBC) / 100)), 2);
	        }
	        else
	        {
	            dbAuxBC = dbvBCItem;
	        }
	
	        double dbpICMS = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMS"));
	        double dbvICMS = 0;
	        dbvICMS = arredondarTruncar(dbAuxBC * (dbpICMS / 100), 2);
	
	        // Formata os valores antes de atualiza-los.
	        String pszvBC = fnFormatarValor("%.2f", dbAuxBC);
	        String pszvICMS =  fnFormatarValor("%.2f", dbvICMS);
	
	        // Atualiza os valores calculados.
	        pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBC", pszvBC);
	        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMS", pszvICMS);
	        pszLinhaICMS = pszRetorno;
        }
        
        String pszmodBCST = fnRetornarValorTagXML(pszLinhaICMS,"modBCST");
        if (!fnTaVazio(pszmodBCST))
        {
            double dbpICMSST = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMSST"));
            double dbvICMSST = 0;
            // The ST part here applies no MVA or reduction. It taxes the item base itself.
            dbvICMSST = arredondarTruncar(dbvBCItem * (dbpICMSST / 100), 2);
            
	        // Formata os valores antes de atualiza-los.
	        String pszvBCST = fnFormatarValor("%.2f",dbvBCItem);
	        String pszvICMSST = fnFormatarValor("%.2f", dbvICMSST);
	
	        // Atualiza os valores calculados.
	        pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBCST", pszvBCST);
	        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMSST", pszvICMSST);
	        pszLinhaICMS = pszRetorno;
        }
    	
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {
            double dbpFCPST = 0;
            double dbvFCPST = 0;
            
            String pszpFCPST = fnRetornarValorTagXML(pszLinhaICMS, "pFCPST");
            if (!fnTaVazio(pszpFCPST))
            {
            	dbpFCPST = Double.valueOf(pszpFCPST);
                dbvFCPST = arredondarTruncar(dbvBCItem * (dbpFCPST / 100), 2);
                String pszvBC =  fnFormatarValor("%.2f",dbvBCItem);
                String pszvFCP =  fnFormatarValor("%.2f",dbvFCPST);
                // Starts from pszLinhaICMS, which already carries any updates made above, because
                // each block reassigns it.
                pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBCFCPST", pszvBC);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCPST", pszvFCP);
            }
        }
    	
    	return pszRetorno;
    }
    

    /**
     * Example: base 50 with vAliq 5 gives vISSQN 2.50.
     */
    private String fnAtualizarISSQN(double dbvBCItem, String pszLinhaISSQN)	{
    	String pszRetorno = "";
        double dbvAliq = Double.valueOf(fnRetornarValorTagXML(pszLinhaISSQN, "vAliq"));
        double dbvISSQN = 0;

        // Calcula o vISSQN.
        dbvISSQN = arredondarTruncar(dbvBCItem * (dbvAliq / 100), 2);

        // Formata os valores antes de atualiza-los.
        String pszvBC =  fnFormatarValor("%.2f", dbvBCItem);
        String pszvISSQN =  fnFormatarValor("%.2f", dbvISSQN);

        // Atualiza os valores calculados.
    	pszRetorno = fnAlterarValorTagXML(pszLinhaISSQN, "vBC", pszvBC);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vISSQN", pszvISSQN);
    	
        return pszRetorno;
    }
    

    private String fnAtualizarPISAliq(double dbvBCItem, String pszLinhaPIS)	{
    	String pszRetorno = "";
        double dbpPIS = Double.valueOf(fnRetornarValorTagXML(pszLinhaPIS, "pPIS"));
        double dbvPIS = 0;

        // Calcula o vPIS.
        if (dbpPIS > 1)
        {
            dbvPIS = arredondarTruncar(dbvBCItem * (dbpPIS / 100), 2);
        }
        else
        {
            dbvPIS = arredondarTruncar((dbvBCItem * dbpPIS), 2);
        }

        // Formata os valores antes de atualiza-los.
        String pszvBC =  fnFormatarValor("%.2f", dbvBCItem);
        String pszvICMSST =  fnFormatarValor("%.2f", dbvPIS);
        
        pszRetorno = fnAlterarValorTagXML(pszLinhaPIS, "vBC", pszvBC);
    	pszRetorno = fnAlterarValorTagXML(pszRetorno,"vPIS", pszvICMSST);
    	
        return pszRetorno;
    }
    

    private String fnAtualizarPISOutr(double dbvBCItem, String pszLinhaPIS)	{
    	String pszRetorno = "";
        // Without pPIS nothing is computed and the result is an empty string.
        if (!fnTaVazio( fnRetornarValorTagXML(pszLinhaPIS, "pPIS")))
        {
        	double dbpPIS = Double.valueOf(fnRetornarValorTagXML(pszLinhaPIS, "pPIS"));
            double dbvPIS = 0;

            // Calcula o vPIS.
            if (dbpPIS > 1)
            {
                dbvPIS = arredondarTruncar(dbvBCItem * (dbpPIS / 100), 2);
            }
            else
            {
                dbvPIS = arredondarTruncar(dbvBCItem * dbpPIS, 2);
            }

            // Formata os valores antes de atualiza-los.
            String pszvBC = fnFormatarValor("%.2f", dbvBCItem);
            String pszvICMSST =  fnFormatarValor("%.2f", dbvPIS);

            // Atualiza os valores calculados.
            pszRetorno = fnAlterarValorTagXML(pszLinhaPIS, "vBC", pszvBC);
            pszRetorno = fnAlterarValorTagXML(pszRetorno, "vPIS", pszvICMSST);
        }
    	
    	return pszRetorno;
    }
    

    private String fnAtualizarCOFINSAliq(double dbvBCItem, String pszLinhaCOFINS)	{
    	String pszRetorno = "";
        double dbpCOFINS = Double.valueOf( fnRetornarValorTagXML(pszLinhaCOFINS, "pCOFINS"));
        double dbvCOFINS = 0;

        // Calcula o vCOFINS.
        if (dbpCOFINS > 1)
        {
            dbvCOFINS = arredondarTruncar(dbvBCItem * (dbpCOFINS / 100), 2);
        }
        else
        {
            dbvCOFINS = arredondarTruncar(dbvBCItem * dbpCOFINS, 2);
        }

        // Formata os valores antes de atualiza-los.
        String pszvBC = fnFormatarValor("%.2f", dbvBCItem);
        String pszvICMSST =  fnFormatarValor("%.2f", dbvCOFINS);

        // Atualiza os valores calculados.
    	pszRetorno = fnAlterarValorTagXML(pszLinhaCOFINS, "vBC", pszvBC);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vCOFINS", pszvICMSST);
    	
        return pszRetorno;
    }
    
    
}
