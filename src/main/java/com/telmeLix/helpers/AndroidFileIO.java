/*
 * Keeps files in a folder named after the app under the shared Pictures directory; returnFile only
 * builds a path, while writeFile makes the folder first.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.os.Environment;

import com.telmeLix.galleries.NewMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files in the public Pictures folder, in a folder named after the app.
 */
public class AndroidFileIO implements FileIO {
	private final File folder;

	public AndroidFileIO(Context context) {
		folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				NewMainActivity.getApplicationName(context));
	}

	@Override
	public OutputStream writeFile(String name) throws IOException {
		// Creates any missing folders and does nothing when they already exist, so every write can
		// call it.
		folder.mkdirs();
		return new FileOutputStream(returnFile(name));
	}

	@Override
	public File returnFile(String name) {
		return new File(folder, name);
	}
}
