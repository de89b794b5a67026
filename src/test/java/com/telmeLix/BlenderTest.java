package com.telmeLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.blender.BlenderController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		app = AppFlow.reset();
		// photo 1 red, photo 2 blue; the grid shows the newest first
		String two = AppFlow.photo("two", 90, 120, BLUE);
		// "two" is made first so "one" is the newest and sits in cell 0; photos[i] then matches
		// the cell picked at i, which the swap test compares with PATH_FIRST and PATH_SECOND.
		photos = new String[] { AppFlow.photo("one", 120, 90, RED), two };
		// the start menu's blender tile, both photos picked in its gallery, photo 1 first
		editor = AppFlow.open(AppFlow.gallery(BlenderGallery.class), 0, 1);
		cx = EditorActivity.centerContainer.getWidth() / 2f;
		cy = EditorActivity.centerContainer.getHeight() / 2f;
	}

	/** A gesture on the picture (see AppFlow.gesture). */
	void gesture(float[]... steps) {
		AppFlow.gesture(EditorActivity.centerContainer, steps);
	}

	/**
	 * Grey with the red channel from 11 to 244, so neither the white background nor black passes
	 * for a grey-filtered photo.
	 */
	static boolean isGrey(int pixel) {
		return AppFlow.isGray(pixel) && Color.red(pixel) > 10 && Color.red(pixel) < 245;
	}

	@Test
	public void blendsPhotoTwoThroughTheMaskIntoTheFinishedPicture() throws Exception {
		// the tutorial first, closed by a tap
		View tutorial = editor.findViewById(R.id.tutorial);
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		AppFlow.click(tutorial);
		assertEquals(View.GONE, tutorial.getVisibility());

		// photo 2 inside the circle, photo 1 around it, though photo 2's layer has the white background
		AppFlow.assertColor(Color.WHITE, TelmeLix.CURRENT_BACKGROUND);
		Bitmap shown = AppFlow.picture(editor);
		AppFlow.assertColor(BLUE, shown.getPixel((int) cx, (int) cy));
		// 90 px right of the centre is already red, so the circle's radius starts below 90.
		AppFlow.assertColor(RED, shown.getPixel((int) cx + 90, (int) cy));
		AppFlow.assertColor(RED, shown.getPixel(2, 2));

		// a pinch widens it (the detector needs fingers about 27 mm apart)
		AppFlow.assertColor(RED, shown.getPixel((int) cx - 95, (int) cy));
		// Red at cx - 95 before the pinch, so blue there afterwards shows the circle grew past 95
		// px. The first finger stays at cx - 150; the second comes down at cx + 20 and slides to
		// cx + 155, a spread of 170, 210, then 305 px (about 1.8 times), and lifts first.
		gesture(new float[] { cx - 150, cy }, new float[] { cx - 150, cy, cx + 20, cy },
				new float[] { cx - 150, cy, cx + 60, cy }, new float[] { cx - 150, cy, cx + 155, cy },
				new float[] { cx - 150, cy });
		shown = AppFlow.picture(editor);
		AppFlow.assertColor(BLUE, shown.getPixel((int) cx - 95, (int) cy));
		AppFlow.assertColor(BLUE, shown.getPixel((int) cx + 95, (int) cy));
		// another mask and back: it keeps its size, through the drags below too
		AppFlow.tap(editor, TelmeLix.BLENDER_NEXT, false);
		AppFlow.tap(editor, TelmeLix.BLENDER_PREVIOUS, false);
		AppFlow.assertColor(BLUE, AppFlow.picture(editor).getPixel((int) cx - 95, (int) cy));

		// a drag moves the window with the finger
		gesture(new float[] { cx, cy }, new float[] { cx + 40, cy }, new float[] { cx + 80, cy });
		shown = AppFlow.picture(editor);
		// The drag starts on the mask and moves its centre to cx + 80, so cx - 50 is 130 px away
		// (outside) and cx + 150 only 70 px away (inside).
		AppFlow.assertColor(RED, shown.getPixel((int) cx - 50, (int) cy));
		AppFlow.assertColor(BLUE, shown.getPixel((int) cx + 150, (int) cy));

		// dragged past the edge it stops with its centre on the edge, and comes back
		gesture(new float[] { cx, cy }, new float[] { cx + 150, cy });
		shown = AppFlow.picture(editor);
		// Unclamped, this drag would take the centre from cx + 80 to cx + 230, past the right edge
		// at 2 * cx. It stays at 2 * cx, so a point 80 px in from the edge is still inside.
		AppFlow.assertColor(BLUE, shown.getPixel(2 * (int) cx - 80, (int) cy));
		AppFlow.assertColor(RED, shown.getPixel((int) cx + 40, (int) cy));
		// The finger goes 200 px back, so the point just inside the right edge falls outside the
		// mask again.
		gesture(new float[] { cx + 150, cy }, new float[] { cx + 100, cy }, new float[] { cx + 50, cy },
				new float[] { cx, cy }, new float[] { cx - 50, cy });
		shown = AppFlow.picture(editor);
		AppFlow.assertColor(RED, shown.getPixel(2 * (int) cx - 3, (int) cy));
		AppFlow.assertColor(BLUE, shown.getPixel((int) cx, (int) cy));
		// Switching masks and back redraws the picture exactly, position included.
		AppFlow.tap(editor, TelmeLix.BLENDER_NEXT, false);
		AppFlow.tap(editor, TelmeLix.BLENDER_PREVIOUS, false);
		assertTrue(shown.sameAs(AppFlow.picture(editor)));

		// a filter on photo 1 leaves photo 2 as it is
		AppFlow.click(editor.findViewById(R.id.blenderOption2));
		// Item 1 of the filter list greys a photo, which is how the checks tell the photos apart.
		AppFlow.tap(editor, TelmeLix.FILTER, false);
		AppFlow.choose(editor, 1);

		// The finished picture has the container's width, so points sampled on the screen apply to
		// it unchanged.
		Bitmap finished = AppFlow.finish(editor);
		assertEquals(EditorActivity.centerContainer.getWidth(), finished.getWidth());
		// Photo 2 stays blue inside the mask; photo 1 is grey at the right edge and at both left
		// corners.
		AppFlow.assertColor(BLUE, finished.getPixel((int) cx, (int) cy));
		assertTrue(isGrey(finished.getPixel(2 * (int) cx - 3, (int) cy)));
		assertTrue(isGrey(finished.getPixel(2, 2)));
		assertTrue(isGrey(finished.getPixel(2, finished.getHeight() - 3)));
	}

	@Test
	public void nextAndPreviousWrapThroughTheTwentyMasksAndThePickerChoosesOne() {
		BlenderController controller = editor.blenderController;
		AppFlow.tap(editor, TelmeLix.BLENDER_NEXT, false);
		// Mask names count from 1 and blenderType from 0: "blender_20" is type 19.
		assertEquals("blender_2", TelmeLix.CURRENT_BLENDER);
		AppFlow.tap(editor, TelmeLix.BLENDER_PREVIOUS, false);
		// PREVIOUS from mask 1 wraps round to mask 20.
		AppFlow.tap(editor, TelmeLix.BLENDER_PREVIOUS, false);
		assertEquals("blender_20", TelmeLix.CURRENT_BLENDER);
		assertEquals(19, controller.blenderMasks.blenderType);
		// mask 20 is a hollow square: photo 1 in its middle, photo 2 on its band
		Bitmap shown = AppFlow.picture(editor);
		AppFlow.assertColor(RED, shown.getPixel((int) cx, (int) cy));
		AppFlow.assertColor(BLUE, shown.getPixel((int) cx - 56, (int) cy));

		// NEXT from mask 20 wraps round to mask 1.
		AppFlow.tap(editor, TelmeLix.BLENDER_NEXT, false);
		assertEquals("blender_1", TelmeLix.CURRENT_BLENDER);
		assertEquals(0, controller.blenderMasks.blenderType);
		AppFlow.assertColor(BLUE, AppFlow.picture(editor).getPixel((int) cx, (int) cy));
		AppFlow.tap(editor, TelmeLix.BLENDER_NEXT, false);
		assertEquals("blender_2", TelmeLix.CURRENT_BLENDER);

		// the mask button, tapped while the mask is chosen, opens the picker of the twenty
		AppFlow.click(editor.findViewById(R.id.blenderOption1));
		// Picker item 7 is mask 8, by the same offset of one.
		AppFlow.choose(editor, 7);
		assertEquals("blender_8", TelmeLix.CURRENT_BLENDER);
		assertEquals(7, controller.blenderMasks.blenderType);
		shown = AppFlow.picture(editor);
		AppFlow.assertColor(RED, shown.getPixel((int) cx, (int) cy));
		AppFlow.tap(editor, TelmeLix.BLENDER_NEXT, false);
		assertEquals("blender_9", TelmeLix.CURRENT_BLENDER);
		AppFlow.assertColor(BLUE, AppFlow.picture(editor).getPixel((int) cx, (int) cy));
	}

	@Test
	public void swapExchangesThePhotosWithTheirFilters() {
		AppFlow.click(editor.findViewById(R.id.blenderOption2));
		AppFlow.tap(editor, TelmeLix.FILTER, false);
		AppFlow.choose(editor, 1);
		assertTrue(isGrey(AppFlow.picture(editor).getPixel(2, 2)));
		assertEquals(1, BlenderEditorActivity.filterPositionFirst);

		// The swap carries the filter with its photo. The grey photo now shows inside the mask,
		// blue shows all round, filterPositionSecond takes the index, and selectedPath follows the
		// first place.
		AppFlow.tap(editor, TelmeLix.BLENDER_CHANGE_IMAGES, false);
		Bitmap shown = AppFlow.picture(editor);
		assertTrue(isGrey(shown.getPixel((int) cx, (int) cy)));
		AppFlow.assertColor(BLUE, shown.getPixel(2, 2));
		assertEquals(photos[1], BlenderController.PATH_FIRST);
		assertEquals(photos[0], BlenderController.PATH_SECOND);
		assertEquals(photos[1], TelmeLix.selectedPath);
		assertEquals(1, BlenderEditorActivity.filterPositionSecond);

		// a filter now goes to the photo that came to the first place
		AppFlow.tap(editor, TelmeLix.FILTER, false);
		AppFlow.choose(editor, 1);
		shown = AppFlow.picture(editor);
		assertTrue(isGrey(shown.getPixel(2, 2)));
		assertTrue(isGrey(shown.getPixel((int) cx, (int) cy)));
	}

	@Test
	public void outsideTheMaskTypeTouchesGoToTheCanvasAndBackInItToTheMask() {
		AppFlow.click(editor.findViewById(R.id.tutorial));
		AppFlow.tap(editor, TelmeLix.DRAW, true);
		gesture(new float[] { cx, cy }, new float[] { cx + 100, cy }, new float[] { cx + 140, cy });
		// One stroke is recorded. The red 20 px below the stroke's end shows the mask stayed put;
		// had it followed the 140 px drag, that point would be inside it.
		assertEquals(1, EditorActivity.workArea.paths.size());
		AppFlow.assertColor(RED, AppFlow.picture(editor).getPixel((int) cx + 120, (int) cy + 20));

		AppFlow.tap(editor, TelmeLix.BLENDER, true);
		// Back in blender mode, the same kind of drag moves the mask to (cx + 100, cy - 100) and
		// adds no stroke.
		gesture(new float[] { cx, cy }, new float[] { cx + 100, cy }, new float[] { cx + 100, cy - 100 });
		assertEquals(1, EditorActivity.workArea.paths.size());
		AppFlow.assertColor(BLUE, AppFlow.picture(editor).getPixel((int) cx + 100, (int) cy - 100));
	}

	@Test
	public void anotherAspectGivesTheMaskThePicturesNewSize() {
		AppFlow.tap(editor, TelmeLix.FORMAT, true);
		AppFlow.tap(editor, TelmeLix.ASPECT, false);
		AppFlow.choose(editor, 1);
		AppFlow.idle();
		Bitmap shown = AppFlow.picture(editor);
		// 3 * height equals 4 * width within 4 px, so the picture is now 4 high to 3 wide.
		assertEquals(3 * shown.getHeight(), 4 * shown.getWidth(), 4);
		int w = shown.getWidth(), h = shown.getHeight();
		AppFlow.assertColor(BLUE, shown.getPixel(w / 2, h / 2));
		// The mask stays centred in the new size and ends within w / 4 + 10 below its centre.
		AppFlow.assertColor(RED, shown.getPixel(w / 2, h / 2 + w / 4 + 10));
		AppFlow.assertColor(RED, shown.getPixel(w - 3, h - 3));
	}
}
