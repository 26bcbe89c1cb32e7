package br.com.tellevia.framework.mobile.gne.imp;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

class FormatacaoAscii extends Formatacao {

    boolean condensado = false;

    @Override
    public void condensado(StringBuffer strBufferImpressao, boolean ativar, boolean todasImpressoras) {
        if (todasImpressoras) {
            if (ativar) {
                strBufferImpressao.append("\u001B\u0021\u0001");
            } else {
                strBufferImpressao.append("\u001B\u0021\u0011");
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
    public void justificar(StringBuffer strBufferImpressao, boolean ativar) {
        strBufferImpressao.append("\u001Ba0");
    }

    @Override
    public void negrito(StringBuffer strBufferImpressao, String texto, boolean ativar) {
        if (ativar) {
            if (condensado) {
                strBufferImpressao.append("\u001B\u0021\u0009");
            } else {
                strBufferImpressao.append("\u001B\u0021\u0019");
            }
            escreverPadrao(texto, strBufferImpressao);
        } else {
            if (condensado) {
                strBufferImpressao.append("\u001B\u0021\u0001");
            } else {
                strBufferImpressao.append("\u001B\u0021\u0011");
            }
        }
    }

    @Override
    public void sublinhado(StringBuffer strBufferImpressao, boolean ativar) {
        if (ativar) {
            if (condensado) {
                strBufferImpressao.append("\u001B\u0021\u0081");
            } else {
                strBufferImpressao.append("\u001B\u0021\u0091");
            }
        } else {
            if (condensado) {
                strBufferImpressao.append("\u001B\u0021\u0001");
            } else {
                strBufferImpressao.append("\u001B\u0021\u0011");
            }
        }
    }

    @Override
    public void gerarQrCode(String texto, StringBuffer strBufferImpressao) {

        byte bLSB[] = new byte[1];
        byte bMSB[] = new byte[1];
        if ((texto.length() >> 8) == 0) {
            bMSB[0] = (byte) 0;
        } else {
            bMSB[0] = (byte) (texto.length() >> 8);
        }
        if ((texto.length() & 0XFF) == 0) {
            bLSB[0] = (byte) 0;
        } else {
            bLSB[0] = (byte) (texto.length() & 0xFF);
        }

        String retQRCode = "\u001DQ\u0006\u000e\u0002" + (char) (bLSB[0] & 0xFF) + (char) (bMSB[0] & 0xFF) + texto;
        strBufferImpressao.append(retQRCode);

    }

    @Override
    public void linhaDivisoria(StringBuffer strBufferImpressao) {
        strBufferImpressao.append("\u001B\u0021\u0011");
        strBufferImpressao.append("__________________________________________");
    }

    @Override
    public void reiniciarParam(StringBuffer strBufferImpressao) {
        strBufferImpressao.append("\u001Ba0");
        strBufferImpressao.append("\u001B\u0021\u0011");
    }

    @Override
    public void escreverPadrao(String texto, StringBuffer strBufferImpressao) {
        if (texto.length() > 42) {

            String textonovo = "";
            String[] palavras = texto.replace("*", "").replace(" ", "*").split("\\*");
            int i;
            for (i = 0; i < palavras.length; i++) {
                if ((textonovo + palavras[i] + " ").length() >= 38) {
                    Utils.escreverPadrao("*" + textonovo.trim() + "*", strBufferImpressao, 42);
                    textonovo = "";
                }
                textonovo += palavras[i] + " ";
            }
            Utils.escreverPadrao("*" + textonovo.trim() + "*", strBufferImpressao, 42);
        } else {
            Utils.escreverPadrao(texto, strBufferImpressao, 42);
        }
    }

    @Override
    public void escreverVenda(String texto, StringBuffer strBufferImpressao) {
        Utils.escrever(texto, strBufferImpressao, 42);
    }

    @Override
    public HashMap<String, String> identificaStatus(String retornoImp) {
        HashMap<String, String> mapResp = new HashMap();
        char[] arrayRet = retornoImp.toCharArray();

        if (arrayRet[1] == '0' && arrayRet[4] == '0') {
            mapResp.put("IMP", "OPERACIONAL");
        }

        if (arrayRet[5] == '1') {
            mapResp.put("PAPEL", "POUCO");
        } else {
            mapResp.put("PAPEL", "OK");
        }

        return mapResp;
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
