package br.com.tellevia.framework.mobile.gne.imp;

public class Tellevia_250 extends FormatacaoAscii {

    /**
     * Appends nothing, replacing the QR code command inherited from FormatacaoAscii.
     */
    @Override
    public void gerarQrCode(String texto, StringBuffer strBufferImpressao) {
        //nao existe suporte a qrcode nessa imp
    }
}
