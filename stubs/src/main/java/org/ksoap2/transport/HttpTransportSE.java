/*
 * Stand-in for ksoap2's HttpTransportSE: posts the envelope's body as a SOAP 1.1 request over
 * HttpURLConnection and parses the reply's Body into SoapObject/SoapPrimitive. An HTTP status
 * other than 200 throws "HTTP request failed, HTTP status: N". Only the members the library calls.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
                .append(SOAP_ENV).append("\"><v:Body>");
        SoapObject corpo = (SoapObject) envelope.bodyOut;
        boolean dotNet = envelope instanceof SoapSerializationEnvelope && ((SoapSerializationEnvelope) envelope).dotNet;
        xml.append('<').append(corpo.getName()).append(" xmlns=\"").append(escapar(corpo.getNamespace())).append("\">");
        escrever(xml, corpo, dotNet);
        xml.append("</").append(corpo.getName()).append("></v:Body></v:Envelope>");
        byte[] pedido = xml.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
        conexao.setConnectTimeout(timeout);
        conexao.setReadTimeout(timeout);
        conexao.setDoOutput(true);
        conexao.setRequestMethod("POST");
        conexao.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        conexao.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try {
            try (OutputStream out = conexao.getOutputStream()) {
                out.write(pedido);
            }
            int status = conexao.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP request failed, HTTP status: " + status) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public String toString() {
                        return getMessage();
                    }
                };
            }
            byte[] resposta;
            try (InputStream in = conexao.getInputStream()) {
                resposta = in.readAllBytes();
            }
            envelope.bodyIn = lerCorpo(resposta);
        } finally {
            conexao.disconnect();
        }
    }

    /** Children of the request; with dotNet they take the parent's default namespace. */
    private static void escrever(StringBuilder xml, SoapObject objeto, boolean dotNet) {
        for (int i = 0; i < objeto.getPropertyCount(); i++) {
            String nome = objeto.getPropertyName(i);
            Object valor = objeto.getProperty(i);
            // No xsi:type attribute is written; ksoap2, unless implicitTypes is set, tags each
            // value with one such as i:type="d:string".
            xml.append('<').append(nome).append(dotNet ? "" : " xmlns=\"\"").append('>');
            if (valor instanceof SoapObject) {
                escrever(xml, (SoapObject) valor, dotNet);
            } else if (valor != null) {
                xml.append(escapar(valor.toString()));
            }
            xml.append("</").append(nome).append('>');
        }
    }

    private static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Object lerCorpo(byte[] resposta) throws IOException {
        try {
            DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
            fabrica.setNamespaceAware(true);
            Element raiz = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(resposta)).getDocumentElement();
            Element corpo = primeiroFilho(raiz);
            while (corpo != null && !"Body".equals(corpo.getLocalName())) {
                corpo = proximo(corpo);
            }
            Element primeiro = corpo == null ? null : primeiroFilho(corpo);
            if (primeiro == null) {
                throw new IOException("Resposta SOAP sem Body");
            }
            // A fault throws an IOException holding the Fault's whole text, code and string run
            // together, where ksoap2 parses it into a SoapFault.
            if ("Fault".equals(primeiro.getLocalName())) {
                throw new IOException(primeiro.getTextContent().trim());
            }
            return converter(primeiro);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Resposta SOAP invalida: " + e.getMessage(), e);
        }
    }

    /** An element with child elements becomes a SoapObject, any other a SoapPrimitive. */
    private static Object converter(Element elemento) {
        Element filho = primeiroFilho(elemento);
        // Attributes are dropped, so an element marked xsi:nil comes back as a SoapPrimitive with
        // empty text, where ksoap2 gives null.
        if (filho == null) {
            return new SoapPrimitive(elemento.getNamespaceURI(), elemento.getLocalName(), elemento.getTextContent());
        }
        SoapObject objeto = new SoapObject(elemento.getNamespaceURI(), elemento.getLocalName());
        for (; filho != null; filho = proximo(filho)) {
            objeto.addProperty(filho.getLocalName(), converter(filho));
        }
        return objeto;
    }

    private static Element primeiroFilho(Element elemento) {
        Node no = elemento.getFirstChild();
        while (no != null && no.getNodeType() != Node.ELEMENT_NODE) {
            no = no.getNextSibling();
        }
        return (Element) no;
    }

    private static Element proximo(Element elemento) {
        Node no = elemento.getNextSibling();
        while (no != null && no.getNodeType() != Node.ELEMENT_NODE) {
            no = no.getNextSibling();
        }
        return (Element) no;
    }
}
