package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.telmeLix.customComponents.ScratchView;
import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The colour splash as a user does it, from its start-menu tile and gallery: a striped
 * red/green/blue photo opens gray, finger strokes bring the colour back, the eraser makes it gray
 * again, undo and redo, a filter, a new format, Finish; the pixels on screen and of the picture
 * are checked.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * The grays that the red, green and blue stripes show where no colour has been brought back;
	 * the checks compare these exact values.
	 */
	static final int RED_GRAY = 0xff363636, GREEN_GRAY = 0xffb6b6b6, BLUE_GRAY = 0xff121212;
	ColorSplashActivity editor;
	ScratchView area;

	@Before
	public void setUp() {
		AppFlow.reset();
	}

	/**
	 * A photo of red, green and blue stripes on the device; the start menu's colour splash tile,
	 * the photo tapped in its gallery, and the editor that opens.
	 */
	void open(int w, int h) throws Exception {
		AppFlow.photo("splash", w, h, Color.RED, Color.GREEN, Color.BLUE);
		editor = AppFlow.open(AppFlow.gallery(ColorSplashGallery.class), 0);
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
		// createBitmap throws IllegalArgumentException if the picture reaches past the drawn
		// window.
		return Bitmap.createBitmap(screen, at[0], at[1], picture.getWidth(), picture.getHeight());
	}

	/** A finger stroke at height y from x0 to x1 (in the picture), in steps of 20 px. */
	void line(float y, float x0, float x1) {
		// The cast applies before the integer division: 20 to 220 gives 200 / 20 + 1 = 11 points.
		// An x1 that is 20 to 39 below x0 gives none, and 40 or more below throws
		// NegativeArraySizeException.
		float[] xy = new float[2 * ((int) (x1 - x0) / 20 + 1)];
		for (int i = 0; i < xy.length / 2; i++) {
			xy[2 * i] = x0 + 20 * i;
			xy[2 * i + 1] = y;
		}
		AppFlow.drag(EditorActivity.centerContainer, xy);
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
		// Each stripe is about 107 px of the 320 px width, so x 50, 160 and 280 fall in red, green
		// and blue.
		assertEquals(RED_GRAY, gray.getPixel(50, 100));
		assertEquals(GREEN_GRAY, gray.getPixel(160, 100));

		// the thickest brush (a 12th of the width: 25 px at 320) across red and green
		AppFlow.tap(editor, TelmeLix.SPLASH_DRAW, false);
		AppFlow.choose(editor, 4);
		line(100, 20, 220);
		// the thinnest eraser (3 px) back over the red part
		AppFlow.tap(editor, TelmeLix.SPLASH_ERASE, false);
		AppFlow.choose(editor, 0);
		line(100, 0, 120);

		Bitmap picture = AppFlow.finish(editor);
		// The 25 px brush covers rows of about 88 to 112, and the 3 px eraser only about 99 to
		// 101.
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
		AppFlow.tap(editor, TelmeLix.SPLASH_ERASE, false);
		AppFlow.choose(editor, 2);
		line(100, 40, 100);
		// x 60 lies under both strokes: the brush from 20 to 120 and the erase from 40 to 100.
		assertEquals(RED_GRAY, frame().getPixel(60, 100));

		// undo takes back the erase, then the brush; the eraser stays the tool
		AppFlow.tap(editor, TelmeLix.SPLASH_UNDO, false);
		assertEquals(Color.RED, frame().getPixel(60, 100));
		assertEquals(R.drawable.icon_redo_button, icon(redo));
		AppFlow.tap(editor, TelmeLix.SPLASH_UNDO, false);
		assertEquals(RED_GRAY, frame().getPixel(60, 100));
		assertEquals(R.drawable.icon_undo_button_disabled, icon(undo));
		assertTrue(area.eraser);
		// With nothing left, this undo must do nothing: the two redos below replay exactly the
		// brush, then the erase.
		AppFlow.tap(editor, TelmeLix.SPLASH_UNDO, false);

		// redo replays them in order
		AppFlow.tap(editor, TelmeLix.SPLASH_REDO, false);
		assertEquals(Color.RED, frame().getPixel(60, 100));
		assertEquals(R.drawable.icon_undo_button, icon(undo));
		AppFlow.tap(editor, TelmeLix.SPLASH_REDO, false);
		assertEquals(RED_GRAY, frame().getPixel(60, 100));
		assertEquals(Color.RED, frame().getPixel(30, 100));
		assertEquals(R.drawable.icon_redo_button_disabled, icon(redo));

		// a new stroke drops what is left to redo: the erase stays undone
		AppFlow.tap(editor, TelmeLix.SPLASH_UNDO, false);
		// Undo leaves the eraser as the tool, so draw is picked again.
		AppFlow.tap(editor, TelmeLix.SPLASH_DRAW, false);
		AppFlow.choose(editor, 1);
		line(200, 20, 120);
		AppFlow.tap(editor, TelmeLix.SPLASH_REDO, false);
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
		AppFlow.tap(editor, TelmeLix.SPLASH_FILTER, false);
		AppFlow.choose(editor, 1);
		assertEquals(RED_GRAY, frame().getPixel(50, 100));
		AppFlow.tap(editor, TelmeLix.SPLASH_FILTER, false);
		AppFlow.choose(editor, 2);
		Bitmap blurred = frame();
		// Had filter 2 worked on filter 1's gray result, this would be gray.
		assertEquals(Color.RED, blurred.getPixel(50, 100));
		// x 106 is the red/green border (320 / 3 ≈ 106.7), where the blur mixes the two.
		int edge = blurred.getPixel(106, 100);
		assertTrue(Integer.toHexString(edge), Color.red(edge) > 0 && Color.green(edge) > 0);
		assertEquals(RED_GRAY, blurred.getPixel(50, 60));

		// a square format covers it: the picture and the strokes grow by 4/3, gray to the bottom
		AppFlow.tap(editor, TelmeLix.FORMAT, true);
		AppFlow.tap(editor, TelmeLix.ASPECT, false);
		AppFlow.choose(editor, 0);
		assertEquals(320, EditorActivity.centerContainer.getHeight());
		Bitmap square = frame();
		// The stroke row moves from y 100 to 100 × 4/3 ≈ 133.
		assertEquals(Color.RED, square.getPixel(50, 133));
		assertEquals(RED_GRAY, square.getPixel(50, 100));
		assertEquals(RED_GRAY, square.getPixel(50, 310));
		assertEquals(GREEN_GRAY, square.getPixel(200, 310));
	}
}
