package com.telmeLix;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.kovacnicaCmsLibrary.CMSMain;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.models.Constants;

/**
 * Editor for a face-swap result: on the first window focus it places the result image at the
 * centre of the work area and hides the progress bar.
 */
public class FaceSwapEditorActivity extends EditorActivity {

	/**
	 * Guards the one-time setup so later focus changes do not add the image again.
	 */
	boolean faceSwapFirstInit = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only in this first init set lookAtLastValues to true, next time when
		// user transform sticker size need to be set to false;
		if (faceSwapFirstInit) {

			// Makes the next added image use the last* position, scale and angle set below rather
			// than its own defaults.
			WorkAreaView.lookAtLastValues = true;
			// Ovdje je moguca greška, skontati onda promejniti, dal setirati i
			// height/width od working area ili od apsolutne lejaute od image
			// view-a
			WorkAreaView.lastX = centerContainer.getLayoutParams().width / 2;
			WorkAreaView.lastY = centerContainer.getLayoutParams().height / 2;
			WorkAreaView.lastScaleY = 1;
			WorkAreaView.lastScaleX = 1;
			WorkAreaView.lastAngle = 0;

			// The copy is mutable, so editing it does not change the shared FaceSwap result.
			if (FaceSwap.getInstance().finalImage != null)
				workArea.addImage(FaceSwap.getInstance().finalImage.copy(
						FaceSwap.getInstance().finalImage.getConfig(), true),
						1, TelmeLix.FACE_SWAP_IMG);
			workArea.invalidate();
			progressBar.setVisibility(View.GONE);
			progressBar.clearAnimation();

			faceSwapFirstInit = false;
		}
	}

	/**
	 * Dijalog koji se sastoji od dva dugmeta koja zavise od u kojoj funkciji je
	 * korisnik trenutno. S obzirom da je ovo potomak klase EditorActivit
	 * koriste se promenljive definisane u toj klasi da dijalog bude povezan sa
	 * pritiskom na dodatne opcije. Ovo je slucaj za sve u njenim potomcima.
	 */
	@Override
	public void setDialogClickListener() {
		// yesNoChooseMeaning picks the action on the positive button: 0 resets and closes, 1
		// clears all drawing.
		dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					switch (yesNoChooseMeaning) {
					case 0:
						// Reset app
						TelmeLix.isStartedFromEditor = false;
						// Clears shared state before finish so a new start does not reuse this
						// session.
						TelmeLix.resetToDefaults();
						workArea.removeAllImages();
						finish();

						break;
					case 1:
						// Delete all
						workArea.mCanvas.drawColor(Color.TRANSPARENT,
								PorterDuff.Mode.CLEAR);
						workArea.paths.clear();
						workArea.paints.clear();
						workArea.undonePaints.clear();
						workArea.undonePaths.clear();

						// icon_undo_button_disabled
						toolOption4.setImageResource(getResources()
								.getIdentifier("icon_undo_button_disabled",
										"drawable", getPackageName()));
						// icon_redo_button_disabled
						toolOption5.setImageResource(getResources()
								.getIdentifier("icon_redo_button_disabled",
										"drawable", getPackageName()));
						workArea.setDraw();
						workArea.invalidate();
						// Both lists were just cleared, so the trash icon is always disabled here.
						if (workArea.undonePaths.size() == 0
								&& workArea.paths.size() == 0)
							getImageViewByNumber(Constants.drawResIDs.size(), false)
									.setImageResource(
											getResources()
													.getIdentifier(
															"icon_trash_disabled",
															"drawable",
															getPackageName()));

						if (CMSMain.isADreadyForActionID(
								FaceSwapEditorActivity.this,
								getString(R.string.cms_click))) {
							CMSMain.showInterstitialForActionID(
									FaceSwapEditorActivity.this,
									getString(R.string.cms_click));
						}

						break;

					default:
						break;
					}

					break;

				case DialogInterface.BUTTON_NEGATIVE:

					if (CMSMain.isADreadyForActionID(
							FaceSwapEditorActivity.this,
							getString(R.string.cms_click)))

					{
						CMSMain.showInterstitialForActionID(
								FaceSwapEditorActivity.this,
								getString(R.string.cms_click));
					}

					break;
				}
			}
		};
	}

	@Override
	protected void stopSelf() {
		// Skips the parent stop once memory has already been cleaned.
		if (!memoryClean)
			super.stopSelf();
	}
}
