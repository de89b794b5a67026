package com.telmeLix.helpers;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The surface GPUImage is given when a filter is applied to a bitmap off screen; it is never shown.
 */
public class GPUImageGLSurfaceView extends GLSurfaceView {

	/**
	 * With only the Context constructor, this view cannot be inflated from a layout file.
	 */
	public GPUImageGLSurfaceView(Context context) {
		super(context);
	}
}
