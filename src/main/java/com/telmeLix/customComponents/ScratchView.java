package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.telmeLix.helpers.eraser.EraserView;

/**
 * The colour-splash canvas: EraserView's mask over the gray picture (tmpBitmap), with the colour
 * layer (startBitmap) shown through it. The brush (setDraw) clears the gray where it strokes, so
 * the colour shows there; the eraser (setErase) brings the gray back. It has no fill tools.
 */
public class ScratchView extends EraserView {
	/** Draws the colour layer behind the gray, where strokes have cleared it. */
	private final Paint behind = new Paint();

	public ScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// DST_OVER draws under what is already there, so the colour appears only where the gray
		// has been cleared.
		behind.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		// EraserView lays its fill layer under the strokes; without fill tools it stays empty.
		colorFlood = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The gray is rescaled only when it already exists; the check is made before
		// super.onSizeChanged runs.
		boolean newPicture = firstSizeChanged && tmpBitmap != null;
		super.onSizeChanged(w, h, oldw, oldh);
		// The gray picture takes the new size of the colour layer.
		if (newPicture) {
			// The gray takes the colour layer's size so both line up: a colour layer of 800×600
			// makes the gray 800×600.
			tmpBitmap = Bitmap.createScaledBitmap(tmpBitmap, startBitmap.getWidth(), startBitmap.getHeight(), true);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// In a layer of its own, so the colour fills only what the gray leaves clear.
		int layer = canvas.saveLayer(null, null);
		super.onDraw(canvas);
		if (tmpBitmap != null) {
			// Drawn with the same matrix used for the gray picture, inside the layer opened above.
			canvas.drawBitmap(startBitmap, matrix, behind);
		}
		// Merging the layer puts the combined gray and colour onto the view at once.
		canvas.restoreToCount(layer);
	}

	/** The finger circles show the background eraser's stroke; the splash draws none. */
	@Override
	public void drawLargeCircle(Canvas canvas) {
	}

	@Override
	public void drawSmallCircle(Canvas canvas) {
	}
}
