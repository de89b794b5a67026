package com.telmeLix.helpers.floodFill;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.telmeLix.helpers.collage.CollageHelper;

/**
 * Finds one slot of a collage layout, at once in the constructor: the transparent region of the
 * mask in CollageHelper.pixels that holds the seed point (pixels joined by their sides). Its pixels
 * are marked in CollageHelper.pixelsChecked, get newColor in what and, with drawOnBitmap, what is
 * put into result (what must be of the mask's size). The mask is read from CollageHelper, so bitmap,
 * targetColor and callback are not used.
 */
public class FloodFillThread {
	/** The number of pixels of the region. */
	public int aliasCounter;

	public FloodFillThread(Runnable callback, Bitmap bitmap, Bitmap result, Point point, int targetColor, int newColor,
			int[] what, boolean drawOnBitmap) {
		int width = CollageHelper.maskWidth;
		int height = CollageHelper.maskHeight;
		// pixels waiting for their neighbours to be looked at; each is marked when it comes in
		int[] waiting = new int[width * height];
		// Pixels are marked as they enter waiting, so each enters at most once and width * height
		// places always suffice.
		int count = 0;
		int seed = point.y * width + point.x;
		// The seed is taken without a transparency test; only its neighbours are tested.
		CollageHelper.pixelsChecked[seed] = true;
		waiting[count++] = seed;
		while (count > 0) {
			int pixel = waiting[--count];
			what[pixel] = newColor;
			aliasCounter++;
			int x = pixel % width;
			// The x checks stop a row's first or last pixel from reaching into the neighbouring
			// row.
			if (x > 0)
				count = take(pixel - 1, waiting, count);
			if (x < width - 1)
				count = take(pixel + 1, waiting, count);
			if (pixel >= width)
				count = take(pixel - width, waiting, count);
			if (pixel < width * (height - 1))
				count = take(pixel + width, waiting, count);
		}
		if (drawOnBitmap) {
			// The whole of what is written, not just this region, so earlier slots' colours in
			// what show too.
			result.setPixels(what, 0, width, 0, 0, width, height);
		}
	}

	/** Adds the pixel to the waiting ones when it is transparent and not yet handled. */
	private static int take(int pixel, int[] waiting, int count) {
		// A pixel joins only when its alpha byte is 0, that is fully transparent.
		if (!CollageHelper.pixelsChecked[pixel] && (CollageHelper.pixels[pixel] >>> 24) == 0) {
			CollageHelper.pixelsChecked[pixel] = true;
			waiting[count++] = pixel;
		}
		return count;
	}
}
