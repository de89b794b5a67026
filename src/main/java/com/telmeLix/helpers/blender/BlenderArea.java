package com.telmeLix.helpers.blender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.telmeLix.customComponents.WorkAreaView;

/**
 * One of the blender's two layers: its photo covers the whole area, centred. The upper layer
 * (blender2) is given the final mask: it shows, background included, only where the mask is
 * opaque, so the lower layer shows everywhere else.
 */
public class BlenderArea extends WorkAreaView {
	/** Which photo the layer holds: TelmeLix.BLENDER_SELECT_FIRST_IMAGE or ..._SECOND_IMAGE. */
	public int BLENDER_NUMBER;

	/** The size photos are decoded for: the editor's container. */
	int width, height;
	/**
	 * When null, the layer is drawn whole, with no offscreen layer.
	 */
	Bitmap finalMask;
	Paint maskPaint = new Paint();

	public BlenderArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		// DST_IN keeps what is already drawn only where the mask is opaque, scaled by the mask's
		// alpha.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	/** Adds the photo at path, decoded no larger than the area and turned upright. */
	public void addImage(String path, int type, Object characteristic) {
		// setWidth and setHeight must come first; before that the photo is decoded for 0x0.
		Bitmap b = decodePhoto(path, width, height);
		if (b != null) {
			images.add(new Img(b, type, characteristic));
			invalidate();
		}
	}

	public void setWidth(int w) {
		width = w;
	}

	public void setHeight(int h) {
		height = h;
	}

	/** The mask over the whole area: where it is opaque this layer shows; null shows it all. */
	public void setFinalMask(Bitmap mask) {
		finalMask = mask;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// no strokes are drawn on a layer
	}

	@Override
	public void draw(Canvas canvas) {
		if (finalMask == null) {
			super.draw(canvas);
			return;
		}
		// The offscreen layer makes DST_IN cut only this view's own drawing. Without it, the mask
		// would also erase the lower layer beneath.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.draw(canvas);
		canvas.drawBitmap(finalMask, 0, 0, maskPaint);
		canvas.restoreToCount(layer);
	}

	/** Each photo covers the area, centred. */
	@Override
	protected void onDraw(Canvas canvas) {
		for (WorkAreaView.Img img : images) {
			// These sizes are reset from the bitmap on every draw, so cover fits the current view
			// size.
			img.width = img.b.getWidth();
			img.height = img.b.getHeight();
			img.cover(getWidth(), getHeight());
			img.draw(canvas);
		}
	}
}
