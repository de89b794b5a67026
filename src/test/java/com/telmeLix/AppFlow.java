package com.telmeLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telmeLix.customComponents.CustomDialog;
import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.PipGallery;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.helpers.mirror.MirrorsController;
import com.telmeLix.models.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * What the tests do as a user would: photos on the device, the app launched, its screens built as
 * Android builds them, taps and touches, and what the screen then shows.
 */
public class AppFlow {
	/** The screen each start-menu tile opens, by the tile's number (its tag). */
	public static final Class<?>[] FEATURES = { FreeHandGallery.class, BlenderGallery.class, MirrorGallery.class,
			PipGallery.class, FaceSwapGallery.class, ColorSplashGallery.class, ChoseCollageActivity.class,
			BgdEraserGallery.class };

	/** When the last touch event happened (see gesture). */
	private static long time;
	/** The last photo's time: each a second newer than the one before, all older than files the app writes. */
	private static long photoTime;

	/** A first start: storage granted, settings, shared statics and preferences reset, AsyncTasks run in place. */
	public static Application reset() {
		Application app = RuntimeEnvironment.getApplication();
		grantStorage();
		// Reloading drops the feature switches that only() left from an earlier test.
		Constants.reload(app);
		TelmeLix.resetToDefaults();
		TelmeLix.isDialogUp = false;
		TelmeLix.isCameraOn = false;
		TelmeLix.allPaths = null;
		TelmeLix.CURRENT_PIP = 1;
		TelmeLix.CURRENT_DRAW_COLOR = Color.BLACK;
		TelmeLix.CURRENT_BGD_ERASE_STROKE = 10;
		TelmeLix.DISPLAY_BLENDER_TUTORIAL = true;
		TelmeLix.DISPLAY_COLOR_SPLASH_TUTORIAL = true;
		StartActivity.STILL_ALIVE = true;
		Resources.isMultiDerivats = false;
		MirrorsController.CHANGE_IN_PROGRESS = false;
		EraserController.CLICKED_ON_EDIT = false;
		EraserController.BACK_FROM_EDIT = false;
		FaceSwap.getInstance().showTutorial = true;
		PreferencesManager.getInstance(app).setStringValue("AspectKey", "1:1");
		PreferencesManager.getInstance(app).setStringValue("Blenderkey", "blender_1");
		// The background part of every AsyncTask then runs at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Reset so this test's gestures start from the clock, not from the last test's times.
		time = 0;
		return app;
	}

