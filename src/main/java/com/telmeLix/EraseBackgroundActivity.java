/*
 * Runs a background-erasing editor for the first image path passed in the "all_path" extra. When
 * the window first gains focus, it scales that image to fit the EraserView, and it wires footer
 * buttons for erase, reverse erase, flood fill, color fill, undo and redo. EraserView reports
 * finished strokes and fills through EraseInterface callbacks, which this activity records on two
 * lists of UndoRedoComponent entries used as undo and redo stacks. Seek bars write stroke width
 * and offset into static fields on TelmeLix and push them into the view. Back, Next and the system
 * back key read EraserController's static CLICKED_ON_EDIT flag to choose between returning to
 * EraserEditorActivity and finishing or opening a gallery. When the activity finishes, its bitmaps
 * are released once.
 */
package com.telmeLix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.telmeLix.galleries.NewGalleryEraserActivity;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.helpers.eraser.EraserView;

import java.util.ArrayList;

public class EraseBackgroundActivity extends CMSActivity implements EraserView.EraseInterface {
	private RelativeLayout adView;
	private RelativeLayout root;
	private RelativeLayout container, eraserContainer;
	private ImageView eraserBackground;
	private EraserView eraserView;
	public String[] allPath;
	private ImageView back, next;

	private LinearLayout seekBarsContainer, seekBarWidth, seekBarOffset;
	private ImageView widthTextView, offsetTextView;
	private SeekBar widthSeekBar, offsetSeekBar;

	/**
	 * Shared and mutable; it holds 100 until setScale overwrites it with a tenth of the screen
	 * width minus 10, e.g. 1080 px wide gives 1080 / 10 - 10 = 98.
	 */
	public static int MARGIN = 100;

	private LinearLayout footer;
	private ImageView erase, reverseErase, floodFill, colorFill, undo, redo;

	/**
	 * Handles only the back and next buttons; the footer tools go through mOnClickListener.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				// When the screen was not opened from the editor, back just finishes. Otherwise it
				// stores this activity on the TelmeLix singleton and brings EraserEditorActivity
				// forward with REORDER_TO_FRONT instead of creating a new one, then sets
				// BACK_FROM_EDIT. CLICKED_ON_EDIT is reset in both branches.
				if (!EraserController.CLICKED_ON_EDIT) {
					finish();
				} else {
					TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;
					Intent intent = new Intent(EraseBackgroundActivity.this, EraserEditorActivity.class);
					setResult(RESULT_OK, intent);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					EraserController.BACK_FROM_EDIT = true;
				}
				EraserController.CLICKED_ON_EDIT = false;
				break;
			case R.id.next:
				Intent intent = null;
				// Circle drawing is switched off before the capture below, because getViewBitmap
				// draws the view with whatever flags it has at that moment.
				eraserView.enableDrawCircles = false;
				eraserView.invalidate();
				// getViewBitmap can return null, in which case null is stored as the erased image.
				EraserController.getMyInstance().erasedImage = getViewBitmap(eraserView);
				NewMainActivity.CURRENT_MAX_SELECT = 1;
				intent = new Intent(EraseBackgroundActivity.this, NewGalleryEraserActivity.class);
				// Takes the same editor-or-not decision as the back button, but the non-editor
				// branch opens the gallery instead of finishing.
				if (!EraserController.CLICKED_ON_EDIT) {
					TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;
					EraseBackgroundActivity.this.startActivity(intent);
				} else {
					TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;
					Intent intent1 = new Intent(EraseBackgroundActivity.this, EraserEditorActivity.class);
					setResult(RESULT_OK, intent1);
					intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent1);
					EraserController.BACK_FROM_EDIT = true;
				}
				EraserController.CLICKED_ON_EDIT = false;
				break;
			}

		}
	};

	/**
	 * Must run after setContentView and before initDrawables and setSeekBars, which dereference
	 * every field assigned here.
	 */
	private void findViews() {
		root = (RelativeLayout) findViewById(R.id.root);
		adView = (RelativeLayout) findViewById(R.id.adView);
		container = (RelativeLayout) findViewById(R.id.container);
		eraserContainer = (RelativeLayout) findViewById(R.id.eraserContainer);
		eraserBackground = (ImageView) findViewById(R.id.eraserBackground);
		eraserView = (EraserView) findViewById(R.id.eraserView);
		back = (ImageView) findViewById(R.id.back);
		next = (ImageView) findViewById(R.id.next);
		seekBarsContainer = (LinearLayout) findViewById(R.id.seekBarsContainer);
		seekBarWidth = (LinearLayout) findViewById(R.id.seekBarWidth);
		widthTextView = (ImageView) findViewById(R.id.widthTextView);
		widthSeekBar = (SeekBar) findViewById(R.id.widthSeekBar);
		seekBarOffset = (LinearLayout) findViewById(R.id.seekBarOffset);
		offsetTextView = (ImageView) findViewById(R.id.offsetTextView);
		offsetSeekBar = (SeekBar) findViewById(R.id.offsetSeekBar);
		footer = (LinearLayout) findViewById(R.id.footer);
		erase = (ImageView) findViewById(R.id.erase);
		reverseErase = (ImageView) findViewById(R.id.reverseErase);
		floodFill = (ImageView) findViewById(R.id.floodFill);
		colorFill = (ImageView) findViewById(R.id.colorFill);
		undo = (ImageView) findViewById(R.id.undo);
		redo = (ImageView) findViewById(R.id.redo);
	}

