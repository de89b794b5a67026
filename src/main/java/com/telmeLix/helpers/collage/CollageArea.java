package com.telmeLix.helpers.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

import com.telmeLix.CollageEditorActivity;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

/**
 * One slot of the collage editor, placed over the slot's bounds: its photo covers the slot and shows
 * only where the slot's mask is opaque. The photo is moved, pinched and turned as on the editor's
 * canvas; touching the slot makes it the editor's currCollage, which filter, flip and replace act on.
 */
public class CollageArea extends WorkAreaView {
	/** The slot's size: the photos are decoded and laid out for it. */
	int width, height;
	Bitmap finalMask;
	Paint maskPaint = new Paint();
	/**
	 * This must be set before the first touch, which assigns currCollage on it.
	 */
	CollageEditorActivity collageEditor;

	public CollageArea(Context context) {
		super(context, null);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public void setWidth(int w) {
		width = w;
	}

	public void setHeight(int h) {
		height = h;
	}

	/** The slot's mask, of the slot's size; the caller may recycle its own bitmap. */
	public void setFinalMask(Bitmap mask) {
		// The copy lets the caller recycle its own bitmap. The mask must match the slot's size,
		// since draw and hit test read it at view coordinates.
		finalMask = mask.copy(Bitmap.Config.ARGB_8888, false);
	}

	public void setEditorActivity(CollageEditorActivity editor) {
		collageEditor = editor;
	}

	/**
	 * Adds the photos, each decoded for the slot, turned upright and covering it, centred; the last
	 * becomes the picture the filter picker shows.
	 */
	@Override
	public void init(ArrayList<String> paths, int[] grid) {
		for (String path : paths) {
			// setWidth and setHeight must come first. A path that cannot be decoded is skipped.
			Bitmap b = decodePhoto(path, width, height);
			if (b == null) {
				continue;
			}
			// Each photo gets resource type 1, and its path serves as the characteristic.
			Img img = new Img(b, 1, path);
			img.cover(width, height);
			images.add(img);
			// the editor makes the slot it fills last its current one
			TelmeLix.selectedPath = path;
		}
		invalidate();
	}

	/**
	 * A touch on the slot makes it current; its photo becomes the picture the filter picker shows.
	 * A touch outside the slot's mask goes to the views under it (the slots' bounds may overlap).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Returning false on ACTION_DOWN leaves the whole gesture to the views below, so
			// overlapping slots each take touches only inside their own shape.
			if (Color.alpha(finalMask.getPixel((int) event.getX(), (int) event.getY())) == 0) {
				return false;
			}
			collageEditor.currCollage = this;
		}
		// This runs after the base class has handled the touch, so selectedPath follows any
		// selection it made.
		boolean handled = super.onTouchEvent(event);
		if (isImageSelected()) {
			TelmeLix.selectedPath = getSelectedImage().path;
		}
		return handled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The offscreen layer confines DST_IN to this slot's drawing, so the mask does not clear
		// what lies under the view.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		canvas.drawBitmap(finalMask, 0, 0, maskPaint);
		canvas.restoreToCount(layer);
	}
}
