package com.telmeLix.helpers.pip;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.telmeLix.PipEditorActivity;

import java.util.ArrayList;

public class PipAreaView extends View {
	public ArrayList<Img> images = new ArrayList<Img>();

	public PipAreaView(Context context) {
		super(context);
	}

	public PipAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public class Img {
		public Bitmap b, nativeBitmap;
		public android.graphics.drawable.BitmapDrawable drawable;
		public String path;
		public int resourceType, filterPosition = -1, width, height, id;
		public boolean flipX, flipY;
		public float angle, centerX, centerY, scaleX, scaleY;

		public float getAngle() {
			return angle;
		}

		public float getCenterX() {
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public boolean isFlipX() {
			return flipX;
		}

		public boolean isFlipY() {
			return flipY;
		}

		public void reloadImage(String path) {
		}
	}

	public static boolean firstInit, lookAtLastValues, isImageSelected;
	public static float lastX, lastY, lastScaleX, lastScaleY, lastAngle;
	public int currentImageId, BLENDER_NUMBER;
	public boolean backgroundView;

	public void addImage(Bitmap b, int type, Object characteristic) {
	}

	public void addImage(String path, int type, Object characteristic) {
	}

	public void removeImage(Img img) {
	}

	public void removeLastImage() {
	}

	public void selectLastImage() {
	}

	public Img selectLastImageByType(int type) {
		return null;
	}

	public void setCenterContainerHeight(int h) {
	}

	public void setCenterContainerWidth(int w) {
	}

	public void setHeight(int h) {
	}

	public void setWidth(int w) {
	}

	public void setFinalMask(Bitmap mask) {
	}

	public void clearWorkArea() {
	}

	public void clearPiPAreaView() {
	}

	public void init(ArrayList<String> paths, int[] grid) {
	}

	public void setEditorActivity(PipEditorActivity a) {
	}

	public Img getLastImage() {
		return null;
	}

	public Img getSelectedImage() {
		return null;
	}

	public boolean isImageSelected() {
		return false;
	}

	public void removeAllImages() {
	}
}
