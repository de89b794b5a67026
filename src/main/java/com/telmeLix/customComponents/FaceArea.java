package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The face marking canvas: the photo is its background, and each face is marked by a marker of
 * the "face_select" shape (an opaque ellipse), added at the centre, then moved, pinched and turned
 * by touch, selected by a touch and deleted. Markers are drawn see-through, the selected one less
 * so.
 */
public class FaceArea extends DoubleTapArea {
	/** The photo the faces are marked on. */
	Bitmap bitmap;

	public FaceArea(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A marker: its geometry on the canvas is the face's. */
	public class Img extends WorkAreaView.Img {
		public Img(Bitmap b, Object characteristic) {
			super(b, 1, characteristic);
		}

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}

		public float getMaxX() {
			return maxX;
		}

		public float getMaxY() {
			return maxY;
		}

		public float getMinX() {
			return minX;
		}

		public float getMinY() {
			return minY;
		}
	}

	/** Adds a marker at the centre, half the canvas's size, and selects it. */
	public void addImage(Bitmap b, Object characteristic) {
		Img img = new Img(b, characteristic);
		// Half the canvas, keeping the marker's shape. A 200×100 marker on a 1000×800 canvas gets
		// scale min(2.5, 4) = 2.5.
		float scale = Math.min(getWidth() / 2f / img.width, getHeight() / 2f / img.height);
		img.setPos(getWidth() / 2f, getHeight() / 2f, scale, scale, 0);
		images.add(img);
		select(img);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (WorkAreaView.Img img : images) {
			// Each marker gets a layer of its own: alpha 160 of 255 when selected, 96 otherwise.
			canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), img == selected ? 160 : 96);
			img.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * The part of b (a picture of the canvas's size) under marker i, turned upright with the
	 * marker: a picture of the marker's size on the canvas.
	 */
	public Bitmap cropOnlyFace(Bitmap b, int i) {
		Img img = getImage(i);
		// At least 1 in each direction, because Bitmap.createBitmap throws on a zero width or
		// height.
		Bitmap face = Bitmap.createBitmap(Math.max(1, Math.round(img.width * img.scaleX)),
				Math.max(1, Math.round(img.height * img.scaleY)), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(face);
		// The steps apply to the picture in reverse. The marker's centre is moved to the origin,
		// the picture is turned back by the marker's angle, and the result is centred in face.
		canvas.translate(face.getWidth() / 2f, face.getHeight() / 2f);
		canvas.rotate(-img.angle);
		canvas.translate(-img.centerX, -img.centerY);
		canvas.drawBitmap(b, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		return face;
	}

	/** A picture of the canvas's size: marker i's shape opaque where it lies, the rest clear. */
	public Bitmap getBitmapMaskForImg(int i) {
		Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		// Drawn where the marker lies on the canvas. No layer alpha is applied here, so the shape
		// stays opaque.
		getImage(i).draw(new Canvas(mask));
		return mask;
	}

	@Override
	public Img getImage(int i) {
		// Every item must be a FaceArea.Img, as addImage adds them; any other kind throws
		// ClassCastException.
		return (Img) images.get(i);
	}

	public void setBitmap(Bitmap b) {
		bitmap = b;
	}
}
