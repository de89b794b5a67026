package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.telmeLix.SwapFacesActivity;
import com.telmeLix.helpers.faceSwap.FaceProperties;

public class SwapFaceArea extends View {
	public boolean isZoomed;

	public SwapFaceArea(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public class Img {
		public Bitmap b, nativeBitmap;
		public Object characteristic;
		public boolean flipX, flipY;
		public String path;
	}

	public void addImage(Bitmap b, Img place, Object characteristic) {
	}

	public void removeImage(Img img) {
	}

	public void addImage(Bitmap b, FaceProperties p) {
	}

	public void doubleTapped() {
	}

	public Img getSelectedImage() {
		return null;
	}

	public boolean isImageSelected() {
		return false;
	}

	public void removeAllImages() {
	}

	public void selectLastImage() {
	}

	public void setEditorActivity(SwapFacesActivity a) {
	}

	public void setListener(DoubleTapRelativeLayout l) {
	}

	public void unloadImages() {
	}
}
