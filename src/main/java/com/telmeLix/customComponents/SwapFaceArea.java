package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.telmeLix.SwapFacesActivity;
import com.telmeLix.helpers.faceSwap.FaceProperties;

/**
 * The swap canvas: the photo is its background, and each cut-out face is drawn over another
 * face's place with that place's centre, size and angle. Faces are moved by touch as on
 * WorkAreaView and flipped by the screen.
 */
public class SwapFaceArea extends DoubleTapArea {
	/** The screen, given when it shuffles the faces. */
	SwapFacesActivity swapFacesActivity;

	public SwapFaceArea(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds b where place is (lookAtLastValues, set by the caller, is used up here), with place's
	 * flips, unflipped picture and path.
	 */
	public void addImage(Bitmap b, Img place, Object characteristic) {
		// The place super.addImage gives is overwritten at once by place's centre, scale and
		// angle; as type 1 the face is also counted as a photo in TelmeLix.
		super.addImage(b, 1, characteristic);
		Img img = getLastImage();
		img.setPos(place.centerX, place.centerY, place.scaleX, place.scaleY, place.angle);
		img.nativeBitmap = place.nativeBitmap;
		img.flipX = place.flipX;
		img.flipY = place.flipY;
		img.path = place.path;
	}

	/** Adds a copy of the face b at the place p, drawn at p's size and angle. */
	public void addImage(Bitmap b, FaceProperties p) {
		// A mutable copy, so later changes to the item's pixels leave b as it was. Unlike the
		// other addImage, this one counts nothing in TelmeLix.
		Img img = new Img(b.copy(b.getConfig(), true), 1, p);
		// Sized to the place's drawn size. For a place 200 wide at scale 1.5 and a face 100 wide,
		// scaleX is 200 * 1.5 / 100 = 3, so the face is drawn 300 wide.
		img.setPos(p.centerX, p.centerY, p.width * p.scaleX / img.width, p.height * p.scaleY / img.height, p.angle);
		images.add(img);
		invalidate();
	}

	public void selectLastImage() {
		selectLastImageByType(1);
	}

	public void setEditorActivity(SwapFacesActivity a) {
		swapFacesActivity = a;
	}
}
