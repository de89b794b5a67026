package com.telmeLix.helpers;

import android.content.Context;
import android.graphics.Typeface;

/**
 * A row of the font list: one of the built-in styles "normal", "bold" and "italic", or a font file
 * in the assets. index is its place after the three styles, -1 for a style.
 */
public class FontItem {
	public int index;
	public String name;
	public String file;
	public Typeface typeface;

	public FontItem(int index, String name, String file, Context context) {
		this.index = index;
		this.name = name;
		this.file = file;
		// The typeface is made once, when the row is built.
		this.typeface = getTypeface(context, file);
	}

	/** The typeface a text item is drawn in: a built-in style by name, else the asset font file. */
	public static Typeface getTypeface(Context context, String file) {
		// Compared with equals, so a null file falls through to the default typeface.
		if ("bold".equals(file)) {
			return Typeface.DEFAULT_BOLD;
		} else if ("italic".equals(file)) {
			return Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
		} else if (file == null || "normal".equals(file)) {
			return Typeface.DEFAULT;
		}
		// Any other name is a font file in the assets; createFromAsset throws when it is not
		// there.
		return Typeface.createFromAsset(context.getAssets(), file);
	}
}
