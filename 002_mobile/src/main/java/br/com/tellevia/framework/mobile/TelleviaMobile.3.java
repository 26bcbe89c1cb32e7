package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.util.Map;

/**
 * Facade over one NFCe object that is set up lazily on the first call of any public method. Every
 * method follows the same steps: initialise if needed, generate the auxiliary XML, delegate, then
 * log the result. A TelleviaException becomes a returned code only when the framework constant
 * TRATAEXCECAO is exactly "FALSE". Otherwise it is logged and rethrown. Several methods rethrow it
 * without a throws clause, which compiles only because TelleviaException is unchecked.
 */
public class TelleviaMobile {

    /**
     * Objeto responsável pela configuração do NFCe.
     */
    private NFCe nf;
    /**
     * Flag para indicar se o objeto para configuração do NFCe foi iniciado.
     */
    private boolean iniciadoNFCe = false;
    /**
     * Map com as constantes de configuração do framework.
     */
    private Map<String, String> mpConstFramework;

    /** 
     Método para alterar o valor de uma tag específica da configuração.
    
     @param StrTagNFCe Tag a ser alterada
     @param StrValorTagNFCe Conteúdo que a tag será alterada
    
     @return Código de retorno da alteração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int RegAlterarValor_NFCe(String StrTagNFCe, String StrValorTagNFCe) throws TelleviaException {
        // The entry is logged before the try block, so the call appears in the log even when
        // initialisation throws.
        log(1, "RegAlterarValor_NFCe(" + StrTagNFCe + ", " + StrValorTagNFCe + ")");
        // Starts at 0, not -1. When contingency series is off, or the tag is not one of the two
        // series tags, the validity check below passes and the value is written.
        int iRetorno = 0;
        String strAux = null;

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();
            }

            // Verificando se a camada está emitindo em modo de contingência
            strAux = Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1);

            // Exact, case-sensitive comparison. Only "S" enables the series check; "s" or "SIM"
            // skip it and the tag is written without verification.
            if (strAux.equals("S")) {

                // Alterando numero da série
                if (StrTagNFCe.equals("IDE\\ctgSerie")) {

                    // A -1 from the series check skips both the XML generation and the write, and
                    // -1 is returned to the caller unchanged. The nf field has no initializer, so
                    // this call depends on the initialisation above having set it.
                    iRetorno = this.nf.fnVerificarSeries("ctgSerie", StrValorTagNFCe);
                }

                // Alterando numero da série
                if (StrTagNFCe.equals("IDE\\Serie")) {

                    iRetorno = this.nf.fnVerificarSeries("Serie", StrValorTagNFCe);
                }
            }

            // numero da série valida
            if (iRetorno != -1) {

                // Gera o XML auxiliar
                this.nf.GerarXmlAuxiliar();

                // Altera o valor da tag
                iRetorno = NFCe.RegAlterarValor(StrTagNFCe, StrValorTagNFCe, 1);
            }

            log(16, "RegAlterarValor_NFCe(" + iRetorno + ", Tag: " + StrTagNFCe + " | Valor: " + StrValorTagNFCe + ")");
            return iRetorno;
        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                // Only the exact string "FALSE" reaches this branch; "false" or any other value
                // rethrows. The exception's code is returned in place of a result, so callers have
                // to tell error codes from success codes by their value.
                log(16, "RegAlterarValor_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "RegAlterarValor_NFCe(" + e.getMessage() + ")");
                // Rethrows the same exception object after logging, so the caller sees the
                // original code and message.
                throw e;
            }
        }
    }

    /** 
     @brief Método para retornar o valor de uma tag específica da configuração.
    
     @param pszTagNFCe Tag a ser pesquisada
     @param pszValorRetTagNFCe Variável para o conteúdo da pesquisa da tag
    
     @return Código de retorno da pesquisa ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int regRetornarValor_NFCe(String pszTagNFCe, char[] pszValorRetTagNFCe) throws TelleviaException {
        log(1, "regRetornarValor_NFCe(" + pszTagNFCe + ", " + ")");
        int iRetorno = -1;

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();
            }

            // Gera o XML auxiliar
            this.nf.GerarXmlAuxiliar();

            // Retorna o valor da Tag especificada
            iRetorno = NFCe.retornarValorTag(pszTagNFCe, pszValorRetTagNFCe, 1);

            // The buffer is read back only after retornarValorTag has filled it. The entry log
            // leaves it out because it holds no result yet.
            log(16, "regRetornarValor_NFCe(" + iRetorno + ", Tag: " + pszTagNFCe + " | Retorno: " + Utils.fnCharToString(pszValorRetTagNFCe) + ")");
            return iRetorno;
        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "regRetornarValor_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "regRetornarValor_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     @brief Abre uma NFCe com os dados do consumidor.
     */
    public int aCFAbrir_NFCe(String pszCPF, String pszNome, String pszLgr,
                             String pszNro, String pszBairro, String pszcMun,
                             String pszMunicipio, String pszUF, String pszCEP) throws TelleviaException {

        log(1, "aCFAbrir_NFCe(" + pszCPF + ", " + pszNome + ", " + pszLgr + ", " + pszNro + ", " + pszBairro + ", " + pszcMun + ", " + pszMunicipio + ", " + pszUF + ", " + pszCEP + ")");
        int iRetorno = -1;
        // Limpa os valores guardados da venda anterior
        Utils.pszValorImpostoMemoria = "";
        // Together with the line above, this resets shared static state left by the previous sale.
        // Both resets happen before the try block, so they take effect even if initialisation or
        // opening fails. The new array has 10 null slots, not empty strings.
        Utils.retWS = new String[10];

        try {

            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            // Runs after the initialisation check because it uses nf. It is repeated on every call
            // rather than done once.
            this.nf.GerarXmlAuxiliar();

            // The element order is the only contract with fnAbrirNFCePersistencia, because the
            // array carries no names. Reordering these entries shifts every consumer field.
            String[] valor = {pszCPF, pszNome, pszLgr, pszNro, pszBairro, pszcMun, pszMunicipio, pszUF, pszCEP};

            iRetorno = nf.fnAbrirNFCePersistencia(valor);

            log(16, "aCFAbrir_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFAbrir_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFAbrir_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /** 
     @brief Abre uma NFCe informando número e série.
    
     @param pszNNF Número da nota
     @param pszNSerie Número da série
     @param pszCPF CPF ou CNPJ do consumidor
     @param pszNome Nome
     @param pszLgr Logradouro
     @param pszNro Número
     @param pszBairro Bairro
     @param pszcMun Código da cidade
     @param pszMunicipio Nome da cidade
     @param pszUF UF do município/estado
     @param pszCEP CEP
    
     @return Código de retorno da abertura ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFAbrirNumSerie_NFCe(String pszNNF, String pszNSerie,
                                     String pszCPF, String pszNome,
                                     String pszLgr, String pszNro,
                                     String pszBairro, String pszcMun,
                                     String pszMunicipio, String pszUF,
                                     String pszCEP) {

        log(1, "aCFAbrirNumSerie_NFCe(" + pszNNF + ", " + pszNSerie + ", " + pszCPF + ", " + pszNome + ", " + pszLgr + ", " + pszNro + ", " + pszBairro + ", " + pszcMun + ", " + pszMunicipio + ", " + pszUF + ", " + pszCEP + ")");
        int iRetorno = -1;

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            this.nf.GerarXmlAuxiliar();

            // Same layout as in aCFAbrir_NFCe with number and series placed first, so every
            // consumer field sits two positions later.
            String[] valor = {pszNNF, pszNSerie, pszCPF, pszNome, pszLgr, pszNro, pszBairro, pszcMun, pszMunicipio, pszUF, pszCEP};

            iRetorno = nf.fnAbrirNumSeriePersistencia(valor);

            log(16, "aCFAbrirNumSerie_NFCe(" + iRetorno + ", Nnf: " + pszNNF + " | Serie " + pszNSerie + ")");
            return iRetorno;
        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFAbrirNumSerie_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFAbrirNumSerie_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /** 
     @brief Identifica o Consumidor depois do cupom já aberto.
    
     @param pszCPF CPF ou CNPJ do consumidor
     @param pszNome Nome do consumidor
     @param pszLgr Logradouro
     @param psznro Número
     @param pszBairro Bairro
     @param pszcMun Código da cidade
     @param pszMunicipio Nome da cidade
     @param pszUF UF do município/estado
     @param pszCEP CEP
     @param pszEmail E-mail
    
     @return Código de retorno da identificação ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFIdentificarConsumidor_NFCe(String pszCPF, String pszNome,
                                             String pszLgr, String psznro,
                                             String pszBairro, String pszcMun,
                                             String pszMunicipio, String pszUF,
                                             String pszCEP, String pszEmail) throws TelleviaException {

        log(1, "aCFIdentificarConsumidor_NFCe(" + pszCPF + ", " + pszNome + ", " + pszLgr + ", " + pszBairro + ", " + pszcMun + ", " + pszMunicipio + ", " + pszUF + ", " + pszCEP + ", " + pszEmail + ")");
        int iRetorno = -1;

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            this.nf.GerarXmlAuxiliar();

            // Same nine consumer fields as in aCFAbrir_NFCe, with the e-mail added in the last
            // position.
            String[] valor = {pszCPF, pszNome, pszLgr, psznro, pszBairro, pszcMun, pszMunicipio, pszUF, pszCEP, pszEmail};

            iRetorno = nf.fnIdentificarConsumidorNFCePersistencia(valor);

            log(16, "aCFIdentificarConsumidor_NFCe(" + iRetorno + ", Identificacao do consumidor: " + pszNome + ")");
            return iRetorno;
        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFIdentificarConsumidor_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(65536, "aCFIdentificarConsumidor_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /** 
     @brief Configura um imposto da NFCe.
    
     @param pszTipoImposto Tipo do imposto (ICMS, ISS, Serviços, IPI, II. PIS, COFINS)
     @param pszValores Valores necessários para incluir um imposto no xml.
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfImposto_NFCe(String pszTipoImposto, String pszValores) throws TelleviaException {
        log(1, "aCFConfImposto_NFCe(" + pszTipoImposto + ", " + pszValores + ")");
        int iRetorno = -1;

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            this.nf.GerarXmlAuxiliar();

            // Unlike most methods here, the result is logged and returned after the try block. The
            // outcome is the same.
            iRetorno = nf.fnConfImposto(pszTipoImposto, pszValores);

        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFConfImposto_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFConfImposto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }

        log(16, "aCFConfImposto_NFCe(" + iRetorno + ")");
        return iRetorno;
    }

    /**
     @brief Configura o rastro do produto da NFCe.
    
     @param pszValores nRECOPI e numero do Lote
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfRastro_NFCe(String pszValores) throws TelleviaException {
        log(1, "aCFConfRastro_NFCe(" + pszValores + ")");
        int iRetorno = -1;

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {
                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();
            }

            this.nf.GerarXmlAuxiliar();

            iRetorno = nf.fnConfRastro(pszValores);
        } catch (TelleviaException e) {
            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfRastro_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfRastro_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }

        log(16, "aCFConfRastro_NFCe(" + iRetorno + ")");

        return iRetorno;
    }

    /**
     @brief Configura o imposto da NFCe - ICMS00.
    
     @param pszOrig String com o valor a ser configurado na Tag << nó Origem da mercadoria>>.
     @param pszCST String com o valor a ser configurado na Tag << nó Tributação do ICMS>>.
     @param pszModBC String com o valor a ser configurado na Tag << nó Modalidade de determinação da BC do ICMS>>.
     @param pszpICMS String com o valor a ser configurado na Tag << nó Percentual do ICMS>>.
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfICMS00_NFCe(String pszOrig, String pszCST, String pszModBC, String pszpICMS) {
        log(1, "aCFConfICMS00_NFCe(" + pszOrig + ", " + pszCST + ", " + pszModBC + ", " + pszpICMS + ")");
        int iRetorno = -1;
        String pszpFCP = "";

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            // Gera o XML auxiliar
            this.nf.GerarXmlAuxiliar();

            String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

            // matches() tests the whole string. "4.00" and "400" enable the FCP field, while
            // "4.0", "4.01" or "4.00 " do not, and pFCP then stays "".
            if (strVersaoNT.matches("4\\.?00")) {

                // pFCP is not a parameter. It is read from this CST's own configuration node, so a
                // value set under another CST does not apply here.
                pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\pFCP", 1);
            }

            // The array always has five entries. The last one is "" when the NT version check
            // fails, so the length does not depend on the version.
            String[] valor = {pszOrig, pszCST, pszModBC, pszpICMS, pszpFCP};

            iRetorno = this.nf.fnConfigIcms00(valor);

            // Reached only when fnConfigIcms00 returned without throwing; on an exception neither
            // static is updated. The rate is stored as the raw string that was passed in.
            Utils.pszGuardaValorpICMS = pszpICMS;
            // This is a static flag shared by all instances, and nothing in this class resets it,
            // including aCFAbrir_NFCe.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMS00_NFCe(" + iRetorno + ")");
            return iRetorno;

        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFConfICMS00_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFConfICMS00_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     @brief Configura o imposto a NFCe - ICMS10.
    
     @param pszOrig String com o valor a ser configurado na Tag << nó Origem da mercadoria>>.
     @param pszCST String com o valor a ser configurado na Tag << nó Tributação do ICMS>>.
     @param pszModBC String com o valor a ser configurado na Tag << nó Modalidade de determinação da BC do ICMS>>.
     @param pszpICMS String com o valor a ser configurado na Tag << nó Percentual do ICMS>>.
     @param pszModBCST String com o valor a ser configurado na Tag << nó Modalidade de determinação da BC do ICMS-ST>>.
     @param pszpMVAST String com o valor a ser configurado na Tag << nó Percentual da margem de valor Adicionado do ICMS ST>>.
     @param pszpRedBCST String com o valor a ser configurado na Tag << nó Percentual da Redução de BC do ICMS ST>>.
     @param pszvBCST String com o valor a ser configurado na Tag << nó Valor da BC do ICMS ST>>.
     @param pszpICMSST String com o valor a ser configurado na Tag << nó Percentual do ICMS ST>>.
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfICMS10_NFCe(String pszOrig, String pszCST, String pszModBC,
                                  String pszpICMS, String pszModBCST, String pszpMVAST,
                                  String pszpRedBCST, String pszvBCST, String pszpICMSST) {
        log(1, "aCFConfICMS10_NFCe(" + pszOrig + ", " + pszCST + ", " + pszModBC + ", " + pszpICMS + ", "
                + pszModBCST + ", " + pszpMVAST + ", " + pszpRedBCST + ", " + pszvBCST + ", " + pszpICMSST + ")");
        int iRetorno = -1;
        String pszpFCP = "";
        String pszpFCPST = "";
        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            // Gera o XML auxiliar
            this.nf.GerarXmlAuxiliar();

            String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

            if (strVersaoNT.matches("4\\.?00")) {

                // ICMS10 reads both pFCP and pFCPST, each from the ICMS10 node.
                pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCP", 1);
                pszpFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCPST", 1);
            }

            // The two FCP fields come last, after the nine parameters, and both are "" when the NT
            // version check fails.
            String[] valor = {pszOrig, pszCST, pszModBC, pszpICMS, pszModBCST, pszpMVAST, pszpRedBCST, pszvBCST, pszpICMSST, pszpFCP, pszpFCPST};

            iRetorno = this.nf.fnConfigIcms10(valor);

            Utils.pszGuardaValorpICMS = pszpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMS10_NFCe(" + iRetorno + ")");
            return iRetorno;

        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFConfICMS10_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFConfICMS10_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     @brief Configura o imposto a NFCe - ICMS20.
    
     @param pszOrig String com o valor a ser configurado na Tag << nó Origem da mercadoria>>.
     @param pszCST String com o valor a ser configurado na Tag << nó Tributação do ICMS>>.
     @param pszModBC String com o valor a ser configurado na Tag << nó Modalidade de determinação da BC do ICMS>>.
     @param pszpRedBC String com o valor a ser configurado na Tag << nó Percentual da Redução de BC>>.
     @param pszpICMS String com o valor a ser configurado na Tag << nó Percentual do ICMS>>.
     @param pszvICMSDeson String com o valor a ser configurado na Tag << nó Valor do ICMS desonerado>>.
     @param pszmotDesICMS String com o valor a ser configurado na Tag << nó Motivo da desoneração do ICMS>>.
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfICMS20_NFCe(String pszOrig, String pszCST, String pszModBC,
                                  String pszpRedBC, String pszpICMS, String pszvICMSDeson, String pszmotDesICMS) {
        log(1, "aCFConfICMS20_NFCe(" + pszOrig + ", " + pszCST + ", " + pszModBC + ", " + pszpRedBC + ", " + pszpICMS + ", " + pszvICMSDeson + ", " + pszmotDesICMS + ")");
        int iRetorno = -1;
        String pszpFCP = "";
        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            // Gera o XML auxiliar
            this.nf.GerarXmlAuxiliar();

            String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

            if (strVersaoNT.matches("4\\.?00")) {

                // Read from the ICMS20 node; values configured for ICMS00 or ICMS10 are not used
                // here.
                pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pFCP", 1);
            }

            String[] valor = {pszOrig, pszCST, pszModBC, pszpRedBC, pszpICMS, pszvICMSDeson, pszmotDesICMS, pszpFCP};

            iRetorno = this.nf.fnConfigIcms20(valor);

            Utils.pszGuardaValorpICMS = pszpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMS20_NFCe(" + iRetorno + ")");
            return iRetorno;

        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFConfICMS20_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFConfICMS20_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     @brief Configura o imposto a NFCe - ICMS30.
    
     @param pszOrig String com o valor a ser configurado na Tag << nó Origem da mercadoria>>.
     @param pszCST String com o valor a ser configurado na Tag << nó Tributação do ICMS>>.
     @param pszModBCST String com o valor a ser configurado na Tag << nó Modalidade de determinação da BC do ICMS-ST>>.
     @param pszpMVAST String com o valor a ser configurado na Tag << nó Percentual da margem de valor Adicionado do ICMS ST>>.
     @param pszpRedBCST String com o valor a ser configurado na Tag << nó Percentual da Redução de BC do ICMS ST>>.
     @param pszvBCST String com o valor a ser configurado na Tag << nó Valor da BC do ICMS ST>>.
     @param pszpICMSST String com o valor a ser configurado na Tag << nó Percentual do ICMS ST>>.
     @param pszvICMSDeson String com o valor a ser configurado na Tag << nó Valor do ICMS desonerado>>.
     @param pszmotDesICMS String com o valor a ser configurado na Tag << nó Motivo da desoneração do ICMS>>.
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfICMS30_NFCe(String pszOrig, String pszCST, String pszModBCST,
                                  String pszpMVAST, String pszpRedBCST, String pszvBCST, String pszpICMSST,
                                  String pszvICMSDeson, String pszmotDesICMS) {
        log(1, "aCFConfICMS30_NFCe(" + pszOrig + ", " + pszCST + ", " + pszModBCST + ", " + pszpMVAST + ", " + pszpRedBCST + ", " + pszvBCST + ", " + pszpICMSST + ", " + pszvICMSDeson + ", " + pszmotDesICMS + ")");
        int iRetorno = -1;
        String pszpFCPST = "";

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            // Gera o XML auxiliar
            this.nf.GerarXmlAuxiliar();

            String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

            if (strVersaoNT.matches("4\\.?00")) {

                // ICMS30 carries only the ST part of FCP, so pFCP is not read.
                pszpFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pFCPST", 1);
            }

            String[] valor = {pszOrig, pszCST, pszModBCST, pszpMVAST, pszpRedBCST, pszvBCST, pszpICMSST, pszvICMSDeson, pszmotDesICMS, pszpFCPST};

            iRetorno = this.nf.fnConfigIcms30(valor);

            // ICMS30 has no pICMS parameter, so pszGuardaValorpICMS keeps the rate from the last
            // successful ICMS00, ICMS10, ICMS20 or ICMS51 call.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMS30_NFCe(" + iRetorno + ")");
            return iRetorno;

        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFConfICMS30_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFConfICMS30_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     @brief Configura o imposto a NFCe - ICMS40.
    
     @param pszOrig String com o valor a ser configurado na Tag << nó Origem da mercadoria>>.
     @param pszCST String com o valor a ser configurado na Tag << nó Tributação do ICMS>>.
     @param pszvICMSDeson String com o valor a ser configurado na Tag << nó Valor do ICMS desonerado>>.
     @param pszMotDesICMS String com o valor a ser configurado na Tag << nó Motivo da desoneração do ICMS>>.
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfICMS40_NFCe(String pszOrig, String pszCST,
                                  String pszvICMSDeson, String pszMotDesICMS) {
        log(1, "aCFConfICMS40_NFCe(" + pszOrig + ", " + pszCST + ", " + pszvICMSDeson + ", " + pszMotDesICMS + ")");
        int iRetorno = -1;

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            // Gera o XML auxiliar
            this.nf.GerarXmlAuxiliar();

            // No version check here. ICMS40 passes only its four parameters, whatever the NT
            // version.
            String[] valor = {pszOrig, pszCST, pszvICMSDeson, pszMotDesICMS};

            iRetorno = this.nf.fnConfigIcms40(valor);

            // pszGuardaValorpICMS is left untouched, as in ICMS30.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMS40_NFCe(" + iRetorno + ")");
            return iRetorno;

        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFConfICMS40_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFConfICMS40_NFCe(Erro: " + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     @brief Configura o imposto a NFCe - ICMS51.
    
     @param pszOrig String com o valor a ser configurado na Tag << nó Origem da mercadoria>>.
     @param pszCST String com o valor a ser configurado na Tag << nó Tributação do ICMS>>.
     @param pszModBC String com o valor a ser configurado na Tag << nó Modalidade de determinação da BC do ICMS>>.
     @param pszpRedBC String com o valor a ser configurado na Tag << nó Percentual da Redução de BC>>.
     @param pszpICMS String com o valor a ser configurado na Tag << nó Percentual do ICMS>>.
     @param pszvICMSOp String com o valor a ser configurado na Tag << nó Valor do ICMS da Operação>>.
     @param pszpDif String com o valor a ser configurado na Tag << nó Percentual do diferimento>>.
     @param pszvICMSDif String com o valor a ser configurado na Tag << nó Valor do ICMS diferido>>.
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfICMS51_NFCe(String pszOrig, String pszCST, String pszModBC,
                                  String pszpRedBC, String pszpICMS, String pszvICMSOp,
                                  String pszpDif, String pszvICMSDif) {
        log(1, "aCFConfICMS51_NFCe(" + pszOrig + ", " + pszCST + ", " + pszModBC + ", " + pszpRedBC + ", " + pszpICMS + ", " + pszvICMSOp + ", " + pszpDif + ", " + pszvICMSDif + ")");
        int iRetorno = -1;
        String pszpFCP = "";
        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            // Gera o XML auxiliar
            this.nf.GerarXmlAuxiliar();

            String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

            if (strVersaoNT.matches("4\\.?00")) {

                pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pFCP", 1);
            }

            String[] valor = {pszOrig, pszCST, pszModBC, pszpRedBC, pszpICMS, pszvICMSOp, pszpDif, pszvICMSDif, pszpFCP};

            // The FCP field is last, after the eight parameters, and is "" outside NT 4.00.
            iRetorno = this.nf.fnConfigIcms51(valor);

            Utils.pszGuardaValorpICMS = pszpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMS51_NFCe [ " + iRetorno + " ]");
            return iRetorno;

        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFConfICMS51_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFConfICMS51_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     @brief Configura o imposto a NFCe - ICMS60.
    
     @param pszOrig String com o valor a ser configurado na Tag << nó Origem da mercadoria>>.
     @param pszCST String com o valor a ser configurado na Tag << nó Tributação do ICMS>>.
     @param pszvBCSTRet String com o valor a ser configurado na Tag << nó Valor da BC do ICMS ST retido>>.
     @param pszvICMSSTRet String com o valor a ser configurado na Tag << nó Valor do ICMS ST retido>>.
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfICMS60_NFCe(String pszOrig, String pszCST, String pszvBCSTRet, String pszvICMSSTRet) {
        log(1, "aCFConfICMS60_NFCe(" + pszOrig + ", " + pszCST + ", " + pszvBCSTRet + ", " + pszvICMSSTRet + ")");

        int iRetorno = -1;
        String pszpST = "";
        String pszvICMSSubstituto = "";
        String pszpFCPSTRet = "";
        String pszpRedBCEfet = "";
        String pszvBCEfet = "";
        String pszpICMSEfet = "";
        String pszvICMSEfet = "";
        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            // Gera o XML auxiliar
            this.nf.GerarXmlAuxiliar();

            String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

            // All seven values are read only under NT 4.00. Otherwise array positions 4 to 10 all
            // hold "".
            if (strVersaoNT.matches("4\\.?00")) {
                pszpST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pST", 1);
                pszvICMSSubstituto = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSubstituto", 1);
                pszpFCPSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pFCPSTRet", 1);
                pszpRedBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pRedBCEfet", 1);
                pszvBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCEfet", 1);
                pszpICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pICMSEfet", 1);
                pszvICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSEfet", 1);
            }

            // This order differs from the declaration order: pFCPSTRet comes before pST and
            // vICMSSubstituto. The array order, not the variable order, is what fnConfigIcms60
            // receives.
            String[] valor = {pszOrig, pszCST, pszvBCSTRet, pszvICMSSTRet, pszpFCPSTRet, pszpST, pszvICMSSubstituto, pszpRedBCEfet, pszvBCEfet, pszpICMSEfet, pszvICMSEfet};

            iRetorno = this.nf.fnConfigIcms60(valor);

            // ICMS60 takes no pICMS, so pszGuardaValorpICMS keeps its previous value.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMS60_NFCe(" + iRetorno + ")");
            return iRetorno;

        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFConfICMS60_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFConfICMS60_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }
}
