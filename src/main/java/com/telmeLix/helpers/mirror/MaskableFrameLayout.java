package com.telmeLix.helpers.mirror;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaskableFrameLayout extends FrameLayout {

	public MaskableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMask(int drawableId) {
	}
}
