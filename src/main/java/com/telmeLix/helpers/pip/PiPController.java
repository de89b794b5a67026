package com.telmeLix.helpers.pip;

import android.graphics.Bitmap;

import com.telmeLix.PipEditorActivity;

public class PiPController {
	public int width, height;
	public Bitmap mask;

	public PiPController(PipEditorActivity editor, int width, int height, float scale) {
	}

	public int[] getMaskBorder(int maskId) {
		return new int[4];
	}
}
