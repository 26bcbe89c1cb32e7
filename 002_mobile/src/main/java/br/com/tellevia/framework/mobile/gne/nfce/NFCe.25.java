package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.util.HashMap;

public class NFCe extends Utils{

    private HashMap<String, String> parametrosAdicionais = new HashMap<String, String>();

    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

    private String fnAtualizarCOFINSOutr(double dbvBCItem, String pszLinhaCOFINS)
    {
        String pszRetorno = "";

        // With no pCOFINS in the line the result is an empty string, not the untouched line.
        // Callers must handle that.
        if(!fnTaVazio(fnRetornarValorTagXML(pszLinhaCOFINS, "pCOFINS")))
        {
            double dbpCOFINS = Double.valueOf(fnRetornarValorTagXML(pszLinhaCOFINS, "pCOFINS"));

            double dbvCOFINS = 0;

            // Se a aliquota passada for maior que 1, esta em escala de percentual e deve ser normalizada.
            if (dbpCOFINS > 1)
                dbvCOFINS = arredondarTruncar(dbvBCItem * (dbpCOFINS/100), 2);
            else // se nao, mantem como esta
                dbvCOFINS = arredondarTruncar(dbvBCItem * dbpCOFINS, 2);

            String pszvBC   = fnFormatarValor("%.2f", dbvBCItem);
            String pszvICMSST    = fnFormatarValor("%.2f", dbvCOFINS);

            pszRetorno = fnAlterarValorTagXML(pszLinhaCOFINS, "vBC", pszvBC);
            pszRetorno = fnAlterarValorTagXML(pszRetorno, "vCOFINS", pszvICMSST);
        }

        return pszRetorno;
    }

    private String fnAtualizarPISST(double dbvBCItem, String pszLinhaPISST)
    {
        String pszRetorno = "";

        if(!fnTaVazio(fnRetornarValorTagXML(pszLinhaPISST, "pPIS")))
        {
            double dbpPIS = Double.valueOf(fnRetornarValorTagXML(pszLinhaPISST, "pPIS"));

            double dbvPIS = 0;

            // Se a aliquota passada for maior que 1, esta em escala de percentual e deve ser normalizada.
            if (dbpPIS > 1)
                dbvPIS = arredondarTruncar(dbvBCItem * (dbpPIS/100), 2);
            else // se nao, mantem como esta
                dbvPIS = arredondarTruncar(dbvBCItem * dbpPIS, 2);

            String pszvBC    = fnFormatarValor("%.2f", dbvBCItem);
            String pszvICMSST    = fnFormatarValor("%.2f", dbvPIS);

            pszRetorno = fnAlterarValorTagXML(pszLinhaPISST, "vBC", pszvBC);
            pszRetorno = fnAlterarValorTagXML(pszRetorno, "vPIS", pszvICMSST);
        }

        return pszRetorno;
    }

    private String fnAtualizarCOFINSST(double dbvBCItem, String pszLinhaCOFINSST)
    {
        String pszRetorno = "";

        if(!fnTaVazio(fnRetornarValorTagXML(pszLinhaCOFINSST, "pCOFINS")))
        {
            double dbpCOFINS = Double.valueOf(fnRetornarValorTagXML(pszLinhaCOFINSST, "pCOFINS"));

            double dbvCOFINS = 0;

            // Se a aliquota passada for maior que 1, esta em escala de percentual e deve ser normalizada.
            if (dbpCOFINS > 1)
                dbvCOFINS = arredondarTruncar(dbvBCItem * (dbpCOFINS/100), 2);
            else // se nao, mantem como esta
                dbvCOFINS = arredondarTruncar(dbvBCItem * dbpCOFINS, 2);

            String pszvBC   = fnFormatarValor("%.2f", dbvBCItem);
            String pszvICMSST    = fnFormatarValor("%.2f", dbvCOFINS);

            pszRetorno = fnAlterarValorTagXML(pszLinhaCOFINSST, "vBC", pszvBC);
            pszRetorno = fnAlterarValorTagXML(pszRetorno, "vCOFINS", pszvICMSST);
        }

        return pszRetorno;
    }

