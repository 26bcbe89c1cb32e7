/*
 * Provides helpers for printing and storing electronic receipts on Android. Receipt text is laid
 * out into a StringBuffer by spreading the spaces that '*' markers stand for across a column
 * width. Data is wrapped behind a short length header for QR and other print blocks, and text,
 * byte and XML files are read and written at the external storage root. Tag values are read and
 * written in the auxiliary XML through the per-instance xmlAuxi, which also feeds the access-key
 * builder and the state check. The remaining helpers compute the SHA-1 digest of the signed
 * section, build PDFs with iText, and map payment codes to labels both ways.
 */
package br.com.tellevia.framework.mobile.gne;

import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BarcodeQRCode;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.kobjects.base64.Base64;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Mixes static helpers with instance methods; the instance ones depend on the xmlAuxi and erro
 * fields declared at the end of the class.
 */
class Utils {

    /**
     * The text is turned into bytes with the platform default charset before hashing. An unknown
     * algorithm name gives null instead of an exception, so callers must check for null.
     */
    static byte[] gerarHash(String texto_conversao, String algoritmo) {
        try {
            MessageDigest md = MessageDigest.getInstance(algoritmo);
            md.update(texto_conversao.getBytes());
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * The result is the fixed two-character header, then the length low byte and high byte, the
     * module char, the first correction char and the data. Example: a 300-char dados counts as
     * 302, so the high byte is 1 and the low byte is 46 (256 + 46).
     */
    public static String montaQrCode(String dados, String tCorrecao, String lModulo) {

        String qrcode = "";
        char[] correcao = new char[1];
        char[] modulo = new char[1];
        char[] bMSB = new char[1];
        char[] bLSB = new char[1];

        // Only correcao[0] is sent; an empty tCorrecao makes that index throw
        // ArrayIndexOutOfBoundsException.
        correcao = tCorrecao.toCharArray();
        // The number itself becomes the character code, so "4" sends char 4, not the digit '4'.
        // Text that is not numeric throws NumberFormatException.
        modulo[0] = (char) Integer.parseInt(lModulo);

        // The +2 counts the module and correction characters that sit between the length and the
        // data.
        if (((dados.length() + 2) >> 8) == 0) {
            bMSB[0] = 0;
        } else {
            bMSB[0] = (char) ((dados.length() + 2) >> 8);
        }
        if (((dados.length() + 2) & 255) == 0) {
            bLSB[0] = 0;
        } else {
            bLSB[0] = (char) ((dados.length() + 2) & 255);
        }

        qrcode = "\u001b\u0081" + bLSB[0] + bMSB[0] + modulo[0] + correcao[0] + dados;

        return qrcode;
    }

    /**
     * Justifies one line so it fills qtdColunas. Letters are copied as they are, and each '*'
     * becomes a run of spaces, with the remainder handed out one extra space at a time to the
     * first markers.
     */
    public static void escreverPadrao(String texto, StringBuffer bufferimpressao, int qtdColunas) {

        String procura1 = "(.*?)\\*(.*?)";

        int contagem = 0;
        Pattern p = Pattern.compile(procura1);
        Matcher m = p.matcher(texto);

        // Each find consumes the text up to and including the next '*', so contagem ends up as the
        // number of '*' characters.
        while (m.find()) {
            contagem++;
        }

        // A text without '*' would divide by zero below. With 1 it is copied unchanged, because
        // the loop never meets a marker.
        contagem = contagem == 0 ? 1 : contagem;

        String[] palavras = texto.split("\\*");

        char[] letraLetra = texto.toCharArray();

        int qtdPalavras = palavras.length - 1;
        int qtdLetras = texto.replace("*", "").length();

        qtdPalavras = (qtdPalavras == 0) ? 1 : qtdPalavras;

        // Example: "ABC*12*X" at 21 columns has 6 letters and 2 markers, so qtdEspacos is 15,
        // qtdPula is 7 and qtdPulaFalta is 1. The first '*' gets 8 spaces and the second gets 7,
        // which gives 21 characters. If the letters exceed the width, qtdPula is zero or negative
        // and no spaces are added.
        int qtdEspacos = qtdColunas - qtdLetras;
        int qtdPula = qtdEspacos / contagem;
        int qtdPulaFalta = qtdColunas - (qtdPula * contagem) - qtdLetras;

        for (int i = 0; i < texto.length(); i++) {

            char letra = letraLetra[i];

            if (letra == '*') {
                for (int j = 0; j < qtdPula; j++) {
                    bufferimpressao.append(" ");
                    // Extra spaces are only added inside the qtdPula loop, so when qtdPula is 0
                    // the remainder is never written.
                    if (qtdPulaFalta > 0) {
                        bufferimpressao.append(" ");
                        qtdPulaFalta--;
                    }
                }
            } else {
                bufferimpressao.append(letra);
            }
        }

        bufferimpressao.append("\n");
    }

    /**
     * Texts longer than 57 characters are split. The first two '*' fields are printed as wrapped
     * chunks of qtdColunas, and the remaining fields go on one more line. Such a long text must
     * contain at least one '*', or palavras[1] throws.
     */
    public static void escreverIdentificaVenda(String texto, StringBuffer bufferImpressao, int qtdColunas) {

        String[] palavras = texto.split("\\*");

        int qtdLetras = texto.length();

        if (qtdLetras > 57) {

            String codDesc = palavras[0] + "*" + palavras[1];
            String restante = "";
            int j = qtdColunas;
            int i;

            for (i = 2; i < palavras.length; i++) {
                // Each remaining field is rejoined with a trailing '*'. escreverVenda's split
                // drops the empty piece after that last '*', so the last marker adds no gap.
                restante += palavras[i] + "*";
            }

            // Example: at 48 columns a 70-char codDesc gives substring(0,48), then j grows to 96
            // and is clamped to 70, which gives substring(48,70).
            for (i = 0; i < codDesc.length(); i += qtdColunas) {
                if (j > codDesc.length()) {
                    j = codDesc.length();
                }
                escreverVenda(codDesc.substring(i, j), bufferImpressao, qtdColunas);
                j += qtdColunas;
            }

            escreverVenda(restante, bufferImpressao, qtdColunas);
        } else {
            escreverVenda(texto, bufferImpressao, qtdColunas);
        }
    }

    /**
     * Prints the '*'-separated fields with an even share of the free columns in each gap between
     * them. The first qtdCompletar single spaces of the padding go to the leftmost gaps.
     */
    public static void escreverVenda(String texto, StringBuffer bufferImpressao, int qtdColunas) {

        String textoSemEspaco = texto.replace("*", "");
        int qtdEspacosPular = 0;
        int qtdEspacos = qtdColunas - textoSemEspaco.length();
        String[] palavras = texto.split("\\*");
        int qtdPalavras = palavras.length - 1;
        // The gap count comes from the split, and split drops trailing empty pieces. So "QTD*UN*"
        // yields two fields and one gap, and the whole padding goes into that gap.
        qtdPalavras = (qtdPalavras == 0) ? 1 : qtdPalavras;
        if (qtdEspacos == 0) {
            // When the text without '*' exactly fills the line, each gap still gets one space, so
            // the line runs past qtdColunas.
            qtdEspacosPular = 1;
        } else {
            qtdEspacosPular = qtdEspacos / qtdPalavras;
        }

        // Example: "1*ARROZ*10,00" at 20 columns has 11 letters, 9 free columns and 2 gaps, so
        // qtdEspacosPular is 4 and qtdCompletar is 1. The first gap gets 5 spaces and the second
        // gets 4, which gives 20 characters.
        int qtdCompletar = qtdColunas - ((qtdEspacosPular * qtdPalavras) + textoSemEspaco.length());

        for (int i = 0; i < palavras.length; i++) {
            bufferImpressao.append(palavras[i]);

            if ((i + 1) != palavras.length) {

                for (int j = 0; j < qtdEspacosPular; j++) {
                    bufferImpressao.append(" ");

                    if (qtdCompletar > 0) {
                        bufferImpressao.append(" ");
                        qtdCompletar--;
                    }
                }
            }
        }

        bufferImpressao.append("\n");
    }

    /**
     * Writes StrValorTagNFCe into the auxiliary XML and then records it through
     * registrarInfoXmlAuxiliar. The path uses backslashes, and the returned 1 is the only success
     * value.
     */
    public int RegAlterarValor_NFCe(String StrTagNFCe, String StrValorTagNFCe) throws TelleviaException {
        try {
            String tagInic = "", tagFinal = "";
            int qtdTags = 0;

            ArrayList<String> listaTags = new ArrayList();

            // Turning every backslash into '*' and appending one more makes each segment, the last
            // included, end with '*', so the regex yields one list entry per segment. Example:
            // "NFCE\ChaveAcesso" gives ["NFCE", "ChaveAcesso"].
            StrTagNFCe = StrTagNFCe.replace("\\", "*").concat("*");

            Pattern p = Pattern.compile("(.*?)\\*(.*?)");
            Matcher m = p.matcher(StrTagNFCe);

            while (m.find()) {
                listaTags.add(m.group().replace("*", ""));
                qtdTags++;
            }

            // The object to edit is chosen by segment count: the second of three, the third of
            // four, and the first for any other count. The tag is always the last segment.
            if (listaTags.size() == 3) {
                tagInic = listaTags.get(1);
            } else if (listaTags.size() == 4) {
                tagInic = listaTags.get(2);
            } else {
                tagInic = listaTags.get(0);
            }

            tagFinal = listaTags.get(qtdTags - 1);

            xmlAuxi.escolherObj(tagInic).inserirTag(tagFinal, StrValorTagNFCe);

            xmlAuxi.registrarInfoXmlAuxiliar();

            return 1;

        } catch (TelleviaException exc) {
            // erro keeps -99 after a failure; nothing in this class resets it.
            erro = -99;
            throw new TelleviaException(exc.getMessage());
        }
    }

    /**
     * Uses the same path parsing as RegAlterarValor_NFCe, but reads the tag instead of writing it.
     */
    public int retornarValorTag_Nfce(String pszTagNFCe, char[] valorRetornoTag) throws TelleviaException {
        String tagInic = "", tagFinal = "";
        int qtdTags = 0;

        ArrayList<String> listaTags = new ArrayList();

        pszTagNFCe = pszTagNFCe.replace("\\", "*").concat("*");

        Pattern p = Pattern.compile("(.*?)\\*(.*?)");
        Matcher m = p.matcher(pszTagNFCe);

        try {
            while (m.find()) {
                listaTags.add(m.group().replace("*", ""));
                qtdTags++;
            }

            if (listaTags.size() == 3) {
                tagInic = listaTags.get(1);
            } else if (listaTags.size() == 4) {
                tagInic = listaTags.get(2);
            } else {
                tagInic = listaTags.get(0);
            }

            tagFinal = listaTags.get(qtdTags - 1);

            char[] retorno = xmlAuxi.escolherObj(tagInic).pesquisarTag(tagFinal);

            // The caller's array must be at least as long as the value. Otherwise the copy throws
            // ArrayIndexOutOfBoundsException, which is not caught here and leaves erro unchanged.
            // Slots past the value's length keep their old contents.
            for (int i = 0; i < retorno.length; i++) {
                valorRetornoTag[i] = retorno[i];
            }

            return 1;

        } catch (TelleviaException exc) {
            erro = -99;
            throw new TelleviaException(exc.getMessage());
        }
    }

    /**
     * Same lookup as retornarValorTag_Nfce, but it returns the value as a String and does not set
     * erro on failure.
     */
    public String pesquisarValor(String pszTagNFCe) {

        String tagInic = "", tagFinal = "";
        int qtdTags = 0;

        ArrayList<String> listaTags = new ArrayList();

        pszTagNFCe = pszTagNFCe.replace("\\", "*").concat("*");

        Pattern p = Pattern.compile("(.*?)\\*(.*?)");
        Matcher m = p.matcher(pszTagNFCe);

        try {
            while (m.find()) {
                listaTags.add(m.group().replace("*", ""));
                qtdTags++;
            }

            if (listaTags.size() == 3) {
                tagInic = listaTags.get(1);
            } else if (listaTags.size() == 4) {
                tagInic = listaTags.get(2);
            } else {
                tagInic = listaTags.get(0);
            }

            tagFinal = listaTags.get(qtdTags - 1);

            char[] retorno = xmlAuxi.escolherObj(tagInic).pesquisarTag(tagFinal);

            return String.valueOf(retorno);

        } catch (TelleviaException exc) {
            // TelleviaException is thrown here without a throws clause, so it is unchecked.
            throw new TelleviaException(exc.getMessage());
        }

    }

    /**
     * Only the first element of the list is read, and an empty list throws
     * IndexOutOfBoundsException outside the try. A missing child gives null from getChildText, so
     * toString throws and the catch skips that name.
     */
    void completarLista(List<Element> lista, String[] nomeTag, ArrayList<String> buffer, Namespace name) {
        Element b1;
        b1 = lista.get(0);

        // Skipped names leave no placeholder, so buffer positions stop lining up with nomeTag
        // indexes once a tag is missing.
        for (int j = 0; j < nomeTag.length; j++) {

            try {
                buffer.add(b1.getChildText(nomeTag[j], name).toString());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Same collection as the list form, but it checks for null instead of relying on the
     * exception, so absent tags are left out in the same way.
     */
    void completarLista(Element e, String[] nomeTag, ArrayList<String> buffer, Namespace name) {

        int j;
        String tag;

        for (j = 0; j < nomeTag.length; j++) {
            try {
                tag = e.getChildText(nomeTag[j], name);
                if (tag != null) {
                    buffer.add(tag);
                }
            } catch (Exception e1) {
            }
        }
    }

    String formatarValor(double valor) {
        // String.format uses the default locale, so 3.456 becomes "3,46" under a comma locale and
        // "3.46" under an English one.
        String valorFormatado = String.format("%.2f", valor);
        return valorFormatado;
    }

    String formatarValor(int valor) {
        // Pads to at least three digits: 7 becomes "007", 1234 stays "1234" and -5 becomes "-05".
        String valorFormatado = String.format("%03d", valor);
        return valorFormatado;
    }

    /**
     * Returns true when the text is rejected. The quantifier {0,n} uses the text's own length, so
     * "\d{0,n}" accepts any all-digit text, the empty text included.
     */
    boolean validarTextoCodBarras(int tipo, int maxQtdDigitos, String textoCodBarras) {
        char letra[];
        char[] textoCodBarras_array = textoCodBarras.toCharArray();
        String maximo = String.valueOf(textoCodBarras_array.length);
        maximo = "{0," + maximo + "}";
        byte[] bt;
        bt = textoCodBarras.getBytes();
        int qtdBytes = bt.length;
        boolean erro = false;

        // Past maxQtdDigitos only type 12 under 600 bytes or type 13 under 900 bytes is accepted.
        // The bytes are counted in the default charset, so accented letters may count more than
        // once.
        if (textoCodBarras.length() > maxQtdDigitos) {
            if ((tipo == 12 && qtdBytes < 600) || (tipo == 13 && qtdBytes < 900)) {
                erro = false;
            } else {
                erro = true;
            }
        } else {
            /*Numéricos*/
            if (tipo == 1 || tipo == 2 || tipo == 8 || tipo == 11 || tipo == 3 || tipo == 4 || tipo == 10) {
                boolean apenasNumeros = textoCodBarras.matches("\\d" + maximo);
                if (!apenasNumeros) {
                    erro = true;
                }
            } /*Caraters com Símbolos Restringidos*/ else if (tipo == 6 || tipo == 7) {
                boolean apenasNumeroLetra = textoCodBarras.matches("\\w" + maximo);
                if (!apenasNumeroLetra) {
                    for (int i = 0; i < textoCodBarras_array.length; i++) {
                        String letra_unica = String.valueOf(textoCodBarras_array[i]);
                        // Tested one character at a time: a character is rejected only when it is
                        // ASCII punctuation outside the set "-.%/$,+ " and is not a word
                        // character. So '_' passes, and non-ASCII letters pass because they are
                        // not \p{Punct}.
                        boolean byteSimboloProibido = letra_unica.matches("[\\p{Punct}&&[^-.%/$,+ ]]" + maximo);
                        boolean byteCaraterOuNumero = letra_unica.matches("\\w" + maximo);
                        if (byteSimboloProibido && !byteCaraterOuNumero) {
                            erro = true;
                            break;
                        }
                    }
                }
            } /*Caraters com Símbolos Permitidos*/ else if (tipo == 9) {
                for (int i = 0; i < textoCodBarras_array.length; i++) {
                    letra = new char[1];
                    letra[0] = textoCodBarras_array[i];
                    String letra_Str = String.valueOf(letra);
                    // Inside the brackets "$-:" is a range from '$' to ':'. Together with '/', '.'
                    // and '+', it lets through $ % & ' ( ) * + , - . / the digits and ':'. The
                    // letters A to D are added on the next lines, and anything else ends the loop
                    // with an error.
                    boolean byteSimboloPermitido = letra_Str.matches("[$-:/.+]" + maximo);
                    boolean byteNumero = letra_Str.matches("\\d" + maximo);
                    boolean byteLetraPermitida = letra_Str.matches("[ABCD]" + maximo);
                    if (!byteSimboloPermitido && !byteNumero && !byteLetraPermitida) {
                        erro = true;
                        break;
                    }
                }
            }
        }

        return erro;
    }

    /**
     * Counts '|' characters and returns true when the count differs from the required one.
     * Example: "a|b|c" with 2 gives false.
     */
    boolean verificarQtdePipes(String textoCodBarras, int numPipesNecessarios) {
        char[] dados = textoCodBarras.toCharArray();
        int qtdeLetrasTexto = textoCodBarras.length();
        boolean erro = false;
        int contadorWhile = 0;
        int contadorPipes = 0;
        String caracterVerificado = "";

        while (contadorWhile < qtdeLetrasTexto) {
            caracterVerificado = String.valueOf(dados[contadorWhile]);

            if (caracterVerificado.equals("|")) {
                contadorPipes++;
                contadorWhile++;
            } else {
                contadorWhile++;
            }
        }

        if (contadorPipes != numPipesNecessarios) {
            erro = true;
        }

        return erro;

    }

    String[] retornarArrayConfig(String textoConfig, String[] retornoConfig) throws TelleviaException {

        try {
            // Empty pieces from "||" or a leading '|' are skipped, and the others are trimmed into
            // retornoConfig from index 0. Example: "a||b |c" fills "a", "b", "c". The array must
            // be long enough, and slots past the last piece keep their old values.
            String[] textoConfig_array = textoConfig.split("\\|");
            int contadorArray = 0;

            for (int i = 0; i < textoConfig_array.length; i++) {

                if (!(textoConfig_array[i].equals("") || textoConfig_array[i].equals("|"))) {

                    retornoConfig[contadorArray] = textoConfig_array[i].trim();
                    contadorArray++;

                }

            }

            // The returned array is the same one the caller passed in, so it is also filled in
            // place.
            return retornoConfig;

        } catch (TelleviaException exc) {

            throw new TelleviaException(exc.getMessage());
        }

    }

    /**
     * The header holds the length bytes, then columns, height and width, each followed by '\0',
     * and then the data. That order differs from the parameter order of width, height, columns.
     */
    String montaPDF(String dados, String largura, String altura, String colunas) {

        String pdf = "";
        char[] alt = new char[1];
        char[] larg = new char[1];
        char[] col = new char[1];
        char[] bMSB = new char[1];
        char[] bLSB = new char[1];

        alt[0] = (char) Integer.parseInt(altura);
        larg[0] = (char) Integer.parseInt(largura);
        col[0] = (char) Integer.parseInt(colunas);

        // The +6 counts the six characters between the length and the data. Example: a 250-char
        // dados counts as 256, so the high byte is 1 and the low byte is 0.
        if (((dados.length() + 6) >> 8) == 0) {
            bMSB[0] = 0;
        } else {
            bMSB[0] = (char) ((dados.length() + 6) >> 8);
        }
        if (((dados.length() + 6) & 255) == 0) {
            bLSB[0] = 0;
        } else {
            bLSB[0] = (char) ((dados.length() + 6) & 255);
        }

        pdf = "\u001b\u0080" + bLSB[0] + bMSB[0] + col[0] + '\0' + alt[0] + '\0' + larg[0] + '\0' + dados;

        return pdf;

    }

    /**
     * Throws unless the current receipt state is one of the comma-separated codes in status. The
     * auxiliary XML is read first, so the configuration object holds the stored state when
     * getEstadoCFe is called.
     */
    void verificarMaquinStatus(String status) throws TelleviaException {

        ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos.getInstance(1);

        xmlAuxi.lerXmlAuxiliar();
        String estadoXmlAuxiliar = o_c.getEstadoCFe();

        // A non-numeric stored state throws NumberFormatException here. A number outside 0 to 6
        // leaves situacao empty in the message.
        int idEstadoXmlAuxiliar = Integer.valueOf(estadoXmlAuxiliar);
        String situacao = "";

        switch (idEstadoXmlAuxiliar) {
            case 0:
                situacao = "CF-e em estado inativo";
                break;
            case 1:
                situacao = "CF-e aberto";
                break;
            case 2:
                situacao = "CF-e em estado de venda";
                break;
            case 3:
                situacao = "CF-e em estado de totalização";
                break;
            case 4:
                situacao = "CF-e em estado de pagamento";
                break;
            case 5:
                situacao = "CF-e encerrado";
                break;
            case 6:
                situacao = "CF-e em estado de cancelamento";
                break;
        }

        // Codes are compared as exact strings with no trimming, so "1, 2" accepts "1" but not "2".
        String[] statusEsperados = status.split(",");
        boolean estadoEsperado = false;

        if (statusEsperados.length > 1) {
            for (int i = 0; i < statusEsperados.length; i++) {

                if (statusEsperados[i].equals(estadoXmlAuxiliar)) {
                    estadoEsperado = true;
                }

            }

            if (!estadoEsperado) {
                throw new TelleviaException("Status atual - " + situacao);
            }

        } else {
            if (!statusEsperados[0].equals(estadoXmlAuxiliar)) {
                throw new TelleviaException("Status atual - " + situacao);
            }
        }

    }

    /**
     * Replaces any existing file at the storage root with the text's bytes in the default charset.
     * Every failure comes back as the framework exception with its cause message.
     */
    public void gerarArquivo(String texto, String nomeArquivo) throws TelleviaException {

        try {

            File arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
            FileOutputStream fos = new FileOutputStream(arquivo);
            fos.write(texto.getBytes());
            fos.close();

        } catch (Exception erro) {
            throw new TelleviaException("Erro ao gerar arquivo de persistencia: " + erro.getMessage());
        }

    }

    public void gerarArquivoBytes(byte[] texto, String nomeArquivo) throws TelleviaException {

        try {

            File arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
            FileOutputStream fos = new FileOutputStream(arquivo);
            fos.write(texto);
            fos.close();

        } catch (Exception erro) {
            throw new TelleviaException("Erro ao gerar arquivo de persistencia: " + erro.getMessage());
        }

    }

    /**
     * Reads the whole file in one buffer sized from the file length and decodes it as UTF-8. A
     * missing file and a failed read produce different messages.
     */
    public static String lerArquivoTexto(String nomeArquivo) throws TelleviaException {
        File arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
        String persistencia = "";
        try {
            FileInputStream fis = new FileInputStream(arquivo);
            byte[] buffer = new byte[(int) arquivo.length()];

            try {
                fis.read(buffer);
                persistencia = new String(buffer, "UTF-8");
                fis.close();
            } catch (Exception e) {
                throw new TelleviaException("Erro na leitura.");
            }

        } catch (FileNotFoundException e) {
            throw new TelleviaException("Falha ao ler persistencia: " + e.getMessage());
        }

        return persistencia;
    }

    /**
     * Same read as lerArquivoTexto, but the raw bytes are returned with no decoding.
     */
    public static byte[] lerArquivoBytes(String nomeArquivo) throws TelleviaException {
        File arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
        byte[] buffer;
        try {
            FileInputStream fis = new FileInputStream(arquivo);
            buffer = new byte[(int) arquivo.length()];

            try {
                fis.read(buffer);
                fis.close();
            } catch (Exception e) {
                throw new TelleviaException("Erro na leitura.");
            }

        } catch (FileNotFoundException e) {
            throw new TelleviaException("Falha ao ler persistencia: " + e.getMessage());
        }

        return buffer;
    }

    /**
     * Lists only the storage root, with no subfolders. The extension is matched as a path suffix,
     * so "xml" also matches a name like "dadosxml".
     */
    public static String[] lerArquivosMesmaExt(String tipoExtensao, ArrayList<byte[]> respFinal) {

        try {
            File baseFolder = new File(Environment.getExternalStorageDirectory().toString());
            String resp = "";
            int indexNomes = 0;
            // listFiles returns null when the storage root cannot be listed, and the resulting
            // exception is rethrown as TelleviaException.
            File[] files = baseFolder.listFiles();
            // The names array is sized for every entry, so slots past the matched count stay null.
            // Entry k of the names array and the k-th buffer appended to respFinal belong to the
            // same file.
            String[] nomeArquivos = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.getPath().endsWith(tipoExtensao)) {
                    nomeArquivos[indexNomes] = file.getName();
                    FileInputStream fis = new FileInputStream(file);
                    byte[] buffer = new byte[(int) file.length()];
                    fis.read(buffer);
                    // respFinal is only appended to, so entries already in the list come before
                    // these.
                    respFinal.add(buffer);
                    indexNomes++;
                }
            }

            return nomeArquivos;

        } catch (Exception exc) {
            throw new TelleviaException(exc.getMessage());
        }
    }

    public static void apagarArquivo(String nomeArquivo) {
        File arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
        // The delete result is ignored, so a missing file raises no error.
        arquivo.delete();
    }

    /**
     * Appends every line of Persistencia.txt at the storage root to the caller's list, keeping any
     * entries already there.
     */
    public void lerPersistenciaPorLinha(ArrayList<String> persistencia) throws TelleviaException {
        File arquivo = new File(Environment.getExternalStorageDirectory(), "Persistencia.txt");
        FileReader reader;
        try {
            reader = new FileReader(arquivo);

            BufferedReader leitor = new BufferedReader(reader);
            String linha = null;

            while ((linha = leitor.readLine()) != null) {
                persistencia.add(linha);
            }

            persistencia.trimToSize();

            leitor.close();

        } catch (Exception e) {
            throw new TelleviaException("Erro ao ler persistencia: " + e.getMessage());
        }

    }

    /**
     * Each line starts with a one-digit type, followed by an index that runs up to the first '*'.
     * Example: "12*..." has type 1 and index 2.
     */
    public void retornarNumProxItemPersistencia(ArrayList<String> persistencia_lido, int tipo) throws TelleviaException {

        try {

            ArrayList<Integer> listaIndexVenda = new ArrayList();
            ArrayList<Integer> listaIndexPag = new ArrayList();

            for (int i = 0; i < persistencia_lido.size(); i++) {

                // A line with no '*' makes substring throw StringIndexOutOfBoundsException. That
                // exception is not a TelleviaException, so it is not rewrapped.
                int indexDelimitador = persistencia_lido.get(i).indexOf("*");

                // A non-digit type or index throws NumberFormatException. Like the substring
                // failure, it is not a framework exception, so it escapes without the prefixed
                // message.
                int tipoIndex = Integer.valueOf(persistencia_lido.get(i).substring(0, 1));
                int index = Integer.valueOf(persistencia_lido.get(i).substring(1, indexDelimitador));

                switch (tipoIndex) {

                    case 1: {
                        listaIndexVenda.add(index);
                        break;
                    }
                    case 3: {
                        listaIndexPag.add(index);
                        break;
                    }

                }

            }

            // The counter becomes the last index of that type in file order plus one, not the
            // largest index. With none it is 1. Example: lines "11*", "12*", "31*" give
            // contadorItens 3 for tipo 1 and contadorPagamento 2 for tipo 3. Any other tipo
            // changes nothing.
            switch (tipo) {
                case 1: {
                    contadorItens = (listaIndexVenda.size() == 0) ? 1 : listaIndexVenda.get((listaIndexVenda.size() - 1)).intValue() + 1;

                    break;
                }

                case 3: {
                    contadorPagamento = (listaIndexPag.size() == 0) ? 1 : listaIndexPag.get((listaIndexPag.size() - 1)).intValue() + 1;

                    break;
                }
            }

        } catch (TelleviaException exc) {

            throw new TelleviaException("Erro identificar próximo index persistencia: " + exc.getMessage());
        }

    }

    /**
     * Builds the access key from the identification and issuer objects after reloading the
     * auxiliary XML. The digits are cUF, the two-digit year and month, CNPJ, model, series padded
     * to 3, the next number padded to 9, emission type and cNF padded to 8, followed by one check
     * digit.
     */
    protected String montarChaveAcesso() {

        IdeAuxiliar o_i = (IdeAuxiliar) Objetos.getInstance(4);
        EmitAuxiliar o_em = (EmitAuxiliar) Objetos.getInstance(5);

        xmlAuxi.lerXmlAuxiliar();

        String data_semformato = new SimpleDateFormat("yy-MM").format(new Date(System.currentTimeMillis()));
        String data_formatada = data_semformato.replace("-", "");
        // The key uses the stored nNF plus one. This method writes only the key back, not the new
        // number.
        int nNf = Integer.valueOf(o_i.getnNF());
        nNf++;
        char[] arrayChave;
        int[] arrayValoresChave = new int[100];
        int peso = 2;
        int respMulti = 0;
        int numeroArray = 0;
        int soma = 0;
        int resto = 0;
        int valorfinal = 0;
        int j = 0, i = 0;

        String strChaves = String.valueOf(o_i.getcUF()) + data_formatada + o_em.getCNPJ() + o_i.getMod() + String.format("%03d", Integer.valueOf(o_i.getSerie())) + String.format("%09d", nNf) + o_i.getTpEmis() + String.format("%08d", Integer.valueOf(o_i.getcNF()));

        arrayChave = strChaves.toCharArray();

        // dígito verificador: pesos de 2 a 9 da direita para a esquerda, módulo 11
        for (i = (arrayChave.length - 1); i >= 0; i--) {
            // Every character of the key must be a digit; anything else throws
            // NumberFormatException. arrayValoresChave holds 100 products, so the key may not be
            // longer than that.
            numeroArray = Integer.valueOf(arrayChave[i] + "");
            respMulti = numeroArray * peso;
            arrayValoresChave[j] = respMulti;
            peso = (peso == 9) ? 2 : peso + 1;
            j++;
        }

        for (int j2 = 0; j2 < arrayChave.length; j2++) {
            soma += arrayValoresChave[j2];
        }

        // Example: a weighted sum of 105 leaves 6, so the digit is 11 - 6 = 5. A sum of 100 leaves
        // 1, and remainders 0 or 1 give the digit 0.
        int div = soma % 11;
        resto = 11 - div;
        valorfinal = (div == 0 || div == 1) ? 0 : resto;

        String chaveAcesso = strChaves + valorfinal;

        // Storing the key through RegAlterarValor_NFCe also records the auxiliary XML, and a
        // failure there sets erro to -99.
        this.RegAlterarValor_NFCe("NFCE\\ChaveAcesso", chaveAcesso);

        return chaveAcesso;
    }

    /**
     * Names for the state codes 0 to 6 that verificarMaquinStatus describes in its message.
     */
    static private final int CFE_ESTADO_INATIVO = 0;
    static private final int CFE_ESTADO_ABERTO = 1;
    static private final int CFE_ESTADO_VENDA_ITEM = 2;
    static private final int CFE_ESTADO_TOTALIZACAO = 3;
    static private final int CFE_ESTADO_PAGAMENTO = 4;
    static private final int CFE_ESTADO_ENCERRADO = 5;
    static private final int CFE_ESTADO_CANCELAMENTO = 6;

    protected String textoPersistencia = "";
    protected boolean persistenciaMemoria_flag = false;
    /**
     * Static, so every Utils instance shares it. retornarNumProxItemPersistencia sets it to the
     * next sale item index.
     */
    static int contadorItens = 0;
    /**
     * Shared the same way, and set to the next payment index for tipo 3.
     */
    static int contadorPagamento = 0;
    static int contadorICMS = 0;

    /**
     * -99 after a failed tag access in RegAlterarValor_NFCe or retornarValorTag_Nfce.
     */
    public int erro = 0;

    // SAXBuilder que não resolve entidades externas
    private static SAXBuilder criarBuilderSeguro() {
        SAXBuilder builder = new SAXBuilder();
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Every external entity or DTD reference gets empty input, so the parser goes on
                // without reading the referenced systemId.
                return new InputSource(new StringReader(""));
            }
        });
        return builder;
    }

