package com.telmeLix.helpers.collage;

public class CollageHelper {
	public static int maskWidth, maskHeight;
	public static int[] pixels;
	public static boolean[] pixelsChecked;
}
