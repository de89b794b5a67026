package com.telmeLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.blender.BlenderController;
import com.telmeLix.models.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;

/**
 * The blender as a user meets it: two photos picked in its gallery, photo 2 shown through the
 * mask over photo 1, the mask moved, scaled and changed, the photos swapped and filtered, and the
 * finished picture.
 */
@RunWith(RobolectricTestRunner.class)
public class BlenderTest {
	static final int RED = Color.RED, BLUE = Color.BLUE;

	Application app;
	BlenderEditorActivity editor;
	String[] photos;
	/** The mask's centre in the picture. */
	float cx, cy;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppFlow.grantStorage();
		Constants.reload(app);
		TelmeLix.resetToDefaults();
		TelmeLix.isDialogUp = false;
		TelmeLix.DISPLAY_BLENDER_TUTORIAL = true;
		PreferencesManager.getInstance(app).setStringValue("AspectKey", "1:1");
		PreferencesManager.getInstance(app).setStringValue("Blenderkey", "blender_1");
		// The editor's AsyncTasks run in place; their results come with the next idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// as after the start menu's blender tile
		Constants settings = Constants.getInstance(app);
		settings.setFreeEdit(false);
		settings.setMirror(false);
		settings.setPip(false);
		settings.setFaceSwap(false);
		settings.setSplash(false);
		settings.setCollage(false);
		settings.setBackgroundEraser(false);
		NewMainActivity.CURRENT_MAX_SELECT = 2;