    /**
     * Writes doc, not root, to the storage root, deleting any existing file first. On any failure
     * it retries the same steps under the fixed card path. The returned text is the compact
     * serialization of doc.
     */
    static String gravarArquivoXml(Element root, String nomeArquivo, Document doc) {
        try {
            XMLOutputter xout = new XMLOutputter();

            try {
                File xmlMap = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
                if (!xmlMap.exists()) {
                    xmlMap.createNewFile();
                } else {
                    xmlMap.delete();
                    xmlMap.createNewFile();
                }
                FileWriter arquivo = new FileWriter(xmlMap);
                xout.output(doc, arquivo);

            } catch (Exception exc) {
                File xmlMap = new File("/storage/extSdCard", nomeArquivo);
                if (!xmlMap.exists()) {
                    xmlMap.createNewFile();
                } else {
                    xmlMap.delete();
                    xmlMap.createNewFile();
                }
                FileWriter arquivo = new FileWriter(xmlMap);
                xout.output(doc, arquivo);
            }

            return xout.outputString(doc);
        } catch (Exception exc) {
            throw new TelleviaException("Erro ao gerar encerramento no xml." + exc.getMessage());
        }

    }

    /**
     * Wraps root in a new document. If setRootElement fails, for example because root still
     * belongs to another document, the fallback path fails the same way and the framework
     * exception is thrown.
     */
    static String gravarArquivoXml(Element root, String nomeArquivo) {
        try {
            XMLOutputter xout = new XMLOutputter();
            Document doc = new Document();

            try {
                File xmlMap = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
                if (!xmlMap.exists()) {
                    xmlMap.createNewFile();
                } else {
                    xmlMap.delete();
                    xmlMap.createNewFile();
                }
                doc.setRootElement(root);
                FileWriter arquivo = new FileWriter(xmlMap);
                xout.output(doc, arquivo);

            } catch (Exception exc) {
                File xmlMap = new File("/storage/extSdCard", nomeArquivo);
                if (!xmlMap.exists()) {
                    xmlMap.createNewFile();
                } else {
                    xmlMap.delete();
                    xmlMap.createNewFile();
                }
                doc.setRootElement(root);
                FileWriter arquivo = new FileWriter(xmlMap);
                xout.output(doc, arquivo);
            }

            return xout.outputString(doc);
        } catch (Exception exc) {
            throw new TelleviaException("Erro ao gerar encerramento no xml." + exc.getMessage());
        }

    }

