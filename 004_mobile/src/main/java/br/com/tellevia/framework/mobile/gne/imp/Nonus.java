/*
 * Formats receipt text for a 32-column printer by appending control codes and wrapped text to a
 * caller's StringBuffer, and turns text into a QR code image command. The constructor fills the
 * inherited control-code fields; the bold codes are empty, so negrito and reiniciarParam add no
 * control bytes. gerarQrCode encodes with ZXing and copies the result into a 0/1 grid padded to
 * whole 8-row bands. outconv then packs each band column into one byte and writes the command as
 * decimal '*'-separated text to a file on external storage. Several formatting hooks are empty and
 * leave the buffer untouched.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.os.Environment;

import br.com.tellevia.framework.mobile.gne.Utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class Nonus extends Formatacao{

	boolean condensado = false;
	
	public Nonus(){
		
		condLiga = ((char)27) +"U" +((char)1);
		condDesl = ((char)27) +"U" +((char)1);
		
		negritoLiga = "";
		negritoDesliga = "";
		
		reiniciar = ((char)27)+"m " +((char)27) +"U" +((char)1);
	}

	public void condensado(StringBuffer strBufferImpressao, boolean ativar, boolean todasImpressoras)
	{
	}
	
	public void centralizar(StringBuffer strBufferImpressao, boolean ativar)
	{
	}
	
	public void justificar(StringBuffer strBufferImpressao, boolean ativar)
	{
	}
	
	/**
	 * When activating, appends the bold-on code and then the text through escreverPadrao; when
	 * deactivating, appends only the bold-off code and texto is ignored.
	 */
	public void negrito(StringBuffer strBufferImpressao, String texto, boolean ativar)
	{
		if(ativar == true)
		{
			strBufferImpressao.append(negritoLiga);
			
			escreverPadrao(texto, strBufferImpressao);
		}
		else
		{
			strBufferImpressao.append(negritoDesliga);
		}
	}

	public void sublinhado(StringBuffer strBufferImpressao, boolean ativar)
	{
	}

	public void gerarQrCode(String texto, StringBuffer strBufferImpressao){
		
		int WHITE = 0xFFFFFFFF;
		int BLACK = 0xFF000000;
		
		Map<EncodeHintType, Object> hints;
		hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		
		// A character set hint is added only for text with a character above 0xFF; otherwise
		// ZXing's default character set applies.
		String encoding = guessAppropriateEncoding(texto);
		
		if (encoding != null) {
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		
		MultiFormatWriter writer = new MultiFormatWriter();
		
		BitMatrix result = null;
		
		try {
		    int dimension = Integer.MIN_VALUE;
		    // Asks for a 380x360 image at error correction level M; the matrix ZXing returns can
		    // be larger than requested, so the real size is read back from it below.
		    result = writer.encode(texto, BarcodeFormat.QR_CODE, 380, 360, hints);
		} catch (WriterException e) {
		    e.printStackTrace();
		}
		
		int width = result.getWidth();
	    int height   = result.getHeight();
	    // Rounds the height up to a multiple of 8 so outconv can read whole bands; e.g. 361 gives
	    // 368, and the padding rows keep Java's default 0, which means white.
	    int heightAdjust = (height + 8 - 1) / 8 * 8;
	    int[][] mypx = new int[heightAdjust][width];
	    	    
	    int color=0;
	    
		for (int y = 0; y < height; y++) {
	        for (int x = 0; x < width; x++) {
				color = result.get(x, y) ? BLACK : WHITE;	
				
				if(color == BLACK){
					mypx[y][x] = 1;
				}else{
					mypx[y][x] = 0;
				}				
	        }
	    }
		
		outconv(mypx, width, heightAdjust, strBufferImpressao);		
	}
		
	private void outconv(int[][] buf, int w, int h, StringBuffer strBuff) {
		
	    int px = 0;
	    int col=0; 
	    int row=0; 
	    int offset=0;
	    int mw = 0, mh = 0;
	    
	    String comando = ""; 
	    
	    // The width is split into a low byte and a high flag; e.g. 380 gives mw 124 and mh 1.
	    if (w <= 0xff) {
	       mw = w;
	       mh = 0;
	    } else {
	       mw = w - 0x100;
	       mh = 1;
	    }

		try {
			File myFile = new File(Environment.getExternalStorageDirectory(), "ComandoQRCodeNonus.txt");
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			
	    for (row = 0; row < h; row += 8) {
	    	
	    	// Each 8-row band starts with its own header of 27, 75 (0x4B), mw and mh, each written
	    	// as decimal text followed by '*'.
	    	myOutWriter.append(Integer.toString(27)+"*");
	    	myOutWriter.append(Integer.toString(0x4B)+"*");  
	    	myOutWriter.append(Integer.toString(mw)+"*");
	    	myOutWriter.append(Integer.toString(mh)+"*");
		
	      for (col = 0; col < w; col++) {
	    	  
	    	px	= 0;
	        	        
	        for (int bitIndex = 0; bitIndex < 8; bitIndex++) {
	          // Row row+bitIndex lands in bit bitIndex, so before the reversal the band's top
	          // pixel is bit 0.
	          px |= buf[row +bitIndex][col] << bitIndex;
	        }
	    
	        // Reversing moves the top pixel into the most significant bit; e.g. if only the top
	        // pixel is black, 1 becomes 128.
	        px = reverse((char) px);
	        	
	        myOutWriter.append(Integer.toString(px)+"*");

	        if ((col+1 + row) % w == 0) myOutWriter.append("\n");
	      }
	    }
	    
	    myOutWriter.close();
		fOut.close();
		
		} catch (Exception e) {
		}	
	  }
	
	private static String guessAppropriateEncoding(CharSequence contents) {
		// UTF-8 only when a character lies outside Latin-1
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}
	
	/**
	 * Reverses the low 8 bits by swapping nibbles, then bit pairs, then single bits; e.g. 0x01
	 * becomes 0x80 and 0x0F becomes 0xF0. The masks drop any bits above the low byte.
	 */
	private char reverse(char b) {
		
		b = (char) ((b & 0xf0) >> 4 | (b & 0x0f) << 4);
		  b = (char) ((b & 0xcc) >> 2 | (b & 0x33) << 2);
		  b = (char) ((b & 0xaa) >> 1 | (b & 0x55) << 1);
		  return b;
		} 
	
	public void linhaDivisoria(StringBuffer strBufferImpressao)
	{
		// Draws a rule of 32 underscores, matching the 32-column width that escreverPadrao uses.
		strBufferImpressao.append("________________________________");
	}
	
	public void reiniciarParam(StringBuffer strBufferImpressao)
	{
		strBufferImpressao.append(negritoDesliga);
	}
	
	public void escreverPadrao(String texto, StringBuffer strBufferImpressao)
	{
		if (texto.length() > 32)
		{
			String textoNovo = "";
			// Existing '*' characters are removed because '*' serves both as the split marker here
			// and as the wrapper added around each output piece; the spaces become the split
			// points.
			String[] palavras = texto.replace("*", "").replace(" ", "*").split("\\*");
			
			
			for (int i = 0; i < palavras.length; i ++)
			{
				// Flushes the collected words before adding a word that would bring the piece,
				// with its trailing space, to 28 characters or more; e.g. 20 collected characters
				// plus a 7-letter word makes 28, so the piece is flushed first.
				if ((textoNovo + palavras[i]+ " ").length() >= 28)
				{
					Utils.escreverPadrao("*" + textoNovo.trim()+ "*", strBufferImpressao, 32);
					
					textoNovo = "";							
				}
				
				textoNovo = textoNovo +palavras[i]  +" ";
			}
			
			// Writes the last piece, which may be only partly filled.
			Utils.escreverPadrao("*" + textoNovo.trim()+ "*", strBufferImpressao, 32);
			
			return;
		}
		else
		{
			// Text of 32 characters or fewer goes out unchanged, without the '*' wrapping.
			Utils.escreverPadrao(texto, strBufferImpressao, 32);
		}
	}

	public void escreverVenda(String texto, StringBuffer strBufferImpressao)
	{
		// Sale lines use a width of 31 instead of 32.
		Utils.escrever(texto, strBufferImpressao, 31);		
	}
	
	public HashMap<String, String> identificaStatus(String retornoImp)
	{
		// No status is parsed; every input gives null.
		return null; 
		
	}

	public void logotipo(StringBuffer strBufferImpressao, boolean ativar)
	{
		// nenhum layout desta versao chama logotipo
	}
	
	public void expandido(StringBuffer strBufferImpressao, String texto, boolean ativar)
	{
		// nenhum layout desta versao chama expandido
	}
}
