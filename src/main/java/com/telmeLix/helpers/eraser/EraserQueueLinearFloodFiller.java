package com.telmeLix.helpers.eraser;

import android.graphics.Bitmap;

import java.util.ArrayDeque;

/**
 * Queue-based scanline flood fill for "select area": from the tapped point over the neighbouring
 * pixels whose red, green and blue each lie within the tolerance of the target colour. It reads
 * the picture from EraserController.pixels (floodWidth x floodHeight), marks what it visits in
 * EraserController.pixelsChecked and writes newColor into what at every filled pixel. bitmap and
 * result are not read: the caller puts what back into its bitmap.
 */
public class EraserQueueLinearFloodFiller {
	private final int[] pixels, what;
	private final boolean[] checked;
	private final int width, height, newColor;
	private final int targetRed, targetGreen, targetBlue;
	/**
	 * The default of 0 fills only pixels whose red, green and blue equal the target's exactly.
	 */
	private int tolerance;
	// each range is {left x, right x, y} of a filled row piece whose neighbours are still to see
	private final ArrayDeque<int[]> ranges = new ArrayDeque<int[]>();

	public EraserQueueLinearFloodFiller(Bitmap bitmap, Bitmap result, int targetColor, int newColor, int[] what) {
		// The arrays and sizes are taken at construction. EraserController must fill them first,
		// and what must hold floodWidth * floodHeight entries.
		this.pixels = EraserController.pixels;
		this.checked = EraserController.pixelsChecked;
		this.width = EraserController.floodWidth;
		this.height = EraserController.floodHeight;
		this.newColor = newColor;
		this.what = what;
		// Alpha is ignored: only red, green and blue take part in the match.
		targetRed = (targetColor >>> 16) & 0xFF;
		targetGreen = (targetColor >>> 8) & 0xFF;
		targetBlue = targetColor & 0xFF;
	}

	/** The largest difference per colour channel a pixel may have from the target colour. */
	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}

	/** Fills from (x, y); a point outside the picture fills nothing. */
	public void floodFill(int x, int y) {
		// A start pixel already checked or off-colour fills nothing.
		if (x < 0 || y < 0 || x >= width || y >= height || !fillable(y * width + x)) {
			return;
		}
		fillRow(x, y);
		// fillRow marks every pixel it fills, so no pixel is filled twice and the queue runs dry.
		while (!ranges.isEmpty()) {
			int[] range = ranges.poll();
			int row = range[2];
			for (int i = range[0]; i <= range[1]; i++) {
				if (row > 0 && fillable((row - 1) * width + i)) {
					fillRow(i, row - 1);
				}
				if (row < height - 1 && fillable((row + 1) * width + i)) {
					fillRow(i, row + 1);
				}
			}
		}
	}

	/** Fills the row piece through (x, y) as far left and right as the pixels allow. */
	private void fillRow(int x, int y) {
		int start = y * width;
		int left = x, right = x;
		// The piece grows left and right from x, stopping at a checked or off-colour pixel or at
		// the picture's edge.
		while (left > 0 && fillable(start + left - 1)) {
			left--;
		}
		while (right < width - 1 && fillable(start + right + 1)) {
			right++;
		}
		for (int i = start + left; i <= start + right; i++) {
			what[i] = newColor;
			// Marking here is what stops fillable from accepting the pixel again.
			checked[i] = true;
		}
		ranges.add(new int[]{left, right, y});
	}

	private boolean fillable(int index) {
		if (checked[index]) {
			return false;
		}
		int color = pixels[index];
		// Example: target red 100 with tolerance 10 accepts red 90 to 110, with green and blue
		// tested the same way.
		return Math.abs(((color >>> 16) & 0xFF) - targetRed) <= tolerance
				&& Math.abs(((color >>> 8) & 0xFF) - targetGreen) <= tolerance
				&& Math.abs((color & 0xFF) - targetBlue) <= tolerance;
	}
}