    /**
     * Writes the re-serialized parsed document, not the original text, so the file's formatting
     * and declaration come from XMLOutputter.
     */
    public void gravarArquivoTXTXml(String texto, String nomeArquivo) {
        try {

            Document doc;
            SAXBuilder builder = criarBuilderSeguro();

            try {
                // Input that is not one well-formed document is wrapped in an <XML> root and
                // parsed again, such as plain text or several top-level elements. A failure on the
                // second parse ends up as TelleviaException.
                doc = builder.build(new StringReader(texto));
            } catch (Exception exc) {
                doc = builder.build(new StringReader("<XML>" + texto + "</XML>"));
            }

            XMLOutputter xout = new XMLOutputter();

            try {
                File xmlMap = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
                if (!xmlMap.exists()) {
                    xmlMap.createNewFile();
                } else {
                    xmlMap.delete();
                    xmlMap.createNewFile();
                }
                FileWriter arquivo = new FileWriter(xmlMap);
                xout.output(doc, arquivo);
            } catch (Exception exc) {

                File xmlMap = new File("/storage/extSdCard", nomeArquivo);
                if (!xmlMap.exists()) {
                    xmlMap.createNewFile();
                } else {
                    xmlMap.delete();
                    xmlMap.createNewFile();
                }
                FileWriter arquivo = new FileWriter(xmlMap);
                xout.output(doc, arquivo);
            }
        } catch (Exception exc) {
            throw new TelleviaException("Erro ao gerar encerramento no xml." + exc.getMessage());
        }

    }

