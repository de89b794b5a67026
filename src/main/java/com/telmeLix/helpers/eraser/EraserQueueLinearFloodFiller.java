package com.telmeLix.helpers.eraser;

import android.graphics.Bitmap;

public class EraserQueueLinearFloodFiller {

	public EraserQueueLinearFloodFiller(Bitmap bitmap, Bitmap result, int targetColor, int newColor, int[] what) {
	}

	public void setTolerance(int tolerance) {
	}

	public void floodFill(int x, int y) {
	}
}
