package br.com.tellevia.framework.mobile.gne.imp;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

public class Datec_250 extends FormatacaoAscii {

    boolean condensado = false;

    public Datec_250() {
        status = "\u001Bv";
    }

    @Override
    public void condensado(StringBuffer strBufferImpressao, boolean ativar, boolean todasImpressoras) {
        if (todasImpressoras) {
            if (ativar) {
                strBufferImpressao.append("\u001B\u0021\u0001");
                condensado = true;
            } else {
                strBufferImpressao.append("\u001B\u0021\u0000");
                condensado = false;
            }
        }
    }

    @Override
    public void centralizar(StringBuffer strBufferImpressao, boolean ativar) {
        if (ativar) {
            strBufferImpressao.append("\u001Ba1");
        } else {
            strBufferImpressao.append("\u001Ba0");
        }
    }

    @Override
    public void linhaDivisoria(StringBuffer strBufferImpressao) {
        strBufferImpressao.append("________________________________");
    }

    @Override
    public void escreverPadrao(String texto, StringBuffer strBufferImpressao) {
        if (texto.length() > 32) {

            String textonovo = "";
            String[] palavras = texto.replace("*", "").replace(" ", "*").split("\\*");
            int i;
            for (i = 0; i < palavras.length; i++) {
                if ((textonovo + palavras[i] + " ").length() >= 28) {
                    Utils.escreverPadrao("*" + textonovo.trim() + "*", strBufferImpressao, 32);
                    textonovo = "";
                }
                textonovo += palavras[i] + " ";
            }
            Utils.escreverPadrao("*" + textonovo.trim() + "*", strBufferImpressao, 32);
        } else {
            Utils.escreverPadrao(texto, strBufferImpressao, 32);
        }
    }

    @Override
    public void escreverVenda(String texto, StringBuffer strBufferImpressao) {
        Utils.escrever(texto, strBufferImpressao, 31);
    }

    @Override
    public void negrito(StringBuffer strBufferImpressao, String texto, boolean ativar) {
        if (ativar) {
            strBufferImpressao.append("\u001B\u0021\u0008");
            escreverPadrao(texto, strBufferImpressao);
        }
    }

    @Override
    public void sublinhado(StringBuffer strBufferImpressao, boolean ativar) {
        if (ativar) {
            strBufferImpressao.append("\u001B\u0021\u0080");
        } else {
            strBufferImpressao.append("\u001B\u0021\u0000");
        }
    }

    @Override
    public void reiniciarParam(StringBuffer strBufferImpressao) {
        strBufferImpressao.append("\u001Ba0");
        strBufferImpressao.append("\u001B\u0021\u0000");
    }

    @Override
    public HashMap<String, String> identificaStatus(String retornoImp) {
        return null;
    }
}