    /**
     * Rebuilds the form that was signed and returns its SHA-1 digest in Base64. That form is the
     * text from "<infNFe" up to "<Signature", or to the end when there is none. A missing
     * "<infNFe" makes substring throw, and that is reported as TelleviaException.
     */
    static String tratarDigValue(String pathXML) {

        // This read sits outside the try, so a missing file surfaces with lerArquivoTexto's own
        // message.
        String xml = lerArquivoTexto(pathXML);
        int posicaoSig = xml.indexOf("<Signature");
        int posicaoInfNfe = xml.indexOf("<infNFe");
        String digestValue = "", linha = "", nomeTag = "";
        String procuraDetItem = "nItem='(.*?)'";
        String procuraTag = "\\<(.*?)\\>";

        try {
            if (posicaoSig != -1) {
                xml = xml.substring(posicaoInfNfe, posicaoSig);
            } else {
                xml = xml.substring(posicaoInfNfe);
            }

            // The namespace declaration is added to the opening infNFe tag and the closing NFe tag
            // is dropped. Line breaks are then removed so the hashed text has none.
            xml = xml.replace("<infNFe ", "<infNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" ").replace("</NFe>", "");
            xml = xml.replace("\n", "").replace("\r\n", "");

            Pattern p = Pattern.compile(procuraDetItem);
            Matcher m = p.matcher(xml);

            // Single-quoted item numbers become double-quoted: nItem='1' becomes nItem="1". Each
            // replace is applied to the whole text.
            while (m.find()) {
                linha = m.group();
                String linhaNova = linha.replace("'", "\"");
                xml = xml.replace(linha, linhaNova);
            }

            p = Pattern.compile(procuraTag);
            // The matcher scans the text as it was when it was created. Replacements build new
            // strings, so the loop still visits every tag of the pre-replacement text.
            m = p.matcher(xml);

            while (m.find()) {
                // tags vazias passam para a forma <tag></tag>
                nomeTag = m.group().replace("<", "").replace("/", "").replace(">", "").replace(" ", "");

                // Closing tags are skipped. For tags with attributes, nomeTag includes them with
                // the spaces removed, so neither replace finds a match.
                if (m.group().equals("</" + nomeTag + ">")) {
                } else {
                    // Only a single space between the tags, or a single space before "/>", is
                    // normalised.
                    xml = xml.replace("<" + nomeTag + "> </" + nomeTag + ">", "<" + nomeTag + "></" + nomeTag + ">");
                    xml = xml.replace("<" + nomeTag + " />", "<" + nomeTag + "></" + nomeTag + ">");
                }
            }

            // Any stray carriage return left over from the earlier steps is removed before
            // hashing.
            xml = xml.replace("\r", "").replace("\n", "").replace("\r\n", "");

            // SHA-1 over the UTF-8 bytes gives 20 bytes, which Base64 turns into 28 characters.
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(xml.getBytes("UTF-8"));
            byte[] output = sha1.digest();
            digestValue = Base64.encode(output);

            return digestValue;

        } catch (Exception exc) {
            throw new TelleviaException(exc.getMessage());
        }
    }

    /**
     * Returns the text between the first and second '#' of the first entry containing nomeTag, or
     * "" when nothing matches or the entry has no '#'. Example: "NOME#valor#x" gives "valor".
     */
    static String procurarTagPersistencia(String nomeTag, String[] arrayTags) {
        boolean encontrouTag = false;
        String valorTag = "";
        int tamArrayTag = arrayTags.length;
        int contador = 0;

        while (contador < tamArrayTag) {
            // nomeTag is used as a regular expression, so its special characters change the match.
            // It matches anywhere in the entry, so a shorter name can hit an earlier, longer
            // entry.
            encontrouTag = arrayTags[contador].matches("(.*)" + nomeTag + "(.*)");

            if (encontrouTag) {
                String[] valorArray = arrayTags[contador].split("#");

                if (valorArray.length > 1) {
                    valorTag = valorArray[1];
                }

                break;
            } else {
                contador++;
            }
        }

        return valorTag;
    }

    /**
     * Parses the response, takes the text of the DocXML child as Base64 and decodes it with the
     * default charset. Any failure, such as a missing DocXML child or a missing marker, gives the
     * same "Erro ao ler DocXML" message.
     */
    public String[] XmlBase64ParaUtf(String xmlRet) {
        try {
            Document doc;
            SAXBuilder builder = criarBuilderSeguro();
            doc = builder.build(new StringReader(xmlRet));
            Element elementMigrate = doc.getRootElement();
            String[] xmlSeparado = new String[3];
            String xml = elementMigrate.getChild("DocXML").getText();
            byte[] xmlConvertido = Base64.decode(xml);

            xmlSeparado[0] = new String(xmlConvertido);

            int inicioXML = xmlSeparado[0].indexOf("<protNFe versao=\"3.10\">");
            int finalXML = xmlSeparado[0].indexOf("</nfeProc>");

            // Slot 1 runs from the protNFe opening tag up to, but not including, the closing
            // nfeProc tag.
            xmlSeparado[1] = xmlSeparado[0].substring(inicioXML, finalXML);

            inicioXML = xmlSeparado[0].indexOf("Id=\"");
            finalXML = xmlSeparado[0].indexOf("versao=\"3.10\">");

            // Slot 2 takes the text from the first Id=" to the first version attribute and strips
            // the prefix and quotes. That leaves the key followed by whatever sat before the
            // attribute, such as a space. Id must come before that attribute, or substring throws.
            xmlSeparado[2] = xmlSeparado[0].substring(inicioXML, finalXML).replace("Id=\"NFe", "").replace("\"", "");

            return xmlSeparado;
        } catch (Exception exc) {
            throw new TelleviaException("Erro ao ler DocXML");
        }
    }

    /**
     * Same split as XmlBase64ParaUtf, but xmlRet is itself the Base64 text, with no wrapping XML
     * to parse.
     */
    public String[] XmlBase64ParaUtf_Completo(String xmlRet) {

        try {
            String[] xmlSeparado = new String[3];
            byte[] xmlConvertido = Base64.decode(xmlRet);

            xmlSeparado[0] = new String(xmlConvertido);

            int inicioXML = xmlSeparado[0].indexOf("<protNFe versao=\"3.10\">");
            int finalXML = xmlSeparado[0].indexOf("</nfeProc>");

            xmlSeparado[1] = xmlSeparado[0].substring(inicioXML, finalXML);

            inicioXML = xmlSeparado[0].indexOf("Id=\"");
            finalXML = xmlSeparado[0].indexOf("versao=\"3.10\">");

            xmlSeparado[2] = xmlSeparado[0].substring(inicioXML, finalXML).replace("Id=\"NFe", "").replace("\"", "");

            return xmlSeparado;
        } catch (Exception exc) {
            throw new TelleviaException("Erro ao ler DocXML");
        }
    }

    public static void gerarPdf(String danfe, String nome, String qrCode) {

        try {

            com.itextpdf.text.Document document = new com.itextpdf.text.Document();
            File arquivo = new File(Environment.getExternalStorageDirectory(), nome + ".pdf");
            OutputStream pdfMap = new FileOutputStream(arquivo);

            Font font = FontFactory.getFont("Consolas", 10);

            PdfWriter.getInstance(document, pdfMap);
            document.open();
            document.addTitle("Danfe NFCe");
            document.addCreationDate();
            document.addAuthor("Tellevia Mobile Framework");

            // The text before the first "QRCODE" is placed above the QR image and the rest below
            // it. A danfe without the marker makes substring throw, which comes back as "Erro ao
            // gerar pdf".
            int antesQR = danfe.indexOf("QRCODE");

            document.add(new Paragraph(danfe.substring(0, antesQR), font));

            BarcodeQRCode qrcode = new BarcodeQRCode(qrCode, 6, 6, null);
            Image img = qrcode.getImage();

            document.add(img);

            // replace removes every "QRCODE" in the rest, not only the first.
            document.add(new Paragraph(danfe.substring(antesQR).replace("QRCODE", ""), font));

            document.close();

        } catch (Exception e) {
            throw new TelleviaException("Erro ao gerar pdf: " + e.getMessage());
        }
    }

    /**
     * Pretty-prints the parsed XML and writes it one character at a time in colours. The
     * declaration line is blue, markup symbols are blue, names inside tags are red, and quoted
     * values and text are in the plain font.
     */
    public static void gerarPdf(String xml, String nome) {

        try {

            boolean abriuTag = false;
            boolean fechouTag = false;
            boolean entreaspas = false;
            String charXML = "";
            int linha = 0;

            com.itextpdf.text.Document document = new com.itextpdf.text.Document();
            File arquivo = new File(Environment.getExternalStorageDirectory(), nome + ".pdf");
            OutputStream pdfMap = new FileOutputStream(arquivo);

            Font font = FontFactory.getFont("Consolas", 10);
            Font fontSimbolo = FontFactory.getFont("Consolas", 10, BaseColor.BLUE);
            Font fontEntreSimb = FontFactory.getFont("Consolas", 10, BaseColor.RED);

            SAXBuilder builder = criarBuilderSeguro();
            Document doc = builder.build(new StringReader(xml));
            XMLOutputter xout = new XMLOutputter(Format.getPrettyFormat());
            xml = xout.outputString(doc);

            PdfWriter.getInstance(document, pdfMap);
            document.open();
            document.addTitle("Danfe NFCe");
            document.addCreationDate();
            document.addAuthor("Tellevia Mobile Framework");

            char arrayXMl[] = xml.toCharArray();

            for (int i = 0; i < arrayXMl.length; i++) {

                charXML = String.valueOf(arrayXMl[i]);

                // Pretty output separates lines with carriage return and line feed. Each '\r'
                // starts an empty Paragraph as a line break, and the '\n' that follows goes
                // through the later branches.
                if (charXML.equals("\r")) {
                    linha++;
                    document.add(new Paragraph());
                } else if (linha == 0) {
                    document.add(new Chunk(charXML, fontSimbolo));
                } else if (charXML.equals("\"")) {
                    entreaspas = !entreaspas;
                    document.add(new Chunk(charXML, font));
                } else if (charXML.equals("<")) {
                    abriuTag = true;
                    fechouTag = false;
                    document.add(new Chunk(charXML, fontSimbolo));
                } else if (charXML.equals(">") && abriuTag) {
                    // abriuTag stays true after the first '<', so text after each '>' falls into
                    // the abriuTag && fechouTag branch.
                    abriuTag = true;
                    fechouTag = true;
                    document.add(new Chunk(charXML, fontSimbolo));
                } else if (charXML.equals("/")) {
                    document.add(new Chunk(charXML, fontSimbolo));
                } else if (entreaspas) {
                    document.add(new Chunk(charXML, font));
                } else if (abriuTag && !fechouTag) {
                    // A character that matches no branch is not written, for example one before
                    // the first '<' after the declaration line.
                    document.add(new Chunk(charXML, fontEntreSimb));
                } else if (abriuTag && fechouTag) {
                    document.add(new Chunk(charXML, font));
                }
            }

            document.close();

        } catch (Exception exc) {
            throw new TelleviaException("Erro ao gerar pdf: " + exc.getMessage());
        }
    }

    /**
     * Codes 99 and unknown codes both give "Outros".
     */
    static String indicesPagamento(int idTipoPag) {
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
                texto = "Vale alimentação";
                break;
            case 11:
                texto = "Vale Refeição";
                break;
            case 12:
                texto = "Vale presente";
                break;
            case 13:
                texto = "Vale combustivel";
                break;
            case 99:
                texto = "Outros";
                break;
            default:
                texto = "Outros";
                break;
        }

        return texto;

    }

    static int indicesPagamento(String pagamento) {

        // Upper-casing uses the default locale, and the match must be exact, accents included. Any
        // other text gives 99, the same as "Outros".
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
        } else if (tipoPag.equals("OUTROS")) {
            return 99;
        } else {
            return 99;
        }

    }
    
    /**
     * Each Utils instance gets its own auxiliary XML handler. The tag methods, the state check and
     * the key builder all go through it.
     */
    OperacoesComXMLAuxiliar xmlAuxi = new OperacoesComXMLAuxiliar();

    public String[] retWS = new String[10];
}
