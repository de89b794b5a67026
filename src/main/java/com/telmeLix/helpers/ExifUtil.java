package com.telmeLix.helpers;

import android.content.Context;
import android.graphics.Bitmap;

public class ExifUtil {

	public static Bitmap rotateBitmap(Context context, String path, Bitmap bitmap) {
		return bitmap;
	}
}
