package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.util.HashMap;

/**
 * Recalculates the tax values of an NFC-e item line (approximate tax text, ICMS and FCP) by
 * rewriting tag values in the persisted line and returning the new line.
 */
public class NFCe extends Utils {
    
    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
    
    // Calcula e preenche, caso possua o NCM na tabela, automaticamente a lei e o valor do imposto aproximado na TAG InfAdProd dos impostos
    private String fnAtualizarLeiImposto(double dbvBCItem, String pszLinhaPersistencia)
    {
        String  pszRetorno = "", pszOrig ="", pszIM= "", strAux ="";
        double dbEstadual=0, dbFederal = 0, dbMuniciapal = 0, dbAliquota=0, dbvTotTrib=0;
        
        //Tabela de imposto
        String[][] pszTabelaIBPT = fnTratarTabelaNCM();
        
        // Configurações de impostos
        String  pszColunasArquivo = pesquisarValor("NFCE\\LEIDOIMPOSTO\\ColunasArquivo", 1);
        String[] pszPosicoesTabela = pszColunasArquivo.split(";");
                    
        String pszNCM = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "NCM");
        
        // Dados referentes a tabela do IBPT
        HashMap<String, String> hmDadosTabela = retInfoNcm(pszNCM, pszTabelaIBPT, pszPosicoesTabela);
        
        // Caso a tabela possua o NCM, atualiza os impostos
        if (!hmDadosTabela.isEmpty()){            
            // Origens nacionais usam a alíquota nacional; as demais, a alíquota de importados
            pszOrig = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "orig");
            if (pszOrig.trim().equals("0") || pszOrig.trim().equals("3") || pszOrig.trim().equals("4") || pszOrig.trim().equals("5")){
                dbAliquota = Double.valueOf(hmDadosTabela.get("ALIQNAC")); 
            } else {
                dbAliquota = Double.valueOf(hmDadosTabela.get("ALIQIMP"));            
            }
            
            // Atualiza Federal
            dbFederal = arredondarTruncar((dbvBCItem * (dbAliquota/100)), 2);
            dbvTotTrib = dbFederal;
            
            // Atualiza Estadual
            dbAliquota = Double.valueOf(hmDadosTabela.get("ALIQEST"));
            dbEstadual= arredondarTruncar((dbvBCItem * (dbAliquota/100)), 2);
            dbvTotTrib += dbEstadual;
            
