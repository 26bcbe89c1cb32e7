/*
 * Stand-in for ksoap2's SoapObject: an element of a SOAP message with its named children, a
 * child being a String (sent as text), a SoapPrimitive or another SoapObject. Only the members
 * the library calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> nomes = new ArrayList<>();
    private final List<Object> valores = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String nome, Object valor) {
        nomes.add(nome);
        valores.add(valor);
        return this;
    }

    public String getPropertyName(int index) {
        return nomes.get(index);
    }

    /** The first child of that name; a missing one throws "illegal property: NAME". */
    public Object getProperty(String nome) {
        int i = nomes.indexOf(nome);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + nome) {
                private static final long serialVersionUID = 1L;

                // Gives only the message, where ksoap2's plain RuntimeException prints its class
                // name first.
                @Override
                public String toString() {
                    return getMessage();
                }
            };
        }
        return valores.get(i);
    }

    public Object getProperty(int index) {
        return valores.get(index);
    }

    public int getPropertyCount() {
        return valores.size();
    }

    /** name{child=value; child=value; } */
    @Override
    public String toString() {
        StringBuilder texto = new StringBuilder(name).append('{');
        for (int i = 0; i < valores.size(); i++) {
            texto.append(nomes.get(i)).append('=').append(valores.get(i)).append("; ");
        }
        return texto.append('}').toString();
    }
}
