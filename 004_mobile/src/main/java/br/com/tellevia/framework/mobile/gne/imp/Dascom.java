package br.com.tellevia.framework.mobile.gne.imp;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

public class Dascom extends Formatacao {

    @Override
    public void condensado(StringBuffer strBufferImpressao, boolean ativar, boolean todasImpressoras) {
        strBufferImpressao.append(""); //nao tem 
    }

    @Override
    public void centralizar(StringBuffer strBufferImpressao, boolean ativar) {
        if (ativar) {
            strBufferImpressao.append("\u001Ba\u0001");
        } else {
            strBufferImpressao.append("\u001Ba\u0000");
        }
    }

    @Override
    public void justificar(StringBuffer strBufferImpressao, boolean ativar) {
        strBufferImpressao.append("");
    }

    @Override
    public void negrito(StringBuffer strBufferImpressao, String texto, boolean ativar) {
        if (ativar) {
            strBufferImpressao.append("\u001B\u0021\u0008");
            escreverPadrao(texto, strBufferImpressao);
        } else {
            strBufferImpressao.append("\u001B\u0021\u0000");
        }
    }

    @Override
    public void sublinhado(StringBuffer strBufferImpressao, boolean ativar) {
        // não tem sublinhado para esse modelo, simula-se com negrito
        if (ativar) {
            strBufferImpressao.append("\u001B\u0021\u0008");
        } else { //desl
            strBufferImpressao.append("\u001B\u0021\u0001");
        }
    }

    @Override
    public void linhaDivisoria(StringBuffer strBufferImpressao) {
        strBufferImpressao.append("_______________________________");
        strBufferImpressao.append("\n");
    }

    @Override
    public void reiniciarParam(StringBuffer strBufferImpressao) {
        strBufferImpressao.append("\u001B@");
    }

    @Override
    public void escreverPadrao(String texto, StringBuffer strBufferImpressao) {
        //Textos com mais de 32 caracteres são quebrados em linhas, cada uma entre asteriscos.
        if (texto.length() > 32) {

            String textoNovo = "";
            String[] palavras = texto.replace("*", "").replace(" ", "*").split("\\*");
            int i;

            for (i = 0; i < palavras.length; i++) {
                if ((textoNovo + palavras[i] + " ").length() >= 28) {
                    Utils.escreverPadrao("*" + textoNovo.trim() + "*", strBufferImpressao, 32);
                    textoNovo = "";
                }
                textoNovo += palavras[i] + " ";
            }
            Utils.escreverPadrao("*" + textoNovo.trim() + "*", strBufferImpressao, 32);
        } else {
            Utils.escreverPadrao(texto, strBufferImpressao, 32);
        }

    }

    @Override
    public void escreverVenda(String texto, StringBuffer strBufferImpressao) {
        Utils.escrever(texto, strBufferImpressao, 32);
    }

    @Override
    public HashMap<String, String> identificaStatus(String retornoImp) {
        return null; //não tem status
    }

    @Override
    public void gerarQrCode(String texto, StringBuffer strBufferImpressao) {
        strBufferImpressao.append("***"); //nao tem suporte a qrcode
    }

    @Override
    public void logotipo(StringBuffer strBufferImpressao, boolean ativar) {
        // nenhum layout desta versao chama logotipo
    }

    @Override
    public void expandido(StringBuffer strBufferImpressao, String texto, boolean ativar) {
        // nenhum layout desta versao chama expandido
    }
}
