package com.telmeLix;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.mirror.MirrorsController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The mirror editor, opened from the start menu's mirror tile and the mirror gallery with one photo
 * tapped: its layouts of the
 * photo and its mirror images, stepped through or chosen, filtered and dragged, up to the finish
 * picture.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorTest {
	Application app;
	MirrorEditorActivity editor;
	String photo;

	/** Colour of the photo's cell (column, row) in a 4 x 4 grid: no two cells alike. */
	static int cell(int column, int row) {
		// Red and blue step by column and green by row, all within 0..255. For example, cell(3, 0)
		// is rgb(210, 30, 80); no two (column, row) pairs share red and green.
		return Color.rgb(30 + 60 * column, 30 + 60 * row, 200 - 40 * column);
	}

	@Before
	public void setUp() throws Exception {
		app = AppFlow.reset();
		photo = gridPhoto("grid", 200, 200);
	}

	/** A w x h photo of 4 x 4 cells, asymmetric both ways. */
	static String gridPhoto(String name, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// 4 * x / w maps columns 0..w-1 onto cells 0..3: 50 px cells for w = 200, 60 px for w =
		// 240.
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				b.setPixel(x, y, cell(4 * x / w, 4 * y / h));
		return AppFlow.save(name, b);
	}

	/** The start menu's mirror tile opens the mirror gallery; the photo tapped there opens the editor. */
	void open() throws Exception {
		Activity gallery = AppFlow.gallery(MirrorGallery.class);
		assertEquals(1, AppFlow.cells(gallery).size());
		editor = AppFlow.open(gallery, 0);
		assertArrayEquals(new String[] { photo }, editor.getIntent().getStringArrayExtra("all_path"));
	}

	/** Every pixel equals its mirror image across the vertical (leftRight) or horizontal middle. */
	static boolean symmetric(Bitmap b, boolean leftRight) {
		int w = b.getWidth(), h = b.getHeight();
		int[] p = new int[w * h];
		b.getPixels(p, 0, w, 0, 0, w, h);
		// The pixel (x, y) is compared with (w-1-x, y) for left/right and with (x, h-1-y) for
		// top/bottom.
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				if (p[y * w + x] != (leftRight ? p[y * w + w - 1 - x] : p[(h - 1 - y) * w + x]))
					return false;
		return true;
	}

	/**
	 * The photo's cells in the picture's top-left and bottom-right corners, by layout: the side or
	 * corner each layout starts from, and its mirror images.
	 */
	static final int[][] CORNERS = { { 0, 0, 0, 3 }, { 3, 0, 3, 3 }, { 0, 0, 3, 0 }, { 0, 3, 3, 3 }, { 0, 0, 0, 0 },
			{ 3, 3, 3, 3 } };

	/** The picture is mirror layout n: its corners, and symmetric as its columns and rows say. */
	void assertLayout(int n) {
		assertEquals(n, TelmeLix.CURRENT_MIRROR);
		assertFalse(MirrorsController.CHANGE_IN_PROGRESS);
		Bitmap b = AppFlow.picture(editor);
		int w = b.getWidth(), h = b.getHeight();
		// The samples sit a few pixels in from the edges, away from any edge blending.
		AppFlow.assertColor(cell(CORNERS[n - 1][0], CORNERS[n - 1][1]), b.getPixel(2, 2));
		AppFlow.assertColor(cell(CORNERS[n - 1][2], CORNERS[n - 1][3]), b.getPixel(w - 3, h - 3));
		// Layouts 3 and 4 are the only ones not mirrored left/right, and 3 to 6 are mirrored
		// top/bottom, so 5 and 6 are both. This matches CORNERS: {0,0,0,0} and {3,3,3,3}.
		assertEquals("left/right " + n, n != 3 && n != 4, symmetric(b, true));
		assertEquals("top/bottom " + n, n > 2, symmetric(b, false));
	}

	/** Drags a finger on the mirror holder through the given points (x, y, x, y, ...) and lifts it. */
	void drag(float... xy) {
		AppFlow.drag(editor.findViewById(R.id.mirrorHolder), xy);
	}

	float alpha(int clickId) {
		return editor.getImageViewByTypeInTag(clickId, false).getAlpha();
	}

	@Test
	public void mirrorJobFinishesWithTheLeftHalfAndItsMirror() throws Exception {
		open();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.mirrorHolder).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.progressBar).getVisibility());
		// On the first layout Previous is dimmed to 0.5 and Next is full.
		assertEquals(0.5f, alpha(TelmeLix.MIRROR_PREVIOUS), 0);
		assertEquals(1f, alpha(TelmeLix.MIRROR_NEXT), 0);

		Bitmap b = AppFlow.finish(editor);
		int w = b.getWidth();
		assertEquals(b.getHeight(), w);
		// the photo's left half (columns 0 and 1 of its cells) and its mirror image
		assertTrue(symmetric(b, true));
		assertFalse(symmetric(b, false));
		for (int row = 0; row < 4; row++) {
			// The samples are cell centres. For w = 400 and row 1, y = 100 + 50 = 150, and x = 50,
			// 150, 250, 350 read the cells 0, 1, 1, 0.
			int y = w * row / 4 + w / 8;
			AppFlow.assertColor(cell(0, row), b.getPixel(w / 8, y));
			AppFlow.assertColor(cell(1, row), b.getPixel(3 * w / 8, y));
			AppFlow.assertColor(cell(1, row), b.getPixel(5 * w / 8, y));
			AppFlow.assertColor(cell(0, row), b.getPixel(7 * w / 8, y));
		}
	}

	@Test
	public void aOneColumnLayoutStartsOnTheMiddleOfALandscapePhoto() throws Exception {
		new File(photo).delete();
		photo = gridPhoto("landscape", 240, 180);
		open();
		AppFlow.tap(editor, TelmeLix.MIRROR_NEXT, false);
		AppFlow.tap(editor, TelmeLix.MIRROR_NEXT, false);
		// layout 3 shows the photo's columns 30 to 210 of 240 (cells 0 to 3), not 60 to 240 (1 to 3)
		for (Bitmap b : new Bitmap[] { AppFlow.picture(editor), AppFlow.finish(editor) }) {
			// Column 30 falls in cell 0 (0..59) and column 210 in cell 3 (180..239). A window
			// starting at 60 would begin in cell 1 instead.
			AppFlow.assertColor(cell(0, 0), b.getPixel(2, 2));
			AppFlow.assertColor(cell(3, 0), b.getPixel(b.getWidth() - 3, 2));
		}
	}

	@Test
	public void aPhotoThatCannotBeReadClosesTheEditor() throws Exception {
		new File(photo).delete();
		File broken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "broken.png");
		try (FileOutputStream out = new FileOutputStream(broken)) {
			// These bytes are not a decodable image.
			out.write("no picture".getBytes());
		}
		photo = broken.getPath();
		open();
		assertEquals(app.getString(R.string.error_photos), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		// The editor closes without adding any tile.
		assertEquals(0, ((ViewGroup) editor.findViewById(R.id.mirrorHolder)).getChildCount());
	}

	@Test
	public void nextAndPreviousStepThroughEveryLayoutAndStopAtTheEnds() throws Exception {
		open();
		// The layout count comes from the numOfMirrors string, and CORNERS must have one row per
		// layout.
		int count = Integer.valueOf(app.getString(R.string.numOfMirrors));
		assertEquals(CORNERS.length, count);
		for (int n = 1; n < count; n++) {
			assertLayout(n);
			AppFlow.tap(editor, TelmeLix.MIRROR_NEXT, false);
			assertEquals(1f, alpha(TelmeLix.MIRROR_PREVIOUS), 0);
		}
		assertLayout(count);
		assertEquals(0.5f, alpha(TelmeLix.MIRROR_NEXT), 0);
		// Next on the last layout changes nothing.
		AppFlow.tap(editor, TelmeLix.MIRROR_NEXT, false);
		assertLayout(count);

		for (int n = count - 1; n >= 1; n--) {
			AppFlow.tap(editor, TelmeLix.MIRROR_PREVIOUS, false);
			assertLayout(n);
			assertEquals(1f, alpha(TelmeLix.MIRROR_NEXT), 0);
		}
		assertEquals(0.5f, alpha(TelmeLix.MIRROR_PREVIOUS), 0);
		AppFlow.tap(editor, TelmeLix.MIRROR_PREVIOUS, false);
		assertLayout(1);
	}

	@Test
	public void theChooserListsEveryLayoutAndShowsTheOneTapped() throws Exception {
		open();
		int count = Integer.valueOf(app.getString(R.string.numOfMirrors));
		for (int n = count; n >= 1; n--) {
			// first through the footer's mirror button, then through the chooser's tool
			AppFlow.tap(editor, n == count ? TelmeLix.MIRROR : TelmeLix.MIRROR_CHOSE, n == count);
			assertEquals(count, AppFlow.items(editor).size());
			AppFlow.choose(editor, n - 1);
			assertLayout(n);
			// Only the end layouts dim a button: Previous on 1 and Next on the last.
			assertEquals(n == 1 ? 0.5f : 1f, alpha(TelmeLix.MIRROR_PREVIOUS), 0);
			assertEquals(n == count ? 0.5f : 1f, alpha(TelmeLix.MIRROR_NEXT), 0);
		}
	}

	@Test
	public void aFilterShowsInEveryTileOfEveryLayout() throws Exception {
		open();
		AppFlow.tap(editor, TelmeLix.MIRROR_FILTER, false);
		AppFlow.choose(editor, 1); // grayscale
		assertEquals(1, MirrorEditorActivity.MIRROR_FILTER_POSITION);
		// The filter is set once and must hold through layouts 1 to 5 as Next steps on.
		for (int n = 1; n <= 5; n++) {
			Bitmap b = AppFlow.picture(editor);
			assertTrue(symmetric(b, n != 3 && n != 4));
			// The picture is gray but not flat: the tiles still differ.
			assertNotEquals(b.getPixel(2, 2), b.getPixel(b.getWidth() / 2 - 2, b.getHeight() / 2 - 2));
			for (int x = 0; x < b.getWidth(); x += 3)
				for (int y = 0; y < b.getHeight(); y += 3) {
					int c = b.getPixel(x, y);
					assertTrue(AppFlow.isGray(c));
				}
			AppFlow.tap(editor, TelmeLix.MIRROR_NEXT, false);
		}
	}

	@Test
	public void draggingMovesTheRegionInEveryTile() throws Exception {
		open();
		int w = AppFlow.picture(editor).getWidth();
		// the photo covers the picture (scale w / 200); layout 1 shows 100 of its 200 columns
		drag(w / 4f, 50, w / 4f - w / 4f, 50);
		Bitmap b = AppFlow.picture(editor);
		assertTrue(symmetric(b, true));
		// At the scale w / 200, the w/4 drag is 50 photo columns. The region moves from 0..99 to
		// 50..149, so the top-left is cell column 1.
		AppFlow.assertColor(cell(1, 0), b.getPixel(2, 2));

		// in the mirror image the photo follows the finger too; the region stops at the photo's edge
		drag(3 * w / 4f, 50, w, 0, w, 0, 2 * w, -w);
		b = AppFlow.picture(editor);
		assertTrue(symmetric(b, true));
		// The drags overshoot, so the region is clamped to columns 100..199. Its left edge is cell
		// column 2, and the mirror line is column 3. The whole height is shown, so the upward part
		// of the drag moves nothing.
		AppFlow.assertColor(cell(2, 0), b.getPixel(2, 2));
		AppFlow.assertColor(cell(3, 3), b.getPixel(w / 2 - 2, w - 3));

		// a new layout starts again from its own side
		AppFlow.tap(editor, TelmeLix.MIRROR_NEXT, false);
		assertLayout(2);
	}
}
