package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Each fnConfig method follows the same order: note state check, required-field check,
 * fnTratarSeparadorDecimais on the values (in most methods), length check through
 * fnValidarParametro, then one call to setImpostoICMS or setImpostoPIS. Success always returns 1.
 * Every rejection by the method's own checks is a thrown TelleviaException, never a return code.
 */
public class NFCe extends Utils
{

    /*
     * <pszOrig>D_CERQUILHA<</pszCST>D_CERQUILHA<</pszvBCSTRet>D_CERQUILHA<</pszvICMSSTRet>D_CERQUILHA<</pszvBCSTDest>D_CERQUILHA<</pszvICMSSTDest>
     * */

    public int fnConfigIcmsST(String valor[]) {
        int iRetorno = -1;
        // 21 is the note state these calls require. Any result of fnVerificarEstadoNota other than
        // 1 aborts before valor is touched, so a wrong state is reported even when valor is null.
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1) {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException("NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // Only indices 0 to 5 are tested, so valor needs at least six entries. A shorter array
            // fails with ArrayIndexOutOfBoundsException, which is not a TelleviaException and goes
            // past the catch below unchanged.
            if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) || fnTaVazio(valor[2]) ||
                fnTaVazio(valor[3]) || fnTaVazio(valor[4]) || fnTaVazio(valor[5]))  {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSST");
            }

            // Values are rewritten in place, so the caller's array holds the rewritten strings
            // afterwards, even when validation then fails. Because this runs first, the lengths
            // checked below are those of the rewritten values.
            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            // tag, maximo_array and minimo_array line up with valor by position. valor[i] is
            // stored under tag[i], and its limits sit at index i of both arrays. A field that is
            // added or moved must change all three at the same index.
            String tag[]  = {"pszOrig","pszCST","pszvBCSTRet","pszvICMSSTRet","pszvBCSTDest","pszvICMSSTDest"};
            int[] maximo_array  = {1, 2, 16, 16, 16, 16};
            int[] minimo_array  = {1, 2, 1, 1, 1, 1};

