package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Each fnConfig method validates the positional parameters of one tax group and stores them in
 * memory as tag#value entries, headed by a group entry. Every method requires the note to be in
 * state 21 first.
 */
public class NFCe extends Utils {


    /*
    *----------------------------------------------
    *
    * Funcoes de Configuracao de Impostos
    * Cada grupo de impostos possui uma funcao publica que devera ser
    * chamada pelo usuario, estas funcoes salvam em memoria os
    * parametros das tags do grupo de imposto.
    *
    * Para todas as funcoes, o argumento valor eh
    * unidimensional de String, sendo os vetores posicionais
    * utilizados de acordo com o tipo de imposto e as tags listadas
    * em cada funcao
    *
    *------------------------
    * fnConfigPisst - Configura o imposto PISST
    ***CST**
    * Tag: pPIS
    * Tipo de dado: N 1-8
    * Obs.: - Valor percentual para cálculo do PIS ou quantidade de casas decimais da informação do valor unitário de tributação para o PIS.
    *
    * Tag: vAliqProd
    * Tipo de dado: N 1-16
    * Obs: - Alíquota do PIS em reais
    * */
    public int fnConfigPisst( String[] valor ){
        // On success this returns 1. Every failure path throws, so -1 is never returned.
        int iRetorno = -1;

        // Tax configuration requires the note to be in state 21. The status is queried a second
        // time so that the exception carries the actual status code.
        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // At least one of pPIS and vAliqProd must be filled. The call fails only when both are
            // empty, so either one alone is accepted. Index 1 is read even when index 0 is filled,
            // so valor needs at least two entries or an ArrayIndexOutOfBoundsException escapes
            // instead of a TelleviaException.
            if( (fnTaVazio(valor[0])) && (fnTaVazio(valor[1])))
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para PISST");

            //Ajustando parametros para validacao
            for(int i = 0; i<valor.length;i++)
                valor[i] = fnTratarSeparadorDecimais(valor[i]);

            // tag, minimo_array and maximo_array are parallel to valor by index. Reordering any
            // one of them shifts which value is checked against which limits and under which tag
            // it is persisted.
            String [] tag = {"pszpPIS", "pszvAliqProd"};
            int [] maximo_array = {8,16};
            int [] minimo_array = {1,1};

            // Any result other than 1 aborts before anything is stored in memory. The validation
            // is run again so that the exception carries its return code.
            if(fnValidarParametro(tag,valor,minimo_array,maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de PISST");
            }
            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            // Slot 0 is a header entry whose key names the stored group and whose value names the
            // tax variant. Slots 1..n follow tag order, so the array is one longer than tag. A
            // null parameter is written as an empty value after the separator.
            for (int i = 0; i < tag.length+1; i++)
            {
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoPISST" + D_CERQUILHA + "PISST";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + (valor[i-1] == null ? "" : valor[i-1]);
            }

            //Setando parametros passados na RAM
            setImpostoPISST(pszDadosPersistencia);
            // Reached only after setImpostoPISST has stored the entries; any earlier failure has
            // already thrown.
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {
            // Only TelleviaException is caught, and it is rethrown unchanged. Runtime exceptions
            // from indexing or parsing pass through untouched.
            throw e;
        }

        return iRetorno;
    }//fnConfigPisst

    /*
     * fnConfigCofinsAliq - Configura o imposto COFINSAliq
     * ** CST **
     * Tag: CST
     * Tipo de dado: N 2
     * Obs: - Código de Situação Tributária da COFINS:
     *
     * Tag: pCOFINS
     * Tipo de dado: N 1-6
     * Obs: - Alíquota da COFINS (em percentual)
     * */
    public int fnConfigCofinsAliq( String[] valor ){
        int iRetorno = -1;

        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // Both CST and pCOFINS are required here, unlike PISST and COFINSST, where either
            // field is enough.
            if( fnTaVazio(valor[0]) || fnTaVazio(valor[1]) )
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para COFINSAliq");

            //Ajustando parametros para validacao
            for(int i = 0; i<valor.length;i++)
                valor[i] = fnTratarSeparadorDecimais(valor[i]);

            //Dados para setar parametros na RAM
            String [] tag = {"pszCST","pszpCOFINS"};
            // Per the header, CST is exactly 2 characters (minimum and maximum both 2) and pCOFINS
            // is 1 to 6.
            int [] maximo_array = {2,6};
            int [] minimo_array = {2,1};

            //Validar se os dados passados estao corretos
            if(fnValidarParametro(tag,valor,minimo_array,maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de COFINSAliq");
            }

            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            for (int i = 0; i < tag.length+1; i++)
            {
                // All five COFINS variants (Aliq, Qtde, NT, Outr, SN) write the same header key
                // through setImpostoCOFINS. Only the header value tells the variants apart.
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSAliq";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + valor[i-1];
            }

            //Setando parametros passados na RAM
            setImpostoCOFINS(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }//fnConfigCofinsAliq

    /*
     * fnConfigCofinsQtde - Configura o grupo de imposto COFINSQtde na memoria interna
     * ** CST **
     * Tag: CST
     * Tipo de dado: N 2
     * Obs: - Código de Situação Tributária da COFINS:
     *
     * Tag: vAliqProd
     * Tipo de dado: N 1-14
     * Obs.: - Valor da alíquota do COFINS (em reais)
     * */
    public int fnConfigCofinsQtde( String[] valor ){
        int iRetorno = -1;

        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // Both CST and vAliqProd are required for COFINSQtde.
            if( fnTaVazio(valor[0]) || fnTaVazio(valor[1]) )
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para COFINSQtde");

            //Ajustando parametros para validacao
            for(int i = 0; i<valor.length;i++)
                valor[i] = fnTratarSeparadorDecimais(valor[i]);

            String [] tag = {"pszCST", "pszvAliqProd"};
            // vAliqProd here allows up to 14 characters, against 16 in PISST and COFINSST.
            int [] maximo_array = {2,14};
            int [] minimo_array = {2,1};

            //Validar se os dados passados estao corretos
            if(fnValidarParametro(tag,valor,minimo_array,maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de COFINSQtde");
            }

            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            for (int i = 0; i < tag.length+1; i++)
            {
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSQtde";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + valor[i-1];
            }

            //Setando parametros passados na RAM
            setImpostoCOFINS(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }//fnConfigCofinsQtde

    /*
     * fnConfigCofinsNT - Configura o COFINSNT
     * ** CST **
     * Tag: CST
     * Tipo de dado: N 2
     * Obs.: - Código de Situação Tributária do COFINS:
     * */
    public int fnConfigCofinsNT( String[] valor ){
        int iRetorno = -1;

        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // No separator treatment runs for this group. valor[0] is validated and stored as
            // given, and only that entry is persisted.
            if( fnTaVazio(valor[0]) )
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para COFINSNT");

            String [] tag = {"pszCST"};
            int [] maximo_array = {2};
            int [] minimo_array = {2};

            //Validar se os dados passados estao corretos
            if(fnValidarParametro(tag,valor,minimo_array,maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de COFINSNT");
            }

            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            for (int i = 0; i < tag.length+1; i++)
            {
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSNT";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + valor[i-1];
            }

            //Setando parametros passados na RAM
            setImpostoCOFINS(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }//fnConfigCofinsNT

    /*
     * fnConfigCofinsOutr - Configura o COFINSOutr
     * ** CST **
     * Tag: CST
     * Tipo de dado: N 2
     * Obs.: - Código de Situação Tributária do COFINS:
     *
     * Tag: pCOFINS
     * Tipo de dado: N 0-6
     * Obs.: - Alíquota do COFINS (em percentual)
     *
     * Tag: vAliqProd
     * Tipo de dado: N 0-14
     * Obs.: - Valor da alíquota do COFINS (em reais)
     *
     * pCOFINS e vAliqProd nao podem ser informados juntos
     * */
    public int fnConfigCofinsOutr( String[] valor ){
        int iRetorno = -1;

        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // CST is mandatory, and pCOFINS and vAliqProd exclude each other: both filled raises
            // -99, while both empty passes this check.
            if( fnTaVazio(valor[0]) || ( !fnTaVazio(valor[1]) && (!fnTaVazio(valor[2]))) )
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para COFINSOutr");

            //Ajustando parametros para validacao
            for(int i = 0; i<valor.length;i++)
                valor[i] = fnTratarSeparadorDecimais(valor[i]);

            String [] tag = {"pszCST", "pszpCOFINS", "pszvAliqProd"};
            int [] maximo_array = {2,6,14};
            // A minimum of 0 for pCOFINS and vAliqProd lets the unused one of the pair stay empty,
            // matching the either-or rule above.
            int [] minimo_array = {2,0,0};

            //Validar se os dados passados estao corretos
            if(fnValidarParametro(tag,valor,minimo_array,maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de COFINSOutr");
            }

            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            for (int i = 0; i < tag.length+1; i++)
            {
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSOutr";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + valor[i-1];
            }

            //Setando parametros passados na RAM
            setImpostoCOFINS(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }//fnConfigCofinsOutr

    /*
     * fnConfigCofinssn - Configura o imposto COFINSSN
     * ** CST **
     * Tag: CST
     * Tipo de dado: N 2
     * Obs.: - Código de Situação Tributária do COFINSSN:
     * */
    public int fnConfigCofinssn( String[] valor ){
        int iRetorno = -1;

        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // As in COFINSNT, only CST is read and persisted, and no separator treatment is
            // applied.
            if( fnTaVazio(valor[0]) )
                throw new TelleviaException(-99,"Quantidade de parametros informados a invalido para COFINSSN");

            String [] tag = {"pszCST"};
            int [] maximo_array = {2};
            int [] minimo_array = {2};

            //Validar se os dados passados estao corretos
            if(fnValidarParametro(tag,valor,minimo_array,maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de COFINSSN");
            }

            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            for (int i = 0; i < tag.length+1; i++)
            {
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSSN";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + valor[i-1];
            }

            //Setando parametros passados na RAM
            setImpostoCOFINS(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }//fnConfigCofinssn

    /*
     * fnConfigCofinsst - Configura o imposto COFINSST na memoria interna
     * ** CST **
     * Tag: pCOFINS
     * Tipo de dado: N 1-8
     * Obs.: - Valor percentual para cálculo do COFINS ou quantidade de casas decimais da informação do valor unitário de tributação para o COFINS
     *
     * Tag: vAliqProd
     * Tipo de dado: N 1-16
     * Obs.: - Alíquota do COFINS (em reais)
     * */
    public int fnConfigCofinsst( String[] valor ){
        int iRetorno = -1;

        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // Same either-or rule as PISST: the call fails with -99 only when pCOFINS and
            // vAliqProd are both empty.
            if( (fnTaVazio(valor[0])) && (fnTaVazio(valor[1])))
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para COFINSST");

            //Ajustando parametros para validacao
            for(int i = 0; i<valor.length;i++)
                valor[i] = fnTratarSeparadorDecimais(valor[i]);

            //Dados para setar parametros na RAM
            String [] tag = {"pszpCOFINS", "pszvAliqProd"};
            int [] maximo_array = {8,16};
            int [] minimo_array = {1,1};

            //Validar se os dados passados estao corretos
            if(fnValidarParametro(tag,valor,minimo_array,maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de COFINSST");
            }

            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            for (int i = 0; i < tag.length+1; i++)
            {
                // COFINSST uses its own header key and setter, so it is stored apart from the
                // group shared by the other COFINS variants. Null parameters become empty values
                // here as well.
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoCOFINSST" + D_CERQUILHA + "COFINSST";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + (valor[i-1] == null ? "" : valor[i-1]);
            }

            //Setando parametros passados na RAM
            setImpostoCOFINSST(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }//fnConfigCofinsst

    /*
     * fnConfigIssqn - Configura o grupo de imposto ISSQN
     * Tag: vBC
     * Tipo de dado: N 1-15
     * Obs.: - Valor da Base de Cálculo do ISSQN
     *
     * Tag: vAliq
     * Tipo de dado: N 1-9
     * Obs.: - Alíquota do ISSQN (Em %)
     *
     * Tag: vISSQN
     * Tipo de dado: N 1-15
     * Obs.: - Valor do ISSQN
     *
     * Tag: cMunFG
     * Tipo de dado: N 7
     *
     * Tag: cListServ
     * Tipo de dado: ListServType

    * Tag: vDeducao
    * Tipo de dado: N 1-15
    * Obs.: - Valor da dedução p desconto relativo a Subempreitada, Materiais...
    *
    * Tag: vOutro
    * Tipo de dado: N 1-15
    * Obs.: - Valor de Outras Retenções
    *
    * Tag: vDescIncond
    * Tipo de dado: N 1-15
    * Obs.: - Valor do Desconto Incondicionado
    *
    * Tag: vDescCond
    * Tipo de dado: N 1-15
    * Obs.: - Valor do Desconto Condicionado
    *
    * Tag: vISSRet
    * Tipo de dado: N 1-15
    * Obs.: - Valor do ISSQN Retido
    *
    * ** indISS **
    *
    * Tag: cServico
    * Tipo de dado: N 1-20
    * Obs.: -  Número do item da lista de serviços
    *
    * Tag: cMun
    * Tipo de dado: ID.02 IX_IBGE
    * Obs.: - Código do Município do Fato Gerador
    *
    * Tag: cPais
    * Tipo de dado: ID.03    IX_IBGE
    * Obs.: - Código do País onde o Serviço foi prestado
    *
    * Tag: nProcesso
    * Tipo de dado: C ID.04 30
    * Obs.: - Número do Processo Judicial ou Administrativo de suspensão da exigibilidade
   *
   * Tag: indIncentivo
   * Tipo de dado: N ID.05 1
   * Obs.: - 1 - Sim, 2 - Não
   * */
    public int fnConfigIssqn( String[] valor )
    {
        int iRetorno = -1;

        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
        }

        // indexes 3 (cMunFG), 4 (cListServ), 10 (indISS) and 15 (indIncentivo) are required.
        // Reading index 15 means valor must hold at least 16 entries.
        try
        {
            /*
            * Validando se os campos obrigatorios nao foram preenchidos
            *
            * */
            if(fnTaVazio(valor[3]) ||  /* cMunFG */
               fnTaVazio(valor[4]) ||  /* cListServ */
               fnTaVazio(valor[10]) || /* indISS */
               fnTaVazio(valor[15]))   /* indIncentivo */
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido.");

            //Ajustando parametros para validacao
            for(int i = 0; i<valor.length;i++)
                valor[i] = fnTratarSeparadorDecimais(valor[i]);

            //Dados para setar parametros na RAM
            String [] tag = {"pszvBC","pszvAliq","pszvISSQN","pszcMunFG","pszcListServ",
                    "pszvDeducao","pszvOutro","pszvDescIncond","pszvDescCond","pszvISSRet","pszindISS",
                    "pszcServico","pszcMun","pszcPais","psznProcesso","pszindIncentivo"};

            // The limits pair with the 16 tags by index. cMunFG and cMun are fixed at 7
            // characters, cListServ at 5 and cPais at 4. indISS takes 1 to 2 characters and
            // indIncentivo exactly 1.
            int [] maximo_array = {15,9,15,7,5,15,15,15,15,15,2,20,7,4,30,1};
            int [] minimo_array = {1,1,1,7,5,1,1,1,1,1,1,1,7,4,1,1};

            if(fnValidarParametro(tag,valor,minimo_array,maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de ISSQN");
            }

            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            // The ISSQN header plus 16 tag entries gives 17 persisted strings.
            for (int i = 0; i < tag.length+1; i++)
            {
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoISS" + D_CERQUILHA + "ISSQN";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + valor[i-1];
            }

            //Setando parametros passados na RAM
            setImpostoISS(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }//fnConfigIssqn

    /*
        fnConfLeiImposto - faz a configuracao do grupo de Imposto lei
        Responsavel por realizar a configuracao dos parametros da
        Lei do Imposto do item.

        Tag: NCM
        Tipo: C 0-8
        Obs: - Código Nomeclatura Comum do Mercosul

        Tag: Ex
        Tipo: C 0-99
        Obs: - Código EX Tarifário (0 a 99 quando informado)

        Tag: Tipo
        Tipo: C 1
        Obs: - Indicador se o produto é ou não de origem nacional
        1: Produto Nacional;
        0: Procuto Importado

        Tag: NacionalFed
        Tipo: N 4-5
        Obs: - Percentual federal para produto nacional (0 a 99)

        Tag: ImportadoFed
        Tipo: N 4-5
        Obs: - Percentual federal para produto importado (0 a 99)

        Tag: Estadual
        Tipo: N 4-5
        Obs: - Percentual estadual (0 a 99)

        Tag: Mun
        Tipo: N 4-5
        Obs: - Percentual municipal
     */
    public int fnConfLeiImposto(String[] valor) throws TelleviaException
    {
        int iRetorno = -1;
        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar Lei do Imposto");
        }

        // The range checks below parse the raw input with Double.valueOf before
        // fnTratarSeparadorDecimais runs, so these entries must already be in Java number form. A
        // parse failure is a NumberFormatException, which the TelleviaException catch does not
        // handle. Tipo (index 2) must equal 0 or 1 numerically, and indexes 4, 5 and 6 must lie in
        // 0 to 99 inclusive.
        try
        {
            //Validacao - Tratamento dos parametros recebidos
            if(((Double.valueOf(valor[2]) != 0) && (Double.valueOf(valor[2]) != 1)) || (Double.valueOf(valor[4]) > 99) ||
               (Double.valueOf(valor[4]) < 0) || (Double.valueOf(valor[5]) > 99) ||
               (Double.valueOf(valor[5]) < 0) || (Double.valueOf(valor[6]) > 99) ||
               (Double.valueOf(valor[6]) < 0))
            {
                throw new TelleviaException(-99,"Valor invalido para Configuracao de Lei do Imposto");
            }
            else
            {
                //Validando valor referente ao Ex
                if(!fnTaVazio(valor[1]))
                {
                    // Ex is optional; only a non-empty Ex is parsed and must lie within 0 to 99.
                    if( (Double.valueOf(valor[1]) > 99) ||
                            (Double.valueOf(valor[1])< 0)  )
                    {
                        throw new TelleviaException(-99,"Valor invalido para Configuracao de Lei do Imposto");
                    }
                }
            }

            // This separator pass rewrites the caller's array in place, so after the call valor
            // holds the treated values even if validation then fails.
            for(int i = 0; i<valor.length;i++)
                valor[i] = fnTratarSeparadorDecimais(valor[i]);

            String [] tag = {"pszNCM","pszEx","pszTipo","pszNacionalFed","pszImportadoFed","pszEstadual","pszMun"};
            // NCM and Ex may be empty (minimum 0), Tipo is exactly 1 character, and the four
            // percentage fields take 4 to 5 characters.
            int [] maximo_array =  {8,99,1,5,5,5,5};
            int [] minimo_array =  {0,0,1,4,4,4,4};
            if(fnValidarParametro(tag,valor,minimo_array,maximo_array)!= 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de configuracao da Lei do Imposto");
            }
            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            for (int i = 0; i < tag.length+1; i++)
            {
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoLei" + D_CERQUILHA + "LeiImposto";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + valor[i-1];
            }
            //Registrando informacoes na RAM
            setLeiImposto(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {   throw e;
        }
        return iRetorno;
    }

    /*
     fnConfCombustivel - faz a configuracao do grupo de Imposto de Combustivel
     Responsavel por realizar a configuracao dos parametros de combustiveis
     usados no grupo de tag "comb" do XML.

     Tag: cProdANP
     Tipo: C 9
     Obs: - Código de produto da ANP

     Tag: pMixGN
     Tipo: N 1-6
     Obs: - Percentual de Gás Natural Para o produto GLP.

     Tag: CODIF
     Tipo: C 1-21
     Obs: - Código de autorização / registro do CODIF

     Tag: qTemp
     Tipo: N 1-17
     Obs: - Quantidade de combustível faturada à temperatura ambiente

     Tag: UFCons
     Tipo: C 2
     Obs: - UF de consumo. Informar a UF onde o produto será consumido.

     Tag: qBCProd
     Tipo: N 1-17
     Obs: - Base de Cálculo da CIDE

     Tag: vAliqProd
     Tipo: N 1-16
     Obs: - Alíquota da CIDE

     Tag: vCIDE
     Tipo: N 1-16
     Obs: - Valor da CIDE

     Tag: nBico
     Tipo: N 1-3
     Obs: - Número do Bico utilizado no abastecimento

     Tag: nBomba
     Tipo: N 1-3
     Obs: - Número da Bomba ao qual o bico está interligado

     Tag: nTanque
     Tipo: N 1-3
     Obs: - Número do Tanque ao qual o bico está interligado

     Tag: vEncInicial
     Tipo: N 1-15
     Obs: - Valor do Encerrante no início do abastecimento

     Tag: vEncFinal
     Tipo: N 1-15
     Obs: - Valor do Encerrante no final do abastecimento

     Tag: UsoFuturo
     Tipo: C 0-500
     Obs: - Metaparametros adicionais, como descANP (obrigatorio na versao 4.00 da NT)
     */
    public int fnConfCombustivel(String[] valor) throws TelleviaException
    {
        int iRetorno = -1;
        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar Combustivel");
        }

        // cProdANP (index 0) and UFCons (index 4) are required and fail with -123. The version
        // lookup runs only after both are present.
        try
        {
            //Validacao - Tratamento dos parametros recebidos
            if(fnTaVazio(valor[0]) || fnTaVazio(valor[4]))
                throw new TelleviaException(-123,"Parametro obrigatorio nao preenchido");
            else
            {
                String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

                // matches() must fit the whole string, so only a VersaoNT of "4.00" or "400" makes
                // descANP mandatory; any other value, such as "4.0", skips this check.
                if (strVersaoNT.matches("4\\.?00"))
                {
                    // descANP has no column of its own; it is read from the UsoFuturo
                    // metaparameter string at index 13, and an empty result rejects the call with
                    // -122 before any length validation runs.
                    String strdescANP = fnRetornarMetaparametro(valor[13],"descANP");
                    //Validando o valor da tag descANP
                    if(fnTaVazio(strdescANP))
                        throw new TelleviaException(-122,"Parametro obrigatorio nao preenchido");
                }
            }

            for(int i = 0; i<valor.length;i++)
                valor[i] = fnTratarSeparadorDecimais(valor[i]);

            //COMBUSTIVEIS
            String [] tag = {"pszcProdANP","pszpMixGN","pszCODIF","pszqTemp","pszUFCons","pszqBCProd",
                    "pszvAliqProd","pszvCIDE","psznBico","psznBomba","psznTanque","pszvEncInicial",
                    "pszvEncFinal","pszUsoFuturo"};
            // cProdANP is fixed at 9 characters and UFCons at 2. UsoFuturo may be empty, up to
            // 500, because it carries only metaparameters.
            int [] maximo_array =  {9,6,21,17,2,17,16,16,3,3,3,15,15,500};
            int [] minimo_array =  {9,1,1,1,2,1,1,1,1,1,1,1,1,0};

            if(fnValidarParametro(tag,valor,minimo_array,maximo_array)!= 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de configuracao de Combustivel");
            }

            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            // The header plus 14 tag entries gives 15 persisted strings, in the same order as tag.
            for (int i = 0; i < tag.length+1; i++)
            {
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoCombustivel" + D_CERQUILHA + "ConfCombustivel";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + valor[i-1];
            }

            //Registrando informacoes na RAM
            setCombistuvel(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {   throw e;
        }
        return iRetorno;
    }


    /*
    *Função que tratará os parametros de ICMS contidos na memória,
    * de acordo com o grupo de ICMS configurado para o item
    * */
    private String [] fnTratarImpostoICMS(String[] pszImpostoItem, String[] pszItemVenda)
    {

        // Stays null when the stored ICMS group name matches none of the branches below, so an
        // unknown group yields null.
        String [] pszDadosTratados = null;

        //Procurando qual eh o imposto usado para inicar tratamento
        String pszImposto = procurarTagPersistencia("pszImpostoICMS",pszImpostoItem);

        // Matching is exact and case-sensitive against the value stored under the pszImpostoICMS
        // key of the item's persisted entries.
        if( pszImposto.equals("ICMS00") )
        {
            pszDadosTratados = fnTratarICMS00(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMS10") )
        {
            pszDadosTratados = fnTratarICMS10(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMS20") )
        {
            pszDadosTratados = fnTratarICMS20(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMS30") )
        {
            pszDadosTratados = fnTratarICMS30(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMS40") )
        {
            pszDadosTratados = fnTratarICMS40(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMS51") )
        {
            pszDadosTratados = fnTratarICMS51(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMS60") )
        {
            pszDadosTratados = fnTratarICMS60(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMS70") )
        {
            pszDadosTratados = fnTratarICMS70(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMS90") )
        {
            pszDadosTratados = fnTratarICMS90(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMSPart") )
        {
            pszDadosTratados = fnTratarICMSPart(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMSST") )
        {
            pszDadosTratados = fnTratarICMSST(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMSSN101") )
        {
            pszDadosTratados = fnTratarICMSSN101(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMSSN102") )
        {
            pszDadosTratados = fnTratarICMSSN102(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMSSN201") )
        {
            pszDadosTratados = fnTratarICMSSN201(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMSSN202") )
        {
            pszDadosTratados = fnTratarICMSSN202(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMSSN500") )
        {
            pszDadosTratados = fnTratarICMSSN500(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMSSN900") )
        {
            pszDadosTratados = fnTratarICMSSN900(pszImpostoItem,pszItemVenda);
        }

        return pszDadosTratados;
    }//fnTratarImpostoICMS

}
