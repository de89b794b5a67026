package com.telmeLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.helpers.eraser.EraserView;
import com.telmeLix.models.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;

/**
 * The background eraser as a user meets it: a photo of white | red | white | blue | white stripes
 * (the subject red and blue on a plain white ground) picked in the eraser's gallery, erased on a
 * 320 x 128 view (stripes 64 px wide), and put on a new background.
 */
@RunWith(RobolectricTestRunner.class)
public class EraserTest {
	Application app;
	EraseBackgroundActivity eraser;
	EraserView view;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppFlow.grantStorage();
		AppFlow.photo("subject", 250, 100, Color.WHITE, Color.RED, Color.WHITE, Color.BLUE, Color.WHITE);
		Constants.reload(app);
		TelmeLix.resetToDefaults();
		TelmeLix.CURRENT_BGD_ERASE_STROKE = 10;
		WorkAreaView.DRAW_MODE = false;
		EraserController.CLICKED_ON_EDIT = false;
		EraserController.BACK_FROM_EDIT = false;
		// the gallery's and the pickers' loads (AsyncTasks) run in place
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// the start menu's background-eraser tile, then the photo in its gallery
		Activity menu = AppFlow.next(Robolectric.buildActivity(BeginActivity.class).setup().get()).get();
		for (View tile : all(menu.findViewById(R.id.optionsGridView), new ArrayList<View>()))
			if (Integer.valueOf(7).equals(tile.getTag()))
				tile.performClick();
		AppFlow.idle();
		Activity gallery = AppFlow.next(menu).get();
		assertEquals(BgdEraserGallery.class, gallery.getClass());
		pick(gallery, 0);
		ActivityController<EraseBackgroundActivity> controller = AppFlow.next(gallery);
		controller.windowFocusChanged(true);
		AppFlow.idle();
		eraser = controller.get();
		view = (EraserView) eraser.findViewById(R.id.eraserView);
		shown();
	}

	/** The view and every view inside it. */
	static ArrayList<View> all(View view, ArrayList<View> found) {
		found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all(((ViewGroup) view).getChildAt(i), found);
		return found;
	}

	/** Taps the gallery grid's cell i: its tiles first, then the photos, newest first. */
	static void pick(Activity gallery, int i) {
		ArrayList<View> cells = new ArrayList<View>();
		for (View view : all(gallery.findViewById(R.id.gridGallery), new ArrayList<View>()))
			if (view.getId() == R.id.pickPhotoThumb)
				cells.add((View) view.getParent());
		cells.get(i).performClick();
		AppFlow.idle();
	}

	/** What the eraser view shows now (drawn as a frame of the screen). */
	Bitmap shown() {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	/** One finger on the target along the points x0, y0, x1, y1...; a frame is shown after each step. */
	void stroke(View target, float... xy) {
		long t = SystemClock.uptimeMillis();
		int n = xy.length / 2;
		for (int i = 0; i <= n; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			int p = Math.min(i, n - 1);
			target.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xy[2 * p], xy[2 * p + 1], 0));
			shown();
		}
		AppFlow.idle();
	}

	void click(int id) {
		eraser.findViewById(id).performClick();
		AppFlow.idle();
	}

	/** The alpha of what the eraser view shows at each point (x, y, x, y...): 0 erased, 255 kept. */
	void assertShown(int alpha, float... xy) {
		Bitmap b = shown();
		for (int i = 0; i < xy.length; i += 2)
			assertEquals("alpha at " + xy[i] + ", " + xy[i + 1], alpha, Color.alpha(b.getPixel((int) xy[i], (int) xy[i + 1])));
	}

	/** Next: the gallery of backgrounds it opens. */
	Activity next() throws Exception {
		click(R.id.next);
		return AppFlow.next(eraser).get();
	}

	/** Chooses item i of the colours or patterns the gallery's tile opened, as Android hands it back. */
	static void choose(Activity gallery, int i) {
		ShadowActivity.IntentForResult request = shadowOf(gallery).getNextStartedActivityForResult();
		ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class, request.intent).setup();
		controller.windowFocusChanged(true);
		AppFlow.idle();
		ArrayList<View> items = new ArrayList<View>();
		for (View view : all(controller.get().findViewById(R.id.dialogGridView), new ArrayList<View>()))
			if (view.getId() == R.id.imgQueue)
				items.add(view);
		items.get(i).performClick();
		shadowOf(gallery).receiveResult(request.intent, shadowOf(controller.get()).getResultCode(), null);
		AppFlow.idle();
	}

	/** The editor the gallery opened, as shown. */
	static EraserEditorActivity editor(Activity gallery) throws Exception {
		ActivityController<EraserEditorActivity> controller = AppFlow.next(gallery);
		controller.windowFocusChanged(true);
		AppFlow.idle();
		return controller.get();
	}

	/** Finish: the finished picture. */
	static Bitmap finish(EraserEditorActivity editor) {
		editor.findViewById(R.id.buttonFinish).performClick();
		AppFlow.idle();
		return TelmeLix.finishBitmap;
	}

	/**
	 * The pixel of the finished picture at the point (x, y) of the eraser view: the cut-out is as
	 * wide as the picture, in its middle.
	 */
	static int at(Bitmap picture, int x, int y) {
		return picture.getPixel(x, picture.getHeight() / 2 - 64 + y);
	}

	@Test
	public void aColourChosenAfterNextShowsWhereTheBackgroundWasErased() throws Exception {
		click(R.id.colorFill);
		stroke(view, 160, 60);
		Activity gallery = next();
		// no background, a colour, a pattern, then the photos
		pick(gallery, 1);
		choose(gallery, 8);
		Bitmap picture = finish(editor(gallery));
		int colour = Color.parseColor("#" + Constants.getInstance(app).getColors().get(8));
		assertEquals(colour, at(picture, 30, 60));
		assertEquals(colour, at(picture, 290, 60));
		assertEquals(Color.RED, at(picture, 96, 60));
		assertEquals(Color.BLUE, at(picture, 224, 60));
		assertEquals(colour, picture.getPixel(5, 5));
	}

	@Test
	public void noBackgroundAPatternOrAMovablePhotoGoUnderTheCutOut() throws Exception {
		click(R.id.colorFill);
		stroke(view, 160, 60);
		String ground = AppFlow.photo("ground", 40, 40, Color.GREEN);
		new File(ground).setLastModified(System.currentTimeMillis() + 60000);

		Activity gallery = next();
		pick(gallery, 0);
		Bitmap picture = finish(editor(gallery));
		assertEquals(Color.TRANSPARENT, at(picture, 30, 60));
		assertEquals(Color.RED, at(picture, 96, 60));

		gallery = next();
		pick(gallery, 2);
		choose(gallery, 0);
		picture = finish(editor(gallery));
		int pixel = at(picture, 30, 60);
		assertTrue(Integer.toHexString(pixel), pixel == 0xFFFF5722 || pixel == 0xFFFFC107);
		assertEquals(Color.RED, at(picture, 96, 60));

		gallery = next();
		pick(gallery, 3);
		EraserEditorActivity editor = editor(gallery);
		// the cut-out dragged 50 px down, then the photo (touched outside it) 100 px right
		View area = EditorActivity.centerContainer;
		int top = area.getHeight() / 2 - 64;
		stroke(area, 96, top + 60, 96, top + 110);
		stroke(area, 160, 5, 260, 5);
		picture = finish(editor);
		assertEquals(Color.RED, at(picture, 96, 110));
		assertEquals(Color.BLUE, at(picture, 224, 110));
		assertEquals(Color.GREEN, at(picture, 160, 110));
		assertEquals(Color.GREEN, picture.getPixel(200, 5));
		assertEquals(Color.TRANSPARENT, picture.getPixel(50, 5));
	}

	@Test
	public void theBrushErasesAndRestoresWithItsWidthAndOffset() {
		((SeekBar) eraser.findViewById(R.id.widthSeekBar)).setProgress(20);
		assertEquals(20f, view.getScratchWidth(), 0);

		click(R.id.erase);
		stroke(view, 10, 40, 100, 40, 200, 40, 310, 40);
		assertShown(0, 20, 40, 96, 40, 240, 40, 96, 32);
		assertShown(255, 96, 25, 96, 55, 20, 80);

		// restore brings the picture back where it is drawn, the rest stays erased
		click(R.id.reverseErase);
		stroke(view, 70, 40, 100, 40, 120, 40);
		assertEquals(Color.RED, shown().getPixel(96, 40));
		assertShown(0, 20, 40, 200, 40);

		// the offset slider draws above the finger: 3/4 of the way is 100 px up
		click(R.id.erase);
		((SeekBar) eraser.findViewById(R.id.offsetSeekBar)).setProgress(75);
		stroke(view, 10, 110, 160, 110, 310, 110);
		assertShown(0, 20, 10, 160, 10);
		assertShown(255, 20, 110, 160, 110);

		// each stroke is a step of undo and redo
		click(R.id.undo);
		assertShown(255, 160, 10);
		click(R.id.undo);
		assertShown(0, 96, 40);
		click(R.id.redo);
		assertShown(255, 96, 40);
		click(R.id.redo);
		assertShown(0, 160, 10);
	}

	@Test
	public void selectAreaClearsTheTappedRegionAndSelectColourTheColourEverywhere() {
		click(R.id.colorFill);
		stroke(view, 160, 60);
		assertShown(0, 30, 60, 160, 60, 290, 60);
		assertShown(255, 96, 60, 224, 60);
		click(R.id.undo);
		assertShown(255, 30, 60, 160, 60, 290, 60);

		// only the white stripe tapped goes, not the white beyond the subject
		click(R.id.floodFill);
		stroke(view, 30, 60);
		assertShown(0, 2, 2, 30, 60, 60, 120);
		assertShown(255, 96, 60, 160, 60, 290, 60);

		// undo and redo step back and forth through the fills
		click(R.id.colorFill);
		stroke(view, 224, 60);
		assertShown(0, 224, 60, 30, 60);
		click(R.id.undo);
		assertShown(255, 224, 60);
		assertShown(0, 30, 60);
		click(R.id.undo);
		assertShown(255, 30, 60, 224, 60);
		click(R.id.redo);
		assertShown(0, 30, 60);
		assertShown(255, 224, 60);
		click(R.id.redo);
		assertShown(0, 30, 60, 224, 60);
		assertShown(255, 96, 60, 160, 60);
	}
}
