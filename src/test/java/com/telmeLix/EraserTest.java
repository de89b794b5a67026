package com.telmeLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.helpers.eraser.EraserView;
import com.telmeLix.models.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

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
		app = AppFlow.reset();
		// 250 x 100 drawn on 320 x 128 is a scale of 1.28, so each 50 px stripe becomes 64 px: red
		// spans 64-127 and blue 192-255.
		AppFlow.photo("subject", 250, 100, Color.WHITE, Color.RED, Color.WHITE, Color.BLUE, Color.WHITE);
		// the start menu's background-eraser tile, then the photo in its gallery
		eraser = AppFlow.open(AppFlow.gallery(BgdEraserGallery.class), 0);
		view = (EraserView) eraser.findViewById(R.id.eraserView);
		shown();
	}

	/** What the eraser view shows now (drawn as a frame of the screen). */
	Bitmap shown() {
		return AppFlow.frame(view);
	}

	void click(int id) {
		AppFlow.click(eraser.findViewById(id));
	}

	/** The alpha of what the eraser view shows at each point (x, y, x, y...): 0 erased, 255 kept. */
	void assertShown(int alpha, float... xy) {
		Bitmap b = shown();
		// Only alpha is compared, so an erased pixel counts as erased whatever its colour.
		for (int i = 0; i < xy.length; i += 2)
			assertEquals("alpha at " + xy[i] + ", " + xy[i + 1], alpha, Color.alpha(b.getPixel((int) xy[i], (int) xy[i + 1])));
	}

	/** Next: the gallery of backgrounds it opens. */
	Activity next() throws Exception {
		click(R.id.next);
		return AppFlow.next(eraser).get();
	}

	/**
	 * Chooses item i of the colours or patterns the gallery's tile opened, as Android hands it back,
	 * once they have loaded, and loaded again after home and back.
	 */
	static void choose(Activity gallery, int i) {
		ShadowActivity.IntentForResult request = shadowOf(gallery).getNextStartedActivityForResult();
		// The dialog is focused and loads, then goes through pause, stop, restart and resume and
		// loads again, as after home and back; only then is the item clicked.
		ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class, request.intent).setup();
		controller.windowFocusChanged(true);
		AppFlow.idle();
		controller.pause().stop().restart().resume();
		AppFlow.idle();
		AppFlow.withId(controller.get().findViewById(R.id.dialogGridView), R.id.imgQueue).get(i).performClick();
		// Only the result code goes back; the data intent is null, so the gallery gets no item
		// index from it.
		shadowOf(gallery).receiveResult(request.intent, shadowOf(controller.get()).getResultCode(), null);
		AppFlow.idle();
	}

	/**
	 * The pixel of the finished picture at the point (x, y) of the eraser view: the cut-out is as
	 * wide as the picture, in its middle.
	 */
	static int at(Bitmap picture, int x, int y) {
		// The cut-out is 128 px high and centred. On a 600 px picture, view row 60 is picture row
		// 296 (300 - 64 + 60).
		return picture.getPixel(x, picture.getHeight() / 2 - 64 + y);
	}

	@Test
	public void eachBackgroundChosenAfterNextGoesUnderTheCutOut() throws Exception {
		// A select-colour tap on the middle white stripe clears all three white stripes, leaving
		// red and blue.
		click(R.id.colorFill);
		AppFlow.drag(view, 160, 60);
		// The green photo is made only after the erasing; it is the ground of the last step.
		AppFlow.photo("ground", 40, 40, Color.GREEN);

		// no background, a colour, a pattern, then the photos
		Activity gallery = next();
		AppFlow.pick(gallery, 0);
		Bitmap picture = AppFlow.finish(AppFlow.shown(gallery));
		assertEquals(Color.TRANSPARENT, at(picture, 30, 60));
		assertEquals(Color.RED, at(picture, 96, 60));

		gallery = next();
		AppFlow.pick(gallery, 1);
		choose(gallery, 8);
		picture = AppFlow.finish(AppFlow.shown(gallery));
		// The colour list holds hex digits without the '#'.
		int colour = Color.parseColor("#" + Constants.getInstance(app).getColors().get(8));
		assertEquals(colour, at(picture, 30, 60));
		assertEquals(colour, at(picture, 290, 60));
		assertEquals(Color.RED, at(picture, 96, 60));
		assertEquals(Color.BLUE, at(picture, 224, 60));
		// The colour also shows outside the cut-out: it fills the whole picture.
		assertEquals(colour, picture.getPixel(5, 5));

		gallery = next();
		AppFlow.pick(gallery, 2);
		choose(gallery, 0);
		picture = AppFlow.finish(AppFlow.shown(gallery));
		int pixel = at(picture, 30, 60);
		assertTrue(Integer.toHexString(pixel), pixel == 0xFFFF5722 || pixel == 0xFFFFC107);
		assertEquals(Color.RED, at(picture, 96, 60));

		gallery = next();
		AppFlow.pick(gallery, 3);
		EraserEditorActivity editor = AppFlow.shown(gallery);
		// the cut-out dragged 50 px down, then the photo (touched outside it) 100 px right
		View area = EditorActivity.centerContainer;
		// The cut-out's top on the screen; (96, top + 60) lies on its red stripe.
		int top = area.getHeight() / 2 - 64;
		AppFlow.drag(area, 96, top + 60, 96, top + 110);
		// y 5 is above the cut-out, so this drag moves the background photo rather than the
		// cut-out.
		AppFlow.drag(area, 160, 5, 260, 5);
		picture = AppFlow.finish(editor);
		assertEquals(Color.RED, at(picture, 96, 110));
		assertEquals(Color.BLUE, at(picture, 224, 110));
		assertEquals(Color.GREEN, at(picture, 160, 110));
		assertEquals(Color.GREEN, picture.getPixel(200, 5));
		// x 50 is left of the moved ground and shows transparent.
		assertEquals(Color.TRANSPARENT, picture.getPixel(50, 5));
	}

	@Test
	public void theBrushErasesAndRestoresWithItsWidthAndOffset() {
		((SeekBar) eraser.findViewById(R.id.widthSeekBar)).setProgress(20);
		assertEquals(20f, view.getScratchWidth(), 0);

		click(R.id.erase);
		AppFlow.drag(view, 10, 40, 100, 40, 200, 40, 310, 40);
		// Width 20 erases 10 px each side of the stroke: 8 px off the line (y 32) goes, while 15
		// px off (y 25 and y 55) stays.
		assertShown(0, 20, 40, 96, 40, 240, 40, 96, 32);
		assertShown(255, 96, 25, 96, 55, 20, 80);

		// restore brings the picture back where it is drawn, the rest stays erased
		click(R.id.reverseErase);
		AppFlow.drag(view, 70, 40, 100, 40, 120, 40);
		assertEquals(Color.RED, shown().getPixel(96, 40));
		assertShown(0, 20, 40, 200, 40);

		// the offset slider draws above the finger: 3/4 of the way is 100 px up
		click(R.id.erase);
		((SeekBar) eraser.findViewById(R.id.offsetSeekBar)).setProgress(75);
		AppFlow.drag(view, 10, 110, 160, 110, 310, 110);
		assertShown(0, 20, 10, 160, 10);
		assertShown(255, 20, 110, 160, 110);

		// each stroke is a step of undo and redo
		click(R.id.undo);
		// Three strokes so far: erase, restore, offset erase. The first undo takes back the offset
		// stroke and the second takes back the restore, so (96, 40) is erased again; redo replays
		// them in that order.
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
		AppFlow.drag(view, 160, 60);
		assertShown(0, 30, 60, 160, 60, 290, 60);
		assertShown(255, 96, 60, 224, 60);
		click(R.id.undo);
		assertShown(255, 30, 60, 160, 60, 290, 60);

		// only the white stripe tapped goes, not the white beyond the subject
		click(R.id.floodFill);
		AppFlow.drag(view, 30, 60);
		// The flood fill reaches the whole left stripe, from the top corner to the bottom row, but
		// stops at red.
		assertShown(0, 2, 2, 30, 60, 60, 120);
		assertShown(255, 96, 60, 160, 60, 290, 60);

		// undo and redo step back and forth through the fills
		click(R.id.colorFill);
		AppFlow.drag(view, 224, 60);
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
