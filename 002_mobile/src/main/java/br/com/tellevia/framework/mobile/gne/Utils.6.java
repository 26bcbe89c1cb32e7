package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;

/**
 * Static helpers that copy values read through retornarValorTag into the configuration calls of an
 * NFCe object.
 */
public class Utils{

    /**
     * Reads the configured ICMS tax fields from the tag data and passes the first configured
     * group to the matching NFCe configuration method.
     */
    public static void fnProcuraImpostoGNE_ICMS(NFCe obj, String pszCargaTributaria){
        char[] szImpostoConfiguradoICMS00   = new char[2];
        char[] szImpostoConfiguradoICMS10   = new char[2];
        char[] szImpostoConfiguradoICMS20   = new char[2];
        char[] szImpostoConfiguradoICMS30   = new char[2];
        char[] szImpostoConfiguradoICMS40   = new char[2];
        char[] szImpostoConfiguradoICMS51   = new char[2];
        char[] szImpostoConfiguradoICMS60   = new char[2];
        char[] szImpostoConfiguradoICMS70   = new char[2];
        char[] szImpostoConfiguradoICMS90   = new char[2];
        char[] szImpostoConfiguradoICMSPART = new char[2];
        char[] szImpostoConfiguradoICMSST   = new char[2];
        char[] szImpostoConfiguradoICMSSN101= new char[2];
        char[] szImpostoConfiguradoICMSSN102= new char[2];
        char[] szImpostoConfiguradoICMSSN201= new char[2];
        char[] szImpostoConfiguradoICMSSN202= new char[2];
        char[] szImpostoConfiguradoICMSSN500= new char[2];
        char[] szImpostoConfiguradoICMSSN900= new char[2];
        // All seventeen probes are read before any branch runs, even though only the first
        // non-empty one is used. Each probe reads just the orig tag of its group, so a group
        // counts as configured exactly when its orig is non-blank. A group with other fields
        // filled but orig blank is skipped.
        retornarValorTag("IMPOSTO\\ICMS\\ICMS00\\orig",szImpostoConfiguradoICMS00,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\orig",szImpostoConfiguradoICMS10,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS20\\orig",szImpostoConfiguradoICMS20,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\orig",szImpostoConfiguradoICMS30,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS40\\orig",szImpostoConfiguradoICMS40,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\orig",szImpostoConfiguradoICMS51,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS60\\orig",szImpostoConfiguradoICMS60,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\orig",szImpostoConfiguradoICMS70,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\orig",szImpostoConfiguradoICMS90,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\orig",szImpostoConfiguradoICMSPART,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSST\\orig",szImpostoConfiguradoICMSST,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN101\\orig",szImpostoConfiguradoICMSSN101,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN102\\orig",szImpostoConfiguradoICMSSN102,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\orig",szImpostoConfiguradoICMSSN201,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\orig",szImpostoConfiguradoICMSSN202,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN500\\orig",szImpostoConfiguradoICMSSN500,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\orig",szImpostoConfiguradoICMSSN900,1);

        // Stays null until a branch fills it. Each branch sizes the array for its own group, so
        // its length and slot order are exactly what the matching fnConfig method receives.
        String pszValoresImpostoConfigurado[] = null;


        // The order of this else-if chain is the priority between groups, from ICMS00 first to
        // ICMSSN900 last. When several groups have orig set, only the first is sent and the rest
        // are ignored without any error. Reordering the branches changes which group wins.
        if(!String.valueOf(szImpostoConfiguradoICMS00).trim().isEmpty())
        {
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szmodBC[] = new char[20];
            pszValoresImpostoConfigurado = new String[4];
            // orig is read again into the wider buffer rather than taken from the 2-char probe, so
            // slot 0 is not cut to the probe's size.
            retornarValorTag("IMPOSTO\\ICMS\\ICMS00\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS00\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS00\\modBC",szmodBC,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBC).trim();
            // The caller's pszCargaTributaria is stored as given, without trim. It sits in slot 3
            // for ICMS00 and ICMS10, and in slot 4 for the groups that put pRedBC in slot 3.
            // ICMS30, ICMS40, ICMS60, ICMSST and SN101/102/201/202/500 do not pass it at all.
            pszValoresImpostoConfigurado[3] = pszCargaTributaria;
            // The catch rethrows the same TelleviaException unchanged, and other exceptions
            // propagate anyway, so this block does not change what the caller sees. If obj is
            // null, the call fails here, after all tag reads.
            try{
                obj.fnConfigIcms00(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if (!String.valueOf(szImpostoConfiguradoICMS10).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szmodBC[] = new char[20];
            char szmodBCST[] = new char[20];
            char szpMVAST[] = new char[20];
            char szpRedBCST[] = new char[20];
            char szvBCST[] = new char[20];
            char szpICMSST[] = new char[20];
            // ICMS10 keeps the four ICMS00 slots in the same order, then the ST fields modBCST,
            // pMVAST, pRedBCST, vBCST and pICMSST in slots 4 to 8.
            pszValoresImpostoConfigurado = new String[9];
            retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\modBC",szmodBC,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBC).trim();
            pszValoresImpostoConfigurado[3] = pszCargaTributaria;
            retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\modBCST",szmodBCST,1);
            pszValoresImpostoConfigurado[4] = String.valueOf(szmodBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\pMVAST",szpMVAST,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szpMVAST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\pRedBCST",szpRedBCST,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpRedBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\vBCST",szvBCST,1);
            pszValoresImpostoConfigurado[7] = String.valueOf(szvBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\pICMSST",szpICMSST,1);
            pszValoresImpostoConfigurado[8] = String.valueOf(szpICMSST).trim();
            try{
                obj.fnConfigIcms10(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMS20).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szmodBC[] = new char[20];
            char szpRedBC[] = new char[20];
            char szvICMSDeson[] = new char[20];
            char szmotDesICMS[] = new char[20];
            // ICMS20 puts pRedBC in slot 3, which moves the tax load to slot 4. The desoneração
            // fields follow in slots 5 and 6.
            pszValoresImpostoConfigurado = new String[7];
            retornarValorTag("IMPOSTO\\ICMS\\ICMS20\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] =  String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS20\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS20\\modBC",szmodBC,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBC).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS20\\pRedBC",szpRedBC,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpRedBC).trim();
            pszValoresImpostoConfigurado[4] = pszCargaTributaria;
            retornarValorTag("IMPOSTO\\ICMS\\ICMS20\\vICMSDeson",szvICMSDeson,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szvICMSDeson).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS20\\motDesICMS",szmotDesICMS,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szmotDesICMS).trim();
            try{
                obj.fnConfigIcms20(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMS30).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szmodBCST[] = new char[20];
            char szpMVAST[] = new char[20];
            char szpRedBCST[] = new char[20];
            char szvBCST[] = new char[20];
            char szpICMSST[] = new char[20];
            char szvICMSDeson[] = new char[20];
            char szmotDesICMS[] = new char[20];
            // ICMS30 has no modBC, pRedBC or tax load, so its ST fields start at slot 2 rather
            // than slot 4 as in ICMS10. The two desoneração fields close the array at slots 7 and
            // 8.
            pszValoresImpostoConfigurado = new String[9];
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\modBCST",szmodBCST,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\pMVAST",szpMVAST,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpMVAST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\pRedBCST",szpRedBCST,1);
            pszValoresImpostoConfigurado[4] = String.valueOf(szpRedBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\vBCST",szvBCST,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szvBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\pICMSST",szpICMSST,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpICMSST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\vICMSDeson",szvICMSDeson,1);
            pszValoresImpostoConfigurado[7] = String.valueOf(szvICMSDeson).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\motDesICMS",szmotDesICMS,1);
            pszValoresImpostoConfigurado[8] = String.valueOf(szmotDesICMS).trim();
            try{
                obj.fnConfigIcms30(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMS40).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szvICMSDeson[] = new char[20];
            char szmotDesICMS[] = new char[20];
            // ICMS40 sends only orig, CST and the two desoneração fields. It has no base or rate
            // fields and no tax load.
            pszValoresImpostoConfigurado = new String[4];
            retornarValorTag("IMPOSTO\\ICMS\\ICMS40\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS40\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS40\\vICMSDeson",szvICMSDeson,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szvICMSDeson).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS40\\motDesICMS",szmotDesICMS,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szmotDesICMS).trim();
            try{
                obj.fnConfigIcms40(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMS51).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szmodBC[] = new char[20];
            char szpRedBC[] = new char[20];
            char szvICMSOp[] = new char[20];
            char szpDif[] = new char[20];
            char vICMSDif[] = new char[20];
            // ICMS51 follows the ICMS20 head, with the tax load in slot 4. It is followed by
            // vICMSOp, pDif and vICMSDif in slots 5 to 7.
            pszValoresImpostoConfigurado = new String[8];
            retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\modBC",szmodBC,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBC).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\pRedBC",szpRedBC,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpRedBC).trim();
            pszValoresImpostoConfigurado[4] = pszCargaTributaria;
            retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\vICMSOp",szvICMSOp,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szvICMSOp).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\pDif",szpDif,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpDif).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\vICMSDif",vICMSDif,1);
            pszValoresImpostoConfigurado[7] = String.valueOf(vICMSDif).trim();
            try{
                obj.fnConfigIcms51(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMS60).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szvBCSTRet[] = new char[20];
            char szvICMSSTRet[] = new char[20];
            // This layout matches ICMSSN500 slot for slot, except that slot 1 holds CST here and
            // CSOSN there.
            pszValoresImpostoConfigurado = new String[4];
            retornarValorTag("IMPOSTO\\ICMS\\ICMS60\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS60\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS60\\vBCSTRet",szvBCSTRet,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szvBCSTRet).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS60\\vICMSSTRet",szvICMSSTRet,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szvICMSSTRet).trim();
            try{
                obj.fnConfigIcms60(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMS70).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szmodBC[] = new char[20];
            char szpRedBC[] = new char[20];
            char szmodBCST[] = new char[20];
            char szpMVAST[] = new char[20];
            char szpRedBCST[] = new char[20];
            char szvBCST[] = new char[20];
            char szpICMSST[] = new char[20];
            char szvICMSDeson[] = new char[20];
            char szmotDesICMS[] = new char[20];
            // ICMS70 and ICMS90 build the same 12-slot layout from the same tag names, so a change
            // to one usually needs the same change in the other. The tax load is in slot 4, the ST
            // fields are in slots 5 to 9, and desoneração is in slots 10 and 11.
            pszValoresImpostoConfigurado = new String[12];
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\modBC",szmodBC,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBC).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\pRedBC",szpRedBC,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpRedBC).trim();
            pszValoresImpostoConfigurado[4] = pszCargaTributaria;
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\modBCST",szmodBCST,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szmodBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\pMVAST",szpMVAST,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpMVAST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\pRedBCST",szpRedBCST,1);
            pszValoresImpostoConfigurado[7] = String.valueOf(szpRedBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\vBCST",szvBCST,1);
            pszValoresImpostoConfigurado[8] = String.valueOf(szvBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\pICMSST",szpICMSST,1);
            pszValoresImpostoConfigurado[9] = String.valueOf(szpICMSST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\vICMSDeson",szvICMSDeson,1);
            pszValoresImpostoConfigurado[10] = String.valueOf(szvICMSDeson).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\motDesICMS",szmotDesICMS,1);
            pszValoresImpostoConfigurado[11] = String.valueOf(szmotDesICMS).trim();
            try{
                obj.fnConfigIcms70(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMS90).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szmodBC[] = new char[20];
            char szpRedBC[] = new char[20];
            char szmodBCST[] = new char[20];
            char szpMVAST[] = new char[20];
            char szpRedBCST[] = new char[20];
            char szvBCST[] = new char[20];
            char szpICMSST[] = new char[20];
            char szvICMSDeson[] = new char[20];
            char szmotDesICMS[] = new char[20];
            // Same 12-slot layout as ICMS70. Only the tag group and the target method differ.
            pszValoresImpostoConfigurado = new String[12];
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\modBC",szmodBC,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBC).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\pRedBC",szpRedBC,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpRedBC).trim();
            pszValoresImpostoConfigurado[4] = pszCargaTributaria;
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\modBCST",szmodBCST,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szmodBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\pMVAST",szpMVAST,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpMVAST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\pRedBCST",szpRedBCST,1);
            pszValoresImpostoConfigurado[7] = String.valueOf(szpRedBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\vBCST",szvBCST,1);
            pszValoresImpostoConfigurado[8] = String.valueOf(szvBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\pICMSST",szpICMSST,1);
            pszValoresImpostoConfigurado[9] = String.valueOf(szpICMSST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\vICMSDeson",szvICMSDeson,1);
            pszValoresImpostoConfigurado[10] = String.valueOf(szvICMSDeson).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\motDesICMS",szmotDesICMS,1);
            pszValoresImpostoConfigurado[11] = String.valueOf(szmotDesICMS).trim();
            try{
                obj.fnConfigIcms90(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMSPART).trim().isEmpty()){
            // The tag group is spelled "ICMSPart" here and in the probe. Both paths have to stay
            // identical for the probe to select this branch.
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szmodBC[] = new char[20];
            char szpRedBC[] = new char[20];
            char szmodBCST[] = new char[20];
            char szpMVAST[] = new char[20];
            char szpRedBCST[] = new char[20];
            char szvBCST[] = new char[20];
            char szpICMSST[] = new char[20];
            char szpBCOp[] = new char[20];
            char szUFST[] = new char[20];
            // ICMSPart shares slots 0 to 9 with ICMS70 and ICMS90. Slots 10 and 11 carry pBCOp and
            // UFST instead of the desoneração fields.
            pszValoresImpostoConfigurado = new String[12];
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\modBC",szmodBC,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBC).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\pRedBC",szpRedBC,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpRedBC).trim();
            pszValoresImpostoConfigurado[4] = pszCargaTributaria;
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\modBCST",szmodBCST,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szmodBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\pMVAST",szpMVAST,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpMVAST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\pRedBCST",szpRedBCST,1);
            pszValoresImpostoConfigurado[7] = String.valueOf(szpRedBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\vBCST",szvBCST,1);
            pszValoresImpostoConfigurado[8] = String.valueOf(szvBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\pICMSST",szpICMSST,1);
            pszValoresImpostoConfigurado[9] = String.valueOf(szpICMSST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\pBCOp",szpBCOp,1);
            pszValoresImpostoConfigurado[10] = String.valueOf(szpBCOp).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\UFST",szUFST,1);
            pszValoresImpostoConfigurado[11] = String.valueOf(szUFST).trim();
            try{
                obj.fnConfigIcmsPart(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMSST).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szvBCSTRet[] = new char[20];
            char szvICMSSTRet[] = new char[20];
            char szvBCSTDest[] = new char[20];
            char szvICMSSTDest[] = new char[20];
            // ICMSST sends six slots with no tax load: orig, CST, then the retained and
            // destination ST base and value pairs.
            pszValoresImpostoConfigurado = new String[6];
            retornarValorTag("IMPOSTO\\ICMS\\ICMSST\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSST\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSST\\vBCSTRet",szvBCSTRet,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szvBCSTRet).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSST\\vICMSSTRet",szvICMSSTRet,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szvICMSSTRet).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSST\\vBCSTDest",szvBCSTDest,1);
            pszValoresImpostoConfigurado[4] = String.valueOf(szvBCSTDest).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSST\\vICMSSTDest",szvICMSSTDest,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szvICMSSTDest).trim();
            try{
                obj.fnConfigIcmsST(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMSSN101).trim().isEmpty()){
            // In the Simples Nacional groups, slot 1 carries CSOSN where the other groups carry
            // CST. SN101 adds only the credit rate and credit value.
            char szorig[] = new char[20];
            char szCSOSN[] = new char[20];
            char szpCredSN[] = new char[20];
            char szvCredICMSSN[] = new char[20];
            pszValoresImpostoConfigurado = new String[4];
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN101\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN101\\CSOSN",szCSOSN,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCSOSN).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN101\\pCredSN",szpCredSN,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szpCredSN).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN101\\vCredICMSSN",szvCredICMSSN,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szvCredICMSSN).trim();
            try{
                obj.fnConfigIcmsSN101(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMSSN102).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCSOSN[] = new char[20];
            // SN102 is the smallest group: just orig and CSOSN, with no values and no tax load.
            pszValoresImpostoConfigurado = new String[2];
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN102\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN",szCSOSN,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCSOSN).trim();
            try{
                obj.fnConfigIcmsSN102(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMSSN201).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCSOSN[] = new char[20];
            char szmodBCST[] = new char[20];
            char szpMVAST[] = new char[20];
            char szpRedBCST[] = new char[20];
            char szvBCST[] = new char[20];
            char szpICMSST[] = new char[20];
            char szpCredSN[] = new char[20];
            char szvCredICMSSN[] = new char[20];
            // SN201 uses the SN202 layout in slots 0 to 6 and adds pCredSN and vCredICMSSN in
            // slots 7 and 8.
            pszValoresImpostoConfigurado = new String[9];
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\CSOSN",szCSOSN,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCSOSN).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\modBCST",szmodBCST,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\pMVAST",szpMVAST,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpMVAST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\pRedBCST",szpRedBCST,1);
            pszValoresImpostoConfigurado[4] = String.valueOf(szpRedBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\vBCST",szvBCST,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szvBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\pICMSST",szpICMSST,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpICMSST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\pCredSN",szpCredSN,1);
            pszValoresImpostoConfigurado[7] = String.valueOf(szpCredSN).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\vCredICMSSN",szvCredICMSSN,1);
            pszValoresImpostoConfigurado[8] = String.valueOf(szvCredICMSSN).trim();
            try{
                obj.fnConfigIcmsSN201(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMSSN202).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCSOSN[] = new char[20];
            char szmodBCST[] = new char[20];
            char szpMVAST[] = new char[20];
            char szpRedBCST[] = new char[20];
            char szvBCST[] = new char[20];
            char szpICMSST[] = new char[20];
            // SN202 has the ST fields in slots 2 to 6 and no tax load.
            pszValoresImpostoConfigurado = new String[7];
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\CSOSN",szCSOSN,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCSOSN).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\modBCST",szmodBCST,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\pMVAST",szpMVAST,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpMVAST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\pRedBCST",szpRedBCST,1);
            pszValoresImpostoConfigurado[4] = String.valueOf(szpRedBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\vBCST",szvBCST,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szvBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\pICMSST",szpICMSST,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpICMSST).trim();
            try{
                obj.fnConfigIcmsSN202(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMSSN500).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCSOSN[] = new char[20];
            char szvBCSTRet[] = new char[20];
            char szvICMSSTRet[] = new char[20];
            // Same layout as ICMS60, with CSOSN in slot 1.
            pszValoresImpostoConfigurado = new String[4];
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN500\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN500\\CSOSN",szCSOSN,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCSOSN).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN500\\vBCSTRet",szvBCSTRet,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szvBCSTRet).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSTRet",szvICMSSTRet,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szvICMSSTRet).trim();
            try{
                obj.fnConfigIcmsSN500(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMSSN900).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCSOSN[] = new char[20];
            char szmodBC[] = new char[20];
            char szpRedBC[] = new char[20];
            char szmodBCST[] = new char[20];
            char szpMVAST[] = new char[20];
            char szpRedBCST[] = new char[20];
            char szvBCST[] = new char[20];
            char szpICMSST[] = new char[20];
            char szpCredSN[] = new char[20];
            char szvCredICMSSN[] = new char[20];
            // SN900 mirrors the ICMS90 layout through slot 9, including the tax load at slot 4.
            // Slots 10 and 11 carry pCredSN and vCredICMSSN instead of the desoneração fields.
            pszValoresImpostoConfigurado = new String[12];
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\CSOSN",szCSOSN,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCSOSN).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\modBC",szmodBC,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBC).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\pRedBC",szpRedBC,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpRedBC).trim();
            pszValoresImpostoConfigurado[4] = pszCargaTributaria;
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\modBCST",szmodBCST,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szmodBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\pMVAST",szpMVAST,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpMVAST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\pRedBCST",szpRedBCST,1);
            pszValoresImpostoConfigurado[7] = String.valueOf(szpRedBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\vBCST",szvBCST,1);
            pszValoresImpostoConfigurado[8] = String.valueOf(szvBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\pICMSST",szpICMSST,1);
            pszValoresImpostoConfigurado[9] = String.valueOf(szpICMSST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\pCredSN",szpCredSN,1);
            pszValoresImpostoConfigurado[10] = String.valueOf(szpCredSN).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\vCredICMSSN",szvCredICMSSN,1);
            pszValoresImpostoConfigurado[11] = String.valueOf(szvCredICMSSN).trim();
            try{
                obj.fnConfigIcmsSN900(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else{
            // Reached only when every probed orig trims to empty. The exception is thrown before
            // obj is used, so a null obj still yields this TelleviaException with code -1 rather
            // than a NullPointerException.
            throw new TelleviaException(-1, "Impossivel realizar a venda sem nenhum imposto configurado.");
        }
    }

}
