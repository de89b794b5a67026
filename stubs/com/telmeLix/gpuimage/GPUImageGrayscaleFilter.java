// Stand-in for the GPUImage library's grayscale filter, computed on the CPU: each pixel takes its
// luminance (0.2125 R + 0.7154 G + 0.0721 B), alpha kept.
package com.telmeLix.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

	@Override
	protected Bitmap apply(Bitmap source) {
		int w = source.getWidth(), h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int l = Math.round(0.2125f * Color.red(p) + 0.7154f * Color.green(p) + 0.0721f * Color.blue(p));
			pixels[i] = Color.argb(Color.alpha(p), l, l, l);
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
	}
}
