package com.telmeLix.helpers;

import android.content.Context;

public class FontItem {

	public FontItem(int index, String name, String file, Context context) {
	}
}