		// photo 1 red, photo 2 blue; the grid shows the newest first
		photos = new String[] { AppFlow.photo("one", 120, 90, RED), AppFlow.photo("two", 90, 120, BLUE) };
		new File(photos[1]).setLastModified(System.currentTimeMillis() - 60000);
		openFromGallery();
	}

	/** The gallery with both photos picked, photo 1 first, then the editor it opens. */
	void openFromGallery() throws Exception {
		Activity gallery = Robolectric.buildActivity(BlenderGallery.class, new Intent(app, BlenderGallery.class))
				.setup().get();
		AppFlow.idle();
		ArrayList<View> cells = new ArrayList<View>();
		for (View view : all(gallery.findViewById(R.id.gridGallery), new ArrayList<View>()))
			if (view.getId() == R.id.pickPhotoThumb)
				cells.add((View) view.getParent());
		cells.get(0).performClick();
		cells.get(1).performClick();
		AppFlow.idle();

		ActivityController<BlenderEditorActivity> controller = AppFlow.next(gallery);
		controller.windowFocusChanged(true);
		AppFlow.idle();
		editor = controller.get();
		cx = EditorActivity.centerContainer.getWidth() / 2f;
		cy = EditorActivity.centerContainer.getHeight() / 2f;
	}

	static ArrayList<View> all(View view, ArrayList<View> found) {
		found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all(((ViewGroup) view).getChildAt(i), found);
		return found;
	}

	void click(View view) {
		assertNotNull(view);
		view.performClick();
		AppFlow.idle();
	}

	/** A button of the tool row, by the click id in its tag. */
	void tool(int type) {
		click(editor.getImageViewByTypeInTag(type, false));
	}

	/** Picks item i of the open picker. */
	void choose(int i) {
		assertTrue(editor.dialog.isShowing());
		ArrayList<View> items = new ArrayList<View>();
		for (View view : all(editor.dialog.findViewById(R.id.dialogGridView), new ArrayList<View>()))
			if (view.getId() == R.id.imgQueue)
				items.add(view);
		click(items.get(i));
	}

	/** What the editor shows in the picture's place. */
	Bitmap shown() {
		return editor.loadBitmapFromView(EditorActivity.centerContainer);
	}

	/**
	 * A gesture on the screen, in the picture's coordinates: each step gives the places of the
	 * fingers down at that moment (x, y pairs); fingers are added and lifted one at a time.
	 */
	void gesture(float[]... steps) {
		int[] at = new int[2];
		EditorActivity.centerContainer.getLocationInWindow(at);
		View screen = editor.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		int fingers = 0;
		for (int s = 0; s <= steps.length; s++) {
			float[] xy = s < steps.length ? steps[s] : steps[s - 1];
			int n = s < steps.length ? xy.length / 2 : 0;
			int action = n > fingers ? (fingers == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN
					| fingers << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: n < fingers ? (n == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP
							| n << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			int count = Math.max(n, fingers);
			MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
			MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
			for (int i = 0; i < count; i++) {
				props[i] = new MotionEvent.PointerProperties();
				props[i].id = i;
				props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
				coords[i] = new MotionEvent.PointerCoords();
				coords[i].x = at[0] + xy[Math.min(2 * i, xy.length - 2)];
				coords[i].y = at[1] + xy[Math.min(2 * i + 1, xy.length - 1)];
				coords[i].pressure = 1;
				coords[i].size = 1;
			}
			MotionEvent event = MotionEvent.obtain(t, t + 20 * s, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
			screen.dispatchTouchEvent(event);
			event.recycle();
			fingers = n;
		}
		// well apart from the next gesture, so that two are never taken for a double tap
		AppFlow.idleFor(1000);
	}

	static void assertColor(int expected, int actual) {
		assertEquals(String.format("#%08x instead of #%08x", actual, expected), expected, actual);
	}

	static boolean isGrey(int pixel) {
		return Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel)
				&& Color.red(pixel) > 10 && Color.red(pixel) < 245;
	}

	@Test
	public void blendsPhotoTwoThroughTheMaskIntoTheFinishedPicture() throws Exception {
		// the tutorial first, closed by a tap
		View tutorial = editor.findViewById(R.id.tutorial);
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		click(tutorial);
		assertEquals(View.GONE, tutorial.getVisibility());

		// photo 2 inside the circle, photo 1 around it, though photo 2's layer has the white background
		assertColor(Color.WHITE, TelmeLix.CURRENT_BACKGROUND);
		Bitmap shown = shown();
		assertColor(BLUE, shown.getPixel((int) cx, (int) cy));
		assertColor(RED, shown.getPixel((int) cx + 90, (int) cy));
		assertColor(RED, shown.getPixel(2, 2));

		// a pinch widens it (the detector needs fingers about 27 mm apart)
		assertColor(RED, shown.getPixel((int) cx - 95, (int) cy));
		gesture(new float[] { cx - 150, cy }, new float[] { cx - 150, cy, cx + 20, cy },
				new float[] { cx - 150, cy, cx + 60, cy }, new float[] { cx - 150, cy, cx + 155, cy },
				new float[] { cx - 150, cy });
		shown = shown();
		assertColor(BLUE, shown.getPixel((int) cx - 95, (int) cy));
		assertColor(BLUE, shown.getPixel((int) cx + 95, (int) cy));

		// a drag moves the window with the finger
		gesture(new float[] { cx, cy }, new float[] { cx + 40, cy }, new float[] { cx + 80, cy });
		shown = shown();
		assertColor(RED, shown.getPixel((int) cx - 50, (int) cy));
		assertColor(BLUE, shown.getPixel((int) cx + 150, (int) cy));

		// dragged past the edge it stops with its centre on the edge, and comes back
		gesture(new float[] { cx, cy }, new float[] { cx + 150, cy });
		shown = shown();
		assertColor(BLUE, shown.getPixel(2 * (int) cx - 80, (int) cy));
		assertColor(RED, shown.getPixel((int) cx + 40, (int) cy));
		gesture(new float[] { cx + 150, cy }, new float[] { cx + 100, cy }, new float[] { cx + 50, cy },
				new float[] { cx, cy }, new float[] { cx - 50, cy });
		shown = shown();
		assertColor(RED, shown.getPixel(2 * (int) cx - 3, (int) cy));
		assertColor(BLUE, shown.getPixel((int) cx, (int) cy));

		// a filter on photo 1 leaves photo 2 as it is
		click(editor.findViewById(R.id.blenderOption2));
		tool(TelmeLix.FILTER);
		choose(1);

		click(editor.findViewById(R.id.buttonFinish));
		assertEquals(FinishActivity.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		Bitmap finished = TelmeLix.finishBitmap;
		assertEquals(EditorActivity.centerContainer.getWidth(), finished.getWidth());
		assertColor(BLUE, finished.getPixel((int) cx, (int) cy));
		assertTrue(isGrey(finished.getPixel(2 * (int) cx - 3, (int) cy)));
		assertTrue(isGrey(finished.getPixel(2, 2)));
		assertTrue(isGrey(finished.getPixel(2, finished.getHeight() - 3)));
	}

	@Test
	public void nextAndPreviousWrapThroughTheTwentyMasksAndThePickerChoosesOne() {
		BlenderController controller = editor.blenderController;
		tool(TelmeLix.BLENDER_NEXT);
		assertEquals("blender_2", TelmeLix.CURRENT_BLENDER);
		tool(TelmeLix.BLENDER_PREVIOUS);
		tool(TelmeLix.BLENDER_PREVIOUS);
		assertEquals("blender_20", TelmeLix.CURRENT_BLENDER);
		assertEquals(19, controller.blenderMasks.blenderType);
		// mask 20 is a hollow square: photo 1 in its middle, photo 2 on its band
		Bitmap shown = shown();
		assertColor(RED, shown.getPixel((int) cx, (int) cy));
		assertColor(BLUE, shown.getPixel((int) cx - 56, (int) cy));

		tool(TelmeLix.BLENDER_NEXT);
		assertEquals("blender_1", TelmeLix.CURRENT_BLENDER);
		assertEquals(0, controller.blenderMasks.blenderType);
		assertColor(BLUE, shown().getPixel((int) cx, (int) cy));
		tool(TelmeLix.BLENDER_NEXT);
		assertEquals("blender_2", TelmeLix.CURRENT_BLENDER);

		// the mask button, tapped while the mask is chosen, opens the picker of the twenty
		click(editor.findViewById(R.id.blenderOption1));
		choose(7);
		assertEquals("blender_8", TelmeLix.CURRENT_BLENDER);
		assertEquals(7, controller.blenderMasks.blenderType);
		shown = shown();
		assertColor(RED, shown.getPixel((int) cx, (int) cy));
		tool(TelmeLix.BLENDER_NEXT);
		assertEquals("blender_9", TelmeLix.CURRENT_BLENDER);
		assertColor(BLUE, shown().getPixel((int) cx, (int) cy));
	}

	@Test
	public void swapExchangesThePhotosWithTheirFilters() {
		click(editor.findViewById(R.id.blenderOption2));
		tool(TelmeLix.FILTER);
		choose(1);
		assertTrue(isGrey(shown().getPixel(2, 2)));
		assertEquals(1, BlenderEditorActivity.filterPositionFirst);

		tool(TelmeLix.BLENDER_CHANGE_IMAGES);
		Bitmap shown = shown();
		assertTrue(isGrey(shown.getPixel((int) cx, (int) cy)));
		assertColor(BLUE, shown.getPixel(2, 2));
		assertEquals(photos[1], BlenderController.PATH_FIRST);
		assertEquals(photos[0], BlenderController.PATH_SECOND);
		assertEquals(photos[1], TelmeLix.selectedPath);
		assertEquals(1, BlenderEditorActivity.filterPositionSecond);

		// a filter now goes to the photo that came to the first place
		tool(TelmeLix.FILTER);
		choose(1);
		shown = shown();
		assertTrue(isGrey(shown.getPixel(2, 2)));
		assertTrue(isGrey(shown.getPixel((int) cx, (int) cy)));
	}

	@Test
	public void outsideTheMaskTypeTouchesGoToTheCanvasAndBackInItToTheMask() {
		click(editor.findViewById(R.id.tutorial));
		click(editor.getImageViewByTypeInTag(TelmeLix.DRAW, true));
		gesture(new float[] { cx, cy }, new float[] { cx + 100, cy }, new float[] { cx + 140, cy });
		assertEquals(1, EditorActivity.workArea.paths.size());
		assertColor(RED, shown().getPixel((int) cx + 120, (int) cy + 20));

		click(editor.getImageViewByTypeInTag(TelmeLix.BLENDER, true));
		gesture(new float[] { cx, cy }, new float[] { cx + 100, cy }, new float[] { cx + 100, cy - 100 });
		assertEquals(1, EditorActivity.workArea.paths.size());
		assertColor(BLUE, shown().getPixel((int) cx + 100, (int) cy - 100));
	}

	@Test
	public void anotherAspectGivesTheMaskThePicturesNewSize() {
		click(editor.getImageViewByTypeInTag(TelmeLix.FORMAT, true));
		tool(TelmeLix.ASPECT);
		choose(1);
		AppFlow.idle();
		Bitmap shown = shown();
		assertEquals(3 * shown.getHeight(), 4 * shown.getWidth(), 4);
		int w = shown.getWidth(), h = shown.getHeight();
		assertColor(BLUE, shown.getPixel(w / 2, h / 2));
		assertColor(RED, shown.getPixel(w / 2, h / 2 + w / 4 + 10));
		assertColor(RED, shown.getPixel(w - 3, h - 3));
	}
}
