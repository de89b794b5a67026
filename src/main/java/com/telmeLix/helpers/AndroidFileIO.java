package com.telmeLix.helpers;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class AndroidFileIO implements FileIO {

	public AndroidFileIO(Context context) {
	}

	public OutputStream writeFile(String name) throws IOException {
		return null;
	}

	public File returnFile(String name) {
		return null;
	}
}
