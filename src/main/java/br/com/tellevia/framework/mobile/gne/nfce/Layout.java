/*
 * Builds the printed NFC-e sale receipt and the cancellation slip as text appended to a
 * StringBuffer, with printer commands supplied by a Formatacao chosen from a printer name. The
 * four-argument inicializaProcesso must run first: it picks the formatter, loads the sale XML from
 * a file or from memory, works out the environment type and keeps it in tipoAmbiente. The layout
 * methods then read the inherited lists (retIde, retEmit, retImp, retWS, retDest and others) and
 * registry values through pesquisarValor. They write the header, items, totals, payments, tax
 * message, access key, consumer and QR code, in that order. The QR content comes from
 * gerarQRCodeXMl, which reuses qrCodeGeral when it is already filled and otherwise builds a hashed
 * URL. Both sale layouts write the trimmed tax message back to the registry, and gerarQRCodeXMl
 * stores the QR URL there.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Dascom;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.imp.Nonus;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_250;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_350;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlRetorno;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The lists and arrays this class reads (retIde, retEmit, retEnderEmit, retImp, retDest, retWS,
 * retInfoAdic, listaVendas, listaPag) are not declared here, so they come from Op_XmlRetorno. The
 * same is true of helpers such as pesquisarValor, RegAlterarValor, formatarValor and the
 * three-argument escreverPadrao.
 */
public class Layout extends Op_XmlRetorno
{
    // Variaveis geral
    public Formatacao format = null;
    /**
     * Cached QR content. inicializaProcesso overwrites it with the qrCode tag of the sale XML,
     * CDATA markers stripped. While it is non-empty, gerarQRCodeXMl returns it as is and builds
     * nothing.
     */
    String            qrCodeGeral = "";
    /**
     * Holds IMPRESSORA_TELLEVIA or IMPRESSORA_DATEC and is always set together with format.
     */
    int               impressora;
    /**
     * The first constant goes with the "TELLEVIA" name and the second with both DATEC names.
     * IMPRESSORA_OUTRA is assigned for every other recognized name.
     */
    static final int  IMPRESSORA_TELLEVIA = 0, IMPRESSORA_DATEC = 1, IMPRESSORA_OUTRA = 2;
    /**
     * The environment type found by inicializaProcesso, used by the layout methods.
     */
    private int       tipoAmbiente;

    //
    // Inicializa o processo
    //
    public int inicializaProcesso(String nomeImpressora, String strPathXML, String xmlMemoria, String strBufferRetornoWS)
    {
        // Instanciando o objeto de impressão
        inicializaProcesso(nomeImpressora);

        // A caller may hand the XML itself in place of its file name.
        if (strPathXML.contains("<"))
        {
            xmlMemoria = strPathXML;
        }

        // The result is assigned on both branches below: read directly from retIde in contingency,
        // or returned by preencherInfoRetWS otherwise.
        int tipoAmb = 0;
        // Runs before retIde, retWS and the other lists are read below, so the calls that follow
        // see this sale's data.
        lerXMlVendaTellevia(strPathXML, xmlMemoria);
        // A non-empty xmlMemoria wins over the file. That also covers the case above, where
        // strPathXML itself held the XML and was copied into xmlMemoria.
        String xmlVenda = xmlMemoria.equals("") ? fnLerArquivoTexto(strPathXML) : xmlMemoria;
        // The QR code the note itself carries (infNFeSupl) is the one printed.
        qrCodeGeral = fnRetornarValorTagXML(xmlVenda, "qrCode").replace("<![CDATA[", "").replace("]]>", "").trim();
        // Emission type "9" is the contingency path throughout this class. Contingency receipts
        // show the contingency banner, always list the items, and skip the authorization protocol
        // block.
        if (retIde.get(7).equals("9"))
        {
            // Se emissão em contingencia, vamos pegar o tipo de amb direto e não ler nada.
            tipoAmb = Integer.valueOf(retIde.get(3));
        }
        else
        {
            if (strBufferRetornoWS.equals(""))
            {
                // With no web-service reply given, the reply is cut out of the sale XML itself.
                // For example, "...</NFe><protNFe ...>...</protNFe></nfeProc>" becomes "<protNFe
                // ...>...</protNFe>". If "<protNFe" is absent, indexOf gives -1 and substring(-1)
                // throws StringIndexOutOfBoundsException.
                strBufferRetornoWS = xmlVenda;
                int indexRetorno = strBufferRetornoWS.indexOf("<protNFe");
                strBufferRetornoWS = strBufferRetornoWS.substring(indexRetorno).replace("</nfeProc>", "");
            }
            // preencherInfoRetWS parses the reply and its return value becomes the environment
            // type used for the rest of the layout.
            tipoAmb = preencherInfoRetWS(strBufferRetornoWS);
        }

        // Preenchendo
        if (retWS[0] == ""  || retWS[0] == null)
        {
            // retWS[0] is later hex-encoded as the digest value for the QR hash. When the reply
            // did not fill it, the digest and key are taken from the XML instead.
            armazenarDigestValueEChave(strPathXML, xmlMemoria);
        }

        // Kept for fnGerarLayoutNFCe and fnGerarLayoutNFCePDF, which take no environment argument.
        // Until this line has run, the field holds 0, and with 0 the QR builder takes none of its
        // branches.
        tipoAmbiente = tipoAmb;
        return tipoAmb;
    }

    //
    // Inicializa o processo (OverLoad)
    //
    public Formatacao inicializaProcesso(String nomeImpressora)
    {
        // Instanciando o objeto de impressão
        if (nomeImpressora.equals("TELLEVIA"))
        {
            // Maps the name to a formatter instance and a category. Each successful match replaces
            // format, so a second call with another name switches printers on the same Layout.
            Tellevia objTellevia = new Tellevia();
            format = objTellevia;
            impressora = IMPRESSORA_TELLEVIA;

        }
        else if (nomeImpressora.equals("DATEC250") || nomeImpressora.equals("DATEC350"))
        {
            // DATEC250 and DATEC350 both get the same Datec_350 formatter.
            Datec_350 objdDatec = new Datec_350();
            format = objdDatec;
            impressora = IMPRESSORA_DATEC;
        }
        else if (nomeImpressora.equals("DARUMADR2100") || nomeImpressora.equals("DRM380"))
        {
            // DARUMADR2100 and DRM380 share the same formatter class.
            format = new Tellevia_2100();
            impressora = IMPRESSORA_OUTRA;
        }
        else if (nomeImpressora.equals("NONUS"))
        {
            format = new Nonus();
            impressora = IMPRESSORA_OUTRA;
        }
        else if (nomeImpressora.equals("TELLEVIA250"))
        {
            format = new Tellevia_250();
            impressora = IMPRESSORA_OUTRA;
        }
        else if (nomeImpressora.equals("TELLEVIA350"))
        {
            format = new Tellevia_350();
            impressora = IMPRESSORA_OUTRA;
        }
        else if (nomeImpressora.equals("DASCOM"))
        {
            format = new Dascom();
            impressora = IMPRESSORA_OUTRA;
        }
        // Only the exact, case-sensitive names above select a formatter. On a fresh instance this
        // returns null when the name matches none of them, and the layout calls then fail on it.
        return format;
    }



    //
    // Função responsavel por Gerar o layout a ser impresso
    //
    public void fnGerarLayoutNFCe(StringBuffer strBufferImpressao, HashMap<String, String> parametros, int tipoNF, boolean segundaVia)
    {
        // segundaVia true maps to copy 2, printed as the establishment copy; false maps to copy 1,
        // the consumer copy. The empty last argument keeps the generated QR content. tipoAmbiente
        // must already be set by the four-argument inicializaProcesso.
        xmlVenda(strBufferImpressao, segundaVia ? 2 : 1, tipoAmbiente, parametros, "");
    }

    public void fnGerarLayoutNFCePDF(StringBuffer strBufferImpressao, HashMap<String, String> parametros, int tipoNF, boolean segundaVia)
    {
        // Same copy mapping as the formatted version, but the output is plain text aligned to a
        // fixed width with no printer commands.
        xmlVendaSemFormatacao(strBufferImpressao, segundaVia ? 2 : 1, tipoAmbiente, parametros);
    }

