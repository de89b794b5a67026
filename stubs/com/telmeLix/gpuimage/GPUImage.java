// Stand-in for the GPUImage library's entry point (a renderer: OpenGL does not run here). The
// filter is computed on the CPU, synchronously; the GLSurfaceView it is handed is not used.
package com.telmeLix.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

public class GPUImage {
	private Bitmap image;
	private GPUImageFilter filter = new GPUImageFilter();

	/**
	 * The context is ignored; GPUImage throws without OpenGL ES 2.0.
	 */
	public GPUImage(Context context) {
	}

	public void setGLSurfaceView(GLSurfaceView view) {
	}

	public void setImage(Bitmap bitmap) {
		image = bitmap;
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	/** A new bitmap: the image with the filter applied. */
	public Bitmap getBitmapWithFilterApplied() {
		return filter.apply(image);
	}
}
