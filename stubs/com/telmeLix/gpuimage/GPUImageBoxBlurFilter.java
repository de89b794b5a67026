// Stand-in for the GPUImage library's box blur, computed on the CPU: each channel is averaged
// over a square of (2 * radius + 1) pixels, in a horizontal and then a vertical pass.
package com.telmeLix.gpuimage;

import android.graphics.Bitmap;

public class GPUImageBoxBlurFilter extends GPUImageFilter {
	/**
	 * Fixed at 4; the library's filter takes a settable blur size.
	 */
	private final int radius = 4;

	@Override
	protected Bitmap apply(Bitmap source) {
		int w = source.getWidth(), h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		pixels = pass(pass(pixels, w, h, 1, w), w, h, w, 1);
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
	}

	/** Averages along lines whose neighbours lie step apart; lines lie across apart. */
	private int[] pass(int[] in, int w, int h, int step, int across) {
		int[] out = new int[in.length];
		int length = step == 1 ? w : h, lines = step == 1 ? h : w;
		for (int line = 0; line < lines; line++) {
			int start = line * across;
			for (int i = 0; i < length; i++) {
				int[] sum = new int[4];
				int n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
					int p = in[start + k * step];
					for (int c = 0; c < 4; c++)
						sum[c] += (p >>> (c * 8)) & 0xFF;
				}
				int avg = 0;
				for (int c = 0; c < 4; c++)
					avg |= (sum[c] / n) << (c * 8);
				out[start + i * step] = avg;
			}
		}
		return out;
	}
}
