package br.com.tellevia.framework.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaWebServiceException;
import br.com.tellevia.framework.mobile.gne.BMP;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;

import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.BitSet;
import java.util.Iterator;
import java.util.Map;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TelleviaMobile {

    private AComunicacao comm;
    private NFSe ns;
    private BMP bmp;
    private Map<String, String> mpConstFramework;

    private int dispatchEnvio = 20000;
    private int dispatchResposta = 20000;
    private int dispatchParametro = 30000;

    private boolean blFlagAplicaComunicacao = false;
    private StringBuilder nomeImpressora_Nfce;

    private Context context;

    private int wsEnviarCupomNFSe(String strXmlDadosEnvio, String strEmpPK, String strEmpCO, String strEmpCK,
            String[] strXmlResp, String param, boolean lerRetorno, boolean throwErro) throws TelleviaWebServiceException {

        SoapSerializationEnvelope envelope = null;

        try {


            log(1, "Inicia Web services!");

            String empCKMD5 = ns.gerarMD5(strEmpCK, strXmlDadosEnvio.replaceAll("\r\n", ""));
            String xmlInformacoes = ns.gerarXmlInfo(context, 5, 10, 0, 0);

            if ((strEmpPK == null) || (strEmpPK.trim().equals("")))
                throw new TelleviaWebServiceException("O parametro de Chave da Empresa esta vazia ou invalida.");


            final String NAMESPACE = "InvoiCy";
            final String METHOD_NAME = "Execute";
            final String SOAP_ACTION = "InvoiCy/Execute";

            String[] URL_WSDL = new String[4];

            URL_WSDL[0] = "";
            URL_WSDL[1] = "https://app.invoicy.com.br/arecepcao.aspx?wsdl";
            URL_WSDL[2] = "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl";
            URL_WSDL[3] = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";

            int iTpAmb = Integer.valueOf(NFSe.pesquisarValor("NFSe\\tpAmb", 0));
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_WSDL[ iTpAmb ], getTimeout());
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            SoapObject InvoiCy = new SoapObject(NAMESPACE, "InvoiCy");
            SoapObject Informacoes = new SoapObject(NAMESPACE, "Informacoes");

            Informacoes.addProperty("Texto", xmlInformacoes);

            SoapObject Cabecalho = new SoapObject(NAMESPACE, "Cabecalho");

            Cabecalho.addProperty("EmpPK", strEmpPK);
            Cabecalho.addProperty("EmpCK", empCKMD5);
            Cabecalho.addProperty("EmpCO", strEmpCO);

            InvoiCy.addProperty("Cabecalho", Cabecalho);
            InvoiCy.addProperty("Informacoes", Informacoes);

            SoapObject Dados = new SoapObject(NAMESPACE, "Dados");
            SoapObject DadosItem = new SoapObject(NAMESPACE, "DadosItem");

            DadosItem.addProperty("Documento", strXmlDadosEnvio);
            DadosItem.addProperty("Parametros", param);

            Dados.addProperty("DadosItem", DadosItem);

            InvoiCy.addProperty("Dados", Dados);

            request.addProperty("Invoicyrecepcao", InvoiCy);

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            log(1, "Inicia envio ");

            Object objResponse = null;

            boolean conected = false;

            androidHttpTransport.call(SOAP_ACTION, envelope);

            objResponse = (Object) envelope.getResponse();

            int iRetorno = NFSe.fnGravarLocalArquivo(String.valueOf(objResponse), "RetornoWSNS", ".txt", "", 0);

            if (iRetorno == -1) {
                throw new TelleviaException(-52, "Erro ao gerar arquivo de retorno do envio da NFSe");
            }

            log(1, "NFSe enviada com sucesso");

            SoapPrimitive resultsRequestSOAP = null;


            if (objResponse == null)
                throw new TelleviaException(-1, "Erro ao pegar a resposta. Resposta NULA.");

            if (!(objResponse instanceof SoapObject)) {
                log(1, "Erro ao pegar resposta");
                throw new TelleviaException(-1, "Erro ao pegar a resposta. (" + objResponse.toString() + ")");
            }

            SoapObject objSoap = (SoapObject) objResponse;

            objSoap = (SoapObject) objSoap.getProperty("Mensagem");
            objSoap = (SoapObject) objSoap.getProperty("MensagemItem");

            SoapPrimitive codigo = (SoapPrimitive) objSoap.getProperty("Codigo");

            objSoap = (SoapObject) objSoap.getProperty("Documentos");

            int qtdRetornos = objSoap.getPropertyCount();

            for (int i = 0; i < qtdRetornos; i++) {

                SoapObject obj = (SoapObject) objSoap.getProperty(i);

                resultsRequestSOAP = (SoapPrimitive) obj.getProperty("Documento");

                log(1, "Pegando resposta webService");

                strXmlResp[i] = resultsRequestSOAP.toString();
            }

            setTipoEnvio(null);

            strXmlResp[0] = resultsRequestSOAP.toString();

            log(16, "Web Service Executado com sucesso!");

            return 1;

        } catch (Exception e) {

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
                return -1;
            else
                throw new TelleviaComunicacaoException("Contingencia");
        }
    }

   public int ImprimeCodBarras(String strTipoCodigo, String strDados, String strTextoLivre, String strConfigCodigo)
            throws TelleviaException {

        log(1, "ImprimeCodBarras(" + strTipoCodigo + ", " + strDados + ", " + strTextoLivre + ", " + strConfigCodigo
                + ")");

        try {
            String comando_CB = Utils.ImprimeCodBarras(strTipoCodigo, strDados, strTextoLivre, strConfigCodigo);

            int retorno_comando = enviarComando(comando_CB);
            if (retorno_comando == -1) {
                throw new TelleviaException(-1, "Erro encontrado: Erro ao enviar comando");
            } else {

                if (!strTipoCodigo.equals("QRCODE") && !strConfigCodigo.contains("H")) {

                    char[] szResposta_CB = new char[6];
                    retorno_comando = respostaComando(szResposta_CB);
                    if (!String.valueOf(szResposta_CB).contains(":E00")) {
                        throw new TelleviaException(-1,
                                "Erro encontrado: Resposta do comando incompleta");
                    }
                }
            }

            log(16, "ImprimeCodBarras(" + String.valueOf(retorno_comando) + ")");

            return retorno_comando;

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "ImprimeCodBarras(" + String.valueOf(e.getCode()) + ")");
                return e.getCode();
            } else {
                log(16, "ImprimeCodBarras(" + String.valueOf(e.getMessage()) + ")");
                throw e;
            }
        }
    }

    private void preDispatch(int typeDispathcer) throws TelleviaException {
        String strValorChave;

        if (typeDispathcer == dispatchEnvio) {
            strValorChave = mpConstFramework.get("FECHARCOMUNICACAO").trim();
            if (strValorChave != null) {

                String pszTipoConexaoImpressora = comm.getPszTipoComunicacao();

                if (!pszTipoConexaoImpressora.equalsIgnoreCase("SOCKET")) {
                    if (strValorChave.equalsIgnoreCase("TRUE"))
                        comm.iniciar();
                } else
                    comm.iniciar();
            }
        }
    }

    private void posDispatch(int typeDispathcer) throws TelleviaException {

        Iterator<String> itComand = mpConstFramework.keySet().iterator();
        String strChave = "";

        if (typeDispathcer == dispatchResposta) {


            while (itComand.hasNext()) {
                strChave = itComand.next();

                if (strChave.equals("FECHARCOMUNICACAO")) {

                    if (mpConstFramework.get(strChave.trim()).equalsIgnoreCase("TRUE")) {

                        if (comm.produto == 0) {

                            if (String.valueOf(nomeImpressora_Nfce).equals("TELLEVIA")) {

                                char[] ret = new char[1];

                                char[] retBin = new char[8];
                                retBin[0] = '1';
                                retBin[1] = '1';
                                retBin[2] = '1';
                                retBin[3] = '1';
                                retBin[4] = '1';
                                retBin[5] = '1';
                                retBin[6] = '1';
                                retBin[7] = '1';

                                // Polls the printer status (ENQ) until the lowest status bit clears
                                while (retBin[7] == '1') {

                                    enviarReceberComandoInterno("\u0005", ret);

                                    String retBinStr = String.format("%08d", Integer.valueOf(Integer.toBinaryString(ret[0])));
                                    retBin = retBinStr.toCharArray();

                                }

                                comm.fechar();

                            } else
                                comm.fechar();
                        }
                    }
                }
            }
        } else if (typeDispathcer == dispatchParametro) {

            while (itComand.hasNext()) {
                strChave = itComand.next();

                if (strChave.equals("APLICACONFIGURACAO")) {
                    if (blFlagAplicaComunicacao) {

                        if (mpConstFramework.get(strChave.trim()).equalsIgnoreCase("TRUE")) {
                            try {
                                comm.fechar();
                                comm.iniciar();
                                blFlagAplicaComunicacao = false;
                            } catch (TelleviaComunicacaoException dce) {
                                throw new TelleviaComunicacaoException(
                                        "Nao pode executar a Aplicacao das configuracoes de Comunicacao. [CAUSE :"
                                                + dce.getMessage() + "]");
                            }
                        }
                    }
                }
            }
        }

    }

    private int fnImprimirQrcodeBMP(String pszLinkQrcode) throws WriterException {

        final byte[] SELECT_BIT_IMAGE_MODE = { 0x1B, 0x2A };
        final byte[] SET_LINE_SPACING = { 0x1B, 0x33 };
        final byte[] PRINT_AND_FEED_PAPER = { 0x0A };

        try {

            if (bmp == null) {
                bmp = new BMP();
            }

            Bitmap bitMap = bmp.fnGerarQrcodeBMP(pszLinkQrcode);

            BitSet imageBits = bmp.getBitsImageData(bitMap);

            byte widthLSB = (byte) (bitMap.getWidth() & 0xFF);
            byte widthMSB = (byte) ((bitMap.getWidth() >> 8) & 0xFF);

            byte[] selectBitImageModeCommand = bmp.buildPOSCommand(SELECT_BIT_IMAGE_MODE, (byte) 0x21, widthLSB, widthMSB);
            byte[] setLineSpacing24Dots = bmp.buildPOSCommand(SET_LINE_SPACING, (byte) 24);
            byte[] setLineSpacing30Dots = bmp.buildPOSCommand(SET_LINE_SPACING, (byte) 30);

            enviarComando(setLineSpacing24Dots);

            int offset = 0;

            // Sends the image in 24-dot high bands
            while (offset < bitMap.getHeight()) {

                enviarComando(selectBitImageModeCommand);

                int imageDataLineIndex = 0;

                byte[] imageDataLine = new byte[3 * bitMap.getWidth()];

                for (int x = 0; x < bitMap.getWidth(); ++x) {

                    int k = 0;
                    while (k < 3) {
                        byte slice = 0;
                        int b = 0;
                        while (b < 8) {
                            int y = (((offset / 8) + k) * 8) + b;
                            int i = (y * bitMap.getWidth()) + x;
                            boolean v = false;

                            if (i < imageBits.length())
                                v = imageBits.get(i);

                            slice |= (byte) ((v ? 1 : 0) << (7 - b));
                            b++;
                        }
                        imageDataLine[imageDataLineIndex + k] = slice;
                        k++;
                    }
                    imageDataLineIndex += 3;
                }

                enviarComando(imageDataLine);
                offset += 24;
                enviarComando(PRINT_AND_FEED_PAPER);
                Thread.sleep(50);
            }

            enviarComando(setLineSpacing30Dots);
            Thread.sleep(100);

            return 1;

        } catch (Exception e) {
            return 0;
        }
    }


    private int fnImprimirLogoBMP() {

        final byte[] SELECT_BIT_IMAGE_MODE = { 0x1B, 0x2A };
        final byte[] SET_LINE_SPACING = { 0x1B, 0x33 };
        final byte[] PRINT_AND_FEED_PAPER = { 0x0A };

        Bitmap bitMap = null;
        FileInputStream fis = null;

        try {

            if (bmp == null) {
                bmp = new BMP();
            }

            String strLocalLogo = Utils.pesquisarValor("CONFIGURACAO\\LocalLogo", 1);

            if ((strLocalLogo.isEmpty()) || (strLocalLogo == null)) {

                String strComando = "\u001Cp\u0001" + 0 +
                        "\r\n";
                enviarComando(strComando);

                return 1;

            } else {

                try {
                    fis = new FileInputStream(new File(strLocalLogo));

                    bitMap = BitmapFactory.decodeStream(fis);

                    BitSet imageBits = bmp.getBitsImageData(bitMap);

                    byte widthLSB = (byte) (bitMap.getWidth() & 0xFF);
                    byte widthMSB = (byte) ((bitMap.getWidth() >> 8) & 0xFF);

                    byte[] selectBitImageModeCommand = bmp.buildPOSCommand(SELECT_BIT_IMAGE_MODE, (byte) 0x21, widthLSB,
                            widthMSB);
                    byte[] setLineSpacing24Dots = bmp.buildPOSCommand(SET_LINE_SPACING, (byte) 24);
                    byte[] setLineSpacing30Dots = bmp.buildPOSCommand(SET_LINE_SPACING, (byte) 30);

                    enviarComando(setLineSpacing24Dots);

                    int offset = 0;

                    while (offset < bitMap.getHeight()) {

                        enviarComando(selectBitImageModeCommand);

                        int imageDataLineIndex = 0;

                        byte[] imageDataLine = new byte[3 * bitMap.getWidth()];

                        for (int x = 0; x < bitMap.getWidth(); ++x) {

                            int k = 0;
                            while (k < 3) {
                                byte slice = 0;
                                int b = 0;
                                while (b < 8) {
                                    int y = (((offset / 8) + k) * 8) + b;
                                    int i = (y * bitMap.getWidth()) + x;
                                    boolean v = false;

                                    if (i < imageBits.length())
                                        v = imageBits.get(i);

                                    slice |= (byte) ((v ? 1 : 0) << (7 - b));
                                    b++;
                                }
                                imageDataLine[imageDataLineIndex + k] = slice;
                                k++;
                            }
                            imageDataLineIndex += 3;
                        }

                        enviarComando(imageDataLine);
                        offset += 24;
                        enviarComando(PRINT_AND_FEED_PAPER);
                        Thread.sleep(50);
                    }

                    enviarComando(setLineSpacing30Dots);
                    Thread.sleep(100);

                    return 1;
                } catch (FileNotFoundException e) {
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return 1;
    }
}
