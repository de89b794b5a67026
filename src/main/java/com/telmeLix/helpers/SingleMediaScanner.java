package com.telmeLix.helpers;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Has the media scanner add one file to the device's media, so the galleries show it.
 */
public class SingleMediaScanner {

	public SingleMediaScanner(Context context, File file) {
		// With a null MIME type the scanner goes by the file's extension. No callback is given, so
		// completion is not reported.
		MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
	}
}
