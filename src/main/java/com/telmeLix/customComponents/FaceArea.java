package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public class FaceArea extends View {
	public boolean isZoomed;

	public FaceArea(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public class Img {
		public float getAngle() {
			return 0;
		}

		public float getCenterX() {
			return 0;
		}

		public float getCenterY() {
			return 0;
		}

		public int getHeight() {
			return 0;
		}

		public int getWidth() {
			return 0;
		}

		public float getMaxX() {
			return 0;
		}

		public float getMaxY() {
			return 0;
		}

		public float getMinX() {
			return 0;
		}

		public float getMinY() {
			return 0;
		}

		public float getScaleX() {
			return 0;
		}

		public float getScaleY() {
			return 0;
		}
	}

	public void addImage(Bitmap b, Object characteristic) {
	}

	public Bitmap cropOnlyFace(Bitmap b, int i) {
		return null;
	}

	public void doubleTapped() {
	}

	public Bitmap getBitmapMaskForImg(int i) {
		return null;
	}

	public Img getImage(int i) {
		return null;
	}

	public int getNumOfImages() {
		return 0;
	}

	public void removeSelected() {
	}

	public void setBitmap(Bitmap b) {
	}

	public void setListener(DoubleTapRelativeLayout l) {
	}

	public void unloadImages() {
	}
}