    /**
     * <h1>fnIdentificarTranspNFCePersistencia</h1>
     *
     * @param valor - devera passar array de String com 6 posicoes:
     *              <br> [0] <br><b>Tag: pszCPF_CNPJ - </b><i>CPF ou CNPJ do transportador.</i>
     *              <br> [1] <br><b>Tag: pszNome - </b><i>Nome do transportador.</i>
     *              <br> [2] <br><b>Tag: pszIE - </b><i>Inscricao estadual do transportador.</i>
     *              <br> [3] <br><b>Tag: pszEndereco - </b><i>Logradouro do endereco do transportador.</i>
     *              <br> [4] <br><b>Tag: pszMunicipio - </b><i>Nome do municipio do transportador.</i>
     *              <br> [5] <br><b>Tag: pszUF - </b><i>Unidade Federativa a qual pertence o transportador.</i>
     *
     * @return int código de retorno da função.
     */
    public int fnIdentificarTranspNFCePersistencia(String[] valor) {

        int iRetorno = -1;

        //Lendo o estado atual da Nota, e permitindo identificar transporte

        if(fnVerificarEstadoNota() >= 5)
        {
            throw new TelleviaException(-100, "NFCe fora do estado necessario para identificar transporte");
        }

        try{
            String[] tags = {"pszCPF_CNPJ",     "pszNome",          "pszIE",            "pszEndereco",      "pszMunicipio",     "pszUF"                 };
            int[] maximo_array =              {14,                60,                 14,                 60,                 60,                   2};
            int[] minimo_array =              {11,                2,                  2,                  1,                  1,                   2};

            // An IE without a UF is refused before the length checks run.
            if((!fnTaVazio(valor[2])) && (fnTaVazio(valor[5])))
            {
                throw new TelleviaException(-99, "Campo UF e obrigatorio quando informado IE");
            }

            //Somente podera identificar transportadora se a tag indPres tiver o valor 4!
            String pszIndPres = pesquisarValor("IDE\\indPres",1);

            if(pszIndPres.equals("4") == false)
            {
                throw new TelleviaException(-109, "A tag indPres do grupo IDE deve ter o valor 4 para identificar transportadora");
            }


            if(fnValidarParametro(tags, valor, minimo_array, maximo_array) == 1)
            {
                /*
                 * Antes de fazer a persistencia dos dados recebidos, devemos tratar caracteres especiais de string
                 */
                for(int i=0;i < valor.length-1;i++)
                {
                    valor[i] = fnTratarCaracteresEspeciais(valor[i], 1);
                }

                //Alimentar o Vetor com todos dados a serem inseridos na chave TRANSP
                String[] pszDadosPersistencia = new String[tags.length];
                for(int i=0; i < tags.length;i++)
                {
                    pszDadosPersistencia[i] = tags[i] + D_CERQUILHA + valor[i];
                }

                //Persistindo os dados
                iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosPersistencia, 4);
            }
            else
            {
                // Validation runs again only to get its error code for the exception.
                iRetorno = fnValidarParametro(tags, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de identificacao de transportadora");
            }
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }

    public int fnPagarNFCePersistencia(String[] valor) throws TelleviaException {

        int iRetorno = -1;

        //Lendo o estado atual da Nota, e permitindo pagamento

        if(fnVerificarEstadoNota(4) != 1)
        {
            iRetorno = fnVerificarEstadoNota(4);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para pagar");
        }

        //Validação de parâmetros
        String[] tag            = {"pszFormaPgto",      "pszValor"  };
        int[] maximo_array =    {20,                     15         };
        int[] minimo_array =    {1,                      1          };

        try {

            // An empty element is rejected here, before the length rules, even where a minimum
            // would allow it.
            for (String valor_tag : valor) {
                if (fnTaVazio(valor_tag)) {
                    throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
                }
            }

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1) {

                //Evitando separador de decimais incorreto
                for (int i = 0; i < valor.length; i++) {
                    valor[i] = fnTratarSeparadorDecimais(valor[i]);
                }

                // Codes of one or two characters are kept as given. Longer text is taken as a
                // payment name and turned into a two-digit code, for example 3 into "03".
                if (valor[0].length() > 2) {
                    int iPagamento = indicesPagamento(valor[0]);
                    valor[0] = fnFormatarValor("%02d", iPagamento);
                }

                //Pegando o valor do pagamento passado por parâmetro
                double dbValorPgto = Double.valueOf(valor[1]);

                //Verificando o valor total pago até o momento atual
                double dbValorTotalPago = fnVerificarValorPago();

                //Somando o valor deste pagamento ao total já pago
                dbValorTotalPago = dbValorTotalPago + dbValorPgto;

                //Recuperando o valor total da NFCe através da persistencia
                double dbValorTotalNCFe = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("03", "", "vNF"));

                //Verificar se valor total pago é >= total da nota.
                double dbValorPagoAtual = arredondarTruncar(dbValorTotalPago, 2);

                //Inicializando variavel auxiliar de troco
                double dbTroco = 0;
                String pszTroco = "";

                // The rounded running total is compared with vNF. Reaching or passing it closes
                // the payment stage, and anything above it is change. Example: vNF 50.00 with
                // 30.00 already paid and a 30.00 payment gives 60.00, so the change is 10.00.
                if (dbValorPagoAtual >= dbValorTotalNCFe) {

                    //Valor Pago foi maior do que a nota, calculo o troco
                    dbTroco = dbValorPagoAtual - dbValorTotalNCFe;
                    pszTroco = fnFormatarValor("%.2f", dbTroco);

                    //O Troco será salvo no registro para futura consulta
                    RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", pszTroco, 1);

                    //Fora da NT 4.00, o troco é subtraído do valor salvo
                    double dbUltimoValorPago = Double.valueOf(valor[1]);
                    double dbUltimoPagamento = dbUltimoValorPago - dbTroco;

                    String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1);
                    // The pattern must match the whole string, so "4.00" and "400" count as NT
                    // 4.00. Under NT 4.00 the full amount handed over is kept. Under any other
                    // version the change is taken off this payment before it is stored: a 30.00
                    // payment with 10.00 change is stored as 20.00.
                    if(!strVersaoNT.matches("4\\.?00"))
                    {
                        dbValorPgto = dbUltimoPagamento;
                    }

                    //Modificar o estado atual do emissor, para permitir encerrar
                    RegAlterarValor("CONFIGURACAO\\EstadoCFe","4",1);

                    // "-" with the change means the note is fully paid. "+" with the remaining
                    // amount means more payment is due, for example "+" and "20.00".
                    setInfoEstendida(1, "-");
                    setInfoEstendida(2, pszTroco);

                } else {

                    //Calcular o valor de pagamento restante
                    double dbValorPgtoRestante = dbValorTotalNCFe - dbValorPagoAtual;
                    String pszValorPgtoRestante = fnFormatarValor("%.2f", dbValorPgtoRestante);

                    setInfoEstendida(1, "+");
                    setInfoEstendida(2, pszValorPgtoRestante);
                }

                // The amount is stored with two decimals, and only after the separator was
                // normalized and the change applied.
                valor[1] = fnFormatarValor("%.2f", dbValorPgto);

                //Alimentar o Vetor com todos dados do pagamento a serem persistidos
                String[] pszDadosPersistencia = new String[3];
                pszDadosPersistencia[0] = tag[0] + D_CERQUILHA + valor[0];
                pszDadosPersistencia[1] = tag[1] + D_CERQUILHA + valor[1];

                // The change field is always written. It is left empty when the payment matches
                // the total exactly.
                if (!fnTaVazio(pszTroco) && (dbTroco > 0)) {
                    pszDadosPersistencia[2] = "pszTroco" + D_CERQUILHA + pszTroco;
                } else {
                    pszDadosPersistencia[2] = "pszTroco" + D_CERQUILHA + "";
                }

                //Persistindo os dados
                iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosPersistencia, 5);
            } else {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros do pagamento");
            }
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;

    }

    private double fnVerificarValorPago()
    {
        double dbValorPago = 0.00;
        int iQuantidadePagamentos = getContadorPagamento();
        if(iQuantidadePagamentos > 0)
        {
            for(int i = 1; i <= iQuantidadePagamentos; i++)
            {
                // Payments are numbered from 1 up to the counter, and each stored vPag is added
                // in. With no payments the result is 0.00. Outside NT 4.00 the stored values
                // already have the change taken off, so this total never includes earlier change.
                dbValorPago += Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", i + "", "vPag"));
            }
        }

        return dbValorPago;
    }

    public int fnPagarCartaoNFCePersistencia(String[] valor) throws TelleviaException {

        int iRetorno = -1;

        //Lendo o estado atual da Nota, e permitindo pagamento

        if(fnVerificarEstadoNota(4) != 1)
        {
            iRetorno = fnVerificarEstadoNota(4);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para pagar com cartao");
        }

        // Valida a informação sobre o tipo do cartão (Débito/Crédito).

        String pszFormaPagamento = valor[0];

        // A numeric code is zero-padded, so "3" becomes "03". Text is mapped to its code. Only the
        // two card codes 03 and 04 get past the check below.
        if(pszFormaPagamento.matches("[0-9]*") == false)
        {
            pszFormaPagamento = fnFormatarValor("%02d", indicesPagamento(pszFormaPagamento));

            valor[0] = pszFormaPagamento;
        }
        else
        {
            pszFormaPagamento = fnFormatarValor("%02d", Integer.valueOf(pszFormaPagamento));

            valor[0] = pszFormaPagamento;
        }

        if(!pszFormaPagamento.equals("03") && !pszFormaPagamento.equals("04"))
            throw new TelleviaException(-99, "Erro ao pagar CF-e: Valores de " + "'Tipo de Cartao'" + " fora da especificacao.");

        try {

            if(fnTaVazio(valor[0]) || fnTaVazio(valor[1]))
                throw new TelleviaException(-123, "Erro ao pagar CF-e: Parametro obrigatorio nao preenchido.");

            // Valida o preenchimento do Tipo Integração.
            String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1);

            // An empty integration type is accepted only outside NT 4.00. When filled, it must be
            // 1 or 2.
            if(fnTaVazio(valor[2]))
            {
                if(strVersaoNT.matches("4\\.?00"))
                {
                    throw new TelleviaException(-123, "Erro ao pagar CF-e: Parametro obrigatorio nao preenchido.");
                }
            }
            else if(!(valor[2].equals("1")) && !(valor[2].equals("2")))
            {
                throw new TelleviaException(-99, "Erro ao pagar CF-e: Valores de " + "'Tipo de Integracao'" + " fora da especificacao.");
            }

            // Valida a informação sobre o tipo de cartão. (Dos cartões válidos para NFC-e)
            String pszTipoCartao = valor[0];

            pszTipoCartao = pszTipoCartao.toUpperCase();
            pszTipoCartao = retirarAcentuacao(pszTipoCartao);

            if((!pszTipoCartao.contains("CARTAO") && !(pszTipoCartao.equals("03"))) && !(pszTipoCartao.equals("04")))
                throw new TelleviaException(-99, "Erro ao pagar CF-e: Valor de " + "'Tipo de cartao'" + " fora da especificacao.");

            // Valida o códido de bandeira, de acordo com a especificacao. (01 a 04 ou 99)
            if((valor[2].equals("1")) && !fnTaVazio(valor[4]))
            {
                if(valor[4].length() < 2)
                {
                    valor[4] = fnFormatarValor("%02d", Integer.valueOf(valor[4]));
                }

                String[] validacaoCodBandeira = new String[] {"01", "02", "03", "04", "99"};

                int buscaVerificacao = 0;
                for(int i = 0; i < validacaoCodBandeira.length; i ++)
                {
                    if(valor[4].equals(validacaoCodBandeira[i]))
                    {
                        buscaVerificacao ++;
                        break;
                    }
                }

                if(buscaVerificacao != 1)
                    throw new TelleviaException(-99, "Erro ao pagar CF-e: " + "Valor da tag 'tBand' fora da especificacao.");

            }

            String[] tag            = {"pszTipoCartao",     "pszValorPgto",         "pszTipoIntegracao",    "pszCNPJCred",      "pszCodBandeira",       "pszAutorizacao"        };
            int[] maximo_array =    {20,                     16,                    1,                      14,                  2,                     20                      };
            // The accreditor CNPJ must be exactly 14 characters, because its minimum and maximum
            // are the same.
            int[] minimo_array =    {1,                      1,                     1,                      14,                  1,                     1                       };

            if(fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
            {

                // Evitando separador de decimais incorreto >>"," para "."<<
                for(int i = 0; i < valor.length; i++)
                {
                    valor[i] = fnTratarSeparadorDecimais(valor[i]);
                }

                //Pegando o valor do pagamento passado por parâmetro
                double dbValorPgto = Double.valueOf(valor[1]);

                //Verificando o valor total pago até o momento atual
                double dbValorTotalPago = fnVerificarValorPago();

                //Somando o valor deste pagamento ao total já pago
                dbValorTotalPago += dbValorPgto;

                //Recuperando o valor total da NFCe através da persistencia
                double dbValorTotalNCFe = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("03", "", "vNF"));

                //Verificar se valor total pago é >= total da nota.
                double dbValorPagoAtual = arredondarTruncar(dbValorTotalPago, 2);

                //Inicializando variavel auxiliar de troco
                double dbTroco = 0.00;
                String pszTroco = "";

                if(dbValorPagoAtual >= dbValorTotalNCFe)
                {
                    //Valor Pago foi maior do que a nota, calculo o troco
                    dbTroco = dbValorPagoAtual - dbValorTotalNCFe;
                    pszTroco = fnFormatarValor("%.2f", dbTroco);

                    //O Troco será salvo no registro para futura consulta
                    RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", pszTroco, 1);

                    //Fora da NT 4.00, o troco é subtraído do valor salvo
                    double dbUltimoValorPago = Double.valueOf(valor[1]);
                    double dbUltimoPagamento = dbUltimoValorPago - dbTroco;

                    String strVersaoNT1 = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1);
                    if(!strVersaoNT1.matches("4\\.?00"))
                    {
                        dbValorPgto = dbUltimoPagamento;
                    }

                    //Modificar o estado atual do emissor, para permitir encerrar
                    RegAlterarValor("CONFIGURACAO\\EstadoCFe","4",1);

                    setInfoEstendida(1, "-");
                    setInfoEstendida(2, pszTroco);

                }else{
                    //Calcular o valor de pagamento restante
                    double dbValorPgtoRestante = dbValorTotalNCFe - dbValorPagoAtual;
                    String pszValorPgtoRestante = fnFormatarValor("%.2f", dbValorPgtoRestante);

                    setInfoEstendida(1, "+");
                    setInfoEstendida(2, pszValorPgtoRestante);
                }

                valor[1] = fnFormatarValor("%.2f", dbValorPgto);

                //Alimentar o Vetor com todos dados do pagamento a serem persistidos
                String[] pszDadosPersistencia = new String[7];
                // The first six entries of valor are stored, so the array must hold at least six
                // elements.
                for(int i=0; i < 6;i++)
                {
                    pszDadosPersistencia[i] = tag[i] + D_CERQUILHA + valor[i];
                }

                if(!fnTaVazio(pszTroco) && (dbTroco > 0))
                {
                    pszDadosPersistencia[6] = "pszTroco" + D_CERQUILHA + pszTroco;
                }
                else
                {
                    pszDadosPersistencia[6] = "pszTroco" + D_CERQUILHA + "";
                }



                //Persistindo os dados
                iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosPersistencia, 5);
            }
            else{
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros do pagamento com cartao");
            }
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }

    public int fnEstornarPagamentoNFCePersistencia(String pszFormaPgtoEstornado, String pszFormaPgtoEfetivado, String pszValorEfetivado) {
        int iRetorno = -1;

        try {

            // Evitando separador de decimais incorreto >>"," para "."<<
            pszValorEfetivado = fnTratarSeparadorDecimais(pszValorEfetivado);

            // Both payment names are turned into the two-digit codes used by tPag before the
            // search.
            int iEstornar = indicesPagamento(pszFormaPgtoEstornado);
            int iEfetivar = indicesPagamento(pszFormaPgtoEfetivado);

            pszFormaPgtoEstornado = fnFormatarValor("%02d", iEstornar);
            pszFormaPgtoEfetivado = fnFormatarValor("%02d", iEfetivar);

            String pszTrocoAtual = pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1);
            // The last stored change is needed to recognise payments saved with the change taken
            // off.
            double dbTrocoAtual = Double.valueOf(pszTrocoAtual);

            double dbValorEfetivado = Double.valueOf(pszValorEfetivado);

            for (int i = 1; i <= getContadorPagamento(); i++) {
                String pszFormaPagamento = objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", "" + i, "tPag");

                if (pszFormaPagamento.equals(pszFormaPgtoEstornado)) {

                    String pszValorPagamento = objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", "" + i, "vPag");
                    double dbValorPgto = Double.valueOf(pszValorPagamento);

                    // The values are compared with exact double equality. The second test matches
                    // a payment stored as paid minus change, so a 50.00 receipt stored as 40.00
                    // with 10.00 change is still found. Only the first matching payment of the
                    // reversed type is switched to the new type.
                    if (dbValorPgto == dbValorEfetivado) {
                        iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("05", "" + i, "tPag", pszFormaPgtoEfetivado);
                        break;
                    } else if ((dbValorPgto) + dbTrocoAtual == dbValorEfetivado) {
                        iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("05", "" + i, "tPag", pszFormaPgtoEfetivado);
                        break;
                    }


                }
            }

            // The changed payment is committed only when the change call returned 1. If no payment
            // matched, iRetorno is still -1 and that code goes out in the exception.
            if (iRetorno == 1) {
                iRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia();
            } else {
                throw new TelleviaException(iRetorno, "Erro ao estornar meio pagamento");
            }
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }

    public int fnEncerrarNFCePersistencia(String valor) throws TelleviaException
    {
        int iRetorno = -1;
        int iAux = -1;
        String strAux = null;

        //Lendo o estado atual da Nota, e permitindo agora encerrar
        if(fnVerificarEstadoNota(5) != 1)
        {
            iRetorno = fnVerificarEstadoNota(5);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para encerrar");
        }

        // Everything from the marker to the end of the text is removed, then every ';' left in the
        // remaining text is removed. What follows the marker must be "number;series":
        // "Obs;SUBSTITUIR=123;1" leaves "Obs" with number "123" and series "1".
        if(valor.contains("SUBSTITUIR="))
        {
            iAux = valor.indexOf("SUBSTITUIR=");
            if(iAux != -1)
            {
                strAux = valor.substring(iAux);

                if(!fnTaVazio(strAux))
                {
                    valor = valor.replace(strAux, "");
                    valor = valor.replace(";", "");

                    strAux = strAux.replace("SUBSTITUIR=","");

                    setNNFSubstituicao(strAux.split("\\;")[0]);
                    setSerieSubstituicao(strAux.split("\\;")[1]);
                }
            }
        }

        // A stored MSGCONT replaces the text completely. This happens after the substitution data
        // has already been pulled out.
        if(parametrosAdicionais.containsKey("MSGCONT"))
        {
            valor = parametrosAdicionais.get("MSGCONT");
        }

        String[]    valores = {valor};
        String[]        tags = {"pszInfoAdic"};
        int[] maximo_array  = { 5000 };
        int[] minimo_array  = { 0    };

        try
        {
            if(fnValidarParametro(tags, valores, minimo_array, maximo_array) == 1)
            {
                /*
                 * Antes de fazer a persistencia dos dados recebidos, devemos tratar caracteres especiais de string
                 */
                valores[0] = fnTratarCaracteresEspeciais(valores[0], 1);

                // The single field is stored under the closing record type 6.
                String[] pszDadosPersistencia = new String[1];
                pszDadosPersistencia[0] = tags[0] + D_CERQUILHA + valores[0];

                iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosPersistencia, 6);
            }
            else
            {
                iRetorno = fnValidarParametro(tags, valores, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros do encerramento");
            }

        }catch(TelleviaException e){
            throw e;
        }
        // The state moves to 5 only after persistence succeeds, because every failure above leaves
        // by exception.
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "5", 1);
        return iRetorno;
    }

    public int fnEncerrarNFCeConfigMsgPersistencia(String[] valor) throws TelleviaException
    {
        int iRetorno = -1;
        int iAux = -1;
        String strAux = null;

        //Lendo o estado atual da Nota, e permitindo agora encerrar
        if(fnVerificarEstadoNota(5) != 1)
        {
            iRetorno = fnVerificarEstadoNota(5);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para encerrar");
        }

        if(valor[0].contains("SUBSTITUIR="))
        {
            iAux = valor[0].indexOf("SUBSTITUIR=");
            if(iAux != -1)
            {
                strAux = valor[0].substring(iAux);

                if(!fnTaVazio(strAux))
                {
                    valor[0] = valor[0].replace(strAux, "");
                    valor[0] = valor[0].replace(";", "");

                    strAux = strAux.replace("SUBSTITUIR=","");

                    // The same "number;series" format applies here: index 1 must exist after
                    // splitting.
                    setNNFSubstituicao(strAux.split("\\;")[0]);
                    setSerieSubstituicao(strAux.split("\\;")[1]);
                }
            }
        }

        if(parametrosAdicionais.containsKey("MSGCONT"))
        {
            valor[0] = parametrosAdicionais.get("MSGCONT");
        }

        String[]            tag = {"pszInfoAdic",    "pszInfoFisco"};
        int[] maximo_array      = {2000,             5000};
        int[] minimo_array      = {0,                0};

        try
        {
            if(fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
            {
                /*
                 * Antes de fazer a persistencia dos dados recebidos, devemos tratar caracteres especiais de string
                 */
                for(int i=0;i < valor.length-1;i++)
                {
                    valor[i] = fnTratarCaracteresEspeciais(valor[i], 1);
                }

                // The array is sized from valor, but only two entries are filled. valor is
                // expected to hold exactly two entries.
                String[] pszDadosPersistencia = new String[valor.length];
                pszDadosPersistencia[0] = tag[0] + D_CERQUILHA + valor[0];
                pszDadosPersistencia[1] = tag[1] + D_CERQUILHA + valor[1];

                iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosPersistencia, 6);
            }
            else
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros do encerramento");
            }

        }catch(TelleviaException e){
            throw e;
        }

        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "5", 1);
        return iRetorno;
    }
}
