/*
 * Robolectric tests that drive the app's gallery screens through the AppFlow helpers. Each test
 * writes photos, opens a gallery, taps its grid cells and sometimes its OK or camera button. It
 * then checks which editor the gallery started and which paths it handed on. assertHandedOn is the
 * shared end check: the started intent's "all_path" extra and the static TelmeLix.allPaths must
 * both match, and the gallery must be finishing. setUp calls AppFlow.reset before every test.
 */
package com.telmeLix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.PipGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The galleries as a user meets them: the device's photos shown, picked, and handed on to the
 * feature's editor.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Before
	public void setUp() {
		AppFlow.reset();
	}

	/** n photos in the Pictures folder, photo 0 the newest, so photo i is the grid's cell i. */
	private static String[] photos(int n) throws Exception {
		String[] paths = new String[n];
		// The loop counts down so that photo 0 is written last and is therefore the newest. Red
		// rises by 20 and blue falls by 20 per photo, so each photo has its own colour; for the 11
		// photos used below, i = 10 gives rgb(200, 0, 55), still in range.
		for (int i = n - 1; i >= 0; i--)
			paths[i] = AppFlow.photo("photo" + i, 8, 8, Color.rgb(20 * i, 0, 255 - 20 * i));
		return paths;
	}

	/** Checks the screen the gallery started and the paths it handed on. */
	private static void assertHandedOn(Activity gallery, Class<?> editor, String... paths) {
		// This takes the next queued start off the shadow's list, so a second check in the same
		// test sees the following start.
		Intent started = shadowOf(gallery).getNextStartedActivity();
		assertEquals(editor.getName(), started.getComponent().getClassName());
		// The extra and the static field are both compared in order, so the pick order must
		// survive in both.
		assertArrayEquals(paths, started.getStringArrayExtra("all_path"));
		assertArrayEquals(paths, TelmeLix.allPaths);
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void freeEditPicksSeveralPhotosInTheOrderPicked() throws Exception {
		String[] photos = photos(4);
		Activity gallery = AppFlow.gallery(FreeHandGallery.class);
		assertEquals(4, AppFlow.cells(gallery).size());
		View ok = gallery.findViewById(R.id.btnGalleryOk);
		assertEquals(View.GONE, ok.getVisibility());

		// Cells are tapped out of grid order; the hand-on below expects exactly this order, 2, 0,
		// 3.
		AppFlow.pick(gallery, 2, 0, 3);
		assertTrue(AppFlow.marked(gallery, 2));
		assertFalse(AppFlow.marked(gallery, 1));
		assertEquals(View.VISIBLE, ok.getVisibility());
		// Picking alone starts nothing; only the OK click hands the photos on.
		assertNull(shadowOf(gallery).getNextStartedActivity());

		ok.performClick();
		assertHandedOn(gallery, EditorActivity.class, photos[2], photos[0], photos[3]);
	}

	@Test
	public void aPickBeyondTheLimitIsRefusedAndUntappingHidesOk() throws Exception {
		String[] photos = photos(11);
		Activity gallery = AppFlow.gallery(FreeHandGallery.class);
		// Ten picks raise no toast, so ten is accepted.
		AppFlow.pick(gallery, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		assertNull(ShadowToast.getTextOfLatestToast());

		// The eleventh pick is refused with the limit message, and cell 10 stays unmarked.
		AppFlow.pick(gallery, 10);
		assertEquals(gallery.getString(R.string.MoreThenXPhotosSelectedMessage), ShadowToast.getTextOfLatestToast());
		assertFalse(AppFlow.marked(gallery, 10));

		// Untapping makes room again; with nothing picked the OK button goes.
		AppFlow.pick(gallery, 4, 10);
		// Untapping cell 4 brings the count back to nine, so cell 10 now fits as the tenth.
		assertTrue(AppFlow.marked(gallery, 10));
		View ok = gallery.findViewById(R.id.btnGalleryOk);
		// Tapping the nine other picked cells again untaps them, leaving only cell 10 picked, so
		// OK stays visible.
		AppFlow.pick(gallery, 0, 1, 2, 3, 5, 6, 7, 8, 9);
		assertEquals(View.VISIBLE, ok.getVisibility());
		// Untapping the last pick leaves zero picked, and OK is hidden.
		AppFlow.pick(gallery, 10);
		assertEquals(View.GONE, ok.getVisibility());

		AppFlow.pick(gallery, 6);
		ok.performClick();
		assertHandedOn(gallery, EditorActivity.class, photos[6]);
	}

	@Test
	public void featuresOfOneOrTwoPhotosOpenTheirScreenWhenTheLastIsPicked() throws Exception {
		String[] photos = photos(3);
		// The galleries below are opened from this one menu activity, so it can be brought back to
		// the front between features.
		ActivityController<NewStartActivity> controller = AppFlow.menu(new Intent(Intent.ACTION_MAIN));
		// the blender: no OK, nothing opened after the first photo, its editor after the second
		Activity gallery = AppFlow.gallery(controller.get(), BlenderGallery.class);
		// The blender gallery shows its info text.
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.infoTextView).getVisibility());
		AppFlow.pick(gallery, 1);
		assertNull(shadowOf(gallery).getNextStartedActivity());
		assertEquals(View.GONE, gallery.findViewById(R.id.btnGalleryOk).getVisibility());
		AppFlow.pick(gallery, 2);
		assertHandedOn(gallery, BlenderEditorActivity.class, photos[1], photos[2]);

		// back in the menu, each single-photo feature opens its screen with the photo tapped
		Class<?>[] galleries = {MirrorGallery.class, PipGallery.class, ColorSplashGallery.class, FaceSwapGallery.class};
		// screens[i] is the editor expected for galleries[i], so both arrays must keep the same
		// length and order.
		Class<?>[] screens = {MirrorEditorActivity.class, PipEditorActivity.class, ColorSplashActivity.class,
				SelectFacesActivity.class};
		for (int i = 0; i < galleries.length; i++) {
			// This cycles the menu through pause, stop, restart, start and resume to bring it back
			// in front after the previous gallery finished; idle then runs the queued main-looper
			// work.
			controller.pause().stop().restart().start().resume();
			AppFlow.idle();
			gallery = AppFlow.gallery(controller.get(), galleries[i]);
			assertEquals(3, AppFlow.cells(gallery).size());
			AppFlow.pick(gallery, 1);
			assertEquals(View.GONE, gallery.findViewById(R.id.btnGalleryOk).getVisibility());
			assertHandedOn(gallery, screens[i], photos[1]);
		}
	}

	@Test
	public void aPhotoFromTheCameraShowsInTheGrid() throws Exception {
		String[] photos = photos(2);
		Activity gallery = AppFlow.gallery(FreeHandGallery.class);
		View camera = gallery.findViewById(R.id.btnCamera);

		// A cancelled capture leaves no file behind and the button works again.
		camera.performClick();
		ShadowActivity.IntentForResult request = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// The camera is asked to write to the file behind the EXTRA_OUTPUT Uri.
		File cancelled = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The file is created here so that the cancelled result has something to delete.
		new FileOutputStream(cancelled).close();
		shadowOf(gallery).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		AppFlow.idle();
		assertFalse(cancelled.exists());

		camera.performClick();
		request = shadowOf(gallery).getNextStartedActivityForResult();
		File taken = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(taken)) {
			// A real 6 x 6 JPEG is written so the new file is a picture that can be decoded.
			Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(gallery).receiveResult(request.intent, Activity.RESULT_OK, null);
		AppFlow.idle();
		// After RESULT_OK the gallery hands the new file to the media scanner, and the grid grows
		// from 2 to 3 cells.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(taken.getPath()));
		assertEquals(3, AppFlow.cells(gallery).size());

		// The taken photo is now the newest, in cell 0, so photos[1] moves from cell 1 to cell 2.
		AppFlow.pick(gallery, 0, 2);
		gallery.findViewById(R.id.btnGalleryOk).performClick();
		assertHandedOn(gallery, EditorActivity.class, taken.getPath(), photos[1]);
	}

	@Test
	public void anImageSharedIntoTheAppArrivesSelected() throws Exception {
		photos(2);
		// The shared file sits in Downloads, outside the Pictures folder, so its path is not in
		// the grid.
		File elsewhere = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		elsewhere.mkdirs();
		File shared = new File(elsewhere, "shared.png");
		// renameTo moves the file that AppFlow.photo wrote into Downloads.
		new File(AppFlow.photo("shared", 10, 4, Color.RED)).renameTo(shared);
		// The menu is started as the target of an ACTION_SEND carrying the file Uri in
		// EXTRA_STREAM.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
		Activity gallery = AppFlow.gallery(AppFlow.menu(send).get(), FreeHandGallery.class);

		// The grid has no such path, so a copy of the picture is saved into the gallery and picked.
		assertEquals(3, AppFlow.cells(gallery).size());
		// The saved copy is the newest photo, in cell 0, already marked as picked.
		assertTrue(AppFlow.marked(gallery, 0));
		gallery.findViewById(R.id.btnGalleryOk).performClick();
		Intent started = shadowOf(gallery).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
		// (Robolectric's MediaStore hands back a blank picture for any Uri, so only the copy's place
		// is checked.)
		File copy = new File(started.getStringArrayExtra("all_path")[0]);
		assertArrayEquals(new String[]{copy.getPath()}, TelmeLix.allPaths);
		// The copy is saved in a folder named after the app inside Pictures, and the file must not
		// be empty.
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				gallery.getString(R.string.app_name)), copy.getParentFile());
		assertTrue(copy.length() > 0);
	}
}