	/** The user allows the app to use the device's storage. */
	public static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** A w x h photo of vertical stripes of equal width in the given colours, left to right (see save). */
	public static String photo(String name, int w, int h, int... colors) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			// Stripe edges are floats: w 10 with three colours splits at 3.33 and 6.67.
			canvas.drawRect(w * i / (float) colors.length, 0, w * (i + 1) / (float) colors.length, h, paint);
		}
		return save(name, bitmap);
	}

	/** Saves a PNG in the device's Pictures folder, newer than any photo before (the galleries show it first); its path. */
	public static String save(String name, Bitmap bitmap) throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Starts a day back, then one second apart: the first save at time T gets T − 86 399 000,
		// so up to 86 399 saves stay older than T.
		photoTime = Math.max(photoTime, System.currentTimeMillis() - 86400000L) + 1000;
		file.setLastModified(photoTime);
		return file.getPath();
	}

	/** The settings of an app of one feature: only the one whose first screen is given stays on. */
	public static void only(Class<?> screen) {
		Constants settings = Constants.getInstance(RuntimeEnvironment.getApplication());
		// indexOf gives −1 for a screen not in FEATURES, which turns every feature off.
		int feature = Arrays.asList(FEATURES).indexOf(screen);
		settings.setFreeEdit(feature == 0);
		settings.setBlender(feature == 1);
		settings.setMirror(feature == 2);
		settings.setPip(feature == 3);
		settings.setFaceSwap(feature == 4);
		settings.setSplash(feature == 5);
		settings.setCollage(feature == 6);
		settings.setBackgroundEraser(feature == 7);
	}

	/** The start menu as the launcher (or an app sharing an image) opens it, through BeginActivity. */
	public static ActivityController<NewStartActivity> menu(Intent launch) throws ClassNotFoundException {
		Activity begin = Robolectric.buildActivity(BeginActivity.class, launch).setup().get();
		ActivityController<NewStartActivity> menu = next(begin);
		assertEquals(NewStartActivity.class, menu.get().getClass());
		// BeginActivity must finish itself once it has started the menu.
		assertTrue(begin.isFinishing());
		return menu;
	}

	/** The launcher's start menu, its tile of the feature whose first screen is given tapped, and that screen. */
	public static Activity gallery(Class<?> screen) throws ClassNotFoundException {
		return gallery(menu(new Intent(Intent.ACTION_MAIN)).get(), screen);
	}

	/** Taps the menu's tile of the feature whose first screen is given (unless the menu opened it by itself), and builds it. */
	public static Activity gallery(Activity menu, Class<?> screen) throws ClassNotFoundException {
		if (shadowOf(menu).peekNextStartedActivity() == null) {
			// Tags are boxed ints compared by equals; a screen not in FEATURES finds no tile and
			// fails here.
			menu.findViewById(R.id.optionsGridView).findViewWithTag(Arrays.asList(FEATURES).indexOf(screen)).performClick();
			idle();
		}
		Activity gallery = next(menu).get();
		assertEquals(screen, gallery.getClass());
		return gallery;
	}

	/** The gallery grid's cells in order: the gallery's own tiles first, then the photos, newest first. */
	public static ArrayList<View> cells(Activity gallery) {
		ArrayList<View> cells = new ArrayList<View>();
		for (View thumb : withId(gallery.findViewById(R.id.gridGallery), R.id.pickPhotoThumb))
			cells.add((View) thumb.getParent());
		return cells;
	}

	/** Whether the gallery marks the cell as picked. */
	public static boolean marked(Activity gallery, int cell) {
		return cells(gallery).get(cell).findViewById(R.id.pickPhotoSelected).getVisibility() == View.VISIBLE;
	}

	/** Taps the gallery grid's cells, one after the other. */
	public static void pick(Activity gallery, int... cells) {
		for (int i : cells) {
			cells(gallery).get(i).performClick();
			idle();
		}
	}

	/** Taps the gallery's cells, then OK where the gallery waits for it; the screen it opens, shown. */
	public static <T extends Activity> T open(Activity gallery, int... cells) throws ClassNotFoundException {
		pick(gallery, cells);
		if (shadowOf(gallery).peekNextStartedActivity() == null) {
			gallery.findViewById(R.id.btnGalleryOk).performClick();
			idle();
		}
		return shown(gallery);
	}

	/** Builds, creates, starts and resumes the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> next(Activity from) throws ClassNotFoundException {
		// Unlike peek, this takes the intent off the queue, so the next call sees the one started
		// after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		// The intent must name its component; one without a component fails here.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	/** As next, and the new screen gets the window focus, as it does once shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T shown(Activity from) throws ClassNotFoundException {
		ActivityController<Activity> controller = next(from);
		// Without it, whatever a screen does on gaining window focus never runs.
		controller.windowFocusChanged(true);
		idle();
		return (T) controller.get();
	}

	/** The view and every view inside it, in order. */
	public static ArrayList<View> all(View view) {
		ArrayList<View> found = new ArrayList<View>();
		found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(all(((ViewGroup) view).getChildAt(i)));
		return found;
	}

	/** The views with the id inside the view, in order. */
	public static ArrayList<View> withId(View view, int id) {
		ArrayList<View> found = new ArrayList<View>();
		for (View v : all(view))
			if (v.getId() == id)
				found.add(v);
		return found;
	}

	/** Taps the view and lets the app answer. */
	public static void click(View view) {
		assertNotNull(view);
		view.performClick();
		idle();
	}

	/** Taps the editor's footer button with the click id, in the main row or the tool row. */
	public static void tap(EditorActivity editor, int clickId, boolean main) {
		click(editor.getImageViewByTypeInTag(clickId, main));
	}

	/** The items of the editor's open picker, in order. */
	public static ArrayList<View> items(EditorActivity editor) {
		// A null editor.dialog throws here rather than failing the assertion.
		assertTrue("no picker open", editor.dialog.isShowing());
		return withId(editor.dialog.findViewById(R.id.dialogGridView), R.id.imgQueue);
	}

	/** Whether the picker marks the item as the one chosen. */
	public static boolean isChosen(View item) {
		return ((View) item.getParent()).findViewById(R.id.imgCheckDialog).getVisibility() == View.VISIBLE;
	}

	/** Picks item i of the editor's open picker; the picker closes and lets the next one open. */
	public static void choose(EditorActivity editor, int i) {
		CustomDialog dialog = editor.dialog;
		items(editor).get(i).performClick();
		idle();
		// Both must hold: the dialog closed, and the shared flag that would block the next picker
		// is down.
		assertFalse(dialog.isShowing());
		assertFalse(TelmeLix.isDialogUp);
	}

	/** What the editor shows in the picture's place. */
	public static Bitmap picture(EditorActivity editor) {
		return editor.loadBitmapFromView(EditorActivity.centerContainer);
	}

	/** Taps Finish; the finish screen must be started; the picture handed to it. */
	public static Bitmap finish(EditorActivity editor) {
		editor.findViewById(R.id.buttonFinish).performClick();
		idle();
		Intent started = shadowOf(editor).getNextStartedActivity();
		assertEquals(FinishActivity.class.getName(), started.getComponent().getClassName());
		// The picture comes from the shared static, not from the intent.
		return TelmeLix.finishBitmap;
	}

	/** What the view shows, drawn on its own as in a frame of the screen. */
	public static Bitmap frame(View view) {
		// The view must be laid out: a width or height of 0 makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	/** One finger down at the first point (x, y, in the view), along the others, lifted at the last; see gesture. */
	public static void drag(View view, float... xy) {
		// Values pair up as x, y; an odd last value is dropped.
		float[][] steps = new float[xy.length / 2][];
		for (int i = 0; i < steps.length; i++)
			steps[i] = new float[] { xy[2 * i], xy[2 * i + 1] };
		gesture(view, steps);
	}

	/** Fingers on the screen at points of the view: each step the (x, y) of those down, one more or less at a time. */
	public static void gesture(View view, float[]... steps) {
		// 400 ms after the last touch, 20 ms a step, a step of none lifts the last finger for 50 ms;
		// the window draws a frame before and after each event
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View root = view.getRootView();
		Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		root.draw(frame);
		// At least 400 ms after the last event and never behind the uptime clock, so event times
		// only grow.
		time = Math.max(time + 400, SystemClock.uptimeMillis());
		long down = time;
		int fingers = 0;
		for (int s = 0; s <= steps.length; s++) {
			// The pass after the last step has no fingers and sends ACTION_UP for every finger
			// still down, so a gesture should end with one finger.
			int n = s < steps.length ? steps[s].length / 2 : 0;
			// a finger lifted leaves from where it was
			float[] xy = n < fingers ? steps[s - 1] : steps[s];
			// The finger added or lifted is always the last index: a second finger down is
			// ACTION_POINTER_DOWN | 1 << 8, which is 0x105.
			int action = n > fingers ? (fingers == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_POINTER_DOWN | fingers << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: n < fingers ? (n == 0 ? MotionEvent.ACTION_UP
							: MotionEvent.ACTION_POINTER_UP | n << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
							: MotionEvent.ACTION_MOVE;
			// A first finger after none starts a new down time, which every later event of the
			// gesture carries.
			if (action == MotionEvent.ACTION_DOWN)
				down = time;
			int count = Math.max(n, fingers);
			MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
			MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
			for (int i = 0; i < count; i++) {
				props[i] = new MotionEvent.PointerProperties();
				// Pointer ids equal indexes, so finger i keeps id i through the gesture.
				props[i].id = i;
				props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
				coords[i] = new MotionEvent.PointerCoords();
				// The view's points are moved into window coordinates, which the root receives.
				coords[i].x = at[0] + xy[2 * i];
				coords[i].y = at[1] + xy[2 * i + 1];
				coords[i].pressure = 1;
				coords[i].size = 1;
			}
			MotionEvent event = MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
			root.dispatchTouchEvent(event);
			event.recycle();
			idle();
			root.draw(frame);
			time += n == 0 ? 50 : 20;
			fingers = n;
		}
	}

	/** Fails unless the colours are the same, naming both in hex. */
	public static void assertColor(int expected, int actual) {
		// The message gives the actual colour first: red expected and blue found reads "#ff0000ff
		// instead of #ffff0000".
		assertEquals(String.format("#%08x instead of #%08x", actual, expected), expected, actual);
	}

	/** Whether the colour is a gray: red, green and blue alike. */
	public static boolean isGray(int color) {
		// Alpha is ignored, so transparent black counts as a gray.
		return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
	}

	/** Runs what the main looper has to do now. */
	public static void idle() {
		// Only tasks due now run; posted delays need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass on the main looper. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
