package com.telmeLix.helpers.pip;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.telmeLix.PipEditorActivity;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.gpuimage.GPUImage;

import java.util.ArrayList;

/**
 * A layer of picture in picture: the photo alone, covering the area it is given. The background
 * layer (backgroundView) covers the whole picture and stays still; the foreground layer covers the
 * frame's window and is dragged and pinched there. Its place never goes into WorkAreaView's
 * statics, which belong to the editor's canvas on the same screen.
 */
public class PipAreaView extends WorkAreaView {
	/** Set by the editor when it filters a photo in place; the photo keeps its place anyway. */
	public static boolean lookAtLastValues;
	public boolean backgroundView;

	public PipAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The photo, covering its area. */
	public class Img extends WorkAreaView.Img {
		Img(Bitmap b, String path) {
			super(b, 1, path);
			cover(centerContainerWidth, centerContainerHeight);
		}

		/** Puts the photo at path in its place, covering the area; the old unfiltered copy goes. */
		public void reloadImage(String path) {
			this.path = path;
			characteristic = path;
			nativeBitmap = null;
			setBitmap(decodePhoto(path, centerContainerWidth, centerContainerHeight));
			cover(centerContainerWidth, centerContainerHeight);
			invalidate();
		}
	}

	/** The background stays still; the foreground moves as WorkAreaView's items do. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The background never consumes a touch, so it cannot be dragged or pinched.
		return !backgroundView && super.onTouchEvent(event);
	}

	/**
	 * Left empty, so the foreground's place stays out of WorkAreaView's statics.
	 */
	@Override
	protected void followSelected() {
	}

	/**
	 * Adds the photos (one in practice) covering the area. The foreground takes the editor's
	 * foreground filter again, so a new frame keeps it.
	 */
	@Override
	public void init(ArrayList<String> paths, int[] grid) {
		for (String path : paths) {
			Bitmap b = decodePhoto(path, centerContainerWidth, centerContainerHeight);
			// A photo that cannot be decoded is skipped, so images may stay empty.
			if (b == null) {
				continue;
			}
			Img img = new Img(b, path);
			if (!backgroundView && PipEditorActivity.pip_filter != null) {
				GPUImage gpuImage = new GPUImage(getContext());
				gpuImage.setImage(b);
				gpuImage.setFilter(PipEditorActivity.pip_filter);
				// The unfiltered photo is kept in nativeBitmap and the filtered one is shown;
				// clearPiPAreaView recycles both.
				img.nativeBitmap = b;
				img.b = gpuImage.getBitmapWithFilterApplied();
			}
			images.add(img);
		}
		invalidate();
	}

	/** Takes the photos away and frees their bitmaps. */
	public void clearPiPAreaView() {
		for (WorkAreaView.Img img : images) {
			// Recycled before removal; nothing may draw these bitmaps afterwards.
			img.b.recycle();
			if (img.nativeBitmap != null) {
				img.nativeBitmap.recycle();
			}
		}
		removeAllImages();
	}

	@Override
	public Img getLastImage() {
		// The cast holds because init adds only this class's Img.
		return (Img) super.getLastImage();
	}

	@Override
	public Img getSelectedImage() {
		return (Img) super.getSelectedImage();
	}
}
