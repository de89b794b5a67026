package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.textHelpers.TextOptions;
import com.telmeLix.models.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Free edit: the editor as the gallery opens it with two photos (red|yellow on the left,
 * blue|green on the right of a 1:1 picture), edited through its footers and canvas, to the
 * picture handed to the finish screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeEditTest {
	Application app;
	EditorActivity editor;
	WorkAreaView area;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppFlow.grantStorage();
		Constants.reload(app);
		TelmeLix.resetToDefaults();
		TelmeLix.isDialogUp = false;
		TelmeLix.CURRENT_DRAW_COLOR = Color.BLACK;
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
		NewMainActivity.CURRENT_MAX_SELECT = 10;

		// what the gallery's jobDone hands over
		String[] paths = { AppFlow.photo("left", 100, 200, Color.RED, Color.YELLOW),
				AppFlow.photo("right", 100, 200, Color.BLUE, Color.GREEN) };
		TelmeLix.allPaths = paths;
		Intent intent = new Intent(app, EditorActivity.class).putExtra("all_path", paths);
		ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
		controller.windowFocusChanged(true);
		AppFlow.idle();
		editor = controller.get();
		area = EditorActivity.workArea;
		shadowOf(editor).setCurrentFocus(editor.hidenEdit);
	}

	void tap(int clickId, boolean main) {
		ImageView button = editor.getImageViewByTypeInTag(clickId, main);
		assertNotNull("no footer button " + clickId, button);
		button.performClick();
		AppFlow.idle();
	}

	/** Taps a picker's item (the open CustomDialog's grid, or the text colours). */
	void choose(View grid, int index) {
		AppFlow.idle();
		ArrayList<View> found = new ArrayList<View>();
		collect(grid, found);
		found.get(index).performClick();
		AppFlow.idle();
	}

	static void collect(View view, ArrayList<View> found) {
		if (view.getId() == R.id.imgQueue)
			found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), found);
	}

	/** One finger down at x0, y0, along the other points, and up at the last. */
	void drag(float... xy) {
		long t = SystemClock.uptimeMillis();
		int n = xy.length / 2;
		for (int i = 0; i <= n; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			int p = Math.min(i, n - 1);
			area.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[2 * p], xy[2 * p + 1], 0));
		}
		AppFlow.idle();
	}

	/** Two fingers down at from (x, y, x, y), moved to to, lifted. */
	void pinch(float[] from, float[] to) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			float[] at = i < 2 ? from : to;
			coords[0].x = at[0];
			coords[0].y = at[1];
			coords[1].x = at[2];
			coords[1].y = at[3];
			int fingers = i == 0 || i == 4 ? 1 : 2;
			area.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		AppFlow.idle();
	}

	/**
	 * The soft keyboard shows (the content gets shorter) or hides, as the editor's layout listener
	 * sees it. Only while the cursor does not blink (it reposts itself at once, so the looper never
	 * idles): after typing.
	 */
	void keyboard(boolean shown) {
		View root = editor.findViewById(R.id.rootLayout);
		root.getLayoutParams().height = shown ? root.getRootView().getHeight() - 200 : ViewGroup.LayoutParams.MATCH_PARENT;
		root.requestLayout();
		AppFlow.idle();
	}

	/** Opens the text options for a new text and types it. */
	void typeNewText(String text) {
		editor.getImageViewByTypeInTag(TelmeLix.TEXT, true).performClick();
		editor.hidenEdit.setText(text);
		keyboard(true);
	}

	Bitmap picture() {
		return editor.loadBitmapFromView(EditorActivity.centerContainer);
	}

	static int count(Bitmap b, int x1, int y1, int x2, int y2, int color) {
		int n = 0;
		for (int y = y1; y < y2; y++)
			for (int x = x1; x < x2; x++)
				if (b.getPixel(x, y) == color)
					n++;
		return n;
	}

	/** How many pixels are red and half transparent. */
	static int halfSeen(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (Math.abs(Color.alpha(b.getPixel(x, y)) - 128) <= 2 && Color.red(b.getPixel(x, y)) > 200)
					n++;
		return n;
	}

	static void assertColor(int expected, int actual) {
		assertEquals(String.format("%08x vs %08x", expected, actual), expected, actual);
	}

	static void assertGray(int pixel) {
		assertTrue(String.format("%08x", pixel), Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
	}

	@Test
	public void freeEditOfTwoPhotosEndsInTheFinishPicture() throws Exception {
		// both photos, side by side
		Bitmap start = picture();
		assertEquals(320, start.getWidth());
		assertEquals(320, start.getHeight());
		assertColor(Color.RED, start.getPixel(40, 60));
		assertColor(Color.YELLOW, start.getPixel(120, 60));
		assertColor(Color.BLUE, start.getPixel(200, 60));
		assertColor(Color.GREEN, start.getPixel(280, 60));

		// the left photo touched and flipped
		drag(40, 60, 40, 60);
		tap(TelmeLix.FLIPX, false);

		// a sticker from the picker, dragged down
		tap(TelmeLix.STICKERS, true);
		choose(editor.dialog.findViewById(R.id.dialogGridView), 1);
		drag(160, 160, 160, 210, 160, 260);

		// a text typed in the middle
		typeNewText("Hi");
		editor.findViewById(R.id.textOption6).performClick();
		AppFlow.idle();
		keyboard(false);

		// a black stroke along the bottom
		tap(TelmeLix.DRAW, true);
		drag(20, 300, 160, 300, 300, 300);

		editor.findViewById(R.id.buttonFinish).performClick();
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(FinishActivity.class.getName(), next.getComponent().getClassName());
		Bitmap done = TelmeLix.finishBitmap;
		assertColor(Color.YELLOW, done.getPixel(40, 60));
		assertColor(Color.RED, done.getPixel(120, 60));
		assertColor(Color.BLUE, done.getPixel(200, 60));
		assertColor(Color.GREEN, done.getPixel(280, 60));
		assertColor(0xFFFF9800, done.getPixel(160, 222));
		assertTrue(count(done, 110, 110, 210, 210, Color.BLACK) > 300);
		assertColor(Color.BLACK, done.getPixel(60, 300));
		assertColor(Color.BLUE, done.getPixel(220, 290));

		// Back asks first; no stays, yes leaves for the gallery
		editor.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppFlow.idle();
		assertFalse(editor.isFinishing());
		editor.findViewById(R.id.buttonBack).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.idle();
		assertTrue(editor.isFinishing());
		assertEquals(FreeHandGallery.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void countersAndTheLastPhotoGuard() throws Exception {
		assertEquals(2, TelmeLix.NUM_OF_SELECTED_IMAGES);

		// a third photo from the gallery, in the middle
		tap(TelmeLix.ADD, false);
		Intent ask = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(FreeHandGallery.class.getName(), ask.getComponent().getClassName());
		String[] picked = { AppFlow.photo("third", 100, 200, Color.MAGENTA) };
		shadowOf(editor).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("all_path", picked));
		AppFlow.idle();
		assertEquals(3, area.countImagesByType(1));
		assertEquals(3, TelmeLix.NUM_OF_SELECTED_IMAGES);
		assertColor(Color.MAGENTA, picture().getPixel(160, 160));

		// a duplicate of the selected photo, 20 * scale further
		WorkAreaView.Img third = area.getSelectedImage();
		assertEquals(picked[0], third.path);
		tap(TelmeLix.DUPLICATE, false);
		assertEquals(4, area.countImagesByType(1));
		assertEquals(4, TelmeLix.NUM_OF_SELECTED_IMAGES);
		assertEquals(third.centerX + 20 * editor.scale, area.getSelectedImage().centerX, 0.01f);
		assertNotSame(third, area.getSelectedImage());

		// flips swap the item but not the count; the trash takes photos away down to the last one
		tap(TelmeLix.FLIPY, false);
		assertEquals(4, TelmeLix.NUM_OF_SELECTED_IMAGES);
		for (int i = 0; i < 3; i++)
			tap(TelmeLix.TRASH, false);
		assertEquals(1, TelmeLix.NUM_OF_SELECTED_IMAGES);
		tap(TelmeLix.TRASH, false);
		assertEquals(1, area.countImagesByType(1));
		assertEquals(1, TelmeLix.NUM_OF_SELECTED_IMAGES);
		assertEquals(app.getString(R.string.delete_last_photo), ShadowToast.getTextOfLatestToast());

		// stickers: added, duplicated and thrown away one by one
		tap(TelmeLix.STICKERS, true);
		choose(editor.dialog.findViewById(R.id.dialogGridView), 0);
		tap(TelmeLix.DUPLICATE, false);
		assertEquals(2, TelmeLix.NUM_OF_STICKERS);
		tap(TelmeLix.TRASH, false);
		tap(TelmeLix.TRASH, false);
		assertEquals(0, area.countImagesByType(0));
		assertEquals(0, TelmeLix.NUM_OF_STICKERS);
		assertEquals(1, area.countImagesByType(1));
	}

	@Test
	public void textIsRenderedAgainInPlace() {
		typeNewText("Hi");
		assertEquals(1, TelmeLix.NUM_OF_TEXT);
		WorkAreaView.Img text = area.getLastImageByType(2);
		float start = text.scaleX;
		// moved, turned and made bigger by two fingers
		pinch(new float[] { 140, 160, 180, 160 }, new float[] { 150, 180, 150, 240 });
		float x = text.centerX, y = text.centerY, scale = text.scaleX, angle = text.angle;
		assertEquals(150, x, 1);
		assertEquals(210, y, 1);
		assertEquals(1.5f * start, scale, 0.01f);
		assertEquals(90, angle, 0.5f);

		// font, colour, opacity, outline colour and width: the same item drawn again where it is
		editor.findViewById(R.id.textOption2).performClick();
		ListView fonts = editor.findViewById(R.id.fontListView);
		fonts.performItemClick(fonts.getAdapter().getView(1, null, fonts), 1, 1);
		editor.findViewById(R.id.textOption3).performClick();
		choose(editor.findViewById(R.id.gridTextColor), 2);
		editor.opacitySeekBar.setProgress(128);
		assertTrue(halfSeen(area.getLastImageByType(2).b) > 300);
		editor.findViewById(R.id.textOption4).performClick();
		choose(editor.findViewById(R.id.gridTextColor), 6);
		editor.outlineSeekBar.setProgress(500);
		AppFlow.idle();

		assertEquals(1, area.countImagesByType(2));
		text = area.getLastImageByType(2);
		TextOptions options = (TextOptions) text.characteristic;
		assertEquals("Hi", options.text);
		assertEquals("bold", options.font);
		assertColor(0xFFF44336, options.textColor);
		assertEquals(128, options.textOpacity);
		assertColor(0xFF2196F3, options.outlineColor);
		assertEquals(10, options.outlineWidth, 0);
		assertEquals(x, text.centerX, 0.01f);
		assertEquals(y, text.centerY, 0.01f);
		assertEquals(scale, text.scaleX, 0.01f);
		assertEquals(angle, text.angle, 0.01f);
		Bitmap b = text.b;
		assertTrue(count(b, 0, 0, b.getWidth(), b.getHeight(), 0xFF2196F3) > 100);

		// closed, then edited again: the typed text replaces it and keeps how it looked
		editor.findViewById(R.id.textOption6).performClick();
		keyboard(false);
		tap(TelmeLix.EDIT, false);
		assertEquals("Hi", editor.hidenEdit.getText().toString());
		editor.hidenEdit.setText("Hello");
		AppFlow.idle();
		assertEquals(1, area.countImagesByType(2));
		assertEquals(1, TelmeLix.NUM_OF_TEXT);
		options = (TextOptions) area.getLastImageByType(2).characteristic;
		assertEquals("Hello", options.text);
		assertEquals("bold", options.font);
		assertColor(0xFFF44336, options.textColor);
		assertEquals(x, area.getLastImageByType(2).centerX, 0.01f);
		assertTrue(area.getLastImageByType(2).width > b.getWidth());
	}

	@Test
	public void drawingUndoRedoAndClear() {
		tap(TelmeLix.DRAW, true);
		ImageView undo = editor.toolOption4, redo = editor.toolOption5;
		assertEquals(R.drawable.icon_undo_button_disabled, shadowOf(undo.getDrawable()).getCreatedFromResId());

		// a black stroke over the left photo, then the eraser across it: the photo shows again
		drag(10, 100, 150, 100);
		assertColor(Color.BLACK, picture().getPixel(60, 100));
		assertEquals(R.drawable.icon_undo_button, shadowOf(undo.getDrawable()).getCreatedFromResId());
		area.eraser = true;
		area.setDraw();
		drag(60, 80, 60, 120);
		assertColor(Color.RED, picture().getPixel(60, 100));
		assertColor(Color.BLACK, picture().getPixel(100, 100));

		// undo takes the eraser stroke back, then the brush stroke; redo brings the brush stroke again
		tap(TelmeLix.UNDO, false);
		assertColor(Color.BLACK, picture().getPixel(60, 100));
		tap(TelmeLix.UNDO, false);
		assertColor(Color.RED, picture().getPixel(60, 100));
		assertEquals(R.drawable.icon_undo_button_disabled, shadowOf(undo.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_redo_button, shadowOf(redo.getDrawable()).getCreatedFromResId());
		tap(TelmeLix.REDO, false);
		assertColor(Color.BLACK, picture().getPixel(60, 100));
		assertEquals(1, area.undonePaths.size());

		// a new stroke ends what could be redone
		area.eraser = false;
		drag(10, 200, 150, 200);
		assertEquals(0, area.undonePaths.size());
		assertEquals(R.drawable.icon_redo_button_disabled, shadowOf(redo.getDrawable()).getCreatedFromResId());

		// clear asks, then wipes every stroke for good
		tap(TelmeLix.CLEAR, false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.idle();
		assertColor(Color.RED, picture().getPixel(60, 100));
		assertColor(Color.RED, picture().getPixel(60, 200));
		assertEquals(0, area.paths.size() + area.undonePaths.size());
	}

	@Test
	public void filterKeepsThePlaceOfTheItem() {
		// the right photo moved, turned, made smaller and flipped
		drag(200, 60, 190, 80);
		pinch(new float[] { 180, 180, 280, 180 }, new float[] { 230, 150, 230, 210 });
		tap(TelmeLix.FLIPX, false);
		WorkAreaView.Img before = area.getSelectedImage();
		assertTrue(before.flipX);

		tap(TelmeLix.FILTER, false);
		choose(editor.dialog.findViewById(R.id.dialogGridView), 1);
		WorkAreaView.Img gray = area.getSelectedImage();
		assertNotSame(before, gray);
		assertEquals(2, area.countImagesByType(1));
		assertEquals(2, TelmeLix.NUM_OF_SELECTED_IMAGES);
		assertEquals(before.centerX, gray.centerX, 0.01f);
		assertEquals(before.centerY, gray.centerY, 0.01f);
		assertEquals(before.scaleX, gray.scaleX, 0.01f);
		assertEquals(before.angle, gray.angle, 0.01f);
		assertEquals(1, gray.filterPosition);
		// gray, still flipped (green stripe first); the original kept for the next filter
		assertGray(gray.b.getPixel(10, 10));
		assertTrue(Color.red(gray.b.getPixel(10, 10)) > Color.red(gray.b.getPixel(gray.width - 10, 10)));
		assertColor(Color.BLUE, gray.nativeBitmap.getPixel(10, 10));
		assertGray(picture().getPixel((int) gray.centerX, (int) gray.centerY));

		// the original filter starts again from the unfiltered photo, flip and place kept
		tap(TelmeLix.FILTER, false);
		choose(editor.dialog.findViewById(R.id.dialogGridView), 0);
		WorkAreaView.Img back = area.getSelectedImage();
		assertColor(Color.GREEN, back.b.getPixel(10, 10));
		assertColor(Color.BLUE, back.b.getPixel(back.width - 10, 10));
		assertEquals(before.angle, back.angle, 0.01f);
		assertEquals(before.centerX, back.centerX, 0.01f);
	}
}
