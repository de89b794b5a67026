package com.telmeLix.helpers.collage;

/**
 * The chosen collage layout while its slots are looked for: the mask's size and pixels, and which
 * pixels are already handled. The size stays for the collage editor.
 */
public class CollageHelper {
	/**
	 * These are set together with pixels before any slot is looked for; pixels.length is maskWidth
	 * * maskHeight.
	 */
	public static int maskWidth, maskHeight;
	/** The mask's pixels, row by row (y * maskWidth + x). */
	public static int[] pixels;
	/** Set for each pixel that belongs to a slot found or to the frame. */
	public static boolean[] pixelsChecked;
}
