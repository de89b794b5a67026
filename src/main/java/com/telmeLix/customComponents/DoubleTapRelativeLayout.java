package com.telmeLix.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DoubleTapRelativeLayout extends RelativeLayout {

	public DoubleTapRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
