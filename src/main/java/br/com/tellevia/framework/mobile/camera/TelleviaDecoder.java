package br.com.tellevia.framework.mobile.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;

import br.com.tellevia.framework.mobile.camera.dependencies.BeepManager;
import br.com.tellevia.framework.mobile.camera.dependencies.DecodeFormatManager;
import br.com.tellevia.framework.mobile.camera.dependencies.integrator.IVariaveisScaner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.util.Vector;

/**
 * Trata o resultado da decodificação e controla o início e o fim da
 * decodificação.
 * 
 */
class TelleviaDecoder {
	private static final long INTENT_RESULT_DURATION = 1500L;
	private boolean isDecoding;
	
	private TelleviaConfigScanner conf;	
	private TelleviaScanner scanner;
	private Vector<BarcodeFormat> decodeFormats;	
	private TelleviaScannerHandler handler;
	
	private BeepManager beepManager;
	private BeepManager beepManagerNull;
	
	public TelleviaDecoder(TelleviaScanner scanner,TelleviaConfigScanner conf) {		
		this.scanner = scanner;
		this.conf = conf;
		
		//Cria um controlador de som para não executar nenhum som.
		TelleviaConfigScanner beepConf = new TelleviaConfigScanner();
		beepConf.playBeepOnDecoded = false;
		beepConf.vibrateOnDecoded = false;
		beepManagerNull = new BeepManager(null,0,beepConf);
		
		// When idBeepCode is 0 the silent manager is used, so there is neither a beep nor a
		// vibration, even if VIBRATEONDECODED is true.
		if(conf.idBeepCode == 0)
			beepManager = beepManagerNull;
		else
			beepManager = new BeepManager(scanner.getParentActivity(),conf.idBeepCode,conf);
		
		// parseDecodeFormats reads the formats from an Intent, so the configured list is written
		// into the parent activity's own intent under SCAN_FORMATS.
		Intent intent = scanner.getParentActivity().getIntent();
		intent.putExtra("SCAN_FORMATS", conf.tipoCodigo);
		decodeFormats  = DecodeFormatManager.parseDecodeFormats(intent);
		
		beepManager.updatePrefs();
		isDecoding = false;
	}
	
	/**
	 * A valid barcode has been found, so give an indication of success and show
	 * the results.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param barcode
	 *            A greyscale bitmap of the camera data which was decoded.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		Activity parentAct = scanner.getParentActivity();
		Handler handler = scanner.getHandler();
		
		beepManager.playBeepSoundAndVibrate();
		// The points are drawn into the bitmap before it goes to the viewfinder, so the image
		// shown includes them.
		drawResultPoints(barcode, rawResult);

		scanner.getViewfinderView().drawResultBitmap(barcode);
		
		String resultContent = rawResult.toString();
			
		if (conf.copyToClipboard) {
			ClipboardManager clipboard = (ClipboardManager) parentAct.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(resultContent);
		}
		scanner.setStatusText("Resultado => " + resultContent);		
		
		Intent intent = new Intent(parentAct.getIntent().getAction());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra("SCAN_RESULT", resultContent);
		intent.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
		
		byte[] rawBytes = rawResult.getRawBytes();
		
		// Raw bytes are attached only when they are present and non-empty.
		if (rawBytes != null && rawBytes.length > 0)
			intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
		
		Message message = Message.obtain(handler, IVariaveisScaner.returnScanResult);		
		message.obj = intent;
		// The 1500 ms delay keeps the result bitmap and status text on screen before the handler
		// acts on returnScanResult.
		handler.sendMessageDelayed(message, INTENT_RESULT_DURATION);
	}

	/**
	 * Superimpose a line for 1D or dots for 2D to highlight the key features of
	 * the barcode.
	 * 
	 * @param barcode
	 *            A bitmap of the captured image.
	 * @param rawResult
	 *            The decoded results which contains the points to draw.
	 */
	private void drawResultPoints(Bitmap barcode, Result rawResult) {
		ResultPoint[] points = rawResult.getResultPoints();
		if (points != null && points.length > 0) {
			// A Canvas needs a mutable bitmap, and it draws directly into the bitmap passed in.
			Canvas canvas = new Canvas(barcode);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(3.0f);
			paint.setStyle(Paint.Style.STROKE);

			Rect border = new Rect(2, 2, barcode.getWidth() - 2,
					barcode.getHeight() - 2);

			canvas.drawRect(border, paint);
			paint.setColor(0xC0FFFF00);
			// Two points give a 1D line, and UPC_A or EAN_13 with four points give two segments.
			// Every other case is drawn as dots.
			if (points.length == 2) {
				paint.setStrokeWidth(4.0f);
				drawLine(canvas, paint, points[0], points[1]);
			} else if (points.length == 4
					&& (rawResult.getBarcodeFormat().equals(
							BarcodeFormat.UPC_A) || rawResult.getBarcodeFormat().equals(BarcodeFormat.EAN_13))) {
				// Hacky special case -- draw two lines, for the barcode and
				// metadata
				drawLine(canvas, paint, points[0], points[1]);
				drawLine(canvas, paint, points[2], points[3]);
			} else {
				paint.setStrokeWidth(10.0f);
				for (ResultPoint point : points) {
					canvas.drawPoint(point.getX(), point.getY(), paint);
				}	
			}
		}
	}

	private static void drawLine(Canvas canvas, Paint paint, ResultPoint a,
			ResultPoint b) {
		canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
	}
	
	public void startDecoding() {
		// A second call while a handler exists does nothing, so repeated starts never create a
		// second handler.
		if (handler == null) {
			isDecoding = true;
			handler = new TelleviaScannerHandler(scanner, decodeFormats, "");
		}
	}	
	
	public void stopDecoding() {
		if (handler != null) {
			// The handler is cleared after quitting so that a later startDecoding builds a fresh
			// one.
			handler.quitSynchronously();
			handler = null;
			isDecoding = false;
		}
	}	

	/**
	 * This returns null while decoding is stopped.
	 */
	public Handler getHandler() {
		return handler;
	}	
	
	public boolean isDecoding() { 
		return isDecoding; 
	}
}