    /**
     * Preconditions: format is non-null and the inherited lists hold the current sale, which the
     * four-argument inicializaProcesso provides. With format null, the first formatter call throws
     * NullPointerException. Every section is appended, nothing is cleared, so the caller supplies
     * an empty buffer for a fresh receipt.
     */
    void xmlVenda(StringBuffer strBufferImpressao, int numVia, int tipoAmb, HashMap<String, String> parametros, String linkQRCode)
    {
        // Variável geral.
        String xmlFinal = "";
        // Appends the full receipt for one copy to strBufferImpressao. numVia 1 marks the consumer
        // copy and any other value the establishment copy. parametros may carry the promotional
        // text (MSGPROMO), and a non-empty linkQRCode replaces the generated QR content.
        String texto = "";
        String nItem_Valor = "";
        String dataFinal = "";
        String id = "";
        String link = "";
        String dataAuto = "";
        double pagamento = 0;
        int qtdItens = 0;

        // Pegando o tipo de emissao.
        String tpEmis = retIde.get(7);

        // Verificando se irá imprimir a descrição
        String impComp = pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1);

        // Refazer parametro
        format.reiniciarParam(strBufferImpressao);
        // reiniciarParam runs first so the condensed and justified settings start from the
        // formatter's reset state, not from whatever the buffer's previous content left on.
        format.condensado(strBufferImpressao, true, false);
        format.justificar(strBufferImpressao, true);

        // Imprimir cabeçalho
        strBufferImpressao.append(retEmit.get(1));
        strBufferImpressao.append("\n");
        String cnpj = retEmit.get(0);
        // Expects a 14-digit CNPJ: "11222333444455" becomes "11.222.333/4444-55". A shorter value
        // throws StringIndexOutOfBoundsException, which this method does not catch.
        String cnpjFormatado = (new StringBuilder(String.valueOf(cnpj.substring(0, 2)))).append(".")
                .append(cnpj.substring(2, 5)).append(".").append(cnpj.substring(5, 8)).append("/")
                .append(cnpj.substring(8, 12)).append("-").append(cnpj.substring(12, 14)).toString();
        strBufferImpressao.append((new StringBuilder("CNPJ-")).append(cnpjFormatado).append("   ").toString());
        strBufferImpressao.append((new StringBuilder("I.E-")).append(retEmit.get(2)).toString());
        strBufferImpressao.append("\n");
        // Five address parts joined with commas, with the last two joined by a hyphen.
        strBufferImpressao.append(((new StringBuilder(String.valueOf((String) retEnderEmit.get(0)))).append(",")
                .append(retEnderEmit.get(1)).append(",").append(retEnderEmit.get(2)).append(",")
                .append(retEnderEmit.get(3)).append("-").append(retEnderEmit.get(4)).toString()));
        strBufferImpressao.append("\n");
        format.linhaDivisoria(strBufferImpressao);


        // Escrevendo.
        strBufferImpressao.append("\n");
        format.escreverPadrao(D_ASTERISCO + "NFC-e - Documento Auxiliar" + D_ASTERISCO, strBufferImpressao);
        format.escreverPadrao(D_ASTERISCO + "da Nota Fiscal Eletr\u00f4nica para Consumidor Final" + D_ASTERISCO, strBufferImpressao);
        texto = D_ASTERISCO + "N\u00e3o permite aproveitamento de cr\u00e9dito de ICMS" + D_ASTERISCO;
        format.negrito(strBufferImpressao, texto, true);

        // Inicio da descrição.
        if (tpEmis.equals("9") || impComp.equals("1"))
        {
            // Item lines are printed only in contingency or when the registry value
            // CONFIGURACAO\ImpressaoCompleta is "1". Otherwise the receipt shows just the item
            // count and totals.
            format.linhaDivisoria(strBufferImpressao);
            format.sublinhado(strBufferImpressao, true);
            texto = "Cod." + D_ASTERISCO + "Descricao" + D_ASTERISCO + "Qtde" + D_ASTERISCO + "Un" + D_ASTERISCO + "VlrUnit" + D_ASTERISCO + "VlrTot";
            format.negrito(strBufferImpressao, texto, true);
            format.negrito(strBufferImpressao, texto, false);
            format.sublinhado(strBufferImpressao, false);


            // variavel geral
            int nItem_Int = 0;
            double vUnCom_Dle = 0;
            String qUnCom_Str = "";
            String vUncom_Str = "";
            String pag_Str = "";

            // Escrever
            for (int i = 0; i < listaVendas.size(); i++)
            {
                // Pegando venda.
                ArrayList<String> venda = listaVendas.get(i);

                // formatar
                vUnCom_Dle = Double.parseDouble(venda.get(4));
                // Each sale row is read by position: 0 code, 1 description, 2 quantity, 3 unit, 4
                // unit price, matching the header order above. The quantity and price strings must
                // parse as doubles, or NumberFormatException escapes.
                vUncom_Str = formatarValor(vUnCom_Dle);
                qUnCom_Str = formatarValor(Double.parseDouble(venda.get(2)));
                nItem_Valor = venda.get(0);
                // The line total is computed here, not read from the XML. For example, quantity 2
                // at unit price 3.5 gives 7.0 before formatarValor formats it.
                pag_Str = formatarValor(Double.parseDouble(venda.get(2)) * vUnCom_Dle);

                String[] textoArray = {nItem_Valor, D_ASTERISCO + venda.get(1), D_ASTERISCO + qUnCom_Str, D_ASTERISCO + venda.get(3), D_ASTERISCO + "X", D_ASTERISCO + vUncom_Str, D_ASTERISCO + pag_Str};
                // The fields are joined with D_ASTERISCO between each pair, in header order, with
                // a literal "X" between unit and unit price.
                String textoFinalBuffer =  nItem_Valor + D_ASTERISCO +  venda.get(1) + D_ASTERISCO +  qUnCom_Str + D_ASTERISCO +  venda.get(3) + D_ASTERISCO +  "X" + D_ASTERISCO +  vUncom_Str + D_ASTERISCO +  pag_Str;

                int qtdPalavras = 0;

                //Incrementando a quantidade de itens
                qtdItens++;
                // desenhando
                format.escreverPadrao(textoFinalBuffer, strBufferImpressao);

                // variavel geral.
                venda = new ArrayList<String>();
            }
        }

        // When the item lines were skipped, the counter is still 0, so the list size supplies the
        // count. An empty list gives 0 either way.
        qtdItens = (qtdItens == 0) ? listaVendas.size() : qtdItens;

        // Informações de descrição.
        double totalPagar = Double.parseDouble(retImp.get(2));
        String valorPagFormt = formatarValor(totalPagar);
        format.linhaDivisoria(strBufferImpressao);

        // Escrevendo
        format.reiniciarParam(strBufferImpressao);
        // The %03d pattern pads the count to three digits, so 7 items show as 007.
        String qtdItensfinal = fnFormatarValor("%03d", qtdItens);
        texto = "QTD. TOTAL DE ITENS" + D_ASTERISCO + qtdItensfinal;
        format.escreverPadrao(texto, strBufferImpressao);

