package com.telmeLix.helpers.pip;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telmeLix.PipEditorActivity;
import com.telmeLix.helpers.ImageHelper;

/**
 * Measures the frames' masks for picture in picture: the window of a frame is where its mask is
 * opaque. width and height are the picture's size.
 */
public class PiPController {
	public int width, height;
	/** The mask last measured, as decoded: the borders are in its pixels. */
	public Bitmap mask;
	PipEditorActivity editor;

	public PiPController(PipEditorActivity editor, int width, int height, float scale) {
		this.editor = editor;
		this.width = width;
		this.height = height;
	}

	/**
	 * Decodes the mask into mask and returns the bounds of its opaque pixels as {top, left, bottom,
	 * right}, bottom and right just past the last opaque row and column.
	 */
	public int[] getMaskBorder(int maskId) {
		mask = ImageHelper.decodeSampledBitmapFromResource(editor.getResources(), maskId, width, height);
		int w = mask.getWidth(), h = mask.getHeight();
		int[] pixels = new int[w * h];
		mask.getPixels(pixels, 0, w, 0, 0, w, h);
		// Bounds start inverted so the first opaque pixel sets all four; a fully transparent mask
		// comes back as {h, w, 0, 0}, with top below bottom.
		int[] borders = {h, w, 0, 0};
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (Color.alpha(pixels[y * w + x]) != 0) {
					borders[0] = Math.min(borders[0], y);
					borders[1] = Math.min(borders[1], x);
					// The +1 makes bottom and right exclusive: one opaque pixel at x 3, y 5 gives
					// {5, 3, 6, 4}.
					borders[2] = Math.max(borders[2], y + 1);
					borders[3] = Math.max(borders[3], x + 1);
				}
			}
		}
		return borders;
	}
}
