package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.telmeLix.customComponents.FaceArea;
import com.telmeLix.customComponents.SwapFaceArea;
import com.telmeLix.galleries.FaceSwapGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Face swap as a user does it: a photo picked in the face swap gallery, faces marked by touch,
 * swapped, shuffled and flipped, then edited and finished.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceSwapTest {
	/** The photo: two rows of four colour cells. */
	static final int[][] CELLS = { { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW },
			{ Color.CYAN, Color.MAGENTA, Color.WHITE, Color.BLACK } };

	@Before
	public void setUp() throws Exception {
		AppFlow.reset();
		Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		// Each cell is 100 x 100.
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 400; x++)
				photo.setPixel(x, y, CELLS[y / 100][x / 100]);
		AppFlow.save("faces", photo);
	}

	/** The face marking screen, reached from the start menu's face swap tile and the photo tapped. */
	SelectFacesActivity selectFaces() throws Exception {
		SelectFacesActivity select = AppFlow.open(AppFlow.gallery(FaceSwapGallery.class), 0);
		click(select, R.id.tutorial);
		assertEquals(View.GONE, select.findViewById(R.id.tutorial).getVisibility());
		return select;
	}

	static void click(Activity a, int id) {
		AppFlow.click(a.findViewById(id));
	}

	/** A finger put down at (x, y), moved by (dx, dy) in four steps and lifted. */
	void drag(View view, float x, float y, float dx, float dy) {
		// Four equal steps.
		AppFlow.drag(view, x, y, x + dx / 4, y + dy / 4, x + dx / 2, y + dy / 2, x + 3 * dx / 4, y + 3 * dy / 4, x + dx,
				y + dy);
	}

	/** Two fingers either side of (x, y), first d1 apart, then d2. */
	void pinch(View view, float x, float y, float d1, float d2) {
		// The first finger moves too, so both stay centred on x. Going from 40 to 30 apart scales
		// by 0.75.
		AppFlow.gesture(view, new float[] { x - d1 / 2, y }, new float[] { x - d1 / 2, y, x + d1 / 2, y },
				new float[] { x - d2 / 2, y, x + d2 / 2, y }, new float[] { x - d2 / 2, y });
	}

	/** Two taps at (x, y), a short while apart. */
	void doubleTap(View view, float x, float y) {
		// The empty step has no finger down; it is the gap between the taps.
		AppFlow.gesture(view, new float[] { x, y }, new float[0], new float[] { x, y });
	}

	/** Adds a marker (it comes at the centre) and drags it to (x, y). */
	void markFace(SelectFacesActivity select, float x, float y) {
		click(select, R.id.addFace);
		View area = select.findViewById(R.id.faceArea);
		drag(area, area.getWidth() / 2f, area.getHeight() / 2f, x - area.getWidth() / 2f, y - area.getHeight() / 2f);
	}

	static Bitmap shot(View view) {
		return AppFlow.frame(view);
	}

	/** The colour of the photo's cell under a point of the canvas, which shows the photo scaled. */
	static int photoAt(View area, float x, float y) {
		// Rows are halves of the height and columns quarters of the width. On an 800 x 400 canvas,
		// (500, 150) is CELLS[0][2].
		return CELLS[(int) (y * 2 / area.getHeight())][(int) (x * 4 / area.getWidth())];
	}

	/**
	 * The colours of a face's four quarters (top left, top right, bottom left, bottom right) as
	 * the picture shows it in the place given as {centre x, centre y, width, height}.
	 */
	static int[] quarters(Bitmap picture, float[] place) {
		int[] q = new int[4];
		// Samples sit a fifth of the size off the centre each way, inside the face but clear of
		// its middle lines. For a 100 px face centred at 200 they fall at x 180 and 220.
		for (int i = 0; i < 4; i++)
			q[i] = picture.getPixel((int) (place[0] + (i % 2 == 0 ? -1 : 1) * place[2] / 5),
					(int) (place[1] + (i < 2 ? -1 : 1) * place[3] / 5));
		return q;
	}

	/** The marker's place on the canvas: {centre x, centre y, width, height}. */
	static float[] place(FaceArea.Img marker) {
		// Width and height are multiplied by the scale a pinch set.
		return new float[] { marker.getCenterX(), marker.getCenterY(), marker.getWidth() * marker.getScaleX(),
				marker.getHeight() * marker.getScaleY() };
	}

	@Test
	public void twoMarkedFacesAreSwappedFlippedAndFinished() throws Exception {
		SelectFacesActivity select = selectFaces();
		FaceArea faceArea = (FaceArea) select.findViewById(R.id.faceArea);
		float w = faceArea.getWidth(), h = faceArea.getHeight();
		// The canvas has the photo's 2 : 1 shape.
		assertEquals(2 * h, w, 2);

		// A on the photo's left half, B on its right half, made smaller by a pinch
		markFace(select, w / 4, h / 2);
		markFace(select, 3 * w / 4, h / 2);
		pinch(faceArea, 3 * w / 4, h / 2, 40, 30);
		assertEquals(2, faceArea.getNumOfImages());
		float[] a = place(faceArea.getImage(0)), b = place(faceArea.getImage(1));
		assertEquals(w / 4, a[0], 1);
		assertEquals(3 * w / 4, b[0], 1);
		// B is 0.75 of A, the pinch's 30 / 40.
		assertEquals(0.75f * a[2], b[2], 1);

		click(select, R.id.next);
		SwapFacesActivity swap = AppFlow.shown(select);
		click(swap, R.id.tutorial);
		// Two faces allow only one swap, so shuffle is hidden; with three it shows.
		assertEquals(View.GONE, swap.findViewById(R.id.shuffle).getVisibility());
		SwapFaceArea swapArea = (SwapFaceArea) swap.findViewById(R.id.swapFaceArea);
		assertEquals(w, swapArea.getWidth(), 0);
		Bitmap swapped = shot(swapArea);
		int[] photoA = { CELLS[0][0], CELLS[0][1], CELLS[1][0], CELLS[1][1] };
		int[] photoB = { CELLS[0][2], CELLS[0][3], CELLS[1][2], CELLS[1][3] };
		// Each place shows the other face: B's cells at A's place, A's cells at B's.
		assertArrayEquals(photoB, quarters(swapped, a));
		assertArrayEquals(photoA, quarters(swapped, b));
		// B's place is smaller: beside it the photo shows, not the larger face A
		float besideX = b[0] + b[2] / 5, besideY = b[1] - b[3] * 0.6f;
		// 0.6 of B's height above its centre is outside B, whose half-height is 0.5. It would be
		// inside A drawn at A's own size (1 / 0.75 = 1.33 times B, half-height 0.67). The photo
		// showing there proves each face was scaled to its new place.
		assertEquals(photoAt(swapArea, besideX, besideY), swapped.getPixel((int) besideX, (int) besideY));

		// face B in A's place: flipped left to right, then top to bottom
		AppFlow.gesture(swapArea, new float[] { a[0], a[1] });
		// The tap selects the face shown at A's place, and the flips act on it.
		click(swap, R.id.flipX);
		// flipX swaps left and right quarters; flipY then swaps top and bottom. The face at B's
		// place is untouched.
		assertArrayEquals(new int[] { photoB[1], photoB[0], photoB[3], photoB[2] }, quarters(shot(swapArea), a));
		click(swap, R.id.flipY);
		int[] flipped = { photoB[3], photoB[2], photoB[1], photoB[0] };
		assertArrayEquals(flipped, quarters(shot(swapArea), a));
		assertArrayEquals(photoA, quarters(shot(swapArea), b));

		// the editor shows the swapped picture centred; Finish gives it
		click(swap, R.id.next);
		FaceSwapEditorActivity editor = AppFlow.shown(swap);
		Bitmap finish = AppFlow.finish(editor);
		// The finished picture is larger with the swapped picture centred, so every point shifts
		// by half the difference.
		float[] shift = { (finish.getWidth() - w) / 2, (finish.getHeight() - h) / 2 };
		assertArrayEquals(flipped, quarters(finish, new float[] { a[0] + shift[0], a[1] + shift[1], a[2], a[3] }));
		assertArrayEquals(photoA, quarters(finish, new float[] { b[0] + shift[0], b[1] + shift[1], b[2], b[3] }));
		// The photo's first and last cells sit at its corners, so the whole photo is inside.
		assertEquals(CELLS[0][0], finish.getPixel((int) (shift[0] + 2), (int) (shift[1] + 2)));
		assertEquals(CELLS[1][3], finish.getPixel((int) (shift[0] + w - 3), (int) (shift[1] + h - 3)));
	}

	@Test
	public void nextNeedsTwoFacesAndZoomsBackFirst() throws Exception {
		SelectFacesActivity select = selectFaces();
		FaceArea faceArea = (FaceArea) select.findViewById(R.id.faceArea);
		float w = faceArea.getWidth(), h = faceArea.getHeight();
		ImageView next = (ImageView) select.findViewById(R.id.next);

		// no face, then one: the message, shown once, and nothing started
		click(select, R.id.next);
		assertEquals(select.getString(R.string.min2FacesMessage), ShadowToast.getTextOfLatestToast());
		markFace(select, w / 4, h / 2);
		// With one face, next is drawn at alpha 127 of 255, and a second click adds no toast.
		assertEquals(127, next.getImageAlpha());
		click(select, R.id.next);
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(shadowOf(select).getNextStartedActivity());

		// a second face, and deleted again: the one added is the selected one
		click(select, R.id.addFace);
		assertEquals(255, next.getImageAlpha());
		// The added marker is the selected one, so delete removes it and leaves the face at w / 4.
		click(select, R.id.deleteFace);
		assertEquals(1, faceArea.getNumOfImages());
		assertEquals(w / 4, faceArea.getImage(0).getCenterX(), 1);
		assertEquals(127, next.getImageAlpha());
		click(select, R.id.next);
		assertNull(shadowOf(select).getNextStartedActivity());

		// a double tap zooms in on the tapped point; with two faces next first zooms back
		markFace(select, 3 * w / 4, h / 2);
		View container = select.findViewById(R.id.container);
		// The double tap scales the container 2 times about x = w / 2.
		doubleTap(faceArea, w / 2, h / 4);
		assertTrue(faceArea.isZoomed);
		assertEquals(2, container.getScaleX(), 0);
		assertEquals(w / 2, container.getPivotX(), 1);
		// With two faces, the first next only zooms back and starts nothing; the second starts the
		// swap screen.
		click(select, R.id.next);
		assertFalse(faceArea.isZoomed);
		assertEquals(1, container.getScaleX(), 0);
		assertNull(shadowOf(select).getNextStartedActivity());
		click(select, R.id.next);
		assertEquals(SwapFacesActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void threeFacesAreShuffledSoThatNoneStaysInItsPlace() throws Exception {
		SelectFacesActivity select = selectFaces();
		FaceArea faceArea = (FaceArea) select.findViewById(R.id.faceArea);
		float w = faceArea.getWidth(), h = faceArea.getHeight();
		// The centres of the canvas thirds.
		float[] xs = { w / 6, w / 2, 5 * w / 6 };
		float[][] places = new float[3][];
		Integer[] own = new Integer[3];
		for (int k = 0; k < 3; k++) {
			markFace(select, xs[k], h / 2);
			places[k] = place(faceArea.getImage(k));
			// Each face's top-left sample; the three must differ so each face can later be
			// recognised by it.
			own[k] = photoAt(faceArea, xs[k] - places[k][2] / 5, h / 2 - places[k][3] / 5);
		}
		assertEquals(3, new HashSet<Integer>(Arrays.asList(own)).size());

		click(select, R.id.next);
		SwapFacesActivity swap = AppFlow.shown(select);
		assertEquals(View.VISIBLE, swap.findViewById(R.id.shuffle).getVisibility());
		View swapArea = swap.findViewById(R.id.swapFaceArea);
		// each arrangement shows every face in another face's place; shuffling gives both such
		HashSet<String> seen = new HashSet<String>();
		// Three faces have exactly two arrangements with no face in its own place, the two
		// rotations. Up to 40 shuffles are allowed to see both.
		for (int tries = 0; tries < 40 && seen.size() < 2; tries++) {
			Bitmap shown = shot(swapArea);
			ArrayList<Integer> at = new ArrayList<Integer>();
			for (int k = 0; k < 3; k++) {
				at.add(quarters(shown, places[k])[0]);
				int face = Arrays.asList(own).indexOf(at.get(k));
				// indexOf finds the face by its colour; -1 or the face's own index fails.
				assertTrue(face >= 0 && face != k);
			}
			// No face is shown twice.
			assertEquals(3, new HashSet<Integer>(at).size());
			seen.add(at.toString());
			click(swap, R.id.shuffle);
		}
		assertEquals(2, seen.size());
	}
}
