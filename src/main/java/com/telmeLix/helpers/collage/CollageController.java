package com.telmeLix.helpers.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.telmeLix.models.CollageFrame;

import java.util.ArrayList;

/**
 * Controller for defining frames for different collages
 */

public class CollageController
{
	Context mContext;
	public static ArrayList<Rect> borders;

	public CollageController(Context mContext)
	{
		this.mContext = mContext;
		// borders is static, so each new controller replaces the list that every caller shares.
		borders = new ArrayList<>();
	}

	private ArrayList<CollageFrame> getAllFramesForCollage(int collageRes)
	{
		ArrayList<CollageFrame> collageFrames = null;

		return collageFrames;
	}

	public Rect getMaskBorder(Bitmap maskBitmap) {
		// ltrb - left top right bottom
		int[] ltrb = new int[4];

		int w = maskBitmap.getWidth();
		int h = maskBitmap.getHeight();
		int top = w;
		int b = 0;
		boolean found = false;

		// store pixels
		int[] pixels = new int[w * h];

		// get pixels from bitmap
		maskBitmap.getPixels(pixels, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());

		boolean prevWasTransparent = true;
		boolean isTransparent = true;

		// x runs over the rows and y1 over the columns of the row-major pixels. The last pass, at
		// x == h, reads no pixels, so it ends an opaque run that reaches the bottom row.
		for (int x = 0; x <= h; x++) {
			for (int y1 = 0; x < h && y1 < w; y1++) {
				int color1 = pixels[x * w + y1];

				int alpha1 = Color.alpha(color1);

				// Pixels with alpha of 128 or more out of 255 count as part of the mask.
				int threshold = 127;

				if (alpha1 > threshold) {
					// mask pixel is not transparent
					isTransparent = false;
					if (!found) {
						ltrb[1] = x;
						found = true;
					}
					if (y1 < top) {
						top = y1;
					}
					if (y1 > b) {
						b = y1;
					}
				}
			}
			// This runs for each empty row after the first opaque pixel. ltrb[2] is set only
			// when the previous row had opaque pixels, so it ends up at the end of the last
			// opaque run.
			if (isTransparent && found) {
				ltrb[0] = top;
				if(!prevWasTransparent) {
					ltrb[2] = x;
				}
				ltrb[3] = b;
			}

			prevWasTransparent = isTransparent;
			isTransparent = true;
		}

		// If no pixel passes the threshold, every value stays 0.
		return new Rect(ltrb[0], ltrb[1], ltrb[3], ltrb[2]);
	}

}
