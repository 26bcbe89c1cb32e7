package br.com.tellevia.framework.mobile.gne;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BarcodeQRCode;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Utils {

    private String originLog = "Utils";
    public static String[] indicesInfoEst = new String[9];
    // 4 -    Indice[4] - DocProtocolo
    // 6 -    Indice[6] - DocDhAut
    // 7 -    Indice[7] - DocDigestValue
    // 8 -    Indice[8] - DocProtocolo quando SitCodigo for 101
    public static String[] indicesInfoEstSAT = new String[9];
    public double totalInfoEst = 0.0;
    /**
     * Slots written here: 0 digest, 1 protocol, 2 access key, 3 authorization time, 4 XML link, 5
     * situation description, 9 situation code.
     */
    public static String[] retWS = new String[11];

    // Impede a leitura de entidades externas ao interpretar XML
    private static final EntityResolver semEntidadesExternas = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    };


    public static void gerarPdf(String danfe, String nome, String qrCode, int iTpEmis) {
        try {
            String[] pszDanfe = danfe.split("\\n");

            // Page height grows with the number of lines: 20 points per line, or 30 when iTpEmis
            // is 5. The width is fixed at 400.
            int iTamanhoDANFe = pszDanfe.length * 20;

            if(iTpEmis == 5)
                iTamanhoDANFe = pszDanfe.length * 30;
            else
                iTamanhoDANFe = pszDanfe.length * 20;

            Paragraph paragrafo = null;
            com.itextpdf.text.Document document = new com.itextpdf.text.Document(new com.itextpdf.text.Rectangle(400,iTamanhoDANFe));
            File fArquivo = null;

            // An empty LocalArquivos writes to the external storage root.
            String pszLocalArquivos = Utils.pesquisarValor("CONFIGURACAO\\LocalArquivos", 1);

            if (pszLocalArquivos.trim().isEmpty()) {
                fArquivo = new File(Environment.getExternalStorageDirectory(), nome + ".pdf");
            } else {
                fArquivo = new File(pszLocalArquivos, nome + ".pdf");
            }

            OutputStream pdfMap = new FileOutputStream(fArquivo);

            com.itextpdf.text.Font font = FontFactory.getFont("Consolas", 10);

            PdfWriter.getInstance(document, pdfMap);
            document.open();
            document.addTitle("Danfe NFCe");
            document.addCreationDate();
            document.addAuthor("Tellevia Mobile Framework");

            int iQtdVias = 1;

            if(iTpEmis == 9)
                iQtdVias = 2;

            for (int i = 0; i < pszDanfe.length; i++) {
                // A line containing "QRCODE" is replaced by the image of qrCode, and its own text
                // is not printed.
                if (!pszDanfe[i].contains("QRCODE")) {
                    paragrafo = new Paragraph(pszDanfe[i], font);
                    // Lines of 48 to 56 characters are stretched across the full width.
                    if(pszDanfe[i].length() > 47 && pszDanfe[i].length() < 57){
                        paragrafo.setAlignment(com.itextpdf.text.Element.ALIGN_JUSTIFIED_ALL);
                    }
                    // For iTpEmis 9, an empty line still takes vertical space.
                    if(iTpEmis == 9 && paragrafo.isEmpty() ){
                        paragrafo = new Paragraph("\n");
                        document.add(paragrafo);
                    } else {
                        document.add(paragrafo);
                    }
                }
                else {
                    BarcodeQRCode bcQrcode = new BarcodeQRCode(qrCode, 6, 6, null);

                    com.itextpdf.text.Image img = bcQrcode.getImage();

                    img.setAlignment(com.itextpdf.text.Element.ALIGN_CENTER);

                    document.add(img);
                }
            }
            document.close();

        } catch (Exception exc) {
        }
    }

    public static void gerarPdf(String xml, String nome) {

        try {
            int linha = 0;
            boolean entreaspas = false;
            boolean abriuTag = false;
            boolean fechouTag = false;
            File arquivo;

            com.itextpdf.text.Document document = new com.itextpdf.text.Document();

            String pszValorTagLocalArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos",1);

            if (pszValorTagLocalArquivos.trim().isEmpty()) {
                arquivo = new File(Environment.getExternalStorageDirectory(), nome + ".pdf");
            } else {
                arquivo = new File(pszValorTagLocalArquivos, nome + ".pdf");
            }

            OutputStream pdfMap = new FileOutputStream(arquivo);

            com.itextpdf.text.Font font = FontFactory.getFont("Consolas", 10);
            com.itextpdf.text.Font fontSimbolo = FontFactory.getFont("Consolas", 10, BaseColor.BLUE);
            com.itextpdf.text.Font fontEntreSimb = FontFactory.getFont("Consolas", 10, BaseColor.RED);

            SAXBuilder builder = new SAXBuilder();
            // External entities resolve to empty input, so nothing outside the string is read.
            builder.setEntityResolver(semEntidadesExternas);

            Document doc = builder.build(new StringReader(xml));
            // Pretty printing decides the line breaks. The JDOM default separator is "\r\n", so
            // the loop below starts a paragraph on "\r" and draws the "\n" as a chunk.
            XMLOutputter xout = new XMLOutputter(Format.getPrettyFormat());
            xml = xout.outputString(doc);

            PdfWriter.getInstance(document, pdfMap);
            document.open();
            document.addTitle("Danfe NFCe");
            document.addCreationDate();
            document.addAuthor("Tellevia Mobile Framework");
            char[] arrayXMl = xml.toCharArray();

            for (int i = 0; i < arrayXMl.length; i++) {
                String charXML = String.valueOf(arrayXMl[i]);
                if (charXML.equals("\r")) {
                    linha++;
                    document.add(new Paragraph());
                    continue;
                } else if (linha == 0) {
                    document.add(new Chunk(charXML, fontSimbolo));
                } else if (charXML.equals("\"")) {
                    entreaspas = entreaspas == false ? true : false;
                    document.add(new Chunk(charXML, font));
                    continue;
                }else if (charXML.equals("<")) {
                    abriuTag = true;
                    fechouTag = false;
                    document.add(new Chunk(charXML, fontSimbolo));
                    continue;
                }else if (charXML.equals(">") && abriuTag) {
                    abriuTag = true;
                    fechouTag = true;
                    document.add(new Chunk(charXML, fontSimbolo));
                    continue;
                }else if (charXML.equals("/")) {
                    document.add(new Chunk(charXML, fontSimbolo));
                    continue;
                }else if(entreaspas){
                    document.add(new Chunk(charXML, font));
                }else if(abriuTag && (!fechouTag)){
                    document.add(new Chunk(charXML, fontEntreSimb));
                }else if(abriuTag && fechouTag){
                    document.add(new Chunk(charXML, font));
                }

            }
            document.close();
        } catch (Exception exc) {
            exc.getMessage();
        }
    }

    protected static String indicesPagamento(int idTipoPag) {
        String texto = "";
        switch (idTipoPag) {
            case 1:
                texto = "Dinheiro";
                break;
            case 2:
                texto = "Cheque";
                break;
            case 3:
                texto = "Cartão de Crédito";
                break;
            case 4:
                texto = "Cartão de Débito";
                break;
            case 5:
                texto = "Crédito Loja";
                break;
            case 10:
                texto = "Vale Alimentação";
                break;
            case 11:
                texto = "Vale Refeição";
                break;
            case 12:
                texto = "Vale presente";
                break;
            case 13:
                texto = "Vale combustível";
                break;
            case 14:
                texto = "Duplicata Mercantil";
                break;
            case 15:
                texto = "Boleto Bancário";
                break;
            case 90:
                texto = "Sem pagamento";
                break;
            case 99:
                texto = "Outros";
                break;
            // Unknown codes read as "Outros", the same as 99.
            default:
                texto = "Outros";
                break;
        }
        return texto;
    }


    public static int indicesPagamento(String pagamento) {
        // Matching needs the accented spelling. "CARTAO DE CREDITO" falls through to 99, and null
        // throws.
        String tipoPag = pagamento.toUpperCase();

        if (tipoPag.equals("DINHEIRO")) {
            return 1;
        } else if (tipoPag.equals("CHEQUE")) {
            return 2;
        } else if (tipoPag.equals("CARTÃO DE CRÉDITO")) {
            return 3;
        } else if (tipoPag.equals("CARTÃO DE DÉBITO")) {
            return 4;
        } else if (tipoPag.equals("CRÉDITO LOJA")) {
            return 5;
        } else if (tipoPag.equals("VALE ALIMENTAÇÃO")) {
            return 10;
        } else if (tipoPag.equals("VALE REFEIÇÃO")) {
            return 11;
        } else if (tipoPag.equals("VALE PRESENTE")) {
            return 12;
        } else if (tipoPag.equals("VALE COMBUSTÍVEL")) {
            return 13;
        } else if (tipoPag.equals("DUPLICATA MERCANTIL")) {
            return 14;
        } else if (tipoPag.equals("BOLETO BANCÁRIO")) {
            return 15;
        } else if (tipoPag.equals("SEM PAGAMENTO")) {
            return 90;
        } else if (tipoPag.equals("OUTROS")) {
            return 99;
        } else {
            return 99;
        }
    }

    public static void sendEmail(String to, String mensagem, String host, String conta, String senha, String porta) {

        // These are JVM-wide properties, so the values stay set after this call.
        Properties properties = System.getProperties();

        properties.put("mail.smtp.host", host);
        properties.put("mail.user", conta);
        properties.put("mail.password", senha);
        properties.put("mail.smtp.port", porta);
        properties.put("mail.smtps.auth","true");

        // The default session is created once. Later calls reuse the properties it was first built
        // with.
        Session session = Session.getDefaultInstance(properties);
        session.setDebug(false);

        try {

            MimeMessage message = new MimeMessage(session);

            message.setFrom(new InternetAddress(conta));

            message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));

            message.setSubject("NFC-e Tellevia");

            message.setText(mensagem);

            Transport transport = session.getTransport("smtp");

            // A non-numeric porta throws NumberFormatException. The catch below does not handle
            // it.
            transport.connect(host, Integer.valueOf(porta), conta, senha);

            transport.sendMessage(message, message.getAllRecipients());

            transport.close();
        } catch (MessagingException mex) {
            mex.printStackTrace();
        }
    }

    public void preencherInfoRetWS(String strBufferRetornoWS, int tipoAmb, int tipo) throws TelleviaException{
        try{
            if(tipoAmb != 1 && tipoAmb != 2){
                // The access key comes from stored configuration, not from the response.
                retWS[2] = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1).trim();

                SAXBuilder builder = new SAXBuilder();
                builder.setEntityResolver(semEntidadesExternas);

                Document doc1;
                // In this branch the response is a run of sibling elements. The wrapper gives the
                // parser a single root.
                doc1 = builder.build(new StringReader("<migrate>" + strBufferRetornoWS + "</migrate>"));

                Element element_migrate = doc1.getRootElement();
                List<Element> lista = element_migrate.getChildren();

                for (Element e : lista) {
                    if (e.getName().equals("DocProtocolo")) {
                        retWS[1] = e.getText();
                        indicesInfoEst[4] = e.getText();
                    } else if (e.getName().equals("LinkXML")) {
                        retWS[4] = e.getText();
                    } else if (e.getName().equals("Situacao")) {
                        retWS[5] = e.getChildText("SitDescricao");
                        retWS[9] = e.getChildText("SitCodigo");
                    }
                }
            }else {
                SAXBuilder builder = new SAXBuilder();
                builder.setEntityResolver(semEntidadesExternas);
                Document doc;

                doc = builder.build(new StringReader(strBufferRetornoWS));

                Element elementMigrate = doc.getRootElement();
                List<Element> lista = elementMigrate.getChildren();

                for (Element e : lista) {
                    if (e.getName().equals("DocDigestValue")) {
                        retWS[0] = e.getText();
                        indicesInfoEst[7] = e.getText();
                    } else if (e.getName().equals("DocProtocolo")) {
                        // An empty protocol also clears the stored ProtocoloAutorizacao.
                        if (!e.getText().trim().isEmpty()) {

                            retWS[1] = e.getText();

                            indicesInfoEst[4] = e.getText();

                            Utils.RegAlterarValor("NFCE\\ProtocoloAutorizacao",retWS[1],1);
                        } else {

                            retWS[1] = "";
                            indicesInfoEst[4] = "";

                            Utils.RegAlterarValor("NFCE\\ProtocoloAutorizacao","",1);
                        }
                    } else if (e.getName().equals("DocChaAcesso")) {

                        // An empty key leaves the stored ChaveAcesso unchanged.
                        if (!e.getText().equals("")) {
                            retWS[2] = e.getText();

                            Utils.RegAlterarValor("NFCE\\ChaveAcesso",retWS[2],tipo);
                        }
                    } else if (e.getName().equals("DocDhAut")) {
                        retWS[3] = e.getText();
                        indicesInfoEst[6] = e.getText();
                    } else if (e.getName().equals("Situacao")) {
                        retWS[5] = e.getChildText("SitDescricao");
                        retWS[9] = e.getChildText("SitCodigo");

                        // Only acts if DocProtocolo came earlier in the response, since it copies
                        // whatever index 4 holds at that moment. If Situacao has no SitCodigo,
                        // this line throws and the failure is reported as -52.
                        if(retWS[9].equals("101")){
                            indicesInfoEst[8] = indicesInfoEst[4];
                        }
                    } else if (e.getName().equals("DocSitCodigo")) {
                        // Both this flat form and the Situacao element fill slots 9 and 5.
                        // Whichever appears later in the response wins.
                        retWS[9] = e.getText();
                    } else if (e.getName().equals("DocSitDescricao")) {
                        retWS[5] = e.getText();
                    } else if (e.getName().equals("DocXMLBase64")) {
                        if(!e.getValue().equals("")) {


                            String salvarXML = Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", tipo);

                            if (salvarXML.equals("1")) {
                                String[] retornos = this.XmlBase64ParaUtf_Completo(e.getValue());

                                if (retornos[2] != null) {
                                    // The PDF is named from index 2 of the returned array plus
                                    // "_XML", and index 0 is its XML.
                                    Utils.gerarPdf(retornos[0], retornos[2] + "_XML");

                                }
                            }
                        }
                    }else if(e.getName().equals("DocXMLLink")){
                        if(tipo == 0)
                        {
                            Utils.RegAlterarValor("NFSe\\xml",e.getText(), 0);
                        }
                    }
                }
            }
            // Written in both branches from this instance's total, while the arrays are shared
            // statics.
            indicesInfoEst[1] = String.valueOf(totalInfoEst);
        } catch (Exception e) {
            // Any failure, including parse errors, surfaces as code -52 carrying the original
            // message.
            throw new TelleviaException(-52, "Erro ao ler retorno WebService [ " + e.getMessage() + " ]");
        }
    }

    public void preencherInfoRetSAT() {
        try {
            String nomeArq = pesquisarValor("CONFIGURACAO\\chaveConsulta", 2);

            String pszCopiaSeguranca = pesquisarValor("CONFIGURACAO\\CopiaSeguranca",2);

            // CopiaSeguranca "2" reads the file with an "AD" prefix.
            if(pszCopiaSeguranca.equals("2")){
                nomeArq = "AD" + nomeArq + ".xml";
            }
            else {
                nomeArq += ".xml";
            }

            if (fnTaVazio(nomeArq)) {
                throw new Exception("Arquivo nao encontrado");
            }

            SAXBuilder builder = new SAXBuilder();
            builder.setEntityResolver(semEntidadesExternas);

            File xmlMap;
            Document doc = null;

            String pszValorTagLocalArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2);
            if (pszValorTagLocalArquivos.trim().isEmpty()) {
                // With no configured folder, /storage/extSdCard is tried first. Any failure there
                // falls back to the external storage root.
                try {
                    xmlMap = new File("/storage/extSdCard", nomeArq);
                    doc = builder.build(xmlMap);
                } catch (Exception e) {
                    xmlMap = new File(Environment.getExternalStorageDirectory(), nomeArq);
                    doc = builder.build(xmlMap);
                }
            } else {
                try {
                    xmlMap = new File(pszValorTagLocalArquivos, nomeArq);
                    doc = builder.build(xmlMap);
                } catch (Exception e) {
                    xmlMap = new File(pszValorTagLocalArquivos, nomeArq);
                    doc = builder.build(xmlMap);
                }
            }

            Element raiz = doc.getRootElement();
            // The first child of the root is taken as infCFe without checking its name.
            Element infCfe = (Element) raiz.getChildren().get(0);
            Element ide = infCfe.getChild("ide");

            String pszNumeroExtrato = ide.getChildText("nCFe");
            String pszSerieExtrato = ide.getChildText("nserieSAT");

            String pszDataXML = ide.getChildText("dEmi");
            // dEmi is read as AAAAMMDD and rewritten as DD/MM/AAAA.
            String pszDataFinal = pszDataXML.substring(6, 8) + "/" + pszDataXML.substring(4, 6) + "/" + pszDataXML.substring(0, 4);

            String pszHoraXML = ide.getChildText("hEmi");
            // hEmi is read as HHMMSS, e.g. "093015" becomes "09:30:15".
            String pszHoraFinal = pszHoraXML.substring(0, 2) + ":" + pszHoraXML.substring(2, 4) + ":" + pszHoraXML.substring(4, 6);

            // The "CFe" prefix is stripped for the stored key and added back in the QR text.
            String pszChaveAcesso = infCfe.getAttributeValue("Id").replace("CFe", "");

            String pszAssinaturaQRCode = ide.getChildText("assinaturaQRCODE");

            Element dest = infCfe.getChild("dest");
            Element CPF = dest.getChild("CPF");
            String pszCPF = null;

            if (null != CPF) {
                pszCPF = dest.getChildText("CPF");
            }

            // When both are present, CNPJ replaces CPF.
            Element CNPJ = dest.getChild("CNPJ");
            if (null != CNPJ) {
                pszCPF = dest.getChildText("CNPJ");
            }

            Element total = infCfe.getChild("total");
            String pszTotalXML = total.getChildText("vCFe");

            // QR text is "CFe"+key | date+time | total | [CPF or CNPJ |] signature. The document
            // field is omitted when neither is present.
            String pszQRCODE = "CFe" + pszChaveAcesso + "|" + pszDataXML + pszHoraXML + "|" + pszTotalXML + "|";

            if (pszCPF != null) {
                pszQRCODE += pszCPF + "|";
            }

            pszQRCODE += pszAssinaturaQRCode;

            indicesInfoEstSAT[1] = pszNumeroExtrato;
            indicesInfoEstSAT[2] = pszSerieExtrato;
            indicesInfoEstSAT[3] = pszDataFinal + "-" + pszHoraFinal;
            indicesInfoEstSAT[4] = pszChaveAcesso;
            indicesInfoEstSAT[5] = pszQRCODE;
            indicesInfoEstSAT[6] = pszTotalXML;

        } catch (Exception e) {
            // Every failure, including a missing element, is rethrown with code 0.
            throw new TelleviaException(0, e.getMessage());
        }
    }

    protected void log(int level, String msgTrace) {
        TelleviaLogger.getReference().log(level, originLog, msgTrace);
    }

    public static double arredondarTruncar(double valor, int precisao) {
        try {
            double auxiliar = 0.0;
            String valorTag = null;
            // With HabilitarSAT "1", the mode comes from PROD\indRegra; otherwise from
            // CONFIGURACAO\ArredondarTruncar.
            String pszHabilitarSAT = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);

            if(pszHabilitarSAT.equals("1")){
                valorTag = Utils.pesquisarValor("PROD\\indRegra", 2);
            } else {
                valorTag = Utils.pesquisarValor("CONFIGURACAO\\ArredondarTruncar", 1);
            }

            if (valorTag.isEmpty()) {
                throw new TelleviaException(-99, "Valor da tag 'CONFIGURACAO\\ArredondarTruncar' nao pode estar vazio");
            }

            // "a" in either case rounds. Any other non-empty value truncates.
            if (valorTag.equalsIgnoreCase("a")){

                // Locale.ROOT uses "," for grouping and "." for decimals, with HALF_EVEN rounding.
                // 1234.567 at precision 2 gives "1,234.57", then "1.234.57" after the replace
                // below.
                NumberFormat doubleformat = NumberFormat.getNumberInstance(Locale.ROOT);
                doubleformat.setMinimumFractionDigits(precisao);
                doubleformat.setMaximumFractionDigits(precisao);
                String valorString = doubleformat.format(valor);

                if (valorString.contains(",")){
                    valorString = valorString.replace(",", ".");
                }

                int iContadorDePontos = 0;

                for(int k = 0; k < valorString.length() - 1; k++){
                    if(valorString.charAt(k) == '.'){
                        iContadorDePontos++;
                    }
                }

                // Mantem apenas o ultimo ponto (separador decimal), removendo os de milhar
                if (iContadorDePontos > 1){
                    boolean bAchouPonto = true;
                    String pszAuxiliar = "";

                    // Walks from the right and keeps only the first point seen, which is the
                    // decimal separator. The string is built reversed and flipped back below:
                    // "1.234.57" becomes "1234.57".
                    for (int i = valorString.length() - 1; i >= 0; i--)
                    {
                        if (valorString.charAt(i) == '.')
                        {
                            if (bAchouPonto)
                            {
                                pszAuxiliar += valorString.charAt(i);
                                bAchouPonto = false;
                            }
                        }
                        else
                        {
                            pszAuxiliar += valorString.charAt(i);
                        }
                    }

                    valorString = "";

                    for (int j = pszAuxiliar.length() - 1; j >= 0; j--){
                        valorString += pszAuxiliar.charAt(j);
                    }
                }

                auxiliar = Double.valueOf(valorString.trim());

                return auxiliar;
            }else {

                // Holds 10 to the power precisao for precisao >= 1. A precisao of 0 or less still
                // gives 10.
                int expoenteElevado = 10;

                for (int i = 1; i < precisao; i++) {
                    expoenteElevado *= 10;
                }

                auxiliar = valor * expoenteElevado;
                // Formatting to two places first absorbs binary error: 1.15 * 100 gives
                // 114.99999999999999, which becomes "115.00", so the result is 1.15 rather than
                // 1.14. Values within 0.005 of the next unit round up here, e.g. 1.159999 becomes
                // 116.
                String pszFormatarDuasCasas = String.format("%.2f", auxiliar).replace(",", ".");

                auxiliar = Double.parseDouble(pszFormatarDuasCasas);
                // The cast truncates toward zero. Products beyond the int range saturate at
                // Integer.MAX_VALUE or MIN_VALUE.
                valor = (int) auxiliar;
                // Double divided by int, so the division is not integral. Example with precisao 2:
                // 1.159 -> 115.9 -> 115 -> 1.15.
                auxiliar = valor/expoenteElevado;

                return auxiliar;
            }
        } catch (TelleviaException e) {
            throw e;
        }
    }
}
