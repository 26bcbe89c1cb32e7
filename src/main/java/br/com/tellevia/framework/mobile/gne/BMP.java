/*
 * Printer image helpers. fnCarregarLogoBMP reads a 1-bit BMP file and lays its pixels out column
 * by column in a command buffer. getBitsImageData turns any bitmap into a set of dark-dot bits by
 * luminance. fnGerarQrcodeBMP hands the QR code to Utils, and buildPOSCommand appends arguments to
 * a command. The methods share no state.
 */
package br.com.tellevia.framework.mobile.gne;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.WriterException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.BitSet;

/**
 * Imagens para a impressora: o comando que grava o logotipo (a partir de um BMP monocromático),
 * o QR Code como bitmap e os pontos pretos de um bitmap.
 */
public class BMP {

	/** Lado, em pontos, do QR Code impresso como bitmap. */
	private static final int LADO_QRCODE = 240;

	/**
	 * Monta em {@code comando} o comando FS q (1C 71 01 xL xH yL yH d...) que grava o logotipo 1 na
	 * impressora, a partir de um BMP de 1 bit por ponto.
	 *
	 * @param strPathBMP caminho do arquivo BMP.
	 * @param comando buffer que recebe o comando; o que sobra fica zerado.
	 * @return 1 quando o comando está pronto, -1 quando o arquivo não pode ser lido, -2 quando não é
	 *         um BMP de 1 bit ou o comando não cabe no buffer.
	 */
	public int fnCarregarLogoBMP(String strPathBMP, byte[] comando) {
		byte[] arquivo;
		try {
			arquivo = Files.readAllBytes(new File(strPathBMP).toPath());
		} catch (IOException | RuntimeException e) {
			return -1;
		}
		// Offset 28 is the BMP bits-per-pixel field, read as 2 little-endian bytes. 62 bytes is
		// the smallest file holding the two headers and a two-colour palette.
		if (arquivo.length < 62 || arquivo[0] != 'B' || arquivo[1] != 'M' || inteiro(arquivo, 28, 2) != 1)
			return -2;
		// Width is at offset 18, height at 22 and the pixel-data start at 10. A negative height,
		// meaning rows stored top-down, fails the check below.
		int largura = inteiro(arquivo, 18, 4);
		int altura = inteiro(arquivo, 22, 4);
		int inicio = inteiro(arquivo, 10, 4);
		// Each BMP row is padded to a multiple of 4 bytes, and x and y round width and height up
		// to whole bytes. For 100 x 50 this gives bytesLinha 16, x 13 and y 7, and the buffer
		// needs 7 + 13 * 8 * 7 = 735 bytes.
		int bytesLinha = ((largura + 31) / 32) * 4;
		int x = (largura + 7) / 8;
		int y = (altura + 7) / 8;
		// Ensures the command fits in the buffer and that every row the loop reads lies inside the
		// file.
		if (largura <= 0 || altura <= 0 || 7 + x * 8 * y > comando.length || inicio + bytesLinha * altura > arquivo.length)
			return -2;
		// Zeroed first because the loop only ever sets bits.
		java.util.Arrays.fill(comando, (byte) 0);
		comando[0] = 0x1C;
		comando[1] = 0x71;
		comando[2] = 0x01;
		// Sizes are written low byte first, then high byte.
		comando[3] = (byte) (x & 0xFF);
		comando[4] = (byte) (x >> 8);
		comando[5] = (byte) (y & 0xFF);
		comando[6] = (byte) (y >> 8);
		// Columns left to right, each y bytes from the top, the top dot in the high bit. The BMP
		// rows go bottom-up and a clear bit is a black dot.
		for (int col = 0; col < largura; col++) {
			for (int lin = 0; lin < altura; lin++) {
				// Row lin from the top is BMP row altura - 1 - lin. The mask picks pixel col
				// within its byte, high bit first.
				int bit = arquivo[inicio + (altura - 1 - lin) * bytesLinha + col / 8] & (0x80 >> (col % 8));
				if (bit == 0)
					comando[7 + col * y + lin / 8] |= (byte) (0x80 >> (lin % 8));
			}
		}
		return 1;
	}

	/**
	 * Reads tamanho bytes at pos as a little-endian integer, so 0x40 0x01 gives 320. With 4 bytes,
	 * the top bit lands in the sign, so large values come out negative.
	 */
	private static int inteiro(byte[] dados, int pos, int tamanho) {
		int valor = 0;
		for (int i = tamanho - 1; i >= 0; i--)
			valor = (valor << 8) | (dados[pos + i] & 0xFF);
		return valor;
	}

	/** O QR Code do texto como bitmap preto e branco. */
	public Bitmap fnGerarQrcodeBMP(String texto) throws WriterException {
		// The size is fixed at LADO_QRCODE dots on both sides.
		return Utils.fnGerarQrCode(texto, "", LADO_QRCODE, LADO_QRCODE);
	}

	/** Os pontos escuros do bitmap: o bit y*largura+x fica ligado para um ponto preto. */
	public BitSet getBitsImageData(Bitmap bitmap) {
		int largura = bitmap.getWidth();
		BitSet bits = new BitSet(largura * bitmap.getHeight());
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < largura; x++) {
				int cor = bitmap.getPixel(x, y);
				// Integer form of 0.299 R + 0.587 G + 0.114 B. Pure red gives 76, so an opaque red
				// pixel counts as black, while a pixel with alpha of 127 or less never does.
				int luminancia = (Color.red(cor) * 299 + Color.green(cor) * 587 + Color.blue(cor) * 114) / 1000;
				if (Color.alpha(cor) > 127 && luminancia < 128)
					bits.set(y * largura + x);
			}
		}
		return bits;
	}

	/** O comando seguido dos seus argumentos. */
	public byte[] buildPOSCommand(byte[] comando, byte... argumentos) {
		// copyOf pads with zeros to the new length, and the arguments then overwrite that tail:
		// {1, 2} with argument 3 gives {1, 2, 3}.
		byte[] resultado = java.util.Arrays.copyOf(comando, comando.length + argumentos.length);
		System.arraycopy(argumentos, 0, resultado, comando.length, argumentos.length);
		return resultado;
	}
}
