/*
 * Runs a layered photo editor on a WorkAreaView, where photos, stickers, text items, frames and
 * freehand paths are stacked and edited in place. Two rows of buttons drive it: the main row
 * (mainOption0..6) and the tool row (toolOption1..6). Each button carries an integer type tag, and
 * mainButtonClickListener branches on that tag. Text is typed into a hidden EditText; its watcher
 * re-renders the last text item on each change, while a Handler runnable blinks a cursor bitmap
 * added as image type 4. Much state is static and shared with WorkAreaView and TelmeLix, so
 * initStaticValues must run before views are built. Layout-dependent setup then waits for the
 * first onWindowFocusChanged.
 */
package com.telmeLix;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.telmeLix.adapters.FontAdapter;
import com.telmeLix.adapters.TextColorAdapter;
import com.telmeLix.customComponents.CustomDialog;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.gpuimage.GPUImageView;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.FontItem;
import com.telmeLix.helpers.Frame;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.helpers.textHelpers.TextOptions;
import com.telmeLix.models.Constants;
import com.telmeLix.models.Font;

import java.util.ArrayList;
import java.util.Collections;

public class EditorActivity extends CMSActivity implements
		WorkAreaView.OnSelectInterface, GPUImageView.OnPictureSavedListener {

	/**
	 * Latest content of the hidden EditText, stored by the text watcher; the edit-text option
	 * restarts the cursor blink only while it is empty.
	 */
	String currentText = "";
	/**
	 * Passed to makeBitmapByText and only set true once a non-empty string has been rendered;
	 * opening a new text item and initStaticValues reset it to false.
	 */
	public static boolean lastValueValid = false;
	/**
	 * True while the soft keyboard is meant to be shown; a banner is only inserted when this is
	 * false, and closeKeyboard does nothing unless it is true.
	 */
	public static boolean isKeyboardVisible = false;
	/**
	 * Set true when the sticker or text tool row is built and false when the photo row is built.
	 */
	public static boolean isSticker = false;
	/**
	 * Tag of the active main-row category, or -1 before any category is chosen.
	 */
	public static int currentMainType;
	/**
	 * True from initStaticValues until the first onWindowFocusChanged has done its one-time,
	 * size-dependent setup.
	 */
	static boolean firstIn;
	/**
	 * Handler that reposts updateTimerThread to blink the text cursor.
	 */
	public Handler customHandler;
	public Runnable updateTimerThread;
	/**
	 * Alternates on each half-second tick: true adds the cursor image, false removes it.
	 */
	boolean blink;
	/**
	 * Cursor bitmap scaled to 30x120 in initView and recolored by changeCursorColor; it is added
	 * to the work area as image type 4.
	 */
	Bitmap cursor;
	/**
	 * Center of centerContainer, where the cursor sits when there is no placed text to follow.
	 */
	float cursorX, cursorY;
	/**
	 * Static so the static changeLastSticker and other classes can reach the same work area;
	 * assigned again in onCreate after initView.
	 */
	public static WorkAreaView workArea;
	public Bitmap image, image2;
	/**
	 * Outer editing container, resized around the keyboard and the text panels.
	 */
	public static RelativeLayout container;
	/**
	 * Sized to the chosen aspect ratio by setAspectRation; its pixels are what the finish button
	 * captures.
	 */
	public static RelativeLayout centerContainer;
	/**
	 * Lets the "delete last photo" toast show once; it is re-armed after a photo is actually
	 * deleted.
	 */
	boolean toastPhoto = true;
	/**
	 * Layout id handed to setContentView in onCreate.
	 */
	public int displayLayout = R.layout.activity_editor;

	/**
	 * Tool button most recently clicked with a non-category tag; the trash branches change its
	 * icon and the dialog dismiss handler reads its tag.
	 */
	public static ImageView currentImage;
	/**
	 * When true, the text watcher re-renders the last text item with that item's own stored
	 * TextOptions instead of the CURRENT_* values.
	 */
	public static boolean startFromEditText = false;

	/**
	 * Native ads received through nativeAvaiableForActionID and handed to the next CustomDialog.
	 */
	public ArrayList<CMSAd> mynativeAds;

	CustomDialog dialog;
	EditorChanges editorChanges;
	/**
	 * Last half-second tick (uptime / 500) on which the cursor toggled.
	 */
	int previousTimeInSeconds;
	/**
	 * Tells dialogClickListener what a "yes" means: 0 leaves the editor, 1 clears the drawing.
	 */
	int yesNoChooseMeaning;
	public boolean selectBackground = true;
	int numOfChanges = 0;

	/**
	 * Callback set through setListener; changeMainType and notifyWhatIsSelectChange forward to it
	 * only when one is registered.
	 */
	public static interface EditorChanges {
		public void onCurrentMainTypeChange(int currentMainType);

		public void onImageChange(Bitmap newImage);

		public void onWhatIsSelectedChanges(int whatIsSelect);
	}

	/**
	 * Handles the two top-bar buttons: back asks for confirmation, finish renders the canvas and
	 * opens FinishActivity.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.buttonBack) {
				// Sets meaning 0 before the dialog is shown, so a positive answer in
				// dialogClickListener leaves the editor.
				yesNoChooseMeaning = 0;
				AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
				builder.setMessage(getString(R.string.GoBackFromEditorMessage))
						.setPositiveButton(getString(R.string.GoBackFromEditorYes),
								dialogClickListener)
						.setNegativeButton(getString(R.string.GoBackFromEditorNo),
								dialogClickListener).show();
			} else if (v.getId() == R.id.buttonFinish) {
				// In background-eraser mode, with the background unchanged and
				// CURRENT_BGD_SELECTED equal to 2 or 3, the container background is cleared before
				// the capture so it does not appear in the rendered image.
				if (Constants.getInstance(getApplicationContext()).isBackgroundEraser()
						&& !isBackgroundChanged
						&& (EraserController.CURRENT_BGD_SELECTED == 2
								|| EraserController.CURRENT_BGD_SELECTED == 3)) {
					centerContainer.setBackgroundResource(0);
				}

				// Draws centerContainer at its current size; a null result (zero width or height)
				// leaves TelmeLix.finishBitmap untouched.
				Bitmap bmp = loadBitmapFromView(centerContainer);

				if (bmp != null) {
					// The previous result is recycled before it is replaced, so only one finish
					// bitmap is held at a time.
					if (TelmeLix.finishBitmap != null) {
						TelmeLix.finishBitmap.recycle();
						TelmeLix.finishBitmap = null;
					}
					// A mutable copy is stored and the captured bitmap is recycled right after, so
					// only the copy stays alive.
					TelmeLix.finishBitmap = bmp.copy(bmp.getConfig(), true);
					bmp.recycle();
				}

				// FinishActivity is started and then given a reference to this editor through its
				// static setter.
				Intent i = new Intent(EditorActivity.this, FinishActivity.class);
				startActivity(i);
				FinishActivity.setEditor(EditorActivity.this);
			}
		}
	};

	/**
	 * Shared by every main-row and tool-row button; the view's tag, not its id, picks the branch.
	 * Tags from -2 to 5 are categories that rebuild the tool row. Any other tag is a tool action.
	 * Every path that does not return early ends in clickedOnSomethingElse.
	 */
	View.OnClickListener mainButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Saved before anything changes, so the PHOTO, STICKERS and TEXT branches can tell a
			// second tap on the same category from a switch.
			previousMainType = currentMainType;
			ImageView current = (ImageView) findViewById(v.getId());
			// Every clickable option must carry a tag whose string form is an integer, or parseInt
			// throws.
			int type = Integer.parseInt(current.getTag().toString());
			// Drawing mode is switched off by default; only the DRAW branch turns it back on, and
			// the highlight on tool slots 1 and 3 is cleared.
			WorkAreaView.DRAW_MODE = false;
			getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
			getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);

			if (type >= -2 && type <= 5) {
				// Hides all tool slots and highlights the matching main button; the branch below
				// then fills the tool row again for this category.
				refreshAlloptions(type);
				visibilityToGone();
				// Six equal weights for the six tool slots.
				toolMenuLayout.setWeightSum(6);
				current.setBackgroundResource(getResources().getIdentifier(
						"footer_btn_selected", "drawable", getPackageName()));
				currentMainType = type;
				changeMainType(currentMainType);

				if (type == TelmeLix.FORMAT) {
					populateFormat();
				} else if (type == TelmeLix.PHOTO) {
					// A second tap on Photo goes straight to the gallery, but only outside
					// single-photo mode and below MAX_PHOTOS.
					if (previousMainType == currentMainType
							&& !Constants.getInstance(getApplication()).isSinglePhoto()
							&& TelmeLix.NUM_OF_SELECTED_IMAGES < TelmeLix.MAX_PHOTOS) {
						openActivityToAddNewImage();
					}
					populatePhotoFooter();
					workArea.selectLastImageByType(1);
				} else if (type == TelmeLix.STICKERS) {
					toolMenuLayout.setVisibility(View.VISIBLE);
					isSticker = true;

					// Each stickersResIDs entry is a (drawable, tag) pair; slot i takes entry i -
					// 1, so the list must fit the six tool slots that getImageViewByNumber
					// returns.
					for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
						getImageViewByNumber(i, false).setImageResource(
								Constants.stickersResIDs.get(i - 1).first);
						getImageViewByNumber(i, false).setTag(
								Constants.stickersResIDs.get(i - 1).second);
						getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
					}

					// The sticker picker opens on its own only when there are no stickers yet, or
					// on a repeated tap, and below the limit. For example, with 2 stickers a
					// switch from another category just shows the row, while a second tap opens
					// the dialog. At the limit a toast is shown instead.
					if ((TelmeLix.NUM_OF_STICKERS != 0 && previousMainType != currentMainType)
							|| TelmeLix.NUM_OF_STICKERS >= TelmeLix.MAX_PHOTOS) {
						if (TelmeLix.NUM_OF_STICKERS >= TelmeLix.MAX_PHOTOS) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.TooManyStickersMessage),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						openDialog(TelmeLix.ADD, false);
					}

					workArea.selectLastImageByType(0);
				} else if (type == TelmeLix.TEXT) {
					// Text reuses the sticker tool entries and tags; the ADD, EDIT and other
					// actions branch on currentMainType.
					for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
						getImageViewByNumber(i, false).setImageResource(
								Constants.stickersResIDs.get(i - 1).first);
						getImageViewByNumber(i, false).setTag(
								Constants.stickersResIDs.get(i - 1).second);
						getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
					}

					// The keyboard opens on its own for the first text item or on a repeated tap,
					// as long as NUM_OF_TEXT is below MAX_PHOTOS.
					if ((TelmeLix.NUM_OF_TEXT == 0 || previousMainType == currentMainType)
							&& TelmeLix.NUM_OF_TEXT < TelmeLix.MAX_PHOTOS) {
						openKeyboardAndAllTextOptions();
					}

					workArea.selectLastImageByType(2);
				} else if (type == TelmeLix.DRAW) {
					toolMenuLayout.setVisibility(View.VISIBLE);
					WorkAreaView.DRAW_MODE = true;
					// Drawing mode is enabled and tool slot 1 is highlighted.
					workArea.setDraw();
					getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier(
							"sub_footer_btn_selected", "drawable", getPackageName()));

					for (int i = 1; i <= Constants.drawResIDs.size(); i++) {
						getImageViewByNumber(i, false).setImageResource(Constants.drawResIDs.get(i - 1).first);
						getImageViewByNumber(i, false).setTag(Constants.drawResIDs.get(i - 1).second);
						getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
					}

					// When the last draw slot is CLEAR and there are neither drawn nor undone
					// paths, its icon shows as disabled; the tag must be an Integer for this cast.
					if (((Integer) getImageViewByNumber(Constants.drawResIDs.size(), false).getTag()) == TelmeLix.CLEAR
							&& workArea.undonePaths.size() == 0 && workArea.paths.size() == 0) {
						getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(
								getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
					}

					// Undo and redo icons show as enabled only when paths or undonePaths have
					// entries.
					toolOption4.setImageResource(workArea.paths.size() == 0 ? getResources().getIdentifier(
							"icon_undo_button_disabled", "drawable", getPackageName()) :
							getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
					toolOption5.setImageResource(workArea.undonePaths.size() == 0 ? getResources().getIdentifier(
							"icon_redo_button_disabled", "drawable", getPackageName()) :
							getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));

					// Builds the color swatch icon: a 120x120 square of the current draw color.
					Bitmap image = Bitmap.createBitmap(120, 120, Config.ARGB_8888);
					image.eraseColor(TelmeLix.CURRENT_DRAW_COLOR);

					Bitmap mask = BitmapFactory.decodeResource(getResources(),
							getResources().getIdentifier("icon_pick_color_mask", "drawable",
									getPackageName()));

					Bitmap pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
							Bitmap.Config.ARGB_4444);

					Canvas c = new Canvas(pomBM);
					Paint p = new Paint();
					p.setAntiAlias(true);
					p.setFilterBitmap(true);
					p.setDither(false);

					Matrix matrix = new Matrix();
					// The mask is drawn first, so the SRC_IN step below keeps color only where the
					// mask is opaque.
					c.drawBitmap(mask, matrix, p);

					Matrix matrix1 = new Matrix();
					// Maps the 120x120 color square onto the mask size, e.g. a 90x90 mask gives a
					// scale of 0.75 on both axes.
					matrix1.postScale(mask.getWidth() / (float) image.getWidth(),
							mask.getHeight() / (float) image.getHeight());

					Xfermode xfermode = new PorterDuffXfermode(Mode.SRC_IN);
					p.setXfermode(xfermode);
					c.drawBitmap(image, matrix1, p);

					Matrix matrix2 = new Matrix();
					// DST_OVER puts icon_pick_color behind what is already drawn, so the colored
					// mask stays on top.
					Xfermode xfermode1 = new PorterDuffXfermode(Mode.DST_OVER);
					p.setXfermode(xfermode1);
					Bitmap bmp = BitmapFactory.decodeResource(getResources(),
							getResources().getIdentifier("icon_pick_color", "drawable",
									getPackageName()));
					c.drawBitmap(bmp, matrix2, p);

					// A copy goes into slot 2 because pomBM and the other temporaries are recycled
					// on the next lines.
					getImageViewByNumber(2, false).setImageBitmap(pomBM.copy(pomBM.getConfig(), true));

					image.recycle();
					mask.recycle();
					pomBM.recycle();
					bmp.recycle();
				}
			} else {
				// Non-category tags are tool actions; the clicked button is kept in currentImage
				// for icon changes and for the dialog dismiss handler.
				currentImage = (ImageView) findViewById(v.getId());
				type = Integer.parseInt(currentImage.getTag().toString());

				if (type == TelmeLix.ASPECT || type == TelmeLix.BACKGROUND
						|| type == TelmeLix.FRAME || type == TelmeLix.STICKERS) {
					openDialog(type, false);
				} else if (type == TelmeLix.FILTER) {
					// In blender or pip mode the filter dialog opens without checking the
					// selection. Otherwise a photo is selected first, and only a selected photo
					// (type 1) gets the dialog.
					if (Constants.getInstance(getApplicationContext()).isBlender()
							|| Constants.getInstance(getApplicationContext()).isPip()) {
						openDialog(type, false);
					} else {
						if (!workArea.isImageSelected()) {
							workArea.selectLastImageByType(1);
						}

						if (workArea.getSelectedImage().resourceType == 1) {
							// Marks a face-swap photo when the selected photo's characteristic
							// equals FACE_SWAP_IMG.
							if (Constants.getInstance(getApplicationContext()).isFaceSwap()
									&& ((Integer) workArea.getSelectedImage().characteristic) == TelmeLix.FACE_SWAP_IMG) {
								TelmeLix.IS_IMG_FROM_SWAP = true;
							}
							openDialog(type, false);
						}
					}
				} else if (type == TelmeLix.DUPLICATE) {
					if (workArea.isImageSelected()) {
						// The duplicate is offset by 20 * scale from the last position and wrapped
						// with the work area size. With scale 3, lastX 100 becomes 160; on a
						// 1080-wide area, lastX 1070 becomes 1130 % 1080 = 50.
						WorkAreaView.lookAtLastValues = true;
						WorkAreaView.lastX = (WorkAreaView.lastX + 20.0f * scale) % workArea.getWidth();
						WorkAreaView.lastY = (WorkAreaView.lastY + 20.0f * scale) % workArea.getHeight();

						WorkAreaView.Img selectedImage = workArea.getSelectedImage();

						// There is nothing to copy without a bitmap.
						if (selectedImage.b == null) {
							return;
						}

						// Text duplicates are refused once NUM_OF_TEXT reaches MAX_PHOTOS.
						if (selectedImage.resourceType == 2 && TelmeLix.NUM_OF_TEXT == TelmeLix.MAX_PHOTOS) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.TooManyTextMessage), Toast.LENGTH_SHORT).show();
							return;
						}

						// addImage receives its own copy of bmp, and bmp is recycled at the end of
						// this branch.
						Bitmap bmp = selectedImage.b.copy(selectedImage.b.getConfig(), true);
						String path = selectedImage.path;

						boolean added = workArea.addImage(bmp.copy(bmp.getConfig(), true),
								selectedImage.resourceType, selectedImage.characteristic);

						// The duplicate gets its own copy of the untransformed source, so it can
						// be filtered or flipped apart from the original; with no source, the
						// current bitmap stands in.
						if (selectedImage.nativeBitmap != null) {
							workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = selectedImage.nativeBitmap
									.copy(selectedImage.nativeBitmap.getConfig(), true);
						} else {
							workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = selectedImage.b
									.copy(selectedImage.b.getConfig(), true);
						}

						// The copy is taken to be the last image, and its flip flags, filter index
						// and path are copied from the original.
						workArea.getImage(workArea.getNumOfImages() - 1).flipX = selectedImage.flipX;
						workArea.getImage(workArea.getNumOfImages() - 1).flipY = selectedImage.flipY;
						workArea.getImage(workArea.getNumOfImages() - 1).filterPosition = selectedImage.filterPosition;

						workArea.selectLastImageByType(selectedImage.resourceType);
						workArea.getImage(workArea.getNumOfImages() - 1).path = path;

						// Something now exists to delete, so the trash icon is enabled again if
						// the row has one.
						if (getImageViewByTypeInTag(TelmeLix.TRASH, false) != null) {
							getImageViewByTypeInTag(TelmeLix.TRASH, false).setImageResource(
									getResources().getIdentifier("icon_trash", "drawable", getPackageName()));
						}

						// For text, NUM_OF_TEXT rises only when addImage reported success.
						if (workArea.getImage(workArea.getNumOfImages() - 1).resourceType == 2 && added) {
							TelmeLix.NUM_OF_TEXT++;
						}

						if (bmp != null) {
							bmp.recycle();
						}
					}
				} else if (type == TelmeLix.TRASH) {
					// The branch is chosen by the type of the last image, while removeSelected
					// deletes whatever is selected.
					if (workArea.getLastImage() != null) {
						int resourceType = workArea.getLastImage().resourceType;

						if (resourceType == 1) {
							// The photo count is recounted from the work area, and at least one
							// photo always stays.
							int countPhotos = workArea.countImagesByType(1);
							TelmeLix.NUM_OF_SELECTED_IMAGES = countPhotos;

							if (countPhotos <= 1) {
								if (toastPhoto) {
									toastPhoto = false;
									Toast.makeText(getApplicationContext(),
											getString(R.string.delete_last_photo), Toast.LENGTH_SHORT).show();
								}
								return;
							}

							// With two photos, this deletion leaves one, so the trash icon is
							// disabled ahead of time.
							if (countPhotos == 2) {
								currentImage.setImageResource(getResources().getIdentifier(
										"icon_trash_disabled", "drawable", getPackageName()));
							}

							toastPhoto = true;
							workArea.removeSelected();
							workArea.selectLastImageByType(resourceType);
						} else if (resourceType == 0) {
							// Stickers: with none, a toast; with exactly one, it is removed, the
							// trash is disabled and checkWhatToSelect(0) moves the footer to
							// another category; with more, it is simply removed.
							if (TelmeLix.NUM_OF_STICKERS == 0) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.delete_sticker), Toast.LENGTH_SHORT).show();
							} else if (TelmeLix.NUM_OF_STICKERS == 1) {
								workArea.removeSelected();
								workArea.selectLastImageByType(resourceType);
								currentImage.setImageResource(getResources().getIdentifier(
										"icon_trash_disabled", "drawable", getPackageName()));
								checkWhatToSelect(0);
							} else {
								workArea.removeSelected();
								workArea.selectLastImageByType(resourceType);
							}
						} else if (resourceType == 2) {
							// Text follows the same three cases as stickers, using NUM_OF_TEXT and
							// checkWhatToSelect(2).
							if (TelmeLix.NUM_OF_TEXT == 0) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.delete_text), Toast.LENGTH_SHORT).show();
							} else if (TelmeLix.NUM_OF_TEXT == 1) {
								workArea.removeSelected();
								workArea.selectLastImageByType(resourceType);
								currentImage.setImageResource(getResources().getIdentifier(
										"icon_trash_disabled", "drawable", getPackageName()));
								checkWhatToSelect(2);
							} else {
								workArea.removeSelected();
								workArea.selectLastImageByType(resourceType);
							}
						}

						// An interstitial for the click action is shown after a deletion when one
						// is ready.
						if (CMSMain.isADreadyForActionID(EditorActivity.this, getString(R.string.cms_click))) {
							CMSMain.showInterstitialForActionID(EditorActivity.this,
									getString(R.string.cms_click));
						}
					} else {
						// With no images at all, the trash is disabled and the footer is rechosen.
						currentImage.setImageResource(getResources().getIdentifier(
								"icon_trash_disabled", "drawable", getPackageName()));
						checkWhatToSelect(2);
					}
				} else if (type == TelmeLix.ADD && currentMainType == TelmeLix.PHOTO) {
					// Adding a photo is refused at MAX_PHOTOS; otherwise the gallery opens for one
					// more image, and its result is handled in onActivityResult with request code
					// 1.
					if (TelmeLix.NUM_OF_SELECTED_IMAGES >= TelmeLix.MAX_PHOTOS) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
						return;
					}
					openActivityToAddNewImage();
				} else if (type == TelmeLix.ADD && currentMainType == TelmeLix.STICKERS) {
					if (TelmeLix.NUM_OF_STICKERS < TelmeLix.MAX_PHOTOS) {
						openDialog(type, false);
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.TooManyStickersMessage), Toast.LENGTH_SHORT).show();
					}
				} else if (type == TelmeLix.EDIT && currentMainType == TelmeLix.STICKERS) {
					// Edit only applies when a sticker (type 0) is selected.
					if (workArea.isImageSelected() && workArea.getSelectedImage().resourceType == 0) {
						openDialog(type, false);
					}
				} else if (type == TelmeLix.ADD && currentMainType == TelmeLix.TEXT) {
					if (TelmeLix.NUM_OF_TEXT < TelmeLix.MAX_PHOTOS) {
						openKeyboardAndAllTextOptions();
					}
				} else if (type == TelmeLix.EDIT && currentMainType == TelmeLix.TEXT) {
					// Edit text selects the last text item, copies its TextOptions into the shared
					// CURRENT_* values and the sliders, loads its string into hidenEdit, and opens
					// the keyboard.
					workArea.selectLastImageByType(2);

					if (workArea.getSelectedImage() != null
							&& workArea.getSelectedImage().resourceType == 2) {

						// A text item without TextOptions cannot be edited.
						if (workArea.getSelectedImage().characteristic == null) {
							return;
						}

						changeVisibilityToUpperButtons(false);
						selectOnlyOneTextOption(textOption1);

						TextOptions textOptions = (TextOptions) workArea.getSelectedImage().characteristic;
						// onTextSelected copies the options only while isTextOptionsUp is true;
						// the lines below copy them again without that condition.
						onTextSelected();

						TelmeLix.CURRENT_TEXT = textOptions.text;
						TelmeLix.CURRENT_FONT = textOptions.font;
						TelmeLix.CURRENT_TEXT_COLOR = textOptions.textColor;
						TelmeLix.CURRENT_OUTLINE_COLOR = textOptions.outlineColor;
						TelmeLix.CURRENT_OUTLINE_WIDTH = textOptions.outlineWidth;

						if (outlineSettings) {
							// The one opacity slider shows either outline or fill opacity,
							// depending on outlineSettings.
							opacitySeekBar.setProgress(textOptions.outlineOpacity);
						} else {
							opacitySeekBar.setProgress(textOptions.textOpacity);
						}

						// Outline width is stored as slider progress / 50, so it is multiplied
						// back by 50: a width of 2 sets progress 100.
						outlineSeekBar.setProgress((int) (textOptions.outlineWidth * 50.0f));

						String selectedText = textOptions.text;
						WorkAreaView.isFirstText = false;
						// setText fires the text watcher right away, with startFromEditText and
						// the other flags as they stand at this point.
						hidenEdit.setText(selectedText);
						hidenEdit.setSelection(selectedText.length());

						WorkAreaView.lookAtLastValues = true;
						startFromEditText = true;
						cursorLookAtLastPlace = true;

						// Leaving fullscreen and using adjust-resize lets the root layout shrink
						// for the keyboard, which the global layout listener detects.
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

						textManipulateLayout.setVisibility(View.VISIBLE);
						mainMenuLayout.setVisibility(View.GONE);
						toolMenuLayout.setVisibility(View.GONE);

						hidenEdit.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);
					}
				} else if (type == TelmeLix.FLIPX || type == TelmeLix.FLIPY) {
					// Flip: the bitmap is mirrored, the flag toggled and a replacement image added
					// in place of the original; exceptions are printed and the branch stops where
					// it failed.
					try {
						if (workArea.isImageSelected()) {
							WorkAreaView.Img selectedImage = workArea.getSelectedImage();
							String path = selectedImage.path;
							Matrix matrix = new Matrix();

							if (type == TelmeLix.FLIPX) {
								matrix.preScale(-1, 1);
								selectedImage.flipX = !selectedImage.flipX;
							} else {
								matrix.preScale(1, -1);
								selectedImage.flipY = !selectedImage.flipY;
							}

							int resourceType = selectedImage.resourceType;
							// The negated angle and lookAtLastValues are set before the
							// replacement is added.
							WorkAreaView.lastAngle = -selectedImage.angle;
							WorkAreaView.lookAtLastValues = true;

							// The untransformed source is saved on the first transform, so filters
							// can later start from it.
							if (selectedImage.nativeBitmap == null) {
								selectedImage.nativeBitmap = selectedImage.b.copy(selectedImage.b.getConfig(), true);
							}

							// Mirrors a copy of the current bitmap with the flip matrix, keeping
							// the original dimensions.
							selectedImage.b = Bitmap.createBitmap(
									selectedImage.b.copy(selectedImage.b.getConfig(), true), 0, 0,
									selectedImage.b.getWidth(), selectedImage.b.getHeight(), matrix, true);

							// The type counter is lowered before the replacement is added and the
							// original removed; for text it is raised again at the end of the
							// branch.
							if (selectedImage.resourceType == 1) {
								TelmeLix.NUM_OF_SELECTED_IMAGES--;
							} else if (selectedImage.resourceType == 0) {
								TelmeLix.NUM_OF_STICKERS--;
							} else if (selectedImage.resourceType == 2) {
								TelmeLix.NUM_OF_TEXT--;
							}

							workArea.addImage(selectedImage.b.copy(selectedImage.b.getConfig(), true),
									selectedImage.resourceType, selectedImage.characteristic);

							workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = selectedImage.nativeBitmap
									.copy(selectedImage.nativeBitmap.getConfig(), true);
							workArea.getImage(workArea.getNumOfImages() - 1).flipX = selectedImage.flipX;
							workArea.getImage(workArea.getNumOfImages() - 1).flipY = selectedImage.flipY;
							workArea.getImage(workArea.getNumOfImages() - 1).path = path;

							// The original is removed and the replacement, now last, is selected
							// by type.
							workArea.removeImage(selectedImage);
							workArea.invalidate();
							workArea.selectLastImageByType(resourceType);

							if (selectedImage.resourceType == 2) {
								TelmeLix.NUM_OF_TEXT++;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (type == TelmeLix.BRUSH) {
					// The brush enables drawing, moves the highlight from slot 3 to the clicked
					// button, and opens the brush dialog.
					WorkAreaView.DRAW_MODE = true;
					getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
					currentImage.setBackgroundResource(getResources().getIdentifier(
							"sub_footer_btn_selected", "drawable", getPackageName()));
					openDialog(type, false);
				} else if (type == TelmeLix.DRAW_COLOR) {
					openDialog(type, false);
				} else if (type == TelmeLix.ERASE) {
					// The eraser moves the highlight from slot 1 to the clicked button and opens
					// its dialog.
					getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
					currentImage.setBackgroundResource(getResources().getIdentifier(
							"sub_footer_btn_selected", "drawable", getPackageName()));
					openDialog(type, false);
				} else if (type == TelmeLix.CLEAR) {
					// With nothing drawn or undone there is nothing to clear, so only the
					// brush/eraser highlight is restored from workArea.eraser; otherwise meaning 1
					// is confirmed first.
					if (workArea.paths.size() == 0 && workArea.undonePaths.size() == 0) {
						if (!workArea.eraser) {
							getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
							getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier(
									"sub_footer_btn_selected", "drawable", getPackageName()));
						} else {
							getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
							getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier(
									"sub_footer_btn_selected", "drawable", getPackageName()));
						}
					} else {
						yesNoChooseMeaning = 1;
						AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
						builder.setMessage(getString(R.string.EraseDrawingMessage))
								.setPositiveButton(getString(R.string.GoBackFromEditorYes),
										dialogClickListener)
								.setNegativeButton(getString(R.string.GoBackFromEditorNo),
										dialogClickListener).show();
					}
				} else if (type == TelmeLix.UNDO) {
					// After undo or redo, the highlight goes back to slot 1 (not erasing) or slot
					// 3 (erasing).
					workArea.onClickUndo();
					if (!workArea.eraser) {
						getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
						getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier(
								"sub_footer_btn_selected", "drawable", getPackageName()));
					} else {
						getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
						getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier(
								"sub_footer_btn_selected", "drawable", getPackageName()));
					}
				} else if (type == TelmeLix.REDO) {
					workArea.onClickRedo();
					if (!workArea.eraser) {
						getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
						getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier(
								"sub_footer_btn_selected", "drawable", getPackageName()));
					} else {
						getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
						getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier(
								"sub_footer_btn_selected", "drawable", getPackageName()));
					}
				}
			}

			// Hook called after every handled click that did not return early.
			clickedOnSomethingElse(v, type);
		}
	};

	/**
	 * Steps run in a fixed order: permission check, static reset, window feature before
	 * setContentView, views, footers, then category setup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without write-storage permission the activity finishes before any state is touched.
		if (PackageManager.PERMISSION_GRANTED != ContextCompat
				.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			finish();
			return;
		}
		initStaticValues();

		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(displayLayout);
		darkSoftKey();

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		darkSoftKey();

		// The navigation bar height is the keyboard-height baseline; both the previous and current
		// values start there, so the first layout pass sees no change.
		pomerajTastature = getNavBarHeight(this);
		predhodnaVisinaTastature = trenutnaVisinaTastature = pomerajTastature;

		initView();
		initFooters();
		// No category is active until a footer is populated.
		currentMainType = -1;
		previousMainType = -1;

		changeMainType(currentMainType);

		// Photo modes try the photo row first; four-category setups without photos show the format
		// row, or stickers when there is no format row.
		if (Constants.getInstance(getApplicationContext()).isPhoto()) {

			solveMissingStickersTextOrPhotos();

		} else if (Constants.getInstance(getApplicationContext()).mainCount == 4) {
			if (!populateFormat()) {
				if (Constants.getInstance(getApplicationContext()).isStickers()) {
					populateStickerFooter();
				}
			}
		}

		TelmeLix.isStartedFromEditor = true;

		// The work area is looked up again after initView and the footers.
		workArea = (WorkAreaView) findViewById(R.id.workArea);

		if (workArea != null) {
			workArea.setBackgroundColor(0);
		}

		setDialogClickListener();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs once: container sizes are only known after the first layout, and firstIn is cleared
		// below.
		if (firstIn) {
			setAspectRation(TelmeLix.CURRENT_ASPECT);
			setScale();
			allPath = getIntent().getStringArrayExtra("all_path");

			if (TelmeLix.CURRENT_ASPECT == null) {
				TelmeLix.CURRENT_ASPECT = "";
			}

			// The aspect is read as "w:h". When it is empty, both values are the container width,
			// which gives a ratio of 1.
			int rezX = !TelmeLix.CURRENT_ASPECT.equals("") ? Integer
					.parseInt(TelmeLix.CURRENT_ASPECT.split(":")[0])
					: centerContainer.getLayoutParams().width;

			int rezY = !TelmeLix.CURRENT_ASPECT.equals("") ? Integer
					.parseInt(TelmeLix.CURRENT_ASPECT.split(":")[1])
					: centerContainer.getLayoutParams().width;

			// Grid counts for the initial images; no paths means a count of 0.
			int[] rez = orderImages(allPath == null ? 0 : allPath.length,
					(double) rezX / (double) rezY);

			workArea.setCenterContainerHeight(centerContainer.getLayoutParams().height);
			workArea.setCenterContainerWidth(centerContainer.getLayoutParams().width);
			startAnimationForProgress();
			// firstInit is true only while workArea.init runs; free-edit mode sets the photo count
			// from the paths, or to 1 when there are none.
			WorkAreaView.firstInit = true;
			workArea.setListener(this);

			ArrayList<String> imagesPath = new ArrayList<String>();

			if (allPath != null) {
				Collections.addAll(imagesPath, allPath);
			}

			if (Constants.getInstance(getApplicationContext()).isFreeEdit()) {
				if (allPath != null) {
					TelmeLix.NUM_OF_SELECTED_IMAGES = allPath.length;
				} else {
					TelmeLix.NUM_OF_SELECTED_IMAGES = 1;
				}
				workArea.init(imagesPath, rez);
			}

			WorkAreaView.firstInit = false;

			workArea.setEditorActivity(this);
			firstIn = false;

			centerContainer.requestLayout();

			firstInitWindow();

			// The background color is applied everywhere except splash and background-eraser
			// modes.
			if (!Constants.getInstance(getApplicationContext()).isSplash() &&
					!Constants.getInstance(getApplicationContext()).isBackgroundEraser()) {
				centerContainer.setBackgroundColor(TelmeLix.CURRENT_BACKGROUND);
			}
		}
	}

	/**
	 * Empty here; called once at the end of the first focus setup.
	 */
	public void firstInitWindow() {

	}

	/**
	 * A banner is inserted only when one exists and the keyboard is hidden; it replaces whatever
	 * the ad area held before.
	 */
	@Override
	public void bannerAvaiableForActionID(String actionID) {
		ViewGroup banner = CMSMain.bannerViewForActionID(this,
				getString(R.string.cms_banner));

		if (banner != null && !isKeyboardVisible) {

			adView.removeAllViews();
			adView.addView(banner);
			adView.requestFocus();
			adView.setVisibility(View.VISIBLE);
			refreshColorSplashIfExist(null);
		}
		super.bannerAvaiableForActionID(actionID);
	}

	/**
	 * Hides the ad area when no banner is available.
	 */
	@Override
	public void bannerUnavaibleForActionID(String placement) {

		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns two counts for laying out num images at the given width/height ratio. A square with
	 * 2 images gives {2, 1}. A square with more gives the rounded-up square root twice: 5 gives
	 * {3, 3}, 4 gives {2, 2}.
	 */
	public int[] orderImages(int num, double aspect) {
		int[] rez = new int[2];

		if (aspect == 1.0d && num == 2) {
			rez[0] = 2;
			rez[1] = 1;
		} else if (aspect == 1.0d && num > 1) {
			rez[0] = rez[1] = (int) Math.sqrt(num)
					+ (Math.sqrt(num) - (int) Math.sqrt(num) == 0 ? 0 : 1);
		}

		else if (num == 1) {
			rez[0] = 1;
			rez[1] = 1;
		} else {
			// Otherwise the second count is num / (aspect + 1), rounded. The first is num divided
			// by it, rounded, with 1 as the divisor when the second count is 0. For example, num 6
			// and aspect 0.75 give 3 and then 2.
			rez[1] = (int) ((float) num / (aspect + 1) + 0.5f);
			rez[0] = (int) ((float) num / (rez[1] > 0 ? rez[1] : 1) + .5f);
		}

		// If the product is still too small, the side chosen by the aspect grows by one. For
		// example, num 7 and aspect 0.5 give {1, 5}, which becomes {2, 5}. num 0 gives {0, 0}.
		if (rez[0] * rez[1] < num) {
			if (aspect < 1.0d) {
				rez[0] = rez[0] + 1;
			} else {
				rez[1] = rez[1] + 1;
			}
		}

		return rez;
	}

	public void initMirrorComponents() {

	}

	/**
	 * Looks up drawables by name; getIdentifier returns 0 for a missing name, and a 0 resource
	 * leaves the view without a background.
	 */
	public void initView() {
		findViewById(R.id.rootLayout).setBackgroundResource(
				getResources().getIdentifier("bg", "drawable", getPackageName()));
		findViewById(R.id.textLayout).setBackgroundResource(
				getResources().getIdentifier("text_editor_bg", "drawable", getPackageName()));
		((ImageView) findViewById(R.id.iconOpacityView)).setImageResource(
				getResources().getIdentifier("icon_opacity", "drawable", getPackageName()));
		((ImageView) findViewById(R.id.iconOutlineView)).setImageResource(
				getResources().getIdentifier("icon_outline", "drawable", getPackageName()));

		adView = (RelativeLayout) findViewById(R.id.adView);
		progressBar = (ImageView) findViewById(R.id.progressBar);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

		// Tracks keyboard height changes to open or close the text options
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The previous height is saved before the new one is measured, so one
						// resize is compared against the last.
						predhodnaVisinaTastature = trenutnaVisinaTastature;
						// Top edge for the text panels when the keyboard closes: container height
						// minus the tool menu height captured when the keyboard opened.
						TelmeLix.CURRENT_KEYBOARD_TOP = container.getHeight() - toolMenuHeight;

						// Root view height minus rootLayout height is the space taken by the
						// keyboard and system bars.
						int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
						trenutnaVisinaTastature = heightDiff;

						// KEYBOARD_MAX keeps the largest height seen; closeKeyboard sizes the text
						// panel to it.
						if (heightDiff >= TelmeLix.KEYBOARD_MAX) {
							TelmeLix.KEYBOARD_MAX = heightDiff;
							refreshColorSplashIfExist(null);
						}

						// A shrink means the keyboard went away. The text editor is closed only if
						// permissionToCloseTextOptions is set. The font, color and outline options
						// clear that flag before hiding the keyboard, so opening their panels does
						// not close the editor.
						if (trenutnaVisinaTastature < predhodnaVisinaTastature) {
							if (permissionToCloseTextOptions) {
								if (isTextOptionsUp) {
									closeEditText();
									if (workArea.selectLastImageByType(2) == null) {
										checkWhatToSelect(2);
									}
									CMSMain.showInterstitialForActionID(EditorActivity.this,
											getString(R.string.cms_click));
								}
								bannerAvaiableForActionID(getString(R.string.cms_banner));
							}
						} else if (trenutnaVisinaTastature > predhodnaVisinaTastature) {
							isKeyboardVisible = true;
							isTextOptionsUp = true;
							permissionToCloseTextOptions = true;
						}

						// Back at the navigation-bar baseline, closing is allowed again.
						if (trenutnaVisinaTastature == pomerajTastature) {
							permissionToCloseTextOptions = true;
						}
					}
				});

		mainMenuLayout = (LinearLayout) findViewById(R.id.mainManuLayout);
		toolMenuLayout = (LinearLayout) findViewById(R.id.toolMenuLayout);
		textManipulateLayout = (RelativeLayout) findViewById(R.id.textManipulateLayout);
		textLayout = (RelativeLayout) findViewById(R.id.textLayout);
		textLayout.setBackgroundResource(getResources().getIdentifier(
				"text_editor_bg", "drawable", getPackageName()));
		container = (RelativeLayout) findViewById(R.id.Container);
		centerContainer = (RelativeLayout) findViewById(R.id.centerContainer);

		buttonBack = (ImageButton) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(buttonClickListener);
		buttonFinish = (ImageButton) findViewById(R.id.buttonFinish);
		buttonFinish.setOnClickListener(buttonClickListener);

		opacitySlider = (LinearLayout) findViewById(R.id.opacitySlider);
		outlineSlider = (LinearLayout) findViewById(R.id.outlineSlider);

		mainOption0 = (ImageView) findViewById(R.id.mainOption0);
		mainOption1 = (ImageView) findViewById(R.id.mainOption1);
		mainOption2 = (ImageView) findViewById(R.id.mainOption2);
		mainOption3 = (ImageView) findViewById(R.id.mainOption3);
		mainOption4 = (ImageView) findViewById(R.id.mainOption4);
		mainOption5 = (ImageView) findViewById(R.id.mainOption5);
		mainOption6 = (ImageView) findViewById(R.id.mainOption6);

		// Main slots 0..6 and tool slots 1..6 all share mainButtonClickListener; the tag decides
		// what a click does.
		int i;
		for (i = 0; i <= 6; i++) {
			getImageViewByNumber(i, true).setOnClickListener(mainButtonClickListener);
		}

		toolOption1 = (ImageView) findViewById(R.id.toolOption1);
		toolOption2 = (ImageView) findViewById(R.id.toolOption2);
		toolOption3 = (ImageView) findViewById(R.id.toolOption3);
		toolOption4 = (ImageView) findViewById(R.id.toolOption4);
		toolOption5 = (ImageView) findViewById(R.id.toolOption5);
		toolOption6 = (ImageView) findViewById(R.id.toolOption6);

		for (i = 1; i <= 6; i++) {
			getImageViewByNumber(i, false).setOnClickListener(mainButtonClickListener);
		}

		textOption1 = (ImageView) findViewById(R.id.textOption1);
		textOption1.setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
		textOption2 = (ImageView) findViewById(R.id.textOption2);
		textOption2.setImageResource(getResources().getIdentifier("icon_font", "drawable", getPackageName()));
		textOption3 = (ImageView) findViewById(R.id.textOption3);
		textOption3.setImageResource(getResources().getIdentifier("icon_text_color", "drawable", getPackageName()));
		textOption4 = (ImageView) findViewById(R.id.textOption4);
		textOption4.setImageResource(getResources().getIdentifier("icon_text_outline", "drawable", getPackageName()));
		// The fifth text option is bound to the textOption6 view, which is the id the option click
		// switch handles.
		textOption5 = (ImageView) findViewById(R.id.textOption6);
		textOption5.setImageResource(getResources().getIdentifier("icon_drop_down", "drawable", getPackageName()));

		textOption1.setOnClickListener(textOptionClickListener);
		textOption2.setOnClickListener(textOptionClickListener);
		textOption3.setOnClickListener(textOptionClickListener);
		textOption4.setOnClickListener(textOptionClickListener);
		textOption5.setOnClickListener(textOptionClickListener);

		customHandler = new Handler();
		previousTimeInSeconds = 0;
		blink = true;

		// The cursor is stretched to 30x120 without filtering and then tinted with the current
		// text color.
		cursor = BitmapFactory.decodeResource(getResources(),
				getResources().getIdentifier("cursor", "drawable", getPackageName()));
		if (cursor != null) {
			cursor = Bitmap.createScaledBitmap(cursor, 30, 120, false);
		}
		changeCursorColor(TelmeLix.CURRENT_TEXT_COLOR);

		// Blinks the text cursor every half second
		updateTimerThread = new Runnable() {

			// While the flag is set, repositions the cursor and toggles it once per half-second
			// tick.
			@Override
			public void run() {
				if (isupdateTimerThreadRun) {
					cursorX = centerContainer.getWidth() / 2;
					cursorY = centerContainer.getHeight() / 2;

					// uptimeMillis / 500 changes every half second: 12,340 ms gives 24 and 12,600
					// ms gives 25, so only the second call toggles.
					int halfSec = (int) (SystemClock.uptimeMillis() / 500);

					if (previousTimeInSeconds != halfSec) {
						if (blink) {
							WorkAreaView.lookAtLastValues = true;

							// When editing existing text, the cursor follows the last text item
							// with doubled scale; otherwise it sits at the container center,
							// unscaled and unrotated.
							if (cursorLookAtLastPlace && !textNotAddedYet) {
								WorkAreaView.Img lastText = workArea.getLastImageByType(2);
								if (lastText != null) {
									WorkAreaView.lastX = lastText.getCenterX();
									WorkAreaView.lastY = lastText.getCenterY();
									WorkAreaView.lastScaleX = lastText.getScaleX() * 2.0f;
									WorkAreaView.lastScaleY = lastText.getScaleY() * 2.0f;
									WorkAreaView.lastAngle = lastText.getAngle();
								}
							} else {
								WorkAreaView.lastX = cursorX;
								WorkAreaView.lastY = cursorY;
								WorkAreaView.lastScaleY = 1.0f;
								WorkAreaView.lastScaleX = 1.0f;
								WorkAreaView.lastAngle = 0.0f;
							}

							// The cursor is added as image type 4, and the next toggle removes the
							// last type-4 image.
							workArea.addImage(cursor, 4, null);
							workArea.invalidate();
						} else {
							workArea.removeLastImageByType(4);
						}

						blink = !blink;
						previousTimeInSeconds = halfSec;
					}

					// Reposted with no delay, so the runnable polls continuously and the tick
					// check limits actual toggles to one per half second.
					customHandler.postDelayed(this, 0);
					isupdateTimerThreadRun = true;
				}
			}
		};

		hidenEdit = (EditText) findViewById(R.id.hidenEdit);
		hidenEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Every change re-renders text through makeBitmapByText; which options are used depends on
		// startFromEditText and on whether a text item exists.
		hidenEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = hidenEdit.getText().toString();
				currentText = text;

				// Typing stops the cursor blink and removes the cursor; emptying the field
				// restarts it.
				if (text.length() > 0) {
					if (isupdateTimerThreadRun) {
						isupdateTimerThreadRun = false;
						customHandler.removeCallbacks(updateTimerThread);
						workArea.removeLastImageByType(4);
					}
					textNotAddedYet = false;
				} else if (!isupdateTimerThreadRun) {
					isupdateTimerThreadRun = true;
					customHandler.post(updateTimerThread);
				}

				// Editing an existing item re-renders it with that item's stored opacity, colors,
				// font and outline width.
				if (startFromEditText) {
					WorkAreaView.Img lastText = workArea.getLastImageByType(2);

					if (lastText != null) {
						TextOptions textOptions = (TextOptions) lastText.characteristic;
						WorkAreaView.isFirstText = false;
						workArea.makeBitmapByText(text, textOptions.textOpacity, textOptions.textColor,
								textOptions.font, textOptions.outlineOpacity, textOptions.outlineColor,
								textOptions.outlineWidth, lastValueValid);
						lastValueValid = true;
						cursorLookAtLastPlace = true;
						workArea.removeLastImageByType(4);

						// For empty input, CURRENT_TEXT falls back to a sample string before
						// fontAdapter.setTextForAdapter is called.
						if (text.equals("")) {
							TelmeLix.CURRENT_TEXT = "Sample text";
						}
						fontAdapter.setTextForAdapter();
					} else {
						// With no text item yet, the CURRENT_* values are used; the cursor is then
						// added and removed at once.
						workArea.makeBitmapByText(text, CURRENT_OPACITY,
								TelmeLix.CURRENT_TEXT_COLOR, TelmeLix.CURRENT_FONT,
								CURRENT_OUTLINE_OPACITY, TelmeLix.CURRENT_OUTLINE_COLOR,
								TelmeLix.CURRENT_OUTLINE_WIDTH, lastValueValid);

						if (!text.equals("")) {
							lastValueValid = true;
							cursorLookAtLastPlace = true;
						} else {
							TelmeLix.CURRENT_TEXT = "Sample text";
						}
						fontAdapter.setTextForAdapter();
						workArea.addImage(cursor, 4, null);
						workArea.removeLastImageByType(4);
					}
				} else {
					// A new text item is rendered with the shared CURRENT_* values, and
					// lastValueValid becomes true once a non-empty string has been drawn.
					workArea.makeBitmapByText(text, CURRENT_OPACITY,
							TelmeLix.CURRENT_TEXT_COLOR, TelmeLix.CURRENT_FONT,
							CURRENT_OUTLINE_OPACITY, TelmeLix.CURRENT_OUTLINE_COLOR,
							TelmeLix.CURRENT_OUTLINE_WIDTH, lastValueValid);

					if (!text.equals("")) {
						lastValueValid = true;
						cursorLookAtLastPlace = true;
					} else {
						TelmeLix.CURRENT_TEXT = "Sample text";
					}
					fontAdapter.setTextForAdapter();
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		fontListView = (ListView) findViewById(R.id.fontListView);
		// Highlights the tapped font row, resets the other visible rows, and re-renders the last
		// text item with the chosen font.
		fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.setSelected(true);
				TextView textViewItem = (TextView) view.findViewById(R.id.fontTextView);
				view.setBackgroundColor(fontListColor);

				int count = parent.getChildCount();
				for (int i = 0; i < count; i++) {
					if (i != position) {
						View child = parent.getChildAt(i);
						child.setBackgroundColor(Color.TRANSPARENT);
						TextView textView = (TextView) child.findViewById(R.id.fontTextView);
						textView.setTextColor(Color.parseColor("#" + Constants.fontSelectionNotSelectedColor));
					}
				}

				// The font name comes from the row's tag; it is saved under "Fontkey" so
				// initStaticValues restores it next time.
				TelmeLix.CURRENT_FONT_POSITION = position;
				String font = String.valueOf(textViewItem.getTag());

				WorkAreaView.Img lastText = workArea.getLastImageByType(2);
				// The font is applied to existing text only once a text item has been added.
				if (lastText != null && !textNotAddedYet) {
					TextOptions textOptions = (TextOptions) lastText.characteristic;
					WorkAreaView.isFirstText = false;
					workArea.makeBitmapByText(textOptions.text, CURRENT_OPACITY,
							textOptions.textColor, font, CURRENT_OUTLINE_OPACITY,
							textOptions.outlineColor, textOptions.outlineWidth, true);
				}

				TelmeLix.CURRENT_FONT = font;
				PreferencesManager.getInstance(getApplicationContext()).setStringValue("Fontkey", font);
				fontAdapter.notifyDataSetChanged();
				fontAdapter.notifyDataSetInvalidated();
			}
		});

		// Three fixed styles fill indexes 0..2, and each configured font follows from index 3; on
		// an exception the stack trace is printed and fontAdapter keeps its earlier value.
		i = 3;
		try {
			FontItem[] fontItems = new FontItem[Constants.getInstance(getApplicationContext()).getFonts().size() + 3];
			fontItems[0] = new FontItem(-1, "normal", "normal", getApplicationContext());
			fontItems[1] = new FontItem(-1, "bold", "bold", getApplicationContext());
			fontItems[2] = new FontItem(-1, "italic", "italic", getApplicationContext());

			for (Font f : Constants.getInstance(getApplicationContext()).getFonts()) {
				fontItems[i] = new FontItem(i, f.getName(), f.getFile(), getApplicationContext());
				i++;
			}

			fontAdapter = new FontAdapter(this, R.layout.item_font, fontItems);
			ListView listViewItems = new ListView(this);
			listViewItems.setAdapter(fontAdapter);
			fontListView.setAdapter(fontAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		gridContainer = (RelativeLayout) findViewById(R.id.gridContainer);
		gridTextColor = (RecyclerView) findViewById(R.id.gridTextColor);
		// Text colors are shown in a six-column grid.
		gridTextColor.setLayoutManager(new GridLayoutManager(getApplicationContext(), 6));

		// This Resources is the app's helper class from the helpers package, not the Android one;
		// it supplies the color list.
		Resources r = new Resources();
		gridAdapter = new TextColorAdapter(getApplicationContext(),
				r.getSourcePhotos(TelmeLix.COLOR, getApplicationContext(), true), gridInterface);
		gridTextColor.setAdapter(gridAdapter);

		opacitySeekBar = (SeekBar) findViewById(R.id.opacitySeekBar);
		// Opacity runs 0..255 and goes to the outline or the fill according to outlineSettings;
		// the last text item is re-rendered only once one has been added.
		opacitySeekBar.setMax(255);
		opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (outlineSettings) {
					CURRENT_OUTLINE_OPACITY = progress;
				} else {
					CURRENT_OPACITY = progress;
				}

				WorkAreaView.Img lastText = workArea.getLastImageByType(2);
				if (lastText != null && !textNotAddedYet) {
					TextOptions textOptions = (TextOptions) lastText.characteristic;
					String text = textOptions.text;

					if (outlineSettings) {
						textOptions.outlineOpacity = progress;
					} else {
						textOptions.textOpacity = progress;
					}

					WorkAreaView.isFirstText = false;
					workArea.makeBitmapByText(text, CURRENT_OPACITY,
							textOptions.textColor, textOptions.font, textOptions.outlineOpacity,
							textOptions.outlineColor, TelmeLix.CURRENT_OUTLINE_WIDTH, true);
				}
			}
		});

		outlineSeekBar = (SeekBar) findViewById(R.id.outlineSeekBar);
		// Progress runs 0..1000 and starts at 100. Width is progress / 50 in integer division, so
		// 100 and 149 both give 2, and 1000 gives 20.
		outlineSeekBar.setMax(1000);
		outlineSeekBar.setProgress(100);
		outlineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				TelmeLix.CURRENT_OUTLINE_WIDTH = progress / 50;

				WorkAreaView.Img lastText = workArea.getLastImageByType(2);
				if (lastText != null && !textNotAddedYet) {
					TextOptions textOptions = (TextOptions) lastText.characteristic;
					String text = textOptions.text;
					WorkAreaView.isFirstText = false;
					workArea.makeBitmapByText(text, CURRENT_OPACITY,
							textOptions.textColor, textOptions.font, CURRENT_OUTLINE_OPACITY,
							textOptions.outlineColor, TelmeLix.CURRENT_OUTLINE_WIDTH, true);
				}
			}
		});

		ImageView iconOpacityView = (ImageView) findViewById(R.id.iconOpacityView);
		iconOpacityView.setBackgroundResource(getResources().getIdentifier(
				"icon_opacity", "drawable", getPackageName()));
		ImageView iconOutlineView = (ImageView) findViewById(R.id.iconOutlineView);
		iconOutlineView.setBackgroundResource(getResources().getIdentifier(
				"icon_text_outline_size", "drawable", getPackageName()));
	}

	/**
	 * Handles the five text-panel buttons: edit, font, color, outline and the done button
	 * (textOption6).
	 */
	View.OnClickListener textOptionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textOption1:

				// Edit reopens the keyboard. Closing is allowed only when the options are not
				// already up.
				if (!isTextOptionsUp) {
					permissionToCloseTextOptions = true;
				}

				// The cursor blink restarts only while the field is empty.
				if (currentText.equals("")) {
					isupdateTimerThreadRun = true;
					customHandler.postDelayed(updateTimerThread, 0);
				}

				selectOnlyOneTextOption(textOption1);

				// An existing item is edited only once text has been added; otherwise the new-item
				// path is used.
				startFromEditText = textNotAddedYet ? false : true;
				cursorLookAtLastPlace = true;

				if (!isKeyboardVisible) {
					textManipulateLayout.setVisibility(View.VISIBLE);
					textLayout.setVisibility(View.GONE);
					mainMenuLayout.setVisibility(View.GONE);
					toolMenuLayout.setVisibility(View.GONE);

					hidenEdit.requestFocus();
					
					// The container fills the parent while the keyboard is up.
					RelativeLayout.LayoutParams translateParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					container.setLayoutParams(translateParams);
					container.requestLayout();

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);

					isKeyboardVisible = true;
					TelmeLix.dontDrawText = false;
				}

				break;

			case R.id.textOption2:

				// Closing is blocked first, so the keyboard shrink caused by closeKeyboard does
				// not close the text editor.
				permissionToCloseTextOptions = false;

				if (isupdateTimerThreadRun) {
					isupdateTimerThreadRun = false;
					customHandler.removeCallbacks(updateTimerThread);
				}

				// The cursor is removed so it does not stay on the canvas while a panel is open.
				workArea.removeLastImageByType(4);

				startFromEditText = true;
				cursorLookAtLastPlace = true;

				closeKeyboard();
				fontListView.setVisibility(View.VISIBLE);
				gridContainer.setVisibility(View.GONE);
				outlineSlider.setVisibility(View.GONE);
				opacitySlider.setVisibility(View.GONE);

				selectOnlyOneTextOption(textOption2);

				textLayout.requestLayout();
				break;

			case R.id.textOption3:

				permissionToCloseTextOptions = false;

				if (isupdateTimerThreadRun) {
					isupdateTimerThreadRun = false;
					customHandler.removeCallbacks(updateTimerThread);
				}

				workArea.removeLastImageByType(4);

				// The color grid and opacity slider now act on the fill.
				outlineSettings = false;

				startFromEditText = true;
				cursorLookAtLastPlace = true;

				closeKeyboard();
				gridContainer.setVisibility(View.VISIBLE);
				fontListView.setVisibility(View.GONE);
				outlineSlider.setVisibility(View.GONE);

				opacitySeekBar.setVisibility(View.VISIBLE);
				opacitySlider.setVisibility(View.VISIBLE);

				opacitySlider.requestLayout();

				selectOnlyOneTextOption(textOption3);

				textLayout.requestLayout();
				Resources r = new Resources();
				// A new adapter is created each time, and the grid is padded by one main-menu
				// height at the bottom.
				gridAdapter = new TextColorAdapter(EditorActivity.this, r
						.getSourcePhotos(TelmeLix.COLOR, getApplicationContext(), true),
						gridInterface);

				gridTextColor.setAdapter(gridAdapter);
				gridTextColor.setPadding(0, 0, 0, mainMenuLayout.getHeight());

				try {
					// The slider is loaded from the last text item; with no text item, the
					// exception is printed and the slider keeps its value.
					TextOptions textOptions = (TextOptions) workArea
							.getLastImageByType(2).characteristic;

					opacitySeekBar.setProgress(textOptions.textOpacity);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case R.id.textOption4:

				permissionToCloseTextOptions = false;

				if (isupdateTimerThreadRun) {
					isupdateTimerThreadRun = false;
					customHandler.removeCallbacks(updateTimerThread);
				}

				workArea.removeLastImageByType(4);

				// The same grid and slider now act on the outline, and the outline width slider is
				// shown as well.
				outlineSettings = true;

				startFromEditText = true;
				cursorLookAtLastPlace = true;

				closeKeyboard();
				outlineSlider.setVisibility(View.VISIBLE);
				gridContainer.setVisibility(View.VISIBLE);
				opacitySlider.setVisibility(View.VISIBLE);

				fontListView.setVisibility(View.GONE);
				outlineSeekBar.setVisibility(View.VISIBLE);
				opacitySeekBar.setVisibility(View.VISIBLE);

				selectOnlyOneTextOption(textOption4);

				textLayout.requestLayout();
				Resources r2 = new Resources();
				gridAdapter = new TextColorAdapter(EditorActivity.this, r2
						.getSourcePhotos(TelmeLix.COLOR, getApplicationContext(), true),
						gridInterface);
				gridTextColor.setAdapter(gridAdapter);

				// Padding is twice the main-menu height, to make room for the extra slider.
				gridTextColor.setPadding(0, 0, 0, mainMenuLayout.getHeight() * 2);

				try {
					TextOptions textOptions = (TextOptions) workArea
							.getLastImageByType(2).characteristic;

					opacitySeekBar.setProgress(textOptions.outlineOpacity);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case R.id.textOption6:

				// Done stops the cursor, restores the top buttons and closes text editing, selects
				// the last text item or lets checkWhatToSelect pick another category, then shows
				// an interstitial if one is ready.
				if (isupdateTimerThreadRun) {
					isupdateTimerThreadRun = false;
					customHandler.removeCallbacks(updateTimerThread);

					workArea.removeLastImageByType(4);
				}

				changeVisibilityToUpperButtons(true);

				permissionToCloseTextOptions = true;

				closeEditText();
				if (workArea.selectLastImageByType(2) == null) {

					checkWhatToSelect(2);
				}

				if (CMSMain.isADreadyForActionID(EditorActivity.this, getString(R.string.cms_click))) {

					CMSMain.showInterstitialForActionID(EditorActivity.this,
							getString(R.string.cms_click));
				}

				break;

			default:
				break;
			}
			// Hook called after every text option click.
			refreshColorSplashIfExist(v);
		}
	};

	public void startAnimationForProgress() {
		Animation rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.rotate_picture);
		// Spins the progress image, repeating 200 times.
		rotateAnimation.setRepeatCount(200);
		progressBar.startAnimation(rotateAnimation);
	}

	/**
	 * Resizes centerContainer to an aspect given as "w:h"; null or empty strings are ignored.
	 * Landscape uses the full width and a height of width * h / w, e.g. 1080 at 16:9 gives 607.
	 */
	public void setAspectRation(String aspectRation) {
		if (aspectRation != null) {
			if (!aspectRation.equals("")) {
				String[] widthHeight = aspectRation.split(":");
				int width = container.getWidth();
				int height = container.getHeight();
				int width2 = Integer.parseInt(widthHeight[0]);
				int height2 = Integer.parseInt(widthHeight[1]);

				// Read before the layout params change; getWidth keeps the laid-out size until the
				// next layout pass.
				float oldWidth = firstIn ? centerContainer.getWidth()
						: centerContainer.getWidth();
				float oldHeight = firstIn ? centerContainer.getHeight()
						: centerContainer.getHeight();

				if (width2 > height2) {
					centerContainer.getLayoutParams().width = width;
					centerContainer.getLayoutParams().height = width * height2
							/ width2;
				} else if (width2 < height2) {
					// Portrait starts at full height and shrinks the scale by 0.05 until the width
					// fits. In a 1080x2200 container at 9:16, 1237 does not fit, and at 0.85 the
					// size becomes 1051x1870.
					float scale = 1f;
					for (; width2 * height / height2 * scale > width;) {
						scale = (float) (scale - 0.05);
					}
					centerContainer.getLayoutParams().height = (int) (height * scale);
					centerContainer.getLayoutParams().width = (int) (width2
							* height / height2 * scale);
				} else {
					// Square aspects use the container width for both sides.
					android.view.ViewGroup.LayoutParams params = centerContainer
							.getLayoutParams();
					centerContainer.getLayoutParams().width = width;
					params.height = width;
				}

				changesInAspectRatio();

				centerContainer.requestLayout();

				// Images are repositioned only when some exist and the aspect actually changed;
				// TelmeLix.changeAspect is true only during this loop.
				if (workArea.getNumOfImages() > 0
						&& !aspectRation.equals(TelmeLix.CURRENT_ASPECT)) {

					TelmeLix.changeAspect = true;

					for (int i = 0; i < workArea.getNumOfImages(); i++) {
						WorkAreaView.Img image = workArea.getImage(i);

						// A frame is rebuilt from a drawable named prefix + w_h_ + getRedniBroj,
						// sized to the new container, and the frame icon resource is updated.
						if (image.resourceType == 3) {
							Frame f = (Frame) image.characteristic;
							String name = f.getPrefix()
									+ aspectRation.split(":")[0] + "_"
									+ aspectRation.split(":")[1] + "_"
									+ f.getRedniBroj();
							int resourceID = getResources().getIdentifier(name,
									"drawable", getPackageName());
							Frame frame = new Frame(resourceID, name,
									f.getPrefix(), aspectRation,
									f.getRedniBroj(), f.isPatern(),
									f.getColor(), f.getTextureResource());
							frame.setFrameWidth(centerContainer.getLayoutParams().width);
							frame.setFrameHeight(centerContainer.getLayoutParams().height);
							workArea.addFrame(frame);

							name = f.getPrefix() + f.getRedniBroj();
							TelmeLix.CURRENT_FRAME_RESOURCE = getResources()
									.getIdentifier("icon_" + name, "drawable",
											getPackageName());

						} else {
							// Other images keep their offset from the container center. With an
							// old width of 1000, a new width of 800 and centerX 600, x = 400 -
							// (500 - 600) = 500.
							float x = centerContainer.getLayoutParams().width / 2
									- (oldWidth / 2.0f - image.getCenterX());
							float y = centerContainer.getLayoutParams().height / 2
									- (oldHeight / 2.0f - image.getCenterY());
							image.setPos(x, y, image.getScaleX(),
									image.getScaleY(), image.getAngle());
							workArea.changeImageAt(i, image);
						}
					}

					TelmeLix.changeAspect = false;
				}

				workArea.invalidate();
				// The new aspect becomes current and is saved under "AspectKey".
				TelmeLix.CURRENT_ASPECT = aspectRation;

				if (!firstIn) {
					centerContainer.requestLayout();
				}

				PreferencesManager.getInstance(getApplicationContext())
						.setStringValue("AspectKey", aspectRation);

			}
		}
	}


	public void changesInAspectRatio() {

	}


	@Override
	public void onSelectImage(int resourceType) {
	}

	@Override
	public void onPictureSaved(Uri uri) {
	}

	/**
	 * Clears lookAtLastValues, adds the sticker as type 0, selects it, and enables the trash icon.
	 */
	public void addSticker(Bitmap res, String name) {
		WorkAreaView.lookAtLastValues = false;
		workArea.addImage(res, 0, name);
		workArea.selectLastImageByType(0);

		if (getImageViewByTypeInTag(TelmeLix.TRASH, false) != null) {
			getImageViewByTypeInTag(TelmeLix.TRASH, false).setImageResource(
					getResources().getIdentifier("icon_trash", "drawable", getPackageName()));
		}
	}

	/**
	 * Replaces the selected sticker with a new bitmap that gets the old flips applied and keeps
	 * its flip flags; nothing is replaced when the selection is not a sticker, and exceptions are
	 * printed.
	 */
	public static void changeLastSticker(Bitmap bmp, String path) {

		try {
			WorkAreaView.Img selectedImage = workArea.getSelectedImage();
			Matrix matrix = new Matrix();

			if (selectedImage.flipX) {
				matrix.preScale(-1, 1);
				bmp = Bitmap
						.createBitmap(bmp.copy(bmp.getConfig(), true), 0, 0,
								bmp.getWidth(), bmp.getHeight(), matrix, true);
			}
			if (selectedImage.flipY) {
				Matrix matrix1 = new Matrix();
				matrix1.preScale(1, -1);
				bmp = Bitmap
						.createBitmap(bmp.copy(bmp.getConfig(), true), 0, 0,
								bmp.getWidth(), bmp.getHeight(), matrix1, true);
			}

			if (selectedImage.resourceType == 0) {

				boolean flipX = selectedImage.flipX;
				boolean flipY = selectedImage.flipY;
				WorkAreaView.lookAtLastValues = true;

				workArea.removeSelected();
				workArea.addImage(bmp, 0, path);

				workArea.getImage(workArea.getNumOfImages() - 1).flipX = flipX;
				workArea.getImage(workArea.getNumOfImages() - 1).flipY = flipY;

				workArea.selectLastImageByType(0);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Captures a view through its drawing cache, then restores the view's cache settings.
	 */
	private Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);

		// A cache built with a non-zero background color is destroyed, so it is rebuilt with the
		// transparent color set above.
		if (color != 0) {
			v.destroyDrawingCache();
		}

		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();

		if (cacheBitmap == null) {
			return null;
		}

		// The cache is copied before destroyDrawingCache releases it.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	@Override
	public void onPause() {

		// Only the blink callback is removed; the flag stays set, so onResume reposts it.
		if (isupdateTimerThreadRun) {
			customHandler.removeCallbacks(updateTimerThread);
		}

		TelmeLix.backFromEditor = true;
		super.onPause();
	};

	SeekBar opacitySeekBar, outlineSeekBar;
	LinearLayout opacitySlider, outlineSlider;

	public static boolean outlineSettings = false;
	public static boolean isTextOptionsUp = false;

	/**
	 * Returning false makes checkWhatToSelect always go on to rebuild the footer.
	 */
	public boolean checkIfSpecificTypeIsSelect() {
		return false;
	}

	/**
	 * Fallback used when checkWhatToSelect cannot read the image list.
	 */
	public void selectSpecificType() {
		solveMissingStickersTextOrPhotos();
	}

	public static boolean permissionToCloseTextOptions = false;

	@Override
	public void onResume() {


		// Permission is checked again on resume, since it can be revoked while the activity is
		// paused.
		if (PackageManager.PERMISSION_GRANTED != ContextCompat
				.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			finish();
			return;
		}

		// The blink resumes half a second later if it was running.
		if (isupdateTimerThreadRun) {
			customHandler.postDelayed(updateTimerThread, 500);
		}

		if (TelmeLix.backFromFinish) {
			TelmeLix.backFromFinish = false;
		}

		if (centerContainer != null) {
			centerContainer.requestLayout();
		}

		super.onResume();
	}

	/**
	 * Tries the photo row first. In four-category setups it then tries format, stickers, text and
	 * draw in that order, stopping at the first that applies.
	 */
	public void solveMissingStickersTextOrPhotos() {

		if (populatePhotoFooter()) {
			return;
		} else if (Constants.getInstance(getApplicationContext()).mainCount == 4) {
			if (populateFormat()) {
				return;
			} else if (Constants.getInstance(getApplicationContext()).isStickers()) {
				populateStickerFooter();
				return;
			} else if (Constants.getInstance(getApplicationContext()).isText()) {
				populateTextFooter();
				return;
			} else if(Constants.getInstance(getApplicationContext()).isDraw()) {
				populateDraw();
				return;
			}
		}
	}

	/**
	 * Applies a GPU filter to the selected photo, starting from its untransformed source so
	 * filters do not stack. Nothing happens unless a photo (type 1) is selected.
	 */
	public void setImageWithFilter(Context mContext,
			GPUImageFilter currentFilter, int currentFilterPosition) {

		if (workArea.isImageSelected() && workArea.getSelectedImage() != null &&
				workArea.getSelectedImage().resourceType == 1) {
			WorkAreaView.Img selectedImage = workArea.getSelectedImage();
			Bitmap realImg = null;

			boolean flipX = false;
			boolean flipY = false;

			// The first time, the current bitmap is stored as the source.
			if (selectedImage.nativeBitmap == null) {
				realImg = selectedImage.b.copy(selectedImage.b.getConfig(), true);
				selectedImage.nativeBitmap = selectedImage.b.copy(
						selectedImage.b.getConfig(), true);
			} else {
				realImg = selectedImage.nativeBitmap.copy(
						selectedImage.nativeBitmap.getConfig(), true);
			}

			Matrix matrix = new Matrix();
			// Earlier flips are applied again to the source copy, since the source is kept
			// unflipped.
			if (selectedImage.isFlipX()) {

				flipX = true;
				matrix.preScale(-1, 1);
				realImg = Bitmap
						.createBitmap(realImg, 0, 0, realImg.getWidth(),
								realImg.getHeight(), matrix, true);
			}
			if (selectedImage.isFlipY()) {

				flipY = true;
				Matrix matrix1 = new Matrix();
				matrix1.preScale(1, -1);
				realImg = Bitmap.createBitmap(realImg, 0, 0, realImg.getWidth(),
						realImg.getHeight(), matrix1, true);
			}

			String path = selectedImage.path;
			Object oldCharacteristic = selectedImage.characteristic;
			WorkAreaView.lookAtLastValues = true;
			GPUImage mGPUImage;
			mGPUImage = new GPUImage(mContext);
			mGPUImage.setGLSurfaceView(new GPUImageGLSurfaceView(mContext));
			mGPUImage.setImage(realImg);
			mGPUImage.setFilter(currentFilter);
			// The filtered bitmap is requested twice; the result of the second call is the one
			// added.
			mGPUImage.getBitmapWithFilterApplied();

			// The photo count is lowered before the add and raised after the old image is removed,
			// so it ends where it started.
			TelmeLix.NUM_OF_SELECTED_IMAGES--;

			workArea.addImage(mGPUImage.getBitmapWithFilterApplied(), 1, path);

			if (selectedImage.nativeBitmap != null) {
				workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap =
						selectedImage.nativeBitmap.copy(
								selectedImage.nativeBitmap.getConfig(), true);
			}

			workArea.getImage(workArea.getNumOfImages() - 1).path = path;
			workArea.getImage(workArea.getNumOfImages() - 1).flipX = flipX;
			workArea.getImage(workArea.getNumOfImages() - 1).flipY = flipY;
			workArea.getImage(workArea.getNumOfImages() - 1).filterPosition =
					currentFilterPosition;

			// Face swap keeps the original characteristic on the new image.
			if (Constants.getInstance(getApplicationContext()).isFaceSwap()) {
				workArea.getImage(workArea.getNumOfImages() - 1).characteristic =
						oldCharacteristic;
			}

			workArea.removeSelected();
			workArea.selectLastImageByType(1);

			TelmeLix.NUM_OF_SELECTED_IMAGES++;

			workArea.invalidate();

			realImg.recycle();
		}

	}

	/**
	 * Resets the static editor state and picks the aspect and font. It is called in onCreate
	 * before any view exists.
	 */
	public void initStaticValues() {

		if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			finish();
			return;
		}

		isBackgroundChanged = false;
		firstIn = true;
		startFromEditText = false;
		isKeyboardVisible = false;

		CURRENT_OPACITY = 255;
		CURRENT_OUTLINE_OPACITY = 255;
		lastValueValid = false;
		outlineSettings = false;
		isTextOptionsUp = false;
		permissionToCloseTextOptions = false;

		try {
			// An unparsable default background color falls back to transparent.
			TelmeLix.CURRENT_BACKGROUND = Color.parseColor("#"
					+ Constants.defaultBackgroundColor);
		} catch (Exception e) {
			TelmeLix.CURRENT_BACKGROUND = Color.TRANSPARENT;
		}

		if (Constants.defaultFontColor != null) {
			TelmeLix.CURRENT_TEXT_COLOR = Color.parseColor("#"
					+ Constants.defaultFontColor);
		}

		if (Constants.defaultFontStrokeColor != null) {
			TelmeLix.CURRENT_OUTLINE_COLOR = Color.parseColor("#"
					+ Constants.defaultFontStrokeColor);
		}

		if (Constants.defaultFontStrokeColor != null) {
			TelmeLix.DEFAULT_OUTLINE_COLOR = Color.parseColor("#"
					+ Constants.defaultFontStrokeColor);
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// Brush and eraser widths are one fiftieth of the screen width, e.g. 1080 px gives 21.
		TelmeLix.CURRENT_BRUSH_STROKE = (int) (metrics.widthPixels / 50.0f);
		TelmeLix.CURRENT_ERASE_STROKE = (int) (metrics.widthPixels / 50.0f);

		try {
			fontListColor = Color.parseColor("#"
					+ Constants.fontSelectionSelectedBackgroundColor);

			// With a single photo outside mirror mode, the photo is decoded, EXIF-rotated and
			// measured to pick the closest aspect.
			if (TelmeLix.allPaths.length == 1 &&
					!Constants.getInstance(getApplicationContext()).isMirror()) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmapForSize = BitmapFactory.decodeFile(
						TelmeLix.allPaths[0], options);

				bitmapForSize = ExifUtil.rotateBitmap(getApplicationContext(),
						TelmeLix.allPaths[0], bitmapForSize);

				// A failed decode counts as ratio 1.0.
				double aspectImage = bitmapForSize != null ?
						(double) bitmapForSize.getWidth() / bitmapForSize.getHeight() : 1.0;

				if (bitmapForSize != null) {
					bitmapForSize.recycle();
					bitmapForSize = null;
				}

				String bestAspect;

				if (Constants.getInstance(getApplicationContext()).isSplash()) {

					ArrayList<String> myAspects = new ArrayList<String>();

					// Splash mode with at most one configured aspect chooses among five fixed
					// ratios; realAspectForColorSplash keeps the configured one, or "1:1" when
					// none is configured.
					if (Constants.getInstance(getApplicationContext()).getAspects().size() <= 1) {

						if (Constants.getInstance(getApplicationContext()).getAspects().size() == 0) {
							realAspectForColorSplash = "1:1";
						} else {
							realAspectForColorSplash = Constants.getInstance(getApplicationContext())
									.getAspects().get(0);
						}
						myAspects.add("1:1");
						myAspects.add("3:4");
						myAspects.add("9:16");
						myAspects.add("4:3");
						myAspects.add("16:9");

						bestAspect = getBestAspect(aspectImage, myAspects);
					} else {

						myAspects = Constants.getInstance(getApplicationContext()).getAspects();
						bestAspect = getBestAspect(aspectImage, myAspects);

						realAspectForColorSplash = bestAspect;
					}

				} else {
					bestAspect = getBestAspect(aspectImage, Constants.getInstance(
							getApplicationContext()).getAspects());
				}

				// With no match, the first configured aspect is used, then "1:1".
				if (bestAspect.equals("")) {
					try {
						bestAspect = Constants.getInstance(getApplicationContext()).getAspects().get(0);
					} catch (Exception e1) {
						bestAspect = "1:1";
						e1.printStackTrace();
					}
				}

				PreferencesManager.getInstance(getApplicationContext())
						.setStringValue("AspectKey", bestAspect);

				TelmeLix.CURRENT_ASPECT = bestAspect;

			} else {

				// Otherwise the saved aspect is used, or the first configured one, or "1:1" when
				// the list is empty.
				if (PreferencesManager.getInstance(getApplicationContext())
						.isContain("AspectKey")) {

					TelmeLix.CURRENT_ASPECT = PreferencesManager
							.getInstance(getApplicationContext())
							.getStringValue("AspectKey", "");

				} else {

					try {
						PreferencesManager.getInstance(getApplicationContext())
								.setStringValue("AspectKey", Constants.getInstance(getApplicationContext()).getAspects().get(0));

						TelmeLix.CURRENT_ASPECT = Constants.getInstance(getApplicationContext()).getAspects().get(
								0);
					} catch (Exception e) {
						PreferencesManager.getInstance(getApplicationContext())
								.setStringValue("AspectKey", "1:1");

						TelmeLix.CURRENT_ASPECT = "1:1";
						e.printStackTrace();
					}
				}
			}

			// The saved font is used; otherwise the last configured font's file becomes both the
			// current and the default font.
			if (PreferencesManager.getInstance(getApplicationContext()).isContain("Fontkey")) {

				TelmeLix.CURRENT_FONT = PreferencesManager.getInstance(
						getApplicationContext()).getStringValue("Fontkey", "");
				TelmeLix.DEFAULT_FONT = PreferencesManager.getInstance(
						getApplicationContext()).getStringValue("Fontkey", "");

			} else {

				if (Constants.getInstance(getApplicationContext()).getFonts().size() != 0) {

					PreferencesManager.getInstance(getApplicationContext())
							.setStringValue(
									"Fontkey",
									Constants.getInstance(getApplicationContext()).getFonts()
											.get(Constants.getInstance(getApplicationContext()).getFonts().size() - 1)
											.getFile());

					TelmeLix.CURRENT_FONT = Constants.getInstance(getApplicationContext())
							.getFonts()
							.get(Constants.getInstance(getApplicationContext()).getFonts().size() - 1)
							.getFile();

					TelmeLix.DEFAULT_FONT = Constants.getInstance(getApplicationContext())
							.getFonts()
							.get(Constants.getInstance(getApplicationContext()).getFonts().size() - 1)
							.getFile();

				}
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Returns the "w:h" entry closest to aspectImage, keeping the first one on ties. An empty list
	 * returns "". For 3000x4000 (0.75), "3:4" is chosen over "1:1".
	 */
	public String getBestAspect(double aspectImage,
			ArrayList<String> myAspects) {
		String bestAspect = "";
		// Starts at 100, so any ratio within 100 of the image qualifies.
		double minValue = 100;

		for (String as : myAspects) {
			double aspect = Double.parseDouble(as.split(":")[0])
					/ Double.parseDouble(as.split(":")[1]);

			if (Math.abs(aspectImage - aspect) < minValue) {
				minValue = Math.abs(aspectImage - aspect);
				bestAspect = as;
			}
		}

		return bestAspect;
	}

	/**
	 * Fills the main row slot by slot: i is the next free slot and count becomes the row's weight
	 * sum.
	 */
	public void initFooters() {

		int count = 0;
		int i = 0;

		// At most one mode button (pip, blender, mirror or splash) goes in slot 0.
		if (Constants.getInstance(getApplicationContext()).isPip()) {
			count++;
			getImageViewByNumber(i, true).setImageResource(
					getResources().getIdentifier("picture_in_picture",
							"drawable", getPackageName()));
			getImageViewByNumber(i, true).setTag(TelmeLix.PIP);
			getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
			i++;
		} else if (Constants.getInstance(getApplicationContext()).isBlender()) {
			count++;
			getImageViewByNumber(i, true).setImageResource(
					getResources().getIdentifier("icon_blender", "drawable",
							getPackageName()));
			getImageViewByNumber(i, true).setTag(TelmeLix.BLENDER);
			getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
			i++;
		} else if (Constants.getInstance(getApplicationContext()).isMirror()) {
			count++;
			getImageViewByNumber(i, true).setImageResource(
					getResources().getIdentifier("icon_mirror", "drawable",
							getPackageName()));
			getImageViewByNumber(i, true).setTag(TelmeLix.MIRROR);
			getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
			i++;
		} else if (Constants.getInstance(getApplicationContext()).isSplash()) {
			count++;
			getImageViewByNumber(i, true).setImageResource(
					getResources().getIdentifier("color_splash", "drawable",
							getPackageName()));
			getImageViewByNumber(i, true).setTag(TelmeLix.SPLASH);
			getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
			i++;
		}

		// With several format entries in free edit (outside four-category setups) or pip, the
		// format items sit in the main row itself; otherwise one FORMAT button opens them in the
		// tool row.
		if (Constants.formatResIDs.size() > 1) {
			if ((Constants.getInstance(getApplicationContext()).mainCount != 4 &&
					Constants.getInstance(getApplicationContext()).isFreeEdit()) ||
					Constants.getInstance(getApplicationContext()).isPip()) {

				// Slot 0 is skipped when no mode button was placed, so slot i always lines up with
				// formatResIDs[i - 1].
				if (i == 0) {
					i++;
				}

				try {
					// The aspect entry shows the icon for the current aspect, preferring the
					// "_small" drawable.
					if (Constants.getInstance(getApplicationContext()).getAspects().size() > 1) {

						try {
							String[] aspect = TelmeLix.CURRENT_ASPECT.split(":");
							int resource = getResources().getIdentifier(
									"icon_aspect_" + aspect[0] + "_" + aspect[1] + "_small",
									"drawable", getPackageName());

							if (resource == 0) {
								resource = getResources().getIdentifier(
										"icon_aspect_" + aspect[0] + "_" + aspect[1], "drawable",
										getPackageName());
							}

							count++;
							getImageViewByNumber(i, true).setTag(
									Constants.formatResIDs.get(i - 1).second);
							getImageViewByNumber(i, true).setImageResource(resource);
							getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
							i++;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (Constants.getInstance(getApplicationContext()).getAspects().size() == 1
							&& Constants.formatResIDs.size() > 0
							&& Constants.formatResIDs.get(i - 1).second == TelmeLix.ASPECT) {

						i++;
					}

					for (; i <= Constants.getInstance(getApplicationContext()).formatCount; i++) {
						count++;
						getImageViewByNumber(i, true).setImageResource(
								Constants.formatResIDs.get(i - 1).first);
						getImageViewByNumber(i, true).setTag(
								Constants.formatResIDs.get(i - 1).second);
						getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				count++;
				getImageViewByNumber(i, true).setImageResource(
						getResources().getIdentifier("icon_format", "drawable",
								getPackageName()));
				getImageViewByNumber(i, true).setTag(TelmeLix.FORMAT);
				getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
				i++;
			}

		} else {

			if (i == 0) {
				i++;
			}

			if (Constants.getInstance(getApplicationContext()).getAspects().size() > 1) {

				try {
					String[] aspect = TelmeLix.CURRENT_ASPECT.split(":");
					int resource = getResources().getIdentifier(
							"icon_aspect_" + aspect[0] + "_" + aspect[1] + "_small",
							"drawable", getPackageName());

					if (resource == 0) {
						resource = getResources().getIdentifier(
								"icon_aspect_" + aspect[0] + "_" + aspect[1], "drawable",
								getPackageName());
					}

					count++;
					getImageViewByNumber(i, true).setTag(
							Constants.formatResIDs.get(i - 1).second);
					getImageViewByNumber(i, true).setImageResource(resource);
					getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
					i++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Constants.getInstance(getApplicationContext()).getAspects().size() == 1
					&& Constants.formatResIDs.size() > 0
					&& Constants.formatResIDs.get(i - 1).second == TelmeLix.ASPECT) {

				i++;
			}

			for (; i <= Constants.getInstance(getApplicationContext()).formatCount; i++) {
				count++;
				getImageViewByNumber(i, true).setImageResource(
						Constants.formatResIDs.get(i - 1).first);
				getImageViewByNumber(i, true).setTag(
						Constants.formatResIDs.get(i - 1).second);
				getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
			}
		}

		// tmp counts how many leading mainResIDs entries are already covered. A PHOTO or FILTER
		// button here adds one, and so does a mode button combined with photos.
		int tmp = 0;
		if (Constants.getInstance(getApplicationContext()).isPhoto() &&
				!Constants.getInstance(getApplicationContext()).isBlender() &&
				!Constants.getInstance(getApplicationContext()).isPip() &&
				!Constants.getInstance(getApplicationContext()).isMirror() &&
				!Constants.getInstance(getApplicationContext()).isSplash()) {
			// Several photos, or one photo outside single-photo mode, get a PHOTO button; a single
			// photo gets FILTER instead.
			if (Constants.getInstance(getApplicationContext()).photoCount > 1 ||
					(Constants.getInstance(getApplicationContext()).photoCount == 1 &&
							!Constants.getInstance(getApplicationContext()).isSinglePhoto())) {
				count++;
				getImageViewByNumber(i, true).setImageResource(
						getResources().getIdentifier("icon_photo", "drawable",
								getPackageName()));
				getImageViewByNumber(i, true).setTag(TelmeLix.PHOTO);
				getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
				i++;
				tmp++;
			} else if (Constants.getInstance(getApplicationContext()).photoCount == 1
					&& Constants.getInstance(getApplicationContext()).isSinglePhoto()) {
				count++;
				getImageViewByNumber(i, true).setImageResource(
						getResources().getIdentifier("icon_filter", "drawable",
								getPackageName()));
				getImageViewByNumber(i, true).setTag(TelmeLix.FILTER);
				getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
				i++;
				tmp++;
			}
		}

		if (Constants.getInstance(getApplicationContext()).isPhoto() &&
				(Constants.getInstance(getApplicationContext()).isBlender() ||
				Constants.getInstance(getApplicationContext()).isPip() ||
						Constants.getInstance(getApplicationContext()).isMirror() ||
								Constants.getInstance(getApplicationContext()).isSplash())) {
			tmp++;
		}

		getImageViewByNumber(i, true).setVisibility(View.VISIBLE);

		// Remaining categories are taken from mainResIDs starting at tmp. For example, a plain
		// photo setup starts at entry 1. Index errors are swallowed, and those slots stay as they
		// were.
		for (int j = 0; j < Constants.getInstance(getApplicationContext()).mainCount; j++) {
			int i1 = j + i;
			try {
				getImageViewByNumber(i1, true).setImageResource(
						Constants.mainResIDs.get(j + tmp).first);
				getImageViewByNumber(j + i, true).setTag(
						Constants.mainResIDs.get(j + tmp).second);
				getImageViewByNumber(j + i, true).setVisibility(View.VISIBLE);

				count++;
			} catch (Exception e) {

			}
		}

		mainMenuLayout.setWeightSum(count);

	}

	/**
	 * Draws a view onto a new bitmap of its size, over its background or white when it has none.
	 */
	public Bitmap getBitmapFromView(View view) {
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		view.draw(canvas);

		return returnedBitmap;

	}

	/**
	 * Returns null for a zero-sized view; otherwise it lays the view out at its own size and draws
	 * it into a new ARGB_8888 bitmap.
	 */
	public Bitmap loadBitmapFromView(View v) {

		int width = v.getWidth();
		int height = v.getHeight();
		Bitmap b = null;

		if (width > 0 && height > 0) {
			b = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.layout(0, 0, v.getWidth(), v.getHeight());
			v.draw(c);
		}

		return b;
	}

	public void onActivityFinish() {

	}

	public void setDialogClickListener() {
		// A single listener serves every yes/no dialog; yesNoChooseMeaning decides what "yes"
		// does.
		dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					switch (yesNoChooseMeaning) {
					case 0:
						// Leaving resets the shared state, opens the gallery for a new session,
						// empties the work area, runs the hook and finishes.
						TelmeLix.isStartedFromEditor = false;
						TelmeLix.resetToDefaults();
						openActivityOnFinish();
						workArea.removeAllImages();
						onActivityFinish();
						finish();
						break;
					case 1:
						// Clearing wipes the drawing canvas, the paths with their paints, and both
						// undo lists, then disables the undo, redo and trash icons.
						workArea.mCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
						workArea.paths.clear();
						workArea.paints.clear();
						workArea.undonePaints.clear();
						workArea.undonePaths.clear();

						toolOption4.setImageResource(getResources().getIdentifier(
								"icon_undo_button_disabled", "drawable",
								getPackageName()));
						toolOption5.setImageResource(getResources().getIdentifier(
								"icon_redo_button_disabled", "drawable",
								getPackageName()));
						workArea.setDraw();
						workArea.invalidate();

						if (workArea.undonePaths.size() == 0
								&& workArea.paths.size() == 0) {
							getImageViewByNumber(Constants.drawResIDs.size(), false)
									.setImageResource(getResources().getIdentifier(
											"icon_trash_disabled", "drawable",
											getPackageName()));
						}

						if (CMSMain.isADreadyForActionID(EditorActivity.this, getString(R.string.cms_click))) {
							CMSMain.showInterstitialForActionID(EditorActivity.this, getString(R.string.cms_click));
						}

						// The brush or eraser highlight is restored according to workArea.eraser.
						workArea.setDraw();
						if(!workArea.eraser) {
							getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
							getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier(
									"sub_footer_btn_selected", "drawable", getPackageName()));
						} else {
							getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
							getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier(
									"sub_footer_btn_selected", "drawable", getPackageName()));
						}

						break;
					default:
						break;
					}
					break;

				// "No" only shows an interstitial when one is ready.
				case DialogInterface.BUTTON_NEGATIVE:
					if (CMSMain.isADreadyForActionID(EditorActivity.this,
							getString(R.string.cms_click))) {

						CMSMain.showInterstitialForActionID(
								EditorActivity.this,
								getString(R.string.cms_click));
					}

					break;
				}
			}
		};
	}

	/**
	 * Forwards the category to the registered listener, if any.
	 */
	public void changeMainType(int type) {
		if (editorChanges != null) {
			editorChanges.onCurrentMainTypeChange(type);
		}
	}

	/**
	 * Fills the tool row with the format entries and returns true, but only when more than one
	 * exists; otherwise callers fall back to another row.
	 */
	public boolean populateFormat() {
		refreshAlloptions(TelmeLix.FORMAT);
		toolMenuLayout.setVisibility(View.VISIBLE);

		if (Constants.formatResIDs.size() > 1) {
			previousMainType = currentMainType;

			for (int i = 1; i <= Constants.getInstance(getApplicationContext()).formatCount; i++) {
				// The aspect entry uses the current aspect's icon; the other entries use their
				// listed drawables.
				if (Constants.formatResIDs.get(i - 1).second == TelmeLix.ASPECT) {
					String[] aspect = TelmeLix.CURRENT_ASPECT.split(":");
					String aspectName = aspect[0] + "_" + aspect[1];

					int resource = getResources().getIdentifier(
							"icon_aspect_" + aspectName + "_small", "drawable", getPackageName());
					if (resource == 0) {
						resource = getResources().getIdentifier(
								"icon_aspect_" + aspectName, "drawable", getPackageName());
					}
					getImageViewByNumber(i, false).setImageResource(resource);
				} else {
					getImageViewByNumber(i, false).setImageResource(
							Constants.formatResIDs.get(i - 1).first);
				}

				getImageViewByNumber(i, false).setTag(Constants.formatResIDs.get(i - 1).second);
				getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
				getImageViewByNumber(i, false).setAlpha(1.0f);
			}

			return true;
		}

		return false;
	}

	/**
	 * Closes text editing, then shows the sticker tools if the main row has a STICKERS button;
	 * otherwise the tool slots are hidden and the row is made invisible, keeping its space.
	 */
	public void populateStickerFooter() {
		previousMainType = currentMainType;
		closeEditText();
		clearSpecificLayout();
		toolMenuLayout.setVisibility(View.VISIBLE);

		if (selectMainOptionByType(TelmeLix.STICKERS)) {

			currentMainType = TelmeLix.STICKERS;
			changeMainType(currentMainType);

			refreshAlloptions(currentMainType);
			toolMenuLayout.setWeightSum(6);

			isSticker = true;

			for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
				getImageViewByNumber(i, false).setImageResource(
						Constants.stickersResIDs.get(i - 1).first);
				getImageViewByNumber(i, false).setTag(
						Constants.stickersResIDs.get(i - 1).second);
				getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
				getImageViewByNumber(i, false).setBackgroundColor(
						Color.TRANSPARENT);
			}
		} else {
			for (int i = 1; i <= 6; i++) {
				getImageViewByNumber(i, false).setVisibility(View.GONE);
			}

			toolMenuLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The grid passes the color value itself as position. It recolors the outline or the fill of
	 * the last text item according to outlineSettings and returns false only on an exception.
	 */
	TextColorAdapter.CustomDialogInterface gridInterface = new TextColorAdapter.CustomDialogInterface() {
		@Override
		public boolean onClick(int position) {

			boolean isDone = false;

			try {

				int color = position;

				WorkAreaView.Img selectedImage = workArea.getLastImageByType(2);
				if (selectedImage != null && !textNotAddedYet) {
					TextOptions textOptions = (TextOptions) selectedImage.characteristic;

					String text = textOptions.text;
					WorkAreaView.isFirstText = false;
					if (outlineSettings) {
						workArea.makeBitmapByText(text, CURRENT_OPACITY,
								textOptions.textColor, textOptions.font,
								CURRENT_OUTLINE_OPACITY, color, textOptions.outlineWidth, true);
						TelmeLix.CURRENT_OUTLINE_COLOR = color;
					} else {
						workArea.makeBitmapByText(text, CURRENT_OPACITY, color,
								textOptions.font, CURRENT_OUTLINE_OPACITY,
								textOptions.outlineColor, textOptions.outlineWidth, true);
						TelmeLix.CURRENT_TEXT_COLOR = color;
						// The cursor is recolored to match the text fill.
						changeCursorColor(color);
					}
				}

				isDone = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return isDone;
		}

	};

	/**
	 * Enters drawing mode and builds the same draw tool row and color swatch as the DRAW category
	 * branch.
	 */
	public void populateDraw() {

		toolMenuLayout.setVisibility(View.VISIBLE);
		selectMainOptionByType(TelmeLix.DRAW);
		WorkAreaView.DRAW_MODE = true;
		workArea.setDraw();
		getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier(
				"sub_footer_btn_selected", "drawable", getPackageName()));

		for(int i = 1; i <= Constants.drawResIDs.size(); i++) {
			getImageViewByNumber(i, false).setImageResource(Constants.drawResIDs.get(i - 1).first);
			getImageViewByNumber(i, false).setTag(Constants.drawResIDs.get(i - 1).second);
			getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
		}

		if(((Integer) getImageViewByNumber(Constants.drawResIDs.size(), false).getTag()) == TelmeLix.CLEAR &&
				workArea.undonePaths.size() == 0 && workArea.paths.size() == 0) {
			getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(
					getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
		}

		toolOption4.setImageResource(workArea.paths.size() == 0 ? getResources().getIdentifier(
				"icon_undo_button_disabled", "drawable", getPackageName()) :
				getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
		toolOption5.setImageResource(workArea.undonePaths.size() == 0 ? getResources().getIdentifier(
				"icon_redo_button_disabled", "drawable", getPackageName()) :
				getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));

		Bitmap image = Bitmap.createBitmap(120, 120, Config.ARGB_8888);
		image.eraseColor(TelmeLix.CURRENT_DRAW_COLOR);

		Bitmap mask = BitmapFactory.decodeResource(getResources(),
				getResources().getIdentifier("icon_pick_color_mask", "drawable",
						getPackageName()));

		Bitmap pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
				Bitmap.Config.ARGB_4444);

		Canvas c = new Canvas(pomBM);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		p.setDither(false);

		Matrix matrix = new Matrix();
		c.drawBitmap(mask, matrix, p);

		Matrix matrix1 = new Matrix();
		matrix1.postScale(mask.getWidth() / (float) image.getWidth(),
				mask.getHeight() / (float) image.getHeight());

		Xfermode xfermode = new PorterDuffXfermode(Mode.SRC_IN);
		p.setXfermode(xfermode);
		c.drawBitmap(image, matrix1, p);

		Matrix matrix2 = new Matrix();
		Xfermode xfermode1 = new PorterDuffXfermode(Mode.DST_OVER);
		p.setXfermode(xfermode1);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				getResources().getIdentifier("icon_pick_color", "drawable",
				getPackageName()));
		c.drawBitmap(bmp, matrix2, p);

		getImageViewByNumber(2, false).setImageBitmap(pomBM.copy(pomBM.getConfig(), true));

		image.recycle();
		mask.recycle();
		pomBM.recycle();
		bmp.recycle();
	}

	/**
	 * Shows the text tools, which reuse the sticker entries, when the main row has a TEXT button.
	 */
	public void populateTextFooter() {
		previousMainType = currentMainType;

		toolMenuLayout.setVisibility(View.VISIBLE);

		clearSpecificLayout();

		if (selectMainOptionByType(TelmeLix.TEXT)) {

			currentMainType = TelmeLix.TEXT;
			changeMainType(currentMainType);

			refreshAlloptions(currentMainType);
			toolMenuLayout.setWeightSum(6);

			for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
				getImageViewByNumber(i, false).setImageResource(
						Constants.stickersResIDs.get(i - 1).first);
				getImageViewByNumber(i, false).setTag(
						Constants.stickersResIDs.get(i - 1).second);
				getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
				getImageViewByNumber(i, false).setBackgroundColor(
						Color.TRANSPARENT);
			}
		}
	}

	public void clearSpecificLayout() {

	}

	/**
	 * Shows the photo tools and returns false when the main row has no PHOTO button.
	 */
	public boolean populatePhotoFooter() {

		previousMainType = currentMainType;
		closeEditText();
		toolMenuLayout.setVisibility(View.VISIBLE);

		boolean returned = true;

		if (selectMainOptionByType(TelmeLix.PHOTO)) {

			for (int i = 1; i <= 6; i++) {
				getImageViewByNumber(i, false).setVisibility(View.GONE);
			}

			currentMainType = TelmeLix.PHOTO;
			changeMainType(currentMainType);

			toolMenuLayout.setWeightSum(6);

			int limit = Constants.getInstance(getApplicationContext()).photoCount;
			// With no photos yet and no ADD entry first, an ADD button takes slot 1 and the photo
			// entries shift one slot right, capped at slot 6. For example, photoCount 3 gives ADD
			// plus slots 2 to 4.
			if (TelmeLix.NUM_OF_SELECTED_IMAGES == 0
					&& Constants.photoResIDs.get(0).second != TelmeLix.ADD) {

				getImageViewByNumber(1, false).setImageResource(
						getResources().getIdentifier("icon_add", "drawable",
								getPackageName()));

				getImageViewByNumber(1, false).setTag(TelmeLix.ADD);
				getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

				limit++;

				isSticker = false;

				for (int j = 2; j <= limit; j++) {
					if (j > 6) {
						break;
					}
					getImageViewByNumber(j, false).setImageResource(
							Constants.photoResIDs.get(j - 2).first);
					getImageViewByNumber(j, false).setTag(
							Constants.photoResIDs.get(j - 2).second);
					getImageViewByNumber(j, false).setVisibility(View.VISIBLE);
				}
			} else {
				isSticker = false;

				for (int j = 1; j <= limit; j++) {
					getImageViewByNumber(j, false).setImageResource(
							Constants.photoResIDs.get(j - 1).first);
					getImageViewByNumber(j, false).setTag(
							Constants.photoResIDs.get(j - 1).second);
					getImageViewByNumber(j, false).setVisibility(View.VISIBLE);
				}

				// With at most one photo, the trash is shown as disabled.
				if(TelmeLix.NUM_OF_SELECTED_IMAGES <= 1) {
					if(getImageViewByTypeInTag(TelmeLix.TRASH, false) != null) {
						getImageViewByTypeInTag(TelmeLix.TRASH, false).setImageResource(
								getResources().getIdentifier("icon_trash_disabled", "drawable",
										getPackageName()));
					}
				}
			}

		} else {
			for (int i = 1; i <= 6; i++) {
				getImageViewByNumber(i, false).setVisibility(View.GONE);
			}

			toolMenuLayout.setVisibility(View.INVISIBLE);

			returned = false;
		}

		return returned;

	}

	/**
	 * Renders the work area at twice the container size: photos first, then stickers and text,
	 * then paths, then the frame. Centers, scales and paths are doubled in place on the work
	 * area's own objects.
	 */
	public Bitmap makeBitmap() {
		Bitmap bmp = Bitmap.createBitmap(centerContainer.getWidth() * 2,
				centerContainer.getHeight() * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(TelmeLix.CURRENT_BACKGROUND);

		int n = workArea.images.size();

		for (int i = 0; i < n; i++) {
			if (workArea.images.get(i).resourceType == 1) {
				WorkAreaView.Img selectedImage = workArea.images.get(i);
				selectedImage.centerX *= 2.0f;
				selectedImage.centerY *= 2.0f;
				selectedImage.scaleX *= 2.0f;
				selectedImage.scaleY *= 2.0f;

				// Bounds are recomputed from the doubled center and scale before drawing.
				float widthScaled = selectedImage.width / 2
						* selectedImage.scaleX;
				float heightScaled = selectedImage.height / 2
						* selectedImage.scaleY;

				selectedImage.minX = selectedImage.centerX - widthScaled;
				selectedImage.minY = selectedImage.centerY - heightScaled;
				selectedImage.maxX = selectedImage.centerX + widthScaled;
				selectedImage.maxY = selectedImage.centerY + heightScaled;

				selectedImage.draw(canvas);
			}
		}

		for (int i = 0; i < n; i++) {
			if ((workArea.images.get(i).resourceType == 0) ||
					(workArea.images.get(i).resourceType == 2)) {
				WorkAreaView.Img selectedImage = workArea.images.get(i);
				selectedImage.centerX *= 2.0f;
				selectedImage.centerY *= 2.0f;
				selectedImage.scaleX *= 2.0f;
				selectedImage.scaleY *= 2.0f;

				float widthScaled = selectedImage.width / 2
						* selectedImage.scaleX;
				float heightScaled = selectedImage.height / 2
						* selectedImage.scaleY;

				selectedImage.minX = selectedImage.centerX - widthScaled;
				selectedImage.minY = selectedImage.centerY - heightScaled;
				selectedImage.maxX = selectedImage.centerX + widthScaled;
				selectedImage.maxY = selectedImage.centerY + heightScaled;

				selectedImage.draw(canvas);
			}
		}

		for (int i = 0; i < workArea.paths.size(); i++) {

			Matrix scaleMatrix = new Matrix();
			RectF rectF = new RectF();
			Path tmpPath = workArea.paths.get(i);
			tmpPath.computeBounds(rectF, true);

			// Each path is scaled about its own bounding-box center, so its size doubles while
			// that center stays where it was.
			scaleMatrix.setScale(2.0f, 2.0f, rectF.centerX(), rectF.centerY());

			tmpPath.transform(scaleMatrix);
			canvas.drawPath(tmpPath, workArea.paints.get(i));

		}

		// The frame is centered and stretched to cover the whole output bitmap.
		if (workArea.frame != null) {
			WorkAreaView.Img selectedImage2 = workArea.frame;
			selectedImage2.centerX = bmp.getWidth() / 2;
			selectedImage2.centerY = bmp.getHeight() / 2;
			selectedImage2.scaleX *= 2.0f;
			selectedImage2.scaleY *= 2.0f;

			selectedImage2.minX = 0.0f;
			selectedImage2.minY = 0.0f;
			selectedImage2.maxX = bmp.getWidth();
			selectedImage2.maxY = bmp.getHeight();

			workArea.frame.draw(canvas);
		}

		return bmp;
	}

	/**
	 * Clears every main-row highlight, hides and resets the tool slots, highlights the main button
	 * whose tag equals exceptID, and reattaches the click listener.
	 */
	public void refreshAlloptions(int exceptID) {
		for (int i = 0; i <= 6; i++) {
			getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
			getImageViewByNumber(i, false).setVisibility(View.GONE);
			getImageViewByNumber(i, false).setAlpha(1.0f);

			if (getImageViewByNumber(i, true) != null) {
				if (getImageViewByNumber(i, true).getTag() != null) {
					if (exceptID == (Integer) getImageViewByNumber(i, true).getTag()) {

						getImageViewByNumber(i, true).setBackgroundResource(
								getResources().getIdentifier("footer_btn_selected", "drawable",
										getPackageName()));
					}
				}
			}

			getImageViewByNumber(i, false).setOnClickListener(
					mainButtonClickListener);
		}
	}

	public void setListener(EditorChanges e) {
		editorChanges = e;
	}

	public void notifyWhatIsSelectChange(int whatIsSelect) {
		if (editorChanges != null) {
			editorChanges.onWhatIsSelectedChanges(whatIsSelect);
		}
	}

	public void visibilityToGone() {

	}

	/**
	 * Opens the gallery for one image with request code 1; onActivityResult clears
	 * WANT_TO_ADD_NEW_IMAGES.
	 */
	public void openActivityToAddNewImage() {
		TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
		Intent i = new Intent(this, FreeHandGallery.class);
		i.putExtra("startNewActivity", false);
		NewMainActivity.CURRENT_MAX_SELECT = 1;
		startActivityForResult(i, 1);
	}

	/**
	 * Opens the gallery for a new session, allowing up to 10 images.
	 */
	public void openActivityOnFinish() {
		Intent i = new Intent(this, FreeHandGallery.class);
		i.putExtra("startNewActivity", true);
		NewMainActivity.CURRENT_MAX_SELECT = 10;
		startActivity(i);
	}

	public void clickedOnSomethingElse(View v, int type) {

	}

	/**
	 * Rebuilds the footer for the type of the topmost image, except currentType. Drawing mode
	 * keeps the draw row.
	 */
	public void checkWhatToSelect(int currentType) {
		try {
			int resType = workArea.images.get(workArea.getNumOfImages() - 1).resourceType;

			// a frame on top: look at the item below it
			if (resType == 3) {
				// With a frame on top, the image below it decides; with nothing below,
				// selectSpecificType takes over.
				try {
					resType = workArea.images.get(workArea.getNumOfImages() - 2).resourceType;
				} catch (Exception e) {
					e.printStackTrace();
					selectSpecificType();
					return;
				}
			}

			if (!checkIfSpecificTypeIsSelect()) {
				if (currentMainType == TelmeLix.DRAW) {
					populateDraw();
				} else if (resType == 2 && currentType != 2) {
					workArea.selectLastImageByType(2);
					populateTextFooter();
				} else if (resType == 1 && currentType != 1) {
					workArea.selectLastImageByType(1);
					solveMissingStickersTextOrPhotos();
				} else if (resType == 0 && currentType != 0) {
					workArea.selectLastImageByType(0);
					populateStickerFooter();
				}
			}
		} catch (Exception e) {
			// An empty image list makes the index -1 throw, and the fallback rebuilds the footer.
			e.printStackTrace();
			selectSpecificType();
		}
	}

	public void refreshColorSplashIfExist(View v) {

	}

	/**
	 * Starts a new text item: styles are reset, the top buttons hidden, the window switched to
	 * adjust-resize, and the keyboard and cursor shown.
	 */
	public void openKeyboardAndAllTextOptions() {
		changeVisibilityToUpperButtons(false);
		isKeyboardVisible = true;
		startFromEditText = false;
		cursorLookAtLastPlace = false;
		lastValueValid = false;

		onNewText();
		selectOnlyOneTextOption(textOption1);

		// The tool menu height is recorded while it is still visible; the layout listener uses it
		// to place the text panels.
		toolMenuHeight = toolMenuLayout.getHeight();

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		textManipulateLayout.setVisibility(View.VISIBLE);
		mainMenuLayout.setVisibility(View.GONE);
		toolMenuLayout.setVisibility(View.GONE);

		hidenEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);

		// Clearing the field fires the watcher while dontDrawText is raised.
		TelmeLix.dontDrawText = true;
		hidenEdit.setText("");
		TelmeLix.dontDrawText = false;
		WorkAreaView.isFirstText = true;

		RelativeLayout.LayoutParams translateParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		translateParams.setMargins(0, 0, 0, 0);
		container.setLayoutParams(translateParams);
		container.requestLayout();

		isupdateTimerThreadRun = true;
		customHandler.postDelayed(updateTimerThread, 0);
	}

	/**
	 * Hides the keyboard but keeps the text panels in its place. textManipulateLayout is pinned at
	 * CURRENT_KEYBOARD_TOP, textLayout sits below it with KEYBOARD_MAX height, and the container
	 * gets a bottom margin of the same height.
	 */
	public void closeKeyboard() {
		if (isKeyboardVisible) {
			if (isupdateTimerThreadRun) {
				isupdateTimerThreadRun = false;
				customHandler.removeCallbacks(updateTimerThread);
				workArea.removeLastImageByType(4);
			}

			int top = TelmeLix.CURRENT_KEYBOARD_TOP;

			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					textManipulateLayout.getWidth(), TelmeLix.KEYBOARD_MAX);
			textParams.setMargins(0, textManipulateLayout.getHeight() + top, 0, 0);
			textLayout.setLayoutParams(textParams);

			RelativeLayout.LayoutParams manipulateParams = new RelativeLayout.LayoutParams(
					textManipulateLayout.getWidth(), textManipulateLayout.getHeight());
			manipulateParams.setMargins(0, top, 0, 0);
			textManipulateLayout.setLayoutParams(manipulateParams);

			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			containerParams.setMargins(0, 0, 0, TelmeLix.KEYBOARD_MAX);
			container.setLayoutParams(containerParams);
			container.requestLayout();

			textManipulateLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			mainMenuLayout.setVisibility(View.INVISIBLE);
			toolMenuLayout.setVisibility(View.INVISIBLE);

			View view = getCurrentFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			isKeyboardVisible = false;
		}
	}

	/**
	 * Leaves text editing completely: fullscreen is restored, the container goes back above the
	 * tool menu, the menus return, and the field and cursor are cleared.
	 */
	public void closeEditText() {
		if (isTextOptionsUp) {
			changeVisibilityToUpperButtons(true);
			isTextOptionsUp = false;

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			View view = getCurrentFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			isKeyboardVisible = false;

			RelativeLayout.LayoutParams translateParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			translateParams.addRule(RelativeLayout.ABOVE, R.id.toolMenuLayout);
			translateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			translateParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			container.setLayoutParams(translateParams);
			container.requestLayout();

			textManipulateLayout.setVisibility(View.GONE);
			textLayout.setVisibility(View.GONE);
			mainMenuLayout.setVisibility(View.VISIBLE);
			toolMenuLayout.setVisibility(View.VISIBLE);

			TelmeLix.dontDrawText = true;
			hidenEdit.setText("");

			// an empty text item is dropped
			WorkAreaView.Img lastText = workArea.getLastImageByType(2);
			// Such an item is removed and the text count lowered.
			if (lastText != null) {
				TextOptions textOptions = (TextOptions) lastText.characteristic;
				if (textOptions.text.equals("")) {
					workArea.removeLastImageByType(2);
					TelmeLix.NUM_OF_TEXT--;
				}
			}

			if (isupdateTimerThreadRun) {
				isupdateTimerThreadRun = false;
				customHandler.removeCallbacks(updateTimerThread);
				workArea.removeLastImageByType(4);
			}

			TelmeLix.dontDrawText = false;
			WorkAreaView.isFirstText = true;
		}
	}

	/**
	 * Resets the outline color, outline width, opacities and sliders to their defaults for a new
	 * text item, and marks that none has been added yet.
	 */
	public void onNewText() {
		textNotAddedYet = true;
		changeVisibilityToUpperButtons(false);

		TelmeLix.CURRENT_OUTLINE_COLOR = TelmeLix.DEFAULT_OUTLINE_COLOR;
		TelmeLix.CURRENT_OUTLINE_WIDTH = TelmeLix.DEFAULT_OUTLINE_WIDTH;

		CURRENT_OPACITY = 255;
		CURRENT_OUTLINE_OPACITY = 255;

		opacitySeekBar.setProgress(255);
		outlineSeekBar.setProgress(100);

		startFromEditText = false;
		cursorLookAtLastPlace = false;
		WorkAreaView.isFirstText = true;
	}

	/**
	 * While text options are up, copies the last text item's options into the shared values and
	 * sliders. It expects a text item to exist.
	 */
	public void onTextSelected() {
		if (isTextOptionsUp) {
			TextOptions textOptions = (TextOptions) workArea.getLastImageByType(2).characteristic;

			TelmeLix.CURRENT_TEXT = textOptions.text;
			TelmeLix.CURRENT_FONT = textOptions.font;
			TelmeLix.CURRENT_TEXT_COLOR = textOptions.textColor;
			TelmeLix.CURRENT_OUTLINE_COLOR = textOptions.outlineColor;
			TelmeLix.CURRENT_OUTLINE_WIDTH = textOptions.outlineWidth;

			if (outlineSettings) {
				opacitySeekBar.setProgress(textOptions.outlineOpacity);
			} else {
				opacitySeekBar.setProgress(textOptions.textOpacity);
			}

			outlineSeekBar.setProgress((int) (textOptions.outlineWidth * 50.0f));

			gridTextColor.setAdapter(gridAdapter);
			fontAdapter.notifyDataSetInvalidated();
			fontAdapter.notifyDataSetChanged();

			startFromEditText = true;
			cursorLookAtLastPlace = true;
			textNotAddedYet = false;
		}
	}

	protected void refreshPipIfExist(int tag) {

	}

	public void openDialog(int type, boolean enableBottomButtons) {
		// One dialog at a time: nothing opens while TelmeLix.isDialogUp is set.
		if (!TelmeLix.isDialogUp) {
			TelmeLix.isDialogUp = true;

			dialog = new CustomDialog(this, this, type, enableBottomButtons, new CustomDialog.DialogInterface() {

				@Override
				public boolean onDismiss() {
					refreshColorSplashIfExist(null);

					if (currentImage != null && currentImage.getTag() != null) {
						refreshPipIfExist((Integer) currentImage.getTag());
					}

					if (CMSMain.isADreadyForActionID(EditorActivity.this, getString(R.string.cms_click))) {
						CMSMain.showInterstitialForActionID(EditorActivity.this,
								getString(R.string.cms_click));
					}

					// After the draw color dialog closes in these modes, drawing mode and the
					// brush or eraser highlight are restored.
					if ((Constants.getInstance(getApplicationContext()).isFreeEdit()
							|| Constants.getInstance(getApplicationContext()).isSplash()
							|| Constants.getInstance(getApplicationContext()).isBlender()
							|| Constants.getInstance(getApplicationContext()).isMirror()
							|| Constants.getInstance(getApplicationContext()).isBackgroundEraser()
							|| Constants.getInstance(getApplicationContext()).isCollage())
							&& currentImage != null && currentImage.getTag() != null
							&& ((Integer) currentImage.getTag()) == TelmeLix.DRAW_COLOR) {

						WorkAreaView.DRAW_MODE = true;

						if (!workArea.eraser) {
							getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
							getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier(
									"sub_footer_btn_selected", "drawable", getPackageName()));
						} else {
							getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
							getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier(
									"sub_footer_btn_selected", "drawable", getPackageName()));
						}
					}

					return false;
				}
			});

			if (UIApplication.checkForNative("nativeGallery", getApplicationContext())) {
				dialog.mynativeAds = mynativeAds;
			}

			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					darkSoftKey();
				}
			});

			// The dialog is made full screen after show.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			darkSoftKey();
		}
	}

	/**
	 * Shows or hides the top-bar back and finish buttons together.
	 */
	public void changeVisibilityToUpperButtons(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;

		buttonBack.setVisibility(visibility);
		buttonFinish.setVisibility(visibility);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the single-image gallery request is handled; an interstitial follows whether or not
		// images came back.
		if (requestCode == 1) {
			TelmeLix.WANT_TO_ADD_NEW_IMAGES = false;

			if (resultCode == RESULT_OK) {
				String[] newPaths = data.getStringArrayExtra("all_path");
				ArrayList<String> imagesPath = new ArrayList<String>();

				// Single-photo mode (not face swap) replaces the last image; otherwise the photo
				// count rises.
				if (Constants.getInstance(getApplicationContext()).isSinglePhoto()
						&& !Constants.getInstance(getApplicationContext()).isFaceSwap()) {
					workArea.removeLastImage();
				} else {
					TelmeLix.NUM_OF_SELECTED_IMAGES++;
				}

				startAnimationForProgress();

				// The new paths are loaded into the work area, the tool slots hidden, the footer
				// rebuilt, and the new photo selected.
				Collections.addAll(imagesPath, newPaths);
				workArea.init(imagesPath, null);
				workArea.loadImages(null);
				workArea.invalidate();

				for (int i = 1; i <= 6; i++) {
					getImageViewByNumber(i, false).setVisibility(View.GONE);
				}

				solveMissingStickersTextOrPhotos();
				workArea.selectLastImageByType(1);
			}

			if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_click))) {
				CMSMain.showInterstitialForActionID(this, getString(R.string.cms_click));
			}
		}
	}

	/**
	 * Maps a slot number to a main or tool button. Tool slot 0 is toolOption1, the same view as
	 * slot 1, and numbers outside 0..6 give null.
	 */
	public ImageView getImageViewByNumber(int i, boolean main) {

		switch (i) {
		case 0:
			return main ? mainOption0 : toolOption1;
		case 1:
			return main ? mainOption1 : toolOption1;
		case 2:
			return main ? mainOption2 : toolOption2;
		case 3:
			return main ? mainOption3 : toolOption3;
		case 4:
			return main ? mainOption4 : toolOption4;
		case 5:
			return main ? mainOption5 : toolOption5;
		case 6:
			return main ? mainOption6 : toolOption6;

		}

		return null;
	}

	/**
	 * Highlights only the given text option and clears the rest; the match is by view id.
	 */
	public void selectOnlyOneTextOption(ImageView imageView) {
		if (textOption1.getId() != imageView.getId()) {
			textOption1.setBackgroundColor(0);
		} else {
			textOption1.setBackgroundResource(getResources().getIdentifier(
					"text_btn_selected", "drawable", getPackageName()));
		}

		if (textOption2.getId() != imageView.getId()) {
			textOption2.setBackgroundColor(0);
		} else {
			textOption2.setBackgroundResource(getResources().getIdentifier(
					"text_btn_selected", "drawable", getPackageName()));
		}

		if (textOption3.getId() != imageView.getId()) {
			textOption3.setBackgroundColor(0);
		} else {
			textOption3.setBackgroundResource(getResources().getIdentifier(
					"text_btn_selected", "drawable", getPackageName()));
		}

		if (textOption4.getId() != imageView.getId()) {
			textOption4.setBackgroundColor(0);
		} else {
			textOption4.setBackgroundResource(getResources().getIdentifier(
					"text_btn_selected", "drawable", getPackageName()));
		}

		if (textOption5.getId() != imageView.getId()) {
			textOption5.setBackgroundColor(0);
		} else {
			textOption5.setBackgroundResource(getResources().getIdentifier(
					"text_btn_selected", "drawable", getPackageName()));
		}

	}

	/**
	 * Returns the first slot from 0 whose tag equals type, or null; tags must be Integers.
	 */
	public ImageView getImageViewByTypeInTag(int type, boolean main) {
		for (int i = 0; i <= 6; i++) {

			if (getImageViewByNumber(i, main).getTag() != null) {
				if (((Integer) getImageViewByNumber(i, main).getTag()) == type) {
					return getImageViewByNumber(i, main);
				}
			}
		}

		return null;
	}

	/**
	 * Highlights every tagged main button matching type and clears the other tagged ones,
	 * returning whether any matched.
	 */
	public boolean selectMainOptionByType(int type) {
		boolean value = false;
		for (int i = 0; i <= 6; i++) {
			if (getImageViewByNumber(i, true).getTag() != null) {
				if (type == (Integer) getImageViewByNumber(i, true).getTag()) {
					getImageViewByNumber(i, true).setBackgroundResource(
							getResources().getIdentifier("footer_btn_selected",
									"drawable", getPackageName()));
					value = true;
				} else {
					getImageViewByNumber(i, true).setBackgroundResource(
							android.R.color.transparent);
				}
			}
		}

		return value;
	}

	/**
	 * Tints the cursor: a solid square is drawn over the cursor shape with SRC_IN, so only the
	 * cursor's opaque pixels take the color.
	 */
	public void changeCursorColor(int color) {

		if (cursor == null) {
			return;
		}

		Bitmap image = Bitmap.createBitmap(120, 120, Config.ARGB_8888);
		image.eraseColor(color);

		Bitmap pomBM = Bitmap.createBitmap(cursor.getWidth(),
				cursor.getHeight(), Bitmap.Config.ARGB_4444);

		Canvas c = new Canvas(pomBM);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		p.setDither(false);

		Matrix matrix = new Matrix();
		c.drawBitmap(cursor, matrix, p);

		Matrix matrix1 = new Matrix();
		matrix1.postScale(cursor.getWidth() / (float) image.getWidth(),
				cursor.getHeight() / (float) image.getHeight());

		Xfermode xfermode = new PorterDuffXfermode(Mode.SRC_IN);

		p.setXfermode(xfermode);
		c.drawBitmap(image, matrix1, p);

		// The tinted copy becomes the new cursor, and the temporaries are recycled.
		cursor = pomBM.copy(pomBM.getConfig(), true);

		image.recycle();
		pomBM.recycle();

	}

	/**
	 * Clears the work area, resets the shared state and recycles the cursor.
	 */
	@Override
	protected void onDestroy() {
		TelmeLix.isStartedFromEditor = false;
		if (workArea != null) {
			workArea.clearWorkArea();
		}

		TelmeLix.resetToDefaults();

		if (cursor != null) {
			cursor.recycle();
			cursor = null;
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

        // While text options are up, back closes text editing and puts the container back above
        // the tool menu.
        if (isTextOptionsUp) {

			if (CMSMain.isADreadyForActionID(EditorActivity.this,
					getString(R.string.cms_click))) {

				CMSMain.showInterstitialForActionID(EditorActivity.this,
						getString(R.string.cms_click));
			}

	        permissionToCloseTextOptions = true;
			closeEditText();
			if (workArea.selectLastImageByType(2) == null) {
				checkWhatToSelect(2);
			}

			RelativeLayout.LayoutParams translateParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			translateParams.setMargins(0, 0, 0, 0);

            toolMenuLayout.setVisibility(View.VISIBLE);
			translateParams.addRule(RelativeLayout.ABOVE, R.id.toolMenuLayout);
			translateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			translateParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			container.setLayoutParams(translateParams);
			container.requestLayout();

		} else if (!TelmeLix.isDialogUp) {
			yesNoChooseMeaning = 0;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.GoBackFromEditorMessage))
					.setPositiveButton(getString(R.string.GoBackFromEditorYes),
							dialogClickListener)
					.setNegativeButton(getString(R.string.GoBackFromEditorNo),
							dialogClickListener).show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void nativeAvaiableForActionID(String actionID) {
		// Native ads are copied into the shared list and pushed into an open dialog when it is
		// showing and the device is online.
		if (actionID.equalsIgnoreCase(getString(R.string.cms_native))) {
			mynativeAds = CMSMain.getNativeAdsForActionID(this, actionID);

			if (mynativeAds != null) {
				TelmeLix.getInstance().mynativeAds.clear();
				TelmeLix.getInstance().mynativeAds.addAll(mynativeAds);

				if (UIApplication.checkForNative("nativePopUp", getApplicationContext())
						&& dialog != null && dialog.isShowing()
						&& UIApplication.isOnline(getApplicationContext())) {
					dialog.refreshNativeElements(mynativeAds);
				}
			}
		}
	}

	@Override
	public void startInterstitialAvaiableForActionID(String actionID) {
		super.startInterstitialAvaiableForActionID(actionID);

		CMSMain.showStartInterstitialForActionID(EditorActivity.this, actionID);

	}

	@Override
	protected void onStop() {

		// Memory is released only when the activity is finishing.
		if (this.isFinishing()) {
			stopSelf();
		}

		super.onStop();
	}

	/**
	 * Makes stopSelf release memory once only.
	 */
	protected boolean memoryClean = false;

	/**
	 * Clears the work area and recycles the cursor, image and bitmapForSize bitmaps, guarded by
	 * memoryClean.
	 */
	protected void stopSelf() {
		if (!memoryClean) {

			if (workArea != null) {
				workArea.clearWorkArea();
			}

			if (cursor != null) {
				cursor.recycle();
				cursor = null;
			}

			if (image != null) {
				image.recycle();
				image = null;
			}

			if (bitmapForSize != null) {
				bitmapForSize.recycle();
				bitmapForSize = null;
			}

			memoryClean = true;
		}
	}

	/**
	 * Returns the navigation bar size only on devices without hardware menu and back keys, and 0
	 * otherwise. The system dimension name depends on orientation and tablet size.
	 */
	public int getNavBarHeight(Context c) {
		int result = 0;
		if (Build.VERSION.SDK_INT > 13) {
			boolean hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

			if (!hasMenuKey && !hasBackKey) {

				android.content.res.Resources resources = getResources();
				int orientation = getResources().getConfiguration().orientation;
				int resourceId;
				if (isTablet(c)) {
					resourceId = resources.getIdentifier(
							orientation == Configuration.ORIENTATION_PORTRAIT ?
									"navigation_bar_height" : "navigation_bar_height_landscape",
							"dimen", "android");
				} else {
					resourceId = resources.getIdentifier(
							orientation == Configuration.ORIENTATION_PORTRAIT ?
									"navigation_bar_height" : "navigation_bar_width",
							"dimen", "android");
				}

				if (resourceId > 0) {
					result = getResources().getDimensionPixelSize(resourceId);
				}
			}
		}

		return result;
	}

	/**
	 * Counts large and extra-large screen layouts as tablets.
	 */
	private boolean isTablet(Context c) {
		return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Dims the system bars with low-profile mode; it is called again after dialogs.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void darkSoftKey() {
		if (Build.VERSION.SDK_INT > 13) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	/**
	 * Screen diagonal in inches is sqrt(w² + h²) / dpi. A 1080x1920 screen at 480 dpi gives about
	 * 4.6, so scale stays equal to density; above 6 it is multiplied by 1.5, above 9 by 2.
	 */
	public void setScale() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		double x = Math.sqrt(dm.widthPixels * dm.widthPixels
				+ dm.heightPixels * dm.heightPixels)
				/ dm.densityDpi;
		scale = dm.density;
		if (x > 9.0) {
			scale *= 2;
		} else if (x > 6.0) {
			scale *= 1.5;
		}

		// The margin is a tenth of the screen width minus 10, e.g. 1080 gives 98.
		MARGIN = dm.widthPixels / 10 - 10;
	}

	/**
	 * Set by setScale; it sets the size of the duplicate offset.
	 */
	public float scale = 0;
	/**
	 * Fill and outline opacity for new text, 0..255.
	 */
	public static int CURRENT_OPACITY = 255;
	public static int CURRENT_OUTLINE_OPACITY = 255;
	public boolean isBackgroundChanged;

	public static int MARGIN = 100;

	ImageButton buttonBack;
	ImageButton buttonFinish;

	public EditText hidenEdit;

	ListView fontListView;
	FontAdapter fontAdapter;
	int fontListColor;

	RelativeLayout rootLayout;
	/**
	 * True while the cursor blink runnable should keep reposting itself.
	 */
	public static boolean isupdateTimerThreadRun = false;

	RelativeLayout textLayout;
	RelativeLayout textManipulateLayout;
	LinearLayout mainMenuLayout;
	LinearLayout toolMenuLayout;
	RelativeLayout gridContainer;

	RecyclerView gridTextColor;
	TextColorAdapter gridAdapter;

	/**
	 * When true, the cursor follows the last text item instead of the container center.
	 */
	public static boolean cursorLookAtLastPlace = false;

	ImageView textOption1;
	ImageView textOption2;
	ImageView textOption3;
	ImageView textOption4;
	ImageView textOption5;

	ImageView mainOption0;
	ImageView mainOption1;
	ImageView mainOption2;
	ImageView mainOption3;
	ImageView mainOption4;
	ImageView mainOption5;
	ImageView mainOption6;


	public ImageView toolOption1;
	public ImageView toolOption2;
	public ImageView toolOption3;
	public ImageView toolOption4;
	public ImageView toolOption5;
	public ImageView toolOption6;

	public ImageView progressBar;

	/**
	 * Navigation bar height from getNavBarHeight, the baseline at which closing text options is
	 * allowed again.
	 */
	public static int pomerajTastature = 0;
	/**
	 * Keyboard-height values compared by the global layout listener on each pass.
	 */
	static int predhodnaVisinaTastature = 0;
	static int trenutnaVisinaTastature = 0;

	DialogInterface.OnClickListener dialogClickListener;
	public String[] allPath;
	static int previousSelectedFont = -1;

	/**
	 * Starts at TelmeLix.BLENDER_SELECT_BLENDER.
	 */
	public static int WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;

	/**
	 * Aspect recorded for splash mode in initStaticValues.
	 */
	public static String realAspectForColorSplash;
	/**
	 * True from onNewText until text is typed; style changes skip the last text item while it is
	 * set.
	 */
	boolean textNotAddedYet;

	/**
	 * Temporary decode used to measure the single photo's ratio; it is recycled at once.
	 */
	Bitmap bitmapForSize;
	int previousMainType;

	/**
	 * Tool menu height captured when the keyboard opens.
	 */
	static int toolMenuHeight = 0;

	private RelativeLayout adView;

}
