/*
 * Holds face-swap state in one eagerly created instance: tutorial flags, background and final
 * images, and paired lists of face bitmaps and their properties. clearAllFaces releases those
 * lists, and getMaskBorder scans a mask for its first opaque block.
 */
package com.telmeLix.helpers.faceSwap;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;

public class FaceSwap
{
	public boolean showTutorial = true;
	public boolean showZoomTutorial = true;

	public int[] leftUpRightTop = new int[4];
	public Bitmap backgroundImage;
	public Bitmap finalImage;

	public ArrayList<Bitmap> allFaces;

	public ArrayList<FaceProperties> faceProperties;

	private static FaceSwap ourInstance = new FaceSwap();

	public static FaceSwap getInstance()
	{
		return ourInstance;
	}

	private FaceSwap()
	{
		allFaces = new ArrayList<>();
		faceProperties = new ArrayList<>();
	}

	/**
	 * Each non-null face bitmap is recycled before the list is emptied, so those bitmaps must not
	 * be drawn afterwards.
	 */
	public void clearAllFaces()
	{
		if (allFaces != null)
		{
			for (int i = 0; i < allFaces.size(); i++)
			{
				if (allFaces.get(i) != null)
				{
					allFaces.get(i).recycle();
				}
			}

			allFaces.clear();
		}

		if (faceProperties != null)
		{
			faceProperties.clear();
		}
	}

	/**
	 * Returns {left, top, right, bottom} of the first run of adjacent columns that hold a pixel
	 * with alpha above 0, and also keeps it in leftUpRightTop. Example: opaque pixels in columns
	 * 1–2, rows 2–3 give {1, 2, 3, 3}. A null mask gives all zeros.
	 */
	public int[] getMaskBorder(Bitmap mask)
	{
		leftUpRightTop = new int[4];

		if (mask == null)
		{
			return leftUpRightTop;
		}

		int w = mask.getWidth();
		int h = mask.getHeight();
		int top = h;
		int b = 0;
		boolean found = false;

		// store pixels
		int[] pixels = new int[w * h];

		// get pixels from mask
		mask.getPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());

		boolean isTransparent = true;

		// mask is width*height so is similar to new Point(x,y)
		for (int x = 0; x < w; x++)
		{
			for (int y1 = 0; y1 < h; y1++)
			{
				int color1 = pixels[y1 * w + x];

				int alpha1 = Color.alpha(color1);

				int threshold = 0;

				// alpha is an integer value that spans from 0 to 255.
				if (alpha1 > threshold)
				{
					// mask pixel is not transparent
					isTransparent = false;
					if (!found)
					{
						leftUpRightTop[0] = x;
						found = true;
					}
					if (y1 < top)
					{
						top = y1;
					}
					if (y1 > b)
					{
						b = y1;
					}
				}
			}

			// A column with opaque pixels resets the flag and keeps scanning. The first empty
			// column after the run ends the scan, so right is one past the last opaque column.
			if(!isTransparent)
			{
				isTransparent = true;
				continue;
			}
			else if (found)
			{

				leftUpRightTop[1] = top;
				leftUpRightTop[2] = x;
				leftUpRightTop[3] = b;

				return leftUpRightTop;
			}
		}

		// Reached when the run touches the last column (right is then w-1, inclusive) or no pixel
		// is opaque, which gives {0, h, w-1, 0}.
		leftUpRightTop[1] = top;
		leftUpRightTop[2] = w-1;
		leftUpRightTop[3] = b;

		return leftUpRightTop;
	}
}
