/*
 * Keeps eraser state in static flags, sizes and pixel arrays that every caller shares, plus one
 * lazily created instance whose only own field is erasedImage.
 */
package com.telmeLix.helpers.eraser;

import android.graphics.Bitmap;

public class EraserController
{

	public static boolean CLICKED_ON_EDIT = false;
	public static boolean BACK_FROM_EDIT = false;


	public Bitmap erasedImage;

	public static int CURRENT_SELECTED, CURRENT_BGD_SELECTED;
	public static int CURRENT_ERASER_TEXTURE;
	public static int floodWidth, floodHeight;
	public static int CURRENT_BACKGROUND;

	public static int[] pixels2;
	public static int[] pixels;
	public static boolean[] pixelsChecked;

	public static final int FIRST = 0, SECOND = 1;
	public static final int BGD_COLOR = 0, BGD_PATTERN = 1;
	public static final int NO_BGD = 2, IMAGE = 3;

	private static EraserController myInstance;

	private EraserController()
	{

	}

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static EraserController getMyInstance()
	{
		if (myInstance == null)
		{
			myInstance = new EraserController();
		}
		return myInstance;
	}

}
