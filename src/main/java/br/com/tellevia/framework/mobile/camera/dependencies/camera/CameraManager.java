/*
 * Keeps one process-wide CameraManager whose camera is opened by openDriver and released by
 * closeDriver. init replaces the instance, so it must run before get() and before opening. Frames
 * arrive one at a time: each requestPreviewFrame arms a one-shot callback that posts the bytes and
 * the preview size to the caller's handler, and buildLuminanceSource wraps those bytes for ZXing.
 * Every method that touches the camera is synchronized, so open, close and frame requests from
 * different threads never interleave.
 */
package br.com.tellevia.framework.mobile.camera.dependencies.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import br.com.tellevia.framework.mobile.camera.dependencies.config.ZXingLibConfig;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Controla a câmera do scanner (uma instância por vez, refeita a cada {@link #init}): abre a câmera
 * traseira ou a frontal (CAMERAFRONTAL), acende a luz (LUZFRONTAL), entrega os quadros da prévia e
 * monta a imagem a decodificar, espelhada quando REVERSEIMAGE.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	/**
	 * Replaced on each init; null until the first.
	 */
	private static CameraManager cameraManager;

	private final ZXingLibConfig conf;
	private Camera camera;

	private CameraManager(ZXingLibConfig conf) {
		this.conf = conf;
	}

	/** Cria a instância com a configuração dada, no lugar da anterior. */
	public static void init(Context context, FrameLayout container, ZXingLibConfig conf) {
		cameraManager = new CameraManager(conf);
	}

	/** @return a instância criada por {@link #init}, ou null antes dele. */
	public static CameraManager get() {
		return cameraManager;
	}

	/** @return a câmera aberta, ou null. */
	public Camera getCamera() {
		return camera;
	}

	/**
	 * Abre a câmera e a liga à superfície da prévia.
	 *
	 * @param rotation rotação da tela (Surface.ROTATION_*).
	 * @param holder superfície da prévia.
	 */
	public synchronized void openDriver(int rotation, SurfaceHolder holder) throws IOException {
		if (camera != null) {
			return;
		}
		// Takes the first camera with the chosen facing. The loop stops as soon as id is set, so
		// info still holds that camera's data for the orientation step below.
		int facing = conf.useFrontCam ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		int id = -1;
		for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				id = i;
			}
		}
		// Fails here, before anything is opened, when no camera faces the chosen way.
		if (id < 0) {
			throw new IOException("Câmera não encontrada.");
		}
		camera = Camera.open(id);
		camera.setPreviewDisplay(holder);
		// rotation & 3 keeps the index within 0..3, so the table lookup cannot go out of bounds.
		int graus = new int[] {0, 90, 180, 270}[rotation & 3];
		// Example: a back camera with orientation 90 at ROTATION_90 gives (90 - 90 + 360) % 360 =
		// 0, and a front camera with orientation 270 at ROTATION_0 gives (360 - 270) % 360 = 90.
		camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
				? (360 - (info.orientation + graus) % 360) % 360 : (info.orientation - graus + 360) % 360);
		Camera.Parameters parametros = camera.getParameters();
		// Continuous focus is requested only when the camera lists it, because setParameters
		// rejects unsupported values.
		if (parametros.getSupportedFocusModes() != null
				&& parametros.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parametros.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		// Torch is set only when asked for and supported; otherwise the flash mode stays as the
		// camera had it.
		if (conf.useFrontLight && parametros.getSupportedFlashModes() != null
				&& parametros.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			parametros.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		}
		// All changes take effect in this single call.
		camera.setParameters(parametros);
	}

	/** Fecha a câmera. */
	public synchronized void closeDriver() {
		if (camera != null) {
			// Preview stops before release. Setting camera to null lets a later openDriver open a
			// camera again.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	public synchronized void stopPreview() {
		if (camera != null) {
			// Clears a pending one-shot callback so no frame is posted after the preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
		}
	}

	/**
	 * Pede o próximo quadro da prévia: chega ao handler como a mensagem {@code message} com
	 * arg1 = largura, arg2 = altura e obj = os bytes NV21.
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null) {
			// The size is read once, at request time, and sent along with the frame.
			final Camera.Size tamanho = camera.getParameters().getPreviewSize();
			// A one-shot callback fires for a single frame and then unregisters, so every frame
			// needs a new request. Nothing happens while no camera is open.
			camera.setOneShotPreviewCallback((data, cam) ->
					handler.obtainMessage(message, tamanho.width, tamanho.height, data).sendToTarget());
		}
	}

	/** A imagem do quadro inteiro a decodificar, espelhada quando REVERSEIMAGE. */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// The crop covers the whole frame: left 0, top 0, full width and height. The last argument
		// flips the image horizontally when reverseImage is set.
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, conf.reverseImage);
	}
}