            // Any result other than 1 is a failure. The call is repeated to obtain the code
            // carried in the exception.
            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMSST");
            }

            // Entry 0 names the group and each later entry pairs a tag with its value. With six
            // tags the array has seven entries: "pszImpostoICMS" + D_CERQUILHA + "ICMSST", then
            // "pszOrig" + D_CERQUILHA + valor[0], through "pszvICMSSTDest" + D_CERQUILHA +
            // valor[5]. Only the first tag.length values go into this array. Any extra entries in
            // valor are normalized but not copied.
            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++){
                if (i == 0){
                    pszDadosPersistencia[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSST";
                }else {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            // This is the only call that passes data on, and it comes after every check. A
            // rejected call therefore stores nothing through this method.
            setImpostoICMS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e) {
            throw e;
        }

    }

    /*
     * <pszOrig>D_CERQUILHA<</pszCSOSN>D_CERQUILHA<</pszpCredSN>D_CERQUILHA<</pszvCredICMSSN>
     * */

    public int fnConfigIcmsSN101(String valor[]) {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1) {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // valor needs at least four entries, in the order of tag below.
            if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) || fnTaVazio(valor[2]) || fnTaVazio(valor[3])) 
            {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN101");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            String tag[]  = {"pszOrig","pszCSOSN","pszpCredSN","pszvCredICMSSN"};
            // Equal minimum and maximum fix the length: pszOrig is exactly 1 character and
            // pszCSOSN exactly 3.
            int[] maximo_array  = {1, 3, 8, 16};
            int[] minimo_array  = {1, 3, 1, 1};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMSSN101");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN101";
                }else
                {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoICMS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e) {
            throw e;
        }
    }

    /*
     * <pszOrig>D_CERQUILHA<</pszCSOSN>
     * */

    public int fnConfigIcmsSN102(String valor[]) {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1) {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) )
            {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN102");
            }

            // Unlike most methods here, these values skip fnTratarSeparadorDecimais and are
            // validated and stored exactly as passed.
            String tag[]  = {"pszOrig","pszCSOSN"};
            int[] maximo_array  = {1, 3};
            int[] minimo_array  = {1, 3};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException("Erro ao validar parametros de ICMSSN102");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN102";
                }else
                {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoICMS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /*
     * <pszOrig>D_CERQUILHA<</pszCSOSN>D_CERQUILHA<</pszModBCST>D_CERQUILHA<</pszpMVAST>D_CERQUILHA<</pszpRedBCST>D_CERQUILHA<</pszpICMSST>D_CERQUILHA<</pszpCredSN>D_CERQUILHA<</pszvCredICMSSN>D_CERQUILHA<</pszpFCPST>
     * */

    public int fnConfigIcmsSN201(String valor[]) {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1) {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // Required here are orig, CSOSN, modBCST, pICMSST (index 5) and pCredSN (index 6).
            // Indices 3, 4 and 7 are left to fnValidarParametro. valor still needs nine entries,
            // because the persistence loop reads valor[8].
            if (fnTaVazio(valor[0]) ||  fnTaVazio(valor[1]) ||  fnTaVazio(valor[2]) ||  fnTaVazio(valor[5]) ||  fnTaVazio(valor[6]) ) 
            {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN201");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            String tag[]  = {"pszOrig","pszCSOSN","pszModBCST","pszpMVAST","pszpRedBCST","pszpICMSST","pszpCredSN","pszvCredICMSSN","pszpFCPST"};
            int[] maximo_array  = {1, 3, 1, 8, 8, 8, 8, 16, 8};
            // pszpFCPST, the last field, is the only one with a minimum length of 0.
            int[] minimo_array  = {1, 3, 1, 1, 1, 1, 1, 1, 0};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMSSN201");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++){
                if (i == 0){
                    pszDadosPersistencia[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN201";
                }else{
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoICMS(pszDadosPersistencia);
            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /*
     * <pszOrig>D_CERQUILHA<</pszCSOSN>D_CERQUILHA<</pszModBCST>D_CERQUILHA<</pszpMVAST>D_CERQUILHA<</pszpRedBCST>D_CERQUILHA<</pszvBCST>D_CERQUILHA<</pszpICMSST>D_CERQUILHA<</pszpFCPST>
     * */

    public int fnConfigIcmsSN202(String valor[]) {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1)
        {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // In this layout indices 5 and 6 are pszvBCST and pszpICMSST, which are not the same
            // tags as in fnConfigIcmsSN201. valor needs eight entries.
            if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) ||  fnTaVazio(valor[2]) ||  fnTaVazio(valor[5]) ||  fnTaVazio(valor[6]) )
            {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN202");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            String tag[]  = {"pszOrig","pszCSOSN","pszModBCST","pszpMVAST","pszpRedBCST","pszvBCST","pszpICMSST","pszpFCPST"};
            int[] maximo_array  = {1, 3, 1, 8, 8, 16, 8, 8};
            int[] minimo_array  = {1, 3, 1, 1, 1, 1, 1, 0};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMSSN202");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++){
                if (i == 0){
                    pszDadosPersistencia[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN202";
                }else {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoICMS(pszDadosPersistencia);
            return 1;
        }
        catch(TelleviaException e) {
            throw e;
        }
    }

    /*
     * <pszOrig>D_CERQUILHA<</pszCSOSN>D_CERQUILHA<</pszvBCSTRet>D_CERQUILHA<</pszvICMSSTRet>D_CERQUILHA<</pszpFCPSTRet>D_CERQUILHA<</pszpST>D_CERQUILHA<</pszvICMSSubstituto>D_CERQUILHA<</pszpRedBCEfet>D_CERQUILHA<</pszvBCEfet>D_CERQUILHA<</pszpICMSEfet>D_CERQUILHA<</pszvICMSEfet>
     * */

    public int fnConfigIcmsSN500(String valor[]) {

        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1)
        {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // Only orig and CSOSN must be filled; the other fields face only the length limits
            // below. valor needs eleven entries, since all eleven are stored.
            if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) ) 
            {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN500");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            String tag[]  = {"pszOrig","pszCSOSN","pszvBCSTRet","pszvICMSSTRet","pszpFCPSTRet","pszpST","pszvICMSSubstituto","pszpRedBCEfet","pszvBCEfet","pszpICMSEfet","pszvICMSEfet"};
            int[] maximo_array  = {1, 3, 13, 13, 8, 8, 13, 8, 16, 8, 16};
            int[] minimo_array  = {1, 3, 1, 1, 0, 0, 1, 0, 0, 0, 0};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1) 
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMSSN500");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN500";
                }else {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoICMS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e) {
            throw e;
        }
    }

    /*
     * <pszOrig>D_CERQUILHA<</pszCSOSN>D_CERQUILHA<</pszModBC>D_CERQUILHA<</pszpRedBC>D_CERQUILHA<</pszpICMS>D_CERQUILHA<</pszModBCST>D_CERQUILHA<</pszpMVAST>D_CERQUILHA<</pszpRedBCST>D_CERQUILHA<</pszvBCST>D_CERQUILHA<</pszpICMSST>D_CERQUILHA<</pszpCredSN>D_CERQUILHA<</pszvCredICMSSN>D_CERQUILHA<</pszpFCPST>
     * */

    public int fnConfigIcmsSN900(String valor[]) {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1)
        {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // These pair rules run before the orig/CSOSN check, so a call that breaks both reports
            // the pair rule. By index: 2 (pszModBC) needs 4 (pszpICMS); 5 (pszModBCST) needs 8
            // (pszvBCST) and 9 (pszpICMSST); 10 (pszpCredSN) needs 11 (pszvCredICMSSN). The rules
            // work one way only, so a filled pszpICMS with an empty pszModBC passes here. valor
            // must have thirteen entries.
            if(!fnTaVazio(valor[2]))
            {
                if(fnTaVazio(valor[4]))
                {
                    throw new TelleviaException(-99, "Se a tag modBC for preenchida, a tag pICMS tambem deve ser preenchida");
                }
            }

            if(!fnTaVazio(valor[5]))
            {
                if(fnTaVazio(valor[8]) || fnTaVazio(valor[9]))
                {
                    throw new TelleviaException(-99, "Se a tag modBCST for preenchida, as tags vBCST e pICMSST tambem devem ser preenchidas");
                }
            }

            if(!fnTaVazio(valor[10]))
            {
                if(fnTaVazio(valor[11]))
                {
                    throw new TelleviaException(-99, "Quando pCredSN for preenchido, vCredICMSSN tambem deve ser preenchido");
                }
            }

            if (fnTaVazio(valor[0]) || fnTaVazio(valor[1])) 
            {
                throw new TelleviaException(-99, "Tag orig e CST sempre devem ser preenchidas");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            String tag[]  = {"pszOrig","pszCSOSN","pszModBC","pszpRedBC","pszpICMS","pszModBCST","pszpMVAST","pszpRedBCST","pszvBCST","pszpICMSST","pszpCredSN","pszvCredICMSSN","pszpFCPST"};
            int[] maximo_array  = {1, 3, 1, 8, 8, 1, 8, 8, 8, 16, 8, 16, 8};
            int[] minimo_array  = {1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMSSN900");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN900";
                }else
                {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoICMS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /*
     * <pszCST>D_CERQUILHA<</pszpPIS>
     * */

    public int fnConfigPisAliq(String valor[])  {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1)
        {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            if (fnTaVazio(valor[0]) || fnTaVazio(valor[1])) 
            {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISAliq");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            // pszCST is exactly 2 characters. pszpPIS may have up to 6 characters after separator
            // handling.
            String tag[]  = {"pszCST","pszpPIS"};
            int[] maximo_array  = {2, 6};
            int[] minimo_array  = {2, 1};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException("Erro ao validar parametros de PISAliq");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoPIS" + D_CERQUILHA + "PISAliq";
                }else
                {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoPIS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /*
     * <pszCST>D_CERQUILHA<</pszvAliqProd>
     * */

    public int fnConfigPisQtde(String valor[]) {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if (fnVerificarEstadoNota(iEstadoIniciado) != 1)
        {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            if (fnTaVazio(valor[0]) || fnTaVazio(valor[1])) 
            {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISQtde");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            String tag[]  = {"pszCST","pszvAliqProd"};
            int[] maximo_array  = {2, 14};
            int[] minimo_array  = {2, 1};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de PISQtde");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoPIS" + D_CERQUILHA + "PISQtde";
                }else
                {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoPIS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /*
     * <pszCST>
     * */

    public int fnConfigPisNT(String valor[]) {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if (fnVerificarEstadoNota(iEstadoIniciado) != 1)
        {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try {

            if (fnTaVazio(valor[0]))
            {
                throw new TelleviaException(-99 , "Quantidade de parametros informados e invalido para PISNT");
            }

            // The CST is validated and stored as passed, without fnTratarSeparadorDecimais.
            String tag[]  = {"pszCST"};
            int[] maximo_array  = {2};
            int[] minimo_array  = {2};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1) {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de PISNT");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoPIS" + D_CERQUILHA + "PISNT";
                }else
                {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoPIS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /*
     * <pszCST>D_CERQUILHA<</pszpPIS>D_CERQUILHA<</pszvAliqProd>
     * */

    public int fnConfigPisOutr(String valor[]) {

        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1) {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // pPIS and vAliqProd may not both be filled
            if (fnTaVazio(valor[0])  || (!fnTaVazio(valor[1]) && !fnTaVazio(valor[2])))
            {
                throw new TelleviaException(-99 , "Quantidade de parametros informados e invalido para PISOutr");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            // Both rates have a minimum of 0, so a CST alone passes. Together with the check
            // above, at most one of pszpPIS and pszvAliqProd is filled.
            String tag[]  = {"pszCST", "pszpPIS", "pszvAliqProd"};
            int[] maximo_array  = {2, 6, 14};
            int[] minimo_array  = {2, 0, 0};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de PISOutr");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoPIS" + D_CERQUILHA + "PISOutr";
                }else
                {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoPIS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /*
     * <pszCST>
     * */

    public int fnConfigPissn(String valor[]) {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1)
        {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // Only valor[0] is stored. Later entries still pass through fnTratarSeparadorDecimais
            // and fnValidarParametro.
            if (fnTaVazio(valor[0])) 
            {
                throw new TelleviaException(-99 , "Quantidade de parametros informados e invalido para PISSN");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            String tag[]  = {"pszCST"};
            int[] maximo_array  = {2};
            int[] minimo_array  = {2};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de PISSN");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1; i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoPIS" + D_CERQUILHA + "PISSN";
                }else {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoPIS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

}
