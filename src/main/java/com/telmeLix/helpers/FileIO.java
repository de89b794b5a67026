package com.telmeLix.helpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files of the app's own folder.
 */
public interface FileIO {

	OutputStream writeFile(String name) throws IOException;

	/**
	 * Names a file of the folder without creating it.
	 */
	File returnFile(String name);
}