        // Valores
        double totalDesconto = Double.parseDouble(retImp.get(0));
        // retImp is read by position: 0 discount, 1 surcharge, 2 total to pay. Discount and
        // surcharge lines appear only when strictly positive, so a zero value prints nothing.
        double totalAcrescimo = Double.parseDouble(retImp.get(1));
        if (totalAcrescimo > 0)
        {
            String totalAcrescimoFormat = formatarValor(totalAcrescimo);
            texto = "ACR\u00c9SCIMO" + D_ASTERISCO + totalAcrescimoFormat;
            format.escreverPadrao(texto, strBufferImpressao);
        }
        if (totalDesconto > 0)
        {
            String totalDescontoFormat = formatarValor(totalDesconto);
            texto = "DESCONTO" + D_ASTERISCO + totalDescontoFormat;
            format.escreverPadrao(texto, strBufferImpressao);
        }
        texto = "VALOR TOTAL R$" + D_ASTERISCO + valorPagFormt;
        format.escreverPadrao(texto, strBufferImpressao);
        texto = "FORMA DE PAGAMENTO" + D_ASTERISCO + "Valor Pago";
        format.escreverPadrao(texto, strBufferImpressao);
        // Each payment row holds the type code at 0 and the amount at 1. The code is turned into a
        // label by Utils.indicesPagamento, and the amounts are summed to work out the change.
        for (int i = 0; i < listaPag.size(); i++)
        {
            // Pegando informações.
            ArrayList<String> pag = listaPag.get(i);

            // Format.
            int idTipoPag = Integer.parseInt(pag.get(0));
            double valorPag = Double.parseDouble(pag.get(1));
            String valorPagFormatado = formatarValor(valorPag);


            // Descrição da forma de pagamento.
            texto = Utils.indicesPagamento(idTipoPag);

            // Escrevendo
            format.escreverPadrao(texto + D_ASTERISCO + valorPagFormatado, strBufferImpressao);
            pagamento += valorPag;

            // Variel geral.
            pag = new ArrayList<String>();
        }

        // Somando o troco.
        if (pagamento > totalPagar)
        {
            // Change is printed only when payments exceed the total. For example, 50.00 paid on a
            // 42.30 total prints 7.70. Equal or lower payments print no change line.
            Double troco = pagamento - totalPagar;
            String trocoFormatado = formatarValor(troco.doubleValue());
            texto = "TROCO R$" + D_ASTERISCO + trocoFormatado;
            format.escreverPadrao(texto, strBufferImpressao);
        }

        // Mesnagem leis do imposto
        format.linhaDivisoria(strBufferImpressao);
        texto = pesquisarValor("NFCE\\MsgLeiDoImposto", 1);
        // The stored tax message is printed with every pipe removed. The pipes only mark the part
        // that the lines below strip before saving.
        format.escreverPadrao(texto.replace("|", ""), strBufferImpressao);
        // The free text given to iCFImprimirParametrizado_NFCe follows it.
        if (parametros.containsKey("TXTLIVRE"))
            format.escreverPadrao(parametros.get("TXTLIVRE"), strBufferImpressao);
        // Each pipe-delimited section collapses to a single pipe, matched non-greedily. "Trib
        // aprox R$|12,34|" becomes "Trib aprox R$|", and the trailing-pipe rule below then gives
        // "Trib aprox R$". That result is written back to NFCE\MsgLeiDoImposto, so later receipts
        // read the shortened text; a message without pipes passes through unchanged.
        texto = texto.replaceAll("\\|(.*?)\\|", "\\|");

        // Retirando o pipe do final do texto
        int posicaoPipe = texto.indexOf("|");
        // The pipe is removed only when the first pipe is also the last character, so "Tributos|"
        // becomes "Tributos" while "A|B|" stays as is. An empty message has no pipe and stays as
        // is.
        if (posicaoPipe >= 0 && posicaoPipe == texto.length() - 1)
        {
            texto = texto.substring(0, posicaoPipe);
        }

        // Gravar MsgLeiDoImposto.
        RegAlterarValor("NFCE\\MsgLeiDoImposto", texto, 1);
        format.linhaDivisoria(strBufferImpressao);

        // Avaliando tipo de emissao.
        if (tpEmis.equals("9"))
        {
            // Exactly one status banner is printed: contingency takes precedence, then environment
            // 2 or 3 prints the homologation pair, and any other environment prints the fiscal
            // message heading.
            format.negrito(strBufferImpressao, D_ASTERISCO + "EMITIDA EM CONTING\u00caNCIA" + D_ASTERISCO, true);
        }
        else if (tipoAmb == 2 || tipoAmb == 3)
        {
            // Escrevendo
            format.negrito(strBufferImpressao, D_ASTERISCO + "EMITIDA EM AMBIENTE DE HOMOLOGA\u00c7\u00c3O" + D_ASTERISCO, true);
            format.negrito(strBufferImpressao, D_ASTERISCO + "SEM VALOR FISCAL" + D_ASTERISCO, true);

        }
        else
        {
            format.negrito(strBufferImpressao, D_ASTERISCO + "AREA DE MENSAGEM FISCAL" + D_ASTERISCO, true);
        }

        // Imprimindo
        String format_data = "";
        format_data = retIde.get(2).toString();

        // Takes a timestamp shaped "AAAA-MM-DDThh:mm:ss-03:00". Replacing the offset with a space,
        // then removing hyphens and "T", gives "AAAAMMDDhh:mm:ss ".
        format_data = format_data.replace("-03:00", " ").replace("-", "").replace("T", "");

        // Rearranges the trimmed timestamp into "DD/MM/AAAA hh:mm:ss ". The first eight characters
        // must be the date digits, or the substrings throw or misplace fields.
        String inverter_data = (new StringBuilder(String.valueOf(format_data.substring(6, 8))))
                .append("/").append(format_data.substring(4, 6)).append("/").append(format_data.substring(0, 4))
                .append(" ").append(format_data.substring(8, format_data.length())).toString();

        // retIde position 1 is printed as the note number and position 6 as the series.
        texto = D_ASTERISCO + "N\u00famero:" + retIde.get(1) + " S\u00e9rie:" + retIde.get(6) + " Emiss\u00e3o:" + inverter_data + D_ASTERISCO;

        format.negrito(strBufferImpressao, texto, false);
        format.escreverPadrao(texto, strBufferImpressao);
        strBufferImpressao.append("\n");

        // Via.
        if (numVia == 1)
        {
            // Any numVia other than 1 prints the establishment copy label.
            format.escreverPadrao(D_ASTERISCO + "Via consumidor" + D_ASTERISCO, strBufferImpressao);
        }
        else
        {
            format.escreverPadrao(D_ASTERISCO + "Via estabelecimento" + D_ASTERISCO, strBufferImpressao);
        }

        // Preencher QR code e afins.
        strBufferImpressao.append("\n");
        format.escreverPadrao(D_ASTERISCO + "Consulte pela Chave de Acesso em:" + D_ASTERISCO, strBufferImpressao);
        // The consultation address printed here comes from verificarLink for the same environment
        // value that chooses the QR base URL.
        format.escreverPadrao(D_ASTERISCO  + verificarLink(tipoAmb) + D_ASTERISCO, strBufferImpressao);
        texto = D_ASTERISCO + "CHAVE DE ACESSO" + D_ASTERISCO;
        format.negrito(strBufferImpressao, texto, true);
        format.negrito(strBufferImpressao, texto, false);

        // Imprimindo a chave de acesso
        String chaveacesso = retWS[2];

        // The access key is written between the two condensado calls, so only the key line uses
        // the condensed setting.
        format.condensado(strBufferImpressao, true, true);
        // retWS[2] must hold at least 44 characters. They are printed as 11 groups of four,
        // separated by spaces after two leading spaces; a shorter key throws
        // StringIndexOutOfBoundsException.
        strBufferImpressao.append((new StringBuilder("  ")).append(chaveacesso.substring(0, 4)).append(" ").append(chaveacesso.substring(4, 8))
                    .append(" ").append(chaveacesso.substring(8, 12)).append(" ").append(chaveacesso.substring(12, 16))
                    .append(" ").append(chaveacesso.substring(16, 20)).append(" ").append(chaveacesso.substring(20, 24))
                    .append(" ").append(chaveacesso.substring(24, 28)).append(" ").append(chaveacesso.substring(28, 32))
                    .append(" ").append(chaveacesso.substring(32, 36)).append(" ").append(chaveacesso.substring(36, 40))
                    .append(" ").append(chaveacesso.substring(40, 44)).toString());

        format.condensado(strBufferImpressao, false, true);
        strBufferImpressao.append("\n");
        format.linhaDivisoria(strBufferImpressao);



        // Escrever QR code
        strBufferImpressao.append("\n");
        // format_data has no slashes at this point, so dataQrCode equals "AAAAMMDDhh:mm:ss ".
        String dataQrCode = format_data.replace("/", "");

