package com.telmeLix.helpers;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;

public class CameraHelper {
	public File output;
	public Bitmap mImageBitmap;

	public CameraHelper(Activity activity) {
	}

	public void dispatchTakePictureIntent(int requestCode) {
	}

	public void handleBigCameraPhoto() {
	}
}
