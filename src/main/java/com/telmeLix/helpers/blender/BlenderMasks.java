package com.telmeLix.helpers.blender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BlenderMasks {
	public int blenderType;
	public int width, height, widthForStep;
	public boolean isOverscrole;
	public float lastScale, maxScale, minScale, maxX, maxY, minX, minY;
	public Bitmap mask;

	public BlenderMasks(int width, int height, Context context) {
	}

	public void changeMask(int type, float scale) {
	}

	public void onStop() {
	}

	public void setMatrixTranslation(float x, float y, Matrix matrix) {
	}
}
