package com.telmeLix.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The container of a face swap canvas: a double tap on the canvas zooms it in around the tapped
 * point, the next double tap zooms it back.
 */
public class DoubleTapRelativeLayout extends RelativeLayout {
	/** How much a double tap enlarges the picture. */
	static final float ZOOM = 2;

	public DoubleTapRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Zooms in around the point (in this layout's coordinates), or back to the normal size. */
	public void zoom(boolean in, float x, float y) {
		// The pivot is set before the scale so the tapped point stays in place. At ZOOM 2, a point
		// 100 px from the pivot moves to 200 px from it.
		setPivotX(x);
		setPivotY(y);
		setScaleX(in ? ZOOM : 1);
		setScaleY(in ? ZOOM : 1);
	}
}
