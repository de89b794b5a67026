package com.telmeLix;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmeLix.customComponents.CustomDialog;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * The editor's pickers (CustomDialog), opened through the free-edit footer as a user would; each
 * choice is checked on the picture or the canvas's items.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	Application app;
	EditorActivity editor;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppFlow.grantStorage();
		Constants.reload(app);
		TelmeLix.resetToDefaults();
		TelmeLix.isDialogUp = false;
		PreferencesManager.getInstance(app).setStringValue("AspectKey", "1:1");
		// as after the start menu's free-edit tile
		Constants settings = Constants.getInstance(app);
		settings.setBlender(false);
		settings.setMirror(false);
		settings.setPip(false);
		settings.setFaceSwap(false);
		settings.setSplash(false);
		settings.setCollage(false);
		settings.setBackgroundEraser(false);

		String[] paths = { AppFlow.photo("red", 100, 200, Color.RED), AppFlow.photo("blue", 100, 200, Color.BLUE) };
		TelmeLix.allPaths = paths;
		Intent intent = new Intent(app, EditorActivity.class).putExtra("all_path", paths);
		ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
		controller.windowFocusChanged(true);
		AppFlow.idle();
		editor = controller.get();
	}

	/** Taps the footer button (main row or tool row) that carries the click id. */
	void tap(int clickId, boolean main) {
		ImageView button = editor.getImageViewByTypeInTag(clickId, main);
		assertNotNull("no footer button " + clickId, button);
		button.performClick();
		AppFlow.idle();
	}

	/** The open picker's items as its grid shows them, in order. */
	ArrayList<ImageView> items() {
		assertTrue("no picker open", editor.dialog.isShowing());
		ArrayList<ImageView> found = new ArrayList<ImageView>();
		collect(editor.dialog.findViewById(R.id.dialogGridView), found);
		return found;
	}

	static void collect(View view, ArrayList<ImageView> found) {
		if (view.getId() == R.id.imgQueue)
			found.add((ImageView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), found);
	}

	/** Picks the item; the picker must close and let the next one open. */
	void choose(int index) {
		CustomDialog dialog = editor.dialog;
		items().get(index).performClick();
		AppFlow.idle();
		assertFalse(dialog.isShowing());
		assertFalse(TelmeLix.isDialogUp);
	}

	static boolean isSelected(ImageView item) {
		return ((View) item.getParent()).findViewById(R.id.imgCheckDialog).getVisibility() == View.VISIBLE;
	}

	Bitmap picture() {
		return editor.loadBitmapFromView(EditorActivity.centerContainer);
	}

	static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static void assertColor(int expected, int actual) {
		assertEquals(String.format("%08x vs %08x", expected, actual), expected, actual);
	}

	@Test
	public void formatPickersChangeThePicture() {
		tap(TelmeLix.FORMAT, true);

		// aspect: the settings' three, the current one marked; 3:4 makes the picture 3:4
		tap(TelmeLix.ASPECT, false);
		assertEquals(3, items().size());
		assertTrue(isSelected(items().get(0)));
		choose(1);
		AppFlow.idle();
		assertEquals("3:4", TelmeLix.CURRENT_ASPECT);
		assertEquals(3 * EditorActivity.centerContainer.getHeight(), 4 * EditorActivity.centerContainer.getWidth(), 4);

		// background colour: the settings' twelve colours; blue fills what the photos leave free
		tap(TelmeLix.BACKGROUND, false);
		assertEquals(12, items().size());
		assertTrue(isSelected(items().get(0)));
		choose(6);
		assertColor(0xFF2196F3, picture().getPixel(1, 1));
		assertColor(0xFF2196F3, TelmeLix.CURRENT_BACKGROUND);

		// background texture: the pattern tab lists the textures; the first one tiles the picture
		tap(TelmeLix.BACKGROUND, false);
		assertTrue(isSelected(items().get(6)));
		editor.dialog.findViewById(R.id.patternLayout).performClick();
		assertEquals(2, items().size());
		choose(0);
		Bitmap textured = picture();
		assertColor(0xFFFF5722, textured.getPixel(1, 1));
		assertColor(0xFFFFC107, textured.getPixel(20, 1));
		assertColor(0xFFFF5722, textured.getPixel(33, 1));

		// frame: "no frame" and the two frames; frame 1 for 3:4 borders the picture, the photos inside
		tap(TelmeLix.FRAME, false);
		assertEquals(3, items().size());
		assertTrue(isSelected(items().get(0)));
		choose(1);
		Bitmap framed = picture();
		assertEquals(1, EditorActivity.workArea.countImagesByType(3));
		assertColor(0xFF795548, framed.getPixel(2, 2));
		assertColor(0xFF795548, framed.getPixel(framed.getWidth() - 3, framed.getHeight() - 3));
		assertColor(Color.RED, framed.getPixel(framed.getWidth() / 4, framed.getHeight() / 2));

		// the aspect changed under the frame keeps it, now the 1:1 one
		tap(TelmeLix.ASPECT, false);
		choose(0);
		AppFlow.idle();
		assertEquals(EditorActivity.centerContainer.getWidth(), EditorActivity.centerContainer.getHeight());
		assertColor(0xFF795548, picture().getPixel(2, 2));

		// "no frame" takes it away
		tap(TelmeLix.FRAME, false);
		assertTrue(isSelected(items().get(1)));
		choose(0);
		assertEquals(0, EditorActivity.workArea.countImagesByType(3));
		assertNotEquals(0xFF795548, picture().getPixel(2, 2));
	}

	@Test
	public void grayscaleFilterAppliesToTheSelectedPhoto() {
		tap(TelmeLix.PHOTO, true);
		WorkAreaView.Img blue = EditorActivity.workArea.getSelectedImage();
		assertColor(Color.BLUE, blue.b.getPixel(10, 10));
		float x = blue.centerX, y = blue.centerY;

		// the filters: original, grayscale, blur, each shown on the selected photo
		tap(TelmeLix.FILTER, false);
		ArrayList<ImageView> filters = items();
		assertEquals(3, filters.size());
		assertColor(Color.BLUE, shown(filters.get(0)).getPixel(5, 5));
		int thumb = shown(filters.get(1)).getPixel(5, 5);
		assertTrue(Color.red(thumb) == Color.green(thumb) && Color.green(thumb) == Color.blue(thumb));
		choose(1);

		WorkAreaView.Img gray = EditorActivity.workArea.getLastImageByType(1);
		assertEquals(2, EditorActivity.workArea.countImagesByType(1));
		assertEquals(1, gray.filterPosition);
		assertEquals(x, gray.centerX, 0.5f);
		assertEquals(y, gray.centerY, 0.5f);
		Bitmap shown = picture();
		int pixel = shown.getPixel((int) x, (int) y);
		assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel) && Color.blue(pixel) > 0);
		assertColor(Color.RED, shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2));

		// the picker shows that photo's filter as chosen; the original brings the colour back
		tap(TelmeLix.FILTER, false);
		assertTrue(isSelected(items().get(1)));
		choose(0);
		assertColor(Color.BLUE, picture().getPixel((int) x, (int) y));
	}

	@Test
	public void stickerIsAddedAndChangedThroughItsDialogs() {
		// the sticker tab opens the picker by itself for the first sticker
		tap(TelmeLix.STICKERS, true);
		assertEquals(3, items().size());
		choose(1);
		WorkAreaView.Img sticker = EditorActivity.workArea.getSelectedImage();
		assertEquals(0, sticker.resourceType);
		assertEquals(1, TelmeLix.NUM_OF_STICKERS);
		assertColor(0xFFFF9800, sticker.b.getPixel(sticker.b.getWidth() / 2, 10));
		assertColor(0xFFFF9800, picture().getPixel((int) sticker.centerX, (int) sticker.centerY - sticker.height / 2 + 10));

		// change: the picker marks the sticker shown; another one takes its place
		tap(TelmeLix.EDIT, false);
		assertTrue(isSelected(items().get(1)));
		assertFalse(isSelected(items().get(2)));
		choose(2);
		assertEquals(1, EditorActivity.workArea.countImagesByType(0));
		assertEquals(1, TelmeLix.NUM_OF_STICKERS);
		WorkAreaView.Img changed = EditorActivity.workArea.getSelectedImage();
		assertColor(0xFF00BCD4, changed.b.getPixel(changed.b.getWidth() / 2, 10));
		assertEquals(sticker.centerX, changed.centerX, 0.5f);
	}

	/** Draws a straight stroke on the canvas with one finger. */
	void stroke(float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		View canvas = EditorActivity.workArea;
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++)
			canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10,
					y1 + (y2 - y1) * i / 10, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x2, y2, 0));
		AppFlow.idle();
	}

	/** How many pixels of the column x, from y1 to y2, have the colour. */
	static int run(Bitmap b, int x, int y1, int y2, int color) {
		int n = 0;
		for (int y = y1; y < y2; y++)
			if (b.getPixel(x, y) == color)
				n++;
		return n;
	}

	@Test
	public void brushColourAndEraserComeFromTheirDialogs() {
		int width = app.getResources().getDisplayMetrics().widthPixels;
		tap(TelmeLix.DRAW, true);

		// brush: five widths, the editor's default (a fiftieth of the screen) marked
		tap(TelmeLix.BRUSH, false);
		assertEquals(5, items().size());
		assertTrue(isSelected(items().get(1)));
		choose(4);
		assertEquals((int) (width * 8 / 100f), TelmeLix.CURRENT_BRUSH_STROKE, 0);

		// colour: the settings' colours, black (the default) marked; green is drawn
		tap(TelmeLix.DRAW_COLOR, false);
		assertFalse(WorkAreaView.DRAW_MODE);
		assertTrue(isSelected(items().get(1)));
		choose(8);
		// the editor was told: drawing goes on
		assertTrue(WorkAreaView.DRAW_MODE);
		int green = 0xFF4CAF50;
		stroke(20, 100, 300, 100);
		Bitmap drawn = picture();
		int thick = run(drawn, 100, 50, 150, green);
		// (the antialiased edges aside)
		assertEquals(TelmeLix.CURRENT_BRUSH_STROKE, thick, 3);

		// eraser: the thinnest width clears a narrow gap through the stroke
		tap(TelmeLix.ERASE, false);
		assertTrue(isSelected(items().get(1)));
		choose(0);
		assertTrue(EditorActivity.workArea.eraser);
		int eraser = (int) (width / 100f);
		assertEquals(eraser, TelmeLix.CURRENT_ERASE_STROKE, 0);
		stroke(160, 60, 160, 140);
		Bitmap erased = picture();
		assertEquals(0, run(erased, 160, 50, 150, green));
		assertEquals(thick, run(erased, 160 + eraser + 2, 50, 150, green), 3);

		// back to the brush: its width as chosen before, drawing again
		tap(TelmeLix.BRUSH, false);
		assertTrue(isSelected(items().get(4)));
		choose(0);
		assertFalse(EditorActivity.workArea.eraser);
		stroke(20, 200, 300, 200);
		assertEquals(eraser, run(picture(), 100, 150, 250, green), 3);
	}

	@Test
	public void closedDialogLetsTheNextOneOpen() {
		tap(TelmeLix.FORMAT, true);
		tap(TelmeLix.ASPECT, false);
		CustomDialog first = editor.dialog;
		assertTrue(TelmeLix.isDialogUp);

		// while one is up, no other opens
		tap(TelmeLix.BACKGROUND, false);
		assertSame(first, editor.dialog);

		// closing without a choice changes nothing and lets the next one open
		first.findViewById(R.id.cancelButton).performClick();
		AppFlow.idle();
		assertFalse(first.isShowing());
		assertFalse(TelmeLix.isDialogUp);
		assertEquals("1:1", TelmeLix.CURRENT_ASPECT);
		tap(TelmeLix.BACKGROUND, false);
		assertNotSame(first, editor.dialog);
		assertTrue(editor.dialog.isShowing());

		// Back closes it as well; the sticker picker closed with no sticker leaves the sticker tab
		editor.dialog.onBackPressed();
		AppFlow.idle();
		assertFalse(TelmeLix.isDialogUp);
		tap(TelmeLix.STICKERS, true);
		assertTrue(editor.dialog.isShowing());
		editor.dialog.cancel();
		AppFlow.idle();
		assertFalse(TelmeLix.isDialogUp);
		assertNotEquals(TelmeLix.STICKERS, EditorActivity.currentMainType);
	}
}
