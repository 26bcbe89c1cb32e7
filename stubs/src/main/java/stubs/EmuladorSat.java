/*
 * Stand-in for a SAT CF-e device (the fiscal equipment behind com.zpm.sat.comunica.SAT and
 * br.com.tellevia.frameworksat.mobile.TelleviaMobileSAT). One emulator serves both surfaces: it
 * checks the activation code, builds the CF-e from the sale XML it gets (the 44-digit key with its
 * check digit, item values, vProd/vDesc/vOutro/vCFe totals, payment and change, a counter for
 * nCFe), refuses a sale without items, accepts a cancellation only for its last sale, and answers
 * in the pipe-separated layouts of the SAT functions (06000, 07000, 10000 and their error codes).
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class EmuladorSat {

    private static final EmuladorSat INSTANCIA = new EmuladorSat();

    private String codigoAtivacao = "12345678";
    private String numeroSerie = "900004019";
    private String cUF = "35";
    private int ultimoCFe;
    private String ultimaChave;
    private Element ultimaVenda;

    private EmuladorSat() {
    }

    public static EmuladorSat get() {
        return INSTANCIA;
    }

    /** The device's activation code, series number and state code (cUF). */
    public synchronized void configurar(String codigoAtivacao, String numeroSerie, String cUF) {
        this.codigoAtivacao = codigoAtivacao;
        this.numeroSerie = numeroSerie;
        this.cUF = cUF;
    }

    public synchronized String enviarDadosVenda(int sessao, String codigo, String dadosVenda) {
        // Only the activation code is checked here; a real SAT also rejects a sale whose signAC
        // does not sign the application's and the emitter's CNPJs.
        if (!codigoAtivacao.equals(codigo)) {
            return sessao + "|06001|0000|Codigo de ativacao invalido||";
        }
        try {
            Element infCFe = filho(ler(dadosVenda), "infCFe");
            Element emit = filho(infCFe, "emit");
            String agora = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String chave = chave(texto(emit, "CNPJ"), agora);
            StringBuilder det = new StringBuilder();
            BigDecimal totalProd = BigDecimal.ZERO;
            BigDecimal totalDesc = BigDecimal.ZERO.setScale(2);
            BigDecimal totalOutro = BigDecimal.ZERO.setScale(2);
            NodeList itens = infCFe.getElementsByTagName("det");
            if (itens.getLength() == 0) {
                return sessao + "|06010|1999|Rejeicao: CF-e sem itens||";
            }
            for (int i = 0; i < itens.getLength(); i++) {
                Element item = (Element) itens.item(i);
                Element prod = filho(item, "prod");
                BigDecimal vProd = valor(texto(prod, "qCom")).multiply(valor(texto(prod, "vUnCom"))).setScale(2, RoundingMode.HALF_EVEN);
                BigDecimal vDesc = valor(texto(prod, "vDesc"));
                BigDecimal vOutro = valor(texto(prod, "vOutro"));
                BigDecimal vItem = vProd.subtract(vDesc).add(vOutro);
                totalProd = totalProd.add(vProd);
                totalDesc = totalDesc.add(vDesc);
                totalOutro = totalOutro.add(vOutro);
                det.append("<det nItem=\"").append(i + 1).append("\"><prod>").append(copia(prod, "cProd", "cEAN", "xProd", "NCM", "CFOP",
                        "uCom", "qCom", "vUnCom")).append("<vProd>").append(vProd).append("</vProd>").append(copia(prod, "indRegra", "vDesc", "vOutro"))
                        .append("<vItem>").append(vItem).append("</vItem></prod></det>");
            }
            BigDecimal total = totalProd.subtract(totalDesc).add(totalOutro);
            BigDecimal pago = BigDecimal.ZERO;
            StringBuilder pgto = new StringBuilder("<pgto>");
            NodeList meios = infCFe.getElementsByTagName("MP");
            for (int i = 0; i < meios.getLength(); i++) {
                Element mp = (Element) meios.item(i);
                pago = pago.add(valor(texto(mp, "vMP")));
                pgto.append("<MP><cMP>").append(texto(mp, "cMP")).append("</cMP><vMP>").append(texto(mp, "vMP")).append("</vMP></MP>");
            }
            if (pago.compareTo(total) < 0) {
                return sessao + "|06010|1099|Rejeicao: valor pago menor que o total do CF-e||";
            }
            pgto.append("<vTroco>").append(pago.subtract(total).setScale(2, RoundingMode.HALF_EVEN)).append("</vTroco></pgto>");
            String assinatura = assinatura(chave + agora + total);
            Element dest = filho(infCFe, "dest");
            // The emitter name and address are fixed text and tpAmb is always 2, the test
            // environment; a real SAT fills the emitter from its own registration and uses its
            // configured environment.
            String cfe = "<CFe><infCFe Id=\"CFe" + chave + "\" versao=\"0.07\" versaoDadosEnt=\"0.06\"><ide><cUF>" + cUF
                    + "</cUF><cNF>" + chave.substring(37, 43) + "</cNF><mod>59</mod><nserieSAT>" + numeroSerie + "</nserieSAT><nCFe>"
                    + chave.substring(31, 37) + "</nCFe><dEmi>" + agora.substring(0, 8) + "</dEmi><hEmi>" + agora.substring(8)
                    + "</hEmi><cDV>" + chave.substring(43) + "</cDV><tpAmb>2</tpAmb>" + copia(filho(infCFe, "ide"), "CNPJ", "signAC")
                    + "<assinaturaQRCODE>" + assinatura + "</assinaturaQRCODE>" + copia(filho(infCFe, "ide"), "numeroCaixa")
                    + "</ide><emit><CNPJ>" + texto(emit, "CNPJ") + "</CNPJ><xNome>CONTRIBUINTE " + texto(emit, "CNPJ")
                    + "</xNome><enderEmit><xLgr>RUA DO EMITENTE</xLgr><nro>1</nro><xBairro>CENTRO</xBairro><xMun>SAO PAULO</xMun><CEP>01001000</CEP></enderEmit>"
                    + copia(emit, "IE", "IM", "cRegTribISSQN", "indRatISSQN") + "</emit><dest>" + (dest == null ? "" : copia(dest, "CPF", "CNPJ", "xNome"))
                    + "</dest>" + det + "<total><ICMSTot><vProd>" + totalProd + "</vProd><vDesc>" + totalDesc
                    + "</vDesc><vOutro>" + totalOutro + "</vOutro></ICMSTot><vCFe>" + total + "</vCFe>"
                    + copia(filho(infCFe, "total"), "vCFeLei12741") + "</total>" + pgto + "<infAdic>"
                    + copia(filho(infCFe, "infAdic"), "infCpl") + "</infAdic></infCFe></CFe>";
            ultimaChave = "CFe" + chave;
            ultimaVenda = filho(ler(cfe), "infCFe");
            String consumidor = dest == null ? "" : texto(dest, "CPF") + texto(dest, "CNPJ");
            return sessao + "|06000|0000|Emitido com sucesso + conteudo notas.|||" + base64(cfe) + "|" + agora + "|" + ultimaChave
                    + "|" + total + "|" + consumidor + "|" + assinatura;
        } catch (Exception e) {
            return sessao + "|06098|1999|Rejeicao: dados da venda invalidos (" + e.getMessage() + ")||";
        }
    }

    public synchronized String cancelarUltimaVenda(int sessao, String codigo, String chave, String dadosCancelamento) {
        if (!codigoAtivacao.equals(codigo)) {
            return sessao + "|07001|0000|Codigo de ativacao invalido||";
        }
        // Only the key is checked; a real SAT also refuses a cancellation sent more than 30
        // minutes after the sale.
        if (ultimaVenda == null || !ultimaChave.equals(chave)) {
            return sessao + "|07007|1412|Rejeicao: CF-e nao corresponde a ultima venda||";
        }
        try {
            Element ide = filho(ultimaVenda, "ide");
            Element emit = filho(ultimaVenda, "emit");
            String agora = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String nova = chave(texto(emit, "CNPJ"), agora);
            String vCFe = texto(filho(ultimaVenda, "total"), "vCFe");
            String assinatura = assinatura(nova + agora + vCFe);
            String cfe = "<CFeCanc><infCFe Id=\"CFe" + nova + "\" chCanc=\"" + chave + "\" versao=\"0.07\"><ide><cUF>" + cUF
                    + "</cUF><mod>59</mod><nserieSAT>" + numeroSerie + "</nserieSAT><nCFe>" + nova.substring(31, 37) + "</nCFe><dEmi>"
                    + agora.substring(0, 8) + "</dEmi><hEmi>" + agora.substring(8) + "</hEmi>" + copia(ide, "CNPJ", "signAC")
                    + "<assinaturaQRCODE>" + assinatura + "</assinaturaQRCODE>" + copia(ide, "numeroCaixa") + "</ide><emit>"
                    + copia(emit, "CNPJ", "xNome", "IE", "IM") + "<enderEmit>" + copia(filho(emit, "enderEmit"), "xLgr", "nro", "xBairro", "xMun", "CEP")
                    + "</enderEmit></emit><dest>" + copia(filho(ultimaVenda, "dest"), "CPF", "CNPJ") + "</dest><total><vCFe>" + vCFe
                    + "</vCFe></total><infAdic/></infCFe></CFeCanc>";
            ultimaVenda = null;
            ultimaChave = "CFe" + nova;
            return sessao + "|07000|0000|Cupom cancelado com sucesso + conteudo CF-eCancelamento.|||" + base64(cfe) + "|" + agora + "|"
                    + ultimaChave + "|" + vCFe + "||" + assinatura;
        } catch (Exception e) {
            return sessao + "|07098|1999|Rejeicao: " + e.getMessage() + "||";
        }
    }

    public synchronized String consultarStatusOperacional(int sessao, String codigo) {
        if (!codigoAtivacao.equals(codigo)) {
            return sessao + "|10001|Codigo de ativacao invalido||";
        }
        String agora = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // The network, memory and certificate fields are fixed text, where a real SAT reports its
        // own state.
        return sessao + "|10000|Resposta com Sucesso.|||" + numeroSerie + "|DHCP|127.0.0.1|00:00:00:00:00:00|255.0.0.0|127.0.0.1|127.0.0.1|127.0.0.1"
                + "|CONECTADO|ALTO|1 GB|1 MB|" + agora + "|01.00.00|0.06|" + (ultimaChave == null ? "" : ultimaChave)
                + "|000000|" + String.format("%06d", ultimoCFe) + "|" + agora + "|" + agora + "|20240101|20290101|0";
    }

    /** cUF(2) AAMM(4) CNPJ(14) 59 nserieSAT(9) nCFe(6) cNF(6) cDV(1). */
    private String chave(String cnpj, String agora) {
        ultimoCFe++;
        String base = cUF + agora.substring(2, 6) + String.format("%14s", cnpj).replace(' ', '0') + "59" + numeroSerie
                + String.format("%06d", ultimoCFe) + String.format("%06d", (ultimoCFe * 7919) % 1000000);
        int soma = 0;
        int peso = 2;
        for (int i = base.length() - 1; i >= 0; i--) {
            soma += (base.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int resto = soma % 11;
        return base + (resto < 2 ? 0 : 11 - resto);
    }

    /**
     * A Base64 SHA-256 digest of the text, where a real SAT signs the QR code fields with the RSA
     * key of its certificate.
     */
    private static String assinatura(String texto) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(texto.getBytes(StandardCharsets.UTF_8)));
    }

    private static String base64(String texto) {
        return Base64.getEncoder().encodeToString(texto.getBytes(StandardCharsets.UTF_8));
    }

    private static BigDecimal valor(String texto) {
        return texto.isEmpty() ? BigDecimal.ZERO : new BigDecimal(texto.trim());
    }

    private static Element ler(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    private static Element filho(Element pai, String nome) {
        for (Node no = pai == null ? null : pai.getFirstChild(); no != null; no = no.getNextSibling()) {
            if (no.getNodeType() == Node.ELEMENT_NODE && no.getNodeName().equals(nome)) {
                return (Element) no;
            }
        }
        return null;
    }

    private static String texto(Element pai, String nome) {
        Element e = filho(pai, nome);
        return e == null ? "" : e.getTextContent();
    }

    /** The named children that exist, as XML. */
    private static String copia(Element pai, String... nomes) {
        StringBuilder xml = new StringBuilder();
        for (String nome : nomes) {
            Element e = filho(pai, nome);
            if (e != null) {
                xml.append('<').append(nome).append('>').append(e.getTextContent().replace("&", "&amp;").replace("<", "&lt;"))
                        .append("</").append(nome).append('>');
            }
        }
        return xml.toString();
    }
}
