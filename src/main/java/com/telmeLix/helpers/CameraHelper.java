package com.telmeLix.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.telmeLix.galleries.NewMainActivity;

import java.io.File;

/**
 * The gallery's camera button: the camera app takes a photo into a new file of the app's
 * Pictures folder, which then shows in the gallery's grid.
 */
public class CameraHelper {
	/** The file the camera writes the photo to. */
	public File output;
	public Bitmap mImageBitmap;
	private final Activity activity;

	public CameraHelper(Activity activity) {
		this.activity = activity;
	}

	/** Asks the camera app for a full-size photo in a new file; the result comes with requestCode. */
	public void dispatchTakePictureIntent(int requestCode) {
		// The time in milliseconds gives each photo a new file name.
		output = new AndroidFileIO(activity).returnFile("IMG_" + System.currentTimeMillis() + ".jpg");
		// The folder must exist before the camera app writes into it.
		output.getParentFile().mkdirs();
		Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		activity.startActivityForResult(takePicture, requestCode);
	}

	/** Adds the photo taken to the device's media and reloads the grid so it shows there. */
	public void handleBigCameraPhoto() {
		// output is null until a photo has been asked for through this helper.
		if (output != null) {
			// Makes the new file known to the device's media so it can be listed.
			new SingleMediaScanner(activity, output);
			((NewMainActivity) activity).refreshGallery();
		}
	}
}
