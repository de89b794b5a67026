package com.telmeLix.helpers.floodFill;

import android.graphics.Bitmap;
import android.graphics.Point;

public class FloodFillThread {
	public int aliasCounter;

	public FloodFillThread(Runnable callback, Bitmap bitmap, Bitmap result, Point point, int targetColor, int newColor,
			int[] what, boolean drawOnBitmap) {
	}
}
