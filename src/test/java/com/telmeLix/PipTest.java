package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.PipGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.pip.PiPController;
import com.telmeLix.helpers.pip.PipAreaView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Picture in picture as a user meets it: the photo in the frame's window over itself, frames
 * browsed, background and foreground filtered or replaced, and the finished picture. The picture
 * is 320 px square, so a frame's 400 px drawables are drawn at 0.8.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h640dp")
public class PipTest {
	static final int GREEN = Color.rgb(0, 200, 0), YELLOW = Color.rgb(255, 230, 0);
	static final int WHITE_FRAME = 0xFFFAFAFA, GOLD_FRAME = 0xFFFFC107;

	Application app;
	PipEditorActivity editor;
	String photo;

	@Before
	public void setUp() throws Exception {
		app = AppFlow.reset();
		photo = AppFlow.photo("stripes", 300, 300, Color.RED, GREEN, Color.BLUE);
	}

	/** The image loader keeps its threads and state across tests: the next app starts a new one. */
	@After
	public void tearDown() {
		ImageLoader.getInstance().destroy();
	}

	/** From the start menu's picture-in-picture tile, through its gallery (which closes), to the editor. */
	void open() throws Exception {
		Activity gallery = AppFlow.gallery(PipGallery.class);
		editor = AppFlow.open(gallery, 0);
		assertTrue(gallery.isFinishing());
		settle();
	}

	/** Runs the main looper until the frame drawing, which the image loader brings on its own threads, is shown. */
	void settle() throws InterruptedException {
		ImageView top = editor.findViewById(R.id.topImage);
		AppFlow.idle();
		// This polls for up to 10 s in 5 ms steps, idling the main looper between, until the
		// loader has no pending load for the top image.
		for (long end = System.currentTimeMillis() + 10000; ImageLoader.getInstance().getLoadingUriForView(top) != null;) {
			// A stuck load fails the test instead of hanging it.
			assertTrue("the frame was not shown", System.currentTimeMillis() < end);
			Thread.sleep(5);
			AppFlow.idle();
		}
	}

	void click(View v) throws InterruptedException {
		AppFlow.click(v);
		settle();
	}

	void tool(int type) throws InterruptedException {
		click(editor.getImageViewByTypeInTag(type, false));
	}

	/** Picks item i of the open picker. */
	void choose(int i) throws InterruptedException {
		AppFlow.choose(editor, i);
		settle();
	}

	/** A new photo, picked in the gallery the editor opened, comes back to the editor. */
	void galleryGives(int requestCode, String newPhoto) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		assertEquals(MirrorGallery.class.getName(), started.intent.getComponent().getClassName());
		// The gallery is built from the editor's own intent, as the system would start it.
		Activity gallery = Robolectric.buildActivity(MirrorGallery.class, started.intent).setup().get();
		AppFlow.idle();
		AppFlow.pick(gallery, 0);
		assertTrue(gallery.isFinishing());
		// The gallery's result code and intent go back to the editor as its activity result.
		shadowOf(editor).receiveResult(started.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		AppFlow.idle();
	}

	/** A drag of one finger on the screen between points of the picture. */
	void drag(float x0, float y0, float x1, float y1) {
		AppFlow.drag(EditorActivity.centerContainer, x0, y0, x1, y1);
	}

	static void assertPixel(Bitmap b, int x, int y, int expected) {
		int actual = b.getPixel(x, y);
		// Each colour channel may be off by up to 7 to allow for scaling; alpha is not compared.
		assertTrue(String.format("(%d,%d) is %08x, not %08x", x, y, actual, expected),
				Math.abs(Color.red(actual) - Color.red(expected)) < 8 && Math.abs(Color.green(actual) - Color.green(expected)) < 8
						&& Math.abs(Color.blue(actual) - Color.blue(expected)) < 8);
	}

