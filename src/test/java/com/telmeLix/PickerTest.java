package com.telmeLix;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.telmeLix.customComponents.CustomDialog;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's pickers (CustomDialog), in the free-edit editor reached from the start menu with a
 * red and a blue photo picked, opened through its footer as a user would; each choice is checked
 * on the picture or the canvas's items.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	Application app;
	EditorActivity editor;

	@Before
	public void setUp() throws Exception {
		app = AppFlow.reset();
		AppFlow.photo("red", 100, 200, Color.RED);
		AppFlow.photo("blue", 100, 200, Color.BLUE);
		// the start menu's free-edit tile; in its gallery the red photo (the older, cell 1), the blue one, OK
		editor = AppFlow.open(AppFlow.gallery(FreeHandGallery.class), 1, 0);
	}

	@Test
	public void formatPickersChangeThePicture() {
		AppFlow.tap(editor, TelmeLix.FORMAT, true);

		// aspect: the settings' three, the current one marked; 3:4 makes the picture 3:4
		AppFlow.tap(editor, TelmeLix.ASPECT, false);
		assertEquals(3, AppFlow.items(editor).size());
		// Item 0 is marked because 1:1 is the starting aspect.
		assertTrue(AppFlow.isChosen(AppFlow.items(editor).get(0)));
		AppFlow.choose(editor, 1);
		AppFlow.idle();
		assertEquals("3:4", TelmeLix.CURRENT_ASPECT);
		// 3:4 means width:height, so 3 × height equals 4 × width, within 4 px for rounding; for
		// example, 300 × 400 gives 1200 = 1200.
		assertEquals(3 * EditorActivity.centerContainer.getHeight(), 4 * EditorActivity.centerContainer.getWidth(), 4);

		// background colour: the settings' twelve colours; blue fills what the photos leave free
		AppFlow.tap(editor, TelmeLix.BACKGROUND, false);
		assertEquals(12, AppFlow.items(editor).size());
		assertTrue(AppFlow.isChosen(AppFlow.items(editor).get(0)));
		AppFlow.choose(editor, 6);
		AppFlow.assertColor(0xFF2196F3, AppFlow.picture(editor).getPixel(1, 1));
		AppFlow.assertColor(0xFF2196F3, TelmeLix.CURRENT_BACKGROUND);

		// frame: "no frame" and the two frames; frame 1 for 3:4 borders the picture, the photos inside
		AppFlow.tap(editor, TelmeLix.FRAME, false);
		assertEquals(3, AppFlow.items(editor).size());
		assertTrue(AppFlow.isChosen(AppFlow.items(editor).get(0)));
		AppFlow.choose(editor, 1);
		Bitmap framed = AppFlow.picture(editor);
		assertEquals(1, EditorActivity.workArea.countImagesByType(3));
		AppFlow.assertColor(0xFF795548, framed.getPixel(2, 2));
		AppFlow.assertColor(0xFF795548, framed.getPixel(framed.getWidth() - 3, framed.getHeight() - 3));
		// This point, a quarter across and half down, lies inside the frame, on the red photo.
		AppFlow.assertColor(Color.RED, framed.getPixel(framed.getWidth() / 4, framed.getHeight() / 2));

		// the aspect changed under the frame keeps it, now the 1:1 one
		AppFlow.tap(editor, TelmeLix.ASPECT, false);
		AppFlow.choose(editor, 0);
		AppFlow.idle();
		assertEquals(EditorActivity.centerContainer.getWidth(), EditorActivity.centerContainer.getHeight());
		AppFlow.assertColor(0xFF795548, AppFlow.picture(editor).getPixel(2, 2));

		// "no frame" takes it away
		AppFlow.tap(editor, TelmeLix.FRAME, false);
		// The frame chosen before stays marked after the aspect change.
		assertTrue(AppFlow.isChosen(AppFlow.items(editor).get(1)));
		AppFlow.choose(editor, 0);
		assertEquals(0, EditorActivity.workArea.countImagesByType(3));
		assertNotEquals(0xFF795548, AppFlow.picture(editor).getPixel(2, 2));
	}

	@Test
	public void stickerIsAddedAndChangedThroughItsDialogs() {
		// the sticker tab opens the picker by itself for the first sticker
		AppFlow.tap(editor, TelmeLix.STICKERS, true);
		assertEquals(3, AppFlow.items(editor).size());
		AppFlow.choose(editor, 1);
		WorkAreaView.Img sticker = EditorActivity.workArea.getSelectedImage();
		assertEquals(0, sticker.resourceType);
		assertEquals(1, TelmeLix.NUM_OF_STICKERS);
		AppFlow.assertColor(0xFFFF9800, sticker.b.getPixel(sticker.b.getWidth() / 2, 10));
		// centerY - height / 2 is the sticker's top edge, so this reads the same spot as the
		// bitmap check above.
		AppFlow.assertColor(0xFFFF9800, AppFlow.picture(editor).getPixel((int) sticker.centerX, (int) sticker.centerY - sticker.height / 2 + 10));

		// change: the picker marks the sticker shown; another one takes its place
		AppFlow.tap(editor, TelmeLix.EDIT, false);
		assertTrue(AppFlow.isChosen(AppFlow.items(editor).get(1)));
		assertFalse(AppFlow.isChosen(AppFlow.items(editor).get(2)));
		AppFlow.choose(editor, 2);
		assertEquals(1, EditorActivity.workArea.countImagesByType(0));
		assertEquals(1, TelmeLix.NUM_OF_STICKERS);
		WorkAreaView.Img changed = EditorActivity.workArea.getSelectedImage();
		AppFlow.assertColor(0xFF00BCD4, changed.b.getPixel(changed.b.getWidth() / 2, 10));
		// The replacement sticker keeps the place of the one it replaced.
		assertEquals(sticker.centerX, changed.centerX, 0.5f);
	}

	/** Draws a straight stroke on the canvas with one finger. */
	void stroke(float x1, float y1, float x2, float y2) {
		float[] xy = new float[22];
		for (int i = 0; i <= 10; i++) {
			// Eleven points, i = 0..10, run from the start to the end inclusive and fill the 22
			// floats.
			xy[2 * i] = x1 + (x2 - x1) * i / 10;
			xy[2 * i + 1] = y1 + (y2 - y1) * i / 10;
		}
		AppFlow.drag(EditorActivity.workArea, xy);
	}

	/** How many pixels of the column x, from y1 to y2, have the colour. */
	static int run(Bitmap b, int x, int y1, int y2, int color) {
		int n = 0;
		// y1 is counted and y2 is not.
		for (int y = y1; y < y2; y++)
			if (b.getPixel(x, y) == color)
				n++;
		return n;
	}

	@Test
	public void brushColourAndEraserComeFromTheirDialogs() {
		int width = app.getResources().getDisplayMetrics().widthPixels;
		AppFlow.tap(editor, TelmeLix.DRAW, true);

		// brush: five widths, the editor's default (a fiftieth of the screen) marked
		AppFlow.tap(editor, TelmeLix.BRUSH, false);
		assertEquals(5, AppFlow.items(editor).size());
		assertTrue(AppFlow.isChosen(AppFlow.items(editor).get(1)));
		AppFlow.choose(editor, 4);
		// Item 4 is 8% of the screen width; for a 480 px screen that is (int) 38.4 = 38.
		assertEquals((int) (width * 8 / 100f), TelmeLix.CURRENT_BRUSH_STROKE, 0);

		// colour: the settings' colours, black (the default) marked; green is drawn
		AppFlow.tap(editor, TelmeLix.DRAW_COLOR, false);
		// Drawing is off while the colour dialog is up.
		assertFalse(WorkAreaView.DRAW_MODE);
		assertTrue(AppFlow.isChosen(AppFlow.items(editor).get(1)));
		AppFlow.choose(editor, 8);
		// the editor was told: drawing goes on
		assertTrue(WorkAreaView.DRAW_MODE);
		int green = 0xFF4CAF50;
		stroke(20, 100, 300, 100);
		Bitmap drawn = AppFlow.picture(editor);
		// The stroke lies at y = 100, so column 100 from 50 to 150 crosses it once and the count
		// is its thickness.
		int thick = run(drawn, 100, 50, 150, green);
		// (the antialiased edges aside)
		assertEquals(TelmeLix.CURRENT_BRUSH_STROKE, thick, 3);

		// eraser: the thinnest width clears a narrow gap through the stroke
		AppFlow.tap(editor, TelmeLix.ERASE, false);
		assertTrue(AppFlow.isChosen(AppFlow.items(editor).get(1)));
		AppFlow.choose(editor, 0);
		assertTrue(EditorActivity.workArea.eraser);
		// The thinnest eraser is a hundredth of the width; for 480 px that is 4.
		int eraser = (int) (width / 100f);
		assertEquals(eraser, TelmeLix.CURRENT_ERASE_STROKE, 0);
		// This vertical stroke at x = 160 cuts across the green line.
		stroke(160, 60, 160, 140);
		Bitmap erased = AppFlow.picture(editor);
		assertEquals(0, run(erased, 160, 50, 150, green));
		// A column eraser + 2 px to the right is clear of the gap and keeps the full thickness.
		assertEquals(thick, run(erased, 160 + eraser + 2, 50, 150, green), 3);

		// back to the brush: its width as chosen before, drawing again
		AppFlow.tap(editor, TelmeLix.BRUSH, false);
		assertTrue(AppFlow.isChosen(AppFlow.items(editor).get(4)));
		// Item 0 of the brush is also a hundredth of the width, which is why the new line's
		// thickness is compared with eraser.
		AppFlow.choose(editor, 0);
		assertFalse(EditorActivity.workArea.eraser);
		stroke(20, 200, 300, 200);
		assertEquals(eraser, run(AppFlow.picture(editor), 100, 150, 250, green), 3);
	}

	@Test
	public void closedDialogLetsTheNextOneOpen() {
		AppFlow.tap(editor, TelmeLix.FORMAT, true);
		AppFlow.tap(editor, TelmeLix.ASPECT, false);
		CustomDialog first = editor.dialog;
		assertTrue(TelmeLix.isDialogUp);

		// while one is up, no other opens
		AppFlow.tap(editor, TelmeLix.BACKGROUND, false);
		// While isDialogUp is set, the second tap is refused and the same dialog stays.
		assertSame(first, editor.dialog);

		// closing without a choice changes nothing and lets the next one open
		AppFlow.click(first.findViewById(R.id.cancelButton));
		assertFalse(first.isShowing());
		assertFalse(TelmeLix.isDialogUp);
		assertEquals("1:1", TelmeLix.CURRENT_ASPECT);
		AppFlow.tap(editor, TelmeLix.BACKGROUND, false);
		assertNotSame(first, editor.dialog);
		assertTrue(editor.dialog.isShowing());

		// Back closes it as well; the sticker picker closed with no sticker leaves the sticker tab
		editor.dialog.onBackPressed();
		AppFlow.idle();
		assertFalse(TelmeLix.isDialogUp);
		AppFlow.tap(editor, TelmeLix.STICKERS, true);
		assertTrue(editor.dialog.isShowing());
		editor.dialog.cancel();
		AppFlow.idle();
		assertFalse(TelmeLix.isDialogUp);
		// A sticker picker cancelled with no sticker leaves the sticker tab.
		assertNotEquals(TelmeLix.STICKERS, EditorActivity.currentMainType);
	}
}
