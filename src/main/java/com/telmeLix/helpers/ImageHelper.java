package com.telmeLix.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes pictures no larger than needed: the sample size is the largest power of two that keeps
 * both sides at or above the requested size.
 */
public class ImageHelper {

	/**
	 * The first pass reads only the bounds and allocates no pixels. The second pass decodes at the
	 * computed sample size. A path that cannot be decoded gives null.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Keeps the alpha channel of the drawable. */
	public static Bitmap decodeSampledBitmapFromResource(android.content.res.Resources res, int resId, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		// ARGB_8888 keeps the drawable's alpha. Without inScaled = false, density scaling would
		// change the size the sample size was chosen for.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inScaled = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Example: 4000x3000 asked for 1000x1000. Halving gives 2000x1500, which passes; 1000x750
		// fails on height, so the result is 2 and the decode is 2000x1500.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight)
			inSampleSize *= 2;
		return inSampleSize;
	}
}
