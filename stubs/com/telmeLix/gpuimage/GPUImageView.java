// Stand-in for the GPUImage library's view (a renderer: OpenGL does not run here): only its
// listener interface is used.
package com.telmeLix.gpuimage;

import android.net.Uri;

public class GPUImageView {

	public interface OnPictureSavedListener {
		void onPictureSaved(Uri uri);
	}
}
