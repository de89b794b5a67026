package com.telmeLix.helpers.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.telmeLix.customComponents.WorkAreaView;

import java.util.ArrayList;

/**
 * The eraser editor's picture: the background photo, when one was picked, and the erased picture
 * over it, each an item that is dragged and pinched as on the editor's canvas. Items are drawn in
 * the order added, and a touch keeps the erased picture (the item without a path) on top. The
 * selection and places go into this class's statics, not WorkAreaView's, which belong to the
 * editor's canvas on the same screen.
 */
public class EraserArea extends WorkAreaView {
	/** Set by the editor; items are placed by addImage alone. */
	public static boolean firstInit, lookAtLastValues;
	/** Whether the item of currentImageId is selected. */
	public static boolean isImageSelected;
	/** The first item's place, as the editor keeps it. */
	public static float lastX, lastY, lastScaleX, lastScaleY, lastAngle;
	/** The id of the selected item. */
	public int currentImageId;
	/** The items as this class's Img: the very list WorkAreaView draws and moves. */
	@SuppressWarnings("unchecked")
	public ArrayList<Img> images = (ArrayList<Img>) (ArrayList<?>) super.images;
	/**
	 * The counter is per area, so ids start at 1 in every area.
	 */
	int lastId;

	public EraserArea(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** An item with the id the editor selects it by. */
	public class Img extends WorkAreaView.Img {
		/**
		 * Because ids start at 1, a currentImageId of 0 matches no item.
		 */
		public int id = ++lastId;

		Img(Bitmap b, int resourceType, Object characteristic) {
			super(b, resourceType, characteristic);
		}
	}

	/** Appends the photo at path, turned upright, covering the area: the new background. */
	public void addImage(String path, int type, Object characteristic) {
		// The photo is decoded for the container's size. A file that cannot be decoded adds
		// nothing.
		Bitmap b = decodePhoto(path, centerContainerWidth, centerContainerHeight);
		if (b != null) {
			Img img = new Img(b, type, characteristic);
			img.path = path;
			add(img, true);
		}
	}

	/** Appends the picture (the erased one) centred, as large as fits in the area. */
	@Override
	public boolean addImage(Bitmap b, int type, Object characteristic) {
		if (b == null) {
			return false;
		}
		add(new Img(b, type, characteristic), false);
		return true;
	}

	private void add(Img img, boolean cover) {
		// Example: a 1000x800 container and a 2000x1000 image give scaleX 0.5 and scaleY 0.8.
		// Cover uses 0.8 (1600x800); fit uses 0.5 (1000x500).
		float scaleX = centerContainerWidth / (float) img.width, scaleY = centerContainerHeight / (float) img.height;
		float scale = cover ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
		img.setPos(centerContainerWidth / 2f, centerContainerHeight / 2f, scale, scale, 0);
		images.add(img);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		// Items draw in list order. Moving a path-less first item to the end puts the erased
		// picture back on top after each touch, only when it sits at index 0.
		if (images.size() > 1 && images.get(0).path == null) {
			images.add(images.remove(0));
		}
		return handled;
	}

	@Override
	protected void followSelected() {
		// isImageSelected is static, so the selection flag is shared by every EraserArea.
		currentImageId = ((Img) super.getSelectedImage()).id;
		isImageSelected = true;
	}

	public void selectLastImage() {
		// With no items this does nothing.
		if (getLastImage() != null) {
			currentImageId = getLastImage().id;
			isImageSelected = true;
		}
	}

	@Override
	public Img getSelectedImage() {
		// This gives null when the flag is clear or no item still has currentImageId, for example
		// after it was removed.
		for (Img img : images) {
			if (isImageSelected && img.id == currentImageId) {
				return img;
			}
		}
		return null;
	}

	@Override
	public boolean isImageSelected() {
		return getSelectedImage() != null;
	}

	@Override
	public Img getLastImage() {
		return (Img) super.getLastImage();
	}
}
