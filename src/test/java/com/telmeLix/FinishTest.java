package com.telmeLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/**
 * The finish screen as the app reaches it: the free-edit editor from the start menu with a
 * red|green photo on the left and a blue one on the right, its Finish button; then save, share,
 * new and back.
 */
@RunWith(RobolectricTestRunner.class)
public class FinishTest {
	/** The editor's picture: 1:1, 320 px on this screen, red, green, blue and blue in four columns. */
	private static final int W = 320, H = 320;
	/**
	 * Column i of the picture is COLORS[x * 4 / 320], 80 px wide: the left photo fills 0 to 159
	 * with red then green, the right photo fills 160 to 319 with blue. For example x = 165 gives
	 * 165 * 4 / 320 = 2, which is BLUE.
	 */
	private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.BLUE};

	private Application app;
	/** Runs the finish screen's AsyncTasks when the test says so. */
	private PausedExecutorService tasks;
	private EditorActivity editor;

	@Before
	public void setUp() throws Exception {
		app = AppFlow.reset();
		tasks = new PausedExecutorService();
		AppFlow.photo("left", 100, 200, Color.RED, Color.GREEN);
		AppFlow.photo("right", 100, 200, Color.BLUE);
	}

	@After
	public void tearDown() {
		// Drops any task still queued, so it cannot run inside the next test.
		tasks.shutdownNow();
	}

	/**
	 * The finish screen as the editor's Finish button opens it: the launcher, the start menu (its
	 * free-edit tile, unless free edit is the only feature), both photos picked in the gallery, OK,
	 * the editor and its Finish. From then on AsyncTasks run when the test says so.
	 */
	private ActivityController<FinishActivity> finishScreen() throws Exception {
		Activity menu = AppFlow.menu(new Intent(Intent.ACTION_MAIN)).get();
		editor = AppFlow.open(AppFlow.gallery(menu, FreeHandGallery.class), 1, 0);
		// The executor is swapped in only after the editor is open, so the editor's own tasks run
		// as usual. Only tasks started from Finish onward wait for tasks.runAll().
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		AppFlow.click(editor.findViewById(R.id.buttonFinish));
		return AppFlow.next(editor);
	}

	/** The editor's picture, within the given tolerance per channel (0 for PNG). */
	private static void assertPicture(Bitmap bitmap, int tolerance) {
		assertEquals(W, bitmap.getWidth());
		assertEquals(H, bitmap.getHeight());
		// Samples the middle of each 10 px cell, at 5, 15, … 315, so no sample sits on a column
		// edge at 80, 160 or 240. The nearest samples are 5 px away, at 75 and 85.
		for (int y = 5; y < H; y += 10)
			for (int x = 5; x < W; x += 10) {
				int e = COLORS[x * COLORS.length / W], a = bitmap.getPixel(x, y);
				if (Math.abs(Color.red(e) - Color.red(a)) > tolerance || Math.abs(Color.green(e) - Color.green(a)) > tolerance
						|| Math.abs(Color.blue(e) - Color.blue(a)) > tolerance)
					throw new AssertionError("pixel " + x + "," + y + ": " + Integer.toHexString(a));
			}
	}

	private static File appFolder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}

	/** The decoded picture file. */
	private static Bitmap decode(String path) throws Exception {
		try (FileInputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** What the screen started last, with its request code, or null when it started nothing. */
	private static ShadowActivity.IntentForResult sent(Activity activity) {
		// Each call consumes the start it reports, so a later call sees only starts made after it.
		// The second tap in the share test relies on this.
		return shadowOf(activity).getNextStartedActivity() == null ? null : shadowOf(activity).getNextStartedActivityForResult();
	}

	private void installApp(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Registers the package with the shadow package manager, so the screen finds this app
		// installed.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void saveWritesThePictureAsPngIntoTheAppsPicturesFolder() throws Exception {
		ActivityController<FinishActivity> controller = finishScreen();
		FinishActivity finish = controller.get();
		// Tolerance 0: the picture handed over by Finish must match the editor's picture exactly.
		assertPicture(TelmeLix.finishBitmap, 0);
		ImageView shown = finish.findViewById(R.id.finishImageView);
		assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(TelmeLix.finishBitmap));

		finish.findViewById(R.id.mainOption5).performClick();
		// The save task's background work runs here. The idle that follows lets its results posted
		// to the main thread arrive: file scan, toast and flag.
		tasks.runAll();
		AppFlow.idle();

		// Only PNGs are counted. The share copy, .share.jpg, is written to the same folder.
		File[] saved = appFolder().listFiles((dir, name) -> name.endsWith(".png"));
		assertEquals(1, saved.length);
		assertPicture(decode(saved[0].getPath()), 0);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
		assertEquals(app.getString(R.string.ImageSavedToGalleryMessage), ShadowToast.getTextOfLatestToast());
		// The flag must be clear again once the save has finished.
		assertFalse(finish.taskExecute);
		// the picture shown is still whole after the save
		assertFalse(TelmeLix.finishBitmap.isRecycled());

		// without storage permission the screen stays: save asks for it, and a refusal is explained
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		finish.findViewById(R.id.mainOption5).performClick();
		// 102 is the request code save uses when it asks for storage.
		assertEquals(102, shadowOf(finish).getLastRequestedPermission().requestCode);
		// Pauses and resumes the screen the way the permission dialog would before the result
		// comes back.
		controller.pause().resume();
		finish.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_DENIED});
		assertFalse(finish.isFinishing());
		assertEquals(app.getString(R.string.permission_storage_gallery_settings),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void shareButtonSendsThePictureThroughAChooser() throws Exception {
		FinishActivity finish = finishScreen().get();
		finish.findViewById(R.id.mainOption6).performClick();

		ShadowActivity.IntentForResult chooser = sent(finish);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// The chooser is started for a result with request code 100.
		assertEquals(100, chooser.requestCode);
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// No package is set, so the chooser can offer every app that takes images.
		assertNull(send.getPackage());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains(app.getString(R.string.message)) && text.contains(app.getString(R.string.link)));
		assertEquals(app.getString(R.string.title), send.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(new File(appFolder(), ".share.jpg").getPath(), stream.getPath());
		// Tolerance 8 because the shared copy is JPEG, which is lossy. The saved PNG is compared
		// with tolerance 0.
		assertPicture(decode(stream.getPath()), 8);
	}

	@Test
	public void shareToAnAppGoesToThatAppOnlyWhenItIsInstalled() throws Exception {
		// Only this package is installed, so one share button has an app to go to and the other
		// does not.
		installApp("com.facebook.katana");
		ActivityController<FinishActivity> controller = finishScreen();
		FinishActivity finish = controller.get();

		// not installed: told, nothing sent
		finish.findViewById(R.id.mainOption3).performClick();
		assertNull(sent(finish));
		assertEquals(app.getString(R.string.share_app_missing), ShadowToast.getTextOfLatestToast());

		finish.findViewById(R.id.mainOption2).performClick();
		ShadowActivity.IntentForResult share = sent(finish);
		// Request code 8000 marks a share sent straight to one app.
		assertEquals(8000, share.requestCode);
		assertEquals(Intent.ACTION_SEND, share.intent.getAction());
		assertEquals("com.facebook.katana", share.intent.getPackage());
		assertPicture(decode(((Uri) share.intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()), 8);

		// a second tap while the share app is in front sends nothing; back on the screen it shares
		finish.findViewById(R.id.mainOption2).performClick();
		assertNull(sent(finish));
		// It is the pause and resume that lets the next tap share again.
		controller.pause().resume();
		finish.findViewById(R.id.mainOption2).performClick();
		assertNotNull(sent(finish));
	}

	private static void answerNewDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.CreateNewImageMessage),
				shadowOf(dialog).getMessage().toString());
		AppFlow.click(dialog.getButton(button));
	}

	@Test
	public void newAsksThenClosesTheEditorAndReachesTheStartScreen() throws Exception {
		// free edit the only feature: the start menu goes on to its gallery and closes
		AppFlow.only(FreeHandGallery.class);
		FinishActivity finish = finishScreen().get();
		// Set to a nonzero count so the test can see New reset it to 0.
		TelmeLix.NUM_OF_STICKERS = 3;

		AppFlow.click(finish.findViewById(R.id.buttonNew));
		// The negative answer must leave both the editor and this screen open.
		answerNewDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(finish.isFinishing());
		assertFalse(editor.isFinishing());

		AppFlow.click(finish.findViewById(R.id.buttonNew));
		answerNewDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		assertTrue(editor.memoryClean);
		assertTrue(finish.isFinishing());
		assertEquals(0, TelmeLix.NUM_OF_STICKERS);
		// New goes through BeginActivity to the start menu, which is the grid of features.
		BeginActivity begin = AppFlow.<BeginActivity>next(finish).get();
		NewStartActivity menu = AppFlow.<NewStartActivity>next(begin).get();
		assertNotNull(menu.findViewById(R.id.optionsGridView));
	}

	@Test
	public void backToTheEditorThenNewFromTheMenuOfSeveralFeatures() throws Exception {
		// Back closes this screen only, and tells the editor where it comes back from
		ActivityController<FinishActivity> controller = finishScreen();
		// Cleared first, so the assertion below proves that Back set it.
		TelmeLix.backFromFinish = false;
		controller.get().findViewById(R.id.buttonBack).performClick();
		controller.pause();
		assertTrue(controller.get().isFinishing());
		assertFalse(editor.isFinishing());
		assertTrue(TelmeLix.backFromFinish);

		// Finish again; with the multi-feature menu still open below, New only closes the editor
		// and this screen
		assertTrue(Resources.isMultiDerivats);
		AppFlow.click(editor.findViewById(R.id.buttonFinish));
		FinishActivity finish = AppFlow.<FinishActivity>next(editor).get();
		AppFlow.click(finish.findViewById(R.id.buttonNew));
		answerNewDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		assertTrue(finish.isFinishing());
		// Nothing is started: closing the two screens uncovers the menu below.
		assertNull(shadowOf(finish).getNextStartedActivity());
	}
}
