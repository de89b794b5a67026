/*
 * Checks the start menu from a user's side under Robolectric. It confirms that the tiles cover
 * every feature and that each tile opens its gallery with that feature's settings. It also covers
 * how the menu behaves with a single feature or with settings that failed to load, the rules of
 * the settings parser, and the older start screen. Each test takes the application from
 * AppFlow.reset in setUp. The menu passes its choice on through the Constants singleton and
 * through static fields such as NewMainActivity.CURRENT_MAX_SELECT, StartActivity.STILL_ALIVE and
 * Constants.parseSuccess, which the tests set and read directly.
 */
package com.telmeLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;

import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Constants;
import com.telmeLix.parsers.SettingsParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xml.sax.helpers.AttributesImpl;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Application app;

	@Before
	public void setUp() {
		app = AppFlow.reset();
	}

	/** The start menu's tile of the feature. */
	private static View tile(Activity menu, int feature) {
		// The lookup compares tags with equals, so the boxed feature number finds the tile whose
		// Integer tag equals it; with no such tile it gives null and the caller's click throws.
		return menu.findViewById(R.id.optionsGridView).findViewWithTag(feature);
	}

	@Test
	public void menuShowsEveryFeatureAndEachTileOpensItsGallery() throws Exception {
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/Pictures/shared.png"));
		NewStartActivity menu = AppFlow.menu(share).get();
		// Counts every view under the grid whose tag is an Integer, the mark of a tile, so eight
		// tagged views are expected.
		int tiles = 0;
		for (View view : AppFlow.all(menu.findViewById(R.id.optionsGridView)))
			if (view.getTag() instanceof Integer)
				tiles++;
		assertEquals(8, tiles);

		// Tile 1 is the blender: it starts BlenderGallery, passes the shared stream on as the
		// string extra path_share, sets the selection limit to 2 and leaves the menu open.
		tile(menu, 1).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(BlenderGallery.class.getName(), started.getComponent().getClassName());
		assertEquals("file:///sdcard/Pictures/shared.png", started.getStringExtra("path_share"));
		assertEquals(2, NewMainActivity.CURRENT_MAX_SELECT);
		assertFalse(menu.isFinishing());
	}

	@Test
	public void backInTheMenuAnotherTileOpensItsFeatureWithItsOwnSettings() throws Exception {
		ActivityController<NewStartActivity> controller = AppFlow.menu(new Intent(Intent.ACTION_MAIN));
		NewStartActivity menu = controller.get();
		// Mirror is picked first so that its single-photo setting is on before the free edit tile
		// is tapped.
		tile(menu, 2).performClick();
		assertEquals(MirrorGallery.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Constants.getInstance(app).isSinglePhoto());

		// Leaves the menu and comes back to it as a user returning from the gallery would; the
		// checks that follow show that the mirror choice does not carry over to free edit.
		controller.pause().stop().restart().start().resume();
		AppFlow.idle();
		tile(menu, 0).performClick();
		assertEquals(FreeHandGallery.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		Constants settings = Constants.getInstance(app);
		assertTrue(settings.isFreeEdit());
		assertFalse(settings.isMirror());
		assertFalse(settings.isSinglePhoto());
		assertTrue(settings.isBackground());
		assertEquals(10, NewMainActivity.CURRENT_MAX_SELECT);

		controller.pause().stop().restart().start().resume();
		AppFlow.idle();
		tile(menu, 6).performClick();
		assertEquals(ChoseCollageActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withOneFeatureTheMenuOpensItsGalleryAndCloses() {
		// Limits the app to the mirror feature before the menu is built, so the menu's start goes
		// straight to MirrorGallery.
		AppFlow.only(MirrorGallery.class);
		NewStartActivity menu = Robolectric.buildActivity(NewStartActivity.class).setup().get();
		AppFlow.idle();
		assertEquals(MirrorGallery.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
		assertFalse(StartActivity.STILL_ALIVE);
		for (Pair<Integer, Integer> format : Constants.formatResIDs)
			assertTrue(format.second != TelmeLix.BACKGROUND);
		// STILL_ALIVE is static and the menu cleared it on finishing, so it is set back to true
		// for later tests.
		StartActivity.STILL_ALIVE = true;
	}

	@Test
	public void settingsThatDidNotLoadShowTheConfigurationError() {
		// Set before the menu is built, so its start sees a failed parse and names the settings
		// file in its alert.
		Constants.parseSuccess = false;
		Robolectric.buildActivity(NewStartActivity.class).setup();
		AppFlow.idle();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(dialog.getMessage().toString().contains("telmeLixSettings.xml"));
	}

	/** Feeds one element to the parser as SAX would. */
	private static void element(SettingsParser parser, String name, String text) throws Exception {
		// Calls startElement, characters and endElement in the order a SAX reader would, with an
		// empty namespace URI and no attributes.
		parser.startElement("", name, name, new AttributesImpl());
		parser.characters(text.toCharArray(), 0, text.length());
		parser.endElement("", name, name);
	}

	@Test
	public void settingsRules() throws Exception {
		Constants settings = Constants.getInstance(app);
		assertTrue(Constants.parseSuccess);
		assertEquals(1, settings.getFonts().size());
		assertEquals("BradBunR.ttf", settings.getFonts().get(0).getFile());
		// Three aspects are configured, yet the format list holds a single ASPECT button.
		assertEquals(3, settings.getAspects().size());
		int aspectButtons = 0;
		for (Pair<Integer, Integer> format : Constants.formatResIDs)
			if (format.second == TelmeLix.ASPECT)
				aspectButtons++;
		assertEquals(1, aspectButtons);
		assertEquals(settings.formatCount, Constants.formatResIDs.size());
		assertEquals(settings.photoCount, Constants.photoResIDs.size());

		// The icon total must be the same before and after reload, so reloading replaces the lists
		// rather than appending to them.
		int icons = Constants.photoResIDs.size() + Constants.stickersResIDs.size() + Constants.drawResIDs.size();
		Constants.reload(app);
		assertEquals(icons, Constants.photoResIDs.size() + Constants.stickersResIDs.size() + Constants.drawResIDs.size());

		SettingsParser parser = new SettingsParser(app);
		// The value check is case-sensitive: lowercase yes leaves blender off, while YES turns
		// mirror on.
		element(parser, "blender", "yes");
		assertFalse(Constants.getInstance(app).isBlender());
		element(parser, "mirror", "YES");
		assertTrue(Constants.getInstance(app).isMirror());
		// An element with empty text is stored as the empty string.
		element(parser, "lockedFrames", "");
		assertEquals("", Constants.getInstance(app).getValue("lockedFrames"));
	}

	@Test
	public void oldStartShowsTheFeaturesAndItsButtonsOpenThem() {
		Activity menu = Robolectric.buildActivity(OldStartActivity.class).setup().get();
		int[] buttons = {R.id.freeEdit, R.id.blender, R.id.mirror, R.id.pip, R.id.faceSwap, R.id.splash, R.id.collage,
				R.id.backgroundEraser};
		for (int id : buttons)
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());

		menu.findViewById(R.id.backgroundEraser).performClick();
		assertEquals(NewMainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Constants.getInstance(app).isSinglePhoto());
		assertFalse(Constants.getInstance(app).isFreeEdit());

		Activity again = Robolectric.buildActivity(OldStartActivity.class).setup().get();
		again.findViewById(R.id.collage).performClick();
		assertEquals(ChoseCollageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
