package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmeLix.customComponents.ScratchView;
import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

/**
 * The colour splash as a user does it, from its start-menu tile and gallery: a striped
 * red/green/blue photo opens gray, finger strokes bring the colour back, the eraser makes it gray
 * again, undo and redo, a filter, a new format, Finish; the pixels on screen and of the picture
 * are checked.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	static final int RED_GRAY = 0xff363636, GREEN_GRAY = 0xffb6b6b6, BLUE_GRAY = 0xff121212;
	ColorSplashActivity editor;
	ScratchView area;

	@Before
	public void setUp() {
		AppFlow.grantStorage();
		Constants.reload(RuntimeEnvironment.getApplication());
		TelmeLix.resetToDefaults();
		TelmeLix.isDialogUp = false;
		StartActivity.STILL_ALIVE = true;
		// the gallery loads its grid in an AsyncTask: run it in place
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * A photo of red, green and blue stripes on the device; the start menu's colour splash tile,
	 * the photo tapped in its gallery, and the editor that opens.
	 */
	void open(int w, int h) throws Exception {
		AppFlow.photo("splash", w, h, Color.RED, Color.GREEN, Color.BLUE);
		Activity begin = Robolectric.buildActivity(BeginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Activity menu = AppFlow.next(begin).get();
		ArrayList<View> tiles = new ArrayList<View>();
		collect(menu.findViewById(R.id.optionsGridView), tiles, -1);
		for (View tile : tiles)
			if (Integer.valueOf(5).equals(tile.getTag()))
				tile.performClick();
		AppFlow.idle();
		Activity gallery = AppFlow.next(menu).get();
		assertEquals(ColorSplashGallery.class, gallery.getClass());
		ArrayList<View> cells = new ArrayList<View>();
		collect(gallery.findViewById(R.id.gridGallery), cells, R.id.pickPhotoThumb);
		((View) cells.get(0).getParent()).performClick();
		AppFlow.idle();
		ActivityController<ColorSplashActivity> controller = AppFlow.next(gallery);
		controller.windowFocusChanged(true);
		AppFlow.idle();
		editor = controller.get();
		area = editor.findViewById(R.id.scratchArea);
	}

	/** Draws the window as a screen frame would, and gives the picture's part of it. */
	Bitmap frame() {
		View root = editor.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		View picture = EditorActivity.centerContainer;
		int[] at = new int[2];
		picture.getLocationInWindow(at);
		return Bitmap.createBitmap(screen, at[0], at[1], picture.getWidth(), picture.getHeight());
	}

	/** A finger stroke at height y from x0 to x1 (in the picture), a screen frame before each event. */
	void line(float y, float x0, float x1) {
		View root = editor.getWindow().getDecorView();
		int[] at = new int[2];
		EditorActivity.centerContainer.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		for (float x = x0; x <= x1; x += 20) {
			int action = x == x0 ? MotionEvent.ACTION_DOWN : x + 20 > x1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + (long) (x - x0), action, at[0] + x, at[1] + y, 0);
			frame();
			root.dispatchTouchEvent(e);
			e.recycle();
			AppFlow.idle();
		}
	}

	/** Taps a footer button by its click id. */
	void tap(int clickId, boolean main) {
		editor.getImageViewByTypeInTag(clickId, main).performClick();
		AppFlow.idle();
	}

	/** Picks the index-th item of the open picker. */
	void choose(int index) {
		ArrayList<View> items = new ArrayList<View>();
		collect(editor.dialog.findViewById(R.id.dialogGridView), items, R.id.imgQueue);
		items.get(index).performClick();
		AppFlow.idle();
		assertFalse(editor.dialog.isShowing());
	}

	/** The views with the id inside view (all of them for -1), in order. */
	static void collect(View view, ArrayList<View> found, int id) {
		if (id == -1 || view.getId() == id)
			found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), found, id);
	}

	static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void paintEraseAndFinish() throws Exception {
		open(300, 300);
		View tutorial = editor.findViewById(R.id.tutorial);
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		tutorial.performClick();
		assertEquals(View.GONE, tutorial.getVisibility());
		assertFalse(TelmeLix.DISPLAY_COLOR_SPLASH_TUTORIAL);

		Bitmap gray = frame();
		assertEquals(RED_GRAY, gray.getPixel(50, 100));
		assertEquals(GREEN_GRAY, gray.getPixel(160, 100));

		// the thickest brush (a 12th of the width: 25 px at 320) across red and green
		tap(TelmeLix.SPLASH_DRAW, false);
		choose(4);
		line(100, 20, 220);
		// the thinnest eraser (3 px) back over the red part
		tap(TelmeLix.SPLASH_ERASE, false);
		choose(0);
		line(100, 0, 120);

		editor.findViewById(R.id.buttonFinish).performClick();
		AppFlow.idle();
		assertEquals(FinishActivity.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		Bitmap picture = TelmeLix.finishBitmap;
		assertEquals(Color.RED, picture.getPixel(50, 108));
		assertEquals(Color.RED, picture.getPixel(50, 104));
		assertEquals(RED_GRAY, picture.getPixel(50, 100));
		assertEquals(Color.GREEN, picture.getPixel(160, 100));
		assertEquals(RED_GRAY, picture.getPixel(50, 80));
		assertEquals(RED_GRAY, picture.getPixel(50, 120));
		assertEquals(GREEN_GRAY, picture.getPixel(160, 40));
		assertEquals(BLUE_GRAY, picture.getPixel(280, 100));
	}

	@Test
	public void undoAndRedo() throws Exception {
		TelmeLix.DISPLAY_COLOR_SPLASH_TUTORIAL = false;
		open(300, 300);
		ImageView undo = editor.getImageViewByTypeInTag(TelmeLix.SPLASH_UNDO, false);
		ImageView redo = editor.getImageViewByTypeInTag(TelmeLix.SPLASH_REDO, false);
		assertEquals(R.drawable.icon_undo_button_disabled, icon(undo));
		assertEquals(R.drawable.icon_redo_button_disabled, icon(redo));

		// the brush as it starts, then the eraser over the middle of its stroke
		line(100, 20, 120);
		tap(TelmeLix.SPLASH_ERASE, false);
		choose(2);
		line(100, 40, 100);
		assertEquals(RED_GRAY, frame().getPixel(60, 100));

		// undo takes back the erase, then the brush; the eraser stays the tool
		tap(TelmeLix.SPLASH_UNDO, false);
		assertEquals(Color.RED, frame().getPixel(60, 100));
		assertEquals(R.drawable.icon_redo_button, icon(redo));
		tap(TelmeLix.SPLASH_UNDO, false);
		assertEquals(RED_GRAY, frame().getPixel(60, 100));
		assertEquals(R.drawable.icon_undo_button_disabled, icon(undo));
		assertTrue(area.eraser);
		tap(TelmeLix.SPLASH_UNDO, false);

		// redo replays them in order
		tap(TelmeLix.SPLASH_REDO, false);
		assertEquals(Color.RED, frame().getPixel(60, 100));
		assertEquals(R.drawable.icon_undo_button, icon(undo));
		tap(TelmeLix.SPLASH_REDO, false);
		assertEquals(RED_GRAY, frame().getPixel(60, 100));
		assertEquals(Color.RED, frame().getPixel(30, 100));
		assertEquals(R.drawable.icon_redo_button_disabled, icon(redo));

		// a new stroke drops what is left to redo: the erase stays undone
		tap(TelmeLix.SPLASH_UNDO, false);
		tap(TelmeLix.SPLASH_DRAW, false);
		choose(1);
		line(200, 20, 120);
		tap(TelmeLix.SPLASH_REDO, false);
		Bitmap picture = frame();
		assertEquals(Color.RED, picture.getPixel(60, 200));
		assertEquals(Color.RED, picture.getPixel(60, 100));
	}

	@Test
	public void filterAndAspect() throws Exception {
		TelmeLix.DISPLAY_COLOR_SPLASH_TUTORIAL = false;
		// a 4:3 photo opens at 4:3: 320 x 240
		open(400, 300);
		assertEquals(240, EditorActivity.centerContainer.getHeight());
		line(100, 20, 220);

		// the filter works on the colour layer, each one on the photo as it came
		tap(TelmeLix.SPLASH_FILTER, false);
		choose(1);
		assertEquals(RED_GRAY, frame().getPixel(50, 100));
		tap(TelmeLix.SPLASH_FILTER, false);
		choose(2);
		Bitmap blurred = frame();
		assertEquals(Color.RED, blurred.getPixel(50, 100));
		int edge = blurred.getPixel(106, 100);
		assertTrue(Integer.toHexString(edge), Color.red(edge) > 0 && Color.green(edge) > 0);
		assertEquals(RED_GRAY, blurred.getPixel(50, 60));

		// a square format covers it: the picture and the strokes grow by 4/3, gray to the bottom
		tap(TelmeLix.FORMAT, true);
		tap(TelmeLix.ASPECT, false);
		choose(0);
		assertEquals(320, EditorActivity.centerContainer.getHeight());
		Bitmap square = frame();
		assertEquals(Color.RED, square.getPixel(50, 133));
		assertEquals(RED_GRAY, square.getPixel(50, 100));
		assertEquals(RED_GRAY, square.getPixel(50, 310));
		assertEquals(GREEN_GRAY, square.getPixel(200, 310));
	}
}
