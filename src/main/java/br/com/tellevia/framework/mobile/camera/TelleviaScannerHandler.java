/*
 * Runs a continuous barcode-reading loop on two threads: the thread that builds this handler asks
 * the camera for one preview frame at a time, a separate decode thread turns each frame into a
 * ZXing result, and the outcome comes back here as a message. A failed frame triggers the next
 * request at once. A success goes to the decoder, and reading resumes only when a returnScanResult
 * message arrives, which is also forwarded to the app's callback handler. The constructor starts
 * the preview, so the camera must already be open or no frame ever arrives. quitSynchronously ends
 * the loop and drops queued results.
 */
package br.com.tellevia.framework.mobile.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import br.com.tellevia.framework.mobile.camera.dependencies.camera.CameraManager;
import br.com.tellevia.framework.mobile.camera.dependencies.integrator.IVariaveisScaner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Conduz a leitura: pede quadros da prévia à câmera, decodifica cada um numa thread própria,
 * entrega o código lido ao {@link TelleviaDecoder} e o resultado (returnScanResult) ao Handler do
 * aplicativo, e segue lendo.
 */
final class TelleviaScannerHandler extends Handler {
	/**
	 * DECODE is handled on the decode thread and the other two on this handler; they share this
	 * handler's message codes with IVariaveisScaner.returnScanResult, so their values must stay
	 * different from it.
	 */
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private final TelleviaScanner scanner;
	/**
	 * After the constructor sets its hints, this reader is used only on the decode thread, one
	 * frame at a time.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("TelleviaScannerDecode");
	private final Handler decodeHandler;
	/**
	 * Once false, handleMessage ignores everything, so results that arrive after quitSynchronously
	 * neither reach the decoder nor request new frames.
	 */
	private volatile boolean ativo = true;

	TelleviaScannerHandler(TelleviaScanner scanner, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		// Binds to the creating thread's looper, so results are handled on that thread; the thread
		// needs a prepared Looper.
		super(Looper.myLooper());
		this.scanner = scanner;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// null or empty means every format
		if (decodeFormats != null && !decodeFormats.isEmpty())
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null && !characterSet.isEmpty())
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		// Hints are set once here, and decodeWithState reuses them for every frame.
		reader.setHints(hints);
		// The thread must be started before getLooper, which returns null for a thread that is not
		// alive.
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				// Any other message code reaching the decode thread is ignored.
				if (message.what == DECODE)
					decode((byte[]) message.obj, message.arg1, message.arg2);
			}
		};
		// The preview starts before the first request, and each request yields a single frame, so
		// the loop continues only while every outcome asks again.
		CameraManager.get().startPreview();
		pedirQuadro();
	}

	private void pedirQuadro() {
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		scanner.drawViewfinder();
	}

	/** Runs on the decode thread. */
	private void decode(byte[] data, int width, int height) {
		// The source covers the whole frame; width and height are the arg1 and arg2 values that
		// CameraManager put on the message.
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		try {
			// HybridBinarizer thresholds the image block by block; a frame with no readable code
			// ends in ReaderException.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// The result and its greyscale image travel together in an Object[] that handleMessage
			// reads back by index, 0 then 1.
			obtainMessage(DECODE_SUCCEEDED, new Object[] {result, toBitmap(source)}).sendToTarget();
		} catch (ReaderException e) {
			obtainMessage(DECODE_FAILED).sendToTarget();
		} finally {
			// Reset after every frame, success or failure, so no state carries into the next one.
			reader.reset();
		}
	}

	/** A mutable greyscale copy of the decoded image, for the result points and the viewfinder. */
	private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
		// getMatrix gives one luminance byte per pixel, row by row. Multiplying by 0x010101 copies
		// it into red, green and blue, so 0x80 becomes 0xFF808080.
		byte[] luminancia = source.getMatrix();
		int[] pixels = new int[luminancia.length];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = 0xFF000000 | ((luminancia[i] & 0xFF) * 0x010101);
		Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
		return bitmap;
	}

	@Override
	public void handleMessage(Message message) {
		// Once quitSynchronously has cleared ativo, every message is dropped, including a late
		// success that would otherwise reach the decoder.
		if (!ativo)
			return;
		if (message.what == DECODE_SUCCEEDED) {
			Object[] lido = (Object[]) message.obj;
			// No frame is requested here; reading resumes only when the returnScanResult message
			// comes back to this handler.
			scanner.getDecode().handleDecode((Result) lido[0], (Bitmap) lido[1]);
		} else if (message.what == DECODE_FAILED) {
			pedirQuadro();
		} else if (message.what == IVariaveisScaner.returnScanResult) {
			Handler callBack = scanner.getCallBackHandle();
			// Without a callback handler the result is dropped, but reading still continues.
			if (callBack != null)
				Message.obtain(callBack, IVariaveisScaner.returnScanResult, message.obj).sendToTarget();
			pedirQuadro();
		}
	}

	/** Para a prévia e a thread de decodificação; resultados ainda pendentes são descartados. */
	void quitSynchronously() {
		// Set first so that anything handled from this point on is ignored.
		ativo = false;
		// Stopping the preview also clears a pending one-shot frame request.
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// Waits at most 500 ms for a decode in progress, then goes on whether or not the
			// thread has ended.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see the interruption.
			Thread.currentThread().interrupt();
		}
		// Clears results that were posted before the decode thread stopped.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(IVariaveisScaner.returnScanResult);
	}
}
