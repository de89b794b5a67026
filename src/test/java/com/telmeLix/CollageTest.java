package com.telmeLix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.stream.IntStream;

/**
 * The collage as a user makes it: a layout chosen from the start menu's collage tile, its slots
 * filled in the gallery, the photos edited slot by slot, the frame coloured, and the finished
 * picture.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {
	static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW,
			WHITE = Color.WHITE, CYAN = Color.CYAN, MAGENTA = Color.MAGENTA;

	@Before
	public void setUp() {
		AppFlow.reset();
	}

	/** 400 x 800 photos of a left and a right stripe, colours in pairs; photo i is the grid's cell i. */
	static String[] photos(int... stripes) throws Exception {
		String[] paths = new String[stripes.length / 2];
		// Photos are built from the last to the first, so photo 0 is the newest and takes grid
		// cell 0.
		for (int i = paths.length - 1; i >= 0; i--)
			paths[i] = AppFlow.photo("photo" + i, 400, 800, stripes[2 * i], stripes[2 * i + 1]);
		return paths;
	}

	/** The collage chooser, opened by the start menu's collage tile. */
	static ChoseCollageActivity chooser() throws Exception {
		return (ChoseCollageActivity) AppFlow.gallery(ChoseCollageActivity.class);
	}

	/** The chooser's layouts: each item is tagged with its drawable. */
	static ArrayList<View> layouts(Activity chooser) {
		return AppFlow.withId(chooser.findViewById(R.id.collageGridView), R.id.itemLogo);
	}

	/** Chooses the layout and builds the gallery it opens, shown so that it finds the slots. */
	static NewCollageGallery gallery(Activity chooser, int drawable) throws Exception {
		// equals on the boxed value rather than unboxing the tag: an untagged item gives false
		// instead of a NullPointerException.
		for (View layout : layouts(chooser))
			if (Integer.valueOf(drawable).equals(layout.getTag())) {
				AppFlow.click(layout);
				return AppFlow.shown(chooser);
			}
		// A layout that is not found fails the test at once.
		throw new AssertionError("no layout " + drawable);
	}

	static ArrayList<View> slots(Activity gallery) {
		return AppFlow.withId(gallery.findViewById(R.id.indicatorsListView), R.id.root);
	}

	/** The colour a slot preview shows at the point of the layout (400 x 400). */
	static int preview(View slot, int x, int y) {
		ImageView preview = (ImageView) slot.findViewById(R.id.previewBitmap);
		return ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(x, y);
	}

	static boolean removable(View slot) {
		return slot.findViewById(R.id.clean).getVisibility() == View.VISIBLE;
	}

	/** The collage of the two-slot layout (a square and an L round it), filled with the photos' cells. */
	static CollageEditorActivity twoSlotCollage(int... cells) throws Exception {
		return AppFlow.open(gallery(chooser(), R.drawable.collages_1), cells);
	}

	/** Opens the collage's background picker and chooses the item of the tab. */
	static void background(CollageEditorActivity editor, boolean pattern, int item) {
		AppFlow.tap(editor, TelmeLix.FORMAT, true);
		AppFlow.tap(editor, TelmeLix.COLLAGE_BACKGROUND, false);
		assertTrue(editor.collageDialog.isShowing());
		if (pattern)
			AppFlow.click(editor.collageDialog.findViewById(R.id.patternLayout));
		AppFlow.click(AppFlow.withId(editor.collageDialog.findViewById(R.id.dialogGridView), R.id.imgQueue).get(item));
		assertFalse(editor.collageDialog.isShowing());
	}

	/** A finger put down and lifted on the picture at the point of the layout (400 x 400). */
	static void touch(CollageEditorActivity editor, int x, int y) {
		// Layout points are out of 400 and scaled by the container's width on both axes, which
		// fits the square collage. On an 800 px picture, (100, 100) is touched at (200, 200).
		float scale = EditorActivity.centerContainer.getWidth() / 400f;
		AppFlow.gesture(EditorActivity.centerContainer, new float[]{x * scale, y * scale});
	}

	/** The colour of the picture at the point of the layout (400 x 400). */
	static int at(Bitmap picture, int x, int y) {
		// Scaled from the picture's own width, so it serves both the screen frame and a finished
		// picture of another size.
		float scale = picture.getWidth() / 400f;
		return picture.getPixel((int) (x * scale), (int) (y * scale));
	}

	/**
	 * The two-slot layout's square slot (20-189, 20-189) at a quarter and three quarters of its
	 * width, the L-shaped slot round it (to 379, 379) on its bottom and right arms, then the frame
	 * beside and under the square, each of the frame's colours. The square lies within the L's
	 * bounds: the L's photo is clipped away there.
	 */
	static void assertCollage(Bitmap picture, int square1, int square2, int l1, int l2, int... frame) {
		// 62 and 147 are a quarter and three quarters across 20-189 (20 + 42, 20 + 127). A photo
		// covering the square shows both of its stripes there.
		AppFlow.assertColor(square1, at(picture, 62, 105));
		AppFlow.assertColor(square2, at(picture, 147, 105));
		AppFlow.assertColor(l1, at(picture, 100, 300));
		AppFlow.assertColor(l2, at(picture, 300, 100));
		// A texture alternates colours, so each frame point may match any of the colours given.
		for (int color : new int[]{at(picture, 200, 100), at(picture, 100, 200)})
			assertTrue(String.format("frame %08x", color), IntStream.of(frame).anyMatch(f -> f == color));
	}

	@Test
	public void aCollageFromTheMenuToTheFinishedPicture() throws Exception {
		String[] photos = photos(RED, GREEN, BLUE, YELLOW);
		ChoseCollageActivity chooser = chooser();
		assertEquals(3, layouts(chooser).size());

		NewCollageGallery gallery = gallery(chooser, R.drawable.collages_1);
		View ok = gallery.findViewById(R.id.btnGalleryOk);
		ArrayList<View> slots = slots(gallery);
		assertEquals(2, slots.size());
		// an empty slot shows its place in the layout, red; the first photo fills the first slot
		AppFlow.assertColor(RED, preview(slots.get(0), 100, 100));
		// Cell 1 goes into slot 0: slots fill in slot order, whatever the cell number.
		AppFlow.pick(gallery, 1);
		AppFlow.assertColor(BLUE, preview(slots.get(0), 100, 100));
		assertTrue(removable(slots.get(0)));
		AppFlow.assertColor(RED, preview(slots.get(1), 300, 300));
		assertFalse(removable(slots.get(1)));
		// OK stays hidden until every slot holds a photo.
		assertEquals(View.GONE, ok.getVisibility());
		AppFlow.pick(gallery, 0);
		AppFlow.assertColor(GREEN, preview(slots.get(1), 300, 300));
		assertTrue(removable(slots.get(1)));
		assertEquals(View.VISIBLE, ok.getVisibility());

		CollageEditorActivity editor = AppFlow.open(gallery);
		// all_path is in slot order, so photo 1 comes first. It covers the square (both stripes
		// show); photo 0 covers the L, with its left stripe on the bottom arm and its right stripe
		// on the right arm.
		assertArrayEquals(new String[]{photos[1], photos[0]}, editor.getIntent().getStringArrayExtra("all_path"));
		// each photo covers its slot, clipped to it; the frame has the background colour
		assertCollage(AppFlow.picture(editor), BLUE, YELLOW, RED, GREEN,
				TelmeLix.CURRENT_BACKGROUND);

		// Item 6 of the colour tab, whose colour then fills the frame of the finished picture.
		background(editor, false, 6);
		assertCollage(AppFlow.finish(editor), BLUE, YELLOW, RED, GREEN, 0xFF2196F3);
	}

	@Test
	public void eachLayoutHasOneSlotPerTransparentRegion() throws Exception {
		ChoseCollageActivity chooser = chooser();
		int[] layouts = {R.drawable.collages_1, R.drawable.collages_2, R.drawable.collages_3};
		int[] slots = {2, 3, 4};
		for (int i = 0; i < layouts.length; i++) {
			NewCollageGallery gallery = gallery(chooser, layouts[i]);
			// Each layout's slot count is also the gallery's selection limit.
			assertEquals(slots[i], slots(gallery).size());
			assertEquals(slots[i], NewMainActivity.CURRENT_MAX_SELECT);
			gallery.finish();
		}
	}

	@Test
	public void anEmptiedSlotIsFilledFirstAndThePhotosGoInSlotOrder() throws Exception {
		// Both stripes of each photo share a colour, so a preview shows the same colour wherever
		// its slot lies.
		String[] photos = photos(BLUE, BLUE, GREEN, GREEN, YELLOW, YELLOW, WHITE, WHITE);
		NewCollageGallery gallery = gallery(chooser(), R.drawable.collages_2);
		View ok = gallery.findViewById(R.id.btnGalleryOk);
		ArrayList<View> slots = slots(gallery);
		AppFlow.pick(gallery, 0, 1, 2);
		assertEquals(View.VISIBLE, ok.getVisibility());

		// the first slot's remove button empties it and unpicks its photo
		AppFlow.click(slots.get(0));
		assertFalse(removable(slots.get(0)));
		AppFlow.assertColor(RED, preview(slots.get(0), 200, 100));
		assertEquals(View.GONE, ok.getVisibility());
		assertFalse(AppFlow.marked(gallery, 0));
		// Cell 3 fills the emptied slot 0.
		AppFlow.pick(gallery, 3);
		AppFlow.assertColor(WHITE, preview(slots.get(0), 200, 100));

		// unpicking a photo in the grid empties its slot too, and the next photo goes there
		AppFlow.pick(gallery, 1);
		AppFlow.assertColor(RED, preview(slots.get(1), 100, 300));
		// Cell 0 goes into slot 1, freed by unpicking cell 1, which gives the order photos 3, 0, 2
		// below.
		AppFlow.pick(gallery, 0);
		assertEquals(View.VISIBLE, ok.getVisibility());
		AppFlow.click(ok);
		Intent editor = shadowOf(gallery).getNextStartedActivity();
		assertEquals(CollageEditorActivity.class.getName(), editor.getComponent().getClassName());
		assertArrayEquals(new String[]{photos[3], photos[0], photos[2]}, editor.getStringArrayExtra("all_path"));
	}

	@Test
	public void filterFlipAndReplaceChangeTheTouchedSlot() throws Exception {
		photos(RED, GREEN, BLUE, YELLOW, CYAN, MAGENTA);
		CollageEditorActivity editor = twoSlotCollage(0, 1);
		int background = TelmeLix.CURRENT_BACKGROUND;

		// the L touched: its photo is flipped, then turned grey
		touch(editor, 300, 300);
		// FLIPX swaps the L's stripes: yellow moves to the bottom arm and blue to the right arm.
		AppFlow.tap(editor, TelmeLix.FLIPX, false);
		assertCollage(AppFlow.picture(editor), RED, GREEN, YELLOW, BLUE, background);
		AppFlow.tap(editor, TelmeLix.FILTER, false);
		AppFlow.choose(editor, 1);
		Bitmap picture = AppFlow.picture(editor);
		int yellow = at(picture, 100, 300), blue = at(picture, 300, 100);
		// Both are grey and yellow's grey is lighter than blue's, so the flip survived the filter;
		// the square keeps its red.
		assertTrue(AppFlow.isGray(yellow) && AppFlow.isGray(blue) && Color.red(yellow) > Color.red(blue));
		AppFlow.assertColor(RED, at(picture, 62, 105));

		// the square touched (inside the L's bounds): the photo picked in the gallery replaces its photo
		touch(editor, 100, 100);
		AppFlow.tap(editor, TelmeLix.EDIT, false);
		// EDIT asks MirrorGallery for a result; the test builds that activity from the request's
		// own intent.
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(MirrorGallery.class.getName(), request.intent.getComponent().getClassName());
		Activity gallery = Robolectric.buildActivity(MirrorGallery.class, request.intent).setup().get();
		AppFlow.idle();
		AppFlow.pick(gallery, 2);
		// The gallery's result code and intent go back to the editor as Android would deliver
		// them.
		shadowOf(editor).receiveResult(request.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		AppFlow.idle();

		// a texture tiles the frame
		background(editor, true, 0);
		// The square now shows cell 2's stripes, the L keeps its flipped greys, and the frame
		// takes either of the texture's two colours.
		assertCollage(AppFlow.finish(editor), CYAN, MAGENTA, yellow, blue, 0xFFFF5722, 0xFFFFC107);
	}
}
