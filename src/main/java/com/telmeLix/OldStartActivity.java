/*
 * Builds the start screen's feature menu from feature flags kept in the shared Constants instance,
 * and routes the user into the chosen feature. onCreate sets the layout, findViews binds the
 * buttons to one shared click listener, and init (after the parent's init) counts the enabled
 * flags. With exactly one flag counted it applies that feature's settings and launches straight
 * away without showing the menu; with two or more it reveals the matching buttons and shows an
 * alert if the configuration checks report errors. A click clears the other feature flags, trims
 * the shared format and aspect lists where the feature needs it, and opens either the collage
 * chooser or NewMainActivity.
 */
package com.telmeLix;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Constants;

public class OldStartActivity extends StartActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_start);

		// findViews must run before init, because init's multi-button branch calls setVisibility
		// on the button fields that findViews assigns; if the order were swapped they would still
		// be null there.
		findViews();

		init();

	}

	private void findViews() {
		// The background and logo drawables are looked up by resource name at run time, so a
		// drawable with each of these names must exist in the package; getIdentifier returns 0
		// when no resource matches.
		findViewById(R.id.root).setBackgroundResource(
				getResources().getIdentifier(
						"bg_home",
						"drawable",
						getPackageName()));

		((ImageView) findViewById(R.id.logo)).setImageResource(getResources()
				.getIdentifier("logo", "drawable", getPackageName()));

		// These fields are not declared in this class; they are assigned here so that init can
		// show or hide them.
		adView = (RelativeLayout) findViewById(R.id.adView);
		optionHolder = ((LinearLayout) findViewById(R.id.optionHolder));

		freeEdit = ((ImageView) findViewById(R.id.freeEdit));
		// All eight buttons share one listener, which tells them apart by view id.
		freeEdit.setOnClickListener(onClickListener);

		blender = (ImageView) findViewById(R.id.blender);
		blender.setOnClickListener(onClickListener);

		mirror = (ImageView) findViewById(R.id.mirror);
		mirror.setOnClickListener(onClickListener);

		pip = (ImageView) findViewById(R.id.pip);
		pip.setOnClickListener(onClickListener);

		faceSwap = (ImageView) findViewById(R.id.faceSwap);
		faceSwap.setOnClickListener(onClickListener);

		splash = (ImageView) findViewById(R.id.splash);
		splash.setOnClickListener(onClickListener);
		
		collage = (ImageView) findViewById(R.id.collage);
		collage.setOnClickListener(onClickListener);

		backgroundEraser = (ImageView) findViewById(R.id.backgroundEraser);
		backgroundEraser.setOnClickListener(onClickListener);
	}

	/**
	 * Each case sets its own feature's configuration by switching the other feature flags off in
	 * Constants before a screen is launched, so the next screen reads a single active feature.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked guard makes every later tap do nothing while clicked is true, which
			// stops a double tap from launching two screens.
			if (!clicked) {
				switch (v.getId()) {
				case R.id.freeEdit:
					// Free edit only clears the other feature flags; singlePhoto and background
					// keep whatever values they already had.
					Constants.getInstance(getApplicationContext()).setBlender(
							false);
					Constants.getInstance(getApplicationContext())
							.setMirror(false);
					Constants.getInstance(getApplicationContext())
							.setPip(false);
					Constants.getInstance(getApplicationContext()).setFaceSwap(
							false);
					Constants.getInstance(getApplicationContext()).setSplash(
							false);
					Constants.getInstance(getApplicationContext())
							.setCollage(false);
					break;
				// Blender clears the other feature flags the same way and also leaves singlePhoto
				// and background unchanged.
				case R.id.blender:
					Constants.getInstance(getApplicationContext()).setFreeEdit(
							false);
					Constants.getInstance(getApplicationContext())
							.setMirror(false);
					Constants.getInstance(getApplicationContext())
							.setPip(false);
					Constants.getInstance(getApplicationContext()).setFaceSwap(
							false);
					Constants.getInstance(getApplicationContext()).setSplash(
							false);
					Constants.getInstance(getApplicationContext())
							.setCollage(false);
					break;
				case R.id.mirror:
					Constants.getInstance(getApplicationContext()).setFreeEdit(
							false);
					Constants.getInstance(getApplicationContext()).setBlender(
							false);
					Constants.getInstance(getApplicationContext())
							.setPip(false);
					// Mirror works on one photo with no background, so the background entry is
					// also taken out of the shared format list below.
					Constants.getInstance(getApplicationContext())
							.setSinglePhoto(true);
					Constants.getInstance(getApplicationContext()).setBackground(
							false);
					Constants.getInstance(getApplicationContext()).setFaceSwap(
							false);
					Constants.getInstance(getApplicationContext()).setSplash(
							false);
					Constants.getInstance(getApplicationContext())
							.setCollage(false);
					// drop the background format, if present
					for (int i = 0; i < Constants.formatResIDs.size(); i++) {
						// Only the first entry whose second value is BACKGROUND is removed, and
						// the loop breaks right after the removal, so the shifted indices are
						// never visited. formatCount is lowered by one to stay in step; for
						// example, with [(a,X),(b,BACKGROUND),(c,Y)] index 1 is removed, the size
						// goes from 3 to 2 and formatCount drops by 1.
						Pair<Integer, Integer> pair = Constants.formatResIDs
								.get(i);
						if (pair.second == TelmeLix.BACKGROUND) {
							Constants.formatResIDs.remove(i);
							Constants.getInstance(getApplicationContext()).formatCount -= 1;
							break;
						}
					}
					break;
				case R.id.pip:
					Constants.getInstance(getApplicationContext()).setFreeEdit(
							false);
					Constants.getInstance(getApplicationContext()).setBlender(
							false);
					Constants.getInstance(getApplicationContext())
							.setMirror(false);
					Constants.getInstance(getApplicationContext()).setFaceSwap(
							false);
					Constants.getInstance(getApplicationContext()).setSplash(
							false);
					Constants.getInstance(getApplicationContext())
							.setCollage(false);
					// keep only the square aspect ratio
					for (int i = Constants
							.getInstance(getApplicationContext()).getAspects()
							.size() - 1; i >= 0; i--) {
						// The loop runs from the end so that a removal never shifts an entry it
						// has yet to check. For ["1:1","4:3","16:9"], i=2 and i=1 are removed and
						// i=0 is kept, which leaves ["1:1"]; if no "1:1" entry exists, the list
						// ends up empty.
						if (!Constants.getInstance(getApplicationContext())
								.getAspects().get(i).equals("1:1")) {
							Constants.getInstance(getApplicationContext())
									.getAspects().remove(i);
						}
					}
					// Picture-in-picture also drops the background format, after it has trimmed
					// the aspects to square.
					for (int i = 0; i < Constants.formatResIDs.size(); i++) {
						Pair<Integer, Integer> pair = Constants.formatResIDs
								.get(i);
						if (pair.second == TelmeLix.BACKGROUND) {
							Constants.formatResIDs.remove(i);
							Constants.getInstance(getApplicationContext()).formatCount -= 1;
							break;
						}
					}
					break;
				case R.id.faceSwap:
					Constants.getInstance(getApplicationContext()).setFreeEdit(
							false);
					Constants.getInstance(getApplicationContext()).setBlender(
							false);
					Constants.getInstance(getApplicationContext())
							.setPip(false);
					// Face swap forces single-photo mode but leaves the format and aspect lists as
					// they are.
					Constants.getInstance(getApplicationContext())
							.setSinglePhoto(true);
					Constants.getInstance(getApplicationContext())
							.setMirror(false);
					Constants.getInstance(getApplicationContext()).setSplash(
							false);
					Constants.getInstance(getApplicationContext())
							.setCollage(false);
					break;
				case R.id.splash:
					Constants.getInstance(getApplicationContext()).setFreeEdit(
							false);
					Constants.getInstance(getApplicationContext()).setBlender(
							false);
					Constants.getInstance(getApplicationContext())
							.setPip(false);
					// Splash is set up like mirror: single photo, background off, and the
					// background format removed.
					Constants.getInstance(getApplicationContext())
							.setSinglePhoto(true);
					Constants.getInstance(getApplicationContext())
							.setMirror(false);
					Constants.getInstance(getApplicationContext()).setFaceSwap(
							false);
					Constants.getInstance(getApplicationContext())
							.setBackground(false);
					Constants.getInstance(getApplicationContext())
							.setCollage(false);
					for (int i = 0; i < Constants.formatResIDs.size(); i++) {
						Pair<Integer, Integer> pair = Constants.formatResIDs
								.get(i);
						if (pair.second == TelmeLix.BACKGROUND) {
							Constants.formatResIDs.remove(i);
							Constants.getInstance(getApplicationContext()).formatCount -= 1;
							break;
						}
					}
					break;
				case R.id.collage:
					Constants.getInstance(getApplicationContext()).setFreeEdit(
							false);
					Constants.getInstance(getApplicationContext()).setBlender(
							false);
					Constants.getInstance(getApplicationContext())
							.setPip(false);
					// Collage is the only case that turns single-photo mode off; like pip, it
					// keeps only the "1:1" aspect.
					Constants.getInstance(getApplicationContext())
							.setSinglePhoto(false);
					Constants.getInstance(getApplicationContext())
							.setMirror(false);
					Constants.getInstance(getApplicationContext()).setSplash(
							false);
					Constants.getInstance(getApplicationContext()).setFaceSwap(
							false);
					for (int i = Constants
							.getInstance(getApplicationContext()).getAspects()
							.size() - 1; i >= 0; i--) {
						if (!Constants.getInstance(getApplicationContext())
								.getAspects().get(i).equals("1:1")) {
							Constants.getInstance(getApplicationContext())
									.getAspects().remove(i);
						}
					}
					// Collage opens its chooser and returns here, so the shared NewMainActivity
					// launch after the switch is skipped for it.
					Intent i = new Intent(OldStartActivity.this,
							ChoseCollageActivity.class);
					startActivity(i);
					clicked = true;
					return;
				// The background eraser sets single-photo mode and clears every other feature flag
				// before falling through to the shared launch below.
				case R.id.backgroundEraser:
					Constants.getInstance(getApplicationContext()).setFreeEdit(
							false);
					Constants.getInstance(getApplicationContext()).setBlender(
							false);
					Constants.getInstance(getApplicationContext())
							.setPip(false);
					Constants.getInstance(getApplicationContext())
							.setSinglePhoto(true);
					Constants.getInstance(getApplicationContext())
							.setMirror(false);
					Constants.getInstance(getApplicationContext()).setSplash(
							false);
					Constants.getInstance(getApplicationContext())
							.setCollage(false);
					Constants.getInstance(getApplicationContext()).setFaceSwap(
							false);
					// The background eraser needs no extra format or aspect change, so it goes
					// straight on to the shared launch.
					break;
				default:
					break;
				}
				// Every case except collage, including an unknown id, reaches this launch; this
				// path passes false, while init's single-feature path passes true.
				startNewActivity(NewMainActivity.class, false);
				clicked = true;
			}
		}
	};

	@Override
	public void init() {
		// The parent's init runs first; the count below adds to whatever value numberOfEnabled
		// already holds.
		super.init();

		// Each of the eight feature flags is cached in a field and adds one to the count when set,
		// and the fields are used again below to choose the branch.
		isFreeEdit = Constants.getInstance(getApplicationContext())
				.isFreeEdit();
		if (isFreeEdit) {
			numberOfEnabled++;
		}
		isBlender = Constants.getInstance(getApplicationContext()).isBlender();
		if (isBlender) {
			numberOfEnabled++;
		}
		isMirror = Constants.getInstance(getApplicationContext()).isMirror();
		if (isMirror) {
			numberOfEnabled++;
		}
		isPip = Constants.getInstance(getApplicationContext()).isPip();
		if (isPip) {
			numberOfEnabled++;
		}
		isFaceSwap = Constants.getInstance(getApplicationContext())
				.isFaceSwap();
		if (isFaceSwap) {
			numberOfEnabled++;
		}
		isSplash = Constants.getInstance(getApplicationContext()).isSplash();
		if (isSplash) {
			numberOfEnabled++;
		}
		isCollage = Constants.getInstance(getApplicationContext())
				.isCollage();
		if (isCollage) {
			numberOfEnabled++;
		}
		isBackgroundEraser = Constants.getInstance(getApplicationContext())
				.isBackgroundEraser();
		if (isBackgroundEraser) {
			numberOfEnabled++;
		}

		// With zero counted features nothing is launched or revealed, and only the weight sum at
		// the end is applied.
		switch (numberOfEnabled) {
		case 0:
			break;
		case 1:
			// a single feature is enabled: skip the menu and open it directly
			Resources.isMultiDerivats = false;
			// Mirror is read from Constants again here rather than from the cached isMirror field.
			// Because only one feature is counted in this case, at most one of the branches below
			// does any work.
			if (Constants.getInstance(getBaseContext()).isMirror()) {
				Constants.getInstance(getApplicationContext()).setSinglePhoto(
						true);
				Constants.getInstance(getApplicationContext()).setBackground(
						false);
				for (int i = 0; i < Constants.formatResIDs.size(); i++) {
					Pair<Integer, Integer> pair = Constants.formatResIDs
							.get(i);
					if (pair.second == TelmeLix.BACKGROUND) {
						Constants.formatResIDs.remove(i);
						Constants.getInstance(getApplicationContext()).formatCount -= 1;
						break;
					}
				}
			} else if (isPip) {
				Constants.getInstance(getApplicationContext()).setSinglePhoto(
						true);
				for (int i = Constants
						.getInstance(getApplicationContext()).getAspects()
						.size() - 1; i >= 0; i--) {
					if (!Constants.getInstance(getApplicationContext())
							.getAspects().get(i).equals("1:1")) {
						Constants.getInstance(getApplicationContext())
								.getAspects().remove(i);
					}
				}

				for (int i = 0; i < Constants.formatResIDs.size(); i++) {
					Pair<Integer, Integer> pair = Constants.formatResIDs
							.get(i);
					if (pair.second == TelmeLix.BACKGROUND) {
						Constants.formatResIDs.remove(i);
						Constants.getInstance(getApplicationContext()).formatCount -= 1;
						break;
					}
				}
			}
			// Face swap, like in the click handler, only needs single-photo mode.
			if (isFaceSwap) {
				Constants.getInstance(getApplicationContext()).setSinglePhoto(
						true);
			}

			// Collage trims the aspects to square and opens its chooser, returning before
			// STILL_ALIVE and the weight sum are set.
			if (isCollage) {
				for (int i = Constants
						.getInstance(getApplicationContext()).getAspects()
						.size() - 1; i >= 0; i--) {
					if (!Constants.getInstance(getApplicationContext())
							.getAspects().get(i).equals("1:1")) {
						Constants.getInstance(getApplicationContext())
								.getAspects().remove(i);
					}
				}
				Intent i = new Intent(this, ChoseCollageActivity.class);
				startActivity(i);
				clicked = true;
				return;
			}
			// Splash applies the same single-photo, no-background and format-removal setup as
			// mirror.
			if (isSplash) {
				Constants.getInstance(getApplicationContext()).setSinglePhoto(
						true);
				Constants.getInstance(getApplicationContext()).setBackground(
						false);
				for (int i = 0; i < Constants.formatResIDs.size(); i++) {
					Pair<Integer, Integer> pair = Constants.formatResIDs
							.get(i);
					if (pair.second == TelmeLix.BACKGROUND) {
						Constants.formatResIDs.remove(i);
						Constants.getInstance(getApplicationContext()).formatCount -= 1;
						break;
					}
				}
			}

			// Free edit, blender, and the background eraser reach this launch without any extra
			// setup.
			startNewActivity(NewMainActivity.class, true);
			STILL_ALIVE = false;
			break;
		default:
			// With two or more features, each enabled button is made visible and given its
			// drawable, which is looked up by name.
			Resources.isMultiDerivats = true;
			if (isFreeEdit) {
				freeEdit.setVisibility(View.VISIBLE);
				freeEdit.setImageResource(getResources().getIdentifier(
						"free_edit_btn", "drawable", getPackageName()));
			}
			if (isBlender) {
				blender.setVisibility(View.VISIBLE);
				blender.setImageResource(getResources().getIdentifier(
						"blenders_btn", "drawable", getPackageName()));
			}
			if (isMirror) {
				mirror.setVisibility(View.VISIBLE);
				mirror.setImageResource(getResources().getIdentifier(
						"mirrors_btn", "drawable", getPackageName()));
			}
			if (isPip) {
				pip.setVisibility(View.VISIBLE);
				pip.setImageResource(getResources().getIdentifier(
						"picture_in_picture_btn", "drawable", getPackageName()));
			}
			if (isFaceSwap) {
				faceSwap.setVisibility(View.VISIBLE);
				faceSwap.setImageResource(getResources().getIdentifier(
						"face_swap_btn", "drawable", getPackageName()));
			}
			if (isSplash) {
				splash.setVisibility(View.VISIBLE);
				splash.setImageResource(getResources().getIdentifier(
						"color_splash_btn", "drawable", getPackageName()));
			}
			if (isCollage) {
				collage.setVisibility(View.VISIBLE);
				collage.setImageResource(getResources().getIdentifier("collage_btn",
						"drawable", getPackageName()));
			}
			if (isBackgroundEraser) {
				backgroundEraser.setVisibility(View.VISIBLE);
				backgroundEraser.setImageResource(getResources().getIdentifier("bgd_eraser_btn",
						"drawable", getPackageName()));
			}
			// The error text starts with the result of the general settings check. For five
			// features (free edit, mirror, blender, collage, and the background eraser), the
			// result of proveri for that feature's button drawable name is appended; pip, face
			// swap and splash add nothing.
			Resources r = new Resources();
			String errors = r.checkSettingsConfiguration(getApplicationContext());
			if (Constants.getInstance(getApplicationContext()).isFreeEdit()) {
				errors += r.proveri("free_edit_btn");
			}
			if (Constants.getInstance(getApplicationContext()).isMirror()) {
				errors += r.proveri("mirrors_btn");
			}
			if (Constants.getInstance(getApplicationContext()).isBlender()) {
				errors += r.proveri("blenders_btn");
			}
			if (Constants.getInstance(getApplicationContext()).isCollage()) {
				errors += r.proveri("collage_btn");
			}
			if (Constants.getInstance(getApplicationContext()).isBackgroundEraser()) {
				errors += r.proveri("bgd_eraser_btn");
			}

			// The dialog is shown only when at least one check returned text.
			if (!errors.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(errors)
						.setNeutralButton("OK", dialogClickListener).show();
			}
			break;
		}
		// The holder's weight sum is set to the number of counted features; this line runs for
		// every case except the collage return.
		optionHolder.setWeightSum(numberOfEnabled);
	}
}
