package com.telmeLix.helpers.blender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.telmeLix.helpers.ImageHelper;

/**
 * The blender's window: the drawable "blender_" + (blenderType + 1), an opaque shape on
 * transparent, scaled so that at scale 1 it fits half the shorter side of the width x height
 * area. BlenderController moves it by its centre, kept inside the area.
 */
public class BlenderMasks {
	/** The current mask, from 0 ("blender_1"). */
	public int blenderType;
	/**
	 * widthForStep starts equal to width.
	 */
	public int width, height, widthForStep;
	/** The last setMatrixTranslation reached or passed the edge of the area. */
	public boolean isOverscrole;
	/** lastScale is the scale of mask; pinches keep it between minScale and maxScale. */
	public float lastScale = 1, maxScale = 2, minScale = 0.5f;
	/** The limits of the mask's centre: the area. */
	public float maxX, maxY, minX, minY;
	/** The shape at its current size. */
	public Bitmap mask;

	Context context;
	/** The drawable of source's type, decoded once for all its sizes. */
	Bitmap source;
	int sourceType = -1;

	public BlenderMasks(int width, int height, Context context) {
		this.width = width;
		this.height = height;
		this.widthForStep = width;
		this.context = context;
		// A new instance starts with mask 0 ("blender_1") at scale 1.
		changeMask(-1, 1);
	}

	/** Makes mask of the given type (-1 keeps the current one) at the given scale. */
	public void changeMask(int type, float scale) {
		if (type != -1) {
			blenderType = type;
		}
		// The drawable is decoded only when the type changes; a rescale reuses source.
		if (source == null || sourceType != blenderType) {
			int id = context.getResources().getIdentifier("blender_" + (blenderType + 1), "drawable",
					context.getPackageName());
			source = ImageHelper.decodeSampledBitmapFromResource(context.getResources(), id, width, height);
			sourceType = blenderType;
		}

		lastScale = scale;
		// Example: a 1080x1920 area with a 800x400 source at scale 1 gives fit 540/800 = 0.675 and
		// a 540x270 mask. At scale 2 the mask is 1080x540.
		float fit = Math.min(width, height) / 2f * scale / Math.max(source.getWidth(), source.getHeight());
		// createScaledBitmap rejects a zero side, so each side is kept at least 1.
		mask = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * fit)),
				Math.max(1, Math.round(source.getHeight() * fit)), true);

		// The centre's limits are the whole area, reset on every change of mask.
		minX = 0;
		minY = 0;
		maxX = width;
		maxY = height;
	}

	/** Places the mask's centre at x, y, kept inside the area. */
	public void setMatrixTranslation(float x, float y, Matrix matrix) {
		// A centre exactly on an edge also counts as overscroll.
		isOverscrole = x <= minX || x >= maxX || y <= minY || y >= maxY;
		x = Math.max(minX, Math.min(maxX, x));
		y = Math.max(minY, Math.min(maxY, y));
		// The translation is of the top-left corner, so the mask's centre lands on x, y.
		matrix.setTranslate(x - mask.getWidth() / 2f, y - mask.getHeight() / 2f);
	}

	/**
	 * After this, mask is null until changeMask runs, which decodes the drawable again.
	 */
	public void onStop() {
		if (mask != null) {
			mask.recycle();
			mask = null;
		}
		if (source != null) {
			source.recycle();
			source = null;
		}
	}
}