            // Atualiza Municipal
            pszIM = pesquisarValor("EMIT\\IM", 1);
            // Municipal tax is counted only when the issuer has an IM. The same condition later
            // decides whether the text names a municipal value.
            if(!fnTaVazio(pszIM)){
                dbAliquota = Double.valueOf(hmDadosTabela.get("ALIQMUN"));
                dbMuniciapal = arredondarTruncar((dbvBCItem * (dbAliquota/100)), 2);
                dbvTotTrib += dbMuniciapal;
            }        
        }else{        
            // Federal
            dbAliquota = 0;
            strAux = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "leiImpostoFederal");
            if (!fnTaVazio(strAux)){dbAliquota = Double.valueOf(strAux);}
            dbFederal = arredondarTruncar((dbvBCItem * (dbAliquota/100)), 2);
            dbvTotTrib = dbFederal;
            
            // Remove a lei dos impostos
            pszLinhaPersistencia = pszLinhaPersistencia.replaceAll("<leiImpostoFederal>" + strAux + "</leiImpostoFederal>", "");
            
            // Estadual
            dbAliquota = 0;
            strAux  = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "leiImpostoEstadual");
            if (!fnTaVazio(strAux)){dbAliquota = Double.valueOf(strAux);}
            dbEstadual = arredondarTruncar((dbvBCItem * (dbAliquota/100)), 2);
            dbvTotTrib += dbEstadual;
            
            // Remove a lei dos impostos
            pszLinhaPersistencia = pszLinhaPersistencia.replaceAll("<leiImpostoEstadual>" + strAux + "</leiImpostoEstadual>", "");
            
            // Municipal
            dbAliquota = 0;
            strAux  = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "leiImpostoMunicipal");
            if (!fnTaVazio(strAux)){dbAliquota = Double.valueOf(strAux);}
            dbMuniciapal = arredondarTruncar((dbvBCItem * (dbAliquota/100)), 2);
            dbvTotTrib += dbMuniciapal;
            
            // Remove a lei dos impostos
            pszLinhaPersistencia = pszLinhaPersistencia.replaceAll("<leiImpostoMunicipal>" + strAux + "</leiImpostoMunicipal>", "");
        }
        
        // vTotTrib is overwritten only when the tag already has a value. It is the sum of the
        // three truncated parts, so it always equals the text shown in infAdProd.
        String pszvTotTrib  = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "vTotTrib");
        if (!fnTaVazio(pszvTotTrib)){
            pszvTotTrib = fnFormatarValor("%.2f", dbvTotTrib);
            pszRetorno = objPersistenciaAuxiliar.fnAlterarValorTagXML(pszLinhaPersistencia, "vTotTrib", pszvTotTrib);
        }
        
        // Uses the line with the updated vTotTrib so that the later infAdProd rewrite does not
        // drop that change.
        if (!fnTaVazio(pszRetorno)){pszLinhaPersistencia = pszRetorno;}
        String pszInfAdProd = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "infAdProd");
        // Any existing infAdProd content is discarded and rebuilt. The tag is rewritten only when
        // it already holds a value; otherwise the line is returned without that change.
        if(!fnTaVazio(pszInfAdProd))
        {
            pszInfAdProd = "";
            if (dbFederal > 0 || dbEstadual > 0 || dbMuniciapal > 0)
            {
                String strHabilitar = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1);
                // The approximate-tax text is built only when Habilitar holds a value other than
                // "0" or "1". With "0" or "1", infAdProd keeps only the FCP text, or becomes
                // empty.
                if (!(strHabilitar.equals("0") || strHabilitar.equals("1"))){
                    pszInfAdProd = "Trib aprox R$: " + fnFormatarValor("%.2f", dbFederal) + " Federal, " + fnFormatarValor("%.2f", dbEstadual) + " Estadual";
                    String pszUF = pesquisarValor("EMIT\\ENDEREMIT\\UF", 1);                            
                    if (!fnTaVazio(pszIM))
                        pszInfAdProd = pszInfAdProd + " e " + fnFormatarValor("%.2f", dbMuniciapal) + " Municipal Fonte: IBPT/" + pszUF;                             
                    else                      
                        pszInfAdProd = pszInfAdProd + " Fonte: IBPT/" + pszUF;
                }
            }
            
            //#region ICMSFCP
            String strAuxFCP = "";
            String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
            // String.matches needs the whole value to match, so both "4.00" and "400" enable the
            // FCP handling.
            if (strVersaoNT.matches("4\\.?00"))
            {
                //Caso a versão da NT seja a 4.00, adiciona o texto das TAGS referente ao FCP no InfAdProd
                String strvBCFCP = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "vBCFCP");
                if (!fnTaVazio(strvBCFCP))
                    strAuxFCP += "vBCFCP: " + strvBCFCP;

                String strpFCP = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "pFCP");
                if (!fnTaVazio(strpFCP))
                    strAuxFCP += " pFCP: " + strpFCP;

                String strvFCP = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "vFCP");
                if (!fnTaVazio(strvFCP))
                    strAuxFCP += " vFCP: " + strvFCP;

                String strvBCFCPST = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "vBCFCPST");
                if (!fnTaVazio(strvBCFCPST))
                    strAuxFCP += " vBCFCPST: " + strvBCFCPST;

                String strpFCPST = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "pFCPST");
                if (!fnTaVazio(strpFCPST))
                    strAuxFCP += " pFCPST: " + strpFCPST;

                String strvFCPST = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "vFCPST");
                if (!fnTaVazio(strvFCPST))
                    strAuxFCP += " vFCPST: " + strvFCPST;

                // Removes the leading space left when vBCFCP is absent and a later FCP tag starts
                // the text.
                strAuxFCP = strAuxFCP.trim();
            }

            // FCP text follows the tax text after "; ", or stands alone when there is no tax text.
            if (!fnTaVazio(pszInfAdProd))
            {
                if (!fnTaVazio(strAuxFCP)) {pszInfAdProd += "; " + strAuxFCP;}
            }
            else  
            {                        
                if(!fnTaVazio(strAuxFCP)) {pszInfAdProd += strAuxFCP;}
            }
            //#endregion
            
            pszRetorno  = objPersistenciaAuxiliar.fnAlterarValorTagXML(pszLinhaPersistencia, "infAdProd", pszInfAdProd);
        }
        return pszRetorno;
    }
    
    
    /**
     * CST 00: pICMS must be present and numeric, since an empty value makes Double.valueOf throw.
     * vBC is set to the item base. For example, a base of 100.00 at 18% gives a vICMS of 18.00.
     */
    private String fnAtualizarICMS00(double dbvBCItem, String pszLinhaICMS)
    {
        String pszRetorno = "";
        
        double dbpICMS = 0;
        double dbvICMS = 0;        
        
        dbpICMS = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMS"));
        
        // Formula do cálculo do vICMS: vICMS = vBC * pICMS
        dbvICMS = arredondarTruncar((dbvBCItem * (dbpICMS / 100)), 2);
        
        String pszvBC = fnFormatarValor("%.2f", dbvBCItem);
        String pszvICMS = fnFormatarValor("%.2f", dbvICMS);
        
        pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBC", pszvBC);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMS", pszvICMS);
        
        // ***************************************************************************************************************************** PARTE FCP INICIO
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {            
            // vBCFCP = Valor da Base de Cálculo do FCP
            String pszpFCP = fnRetornarValorTagXML(pszLinhaICMS, "pFCP");
            // vFCP is written only when pFCP is filled. Its base is the full item base, and vBCFCP
            // is not rewritten here.
            if (!fnTaVazio(pszpFCP)) {
                
                double dbpFCP = Double.valueOf(pszpFCP);
                
                double dbvFCP = 0;
                
                // Formula do cálculo do vFCP: vBCFCP * pFCP
                dbvFCP = arredondarTruncar((dbvBCItem * (dbpFCP / 100)), 2);
                
                String pszvFCP = fnFormatarValor("%.2f", dbvFCP);                
                
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCP", pszvFCP);
            }            
        }
        // ***************************************************************************************************************************** PARTE FCP FIM
        
        return pszRetorno;
    }
    
    /**
     * CST 10: pICMS and pICMSST must be present and numeric. pMVAST is optional.
     */
    private String fnAtualizarICMS10(double dbvBCItem, String pszLinhaICMS)
    {
        String pszRetorno = "";
        
        double dbpICMS = 0;
        double dbvICMS = 0;
        double dbpMVAST = 0;
        double dbvBCST = 0;
        double dbpICMSST = 0;
        double dbvICMSST = 0;
        
        dbpICMS = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMS"));
        
        // Formula do cálculo do vICMS: vICMS = vBC * pICMS
        dbvICMS = arredondarTruncar((dbvBCItem * (dbpICMS / 100)), 2);
        
        String pszpMVAST = fnRetornarValorTagXML(pszLinhaICMS, "pMVAST");
        
        // Without pMVAST, vBCST stays 0. vBCST is then written as 0.00, and the FCPST base is also
        // 0.
        if (!fnTaVazio(pszpMVAST)){
            dbpMVAST = Double.valueOf(pszpMVAST);
            
            // vBCST = VBC + (VBC * pMVAST)
            dbvBCST = dbvBCItem + (dbpMVAST * dbvBCItem);
        }
        
        dbpICMSST = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMSST"));
        
        // vICMSST: ((VBCST * pICMSST) - vBC)
        dbvICMSST = arredondarTruncar(((dbvBCST * dbpICMSST) - dbvBCItem), 2);
        
        String pszvBC = fnFormatarValor("%.2f", dbvBCItem);                
        String pszvICMS = fnFormatarValor("%.2f", dbvICMS);
        
        String pszvBCST = fnFormatarValor("%.2f", dbvBCST); 
        String pszvICMSST = fnFormatarValor("%.2f", dbvICMSST);
        
        pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBC", pszvBC);                
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMS", pszvICMS);        
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCST", pszvBCST);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMSST", pszvICMSST);
        
        // ***************************************************************************************************************************** PARTE FCP INICIO
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {            
            // vBCFCP = Valor da Base de Cálculo do FCP
            String pszpFCP = fnRetornarValorTagXML(pszLinhaICMS, "pFCP");
            if (!fnTaVazio(pszpFCP)) {
                
                double dbpFCP = Double.valueOf(pszpFCP);                
                
                // Formula do cálculo do vFCP: vBCFCP * pFCP
                double dbvFCP = arredondarTruncar((dbvBCItem * (dbpFCP / 100)), 2);
                
                String pszvFCP = fnFormatarValor("%.2f", dbvFCP);
                
                // vBCFCP takes the same formatted value as vBC.
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCFCP", pszvBC);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCP", pszvFCP);
            }
            
            
            // vBCFCPST = Valor da Base de Cálculo do FCP retido por substituição tributária
            String pszpFCPST = fnRetornarValorTagXML(pszLinhaICMS, "pFCPST");
            if (!fnTaVazio(pszpFCPST)) {
                
                double dbpFCPST = Double.valueOf(pszpFCPST);                
                
                // Formula do cálculo do vFCPST: vBCFCPST * pFCPST
                double dbvFCPST = arredondarTruncar((dbvBCST * (dbpFCPST / 100)), 2);
                
                String pszvFCPST = fnFormatarValor("%.2f", dbvFCPST);
                
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCFCPST", pszvBCST);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCPST", pszvFCPST);
            }
        }
        // ***************************************************************************************************************************** PARTE FCP FIM
        
        return pszRetorno;
    }
    
     /**
      * CST 20: the base is reduced before ICMS is applied. For example, with a base of 200.00,
      * pRedBC of 10 and pICMS of 18: vBC = 200.00 - 20.00 = 180.00, and vICMS = 32.40. pRedBC and
      * pICMS must be present and numeric.
      */
     private String fnAtualizarICMS20(double dbvBCItem, String pszLinhaICMS)
    {
        String pszRetorno = "";
        double dbAliquota = 0;
        double dbpRedBC = 0;
        double dbvBC = 0;
        double dbpICMS = 0;
        double dbvICMS = 0;
        
        dbpRedBC = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pRedBC"));
        dbvBC = dbvBCItem - arredondarTruncar((dbvBCItem * (dbpRedBC / 100)), 2);
        
        dbpICMS = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMS"));
        dbvICMS = arredondarTruncar((dbvBC * (dbpICMS / 100)), 2);
        
        String pszvBC = fnFormatarValor("%.2f", dbvBC);
        String pszvICMS = fnFormatarValor("%.2f", dbvICMS);
        String pszpICMS = fnFormatarValor("%.2f", dbpICMS);
        
        pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBC", pszvBC);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMS", pszvICMS);
        // pICMS is rewritten with two decimals, in the same format as the other values.
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "pICMS", pszpICMS);
        
        // ***************************************************************************************************************************** PARTE FCP INICIO
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {
            // vBCFCP = Valor da Base de Cálculo do FCP
            String pszpFCP = fnRetornarValorTagXML(pszLinhaICMS, "pFCP");
            if (!fnTaVazio(pszpFCP)) {
                
                double dbpFCP = Double.valueOf(pszpFCP);
                
                // Formula do cálculo do vFCP: vBCFCP * pFCP
                double dbvFCP = arredondarTruncar((dbvBC * (dbpFCP / 100)), 2);
                
                String pszvFCP = fnFormatarValor("%.2f", dbvFCP);
                
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCFCP", pszvBC);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCP", pszvFCP);
            }            
        }
        // ***************************************************************************************************************************** PARTE FCP FIM
        
        return pszRetorno;
    }
    
    /**
     * CST 30: only the ST values are computed. vBCST is set to the full item base. pICMSST must be
     * present and numeric.
     */
    private String fnAtualizarICMS30(double dbvBCItem, String pszLinhaICMS)
    {
        String pszRetorno = "";
        
        double dbpICMSST = 0;
        double dbvICMSST = 0;
        
        dbpICMSST = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMSST"));
        
        // vICMSST = vBC * pICMSST
        dbvICMSST = arredondarTruncar((dbvBCItem * (dbpICMSST / 100)), 2);
        
        String pszvBCST = fnFormatarValor("%.2f", dbvBCItem);
        String pszvICMSST = fnFormatarValor("%.2f", dbvICMSST);
        
        pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vICMSST", pszvICMSST);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCST", pszvBCST);
        
        
        // ***************************************************************************************************************************** PARTE FCP INICIO
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {
            // vBCFCPST = Valor da Base de Cálculo do FCP retido por substituição tributária
            String pszpFCPST = fnRetornarValorTagXML(pszLinhaICMS, "pFCPST");
            if (!fnTaVazio(pszpFCPST)) {
                
                double dbpFCPST = Double.valueOf(pszpFCPST);
                
                // Formula do cálculo do vFCPST: vBCFCPST * pFCPST
                double dbvFCPST = arredondarTruncar((dbvBCItem * (dbpFCPST / 100)), 2);
                
                String pszvFCPST = fnFormatarValor("%.2f", dbvFCPST);
                
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCFCPST", pszvBCST);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCPST", pszvFCPST);
            }           
        }
        // ***************************************************************************************************************************** PARTE FCP FIM
        
        return pszRetorno;
    }
    
    /**
     * CST 51: vBC and vICMS are updated only when pICMS is filled.
     */
    private String fnAtualizarICMS51(double dbvBCItem, String pszLinhaICMS)
    {
        String pszRetorno = "";
        
        double dbpICMS = 0;
        double dbvICMS = 0;
        
        // vICMS = vBC * pICMS
        String pszpICMS = fnRetornarValorTagXML(pszLinhaICMS, "pICMS");
        if (!fnTaVazio(pszpICMS)) {
            
            dbpICMS = Double.valueOf(pszpICMS);
            
            dbvICMS = arredondarTruncar((dbvBCItem * (dbpICMS / 100)), 2);
            
            String pszvBC = fnFormatarValor("%.2f", dbvBCItem);    
            String pszvICMS = fnFormatarValor("%.2f", dbvICMS);
            
            pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBC", pszvBC);
            pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMS", pszvICMS);
        }
        
        // ***************************************************************************************************************************** PARTE FCP INICIO
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {            
            // vBCFCP = Valor da Base de Cálculo do FCP
            String pszpFCP = fnRetornarValorTagXML(pszLinhaICMS, "pFCP");
            // vBCFCP is the full item base, formatted independently of the pICMS branch.
            if (!fnTaVazio(pszpFCP)) {
                
                double dbpFCP = Double.valueOf(pszpFCP);
                
                // Formula do cálculo do vFCP: vBCFCP * pFCP
                double dbvFCP = arredondarTruncar((dbvBCItem * (dbpFCP / 100)), 2);
                
                String pszvBC = fnFormatarValor("%.2f", dbvBCItem);
                String pszvFCP = fnFormatarValor("%.2f", dbvFCP);                
                
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCFCP", pszvBC);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCP", pszvFCP);
            }            
        }
        // ***************************************************************************************************************************** PARTE FCP FIM
        
        return pszRetorno;
    }
}
