/*
 * Stand-in for the tax web service (NFC-e, NFS-e and SAT sends): an HTTP server on loopback
 * answering the SOAP 1.1 "Execute" call (namespace InvoiCy). It checks EmpCK as the MD5 of its
 * secret followed by the document (Codigo 203 when it differs) and computes every reply from the
 * document it got and from what it authorised before:
 * NFe -> SitCodigo 100 with the key, a protocol and the nfeProc in base64; EnvioEvento -> 101
 * (Codigo 217 for a note it never authorised); Inutilizacao -> 102; DescartarDocumento -> 100;
 * teste -> Codigo 999; Consulta -> the matching notes (by key, number range or emission date
 * range, or one status document), the server time being the 12th child; NFS-e Envio -> 100 and
 * its Consulta -> DocSitCodigo 100 with a link; CFe / CFeCanc -> 100.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServidorWS implements AutoCloseable {

    /** One authorised note: its fields as the queries return them. */
    private static final class Nota {
        final Map<String, String> campos = new LinkedHashMap<>();
    }

    private final HttpServer servidor;
    private final String empCK;
    private final List<Nota> notas = new ArrayList<>();
    private final List<String> recebidos = new ArrayList<>();
    private long protocolo = 135000000000000L;

    /** Starts on 127.0.0.1 at the given port (0 chooses a free one) with the company's secret EmpCK. */
    public ServidorWS(int porta, String empCK) throws IOException {
        this.empCK = empCK;
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    public String getEndereco() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/ws";
    }

    /** The documents received so far, in order. */
    public synchronized List<String> recebidos() {
        return new ArrayList<>(recebidos);
    }

    @Override
    public void close() {
        servidor.stop(0);
    }

    private void atender(HttpExchange troca) throws IOException {
        byte[] resposta;
        int status = 200;
        try {
            Element execute = primeiro(ler(troca.getRequestBody().readAllBytes()));
            Element recepcao = primeiro(execute);
            Element cabecalho = filho(recepcao, "Cabecalho");
            Element item = filho(filho(recepcao, "Dados"), "DadosItem");
            String documento = texto(item, "Documento");
            String parametros = texto(item, "Parametros");
            StringBuilder corpo = new StringBuilder();
            if (!md5(empCK + documento.trim()).equals(texto(cabecalho, "EmpCK"))) {
                mensagem(corpo, "203", "Chave da empresa invalida", null);
            } else {
                synchronized (this) {
                    recebidos.add(documento);
                    responder(corpo, documento, parametros, recepcao.getLocalName().equals("Recepcaows"));
                }
            }
            resposta = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><ExecuteResponse xmlns=\"InvoiCy\"><Invoicyretorno>" + corpo
                    + "</Invoicyretorno></ExecuteResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            resposta = ("Requisicao invalida: " + e).getBytes(StandardCharsets.UTF_8);
        }
        troca.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        troca.sendResponseHeaders(status, resposta.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(resposta);
        }
    }

    private void responder(StringBuilder corpo, String documento, String parametros, boolean simulacao) throws Exception {
        Element raiz = ler(documento.getBytes(StandardCharsets.UTF_8));
        String tipo = raiz.getLocalName();
        String agora = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
        switch (tipo) {
            case "teste":
                mensagem(corpo, "999", "Servico em operacao", null);
                return;
            // Every NFe is authorised with SitCodigo 100, without checking its schema, signature
            // or values, and a note whose key was already authorised is added again rather than
            // rejected; the real fiscal authorisation refuses documents that break its rules and
            // refuses a repeated key.
            case "NFe": {
                Element infNFe = filho(raiz, "infNFe");
                Element ide = filho(infNFe, "ide");
                Nota nota = new Nota();
                String chave = infNFe.getAttribute("Id").replace("NFe", "");
                String prot = String.valueOf(++protocolo);
                String nfeProc = "<nfeProc versao=\"4.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\">" + documento
                        + "<protNFe versao=\"4.00\"><infProt><tpAmb>" + texto(ide, "tpAmb") + "</tpAmb><chNFe>" + chave
                        + "</chNFe><dhRecbto>" + agora + "</dhRecbto><nProt>" + prot
                        + "</nProt><cStat>100</cStat><xMotivo>Autorizado o uso da NF-e</xMotivo></infProt></protNFe></nfeProc>";
                nota.campos.put("DocModelo", texto(ide, "mod"));
                nota.campos.put("DocNumero", texto(ide, "nNF"));
                nota.campos.put("DocSerie", texto(ide, "serie"));
                nota.campos.put("DocChaAcesso", chave);
                nota.campos.put("DocProtocolo", prot);
                nota.campos.put("DocSitCodigo", "100");
                nota.campos.put("DocSitDescricao", "Autorizado o uso da NFC-e");
                nota.campos.put("DocDataEmissao", texto(ide, "dhEmi"));
                nota.campos.put("DocVlrTotal", texto(filho(filho(infNFe, "total"), "ICMSTot"), "vNF"));
                nota.campos.put("DocXMLLink", getEndereco() + "/nfce/" + chave);
                nota.campos.put("dhRecbto", agora);
                nota.campos.put("DocXMLBase64", base64(nfeProc));
                notas.add(nota);
                String situacao = "<Situacao><SitCodigo>100</SitCodigo><SitDescricao>Autorizado o uso da NFC-e</SitDescricao></Situacao>";
                String resposta = simulacao
                        ? "<DocProtocolo>" + prot + "</DocProtocolo><LinkXML>" + nota.campos.get("DocXMLLink") + "</LinkXML>" + situacao
                        : "<Documento><DocModelo>" + nota.campos.get("DocModelo") + "</DocModelo><DocNumero>" + nota.campos.get("DocNumero")
                        + "</DocNumero><DocSerie>" + nota.campos.get("DocSerie") + "</DocSerie><DocChaAcesso>" + chave
                        + "</DocChaAcesso><DocProtocolo>" + prot + "</DocProtocolo><DocDhAut>" + agora + "</DocDhAut>" + situacao
                        + "<DocXMLBase64>" + nota.campos.get("DocXMLBase64") + "</DocXMLBase64><DocXMLLink>"
                        + nota.campos.get("DocXMLLink") + "</DocXMLLink></Documento>";
                mensagem(corpo, "100", "Documento autorizado", List.of(resposta));
                return;
            }
            // The event's type is never read: whatever event arrives is recorded as a cancellation
            // (tpEvento 110111, situation 101), although the real service also takes other NF-e
            // events that do not cancel the note.
            case "EnvioEvento": {
                Element evento = filho(raiz, "Evento");
                Nota nota = procurar(texto(evento, "ChaAcesso"), texto(evento, "NtfNumero"), texto(evento, "NtfSerie"));
                if (nota == null) {
                    mensagem(corpo, "217", "Rejeicao: NF-e nao consta na base de dados", null);
                    return;
                }
                String prot = String.valueOf(++protocolo);
                nota.campos.put("DocSitCodigo", "101");
                nota.campos.put("DocSitDescricao", "Cancelamento de NF-e homologado");
                nota.campos.put("DocEveXML", base64("<procEventoNFe><evento><infEvento><chNFe>" + nota.campos.get("DocChaAcesso")
                        + "</chNFe><tpEvento>110111</tpEvento><nProt>" + prot + "</nProt></infEvento></evento></procEventoNFe>"));
                mensagem(corpo, "100", "Evento registrado", List.of("<Documento><DocChaAcesso>" + nota.campos.get("DocChaAcesso")
                        + "</DocChaAcesso><DocProtocolo>" + prot + "</DocProtocolo>"
                        + "<Situacao><SitCodigo>101</SitCodigo><SitDescricao>Cancelamento de NF-e homologado</SitDescricao></Situacao></Documento>"));
                return;
            }
            // The numbering range is ignored and nothing is stored, so a later send of a number in
            // that range is still authorised here, while the real service refuses numbers that
            // were made void.
            case "Inutilizacao":
                mensagem(corpo, "100", "Inutilizacao homologada", List.of("<Documento><DocProtocolo>" + (++protocolo)
                        + "</DocProtocolo><Situacao><SitCodigo>102</SitCodigo><SitDescricao>Inutilizacao de numero homologado</SitDescricao></Situacao></Documento>"));
                return;
            case "DescartarDocumento":
                mensagem(corpo, "100", "Documento descartado", List.of(situacao("100", "Numero " + texto(raiz, "Numero")
                        + " serie " + texto(raiz, "Serie") + " descartado")));
                return;
            // Any RPS is marked authorised at once and no NFS-e number is issued; its only number
            // is the RPS one.
            case "Envio": {
                Element rps = filho(raiz, "RPS");
                Element prestador = filho(rps, "Prestador");
                Nota nota = new Nota();
                String cnpj = texto(prestador, "CNPJ_prest") + texto(prestador, "CPF_prest");
                nota.campos.put("DocModelo", "NFSe");
                nota.campos.put("DocNumero", texto(rps, "RPSNumero"));
                nota.campos.put("DocSerie", texto(rps, "RPSSerie"));
                nota.campos.put("DocSitCodigo", "100");
                nota.campos.put("DocSitDescricao", "NFS-e autorizada");
                nota.campos.put("DocXMLLink", getEndereco() + "/nfse/" + cnpj + "/" + texto(rps, "RPSNumero"));
                notas.add(nota);
                mensagem(corpo, "100", "RPS recebido", List.of(situacao("100", "RPS recebido")));
                return;
            }
            // CF-e sale and cancellation documents are only acknowledged: nothing is parsed or
            // stored, so a Consulta never returns them.
            case "CFe":
            case "CFeCanc":
                mensagem(corpo, "100", "CF-e recebido", List.of(situacao("100", "CF-e recebido")));
                return;
            case "Consulta":
                consultar(corpo, raiz, agora);
                return;
            default:
                mensagem(corpo, "1", "Documento desconhecido: " + tipo, null);
        }
    }

    private void consultar(StringBuilder corpo, Element consulta, String agora) {
        String modelo = texto(consulta, "ModeloDocumento");
        String chave = texto(consulta, "ChaveAcesso");
        String inicial = texto(consulta, "NumeroInicial");
        String serie = texto(consulta, "Serie");
        List<String> documentos = new ArrayList<>();
        Map<String, String> ultimaDaSerie = null;
        for (Nota nota : notas) {
            Map<String, String> c = nota.campos;
            boolean doModelo = modelo.equals("NFSe") == "NFSe".equals(c.get("DocModelo"));
            boolean porChave = !chave.isEmpty() && chave.equals(c.get("DocChaAcesso"));
            boolean porNumero = chave.isEmpty() && !inicial.equals("0") && !inicial.isEmpty() && serie.equals(c.get("DocSerie"))
                    && Long.parseLong(c.get("DocNumero")) >= Long.parseLong(inicial)
                    && Long.parseLong(c.get("DocNumero")) <= Long.parseLong(texto(consulta, "NumeroFinal"));
            // numbers 0 to 0 of a series ask for the last note of that series
            if (chave.isEmpty() && inicial.equals("0") && !serie.isEmpty() && serie.equals(c.get("DocSerie")) && doModelo) {
                ultimaDaSerie = c;
            }
            String emissao = c.getOrDefault("DocDataEmissao", "");
            boolean porData = !texto(consulta, "DataEmissaoInicial").isEmpty() && !emissao.isEmpty()
                    && emissao.substring(0, 19).compareTo(texto(consulta, "DataEmissaoInicial")) >= 0
                    && emissao.substring(0, 19).compareTo(texto(consulta, "DataEmissaoFinal")) <= 0;
            if (doModelo && (porChave || porNumero || porData)) {
                documentos.add(documento(c, agora));
            }
        }
        if (ultimaDaSerie != null) {
            documentos.add(documento(ultimaDaSerie, agora));
        }
        if (documentos.isEmpty()) {
            Map<String, String> vazio = new LinkedHashMap<>();
            vazio.put("DocNumero", serie.isEmpty() ? "" : "0");
            vazio.put("DocSerie", serie);
            documentos.add(documento(vazio, agora));
        }
        mensagem(corpo, "100", "Consulta realizada", documentos);
    }

    /** A query document: the server time is always the 12th child of the root. */
    private static String documento(Map<String, String> c, String agora) {
        String[] antes = {"DocModelo", "DocNumero", "DocSerie", "DocChaAcesso", "DocProtocolo", "DocSitCodigo", "DocSitDescricao",
            "DocDataEmissao", "DocVlrTotal", "DocXMLLink", "dhRecbto"};
        StringBuilder d = new StringBuilder("<Documento>");
        for (String nome : antes) {
            d.append('<').append(nome).append('>').append(Objects.toString(c.get(nome), "")).append("</").append(nome).append('>');
        }
        d.append("<DataHoraServidor>").append(agora).append("</DataHoraServidor><NTEmVigor>400</NTEmVigor><VersaoQRCode>2</VersaoQRCode>")
                .append("<CertDtaVencimento>").append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365L * 86400000L)))
                .append("</CertDtaVencimento><CertDiasValido>365</CertDiasValido><DocCNPJDestinatario></DocCNPJDestinatario><DocNomeDestinatario></DocNomeDestinatario>")
                .append("<DocXML>").append(Objects.toString(c.get("DocXMLBase64"), "")).append("</DocXML><Eventos>");
        if (c.containsKey("DocEveXML")) {
            d.append("<EventosItem><DocEveXML>").append(c.get("DocEveXML")).append("</DocEveXML></EventosItem>");
        }
        return d.append("</Eventos></Documento>").toString();
    }

    private Nota procurar(String chave, String numero, String serie) {
        for (Nota nota : notas) {
            if ((!chave.isEmpty() && chave.equals(nota.campos.get("DocChaAcesso")))
                    || (chave.isEmpty() && numero.equals(nota.campos.get("DocNumero")) && serie.equals(nota.campos.get("DocSerie")))) {
                return nota;
            }
        }
        return null;
    }

    private static String situacao(String codigo, String descricao) {
        return "<Documento><Situacao><SitCodigo>" + codigo + "</SitCodigo><SitDescricao>" + descricao + "</SitDescricao></Situacao></Documento>";
    }

    private static void mensagem(StringBuilder corpo, String codigo, String descricao, List<String> documentos) {
        corpo.append("<Mensagem><MensagemItem><Codigo>").append(codigo).append("</Codigo><Descricao>").append(descricao)
                .append("</Descricao><Documentos>");
        if (documentos != null) {
            for (String documento : documentos) {
                corpo.append("<DocumentosItem><Documento>").append(escapar(documento)).append("</Documento></DocumentosItem>");
            }
        }
        corpo.append("</Documentos></MensagemItem></Mensagem>");
    }

    private static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String base64(String texto) {
        return Base64.getEncoder().encodeToString(texto.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String texto) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Element ler(byte[] xml) throws Exception {
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        fabrica.setNamespaceAware(true);
        Document documento = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        Element raiz = documento.getDocumentElement();
        // the SOAP envelope holds Body first
        return raiz.getLocalName().equals("Envelope") ? filho(raiz, "Body") : raiz;
    }

    private static Element primeiro(Element elemento) {
        for (Node no = elemento.getFirstChild(); no != null; no = no.getNextSibling()) {
            if (no.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) no;
            }
        }
        throw new IllegalArgumentException("elemento vazio: " + elemento.getLocalName());
    }

    private static Element filho(Element elemento, String nome) {
        for (Node no = elemento.getFirstChild(); no != null; no = no.getNextSibling()) {
            if (no.getNodeType() == Node.ELEMENT_NODE && nome.equals(no.getLocalName())) {
                return (Element) no;
            }
        }
        throw new IllegalArgumentException("sem " + nome + " em " + elemento.getLocalName());
    }

    private static String texto(Element elemento, String nome) {
        for (Node no = elemento.getFirstChild(); no != null; no = no.getNextSibling()) {
            if (no.getNodeType() == Node.ELEMENT_NODE && nome.equals(no.getLocalName())) {
                return no.getTextContent();
            }
        }
        return "";
    }

}
