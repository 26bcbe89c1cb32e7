package br.com.tellevia.framework.mobile.gne.imp;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

public class Tellevia_350 extends Formatacao {

    @Override
    public void condensado(StringBuffer strBufferImpressao, boolean ativar, boolean todasImpressoras) {
        if (todasImpressoras) {
            if (ativar) {
                strBufferImpressao.append("\u001B\u0021\u0001");
            } else {
                strBufferImpressao.append("\u001B\u0021\u0000");
            }
        }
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
    public void linhaDivisoria(StringBuffer strBufferImpressao) {
        strBufferImpressao.append("________________________________________________");
    }

    @Override
    public void reiniciarParam(StringBuffer strBufferImpressao) {
        strBufferImpressao.append("\u001Ba0");
        strBufferImpressao.append("\u001B\u0021\u0000");
    }

    @Override
    public void escreverPadrao(String texto, StringBuffer strBufferImpressao) {
        Utils.escreverPadrao(texto, strBufferImpressao, 48);
    }

    @Override
    public void escreverVenda(String texto, StringBuffer strBufferImpressao) {
        Utils.escrever(texto, strBufferImpressao, 48);
    }

    @Override
    public HashMap<String, String> identificaStatus(String retornoImp) {
        return null;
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
    public void justificar(StringBuffer strBufferImpressao, boolean ativar) {
        strBufferImpressao.append("\u001Ba0");
    }

    @Override
    public void gerarQrCode(String texto, StringBuffer strBufferImpressao) {
        // nao tem suporte para qrcode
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
