/*
 * Inflatable from layouts through its (Context, AttributeSet) constructor, and adds no behaviour
 * to TextView.
 */
package com.telmeLix.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The native ad rows' text.
 */
public class AutoResizeTextView extends TextView {

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