	@Test
	public void pipFromTheGalleryToTheFinishedPicture() throws Exception {
		open();
		// frame 1: a white polaroid whose window is x 72..248, y 56..232; the foreground covers its
		// mask, 4 px more on each side (its stripes turn at 129 and 191), the background the
		// picture (at 107 and 213)
		Bitmap start = AppFlow.picture(editor);
		// The stripe turns follow from the widths. The foreground spans 68..252, which is 184 px,
		// and 184 / 3 ≈ 61 puts the turns at 129 and 191. The background spans 320 px, and 320 / 3
		// ≈ 107 puts them at 107 and 213.
		assertEquals(320, start.getWidth());
		assertEquals(320, start.getHeight());
		// x = 200 is past 191, so blue; x = 120 is before 129, so red. Row 300 lies outside the
		// window, so it shows the background: red before 107 and green after.
		assertPixel(start, 200, 144, Color.BLUE);
		assertPixel(start, 120, 144, Color.RED);
		assertPixel(start, 20, 300, Color.RED);
		assertPixel(start, 200, 300, GREEN);
		// Row 260 lies below the window's 232, on the frame's white.
		assertPixel(start, 160, 260, WHITE_FRAME);

		// next frame: a gold ring whose round window is centred, radius 104
		tool(TelmeLix.PIP_NEXT);
		// The frame number counts from 1.
		assertEquals(2, TelmeLix.CURRENT_PIP);

		// the background: replaced from the gallery (and blurred at once)
		click(editor.findViewById(R.id.pipOption2));
		// The editor uses the tool type as the request code for the gallery.
		tool(TelmeLix.PIP_CHANGE_BACKGROUND);
		galleryGives(TelmeLix.PIP_CHANGE_BACKGROUND, AppFlow.photo("yellow", 200, 100, YELLOW));

		Bitmap done = AppFlow.finish(editor);
		// in the window the photo, its stripes now turning at 124 and 196
		assertPixel(done, 160, 160, GREEN);
		assertPixel(done, 70, 160, Color.RED);
		assertPixel(done, 250, 160, Color.BLUE);
		assertPixel(done, 160, 100, GREEN);
		// the ring, and the new background around it and in the corners of the window's bounds
		assertPixel(done, 160, 40, GOLD_FRAME);
		// (66, 66) lies in the window's bounding square (56..264) but 133 px from the centre,
		// beyond the radius of 104. So the background shows there.
		assertPixel(done, 66, 66, YELLOW);
		assertPixel(done, 254, 254, YELLOW);
		assertPixel(done, 10, 310, YELLOW);
	}

	@Test
	public void framesAreBrowsedAndTheWindowFollowsThem() throws Exception {
		open();
		View window = editor.findViewById(R.id.maskableMask);
		ImageView previous = editor.getImageViewByTypeInTag(TelmeLix.PIP_PREVIOUS, false);
		ImageView next = editor.getImageViewByTypeInTag(TelmeLix.PIP_NEXT, false);
		assertEquals(3, editor.numberOfPip);
		assertEquals(0.5f, previous.getAlpha(), 0);
		// The padding is window plus 4 px: left 72 - 4 = 68, top 56 - 4 = 52, right 320 - 252 = 68
		// and bottom 320 - 236 = 84.
		assertArrayEquals(new int[] { 68, 52, 68, 84 }, padding(window));

		// previous on the first frame does nothing
		tool(TelmeLix.PIP_PREVIOUS);
		assertEquals(1, TelmeLix.CURRENT_PIP);

		tool(TelmeLix.PIP_NEXT);
		tool(TelmeLix.PIP_NEXT);
		assertEquals(3, TelmeLix.CURRENT_PIP);
		assertEquals(1f, previous.getAlpha(), 0);
		assertEquals(0.5f, next.getAlpha(), 0);
		// the phone: a window 120 x 200, the foreground sized to its mask (4 px more on each side)
		assertArrayEquals(new int[] { 96, 52, 96, 60 }, padding(window));
		PipAreaView pip = editor.findViewById(R.id.pip);
		assertEquals(128, pip.getWidth());
		assertEquals(208, pip.getHeight());
		Bitmap phone = AppFlow.picture(editor);
		// The 128 px are cut into thirds of about 43 from 96, turning at about 139 and 181. So 110
		// is red, 160 green and 210 blue.
		assertPixel(phone, 160, 150, GREEN);
		assertPixel(phone, 110, 150, Color.RED);
		assertPixel(phone, 210, 150, Color.BLUE);
		// next on the last frame does nothing
		tool(TelmeLix.PIP_NEXT);
		assertEquals(3, TelmeLix.CURRENT_PIP);

		// the chooser, then frame 1
		tool(TelmeLix.PIP_CHOSE);
		choose(0);
		assertEquals(1, TelmeLix.CURRENT_PIP);
		assertArrayEquals(new int[] { 68, 52, 68, 84 }, padding(window));
		assertEquals(0.5f, previous.getAlpha(), 0);
		assertEquals(1f, next.getAlpha(), 0);
		assertPixel(AppFlow.picture(editor), 200, 144, Color.BLUE);
	}

	static int[] padding(View v) {
		return new int[] { v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom() };
	}

