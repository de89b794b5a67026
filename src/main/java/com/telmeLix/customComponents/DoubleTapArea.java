package com.telmeLix.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A canvas of the face swap screens (FaceArea, SwapFaceArea): its items are touched as on
 * WorkAreaView, and a double tap zooms its container in on the tapped point and back.
 */
public class DoubleTapArea extends WorkAreaView {
	/** Whether the container is zoomed in; the screens' next button zooms back first. */
	public boolean isZoomed;
	DoubleTapRelativeLayout container;
	float tapX, tapY;
	GestureDetector detector;

	public DoubleTapArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				tapX = e.getX();
				tapY = e.getY();
				doubleTapped();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event, and the items are then moved as on WorkAreaView.
		detector.onTouchEvent(event);
		super.onTouchEvent(event);
		// every touch is taken, also one on no item, so that a double tap anywhere is seen
		return true;
	}

	/** Zooms the container in on the last double tap, or back when it is zoomed. */
	public void doubleTapped() {
		// Flipped first, so the container is given the new state.
		isZoomed = !isZoomed;
		// setListener must have been called before the first double tap.
		container.zoom(isZoomed, tapX, tapY);
	}

	public void setListener(DoubleTapRelativeLayout l) {
		container = l;
	}

	/** Frees the items' pictures and empties the canvas. */
	public void unloadImages() {
		// Every item's bitmap is recycled, so none of them may be drawn after this.
		for (Img img : images) {
			img.b.recycle();
		}
		removeAllImages();
	}
}
