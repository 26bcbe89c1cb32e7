package br.com.tellevia.framework.mobile.gne.imp;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

public class Tellevia extends Formatacao {

    boolean condensado = false;

    public Tellevia() {
        condLiga = "\u001B\u000F";
        condDesl = "\u0012";
        centLiga = "\u001Bj1";
        centDesliga = "\u001Bj0";
        justificado = "\u001Bj0";
        negritoLiga = "\u001BE\u0000";
        negritoDesliga = "\u001BF\u0000";
        sublinhadoLiga = "\u001B-\u0001";
        sublinhadoDesl = "\u001B-\u0000";
        reiniciar = "\u001B@";
        status = "\u001D\u0005";
    }

    @Override
    public void condensado(StringBuffer bufferImpressao, boolean ativar, boolean todasImpressoras) {
        if (ativar) {
            bufferImpressao.append(condLiga);
            condensado = true;
        } else {
            bufferImpressao.append(condDesl);
            condensado = false;
        }
    }

    @Override
    public void centralizar(StringBuffer bufferImpressao, boolean ativar) {
        if (ativar) {
            bufferImpressao.append(centLiga);
        } else {
            bufferImpressao.append(centDesliga);
        }
    }

    @Override
    public void justificar(StringBuffer bufferImpressao, boolean ativar) {
        bufferImpressao.append(justificado);
    }

    @Override
    public void negrito(StringBuffer bufferImpressao, String texto, boolean ativar) {
        if (ativar) {
            bufferImpressao.append(negritoLiga);
            escreverPadrao(texto, bufferImpressao);
        } else {
            bufferImpressao.append(negritoDesliga);
        }
    }

    @Override
    public void escreverPadrao(String texto, StringBuffer bufferImpressao) {
        if (condensado) {
            Utils.escreverPadrao(texto, bufferImpressao, 57);
        } else {
            Utils.escreverPadrao(texto, bufferImpressao, 48);
        }
    }

    @Override
    public void sublinhado(StringBuffer bufferImpressao, boolean ativar) {
        if (ativar) {
            bufferImpressao.append(sublinhadoLiga);
        } else {
            bufferImpressao.append(sublinhadoDesl);
        }
    }

    @Override
    public void gerarQrCode(String texto, StringBuffer strBufferImpressao) {
        strBufferImpressao.append(Utils.montaQrCode(texto, "M", "4"));
    }

    @Override
    public void linhaDivisoria(StringBuffer bufferImpressao) {
        bufferImpressao.append(sublinhadoLiga);

        if (!condensado) {
            bufferImpressao.append("                                                ");
        } else {
            bufferImpressao.append("                                                         ");
        }

        bufferImpressao.append(sublinhadoDesl);
    }

    @Override
    public void reiniciarParam(StringBuffer strBufferImpressao) {
        strBufferImpressao.append(reiniciar);
        condensado = false;
    }

    @Override
    public void escreverVenda(String texto, StringBuffer strBufferImpressao) {

        if (condensado) {
            Utils.escrever(texto, strBufferImpressao, 57);
        } else {
            Utils.escrever(texto, strBufferImpressao, 48);
        }

    }

    @Override
    public HashMap<String, String> identificaStatus(String retornoImp) {
        //converte recebimento em array
        HashMap<String, String> mapResp = new HashMap();
        char[] arrayRet = retornoImp.toCharArray();

        if (retornoImp.equals("00000000") || retornoImp.equals("00100000")) {
            mapResp.put("IMP", "FALHA");
        } else {
            if (arrayRet[4] == '0') {
                mapResp.put("IMP", "OPERACIONAL");
            } else {
                mapResp.put("IMP", "FALHA");
            }

            if ((arrayRet[7] == '1')) {
                mapResp.put("PAPEL", "POUCO");
            }

            if ((arrayRet[6] == '1')) {
                mapResp.put("PAPEL", "SEM");
            }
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