	@Test
	public void backgroundAndForegroundAreFilteredAndReplacedEachOnItsOwn() throws Exception {
		open();
		PipAreaView background = editor.findViewById(R.id.backgroundPip);
		PipAreaView pip = editor.findViewById(R.id.pip);

		// the background in gray (filter 1), then as it was (filter 0): filters start from the original
		click(editor.findViewById(R.id.pipOption2));
		// pipOption2 puts the tools on the background.
		tool(TelmeLix.FILTER);
		choose(1);
		Bitmap gray = AppFlow.picture(editor);
		assertTrue(AppFlow.isGray(gray.getPixel(20, 300)));
		// Only the background went gray; the foreground is still blue.
		assertPixel(gray, 200, 144, Color.BLUE);
		tool(TelmeLix.FILTER);
		// Filter 0 brings back the original, so filters replace one another and do not stack.
		choose(0);
		assertPixel(AppFlow.picture(editor), 20, 300, Color.RED);

		// the foreground in gray keeps its filter in another frame
		click(editor.findViewById(R.id.pipOption3));
		// pipOption3 puts the tools on the foreground.
		tool(TelmeLix.FILTER);
		choose(1);
		assertTrue(AppFlow.isGray(AppFlow.picture(editor).getPixel(200, 144)));
		assertPixel(AppFlow.picture(editor), 20, 300, Color.RED);
		click(editor.findViewById(R.id.pipOption1));
		tool(TelmeLix.PIP_NEXT);
		assertTrue(AppFlow.isGray(AppFlow.picture(editor).getPixel(200, 144)));
		// (200, 300) is background, green between 107 and 213.
		assertPixel(AppFlow.picture(editor), 200, 300, GREEN);

		// a new foreground comes unfiltered, the old unfiltered copy dropped; the background stays
		click(editor.findViewById(R.id.pipOption3));
		tool(TelmeLix.PIP_CHANGE_PIP);
		galleryGives(TelmeLix.PIP_CHANGE_PIP, AppFlow.photo("yellow", 100, 200, YELLOW));
		// The new foreground comes with no filter and no kept unfiltered copy.
		assertNull(PipEditorActivity.pip_filter);
		assertNull(pip.getLastImage().nativeBitmap);
		assertPixel(AppFlow.picture(editor), 200, 144, YELLOW);
		assertPixel(AppFlow.picture(editor), 20, 300, Color.RED);
		click(editor.findViewById(R.id.pipOption1));
		tool(TelmeLix.PIP_NEXT);
		assertPixel(AppFlow.picture(editor), 160, 144, YELLOW);

		// a new background is blurred at once, and the blur is what later filters start from
		click(editor.findViewById(R.id.pipOption2));
		// pipOption2 puts the tools on the background again before it is replaced.
		tool(TelmeLix.PIP_CHANGE_BACKGROUND);
		String sharp = AppFlow.photo("halves", 320, 320, Color.BLACK, Color.WHITE);
		galleryGives(TelmeLix.PIP_CHANGE_BACKGROUND, sharp);
		assertEquals(sharp, background.getLastImage().path);
		int edge = AppFlow.picture(editor).getPixel(160, 300);
		// Black and white meet at x = 160, so a blurred edge there is neither black nor white.
		assertTrue(String.format("%08x", edge), Color.red(edge) > 20 && Color.red(edge) < 235);
		tool(TelmeLix.FILTER);
		choose(0);
		// Filter 0 returns the blurred picture exactly, not the sharp one.
		assertEquals(edge, AppFlow.picture(editor).getPixel(160, 300));
		assertPixel(AppFlow.picture(editor), 200, 144, YELLOW);
	}

	@Test
	public void theForegroundIsDraggedInTheWindowAndTheBackgroundStays() throws Exception {
		open();
		// the editor's canvas lies on top: a touch on none of its items goes through to the photos
		drag(160, 144, 200, 144);
		// the stripes in the window moved 40 to the right, its left part shows the background
		Bitmap moved = AppFlow.picture(editor);
		// Shifted 40 px, the turns move from 129/191 to 169/231. So 120 is still red, 200 is
		// green, and 240 is blue up to the window's edge at 248; 72..108 now shows the background.
		assertPixel(moved, 200, 144, GREEN);
		assertPixel(moved, 120, 144, Color.RED);
		assertPixel(moved, 240, 144, Color.BLUE);
		// dragging the background outside the window moves nothing
		drag(20, 300, 120, 300);
		// The background did not move: 150 is still in its green band (107..213).
		assertPixel(AppFlow.picture(editor), 150, 300, GREEN);
		assertPixel(AppFlow.picture(editor), 200, 144, GREEN);
	}

	@Test
	public void theMaskBorderIsTopLeftBottomRightOfItsOpaquePart() throws Exception {
		open();
		// getMaskBorder returns {top, left, bottom, right} with bottom and right exclusive. For
		// rows 65..324 that gives 65 and 325.
		PiPController controller = new PiPController(editor, 320, 320, 1);
		// pip_3_mask: opaque from column 120 to 279 and row 65 to 324
		assertArrayEquals(new int[] { 65, 120, 325, 280 }, controller.getMaskBorder(R.drawable.pip_3_mask));
		// The mask is read at its 400 px size, not scaled to the 320 px picture.
		assertEquals(400, controller.mask.getWidth());
		// pip_2_mask: a disc of radius 135 around (200, 200)
		assertArrayEquals(new int[] { 65, 65, 336, 336 }, controller.getMaskBorder(R.drawable.pip_2_mask));
	}
}
