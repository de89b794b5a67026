package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.telmeLix.EditorActivity;
import com.telmeLix.helpers.Frame;

import java.util.ArrayList;

public class WorkAreaView extends View {
	public static boolean DRAW_MODE = false;
	public static boolean lookAtLastValues = false;
	public static float lastX, lastY, lastScaleX, lastScaleY, lastAngle;
	public static boolean isFirstText = true;
	public static boolean firstInit = true;
	public static boolean firstCanvasInit = true;
	public static boolean isImageSelected = false;

	public ArrayList<Img> images = new ArrayList<Img>();
	public Img frame;
	public Canvas mCanvas;
	public boolean eraser;
	public ArrayList<Path> paths = new ArrayList<Path>();
	public ArrayList<Paint> paints = new ArrayList<Paint>();
	public ArrayList<Path> undonePaths = new ArrayList<Path>();
	public ArrayList<Paint> undonePaints = new ArrayList<Paint>();

	public WorkAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnSelectInterface {
		void onSelectImage(int resourceType);
	}

	public class Img {
		public Bitmap b, nativeBitmap;
		public int resourceType;
		public Object characteristic;
		public String path;
		public boolean flipX, flipY;
		public int filterPosition = -1;
		public float angle, centerX, centerY, scaleX, scaleY, minX, maxX, minY, maxY;
		public int width, height;

		public void draw(Canvas canvas) {
		}

		public void setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
		}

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
	}

	public void changeImageAt(int i, Img img) {
	}

	public void removeImage(Img img) {
	}

	public boolean addImage(Bitmap b, int type, Object characteristic) {
		return false;
	}

	public void addFrame(Frame f) {
	}

	public void clearWorkArea() {
	}

	public int countImagesByType(int type) {
		return 0;
	}

	public Img getImage(int i) {
		return null;
	}

	public Img getLastImage() {
		return null;
	}

	public Img getLastImageByType(int type) {
		return null;
	}

	public int getNumOfImages() {
		return 0;
	}

	public Img getSelectedImage() {
		return null;
	}

	public void init(ArrayList<String> paths, int[] grid) {
	}

	public boolean isImageSelected() {
		return false;
	}

	public void loadImages(Object o) {
	}

	public void makeBitmapByText(String text, int opacity, int color, String font, int outlineColor,
			int outlineOpacity, float outlineWidth, boolean b) {
	}

	public void onClickRedo() {
	}

	public void onClickUndo() {
	}

	public void removeAllImages() {
	}

	public void removeLastImage() {
	}

	public void removeLastImageByType(int type) {
	}

	public void removeSelected() {
	}

	public Img selectLastImageByType(int type) {
		return null;
	}

	public void setCenterContainerHeight(int h) {
	}

	public void setCenterContainerWidth(int w) {
	}

	public void setDraw() {
	}

	public void setEditorActivity(EditorActivity e) {
	}

	public void setListener(OnSelectInterface l) {
	}
}
