package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.io.StringReader;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Item operations of an NFC-e on top of Utils. Record "02" in the persistence holds the item
 * fields (qCom, qTrib, vUnCom, vProd, vDesc, vOutro).
 */
public class NFCe extends Utils{

    /***************************************************/
    /*                     Objetos                     */
    /***************************************************/
    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();


    /**
     * Reads one item in XML (prod followed by imposto), configures each tax group and then
     * registers the item. Requires note state 2. It returns the code of the last step reached.
     */
    public int fnLerXmlVenda(String xml){
        int iRetorno =-1;
        // The state is read a second time so that the exception carries its actual code.
        if(fnVerificarEstadoNota(2) != 1){
            iRetorno = fnVerificarEstadoNota(2);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para vender");
        }else{
            try{
                /* Usados para prod e imposto */
                Namespace name = null;
                String[] valorImp = new String[20];
                // These defaults mean "no discount" when the product has neither vDesc nor vOutro.
                // aliq stays "0" for the sale unless some group reads a rate. aliq is overwritten
                // by every group that reads one, so the value passed to the sale comes from the
                // last such group in document order. For example, ICMS00 followed by PISOutr
                // leaves the PIS vAliqProd in aliq.
                String tipoDescAcre = "D$", descAcres = "0", aliq = "0";

                SAXBuilder builder = new SAXBuilder();
                /* Entidades externas nao sao carregadas */
                builder.setEntityResolver(new EntityResolver() {
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });

                /* Como o xml e composto por duas tags principais, separa-se o documento em duas partes para facilitar a extracao das informacoes*/
                String xmlSeparado[] = xml.split("<imposto>");

                // The split drops the delimiter, so the second part gets "<imposto>" put back
                // before parsing. The first part must be well-formed on its own. If "<imposto>"
                // occurs more than once, only the text up to the second occurrence is parsed. If
                // it is absent, index 1 is out of range and the catch below ends the method with
                // -1. The split matches the literal text only, so an imposto tag that carries
                // attributes is not split on.
                Document docProd = builder.build( new StringReader(xmlSeparado[0]));
                Document docImp = builder.build( new StringReader( "<imposto>" + xmlSeparado[1]));

                Element eProd = docProd.getRootElement();
                Element eImp = docImp.getRootElement();

                /* Se tiver prefixo namespace nao sera null e deve ser passado como segundo parametro no getChild */

                name = eProd.getNamespace();

                /* Verifica se possui desconto ou acrescimo e popula as variaveis */
                if(null != eProd.getChild("vDesc")){
                    // vDesc takes precedence, so when both tags exist vOutro is ignored and the
                    // type stays "D$". These lookups pass no namespace, so they match only
                    // elements without one.
                    descAcres = eProd.getChildText("vDesc");
                }else if(null != eProd.getChild("vOutro")){
                    tipoDescAcre = "A$";
                    descAcres = eProd.getChildText("vOutro");
                }

                // Each child of imposto is a tax group such as ICMS, PIS, COFINS or ISSQN. Only
                // the first child of each group is read, for example ICMS00 inside ICMS. A group
                // with no child element makes get(0) throw, which ends in the catch below.
                for(int iContador = 0; iContador < eImp.getChildren().size(); iContador++){

                    /* Um elemento (imposto) recebe o primeiro filho da tag de imposto, ou seja, o primeiro tipo de imposto */
                    Element imposto = (Element)((Element) eImp.getChildren().get(iContador)).getChildren().get(0);
                    // This name picks the branch. A name with no branch leaves iRetorno and aliq
                    // as they were.
                    String str_imposto = String.valueOf(imposto.getName());

                    // These are reset for every group so an optional value from the previous group
                    // never carries over. The empty string stands for an absent optional tag.
                    String strAux1 = "";
                    String strAux2 = "";

                    /* Comeca a rodar os ifs procurando o primeiro ICMS possivel*/
                    if(str_imposto.equals("ICMS00")){

                        aliq = imposto.getChildText("pICMS");
                        // getChildText gives null for a missing tag. Only the FCP fields are
                        // turned into "", and every other missing field reaches fnConfig* as null.
                        strAux1 = imposto.getChildText("pFCP") != null ? String.valueOf(imposto.getChildText("pFCP")) : "";

                        // The array order is the parameter order expected by the fnConfig* call
                        // that follows. Reordering or removing a position shifts every later
                        // field.
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("modBC"),
                                aliq,
                                strAux1
                        };
                        iRetorno = fnConfigIcms00(valorImp);
                    }else if(str_imposto.equals("ICMS10")){
                        /* strAux1 e strAux2 recebem o valor de PFCP e PFCPST respectivamente se a TAGS nao estiverem vazias */
                        aliq = imposto.getChildText("pICMS");
                        strAux1 = imposto.getChildText("pFCP") != null ? String.valueOf(imposto.getChildText("pFCP")) : "";
                        strAux2 = imposto.getChildText("pFCPST") != null ? String.valueOf(imposto.getChildText("pFCPST")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("modBC"),
                                aliq,
                                imposto.getChildText("modBCST"),
                                imposto.getChildText("pMVAST"),
                                imposto.getChildText("pRedBCST"),
                                imposto.getChildText("vBCST"),
                                imposto.getChildText("pICMSST"),
                                strAux1,
                                strAux2
                        };
                        iRetorno = fnConfigIcms10(valorImp);
                    }else if(str_imposto.equals("ICMS20")){
                        /* strAux1 recebe o valor de PFCP se a TAGS nao estiver vazia */
                        aliq = imposto.getChildText("pICMS");
                        strAux1 = imposto.getChildText("pFCP") != null ? String.valueOf(imposto.getChildText("pFCP")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("modBC"),
                                imposto.getChildText("pRedBC"),
                                aliq,
                                imposto.getChildText("vICMSDeson"),
                                imposto.getChildText("motDesICMS"),
                                strAux1
                        };
                        iRetorno = fnConfigIcms20(valorImp);
                    }else if(str_imposto.equals("ICMS30")){
                        /* strAux1 recebe o valor de PFCPST se a TAGS nao estiver vazia */
                        strAux1 = imposto.getChildText("pFCPST") != null ? String.valueOf(imposto.getChildText("pFCPST")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("modBCST"),
                                imposto.getChildText("pMVAST"),
                                imposto.getChildText("pRedBCST"),
                                imposto.getChildText("vBCST"),
                                imposto.getChildText("pICMSST"),
                                imposto.getChildText("vICMSDeson"),
                                imposto.getChildText("motDesICMS"),
                                strAux1
                        };
                        iRetorno = fnConfigIcms30(valorImp);
                    }else if(str_imposto.equals("ICMS40")){
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("vICMSDeson"),
                                imposto.getChildText("motDesICMS")
                        };
                        iRetorno = fnConfigIcms40(valorImp);
                    }else if(str_imposto.equals("ICMS51")){
                        /* strAux1 recebe o valor de PFCP se a TAGS nao estiver vazia */
                        aliq = imposto.getChildText("pICMS");
                        strAux1 = imposto.getChildText("pFCP") != null ? String.valueOf(imposto.getChildText("pFCP")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("modBC"),
                                imposto.getChildText("pRedBCST"),
                                aliq,
                                imposto.getChildText("vICMSOp"),
                                imposto.getChildText("pDif"),
                                imposto.getChildText("vICMSDif"),
                                imposto.getChildText("motDesICMS"),
                                strAux1
                        };
                        iRetorno = fnConfigIcms51(valorImp);
                    }else if(str_imposto.equals("ICMS60")){
                        /* strAux1 recebe o valor de PFCPSTRet se a TAGS nao estiver vazia */
                        strAux1 = imposto.getChildText("pFCPSTRet") != null ? String.valueOf(imposto.getChildText("pFCPSTRet")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("vBCSTRet"),
                                imposto.getChildText("vICMSSTRet"),
                                strAux1
                        };
                        iRetorno = fnConfigIcms60(valorImp);
                    }else if(str_imposto.equals("ICMS70")){
                        /* strAux1 e strAux2 recebem o valor de PFCP e PFCPST respectivamente se a TAGS nao estiverem vazias */
                        aliq = imposto.getChildText("pICMS");
                        strAux1 = imposto.getChildText("pFCP") != null ? String.valueOf(imposto.getChildText("pFCP")) : "";
                        strAux2 = imposto.getChildText("pFCPST") != null ? String.valueOf(imposto.getChildText("pFCPST")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("modBC"),
                                imposto.getChildText("pRedBC"),
                                aliq,
                                imposto.getChildText("modBCST"),
                                imposto.getChildText("pMVAST"),
                                imposto.getChildText("pRedBCST"),
                                imposto.getChildText("vBCST"),
                                imposto.getChildText("pICMSST"),
                                imposto.getChildText("vICMSDeson"),
                                imposto.getChildText("motDesICMS"),
                                strAux1,
                                strAux2
                        };
                        iRetorno = fnConfigIcms70(valorImp);
                    }else if(str_imposto.equals("ICMS90")){
                        /* strAux1 e strAux2 recebem o valor de PFCP e PFCPST respectivamente se a TAGS nao estiverem vazias */
                        aliq = imposto.getChildText("pICMS");
                        strAux1 = imposto.getChildText("pFCP") != null ? String.valueOf(imposto.getChildText("pFCP")) : "";
                        strAux2 = imposto.getChildText("pFCPST") != null ? String.valueOf(imposto.getChildText("pFCPST")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("modBC"),
                                imposto.getChildText("pRedBC"),
                                aliq,
                                imposto.getChildText("modBCST"),
                                imposto.getChildText("pMVAST"),
                                imposto.getChildText("pRedBCST"),
                                imposto.getChildText("vBCST"),
                                imposto.getChildText("pICMSST"),
                                imposto.getChildText("vICMSDeson"),
                                imposto.getChildText("motDesICMS"),
                                strAux1,
                                strAux2
                        };
                        iRetorno = fnConfigIcms90(valorImp);
                    }else if(str_imposto.equals("ICMSPart")){
                        aliq = imposto.getChildText("pICMS");
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("modBC"),
                                imposto.getChildText("pRedBC"),
                                aliq,
                                imposto.getChildText("modBCST"),
                                imposto.getChildText("pMVAST"),
                                imposto.getChildText("pRedBCST"),
                                imposto.getChildText("vBCST"),
                                imposto.getChildText("pICMSST"),
                                imposto.getChildText("pBCOp"),
                                imposto.getChildText("UFST")
                        };
                        iRetorno = fnConfigIcmsPart(valorImp);
                    }else if(str_imposto.equals("ICMSST")){
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("vBCSTRet"),
                                imposto.getChildText("vBCSTRet"),
                                imposto.getChildText("vICMSSTRet"),
                                imposto.getChildText("vBCSTDest"),
                                imposto.getChildText("vICMSSTDest")
                        };
                        iRetorno = fnConfigIcmsST(valorImp);
                    }else if(str_imposto.equals("ICMSSN101")){
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CSOSN"),
                                imposto.getChildText("pCredSN"),
                                imposto.getChildText("vCredICMSSN")
                        };
                        iRetorno = fnConfigIcmsSN101(valorImp);
                    }else if(str_imposto.equals("ICMSSN102")){
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CSOSN")
                        };
                        iRetorno = fnConfigIcmsSN102(valorImp);
                    }else if(str_imposto.equals("ICMSSN201")){
                        /* strAux1 recebe o valor de PFCPST se a TAGS nao estiver vazia */
                        aliq = imposto.getChildText("pICMS");
                        strAux1 = imposto.getChildText("pFCPST") != null ? String.valueOf(imposto.getChildText("pFCPST")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CSOSN"),
                                imposto.getChildText("modBCST"),
                                imposto.getChildText("pMVAST"),
                                imposto.getChildText("pRedBCST"),
                                imposto.getChildText("pICMSST"),
                                imposto.getChildText("pCredSN"),
                                imposto.getChildText("vCredICMSSN"),
                                strAux1
                        };
                        iRetorno = fnConfigIcmsSN201(valorImp);
                    }else if(str_imposto.equals("ICMSSN202")){
                        /* strAux1 recebe o valor de PFCPST se a TAGS nao estiver vazia */
                        aliq = imposto.getChildText("pICMS");
                        strAux1 = imposto.getChildText("pFCPST") != null ? String.valueOf(imposto.getChildText("pFCPST")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CSOSN"),
                                imposto.getChildText("modBCST"),
                                imposto.getChildText("pMVAST"),
                                imposto.getChildText("pRedBCST"),
                                imposto.getChildText("pICMSST"),
                                strAux1
                        };
                        iRetorno = fnConfigIcmsSN202(valorImp);
                    }else if(str_imposto.equals("ICMSSN500")){
                        /* strAux1 e strAux2 recebem o valor de PFCPSTRet e PST respectivamente se a TAGS nao estiverem vazias */
                        strAux1 = imposto.getChildText("pFCPSTRet") != null ? String.valueOf(imposto.getChildText("pFCPSTRet")) : "";
                        strAux2 = imposto.getChildText("pST") != null ? String.valueOf(imposto.getChildText("pST")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CSOSN"),
                                imposto.getChildText("vBCSTRet"),
                                imposto.getChildText("vICMSSTRet"),
                                strAux1,
                                strAux2
                        };
                        iRetorno = fnConfigIcmsSN500(valorImp);
                    }else if(str_imposto.equals("ICMSSN900")){
                        /* strAux1 recebe o valor de PFCPST se a TAGS nao estiver vazia */
                        aliq = imposto.getChildText("pICMS");
                        strAux1 = imposto.getChildText("pFCPST") != null ? String.valueOf(imposto.getChildText("pFCPST")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("modBC"),
                                imposto.getChildText("pRedBC"),
                                aliq,
                                imposto.getChildText("modBCST"),
                                imposto.getChildText("pMVAST"),
                                imposto.getChildText("pRedBCST"),
                                imposto.getChildText("vBCST"),
                                imposto.getChildText("pICMSST"),
                                imposto.getChildText("pCredSN"),
                                imposto.getChildText("vCredICMSSN"),
                                strAux1
                        };
                        iRetorno = fnConfigIcmsSN900(valorImp);
                    }else if(str_imposto.equals("PISALIQ")){
                        valorImp = new String[]{
                                imposto.getChildText("CST"),
                                imposto.getChildText("vBC"),
                                imposto.getChildText("pPIS"),
                                imposto.getChildText("vPIS")
                        };
                        iRetorno = fnConfigPisAliq(valorImp);
                    }else if(str_imposto.equals("PISNT")){
                        valorImp = new String[]{
                                imposto.getChildText("CST"),
                        };
                        fnConfigPisNT(valorImp);
                    }else if(str_imposto.equals("PISOutr")){
                        aliq = imposto.getChildText("vAliqProd");
                        valorImp = new String[]{
                                imposto.getChildText("CST"),
                                imposto.getChildText("vBC"),
                                imposto.getChildText("pPIS"),
                                imposto.getChildText("qBCProd"),
                                aliq,
                                imposto.getChildText("vPIS")
                        };
                        iRetorno = fnConfigPisOutr(valorImp);
                    }else if(str_imposto.equals("PISQtde")){
                        aliq = imposto.getChildText("vAliqProd");
                        valorImp = new String[]{
                                imposto.getChildText("CST"),
                                imposto.getChildText("qBCProd"),
                                aliq,
                                imposto.getChildText("vPIS")
                        };
                        iRetorno = fnConfigPisQtde(valorImp);
                    }else if(str_imposto.equals("PISST")){
                        aliq = imposto.getChildText("vAliqProd");
                        valorImp = new String[]{
                                imposto.getChildText("vBC"),
                                imposto.getChildText("pPIS"),
                                imposto.getChildText("qBCProd"),
                                aliq,
                                imposto.getChildText("vPIS")
                        };
                        iRetorno = fnConfigPisst(valorImp);
                    }else if(str_imposto.equals("COFINSAliq")){
                        aliq = imposto.getChildText("pCOFINS");
                        valorImp = new String[]{
                                imposto.getChildText("CST"),
                                imposto.getChildText("vBC"),
                                aliq,
                                imposto.getChildText("vCOFINS")
                        };
                        iRetorno = fnConfigCofinsAliq(valorImp);
                    }else if(str_imposto.equals("COFINSNT")){
                        valorImp = new String[]{
                                imposto.getChildText("CST"),
                        };
                        iRetorno = fnConfigCofinsNT(valorImp);
                    }else if(str_imposto.equals("COFINSOutr")){
                        aliq = imposto.getChildText("pCOFINS");
                        valorImp = new String[]{
                                imposto.getChildText("CST"),
                                imposto.getChildText("vBC"),
                                aliq,
                                imposto.getChildText("qBCProd"),
                                imposto.getChildText("vAliqProd"),
                                imposto.getChildText("vCOFINS")
                        };
                        iRetorno = fnConfigCofinsOutr(valorImp);
                    }else if(str_imposto.equals("COFINSQtde")){
                        aliq = imposto.getChildText("vAliqProd");
                        valorImp = new String[]{
                                imposto.getChildText("CST"),
                                imposto.getChildText("qBCProd"),
                                aliq,
                                imposto.getChildText("vCOFINS")
                        };
                        iRetorno = fnConfigCofinsQtde(valorImp);
                    }else if(str_imposto.equals("COFINSST")){
                        aliq = imposto.getChildText("vAliqProd");
                        valorImp = new String[]{
                                imposto.getChildText("vBC"),
                                imposto.getChildText("pPIS"),
                                imposto.getChildText("qBCProd"),
                                aliq,
                                imposto.getChildText("vPIS")
                        };
                        iRetorno = fnConfigCofinsst(valorImp);
                    }else if(str_imposto.equals("ISSQN")){
                        aliq = imposto.getChildText("vAliqProd");
                        valorImp = new String[]{
                                imposto.getChildText("vBC"),
                                aliq,
                                imposto.getChildText("vISSQN"),
                                imposto.getChildText("cMunFG"),
                                imposto.getChildText("cListServ"),
                                imposto.getChildText("vDeducao"),
                                imposto.getChildText("vOutro"),
                                imposto.getChildText("vDescIncond"),
                                imposto.getChildText("vDescCond"),
                                imposto.getChildText("vISSRet"),
                                imposto.getChildText("indISS"),
                                imposto.getChildText("cServico"),
                                imposto.getChildText("cMun"),
                                imposto.getChildText("cPais"),
                                imposto.getChildText("nProcesso"),
                                imposto.getChildText("indIncentivo")
                        };
                        iRetorno = fnConfigIssqn(valorImp);
                    }
                }

                // CEST must be exactly 7 characters; any other length is rejected with -120. When
                // the tag is absent, nothing is added. pszCEST becomes a chain of key=value pairs,
                // each ended by ";", for example "CEST=1234567;cEAN=7891234;".
                String pszCEST = eProd.getChildText("CEST",name);
                if(pszCEST==null){
                    pszCEST = "";
                }else if (pszCEST.length()!= 7){
                    throw new TelleviaException(-120, "TAG invalida encontrada");
                }else
                {
                    pszCEST = "CEST=" + pszCEST + ";";
                }

                // cEAN may have up to 14 characters. An empty tag passes and appends "cEAN=;",
                // while an absent tag appends nothing.
                String strcEAN =eProd.getChildText("cEAN",name);

                if(strcEAN==null){
                    strcEAN = "";
                }  else if (strcEAN.length()>14){
                    throw new TelleviaException(-120, "TAG invalida encontrada");
                }else{
                    pszCEST +=  "cEAN=" + strcEAN + ";";
                }

                // Same rule as cEAN: up to 14 characters, with an absent tag adding nothing.
                String strcEANTrib =eProd.getChildText("cEANTrib",name);

                if(strcEANTrib==null){
                    strcEANTrib = "";
                }  else if (strcEANTrib.length()>14){
                    throw new TelleviaException(-120, "TAG invalida encontrada");
                }else{
                    pszCEST +=  "cEANTrib=" + strcEANTrib + ";";
                }

                // The sale is registered only when the last recognized tax group returned 1,
                // because each branch overwrites iRetorno. If no group name matched, iRetorno is
                // still -1 and nothing is sold.
                if(iRetorno == 1){
                    iRetorno = fnVenderCompletoNFCePersistencia(aliq, eProd.getChildText("qCom",name), eProd.getChildText("vUnCom",name),
                            tipoDescAcre, descAcres, eProd.getChildText("cProd",name), eProd.getChildText("NCM",name),
                            eProd.getChildText("CFOP"), eProd.getChildText("uCom",name), eProd.getChildText("xProd",name), pszCEST);
                }
            }catch (Exception e){}
        }
        return iRetorno;
    }

    /**
     * Removes one item line from record "02" and saves. Requires note state 62.
     */
    public int fnCancelarItemNFCePersistencia(String pszNumItem){
        int iRetorno = -1;
        if(fnVerificarEstadoNota(62) != 1){
            iRetorno = fnVerificarEstadoNota(62);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para cancelar itens");
        }else{
            try{
                iRetorno = objPersistenciaAuxiliar.fnRemoverLinhaPersistencia("02",pszNumItem);
                // The save runs only when the removal returned 1.
                if (iRetorno == 1){
                    iRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia();
                }
            } catch (TelleviaException e){
                // Rethrown so the caller receives the original code and message.
                throw e;
            }
        }
        return iRetorno;
    }

    /**
     * Reduces the quantity of one item in record "02" and recomputes vProd and the tax bases from
     * the remaining quantity. Requires note state 63.
     */
    public int fnCancelarItemParcialNFCePersistencia(String pszNumItem, String pszQuant){
        int iRetorno = -1;
        if(fnVerificarEstadoNota(63) != 1){
            iRetorno = fnVerificarEstadoNota(63);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para cancelar itens parcialmente");
        } else if (fnTaVazio(pszNumItem)) {
            // An empty item number means the last item registered.
            pszNumItem = getContadorItens2String();
        }
        //Valida o numero do item enviado em pszNumItem
        int iNumItem = Integer.parseInt(pszNumItem);
        // Only the upper bound is checked. A non-numeric number fails in parseInt before this
        // line.
        if(iNumItem > getContadorItens()){
            iRetorno = -11;
            throw new TelleviaException(iRetorno, "pszNumItem e maior que o total de itens");
        } else
        try{
            double dbQtdAux = 0,
                    dbQuant = 0,
                    dbqCom = 0,
                    dbvUnCom = 0,
                    dbvProd = 0,
                    dbvDesc = 0,
                    dbvOutr = 0,
                    dbvBC = 0;

            pszQuant = fnTratarSeparadorDecimais(pszQuant);
            dbQuant = Double.valueOf((pszQuant));
            // "0", "00" and "000" pass the range check above and are mapped here to the last item,
            // like an empty number.
            if(fnTaVazio(pszNumItem)|| pszNumItem.equals("0") || pszNumItem.equals("00") || pszNumItem.equals("000")){pszNumItem = getContadorItens2String();}
            //Busca a quantidade atual no banco de dados
            String pszqCom = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszNumItem, "qCom");
            dbqCom = Double.valueOf(pszqCom);

            // pszQuant is the quantity to remove and must be strictly less than the current one.
            // Removing it all is rejected with -31; that case belongs to
            // fnCancelarItemNFCePersistencia.
            if(dbQuant >= dbqCom){
                throw new TelleviaException(-31, "Quantidade informada maior ou igual a existente na persistencia");
            }else{
                //Se passar pelo if, tira diferença da quantidade atual com a nova quantidade e altera a quantidade no banco de dados
                dbQtdAux = dbqCom - dbQuant;
                // The remaining quantity is stored with four decimals. For example, qCom 5 and
                // pszQuant 2 store 3.0000.
                pszQuant = fnFormatarValor("%.4f", dbQtdAux);

                //Inicia o processo de trazer do banco de dados os campos necessarios para realizar o calculo de valor total
                String pszvUnCom = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vUnCom");
                // A missing unit price leaves 0, so vProd becomes 0.00.
                if (!fnTaVazio(pszvUnCom)){ dbvUnCom = Double.valueOf(pszvUnCom); }

                // For example, 3 × 2.50 gives 7.50.
                dbvProd = dbQtdAux * dbvUnCom;
                //Trunca o valor do total do item com 2 casas decimais
                dbvProd = arredondarTruncar(dbvProd, 2);
                String pszvProd = fnFormatarValor("%.2f", dbvProd);
                //Altera o valor do item na persistencia para o novo valor
                iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "vProd", pszvProd);

                // qCom and qTrib are changed only after vProd was stored.
                if(iRetorno == 1){
                    //Altera quantidade toda no banco de dados
                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "qCom", pszQuant);
                    // qTrib receives the same remaining quantity as qCom.
                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "qTrib", pszQuant);

                    //Traz do banco os campos que faltam para fazer o calculo de base de calculo novamente
                    String pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vDesc");
                    if (!fnTaVazio(pszvDesc)){ dbvDesc = Double.valueOf(pszvDesc); }
                    String pszvOutr = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vOutro");
                    if (!fnTaVazio(pszvOutr)){ dbvOutr = Double.valueOf(pszvOutr); }

                    //vBC é o calculo para obter o valor para alterar nos impostos no banco de dados
                    dbvBC = dbvProd + dbvOutr - dbvDesc;
                    //Chama o metodo que altera o banco de acordo com o vBC obtido pelo cálculo acima
                    iRetorno = fnAtualizarImpostos(pszNumItem, dbvBC);
                    // The changes are saved only after the taxes were updated with code 1.
                    if(iRetorno == 1){
                        iRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia();
                    }
                }
            }
        }catch(TelleviaException e){
            // Rethrown so the caller receives the original code and message.
            throw e;
        }
        return iRetorno;
    }

}
