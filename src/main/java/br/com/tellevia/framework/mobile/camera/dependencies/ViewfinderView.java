/*
 * Draws either a centred framing rectangle crossed by a red line or, while one is set, a result
 * bitmap stretched over the whole view. Both setters store the choice and call invalidate, so
 * onDraw repaints with it.
 */
package br.com.tellevia.framework.mobile.camera.dependencies;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Camada sobre a prévia da câmera: a moldura de leitura com a linha do laser, ou a imagem do
 * último código lido até a próxima leitura.
 */
public class ViewfinderView extends View {

	private static final int COR_MOLDURA = 0xFFFFFFFF;
	private static final int COR_LASER = 0xFFFF0000;

	/**
	 * Shared by both branches; the frame branch sets style, width and colour before each rectangle
	 * and line.
	 */
	private final Paint paint = new Paint();
	private Bitmap resultBitmap;

	public ViewfinderView(Context context) {
		super(context);
	}

	/** Volta a mostrar a moldura de leitura. */
	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/** Mostra a imagem do código lido; null volta à moldura. */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect area = new Rect(0, 0, getWidth(), getHeight());
		if (resultBitmap != null) {
			// A null source rect draws the whole bitmap, scaled to fill the view without keeping
			// its aspect ratio.
			canvas.drawBitmap(resultBitmap, null, area, paint);
			return;
		}
		// A centred rectangle three quarters as wide and half as high as the view: on 800 x 480 it
		// is (100, 120, 700, 360), with the laser at y = 240.
		Rect moldura = new Rect(area.width() / 8, area.height() / 4, area.width() * 7 / 8, area.height() * 3 / 4);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4f);
		paint.setColor(COR_MOLDURA);
		canvas.drawRect(moldura, paint);
		paint.setColor(COR_LASER);
		canvas.drawLine(moldura.left, moldura.centerY(), moldura.right, moldura.centerY(), paint);
	}
}
