package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import java.util.Map;

/**
 * Entry points that lazily call construtorNFCe or construtorSAT while their flag is false. When
 * TRATAEXCECAO is "FALSE", failures return NFCe.erro without logging; otherwise they are logged
 * and rethrown. Most methods return whatever NFCe.erro currently holds rather than a fixed code.
 */
public class TelleviaMobile {
	
    private AComunicacao comm;
    private NFCe nf;
    private Sat sat;
    private Map<String, String> mpConstFramework;

    private boolean iniciadoNFCe = false;
    private boolean iniciadoSAT = false;

    private StringBuilder nomeImpressora_Nfce;
	
    private boolean contingenciaOnline = false;
    private boolean contingenciaOffline = false;
    
    
    /**
     * Realiza cancelamento de desconto de um item específico na nota 
     * 
     * @param iNumeroItem número do item que terá o desconto cancelado
     * @return retorno da função
     * @throws TelleviaException Exception
     */
    public int aCFCancelarDescontoItem_NFCe(String iNumeroItem) throws TelleviaException{
    	// Construction runs outside the try here, so a failure in it propagates whatever
    	// TRATAEXCECAO says. The same holds in the other methods that call it before their try.
    	if (!iniciadoNFCe)
            construtorNFCe();

        try {
            nf.GerarXmlAuxiliar();
            nf.cancelarDescAcrescNFCePersistencia(iNumeroItem, "DESCONTO");

            log(16, "aCFCancelarDescontoItem_NFCe [ Cancelamento desconto cadastrado com sucesso, item:" + iNumeroItem + "]");
            return 1;
            
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "aCFCancelarDescontoItem_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
        
    }

    /**
     * Realiza o cancelamento de acréscimo de um item da nota.
     * 
     * @param iNumeroItem número do item a ter o acréscimo cancelado
     * @return retorno da função
     * @throws TelleviaException
     */
    public int aCFCancelarAcrescimo_NFCe(String iNumeroItem) throws TelleviaException {
       
    	try {
            if (!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();
            nf.cancelarDescAcrescNFCePersistencia(iNumeroItem, "ACRESCIMO");

            log(16, "aCFCancelarAcrescimo_NFCe [ Acrescimo desconto cadastrado com sucesso, item:" + iNumeroItem + "]");
            return NFCe.erro;
         
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "aCFCancelarAcrescimo_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
        
    }

    /**
     * Estorna um valor de um meio de pagamento para outro
     * @param pszFormaPgtoEstornado Forma de pagamento que terá o valor retirado
     * @param pszFormaPgtoEfetivado Forma de pagamento que receberá o estorno
     * @param pszValor Valor a ser estornado
     * @return retorno da função
     * @throws TelleviaException
     */
    public int aCFEstornarPagamento_NFCe(String pszFormaPgtoEstornado, String pszFormaPgtoEfetivado, String pszValor) throws TelleviaException {
       
    	try {
            if (!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();
            nf.gerarEstornoNFCePersistencia(pszFormaPgtoEstornado, pszFormaPgtoEfetivado, pszValor);

            log(16, "aCFEstornarPagamento_NFCe [ Estorno do pagamento "+ pszFormaPgtoEstornado +", realizado com sucesso]");
            return NFCe.erro;
         
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "aCFEstornarPagamento_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
        
    }

    /**
     * Identifica o consumidor na nota fiscal de consumidor eletrônica.
     * 
     * @param pszCPF CPF do consumidor que será emitida a nota
     * @param pszNome Nome do consumidor
     * @param pszLgr Logradouro do endereço
     * @param psznro Número do endereço
     * @param pszBairro Bairro do endereço
     * @param pszcMun Código do Município do endereço
     * @param pszMunicipio Nome do Município do endereço
     * @param pszUF UF do Endereço
     * @param pszCEP CEP do Endereço
     * @param pszEmail Email do consumidor
     * @return retorno da função
     * @throws TelleviaException
     */
    public int aCFIdentificarConsumidor_NFCe(String pszCPF, String pszNome,
            String pszLgr, String psznro, String pszBairro, String pszcMun,
            String pszMunicipio, String pszUF, String pszCEP, String pszEmail ) throws TelleviaException{
        
    	try {
            if (!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();
            nf.identificarConsumidorNFCEPersistencia(pszCPF, pszNome, pszLgr, psznro, pszBairro, pszcMun, pszMunicipio, pszUF, pszCEP, pszEmail);

            log(16, "aCFIdentificarConsumidor_NFCe [ Identificação do consumidor "+ pszNome +", realizado com sucesso]");
            return NFCe.erro;
         
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "aCFIdentificarConsumidor_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
        
    }

    /**
     * Realiza a inutilização das notas, ainda não emitidas
     * 
     * @param psznNFInic Número da Primeira Nota a ser inutilizada
     * @param psznNFFim Número da Última Nota a ser inutilizada
     * @param pszNSerie Série da Nota a ser inutilizada
     * @param pszJustificativa Justificativa da inutilização
     * @return retorno da função
     * @throws TelleviaException
     */
    public int tCFInutilizar_NFCe(String psznNFInic, String psznNFFim,
            String pszNSerie, String pszJustificativa)throws TelleviaException{

    	try {
            if (!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            // One-element array used as an out parameter; the response is not read afterwards.
            String[] xmlResp = new String[1];
            String xmlEnvio = nf.inutilizarNFCe(psznNFInic, psznNFFim, pszNSerie, pszJustificativa);

            // Removes the UTF-8 XML declaration before sending, but only when it is followed by
            // exactly CRLF.
            xmlEnvio = xmlEnvio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            envioWSDadosXMLAuxiliar(xmlEnvio, "", xmlResp, false, true);

            log(16, "tCFInutilizar_NFCe [ Inutilização nota "+ psznNFInic +" a nota "+ psznNFFim+ " da série "+pszNSerie + ", realizado com sucesso]");
            return NFCe.erro;
         
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "tCFInutilizar_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
    }

    /**
     * Retorna a informação estendida de acordo com o índice especificado
     * 
     * @param pszIndice índice da informação estendida a ser retornado
	 * @param pszRetorno Variável do Tipo de Retorno Estendido
     * @return retorno da função
     * @throws TelleviaException
     */
    public int rInfoEstendida_NFCe(String pszIndice, char[] pszRetorno) throws TelleviaException {
       
    	// When SAT is enabled, the query goes only to rInfoEstendida_SAT and this method returns 0
    	// without touching the NFCe state.
    	String valorHabilitado = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
        if (valorHabilitado.equals("1")) {
            rInfoEstendida_SAT(pszIndice, pszRetorno);
            return 0;
        }
        
    	try {
            if (!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();
            nf.retornarInfoEstendida(pszIndice, pszRetorno);

            log(16, "rInfoEstendida_NFCe [ Indice "+pszIndice+", Retorno estendido "+String.valueOf(pszRetorno)+"]");
            return 0;
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "rInfoEstendida_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
    }

    /**
     * Unlike the NFCe methods, this one ignores TRATAEXCECAO and always logs and rethrows.
     * TelleviaException needs no throws clause here, so it is unchecked.
     */
    public int rInfoEstendida_SAT(String pszIndice, char[] pszRetorno) {
       
    	try {
            if (!iniciadoSAT)
                construtorSAT();

            sat.GerarXmlAuxiliar();
            String retorno = sat.retornarInfoEstendida(pszIndice);
            char[] retornoChar = retorno.toCharArray();
            // Copies the result into the caller's array from index 0. The array must be at least
            // as long as the returned string, and positions past it keep their old contents.
            for ( int i = 0; i < retornoChar.length; i++){
                pszRetorno[i] = retornoChar[i];
            }

            log(16, "rInfoEstendida_SAT [ Indice "+pszIndice+", Retorno estendido "+String.valueOf(pszRetorno)+"]");
            return 0;
        } catch (TelleviaException e) {
        	
            log(16, "rInfoEstendida_SAT [ Erro: " + e.getMessage() + "]");
            throw e;
        }
    }

    /**
     * Verifica o status da operação da NFC-e
     * @return estado atual da NFC-e
     * @throws TelleviaException
     */
    public int rCFVerificarStatus_NFCe() throws TelleviaException{
    	
    	try {
            if (!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();
            int estado = nf.retornarEstadoNFCe();

            log(16, "rCFVerificarStatus_NFCe [ Estado atual "+estado+"]");
            return estado;
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "rCFVerificarStatus_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
        
    }
    
    public int aCFIdentificarTransportadora_NFCe (String pszCPF_CNPJ, String pszNome, String pszIE, String pszEndereco, String pszMunicipio, String pszUF) throws TelleviaException{
        
    	try {
            if (!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();
            // The order is positional: document, name, state registration, address, municipality,
            // UF.
            String []valor = {pszCPF_CNPJ, pszNome, pszIE, pszEndereco, pszMunicipio, pszUF};
            nf.identificarTranspNFCePersistencia(valor);

            log(16, "aCFIdentificarTransportadora_NFCe [ Transportadora identificada "+ pszNome +" com sucesso]");
            return NFCe.erro;
         
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "aCFIdentificarTransportadora_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
        
    }
    
    public int tDescartarNota_NFCe(String psznNF, String pszSerie, String pszOpcao) {
       
    	try {
            if (!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();
            // An empty option or "CI" discards the document through the web service. "C" cancels
            // it with the stored authorization protocol. "I" voids the single number, using it as
            // both the first and last note. Any other option does nothing, yet still logs success
            // and returns NFCe.erro.
            if (pszOpcao.equals("CI") || pszOpcao.equals("")){
                String xmlDesc = "<DescartarDocumento>" +
                                 "<ModeloDocumento>" + "NFCe" + "</ModeloDocumento>" +
                                 "<tpAmb>" + NFCe.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1) + "</tpAmb>" +
                                 "<CNPJ_emit>" + NFCe.pesquisarValor("EMIT\\CNPJ", 1) + "</CNPJ_emit>" +
                                 "<Numero>" + psznNF + "</Numero>" +
                                 "<Serie>" + pszSerie + "</Serie>" +
                                 "</DescartarDocumento>";

                String[] xmlRet = new String[1];

                envioWSDadosXMLAuxiliar(xmlDesc, "", xmlRet, false, false);

                // A discard result of -14 is rewritten to 1, the same code that
                // aCFCancelarDescontoItem_NFCe returns on success.
                if (NFCe.erro == -14)
                    NFCe.erro = 1;
            }
            else if( pszOpcao.equals("C")){
               tCFCancelar_NFCe(psznNF, pszSerie, NFCe.pesquisarValor("NFCE\\ProtocoloAutorizacao", 1), "", "Cancelado por entrada em contingência");
            }
            else if(pszOpcao.equals("I"))
                tCFInutilizar_NFCe(psznNF, psznNF, pszSerie, "Inutilizado por entrada em contingência");

            log(16, "tDescartarNota_NFCe [Realizado com sucesso]");
            return NFCe.erro;
            
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "tDescartarNota_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
       
    }

    private int GerarArquivoFormatadoNF_NFCe(String strPathXML, String strBufferRetornoWS, int iNumColunas,
            int iTipoNF, StringBuffer strBufferImpressao, String modeloImpressora, String linkQRCode) throws TelleviaException {
     
    	if (!iniciadoNFCe)
            construtorNFCe();

        try {
        	nf.GerarXmlAuxiliar();
        	nf.gerarArquivoFormatado_Nfce(strPathXML, strBufferRetornoWS, strBufferImpressao, modeloImpressora, linkQRCode);

            String arquivoFormat = strBufferImpressao.toString();
            NFCe.gerarArquivo(arquivoFormat, ".LayoutPersistencia.txt");

            // These three printer models receive the layout with accents removed. The file saved
            // above keeps the accented text.
            if(nomeImpressora_Nfce.toString().equals("NONUS") || nomeImpressora_Nfce.toString().equals("TELLEVIA350") || nomeImpressora_Nfce.toString().equals("TELLEVIA250"))
                arquivoFormat = nf.retirarAcentuacao(arquivoFormat);

            /*
            * Transmite o layout para impressora que necessita de QRCode de forma particular
            */
            if(nomeImpressora_Nfce.toString().equals("NONUS")) {
                // The NONUS layout is sent in three timed parts. The text before "QTD." goes
                // first, then the text from "QTD." up to the "***" marker, then the QR code bitmap
                // read from ComandoQRCodeNonus.txt. A missing marker makes indexOf return -1, and
                // the substring throws; the catch below reports that as a TelleviaException.
                int indexQrIni = arquivoFormat.indexOf("***");
                int indexEmit = arquivoFormat.indexOf("QTD.");

                //Envia primeira parte da NFCe
                enviarComando(arquivoFormat.substring(0, indexEmit));
                // A 5000 ms pause separates each NONUS part.
                Thread.sleep(5000);

                //Envia segunda parte da NFCe
                enviarComando(arquivoFormat.substring(indexEmit, indexQrIni));
                Thread.sleep(5000);

                //Envia o QRCode
                enviarBitMapNonus(NFCe.lerArquivoTexto("ComandoQRCodeNonus.txt", true));

                // A run of 26 dashes separates a second copy of the receipt. When it is present,
                // the rest of the first copy goes out with its asterisks stripped. The second copy
                // is then split again, using offsets recomputed inside its own substring.
                int contingencia = arquivoFormat.indexOf("--------------------------");

                if (contingencia > -1){
                    String cont = arquivoFormat.substring(indexQrIni, contingencia).replace("*", "");
                    enviarComando(cont);
                    cont = arquivoFormat.substring(contingencia);
                    indexQrIni = cont.indexOf("***");
                    indexEmit = cont.indexOf("QTD.");

                    //Envia primeira parte da NFCe
                    enviarComando(cont.substring(0, indexEmit).replace("--------------------------",""));
                    Thread.sleep(5000);

                    //Envia segunda parte da NFCe
                    enviarComando(cont.substring(indexEmit, indexQrIni));
                    Thread.sleep(5000);

                    //Envia o QRCode
                    enviarBitMapNonus(NFCe.lerArquivoTexto("ComandoQRCodeNonus.txt", true));

                    enviarComando(cont.substring(indexQrIni, cont.length()).replace("***", ""));
                }
                else
                    enviarComando(arquivoFormat.substring(indexQrIni, arquivoFormat.length()).replace("***", ""));

                // Four line feeds follow the NONUS receipt.
                enviarComando("\n\n\n\n");
            }
            else if(nomeImpressora_Nfce.toString().equals("DASCOM")){
                // Element 0 is printed before the QR bitmap. A non-null element 2 is a second copy
                // that gets its own bitmap. Otherwise element 1 is the tail, printed with markers
                // and line breaks removed.
                String[] layout = nf.trataLayoutNonus(arquivoFormat);

                enviarComando(layout[0]);
                enviarBitMapNonus("QRCODEDASCOM.bmp");
                if (layout[2] != null){
                    enviarComando("\n");
                    Thread.sleep(2000);
                    enviarComando(layout[2]);
                    enviarBitMapNonus("QRCODEDASCOM.bmp");
                    enviarComando("\n\n");
                }
                else{
                    enviarComando(layout[1].replace("***","").replace("\n","").replace("\r","") );
                    enviarComando("\n");
                }
            }
            else
                enviarComando(arquivoFormat.replace("--------------------------",""));

            log(16, "GerarArquivoFormatadoNF_NFCe [Arquivo gerado com sucesso]");
            return NFCe.erro;
        
        } catch (Exception e) {
        	
        	String msgErro = e.getMessage();

            // If the printer link is down while NFCe.erro is still 1, the result becomes 0 and the
            // message becomes a communication error. This catch handles every Exception, including
            // InterruptedException from the sleeps and index errors from the splits.
            if( (!comm.isConnected()) && NFCe.erro == 1){
                NFCe.erro = 0;
                msgErro = "Erro de comunicação com a impressora";
            }
           
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
                return NFCe.erro;

            log(16, "GerarArquivoFormatadoNF_NFCe [ Erro: " + e.getMessage() + "]");
            // The logged text keeps the original message, while the thrown exception carries
            // msgErro, which may have been replaced above.
            throw new TelleviaException("Erro: " + msgErro);
        }

    }
    
    private int GerarArquivoFormatadoCanc_NFCe(String nomeXMlCanc, String retornoWS, String modeloImpressora, boolean contingencia) throws TelleviaException {
       
    	if (!iniciadoNFCe)
            construtorNFCe();

        try {
            nf.GerarXmlAuxiliar();

            StringBuffer strBufferImpressao = new StringBuffer();
            nf.gerarArquivoFormatadoCancNFCe(nomeXMlCanc, retornoWS, strBufferImpressao, modeloImpressora, contingencia);

            String arquivoFormat = strBufferImpressao.toString();
            NFCe.gerarArquivo(arquivoFormat, ".LayoutPersistencia.txt");
            enviarComando(arquivoFormat);

            log(16, "GerarArquivoFormatadoCanc_NFCe [Arquivo gerado com sucesso]");
            return NFCe.erro;
            
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "GerarArquivoFormatadoCanc_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }

    }
        
    public int rStatusImpressora_NFCe() {
       
    	if (!iniciadoNFCe)
            construtorNFCe();

        try {
            nf.GerarXmlAuxiliar();

            // The configured CONFIGURACAO\Impressora name is read only when nomeImpressora_Nfce is
            // null.
            String nomeImp = nomeImpressora_Nfce == null ? NFCe.pesquisarValor("CONFIGURACAO\\Impressora", 1) : String.valueOf(nomeImpressora_Nfce);

            String status = nf.statusImp(nomeImp);

            char []ret = new char[100];
            enviarResponderComando(status, ret);
            // The first reply byte is turned into an 8-digit binary string by parsing its binary
            // digits as a decimal number. For example, char 18 gives "10010", which parses to
            // 10010 and pads to "00010010". Char values of 1024 or more produce 11 or more digits,
            // which Integer.valueOf cannot parse.
            String retBin = String.format("%08d", Integer.valueOf(Integer.toBinaryString(ret[0])));

            nf.identificaStatusImp(retBin, nomeImp);

            log(16, "rStatusImpressora_NFCe [Arquivo gerado com sucesso]");
            return NFCe.erro;
            
        } catch (TelleviaException e) {
        	// Under TRATAEXCECAO "FALSE" this method returns 0, not NFCe.erro.
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return 0;

            log(16, "rStatusImpressora_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }

    }
        

     
    private String GerarXML_migrate() throws TelleviaException{

     
    	if (!iniciadoNFCe)
            construtorNFCe();

        try{
      
        	String[] strXmlResp = new String[1];

            String nnf = "";
            StringBuffer bufferenvio = new StringBuffer();

            // The flag is cleared before each send, so the check below sees only a value set
            // during this call.
            contingenciaOnline = false;

            String[] xmlResp = new String[1];
            String xmlEnvio;

            log(16, "Gerar xml");

            xmlEnvio = nf.gerarXmlEnvio();
            log(16, "xml gerado: " + xmlEnvio);
            xmlEnvio = xmlEnvio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            log(16, "envio xml");

                // With SAT enabled, the note goes through SAT and the numeric result is returned
                // as a string. Numbering and printing are skipped.
                if( Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1).equals("1") ) {
                    NFCe.erro = envioSATDadosXMLAuxiliar(xmlEnvio);
                    return String.valueOf(NFCe.erro);
                }
                else
                    strXmlResp = envioWSDadosXMLAuxiliar(xmlEnvio, "", xmlResp, true, true);

                log(16, "Increment nnf");
                // Automatic numbering advances IDE\nNF only after the web service send, so "41" is
                // stored as "42". A non-numeric value throws NumberFormatException, which the
                // TelleviaException catch below does not handle.
                if( NFCe.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1).equals("1") ){
                    nnf = NFCe.pesquisarValor("IDE\\nNF", 1);
                    int nnfIncrementado = Integer.valueOf(nnf);
                    nnfIncrementado++;
                    NFCe.RegAlterarValor("IDE\\nNF", String.valueOf(nnfIncrementado), 1);
                }

            // In contingency, or when ImpressaoCompleta is "2", gerarQRCodeNFCe is called instead
            // of printing the formatted layout.
            if(contingenciaOffline || contingenciaOnline ||
                    NFCe.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1).equals("2")){
                nf.gerarQRCodeNFCe("EnvioWS.xml", xmlEnvio, strXmlResp[0], nomeImpressora_Nfce.toString());
            }
            else{
                log(16, "Gera arquivo formatado");

                GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", strXmlResp[0], 48, 0, bufferenvio, nomeImpressora_Nfce.toString(), "");
            }

            log(16, "GerarXML_migrate[Método interno - Realizado com sucesso]");
            
            // On success this returns the sent XML without its declaration. The SAT path and the
            // TRATAEXCECAO path return a numeric code as a string instead.
            return xmlEnvio;
            
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return String.valueOf(NFCe.erro);

            log(16, "GerarXML_migrate[ Método interno - Erro: " + e.getMessage() + "]");
            throw e;
        }
    }
    
}