	/**
	 * Drawables are resolved by name at runtime through getIdentifier, so renaming a drawable
	 * breaks only at run time.
	 */
	private void initDrawables() {
		erase.setImageResource(getResources().getIdentifier("icon_bg_eraser", "drawable", getPackageName()));
		erase.setOnClickListener(mOnClickListener);
		reverseErase.setImageResource(getResources().getIdentifier("icon_undo_eraser", "drawable", getPackageName()));
		reverseErase.setOnClickListener(mOnClickListener);
		floodFill.setImageResource(getResources().getIdentifier("icon_select_area", "drawable", getPackageName()));
		floodFill.setOnClickListener(mOnClickListener);
		colorFill.setImageResource(getResources().getIdentifier("icon_select_color", "drawable", getPackageName()));
		colorFill.setOnClickListener(mOnClickListener);
		undo.setImageResource(getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
		undo.setOnClickListener(mOnClickListener);
		redo.setImageResource(getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));
		redo.setOnClickListener(mOnClickListener);
		// Half alpha marks an empty stack; the undo and redo handlers and the EraseInterface
		// callbacks raise alpha to 1 whenever their stack gains an entry.
		redo.setAlpha(0.5f);
		undo.setAlpha(0.5f);

		eraserBackground.setImageResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));
		widthTextView.setImageResource(getResources().getIdentifier("width", "drawable", getPackageName()));
		offsetTextView.setImageResource(getResources().getIdentifier("offset", "drawable", getPackageName()));
		back.setImageResource(getResources().getIdentifier("back_btn", "drawable", getPackageName()));
		next.setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));
		next.setOnClickListener(clickListener);
		back.setOnClickListener(clickListener);
	}

	/**
	 * Mirrors the back button in clickListener, so the system key and the on-screen arrow behave
	 * alike.
	 */
	@Override
	public void onBackPressed() {
		if (!EraserController.CLICKED_ON_EDIT) {
			super.onBackPressed();
		} else {
			TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;
			Intent intent = new Intent(EraseBackgroundActivity.this, EraserEditorActivity.class);
			setResult(RESULT_OK, intent);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			EraserController.BACK_FROM_EDIT = true;
		}
		EraserController.CLICKED_ON_EDIT = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erase_background);
		findViews();
		eraserView.setMyInstance(this);
		initDrawables();
		setSeekBars();
		// Only allPath[0] is ever used, so a null or empty extra fails later in
		// onWindowFocusChanged.
		allPath = this.getIntent().getStringArrayExtra("all_path");
	}

	public float scale = 0.f;

	/**
	 * Multiplies the display density by 2 for diagonals over 9 inches and by 1.5 over 6 inches.
	 * For 1600x2560 at 320 dpi and density 2, the diagonal is sqrt(9113600) / 320 ≈ 9.43, giving
	 * scale 4. For 1080x1920 at 480 dpi and density 3, the diagonal is ≈ 4.59 and scale stays 3.
	 */
	public void setScale() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Screen diagonal in inches
		double val = Math.sqrt(metrics.widthPixels * metrics.widthPixels
				+ metrics.heightPixels * metrics.heightPixels) / metrics.densityDpi;
		scale = metrics.density;
		if (val > 9.00) {
			scale *= 2;
		} else if (val > 6.00) {
			scale *= 1.5;
		}
		MARGIN = metrics.widthPixels / 10 - 10;
	}

	Bitmap startBitmap;

	boolean firstInit = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Setup waits for first focus because eraserView's width and height are used below and are
		// only known after layout. firstInit keeps it from running again on later focus changes.
		if (firstInit) {
			setScale();
			firstInit = false;
			if (allPath == null) {
				allPath = this.getIntent().getStringArrayExtra("all_path");
			}
			// Requests a size of 125 * scale rounded: with scale 3 that is (int)(375 + 0.5) = 375
			// for both dimensions.
			startBitmap = ImageHelper.decodeSampledBitmapFromResource(allPath[0], (int) (125 * this.scale + 0.5f),
					(int) (125 * this.scale + 0.5f));
			if (startBitmap != null) {
				// The helper's result is checked for null again, since a null here skips all
				// setup.
				startBitmap = ExifUtil.rotateBitmap(this.getApplicationContext(), allPath[0], startBitmap);

				if (startBitmap != null) {
					int originalWidth = startBitmap.getWidth();
					int originalHeight = startBitmap.getHeight();

					int mContainerHeight = eraserView.getHeight();
					int mContainerWidth = eraserView.getWidth();

					// This local scale shadows the field. It fits the bitmap inside the view by
					// its tighter side. Example: a 375x250 bitmap (ratio 1.5) in a 1000x1200 view
					// (ratio 0.83) is relatively wider, so scale = 1000 / 375 ≈ 2.667 and the
					// result is 1000x666.
					float scale = 0;
					float originalRatio = (float) originalWidth / originalHeight;
					float mContainerRatio = (float) mContainerWidth / mContainerHeight;
					if (originalRatio > mContainerRatio) {
						scale = (float) mContainerWidth / originalWidth;
					} else {
						scale = (float) mContainerHeight / originalHeight;
					}

					startBitmap = Bitmap.createScaledBitmap(startBitmap, (int) (originalWidth * scale),
							(int) (originalHeight * scale), true);

					// The view and its background get identical centered size rules, so the
					// background lies exactly under the scaled image.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (originalWidth * scale),
							(int) (originalHeight * scale));
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					eraserView.setLayoutParams(layoutParams);
					eraserBackground.setLayoutParams(layoutParams);

					// Fills the view's working fields from startBitmap: a mutable copy, an
					// ARGB_4444 bitmap of equal size wrapped by canvas c, and an ARGB_8888
					// colorFlood bitmap cleared to fully transparent.
					eraserView.tmpBitmap = startBitmap.copy(startBitmap.getConfig(), true);
					eraserView.bmpForCanvas = Bitmap.createBitmap(startBitmap.getWidth(), startBitmap.getHeight(), Bitmap.Config.ARGB_4444);
					eraserView.c = new Canvas(eraserView.bmpForCanvas);
					eraserView.startBitmap = startBitmap;
					eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);
					eraserView.colorFlood = Bitmap.createBitmap(startBitmap.getWidth(), startBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					eraserView.colorFlood.eraseColor(0x00000000);
					// Draws everything once and shows the erase button as the selected tool.
					refreshEraserIfExist(null);
					erase.setBackgroundResource(getResources()
							.getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
					reverseErase.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}
	}

	/**
	 * Reapply the stroke width and redraw the eraser view.
	 */

	public void refreshEraserIfExist(View view) {
		// Sets drawAll and reapplies the current global stroke width before forcing a redraw.
		eraserView.drawAll = true;
		if (!eraserView.eraser) {
			eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);
		} else {
			eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);
		}

		selectDrawOrErase();
		eraserView.invalidate();
	}

	private void selectDrawOrErase() {
	}

	/**
	 * Set up the width and offset seek bars.
	 */
	private void setSeekBars() {
		// Both bars span 0-100. Offset starts at 50, which the formula below maps to zero offset.
		widthSeekBar.setMax(100);
		offsetSeekBar.setMax(100);
		offsetSeekBar.setProgress(offsetSeekBar.getMax() / 2);
		widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The raw progress, 0 to 100, is the width. It is stored globally, and
				// onWindowFocusChanged and refreshEraserIfExist read it back.
				TelmeLix.CURRENT_BGD_ERASE_STROKE = progress;
				eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);
				eraserView.invalidate();
			}
		});

		offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Offset = (progress - 50) * 4 * eraserView.scale, truncated to int. Example:
				// progress 75 with view scale 2 gives 25 * 4 * 2 = 200; progress 0 gives -400.
				TelmeLix.BGD_ERASER_OFFSET = (int) (((offsetSeekBar.getProgress() - (offsetSeekBar.getMax() / 2)) * 4)
						* eraserView.scale);
				eraserView.OFFSET = TelmeLix.BGD_ERASER_OFFSET;
				eraserView.invalidate();
			}
		});
	}

	/**
	 * Left position of the view relative to the root view.
	 */

	private int getRelativeLeft(View myView) {
		// Adds each ancestor's left until the parent is the root view. A view at left 10 inside a
		// parent at left 20 whose parent is the root returns 30. getRelativeTop does the same with
		// tops.
		if (myView.getParent() == myView.getRootView()) {
			return myView.getLeft();
		} else {
			return myView.getLeft() + getRelativeLeft((View) myView.getParent());
		}

	}

	private int getRelativeTop(View myView) {
		if (myView.getParent() == myView.getRootView()) {
			return myView.getTop();
		} else {
			return myView.getTop() + getRelativeTop((View) myView.getParent());
		}

	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tool case highlights its own button with sub_footer_btn_selected and clears the
			// other three to transparent. Choosing a fill mode turns off circle drawing; erase and
			// reverse erase turn it back on.
			switch (v.getId()) {
			case R.id.erase:
				eraserView.setDraw();
				erase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
				reverseErase.setBackgroundColor(Color.TRANSPARENT);
				floodFill.setBackgroundColor(Color.TRANSPARENT);
				colorFill.setBackgroundColor(Color.TRANSPARENT);
				eraserView.floodFill = false;
				eraserView.colorFill = false;
				eraserView.enableDrawCircles = true;
				break;
			case R.id.reverseErase:
				eraserView.setErase();
				reverseErase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable",
						getPackageName()));
				erase.setBackgroundColor(Color.TRANSPARENT);
				floodFill.setBackgroundColor(Color.TRANSPARENT);
				colorFill.setBackgroundColor(Color.TRANSPARENT);
				eraserView.floodFill = false;
				eraserView.colorFill = false;
				eraserView.enableDrawCircles = true;
				break;
			case R.id.floodFill:
				eraserView.floodFill = true;
				eraserView.colorFill = false;
				floodFill.setBackgroundResource(getResources()
						.getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
				erase.setBackgroundColor(Color.TRANSPARENT);
				reverseErase.setBackgroundColor(Color.TRANSPARENT);
				colorFill.setBackgroundColor(Color.TRANSPARENT);
				eraserView.enableDrawCircles = false;
				break;
			case R.id.colorFill:
				eraserView.floodFill = false;
				eraserView.colorFill = true;
				colorFill.setBackgroundResource(getResources()
						.getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
				erase.setBackgroundColor(Color.TRANSPARENT);
				reverseErase.setBackgroundColor(Color.TRANSPARENT);
				floodFill.setBackgroundColor(Color.TRANSPARENT);
				eraserView.enableDrawCircles = false;
				break;
			case R.id.undo:
				// Pops the newest entry, asks the view to undo that kind of action, and moves the
				// entry to the redo stack.
				if (undoComponents.size() > 0) {
					UndoRedoComponent component = undoComponents.remove(undoComponents.size() - 1);
					switch (component.type) {
					case UndoRedoComponent.PATH:
						eraserView.onClickUndo();
						break;
					case UndoRedoComponent.FLOOD:
						eraserView.requestUndoFloodFill();
						break;
					case UndoRedoComponent.COLOR:
						eraserView.requestUndoColorFill();
						break;
					}
					redoComponents.add(component);
					redo.setAlpha(1f);
					if (undoComponents.size() == 0) {
						undo.setAlpha(0.5f);
					}
				}
				break;

			case R.id.redo:

				if (redoComponents.size() > 0) {
					UndoRedoComponent component = redoComponents.remove(redoComponents.size() - 1);
					// A redone fill is pushed back onto the undo stack by successFlood or
					// successColorFill, which also empty the redo stack: the rest is kept aside.
					ArrayList<UndoRedoComponent> left = new ArrayList<UndoRedoComponent>(redoComponents);
					switch (component.type) {
					case UndoRedoComponent.PATH:
						// A stroke redo is pushed straight back onto the undo stack here. Fill
						// redos instead come back through successFlood or successColorFill.
						eraserView.onClickRedo();
						undoComponents.add(component);
						break;
					case UndoRedoComponent.FLOOD:
						eraserView.requestRedoFloodFill();
						break;
					case UndoRedoComponent.COLOR:
						eraserView.requestRedoColorFill();
						break;
					}
					// Replacing the list instead of clearing it keeps the remaining redo entries,
					// even if a fill callback emptied redoComponents during the switch.
					redoComponents = left;
					undo.setAlpha(1f);
					redo.setAlpha(redoComponents.size() == 0 ? 0.5f : 1f);
				}
				break;
			}
		}
	};
	/**
	 * Both lists are used as stacks with the newest action last. Entries hold only the action
	 * kind; the pixel data for undoing lives in EraserView.
	 */
	public ArrayList<UndoRedoComponent> undoComponents = new ArrayList<UndoRedoComponent>();
	public ArrayList<UndoRedoComponent> redoComponents = new ArrayList<UndoRedoComponent>();

	/**
	 * Inner class whose type field takes one of the three constants below and selects which
	 * EraserView undo or redo call runs.
	 */
	public class UndoRedoComponent {
		public static final int PATH = 0;
		public static final int FLOOD = 1;
		public static final int COLOR = 2;

		public UndoRedoComponent(int type) {
			this.type = type;
		}

		public int type;
	}

	@Override
	public void touchStart(float x, float y) {
		// A new stroke discards any redo history.
		redoComponents.clear();
	}

	@Override
	public void touchUp() {
		// Each completed stroke adds one PATH entry and leaves nothing to redo.
		undoComponents.add(new UndoRedoComponent(UndoRedoComponent.PATH));
		undo.setAlpha(1f);
		redoComponents.clear();
		redo.setAlpha(0.5f);
	}

	@Override
	public void successFlood(boolean undo) {
		// The callback is also called when a fill is undone, with true: that must not add a new
		// history entry. A redone fill passes false and is entered again.
		if (!undo) {
			undoComponents.add(new UndoRedoComponent(UndoRedoComponent.FLOOD));
			this.undo.setAlpha(1f);
			redoComponents.clear();
			redo.setAlpha(0.5f);
		}
	}

	@Override
	public void successColorFill(boolean undo) {
		// Same rule as successFlood, applied to color fills with a COLOR entry.
		if (!undo) {
			undoComponents.add(new UndoRedoComponent(UndoRedoComponent.COLOR));
			this.undo.setAlpha(1f);
			redoComponents.clear();
			redo.setAlpha(0.5f);
		}
	}

	/**
	 * Captures the view through its drawing cache and returns a copy of it. The view's cache flag
	 * and background color are saved first and restored after, with a cache background of 0 used
	 * during the capture.
	 */
	private Bitmap getViewBitmap(View view) {
		// Before we take the screenshot, remove focus from any views, and don't
		// save the current state
		view.clearFocus();

		// Clear the pressed state
		view.setPressed(false);

		// Save whether the view refused drawing cache before
		boolean willNotCacheWasSetBefore = view.willNotCacheDrawing();
		// Allow the drawing cache
		view.setWillNotCacheDrawing(false);

		// Save the current drawing cache background color
		int drawingCacheBackgroundColor = view.getDrawingCacheBackgroundColor();

		view.setDrawingCacheBackgroundColor(0);

		// Make sure we clean up anything that was in the drawing cache
		// previously
		if (drawingCacheBackgroundColor != 0) {
			// A non-zero previous background color may be baked into an existing cache, so that
			// cache is destroyed before rebuilding.
			view.destroyDrawingCache();
		}

		// Create a new cache bitmap and draw the view's contents into it
		view.buildDrawingCache();
		Bitmap cacheBitmap = view.getDrawingCache();
		// No bitmap could be built; the caller receives null.
		if (cacheBitmap == null) {
			return null;
		}

		// Create our copy and destroy the cache bitmap
		Bitmap toReturnBmp = Bitmap.createBitmap(cacheBitmap);
		view.destroyDrawingCache();

		// Restore the previous drawing cache settings
		view.setWillNotCacheDrawing(willNotCacheWasSetBefore);
		view.setDrawingCacheBackgroundColor(drawingCacheBackgroundColor);
		return toReturnBmp;
	}

	/**
	 * Guards stopSelf so the bitmaps are recycled only once.
	 */
	protected boolean memoryClean = false;

	@Override
	protected void onStop() {
		// Resources are released only when the activity is finishing; a stop caused by leaving the
		// screen keeps the bitmaps so editing can resume.
		if (isFinishing()) {
			stopSelf();
		}
		super.onStop();
	}

	protected void stopSelf() {
		if (!memoryClean) {
			if (startBitmap != null) {
				// Recycled and nulled here; eraserView.onStop is then called to handle the view's
				// own bitmaps.
				startBitmap.recycle();
				startBitmap = null;
				startBitmap = null;
			}
			if (eraserView != null) {
				eraserView.onStop();
			}
			memoryClean = true;
		}
	}

	@Override
	public void startInterstitialAvaiableForActionID(String actionID) {
		super.startInterstitialAvaiableForActionID(actionID);
		CMSMain.showStartInterstitialForActionID(this, actionID);
	}

}
