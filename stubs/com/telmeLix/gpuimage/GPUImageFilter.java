// Stand-in for the GPUImage library's filter (a renderer: OpenGL does not run here). This base
// filter leaves the picture as it is; subclasses compute their effect on the CPU.
package com.telmeLix.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

	/** Returns a new bitmap with the filter applied to the given one. */
	protected Bitmap apply(Bitmap source) {
		return source.copy(Bitmap.Config.ARGB_8888, true);
	}
}
