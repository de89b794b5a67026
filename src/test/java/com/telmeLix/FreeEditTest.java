package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.textHelpers.TextOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Free edit: the start menu's free-edit tile, two photos picked in its gallery (red|yellow on the
 * left, blue|green on the right of a 1:1 picture), edited through the editor's footers and canvas,
 * to the picture handed to the finish screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeEditTest {
	Application app;
	EditorActivity editor;
	WorkAreaView area;

	@Before
	public void setUp() throws Exception {
		app = AppFlow.reset();
		AppFlow.photo("left", 100, 200, Color.RED, Color.YELLOW);
		AppFlow.photo("right", 100, 200, Color.BLUE, Color.GREEN);
		// the start menu's free-edit tile; in its gallery the left photo (the older, cell 1), the right one, OK
		editor = AppFlow.open(AppFlow.gallery(FreeHandGallery.class), 1, 0);
		area = EditorActivity.workArea;
	}

	/** Two fingers down at from (x, y, x, y), moved to to, lifted. */
	void pinch(float[] from, float[] to) {
		// Each array is one step of the gesture: first finger alone, both fingers at from, both at
		// to, first finger alone at to.
		AppFlow.gesture(area, new float[] { from[0], from[1] }, from, to, new float[] { to[0], to[1] });
	}

	/**
	 * The soft keyboard shows (the content gets shorter) or hides, as the editor's layout listener
	 * sees it. Only while the cursor does not blink (it reposts itself at once, so the looper never
	 * idles): after typing.
	 */
	void keyboard(boolean shown) {
		View root = editor.findViewById(R.id.rootLayout);
		// 200 px shorter than the window reads as the keyboard shown. MATCH_PARENT reads as
		// hidden.
		root.getLayoutParams().height = shown ? root.getRootView().getHeight() - 200 : ViewGroup.LayoutParams.MATCH_PARENT;
		root.requestLayout();
		// Lets the layout pass run, so the editor's layout listener sees the new height.
		AppFlow.idle();
	}

	/** Taps colour i of the text options' colours. */
	void textColor(int i) {
		// Lets the colour grid fill its items before one is picked.
		AppFlow.idle();
		AppFlow.click(AppFlow.withId(editor.findViewById(R.id.gridTextColor), R.id.imgQueue).get(i));
	}

	/** Opens the text options for a new text and types it. */
	void typeNewText(String text) {
		editor.getImageViewByTypeInTag(TelmeLix.TEXT, true).performClick();
		editor.hidenEdit.setText(text);
		keyboard(true);
	}

	/** The photo as a camera saves it sideways: a JPEG whose EXIF says to turn it by 90 degrees. */
	static String turnedJpeg(String png) throws Exception {
		String path = png.replace(".png", ".jpg");
		try (FileOutputStream out = new FileOutputStream(path)) {
			BitmapFactory.decodeFile(png).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		ExifInterface exif = new ExifInterface(path);
		// Rotation by 90 degrees turns the 100×200 photo into 200 wide by 100 high, as the third
		// photo's size below shows.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		return path;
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

	/** The top-left pixel of a picker item's picture. */
	static int thumb(View item) {
		return ((BitmapDrawable) ((ImageView) item).getDrawable()).getBitmap().getPixel(5, 5);
	}

	static void assertGray(int pixel) {
		assertTrue(String.format("%08x", pixel), AppFlow.isGray(pixel));
	}

	@Test
	public void freeEditOfTwoPhotosEndsInTheFinishPicture() throws Exception {
		// both photos, side by side
		Bitmap start = AppFlow.picture(editor);
		// The picture is 320 square with each photo 160 wide. The samples at x = 40, 120, 200 and
		// 280 are the middles of its four 80 px stripes.
		assertEquals(320, start.getWidth());
		assertEquals(320, start.getHeight());
		AppFlow.assertColor(Color.RED, start.getPixel(40, 60));
		AppFlow.assertColor(Color.YELLOW, start.getPixel(120, 60));
		AppFlow.assertColor(Color.BLUE, start.getPixel(200, 60));
		AppFlow.assertColor(Color.GREEN, start.getPixel(280, 60));

		// the left photo touched and flipped
		AppFlow.drag(area, 40, 60, 40, 60);
		AppFlow.tap(editor, TelmeLix.FLIPX, false);

		// a sticker from the picker, dragged down
		AppFlow.tap(editor, TelmeLix.STICKERS, true);
		AppFlow.choose(editor, 1);
		// Moves the sticker 100 px down through a midpoint, away from the text typed at the centre
		// next.
		AppFlow.drag(area, 160, 160, 160, 210, 160, 260);

		// a text typed in the middle
		typeNewText("Hi");
		AppFlow.click(editor.findViewById(R.id.textOption6));
		keyboard(false);

		// a black stroke along the bottom
		AppFlow.tap(editor, TelmeLix.DRAW, true);
		AppFlow.drag(area, 20, 300, 160, 300, 300, 300);

		Bitmap done = AppFlow.finish(editor);
		// The flip swaps the left photo's stripes: yellow now comes first, red second.
		AppFlow.assertColor(Color.YELLOW, done.getPixel(40, 60));
		AppFlow.assertColor(Color.RED, done.getPixel(120, 60));
		AppFlow.assertColor(Color.BLUE, done.getPixel(200, 60));
		AppFlow.assertColor(Color.GREEN, done.getPixel(280, 60));
		AppFlow.assertColor(0xFFFF9800, done.getPixel(160, 222));
		// More than 300 black pixels in the central 100 px square means the text is in the
		// picture.
		assertTrue(count(done, 110, 110, 210, 210, Color.BLACK) > 300);
		AppFlow.assertColor(Color.BLACK, done.getPixel(60, 300));
		// 10 px above the stroke the right photo still shows.
		AppFlow.assertColor(Color.BLUE, done.getPixel(220, 290));

		// Back asks first; no stays, yes leaves for the gallery
		editor.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		AppFlow.click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(editor.isFinishing());
		editor.findViewById(R.id.buttonBack).performClick();
		AppFlow.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(editor.isFinishing());
		assertEquals(FreeHandGallery.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void countersAndTheLastPhotoGuard() throws Exception {
		// The two photos picked in the gallery are counted as they arrive.
		assertEquals(2, TelmeLix.NUM_OF_SELECTED_IMAGES);

		// a third photo from the gallery, in the middle
		AppFlow.tap(editor, TelmeLix.ADD, false);
		Intent ask = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(FreeHandGallery.class.getName(), ask.getComponent().getClassName());
		String[] picked = { turnedJpeg(AppFlow.photo("third", 100, 200, Color.MAGENTA)) };
		shadowOf(editor).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("all_path", picked));
		AppFlow.idle();
		assertEquals(3, area.countImagesByType(1));
		assertEquals(3, TelmeLix.NUM_OF_SELECTED_IMAGES);
		int middle = AppFlow.picture(editor).getPixel(160, 160);
		// Magenta is checked within a margin because the third photo went through JPEG.
		assertTrue(String.format("%08x", middle), Color.red(middle) > 240 && Color.green(middle) < 16 && Color.blue(middle) > 240);

		// a duplicate of the selected photo, 20 * scale further
		WorkAreaView.Img third = area.getSelectedImage();
		assertEquals(picked[0], third.path);
		// The EXIF rotation is applied: width and height are those of the photo turned by 90
		// degrees.
		assertEquals(200, third.width);
		assertEquals(100, third.height);
		AppFlow.tap(editor, TelmeLix.DUPLICATE, false);
		assertEquals(4, area.countImagesByType(1));
		assertEquals(4, TelmeLix.NUM_OF_SELECTED_IMAGES);
		// A duplicate is placed 20 screen-scaled px to the right of the photo it copies.
		assertEquals(third.centerX + 20 * editor.scale, area.getSelectedImage().centerX, 0.01f);
		assertNotSame(third, area.getSelectedImage());

		// flips swap the item but not the count; the trash takes photos away down to the last one
		AppFlow.tap(editor, TelmeLix.FLIPY, false);
		assertEquals(4, TelmeLix.NUM_OF_SELECTED_IMAGES);
		for (int i = 0; i < 3; i++)
			AppFlow.tap(editor, TelmeLix.TRASH, false);
		assertEquals(1, TelmeLix.NUM_OF_SELECTED_IMAGES);
		// With one photo left, trash removes nothing and shows a toast instead.
		AppFlow.tap(editor, TelmeLix.TRASH, false);
		assertEquals(1, area.countImagesByType(1));
		assertEquals(1, TelmeLix.NUM_OF_SELECTED_IMAGES);
		assertEquals(app.getString(R.string.delete_last_photo), ShadowToast.getTextOfLatestToast());

		// stickers: added, duplicated and thrown away one by one
		AppFlow.tap(editor, TelmeLix.STICKERS, true);
		AppFlow.choose(editor, 0);
		AppFlow.tap(editor, TelmeLix.DUPLICATE, false);
		assertEquals(2, TelmeLix.NUM_OF_STICKERS);
		AppFlow.tap(editor, TelmeLix.TRASH, false);
		AppFlow.tap(editor, TelmeLix.TRASH, false);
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
		// Font item 1 is the one asserted below as "bold".
		fonts.performItemClick(fonts.getAdapter().getView(1, null, fonts), 1, 1);
		editor.findViewById(R.id.textOption3).performClick();
		textColor(2);
		// Opacity 128 is what halfSeen looks for: alpha 128 ± 2.
		editor.opacitySeekBar.setProgress(128);
		assertTrue(halfSeen(area.getLastImageByType(2).b) > 300);
		editor.findViewById(R.id.textOption4).performClick();
		textColor(6);
		// The seek bar at 500 gives an outline width of 10, as asserted below.
		editor.outlineSeekBar.setProgress(500);
		AppFlow.idle();

		assertEquals(1, area.countImagesByType(2));
		text = area.getLastImageByType(2);
		TextOptions options = (TextOptions) text.characteristic;
		assertEquals("Hi", options.text);
		assertEquals("bold", options.font);
		AppFlow.assertColor(0xFFF44336, options.textColor);
		assertEquals(128, options.textOpacity);
		AppFlow.assertColor(0xFF2196F3, options.outlineColor);
		assertEquals(10, options.outlineWidth, 0);
		assertEquals(x, text.centerX, 0.01f);
		assertEquals(y, text.centerY, 0.01f);
		assertEquals(scale, text.scaleX, 0.01f);
		assertEquals(angle, text.angle, 0.01f);
		Bitmap b = text.b;
		// The outline colour itself must be drawn, not only stored in the options.
		assertTrue(count(b, 0, 0, b.getWidth(), b.getHeight(), 0xFF2196F3) > 100);

		// closed, then edited again: the typed text replaces it and keeps how it looked
		editor.findViewById(R.id.textOption6).performClick();
		keyboard(false);
		AppFlow.tap(editor, TelmeLix.EDIT, false);
		assertEquals("Hi", editor.hidenEdit.getText().toString());
		editor.hidenEdit.setText("Hello");
		AppFlow.idle();
		assertEquals(1, area.countImagesByType(2));
		assertEquals(1, TelmeLix.NUM_OF_TEXT);
		options = (TextOptions) area.getLastImageByType(2).characteristic;
		assertEquals("Hello", options.text);
		assertEquals("bold", options.font);
		AppFlow.assertColor(0xFFF44336, options.textColor);
		assertEquals(x, area.getLastImageByType(2).centerX, 0.01f);
		// The longer text is rendered into a wider bitmap at the same place.
		assertTrue(area.getLastImageByType(2).width > b.getWidth());
	}

	@Test
	public void drawingUndoRedoAndClear() {
		AppFlow.tap(editor, TelmeLix.DRAW, true);
		ImageView undo = editor.toolOption4, redo = editor.toolOption5;
		// Undo shows as disabled until there is a stroke to take back.
		assertEquals(R.drawable.icon_undo_button_disabled, shadowOf(undo.getDrawable()).getCreatedFromResId());

		// a black stroke over the left photo, then the eraser across it: the photo shows again
		AppFlow.drag(area, 10, 100, 150, 100);
		AppFlow.assertColor(Color.BLACK, AppFlow.picture(editor).getPixel(60, 100));
		assertEquals(R.drawable.icon_undo_button, shadowOf(undo.getDrawable()).getCreatedFromResId());
		area.eraser = true;
		// Applies the eraser flag to the drawing.
		area.setDraw();
		AppFlow.drag(area, 60, 80, 60, 120);
		AppFlow.assertColor(Color.RED, AppFlow.picture(editor).getPixel(60, 100));
		// The eraser crossed only x = 60, so the stroke stays at x = 100.
		AppFlow.assertColor(Color.BLACK, AppFlow.picture(editor).getPixel(100, 100));

		// undo takes the eraser stroke back, then the brush stroke; redo brings the brush stroke again
		AppFlow.tap(editor, TelmeLix.UNDO, false);
		AppFlow.assertColor(Color.BLACK, AppFlow.picture(editor).getPixel(60, 100));
		AppFlow.tap(editor, TelmeLix.UNDO, false);
		AppFlow.assertColor(Color.RED, AppFlow.picture(editor).getPixel(60, 100));
		assertEquals(R.drawable.icon_undo_button_disabled, shadowOf(undo.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_redo_button, shadowOf(redo.getDrawable()).getCreatedFromResId());
		AppFlow.tap(editor, TelmeLix.REDO, false);
		AppFlow.assertColor(Color.BLACK, AppFlow.picture(editor).getPixel(60, 100));
		// After two undos and one redo, only the eraser stroke is left to redo.
		assertEquals(1, area.undonePaths.size());

		// a new stroke ends what could be redone
		area.eraser = false;
		AppFlow.drag(area, 10, 200, 150, 200);
		// Drawing after an undo empties the redo list.
		assertEquals(0, area.undonePaths.size());
		assertEquals(R.drawable.icon_redo_button_disabled, shadowOf(redo.getDrawable()).getCreatedFromResId());

		// clear asks, then wipes every stroke for good
		AppFlow.tap(editor, TelmeLix.CLEAR, false);
		AppFlow.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		AppFlow.assertColor(Color.RED, AppFlow.picture(editor).getPixel(60, 100));
		AppFlow.assertColor(Color.RED, AppFlow.picture(editor).getPixel(60, 200));
		// Clear leaves nothing to undo or redo.
		assertEquals(0, area.paths.size() + area.undonePaths.size());
	}

	@Test
	public void filterKeepsThePlaceOfTheItem() {
		// the photo tab selects the last photo, the right one
		AppFlow.tap(editor, TelmeLix.PHOTO, true);
		// allPaths[1] is the right photo, the second one picked.
		assertEquals(TelmeLix.allPaths[1], area.getSelectedImage().path);
		// the right photo moved, turned, made smaller and flipped
		AppFlow.drag(area, 200, 60, 190, 80);
		// Finger distance goes from 100 to 60 (scale ×0.6), turned by 90 degrees.
		pinch(new float[] { 180, 180, 280, 180 }, new float[] { 230, 150, 230, 210 });
		AppFlow.tap(editor, TelmeLix.FLIPX, false);
		WorkAreaView.Img before = area.getSelectedImage();
		assertTrue(before.flipX);

		// the filters: original, grayscale, blur, each shown on the selected photo
		AppFlow.tap(editor, TelmeLix.FILTER, false);
		ArrayList<View> filters = AppFlow.items(editor);
		assertEquals(3, filters.size());
		int original = thumb(filters.get(0));
		// The thumbnail may start with either stripe of the photo.
		assertTrue(Integer.toHexString(original), original == Color.BLUE || original == Color.GREEN);
		assertGray(thumb(filters.get(1)));
		AppFlow.choose(editor, 1);
		WorkAreaView.Img gray = area.getSelectedImage();
		// A filter swaps in a new item, but the photo count stays the same.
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
		// Green turns a lighter gray than blue. A lighter left side therefore means the flip was
		// kept.
		assertTrue(Color.red(gray.b.getPixel(10, 10)) > Color.red(gray.b.getPixel(gray.width - 10, 10)));
		// The item keeps its unfiltered photo unflipped, with blue first, for the next filter.
		AppFlow.assertColor(Color.BLUE, gray.nativeBitmap.getPixel(10, 10));
		Bitmap shown = AppFlow.picture(editor);
		assertGray(shown.getPixel((int) gray.centerX, (int) gray.centerY));
		assertTrue(Color.blue(shown.getPixel((int) gray.centerX, (int) gray.centerY)) > 0);
		// the other photo keeps its colours
		AppFlow.assertColor(Color.RED, shown.getPixel(40, 60));

		// the picker shows the photo's filter as chosen; the original starts again from the
		// unfiltered photo, flip and place kept
		AppFlow.tap(editor, TelmeLix.FILTER, false);
		assertTrue(AppFlow.isChosen(AppFlow.items(editor).get(1)));
		AppFlow.choose(editor, 0);
		WorkAreaView.Img back = area.getSelectedImage();
		// Back to the original: colour returns, and the flip is applied again with green first.
		AppFlow.assertColor(Color.GREEN, back.b.getPixel(10, 10));
		AppFlow.assertColor(Color.BLUE, back.b.getPixel(back.width - 10, 10));
		assertEquals(before.angle, back.angle, 0.01f);
		assertEquals(before.centerX, back.centerX, 0.01f);
		assertFalse(AppFlow.isGray(AppFlow.picture(editor).getPixel((int) back.centerX, (int) back.centerY)));
	}
}
