package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmeLix.customComponents.FaceArea;
import com.telmeLix.customComponents.SwapFaceArea;
import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.models.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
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

	/** The time of the next touch. */
	long time;

	@Before
	public void setUp() throws Exception {
		StartActivity.STILL_ALIVE = true;
		FaceSwap.getInstance().showTutorial = true;
		AppFlow.grantStorage();
		Constants.reload(RuntimeEnvironment.getApplication());
		TelmeLix.resetToDefaults();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		time = SystemClock.uptimeMillis();

		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 400; x++)
				photo.setPixel(x, y, CELLS[y / 100][x / 100]);
		try (FileOutputStream out = new FileOutputStream(new File(dir, "faces.png"))) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static ArrayList<View> all(View view, ArrayList<View> found) {
		found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all(((ViewGroup) view).getChildAt(i), found);
		return found;
	}

	/** Builds the screen the activity started and gives it the window focus, as Android does. */
	static Activity open(Activity from) throws Exception {
		ActivityController<Activity> controller = AppFlow.next(from);
		controller.windowFocusChanged(true);
		AppFlow.idle();
		return controller.get();
	}

	/** The face marking screen, reached from the start menu's face swap tile and the photo tapped. */
	SelectFacesActivity selectFaces() throws Exception {
		Activity begin = Robolectric.buildActivity(BeginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Activity menu = AppFlow.next(begin).get();
		for (View tile : all(menu.findViewById(R.id.optionsGridView), new ArrayList<View>()))
			if (Integer.valueOf(4).equals(tile.getTag()))
				tile.performClick();
		AppFlow.idle();
		Activity gallery = AppFlow.next(menu).get();
		assertEquals(FaceSwapGallery.class, gallery.getClass());
		for (View cell : all(gallery.findViewById(R.id.gridGallery), new ArrayList<View>()))
			if (cell.getId() == R.id.pickPhotoThumb)
				((View) cell.getParent()).performClick();
		AppFlow.idle();
		SelectFacesActivity select = (SelectFacesActivity) open(gallery);
		click(select, R.id.tutorial);
		assertEquals(View.GONE, select.findViewById(R.id.tutorial).getVisibility());
		return select;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppFlow.idle();
	}

	/** A touch on the screen at points given in the view's own coordinates. */
	void touch(View view, int action, float[]... points) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[0] + points[i][0];
			coords[i].y = at[1] + points[i][1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		time += 20;
		MotionEvent event = MotionEvent.obtain(time, time, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.getRootView().dispatchTouchEvent(event);
		AppFlow.idle();
	}

	/** A finger put down at (x, y), moved by (dx, dy) and lifted. */
	void drag(View view, float x, float y, float dx, float dy) {
		touch(view, MotionEvent.ACTION_DOWN, new float[] { x, y });
		for (int step = 1; step <= 4; step++)
			touch(view, MotionEvent.ACTION_MOVE, new float[] { x + dx * step / 4, y + dy * step / 4 });
		touch(view, MotionEvent.ACTION_UP, new float[] { x + dx, y + dy });
	}

	/** Two fingers either side of (x, y), first d1 apart, then d2. */
	void pinch(View view, float x, float y, float d1, float d2) {
		touch(view, MotionEvent.ACTION_DOWN, new float[] { x - d1 / 2, y });
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[] { x - d1 / 2, y }, new float[] { x + d1 / 2, y });
		touch(view, MotionEvent.ACTION_MOVE, new float[] { x - d2 / 2, y }, new float[] { x + d2 / 2, y });
		touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[] { x - d2 / 2, y }, new float[] { x + d2 / 2, y });
		touch(view, MotionEvent.ACTION_UP, new float[] { x - d2 / 2, y });
	}

	/** Two taps at (x, y), a short while apart. */
	void doubleTap(View view, float x, float y) {
		for (int tap = 0; tap < 2; tap++) {
			time += 60;
			touch(view, MotionEvent.ACTION_DOWN, new float[] { x, y });
			touch(view, MotionEvent.ACTION_UP, new float[] { x, y });
		}
	}

	/** Adds a marker (it comes at the centre) and drags it to (x, y). */
	void markFace(SelectFacesActivity select, float x, float y) {
		click(select, R.id.addFace);
		View area = select.findViewById(R.id.faceArea);
		drag(area, area.getWidth() / 2f, area.getHeight() / 2f, x - area.getWidth() / 2f, y - area.getHeight() / 2f);
	}

	static Bitmap shot(View view) {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	/** The colour of the photo's cell under a point of the canvas, which shows the photo scaled. */
	static int photoAt(View area, float x, float y) {
		return CELLS[(int) (y * 2 / area.getHeight())][(int) (x * 4 / area.getWidth())];
	}

	/**
	 * The colours of a face's four quarters (top left, top right, bottom left, bottom right) as
	 * the picture shows it in the place given as {centre x, centre y, width, height}.
	 */
	static int[] quarters(Bitmap picture, float[] place) {
		int[] q = new int[4];
		for (int i = 0; i < 4; i++)
			q[i] = picture.getPixel((int) (place[0] + (i % 2 == 0 ? -1 : 1) * place[2] / 5),
					(int) (place[1] + (i < 2 ? -1 : 1) * place[3] / 5));
		return q;
	}

	/** The marker's place on the canvas: {centre x, centre y, width, height}. */
	static float[] place(FaceArea.Img marker) {
		return new float[] { marker.getCenterX(), marker.getCenterY(), marker.getWidth() * marker.getScaleX(),
				marker.getHeight() * marker.getScaleY() };
	}

	@Test
	public void twoMarkedFacesAreSwappedFlippedAndFinished() throws Exception {
		SelectFacesActivity select = selectFaces();
		FaceArea faceArea = (FaceArea) select.findViewById(R.id.faceArea);
		float w = faceArea.getWidth(), h = faceArea.getHeight();
		assertEquals(2 * h, w, 2);

		// A on the photo's left half, B on its right half, made smaller by a pinch
		markFace(select, w / 4, h / 2);
		markFace(select, 3 * w / 4, h / 2);
		pinch(faceArea, 3 * w / 4, h / 2, 40, 30);
		assertEquals(2, faceArea.getNumOfImages());
		float[] a = place(faceArea.getImage(0)), b = place(faceArea.getImage(1));
		assertEquals(w / 4, a[0], 1);
		assertEquals(3 * w / 4, b[0], 1);
		assertEquals(0.75f * a[2], b[2], 1);

		click(select, R.id.next);
		SwapFacesActivity swap = (SwapFacesActivity) open(select);
		click(swap, R.id.tutorial);
		assertEquals(View.GONE, swap.findViewById(R.id.shuffle).getVisibility());
		SwapFaceArea swapArea = (SwapFaceArea) swap.findViewById(R.id.swapFaceArea);
		assertEquals(w, swapArea.getWidth(), 0);
		Bitmap swapped = shot(swapArea);
		int[] photoA = { CELLS[0][0], CELLS[0][1], CELLS[1][0], CELLS[1][1] };
		int[] photoB = { CELLS[0][2], CELLS[0][3], CELLS[1][2], CELLS[1][3] };
		assertArrayEquals(photoB, quarters(swapped, a));
		assertArrayEquals(photoA, quarters(swapped, b));
		// B's place is smaller: beside it the photo shows, not the larger face A
		float besideX = b[0] + b[2] / 5, besideY = b[1] - b[3] * 0.6f;
		assertEquals(photoAt(swapArea, besideX, besideY), swapped.getPixel((int) besideX, (int) besideY));

		// face B in A's place: flipped left to right, then top to bottom
		touch(swapArea, MotionEvent.ACTION_DOWN, new float[] { a[0], a[1] });
		touch(swapArea, MotionEvent.ACTION_UP, new float[] { a[0], a[1] });
		click(swap, R.id.flipX);
		assertArrayEquals(new int[] { photoB[1], photoB[0], photoB[3], photoB[2] }, quarters(shot(swapArea), a));
		click(swap, R.id.flipY);
		int[] flipped = { photoB[3], photoB[2], photoB[1], photoB[0] };
		assertArrayEquals(flipped, quarters(shot(swapArea), a));
		assertArrayEquals(photoA, quarters(shot(swapArea), b));

		// the editor shows the swapped picture centred; Finish gives it
		click(swap, R.id.next);
		FaceSwapEditorActivity editor = (FaceSwapEditorActivity) open(swap);
		click(editor, R.id.buttonFinish);
		assertEquals(FinishActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		Bitmap finish = TelmeLix.finishBitmap;
		float[] shift = { (finish.getWidth() - w) / 2, (finish.getHeight() - h) / 2 };
		assertArrayEquals(flipped, quarters(finish, new float[] { a[0] + shift[0], a[1] + shift[1], a[2], a[3] }));
		assertArrayEquals(photoA, quarters(finish, new float[] { b[0] + shift[0], b[1] + shift[1], b[2], b[3] }));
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
		assertEquals(127, next.getImageAlpha());
		click(select, R.id.next);
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(shadowOf(select).getNextStartedActivity());

		// a second face, and deleted again: the one added is the selected one
		click(select, R.id.addFace);
		assertEquals(255, next.getImageAlpha());
		click(select, R.id.deleteFace);
		assertEquals(1, faceArea.getNumOfImages());
		assertEquals(w / 4, faceArea.getImage(0).getCenterX(), 1);
		assertEquals(127, next.getImageAlpha());
		click(select, R.id.next);
		assertNull(shadowOf(select).getNextStartedActivity());

		// a double tap zooms in on the tapped point; with two faces next first zooms back
		markFace(select, 3 * w / 4, h / 2);
		View container = select.findViewById(R.id.container);
		doubleTap(faceArea, w / 2, h / 4);
		assertTrue(faceArea.isZoomed);
		assertEquals(2, container.getScaleX(), 0);
		assertEquals(w / 2, container.getPivotX(), 1);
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
		float[] xs = { w / 6, w / 2, 5 * w / 6 };
		float[][] places = new float[3][];
		Integer[] own = new Integer[3];
		for (int k = 0; k < 3; k++) {
			markFace(select, xs[k], h / 2);
			places[k] = place(faceArea.getImage(k));
			own[k] = photoAt(faceArea, xs[k] - places[k][2] / 5, h / 2 - places[k][3] / 5);
		}
		assertEquals(3, new HashSet<Integer>(Arrays.asList(own)).size());

		click(select, R.id.next);
		SwapFacesActivity swap = (SwapFacesActivity) open(select);
		assertEquals(View.VISIBLE, swap.findViewById(R.id.shuffle).getVisibility());
		View swapArea = swap.findViewById(R.id.swapFaceArea);
		// each arrangement shows every face in another face's place; shuffling gives both such
		HashSet<String> seen = new HashSet<String>();
		for (int tries = 0; tries < 40 && seen.size() < 2; tries++) {
			Bitmap shown = shot(swapArea);
			ArrayList<Integer> at = new ArrayList<Integer>();
			for (int k = 0; k < 3; k++) {
				at.add(quarters(shown, places[k])[0]);
				int face = Arrays.asList(own).indexOf(at.get(k));
				assertTrue(face >= 0 && face != k);
			}
			assertEquals(3, new HashSet<Integer>(at).size());
			seen.add(at.toString());
			click(swap, R.id.shuffle);
		}
		assertEquals(2, seen.size());
	}
}