        // Gerando data.
        char[] data = dataQrCode.toCharArray();
        // Characters 2 to 5 are the last two year digits and the month, so the loop builds "AAMM"
        // for the chNFe text below.
        for (int i = 2; i < 6; i++)
        {
            dataFinal += data[i];
        }

        // Verificando se existe a tag de CPF ou CNPJ ou IdEstrangeiro
        try
        {
            // retDest is checked by position: an 11-character entry at 0 is formatted as 3-3-3-2
            // digits, a 14-character entry at 1 gets the CNPJ mask, and entry 2 is used verbatim.
            // An empty list or short entry throws inside the try, leaving id empty and sending
            // control to the catch.
            if (retDest.get(0) != null)
            {
                id = (new StringBuilder(String.valueOf(retDest.get(0).substring(0, 3)))).append(".").append(retDest.get(0).substring(3, 6))
                        .append(".").append(retDest.get(0).substring(6, 9)).append("-").append(retDest.get(0).substring(9, 11)).toString();
            }
            else if (retDest.get(1) != null)
            {
                id = (new StringBuilder(String.valueOf(retDest.get(1).substring(0, 2)))).append(".").append(retDest.get(1).substring(2, 5))
                        .append(".").append(retDest.get(1).substring(5, 8)).append("/").append(retDest.get(1).substring(8, 12)).append("-")
                        .append(retDest.get(1).substring(12, 14)).toString();
            }
            else if (retDest.get(2) != null)
            {
                id = retDest.get(2);
            }
            link += (new StringBuilder("chNFe=")).append(retEmit.get(2)).append(dataFinal).append(retEmit.get(0)).
            append(retIde.get(5)).append(retIde.get(6)).append(retIde.get(1)).
            append(tpEmis).append(retIde.get(0)).
            append(retIde.get(8)).append("&nVersao=100").append("&tpAmb=").
            append(retIde.get(3)).append("&cDest=").append(retIde.get(0)    ).toString();
        }
        catch (Exception e)
        {
            // Rebuilds the chNFe text without the cDest parameter whenever the recipient lookup
            // above threw.
            link += (new StringBuilder("chNFe=")).append(retEmit.get(2)).append(dataFinal).
            append(retEmit.get(0)).append(retIde.get(5)).append(retIde.get(6)).
            append(retIde.get(1)).append(tpEmis).append(retIde.get(0)).append(retIde.get(8)).
            append("&nVersao=100").append("&tpAmb=").append(retIde.get(3)).toString();
        }

        format.escreverPadrao(D_ASTERISCO + "CONSUMIDOR" + D_ASTERISCO, strBufferImpressao);
        strBufferImpressao.append("\n");
        // An empty recipient list prints the unidentified-consumer line. A non-empty list prints
        // id, which stays empty if all checked entries were null.
        if (retDest.size() == 0)
        {
            format.escreverPadrao(D_ASTERISCO + "CONSUMIDOR N\u00c3O IDENTIFICADO" + D_ASTERISCO, strBufferImpressao);
        }
        else
        {
            format.escreverPadrao(D_ASTERISCO + "CNPJ/CPF/ID Estrangeiro - " + id + D_ASTERISCO, strBufferImpressao);
        }
        format.linhaDivisoria(strBufferImpressao);
        strBufferImpressao.append("\n");
        format.escreverPadrao(D_ASTERISCO + "Consulta via leitor de QR Code" + D_ASTERISCO, strBufferImpressao);

        // Quebrando linha.
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");

        // Gerar o QrCode.
        String qrCode = gerarQRCodeXMl(tipoAmb);
        qrCode = !linkQRCode.equals("") ? linkQRCode : qrCode;
        format.centralizar(strBufferImpressao, true);
        // centralizar is switched on before the QR command so the code is printed centered.
        format.gerarQrCode(qrCode, strBufferImpressao);

        // Informações
        if (!tpEmis.equals("9"))
        {
            strBufferImpressao.append("\n");
            // retWS[1] is printed as the authorization protocol number.
            format.escreverPadrao(D_ASTERISCO + "Protocolo de Autoriza\u00e7\u00e3o: " + retWS[1] + D_ASTERISCO, strBufferImpressao);
            dataAuto = retWS[3];
            // Without an authorization timestamp from the reply, the emission timestamp from
            // retIde is shown instead.
            dataAuto = (dataAuto == null) ? retIde.get(2) : dataAuto;
            // Uses fixed positions of an ISO timestamp "AAAA-MM-DDThh:mm:ss...": day at 8-10,
            // month at 5-7, year at 0-4 and time at 11-19, giving "DD/MM/AAAA hh:mm:ss".
            String dataAuto_format = (new StringBuilder(String.valueOf(dataAuto.substring(8, 10))))
                    .append("/").append(dataAuto.substring(5, 7)).append("/").append(dataAuto.substring(0, 4))
                    .append(" ").append(dataAuto.substring(11, 19)).toString();
            format.escreverPadrao(D_ASTERISCO + dataAuto_format + D_ASTERISCO, strBufferImpressao);

            strBufferImpressao.append("\n");
            // Preenchendo MsgPromocional.
            String imprimir = pesquisarValor("NFCE\\MSGPROMOCIONAL\\Imprimir", 1);
            // Promotional text prints only outside contingency and when
            // NFCE\MSGPROMOCIONAL\Imprimir is "1". The body is the first element of retInfoAdic, if any.
            if (imprimir.equals("1"))
            {
                // The promotional title comes from NFCE\MSGPROMOCIONAL\Titulo in the registry and
                // is printed between blank lines.
                format.linhaDivisoria(strBufferImpressao);
                texto = pesquisarValor("NFCE\\MSGPROMOCIONAL\\Titulo", 1);
                strBufferImpressao.append("\n");
                format.escreverPadrao(D_ASTERISCO + texto + D_ASTERISCO, strBufferImpressao);
                strBufferImpressao.append("\n");
                // A MSGPROMO key in parametros wins even when its value is empty, because only
                // containsKey is checked; the first retInfoAdic entry is used only when the key is
                // absent.
                format.escreverPadrao(D_ASTERISCO + (parametros.containsKey("MSGPROMO") ? parametros.get("MSGPROMO") : retInfoAdic.isEmpty() ? "" : retInfoAdic.get(0)) + D_ASTERISCO, strBufferImpressao);
            }
        }

