/*
 * Formats output for this printer mostly by passing text to Utils at a 32-column width, while most
 * mode methods append nothing. negrito only writes the text, because the constructor sets the bold
 * commands to empty strings. gerarQrCode renders the text to a bit matrix with ZXing and converts
 * it to a 0/1 pixel grid padded to a multiple of eight rows. outconv then packs each eight-row
 * band into column bytes, written as decimal numbers to a text file on external storage rather
 * than to the StringBuffer.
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
		//condensado
		condLiga = "\u001BU" + (char)0x01;
		condDesl = "\u001BU" + (char)0x01;
		//negrito
		negritoLiga =  "";
		negritoDesliga = "";
		//reiniciar
		reiniciar = "\u001Bm" + " "+ "\u001BU" + (char)0x01;
	}

	@Override
	public void logotipo(StringBuffer bufferImpressao, boolean ativa) {
	}

	@Override
	public void condensado(StringBuffer strBufferImpressao, boolean ativar,boolean todasImpressoras) {
	}
	
	@Override
	public void centralizar(StringBuffer strBufferImpressao, boolean ativar) {
		
	}
	
	@Override
	public void justificar(StringBuffer strBufferImpressao, boolean ativar) {
	}
	
	@Override
	public void negrito(StringBuffer strBufferImpressao, String texto,boolean ativar) {
		if (ativar) {
			strBufferImpressao.append(negritoLiga);
			escreverPadrao(texto, strBufferImpressao);
		} else {
			strBufferImpressao.append(negritoDesliga);
		}
		
	}
	
	@Override
	public void sublinhado(StringBuffer strBufferImpressao, boolean ativar) {
		
	}
	
	@Override
	public void gerarQrCode(String texto, StringBuffer strBufferImpressao){
		

		
	    int WHITE = 0xFFFFFFFF;
	    int BLACK = 0xFF000000;
	 
	    Map<EncodeHintType, Object> hints = null;
	    hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
	    // A UTF-8 charset hint is added only if some character is above 0xFF; otherwise ZXing
	    // keeps its default.
	    String encoding = guessAppropriateEncoding(texto);
	    if (encoding != null) {
	        hints.put(EncodeHintType.CHARACTER_SET, encoding);
	    }
	    
	    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
	     
	    MultiFormatWriter writer = new MultiFormatWriter();
	    BitMatrix result = null;
		try {
			int dimension = Integer.MIN_VALUE;
			// The requested size is 380 × 360 pixels. If encode throws, the stack trace is printed
			// and result stays null, so getWidth below throws NullPointerException.
			result = writer.encode(texto, BarcodeFormat.QR_CODE, 380, 360,
					hints);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	        int width = result.getWidth();
	        int height = result.getHeight();
	        
		    int adjust = 7;
	        // Rounds the height up to a multiple of 8 for the 8-row bands: 360 stays 360, and 361
	        // becomes 368. Rows past height keep Java's default 0, which means white.
	        int hh = (height + adjust) / 8 * 8; //adjust to byte align

	        int[][] mypx;
	        mypx = new int[hh][width];
	         
	        int color = 0;
	        for(int y = 0; y < height; y++) {
	            for(int x = 0; x < width; x++) {
	                color = (result.get(x, y)) ? BLACK : WHITE;
	                // -16777216 is BLACK (0xFF000000) as a signed int, so dark modules become 1
	                // and light ones 0.
	                if(color == -16777216){
	                	color = 1;
	                }else{
	                	color = 0;
	                }
	                mypx[y][x] = color;
	            }
	        }
	         
	        // mypx has hh rows, so outconv can read 8 rows per band without going past the array.
	        outconv(mypx, width, hh, strBufferImpressao);
	        
	}
	
    private void outconv(int[][] buf,int w,int h, StringBuffer strBuff) {
        int px = 0;
        int col=0;
        int row=0;
        int offset=0;
    	int mw=0,mh=0;
    	String comando="";
    	// The width is split with mh counting 256s: 200 gives mw 200 and mh 0, and 380 gives mw
    	// 124 and mh 1.
    	if(w<=255){
    		mw = w;
    		mh = 0;
    	}else{
    		mw = w-256;
    		mh = 1;
    	}
    	    	
    	// Any exception inside this try is caught and ignored, so an I/O failure can leave the
    	// file partly written.
    	try  
        {	
    		// FileOutputStream opens the file without append, so each call replaces
    		// ComandoQRCodeNonus.txt in the external storage directory.
    		final File myFile = new File(Environment.getExternalStorageDirectory(),"ComandoQRCodeNonus.txt");  
    		    myFile.createNewFile();
    		    FileOutputStream fOut = new FileOutputStream(myFile);
    		    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
    		    for(row = 0; row<h; row+=8){
    		    	// Each band starts with 27, 75, mw and mh written as decimal text, each
    		    	// followed by '*'.
    		    	myOutWriter.append(Integer.toString(0x1B)+"*");
    		    	myOutWriter.append(Integer.toString(0x4B)+"*");
    		    	myOutWriter.append(Integer.toString(mw)+"*");
    		    	myOutWriter.append(Integer.toString(mh)+"*");
    		    	
    		    	for(col=0;col<w;col++){
    		    		px=0;
    		            for(int bitIndex = 0; bitIndex < 8; bitIndex++){
    		                // Row row+i sets bit i, so the band's top row lands in bit 0 until
    		                // reverse moves it to bit 7. For example, only the top pixel black
    		                // gives 1, which is reversed to 128.
    		                px |= buf[row+bitIndex][col] << bitIndex;
    		            }
    		            
    		            px = reverse((char)px);
    		            myOutWriter.append(px+"*");
    		            
    		            // A newline is added when col + 1 + row is a multiple of w; in the first
    		            // band, that is after the last column.
    		            if(((col + 1) + row) % w  == 0){
    		            	myOutWriter.append("\n");
    		            }
    		            	            
                      }
				}
    		    myOutWriter.close();            	
        	    fOut.close();  
            }  
            catch(Exception e)  
            {  
          
            }  
        	
		 
	}
	
	/**
	 * Returns "UTF-8" at the first character above 0xFF, and null otherwise, including for empty
	 * text.
	 */
	private static String guessAppropriateEncoding(CharSequence contents) {	    
	    for (int i = 0; i < contents.length(); i++) {
	      if (contents.charAt(i) > 0xFF) {
	        return "UTF-8";
	      }
	    }
	    return null;
	}
	
	/**
	 * Reverses the low 8 bits by swapping nibbles, then bit pairs, then neighbouring bits: 0x01
	 * becomes 0x80 and 0x03 becomes 0xC0. Callers here pass at most 0xFF.
	 */
	private char reverse(char b1){
        b1 = (char) (((b1 & 0xF0) >> 4) | ((b1 & 0x0F) << 4));
        b1 = (char) (((b1 & 0xCC) >> 2) | ((b1 & 0x33) << 2));
        b1 = (char) (((b1 & 0xAA) >> 1) | ((b1 & 0x55) << 1));

        return b1;
	}
	
	@Override
	public void linhaDivisoria(StringBuffer strBufferImpressao) {
		strBufferImpressao.append("________________________________");
	}
	
	@Override
	public void reiniciarParam(StringBuffer strBufferImpressao) {
		// negritoDesliga is the empty string set in the constructor, so the buffer gains nothing.
		strBufferImpressao.append(negritoDesliga);
	}
	
	@Override
	public void escreverPadrao(String texto, StringBuffer strBufferImpressao) {

		// Wraps text longer than 32 characters into asterisk-framed lines, flushing a line when
		// adding the next word would reach 28 characters. A word that reaches 28 on an empty line
		// produces an empty "**" line first.
		if(texto.length() > 32){
			String textoNovo="";
			String palavras [] = texto.replace("*", "").replace(" ", "*").split("\\*");
			
			for(int i=0;i<palavras.length;i++){
				if((textoNovo+palavras[i]+" ").length() >= 28){
					Utils.escreverPadrao("*" + textoNovo.trim() + "*", strBufferImpressao, 32);
					textoNovo = "";
				}
				textoNovo = textoNovo + palavras[i] +" ";
			}
			Utils.escreverPadrao("*" + textoNovo.trim() + "*", strBufferImpressao, 32);
		}else{
			Utils.escreverPadrao(texto, strBufferImpressao, 32);
		}
	}
	
	@Override
	public void escreverVenda(String texto, StringBuffer strBufferImpressao) {
		// Sales lines use 31 columns, one fewer than escreverPadrao.
		Utils.escrever(texto, strBufferImpressao, 31);
	}

	@Override
	public HashMap<String, String> identificaStatus(String retornoImp) {
		// Callers receive null, not a map.
		return null;
	}


	@Override
	public void expandido(StringBuffer strBufferImpressao, String texto, boolean ativar) {		
	}
}