        // Finalizando processo.
        strBufferImpressao.append("\n");
        // The run of line breaks closes the receipt below the last printed line.
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
    }

    //
    // Gerar o layout da impressão porem sem formatação
    //
    public String xmlVendaSemFormatacao(StringBuffer strBufferImpressao, int numVia, int tipoAmb, HashMap<String, String> parametros)
    {
        // Variavel geral.
        String xmlFinal = "";
        // Builds the same receipt as plain text aligned to tamanhoAlinhamento columns, with no
        // printer commands. Unlike xmlVenda it always lists items. It prints a QRCODE placeholder and returns the QR content for the caller to
        // render.
        String texto = "";
        // Shares the data sources and section order of xmlVenda. The same preconditions hold,
        // except that format is never called here, so only the inherited lists and registry values
        // are needed.
        String nItem_Valor = "";
        String dataFinal = "";
        String id = "";
        String link = "";
        String dataAuto = "";
        double pagamento = 0;

        // Pegando o tipo de emissao.
        String tpEmis = retIde.get(7);

        // Largura usada para alinhar o texto
        int tamanhoAlinhamento         = 57;

        //Imprimir cabeçalho
        strBufferImpressao.append(retEmit.get(1));
        strBufferImpressao.append("\n");
        String cnpj = retEmit.get(0);
        String cnpjFormatado = (new StringBuilder(String.valueOf(cnpj.substring(0, 2)))).append(".")
                .append(cnpj.substring(2, 5)).append(".").append(cnpj.substring(5, 8)).append("/")
                .append(cnpj.substring(8, 12)).append("-").append(cnpj.substring(12, 14)).toString();
        strBufferImpressao.append((new StringBuilder("CNPJ-")).append(cnpjFormatado).append("   ").toString());
        strBufferImpressao.append((new StringBuilder("I.E-")).append(retEmit.get(2)).toString());
        strBufferImpressao.append("\n");
        strBufferImpressao.append(((new StringBuilder(String.valueOf((String) retEnderEmit.get(0)))).append(",")
                .append(retEnderEmit.get(1)).append(",").append(retEnderEmit.get(2)).append(",")
                .append(retEnderEmit.get(3)).append("-").append(retEnderEmit.get(4)).toString()));
        strBufferImpressao.append("\n");

        // Escrevendo.
        strBufferImpressao.append("\n");
        // The three-argument escreverPadrao receives the 57-column width on every call in this
        // method, so all text lines share one alignment.
        escreverPadrao(D_ASTERISCO + "NFC-e - Documento Auxiliar" + D_ASTERISCO,strBufferImpressao, tamanhoAlinhamento);
        escreverPadrao(D_ASTERISCO + "da Nota Fiscal Eletr\u00f4nica para Consumidor Final" + D_ASTERISCO,strBufferImpressao, tamanhoAlinhamento);
        texto = D_ASTERISCO + "N\u00e3o permite aproveitamento de cr\u00e9dito de ICMS" + D_ASTERISCO;
        escreverPadrao(texto,strBufferImpressao, tamanhoAlinhamento );
        // Underscore rows replace linhaDivisoria here. They are 58 characters long, one wider than
        // the alignment width.
        strBufferImpressao.append("__________________________________________________________");
        strBufferImpressao.append("\n");

        // Inicio da descrição.
        texto = "Cod." + D_ASTERISCO + "Descricao" + D_ASTERISCO + "Qtde" + D_ASTERISCO + "Un" + D_ASTERISCO + "VlrUnit" + D_ASTERISCO + "VlrTot";
        int nItem_Int = 0;
        int qtdItens = 0;


        double vUnCom_Dle = 0;
        String qUnCom_Str = "";
        String vUncom_Str = "";
        String pag_Str = "";
        // Rows use the same positions as in xmlVenda: 0 code, 1 description, 2 quantity, 3 unit, 4
        // unit price. The count printed below is the number of rows written here.
        for (int i = 0; i < listaVendas.size(); i++)
        {
            // Pegando venda.
            ArrayList<String> venda = listaVendas.get(i);

            // formatar
            vUnCom_Dle = Double.parseDouble(venda.get(4));
            vUncom_Str = formatarValor(vUnCom_Dle);
            qUnCom_Str = formatarValor(Double.parseDouble(venda.get(2)));
            nItem_Valor = venda.get(0);
            pag_Str = formatarValor(Double.parseDouble(venda.get(2)) * vUnCom_Dle);

            String[] textoArray = {nItem_Valor, D_ASTERISCO + venda.get(1), D_ASTERISCO + qUnCom_Str, D_ASTERISCO + venda.get(3), D_ASTERISCO + "X", D_ASTERISCO + vUncom_Str, D_ASTERISCO + pag_Str};
            String textoFinalBuffer =  nItem_Valor + D_ASTERISCO +  venda.get(1) + D_ASTERISCO +  qUnCom_Str + D_ASTERISCO +  venda.get(3) + D_ASTERISCO +  "X" + D_ASTERISCO +  vUncom_Str + D_ASTERISCO +  pag_Str;

            int qtdPalavras = 0;

            //Incrementando a quantidade de itens
            qtdItens++;

            // desenhando
            escreverPadrao(textoFinalBuffer,strBufferImpressao, tamanhoAlinhamento);

            // variavel geral.
            venda = new ArrayList<String>();
        }


        // Informações de descrição.
        double totalPagar = Double.parseDouble(retImp.get(2));
        String valorPagFormt = formatarValor(totalPagar);
        strBufferImpressao.append("__________________________________________________________");
        strBufferImpressao.append("\n");

        // Escrevendo
        String qtdItensfinal = fnFormatarValor("%03d", qtdItens);
        // %03d pads the count to three digits; an empty item list prints 000.
        texto = "QTD. TOTAL DE ITENS" + D_ASTERISCO + qtdItensfinal;
        escreverPadrao(texto,strBufferImpressao, tamanhoAlinhamento);

        // Valores
        double totalDesconto = Double.parseDouble(retImp.get(0));
        double totalAcrescimo = Double.parseDouble(retImp.get(1));
        if (totalAcrescimo > 0)
        {
            String totalAcrescimoFormat = formatarValor(totalAcrescimo);
            texto = "ACR\u00c9SCIMO" + D_ASTERISCO + totalAcrescimoFormat;
            escreverPadrao(texto,strBufferImpressao, tamanhoAlinhamento);
        }
        if (totalDesconto > 0)
        {
            String totalDescontoFormat = formatarValor(totalDesconto);
            texto = "DESCONTO" + D_ASTERISCO + totalDescontoFormat;
            escreverPadrao(texto,strBufferImpressao, tamanhoAlinhamento);
        }
        texto = "VALOR TOTAL R$" + D_ASTERISCO + valorPagFormt;
        escreverPadrao(texto,strBufferImpressao, tamanhoAlinhamento);
        texto = "FORMA DE PAGAMENTO" + D_ASTERISCO + "Valor Pago";
        escreverPadrao(texto,strBufferImpressao, tamanhoAlinhamento);
        for (int i = 0; i < listaPag.size(); i++)
        {
            // Pegando informações.
            ArrayList<String> pag = listaPag.get(i);

            // Format.
            int idTipoPag = Integer.parseInt(pag.get(0));
            double valorPag = Double.parseDouble(pag.get(1));
            String valorPagFormatado = formatarValor(valorPag);

            // Switch case.
            switch (idTipoPag)
            {
                // Codes 1 to 5, 10 to 13 and 99 get fixed labels here, and any other code falls to
                // Utils.indicesPagamento, as in xmlVenda.
                case 1: // Dinheiro
                    texto = "Dinheiro" + D_ASTERISCO + valorPagFormatado;
                    break;
                case 2: // Cheque.
                    texto = "Cheque" + D_ASTERISCO + valorPagFormatado;
                    break;
                case 3: // Cartão de Crédito.
                    texto = "Cart\u00e3o de Cr\u00e9dito" + D_ASTERISCO + valorPagFormatado;
                    break;
                case 4: // Cartão de Débito.
                    texto = "Cart\u00e3o de D\u00e9bito" + D_ASTERISCO + valorPagFormatado;
                    break;
                case 5: // Crédito Loja.
                    texto = "Cr\u00e9dito Loja" + D_ASTERISCO + valorPagFormatado;
                    break;
                case 10: // Vale alimentação.
                    texto = "Vale alimenta\u00e7\u00e3o" + D_ASTERISCO + valorPagFormatado;
                    break;
                case 11: // Vale Refeição.
                    texto = "Vale Refei\u00e7\u00e3o" + D_ASTERISCO + valorPagFormatado;
                    break;
                case 12: // Vale presente
                    texto = "Vale presente" + D_ASTERISCO + valorPagFormatado;
                    break;
                case 13: // vale combustivel
                    texto = "Vale combustivel" + D_ASTERISCO + valorPagFormatado;
                    break;
                case 99: // Outros
                    texto = "Outros" + D_ASTERISCO + valorPagFormatado;
                    break;
                default:
                    texto = Utils.indicesPagamento(idTipoPag) + D_ASTERISCO + valorPagFormatado;
                    break;
            }
            // Escrevendo
            escreverPadrao(texto,strBufferImpressao, tamanhoAlinhamento);
            // Running sum of all payments, compared with the total below to decide whether a
            // change line is printed.
            pagamento += valorPag;

            // Variel geral.
            pag = new ArrayList<String>();
        }

        // Somando o troco.
        if(pagamento > totalPagar)
        {
            Double troco = (pagamento - totalPagar);
            String trocoFormatado = formatarValor(troco.doubleValue());
            texto= "TROCO R$" + D_ASTERISCO + trocoFormatado;
            escreverPadrao(texto, strBufferImpressao, tamanhoAlinhamento );
        }

        // Mesnagem leis do imposto
        strBufferImpressao.append("__________________________________________________________");
        strBufferImpressao.append("\n");
        texto = pesquisarValor("NFCE\\MsgLeiDoImposto", 1);
        escreverPadrao(texto.replace("|",""),strBufferImpressao, tamanhoAlinhamento);
        if (parametros.containsKey("TXTLIVRE"))
            escreverPadrao(parametros.get("TXTLIVRE"), strBufferImpressao, tamanhoAlinhamento);
        // Same pipe-section removal and write-back as in xmlVenda. Once a message has been
        // trimmed, it has no pipes left, so later runs of either layout print and save it
        // unchanged.
        texto = texto.replaceAll("\\|(.*?)\\|", "\\|");

        // Retirando o pipe do final do texto
        int posicaoPipe = texto.indexOf("|");
        if (posicaoPipe >= 0 && posicaoPipe == texto.length() -1)
        {
            texto = texto.substring(0,posicaoPipe);
        }

        // Gravar MsgLeiDoImposto.
        RegAlterarValor("NFCE\\MsgLeiDoImposto", texto, 1);
        strBufferImpressao.append("__________________________________________________________");
        strBufferImpressao.append("\n");


        // Avaliando tipo de emissao.
        if (tpEmis.equals("9"))
        {
            // Escrevendo
            escreverPadrao(D_ASTERISCO + "EMITIDA EM CONTING\u00caNCIA" + D_ASTERISCO,strBufferImpressao, tamanhoAlinhamento);
        }
        else if(tipoAmb == 2 || tipoAmb == 3)
        {
            // Escrevendo
            escreverPadrao(D_ASTERISCO + "EMITIDA EM AMBIENTE DE HOMOLOGA\u00c7\u00c3O" + D_ASTERISCO,strBufferImpressao, tamanhoAlinhamento);
            escreverPadrao(D_ASTERISCO + "SEM VALOR FISCAL" + D_ASTERISCO,strBufferImpressao, tamanhoAlinhamento);
        }
        else
        {
            escreverPadrao(D_ASTERISCO + "AREA DE MENSAGEM FISCAL" + D_ASTERISCO,strBufferImpressao, tamanhoAlinhamento);
        }

        // Imprimindo
        String format_data = "";
        format_data = retIde.get(2).toString();
        format_data = format_data.replace("-03:00", " ").replace("-", "").replace("T", "");
        // Same reordering as in xmlVenda: "AAAA-MM-DDThh:mm:ss-03:00" ends up as "DD/MM/AAAA
        // hh:mm:ss ".
        String inverter_data = (new StringBuilder(String.valueOf(format_data.substring(6, 8))))
                .append("/").append(format_data.substring(4, 6)).append("/").append(format_data.substring(0, 4))
                .append(" ").append(format_data.substring(8, format_data.length())).toString();
        texto = D_ASTERISCO + "N\u00famero:" + retIde.get(1) + " S\u00e9rie:" + retIde.get(6) + " Emiss\u00e3o:" + inverter_data + D_ASTERISCO;
        escreverPadrao(texto, strBufferImpressao, tamanhoAlinhamento);
        strBufferImpressao.append("\n");

        // Via.
        if(numVia == 1)
        {
            escreverPadrao(D_ASTERISCO + "Via consumidor" + D_ASTERISCO,strBufferImpressao, tamanhoAlinhamento);
        }
        else
        {
            escreverPadrao(D_ASTERISCO + "Via estabelecimento" + D_ASTERISCO, strBufferImpressao, tamanhoAlinhamento);
        }

        // Preencher QR code e afins.
        strBufferImpressao.append("\n");
        escreverPadrao(D_ASTERISCO + "Consulte pela Chave de Acesso em:" + D_ASTERISCO, strBufferImpressao, tamanhoAlinhamento);
        escreverPadrao(D_ASTERISCO  + verificarLink(tipoAmb) + D_ASTERISCO,strBufferImpressao, tamanhoAlinhamento);
        texto = D_ASTERISCO + "CHAVE DE ACESSO" + D_ASTERISCO;
        escreverPadrao(texto, strBufferImpressao, tamanhoAlinhamento);

        // Imprimindo a chave de acesso
        String chaveacesso = retWS[2];

        // Same 11 groups of four as the formatted receipt, without condensed mode. retWS[2] still
        // needs at least 44 characters.
        strBufferImpressao.append((new StringBuilder("  ")).append(chaveacesso.substring(0, 4)).append(" ").append(chaveacesso.substring(4, 8))
                .append(" ").append(chaveacesso.substring(8, 12)).append(" ").append(chaveacesso.substring(12, 16))
                .append(" ").append(chaveacesso.substring(16, 20)).append(" ").append(chaveacesso.substring(20, 24))
                .append(" ").append(chaveacesso.substring(24, 28)).append(" ").append(chaveacesso.substring(28, 32))
                .append(" ").append(chaveacesso.substring(32, 36)).append(" ").append(chaveacesso.substring(36, 40))
                .append(" ").append(chaveacesso.substring(40, 44)).toString());



        // Escrever QR code
        strBufferImpressao.append("\n");
        strBufferImpressao.append("__________________________________________________________");
        strBufferImpressao.append("\n");

        String dataQrCode = format_data.replace("/", "");

        // Gerando data.
        char[] data = dataQrCode.toCharArray();
        for (int i = 2; i < 6; i++)
        {
            // Builds "AAMM" from the year and month digits, as in xmlVenda.
            dataFinal += data[i];
        }

        // Verificando se existe a tag de CPF ou CNPJ ou IdEstrangeiro
        try
        {
            // Same recipient formatting as xmlVenda: CPF mask at position 0, CNPJ mask at 1,
            // verbatim value at 2, with any exception sending control to the catch.
            if (retDest.get(0) != null)
            {
                id = (new StringBuilder(String.valueOf(retDest.get(0).substring(0, 3)))).append(".").append(retDest.get(0).substring(3, 6))
                        .append(".").append(retDest.get(0).substring(6, 9)).append("-").append(retDest.get(0).substring(9, 11)).toString();
            }
            else if (retDest.get(1) != null)
            {
                id = (new StringBuilder(String.valueOf(retDest.get(1).substring(0, 2)))).append(".").append(retDest.get(1).substring(2, 5))
                        .append(".").append(retDest.get(1).substring(5, 8)).append("/").append(retDest.get(1).substring(8, 12)).append("-")
                        .append(retDest.get(1).substring(12, 14)).toString();
            }
            else if (retDest.get(2) != null)
            {
                id = retDest.get(2);
            }
            link += (new StringBuilder("chNFe=")).append(retEmit.get(2)).append(dataFinal).append(retEmit.get(0)).
                    append(retIde.get(5)).append(retIde.get(6)).append(retIde.get(1)).
                    append(tpEmis).append(retIde.get(0)).
                    append(retIde.get(8)).append("&nVersao=100").append("&tpAmb=").
                    append(retIde.get(3)).append("&cDest=").append(retIde.get(0)    ).toString();
        }
        catch (Exception e)
        {
            link += (new StringBuilder("chNFe=")).append(retEmit.get(2)).append(dataFinal).
                    append(retEmit.get(0)).append(retIde.get(5)).append(retIde.get(6)).
                    append(retIde.get(1)).append(tpEmis).append(retIde.get(0)).append(retIde.get(8)).
                    append("&nVersao=100").append("&tpAmb=").append(retIde.get(3)).toString();
        }

        escreverPadrao(D_ASTERISCO + "CONSUMIDOR" + D_ASTERISCO, strBufferImpressao, tamanhoAlinhamento);
        strBufferImpressao.append("\n");
        // An empty recipient list prints the unidentified-consumer line instead of the identifier.
        if (retDest.size() == 0)
        {
            escreverPadrao(D_ASTERISCO + "CONSUMIDOR N\u00c3O IDENTIFICADO" + D_ASTERISCO, strBufferImpressao, tamanhoAlinhamento);
        }
        else
        {
            escreverPadrao(D_ASTERISCO + "CNPJ/CPF/ID Estrangeiro - " + id + D_ASTERISCO,strBufferImpressao, tamanhoAlinhamento);
        }
        strBufferImpressao.append("__________________________________________________________");
        strBufferImpressao.append("\n");
        escreverPadrao(D_ASTERISCO + "Consulta via leitor de QR Code" + D_ASTERISCO, strBufferImpressao, tamanhoAlinhamento);

        // Gerar o QrCode.
        String qrCode = gerarQRCodeXMl(tipoAmb);
        // Informações
        strBufferImpressao.append("                  QRCODE");
        // In contingency the QRCODE marker is the last thing appended, with no authorization or
        // promotional block after it.
        if (!tpEmis.equals("9"))
        {
            strBufferImpressao.append("\n");
            escreverPadrao(D_ASTERISCO + "Protocolo de Autoriza\u00e7\u00e3o: " + retWS[1] + D_ASTERISCO,strBufferImpressao, tamanhoAlinhamento);
            // Unlike xmlVenda, this version shows the emission timestamp from retIde here and does
            // not read retWS[3].
            dataAuto = retIde.get(2);
            String dataAuto_format = (new StringBuilder(String.valueOf(dataAuto.substring(8, 10))))
                    .append("/").append(dataAuto.substring(5, 7)).append("/").append(dataAuto.substring(0, 4))
                    .append(" ").append(dataAuto.substring(11, 19)).toString();
            escreverPadrao(D_ASTERISCO + dataAuto_format + D_ASTERISCO,strBufferImpressao, tamanhoAlinhamento);

            // Preenchendo MsgPromocional.
            String imprimir = pesquisarValor("NFCE\\MSGPROMOCIONAL\\Imprimir", 1);
            if(imprimir.equals("1"))
            {
                strBufferImpressao.append("__________________________________________________________");
                texto = pesquisarValor("NFCE\\MSGPROMOCIONAL\\Titulo", 1);
                strBufferImpressao.append("\n");
                escreverPadrao(D_ASTERISCO + texto + D_ASTERISCO,strBufferImpressao, tamanhoAlinhamento);
                // MSGPROMO in parametros takes precedence whenever the key exists; otherwise the
                // first retInfoAdic entry, or nothing.
                escreverPadrao(D_ASTERISCO + (parametros.containsKey("MSGPROMO") ? parametros.get("MSGPROMO") : retInfoAdic.isEmpty() ? "" : retInfoAdic.get(0)) + D_ASTERISCO,strBufferImpressao, tamanhoAlinhamento);
            }
        }
        // Finalizando processo.
        return qrCode;
    }

    //
    // Gerar qrcode.
    //
    public String gerarQRCodeXMl(int tipoAmb) throws TelleviaException
    {
        try
        {
            // Variavel geral.
            String qrCode = "";
            // Verificando se já foi gerado o link da nota
            if (qrCodeGeral.equals(""))
            {
                // Dados gerais.
                String linkEnvio = "", idenConsu = "";
                String dataAuto_format, dataEmissao, digVal, chNFe_str, protocolo = "", cHashQrCode = "";
                String tipoEmis = retIde.get(7);

                // Gravando.
                String data = retIde.get(2);
                String vNF = retImp.get(2);
                String vICMS = retImp.get(3);
                String cnpjEmit = retEmit.get(0);
                // retWS[1] is read here but does not appear in the URL built below.
                protocolo = retWS[1];

                // Each UTF-8 byte of the emission timestamp becomes two hex digits, e.g. "20"
                // gives 3230. %040x only left-pads with zeros up to 40 digits, so a 25-character
                // timestamp yields 50 digits. An empty timestamp makes BigInteger throw, and the
                // catch below reports it as a TelleviaException.
                String dataHexa = String.format("%040x", new BigInteger(data.getBytes("UTF-8")));//formatação implementada para converter para hexadecimal

                // Base URL of the QR content. For environment 3 it is the whole content.
                linkEnvio = verificarLink(tipoAmb);

                // Verificando se é homologação ou emissão normal. e concatenando partes.
                if (tipoAmb == 1 || tipoAmb == 2)
                {
                    // Preparando o ambiente.
                    char[] idToken = new char[10];
                    // Fixed-size buffers that retornarValorTag fills with the registry values for
                    // the token id and token.
                    char[] Token = new char[50];

                    // Preparando os dados.
                    dataEmissao = retIde.get(2);

                    chNFe_str = retWS[2];
                    // retWS[0] holds the digest value, hex-encoded below in the same way as the
                    // timestamp. A null digest throws NullPointerException, which the catch turns
                    // into a TelleviaException.
                    digVal = retWS[0];// digestValue.
                    retornarValorTag("CONFIGURACAO\\IdToken", idToken, 1);
                    retornarValorTag("CONFIGURACAO\\Token", Token, 1);


                    // Agrupando dados.
                    String idToken_str = String.valueOf(idToken).trim();
                    String token_str = String.valueOf(Token).trim();

                    if (retDest.size() != 0)
                    {
                        // The loop keeps overwriting idenConsu, so the last retDest entry that is
                        // neither null nor empty becomes cDest. A list with no such entry takes
                        // the branch without cDest.
                        for (int i = 0; i < retDest.size(); i++)
                        {
                            if (retDest.get(i) != null && retDest.get(i) != "")
                            {
                                idenConsu = retDest.get(i);
                            }
                        }
                    }


                    dataAuto_format = (new StringBuilder(String.valueOf(dataEmissao.substring(8, 10))))
                            .append("/").append(dataEmissao.substring(5, 7)).append("/").append(dataEmissao.substring(0, 4))
                            .append(" ").append(dataEmissao.substring(11, 19)).toString();
                    String digValHexa = String.format("%040x", new BigInteger(digVal.getBytes("UTF-8")));//formatação implementada para converter para hexadecimal

                    if (!idenConsu.equals(""))
                    {
                        // The hashed string holds the URL parameters in the same order, followed
                        // by the Token value. cHashQRCode is
                        // computed only over this string, so any change to order or content must
                        // be mirrored in qrCode below.
                        cHashQrCode = "chNFe=" + chNFe_str + "&nVersao="
                                + "100" + "&tpAmb=" + tipoAmb + "&cDest="
                                + idenConsu + "&dhEmi=" + dataHexa + "&vNF="
                                + vNF + "&vICMS=" + vICMS +"&digVal=" + digValHexa+ "&cIdTolken="
                                + idToken_str + token_str;

                        // The hash covers the parameter string followed directly by the token,
                        // with no separator. For this reason, the token itself never appears in
                        // the final URL.
                        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                        sha1.update(cHashQrCode.getBytes("UTF-8"));
                        byte[] output = sha1.digest();
                        cHashQrCode = "";
                        // Each digest byte becomes two lowercase hex digits; a single-digit value
                        // such as 0x0a is padded to "0a". The result is always 40 characters for
                        // SHA-1's 20 bytes.
                        for (int i = 0; i < output.length; i++)
                        {
                            String convert = Integer.toHexString(0xFF & output[i]);
                            String resp = (convert.length() == 1) ? convert = "0" + convert : convert;
                            cHashQrCode += resp;
                        }

                        // Concatenando caracteres finais do qr code
                        qrCode = linkEnvio + "?"
                                + "chNFe=" + chNFe_str
                                + "&nVersao=" + "100" + "&tpAmb="
                                + tipoAmb + "&cDest=" + idenConsu
                                + "&dhEmi=" + dataHexa + "&vNF="
                                + vNF + "&vICMS=" + vICMS + "&digVal="
                                + digValHexa+ "&cIdTolken=" + idToken_str
                                + "&cHashQRCode=" + cHashQrCode;
                    }
                    else
                    {
                        // Same hashed string without cDest, for a sale with no identified
                        // consumer. Its parameter order must match the URL assembled below.
                        cHashQrCode =  "chNFe=" + chNFe_str + "&nVersao="
                                + "100" + "&tpAmb=" + tipoAmb + "&dhEmi="
                                + dataHexa + "&vNF=" + vNF
                                +"&vICMS=" + vICMS +"&digVal=" + digValHexa
                                + "&cIdTolken=" + idToken_str + token_str;

                        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                        sha1.update(cHashQrCode.getBytes("UTF-8"));
                        byte[] output = sha1.digest();
                        cHashQrCode = "";
                        for (int i = 0; i < output.length; i++)
                        {
                            String convert = Integer.toHexString(0xFF & output[i]);
                            String resp = (convert.length() == 1) ? convert = "0" + convert : convert;
                            cHashQrCode += resp;
                        }

                        // The URL mirrors the hashed string minus the token and adds cHashQRCode
                        // at the end.
                        qrCode = linkEnvio + "?"
                                + "chNFe=" + chNFe_str
                                + "&nVersao=" + "100" + "&tpAmb="
                                + tipoAmb + "&dhEmi=" + dataHexa
                                + "&vNF=" + vNF
                                +"&vICMS=" + vICMS + "&digVal="
                                + digValHexa+ "&cIdTolken="
                                + idToken_str
                                + "&cHashQRCode=" + cHashQrCode;
                    }
                }
                else if (tipoAmb == 3)
                {
                    // Environment 3 uses only the base URL, with no parameters or hash.
                    qrCode = linkEnvio;
                }
                // Preenchendo qrCodeGeral
                qrCodeGeral = qrCode;
            }
            // Gravando
            RegAlterarValor("NFCE\\urlQRCode", qrCodeGeral, 1);
            // The registry write happens even when the cached value came from the XML or is empty.
            return qrCodeGeral;
        }
        catch (Exception exc)
        {
            // Any failure (missing list entries, empty digest, encoding or digest algorithm
            // errors) is rethrown as TelleviaException carrying only the original message.
            throw new TelleviaException("Erro ao gerar QRCode: " + exc.getMessage());
        }
    }

    //
    // Layout de impressão do cancelamento da NFC-e
    //
    public void fnGerarLayoutCancelamentoNFCePDF(StringBuffer strBufferImpressao, String nNf, String serie, String chaveAcesso, String protocolo, boolean contingencia)
    {
        // The same slip through a formatter with every printer command empty.
        Formatacao impressora = format;
        // The shown print-command fields are set to empty strings on a fresh formatter, so
        // formatting calls in the cancellation layout add none of those commands to the text. The
        // local impressora holds the previous formatter; the int field of the same name is not
        // touched.
        format = new Tellevia();
        format.condLiga = format.condDesl = format.negritoLiga = format.negritoDesliga = format.justificado = "";
        format.sublinhadoLiga = format.sublinhadoDesl = format.centLiga = format.centDesliga = format.reiniciar = "";
        try
        {
            fnGerarLayoutCancelamentoNFCe(strBufferImpressao, nNf, serie, chaveAcesso, protocolo, contingencia);
        }
        finally
        {
            // Restores the caller's formatter even when the layout throws, so later receipts on
            // this instance keep their printer commands.
            format = impressora;
        }
    }

    /**
     * Reads the issuer data from the registry, not from the sale lists, so it does not need the
     * sale XML. It does need format, which either inicializaProcesso overload or the PDF wrapper
     * provides. The slip lists the note number, series and access key, and adds the cancellation
     * protocol only outside contingency.
     */
    public void fnGerarLayoutCancelamentoNFCe(StringBuffer strBufferImpressao, String nNf, String serie, String chaveAcesso, String protocolo, boolean contingencia)
    {
        String texto = "";
        // Captures the current moment in "dd/MM/yyyy HH:mm:ss" form using the device's default
        // time zone.
        String data = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis()));

        format.reiniciarParam(strBufferImpressao);

        strBufferImpressao.append(pesquisarValor("EMIT\\xNome", 1));
        strBufferImpressao.append("\n");
        strBufferImpressao.append("CNPJ-");
        String cnpj = pesquisarValor("EMIT\\CNPJ", 1);
        // The registry CNPJ must have 14 digits, masked as in the sale receipt: "11222333444455"
        // becomes "11.222.333/4444-55".
        String cnpjFormatado = (new StringBuilder(String.valueOf(cnpj.substring(0, 2)))).append(".")
                .append(cnpj.substring(2, 5)).append(".").append(cnpj.substring(5, 8)).append("/")
                .append(cnpj.substring(8, 12)).append("-").append(cnpj.substring(12, 14)).toString();
        strBufferImpressao.append(cnpjFormatado);
        strBufferImpressao.append("   ");
        strBufferImpressao.append("I.E-");
        strBufferImpressao.append(pesquisarValor("EMIT\\IE", 1));

        strBufferImpressao.append("\n");
        // The five address parts are read in this order: street, number, district, city and state,
        // joined with commas and a final hyphen.
        texto = (new StringBuilder(String.valueOf(pesquisarValor("EMIT\\ENDEREMIT\\xLgr", 1))))
                .append(",").append(pesquisarValor("EMIT\\ENDEREMIT\\Nro", 1)).append(",").append(pesquisarValor("EMIT\\ENDEREMIT\\xBairro", 1))
                .append(",").append(pesquisarValor("EMIT\\ENDEREMIT\\xMun", 1)).append("-").append(pesquisarValor("EMIT\\ENDEREMIT\\UF", 1)).toString();
        strBufferImpressao.append(texto);
        strBufferImpressao.append("\n");
        // Fixed dash rows replace linhaDivisoria in this layout.
        strBufferImpressao.append("-----------------------------------------------");
        strBufferImpressao.append("\n");
        // The contingency flag selects the title here and, below, whether the cancellation
        // protocol is printed.
        if (contingencia == false)
        {
            format.escreverPadrao(D_ASTERISCO + "Cancelamento NFC-e" + D_ASTERISCO, strBufferImpressao);
        }
        else
        {
            format.escreverPadrao(D_ASTERISCO + "Cancelamento NFC-e EM CONTING\u00caNCIA OFF-LINE" + D_ASTERISCO, strBufferImpressao);
        }
        strBufferImpressao.append("-----------------------------------------------");
        strBufferImpressao.append("\n");

        // Integer.valueOf drops leading zeros, so "000123" prints as 123. A non-numeric value
        // throws NumberFormatException.
        texto = D_ASTERISCO + "N\u00famero NFCe Cancelada:" + Integer.valueOf(nNf) + D_ASTERISCO + "S\u00e9rie:" + serie + D_ASTERISCO;
        format.escreverPadrao(texto, strBufferImpressao);
        strBufferImpressao.append("\n");

        format.escreverPadrao(D_ASTERISCO + "CHAVE DE ACESSO NFCe CANCELADA" + D_ASTERISCO, strBufferImpressao);
        strBufferImpressao.append("\n");
        format.condensado(strBufferImpressao, true, true);
        // chaveAcesso must hold at least 44 characters, printed as 11 space-separated groups of
        // four while condensed mode is on.
        strBufferImpressao.append((new StringBuilder("  ")).append(chaveAcesso.substring(0, 4)).append(" ").append(chaveAcesso.substring(4, 8))
                .append(" ").append(chaveAcesso.substring(8, 12)).append(" ").append(chaveAcesso.substring(12, 16))
                .append(" ").append(chaveAcesso.substring(16, 20)).append(" ").append(chaveAcesso.substring(20, 24))
                .append(" ").append(chaveAcesso.substring(24, 28)).append(" ").append(chaveAcesso.substring(28, 32))
                .append(" ").append(chaveAcesso.substring(32, 36)).append(" ").append(chaveAcesso.substring(36, 40))
                .append(" ").append(chaveAcesso.substring(40, 44)).toString());
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");

        // An offline contingency cancellation prints no protocol, so the protocol argument is
        // ignored when contingencia is true.
        if (contingencia == false)
        {
            texto = D_ASTERISCO + "Protocolo de Autoriza\u00e7\u00e3o cancelamento" + D_ASTERISCO;
            format.escreverPadrao(texto, strBufferImpressao);
            strBufferImpressao.append("\n");

            format.escreverPadrao(D_ASTERISCO + protocolo + D_ASTERISCO, strBufferImpressao);
        }


        // Trailing line breaks close the slip below its last line.
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
    }

}
