/*
 * Shows a full-screen grid from which the user picks a background, either a plain color (palette
 * tab, 6 columns) or a texture image (pattern tab, 4 columns), with native ads placed as
 * full-width rows. The grid contents are loaded off the UI thread by InitTask, which is started on
 * the first window focus, on each tab switch and on restart. onStop detaches the adapter and
 * recycles its bitmaps, so a reload is needed before the grid can be shown again. A pick is
 * written either into the editor or into the static EraserController fields, and then the activity
 * finishes with RESULT_OK.
 */
package com.telmeLix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmeLix.adapters.CollageDialogAdapter;
import com.telmeLix.customComponents.CollageBackgroundDialog;
import com.telmeLix.customComponents.CustomDialog;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.eraser.EraserController;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DialogActivity extends CMSActivity {
   /**
    * Static, so it is shared by every instance; it holds the adapter position of the last pick and
    * stays -1 until something is picked.
    */
   static int lastPosition = -1;
   /**
    * Read from the "type" intent extra (0 if absent) and passed to the adapter and to
    * Resources.getSourcePhotos to choose which set of items is listed.
    */
   int type;
   RecyclerView gridDialog;
   CollageDialogAdapter adapter;
   RelativeLayout head;
   Context mContext;
   ArrayList<Bitmap> bitmaps;
   LinearLayout bottomContainer;
   ImageView paletteButton, patternButton, backButton, cancelButton;
   LinearLayout paletteLayout, patternLayout;
   public ImageView progressBar;
   /**
    * isPalleteSelected chooses colors (true) or textures (false); isFirstLoad lets only the first
    * focus change start a load; init clears enableBottomButtons after one use.
    */
   boolean enableBottomButtons, isPalleteSelected, isFirstLoad;
   /**
    * ID-ja-evi resursa
    */
   public ArrayList<Integer> resources;
   /**
    * Lista imena resursa
    */
   public ArrayList<String> names;
   private ImageLoader imageLoader;
   EditorActivity editorActivity;
   CollageBackgroundDialog.DialogInterface mDialogInterface;
   GridLayoutManager mGridLayoutManager;
   /**
    * Ads given to the adapter; null until nativeAvaiableForActionID delivers some, and replaced
    * each time it does.
    */
   public ArrayList<CMSAd> mynativeAds;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The no-title feature must be requested before setContentView, which is why it comes first.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setContentView(R.layout.custom_dialog);
      progressBar = (ImageView) findViewById(R.id.progressBar);
      Intent intent = getIntent();
      if (intent != null) {
         type = intent.getIntExtra("type", 0);
      }
      TelmeLix.isDialogUp = true;
      mContext = this;
      editorActivity = null;
      isFirstLoad = true;
      enableBottomButtons = true;
      // EraserController.CURRENT_BGD_SELECTED is set to 1 when a texture was picked and to 0 when
      // a color was picked, so the dialog opens on the tab the eraser used last.
      isPalleteSelected = EraserController.CURRENT_BGD_SELECTED != 1;
      // init depends on type and isPalleteSelected, so both must be set before this call.
      init();
      darkSoftKey();
      // Semi-transparent black behind the dialog, so the screen underneath shows through dimmed.
      if (findViewById(R.id.root) != null)
         findViewById(R.id.root).setBackgroundColor(Color.parseColor("#AA000000"));
   }


   public void darkSoftKey() {
      // SYSTEM_UI_FLAG_LOW_PROFILE only exists from API 14, so older devices skip dimming the
      // navigation keys.
      if (android.os.Build.VERSION.SDK_INT > 13) {
         View decorView = getWindow().getDecorView();
         int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
         decorView.setSystemUiVisibility(uiOptions);
      }
   }


   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      // Heights are zero until the first layout pass, so padding and the first load wait for
      // window focus; e.g. a 1000 px header gives a top padding of (int)(1000 * 0.092) = 92 px,
      // and the bottom padding equals the tab bar height so the last row is not hidden under it.
      if (isFirstLoad) {
         int padding = (int) (head.getHeight() * 0.092f);
         gridDialog.setPadding(0, padding, 0, paletteLayout.getHeight());
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
         else
            new InitTask().execute((Boolean[]) null);
         isFirstLoad = false;
      }
      super.onWindowFocusChanged(hasFocus);
   }

   /**
    * Replaces the ads in the adapter, has it recompute its item types and then redraws; if the
    * adapter does not exist yet, the ads are only stored.
    */
   public void refreshNativeElements(ArrayList<CMSAd> mynativeAds) {
      this.mynativeAds = mynativeAds;
      if (adapter != null) {
         adapter.nativeAds = mynativeAds;
         adapter.getItemsTypes();
         adapter.notifyDataSetChanged();
      }

   }

   private void setSpanSizeLookup() {
      if (mGridLayoutManager != null)
         mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
               if (adapter != null) {
                  // With no ads every cell takes one span, so the grid is a plain table.
                  if (adapter.nativeAds != null && adapter.nativeAds.size() > 0) {
                     // Position 0 is never widened, although the formula below would not select it
                     // anyway.
                     if (position == 0) {
                        return 1;
                     }

                     // gridSize is three rows' worth of cells: 12 with 4 columns, 18 with 6.
                     int gridSize = mGridLayoutManager.getSpanCount() * 3;
                     boolean changeSize = checkIfElementIsNative(position, gridSize);
                     if (changeSize) {
                        Log.i("TAGG", "" + position);
                        return mGridLayoutManager.getSpanCount();
                     }
                     return 1;
                  }
               }
               return 1;
            }
         });
   }

   /**
    * True at every (gridSize + 1)th position, counting from one; with 4 columns gridSize is 12, so
    * positions 12, 25 and 38 span the whole row; with 6 columns positions 18 and 37 do.
    */
   private boolean checkIfElementIsNative(int position, int gridSize) {
      return (position + 1) % (gridSize + 1) == 0;
   }

   private void init() {
      gridDialog = (RecyclerView) findViewById(R.id.dialogGridView);
      // The layout manager and span lookup set here are replaced again in InitTask.onPreExecute;
      // CustomDialog.numOfColumns is kept equal to the span count.
      if (isPalleteSelected) {
         mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 6);
         setSpanSizeLookup();
         gridDialog.setLayoutManager(mGridLayoutManager);
         CustomDialog.numOfColumns = 6;
      } else {
         mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
         setSpanSizeLookup();
         gridDialog.setLayoutManager(mGridLayoutManager);
         CustomDialog.numOfColumns = 4;
      }
      // mynativeAds is usually still null here, because ads arrive later through
      // nativeAvaiableForActionID and refreshNativeElements.
      adapter = new CollageDialogAdapter(mContext, type, true, mynativeAds, mCustomDialogInterface);
      gridDialog.setAdapter(adapter);
      head = (RelativeLayout) findViewById(R.id.head);
      bottomContainer = (LinearLayout) findViewById(R.id.bottomContainer);
      paletteLayout = (LinearLayout) findViewById(R.id.palleteLayout);
      // Drawables are looked up by name through getIdentifier rather than through R fields.
      paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
      patternLayout = (LinearLayout) findViewById(R.id.patternLayout);
      patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));
      paletteButton = (ImageView) findViewById(R.id.palleteButton);
      paletteButton.setBackgroundResource(mContext.getResources().getIdentifier("text_color_tab", "drawable", mContext.getPackageName()));
      paletteLayout.setOnClickListener(buttonClickListener);
      patternButton = (ImageView) findViewById(R.id.patternButton);
      patternButton.setBackgroundResource(mContext.getResources().getIdentifier("pattern_tab", "drawable", mContext.getPackageName()));
      patternLayout.setOnClickListener(buttonClickListener);
      backButton = (ImageView) head.findViewById(R.id.backButton);
      backButton.setOnClickListener(buttonClickListener);
      cancelButton = (ImageView) head.findViewById(R.id.cancelButton);
      cancelButton.setOnClickListener(buttonClickListener);

      // The tab bar is shown only if at least one drawable named with the "frame_texture_" prefix
      // exists; otherwise the whole bottom container is hidden and only the grid remains.
      if (enableBottomButtons) {
         listRaw("frame_texture_");
         if (resources.size() == 0) {
            bottomContainer.setVisibility(View.GONE);
         } else {
            if (isPalleteSelected) {
               // The active tab is marked by a transparent background, while the inactive tab
               // keeps its button drawable.
               paletteLayout.setBackgroundColor(Color.TRANSPARENT);                                                                                           //enabling my button pressed state on right
               patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));
            } else {
               patternLayout.setBackgroundColor(Color.TRANSPARENT);
               paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
            }
            bottomContainer.setVisibility(View.VISIBLE);
            paletteButton.setVisibility(View.VISIBLE);
            patternButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            enableBottomButtons = false;
         }
         enableBottomButtons = false;
      }

   }

   /**
    * Puni sva pretodna polja sa trazenim parametrom loadovano retkursom
    */
   public void listRaw(String like) {

      // Scans every field of R.drawable by reflection and keeps those whose name starts with the
      // prefix, filling names and resources in matching order; Class.getFields gives no guaranteed
      // order, and an unmatched prefix leaves both lists empty.
      Field[] list = R.drawable.class.getFields();
      resources = new ArrayList<Integer>();
      names = new ArrayList<String>();
      for (Field field : list) {
         if (field.getName().startsWith(like)) {
            list[0].getGenericType().toString();
            int resImg = mContext.getResources().getIdentifier(field.getName(), "drawable", mContext.getPackageName());
            names.add(field.getName());
            resources.add(resImg);
         }
      }
   }

   /**
    * OnDismiss listener used for notifying the user.
    */
   public interface DialogInterface {
      /**
       * Method that is called to notify the user that the dialog has been dismissed.
       *
       * @return true if dialog can be dismissed, false otherwise.
       */
      public boolean onDismiss();

   }

   @Override
   public void onStop() {
      TelmeLix.isDialogUp = false;
      TelmeLix.isDialogFrameUp = false;
      // Only calls back to the editor when it was launched from there in sticker mode and no
      // stickers are present.
      if (editorActivity != null && EditorActivity.currentMainType == TelmeLix.STICKERS && TelmeLix.NUM_OF_STICKERS == 0 && TelmeLix.NUM_OF_STICKERS == 0)
         editorActivity.solveMissingStickersTextOrPhotos();
      // The adapter is detached before its bitmaps are recycled, so the grid cannot draw a
      // recycled bitmap.
      gridDialog.setAdapter(null);
      if (adapter.bitmapArray != null) {
         for (int i = 0; i < adapter.bitmapArray.size(); i++) {
            if (adapter.bitmapArray.get(i) != null) {
               adapter.bitmapArray.get(i).recycle();
               adapter.bitmapArray.set(i, null);
            }
         }
      }
      // Each item's objectValue is dropped before the list is cleared, so nothing the items point
      // to stays reachable.
      if (adapter.data != null) {
         for (int i = 0; i < adapter.data.size(); i++) {
            if (adapter.data.get(i) != null) {
               adapter.data.get(i).objectValue = null;
               adapter.data.set(i, null);
            }
         }
         adapter.data.clear();
      }

      super.onStop();
   }

   /** What onStop released is loaded again when the dialog comes back. */
   @Override
   protected void onRestart() {
      super.onRestart();
      new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
   }

   private View.OnClickListener buttonClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {

         // Back and cancel close the dialog without setResult, so the caller gets the default
         // canceled result.
         if (v.getId() == R.id.backButton || v.getId() == R.id.cancelButton) {
            finish();
         } else if (v.getId() == R.id.palleteLayout && !inNewThread) {
            gridDialog.setVisibility(View.GONE);
            paletteLayout.setBackgroundColor(Color.TRANSPARENT);                                                                                           //enabling my button pressed state on right
            patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));
            isPalleteSelected = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
               new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
            else
               new InitTask().execute((Boolean[]) null);
         } else if (v.getId() == R.id.patternLayout && !inNewThread) {
            gridDialog.setVisibility(View.GONE);
            patternLayout.setBackgroundColor(Color.TRANSPARENT);
            paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
            isPalleteSelected = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
               new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
            else
               new InitTask().execute((Boolean[]) null);
         }

      }
   };

   public boolean isSelected = false;


   /**
    * Handles a pick: it records the position, stores the color or texture either in the editor
    * (when editorActivity is set) or in the EraserController statics, then finishes with
    * RESULT_OK.
    */
   CollageDialogAdapter.CustomDialogInterface mCustomDialogInterface = new CollageDialogAdapter.CustomDialogInterface() {
      @Override
      public boolean onClick(CustomGridInfo item, int position) {
         lastPosition = position;
         isSelected = true;
         if (isPalleteSelected) {
            if (editorActivity != null) {
               EditorActivity.centerContainer.setBackgroundColor(item.color);
               editorActivity.isBackgroundChanged = true;
               TelmeLix.CURRENT_BACKGROUND = item.color;
               // The chosen color is saved as a decimal string under "BackGroundkey"; e.g. opaque
               // black 0xFF000000 is saved as "-16777216".
               PreferencesManager.getInstance(getApplicationContext()).setStringValue("BackGroundkey", String.valueOf(TelmeLix.CURRENT_BACKGROUND));
               ((CollageEditorActivity) editorActivity).makeFrame();
               TelmeLix.IS_COLLAGE_TEXTURE_SELECT = false;
            } else {
               // 0 marks a color and 1 a texture for the eraser; onCreate reads this value to
               // choose the opening tab.
               EraserController.CURRENT_BGD_SELECTED = 0;
               EraserController.CURRENT_BACKGROUND = item.color;
            }
         } else {
            if (editorActivity != null) {
               ((CollageEditorActivity) editorActivity).makeFrame(item.resource);
               TelmeLix.CURRENT_COLLAGE_TEXTURE = item.resource;
               TelmeLix.IS_COLLAGE_TEXTURE_SELECT = true;
            } else {
               EraserController.CURRENT_BGD_SELECTED = 1;
               EraserController.CURRENT_ERASER_TEXTURE = item.resource;
            }
         }
         setResult(RESULT_OK);
         finish();
         return true;
      }
   };

   /**
    * onPreExecute runs on the UI thread and sets the busy flag, the spinner and a layout manager
    * for the current tab; doInBackground loads the items, plus bitmaps for textures only;
    * onPostExecute swaps the results into the adapter and shows the grid.
    */
   public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {

      ArrayList<CustomGridInfo> data;
      GPUImage gpuImage;
      Bitmap scaledBitmap;

      @Override
      protected void onProgressUpdate(Integer... values) {
         super.onProgressUpdate(values);
      }

      @Override
      protected void onPreExecute() {
         inNewThread = true;
         progressBar.setVisibility(View.VISIBLE);
         Animation rotateImage = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_picture);
         // The rotation animation is limited to 200 repeats and is cleared in onPostExecute.
         rotateImage.setRepeatCount(200);
         progressBar.startAnimation(rotateImage);

         // The layout manager is rebuilt because the tab may have changed since the last load: 4
         // columns for textures, 6 for colors.
         if (!isPalleteSelected) {
            mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
            setSpanSizeLookup();
            gridDialog.setLayoutManager(mGridLayoutManager);
            CustomDialog.numOfColumns = 4;
         } else {
            mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 6);
            setSpanSizeLookup();
            gridDialog.setLayoutManager(mGridLayoutManager);
            CustomDialog.numOfColumns = 6;
         }

         super.onPreExecute();
      }

      @Override
      protected Boolean doInBackground(Boolean... params) {
         Resources resources = new Resources();
         data = resources.getSourcePhotos(type, getApplicationContext(), isPalleteSelected);
         // Colors need no images, so bitmaps are only built for the pattern tab.
         if (!isPalleteSelected) {
            bitmaps = resources.populateBitmapArrayByTypeForAdapter(data, type, gpuImage);
         }
         return true;
      }

      @Override
      protected void onPostExecute(Boolean success) {
         // The adapter's contents are replaced here on the UI thread, where the grid binds from
         // them and native ads arrive.
         adapter.myType = type;
         adapter.isPalleteSelected = isPalleteSelected;
         // If swapping the data throws, the error is only logged; the spinner is still hidden and
         // the grid shown.
         try {
            adapter.data.clear();
            adapter.clearBitmapArray();
            adapter.bitmapArray = bitmaps;
            adapter.setData(data);
         } catch (Exception e) {
            e.printStackTrace();
         }
         progressBar.setVisibility(View.GONE);
         progressBar.clearAnimation();
         if (scaledBitmap != null) {
            scaledBitmap.recycle();
         }
         scaledBitmap = null;
         gridDialog.setVisibility(View.VISIBLE);
         // Clearing the flag here lets tab clicks start a new load again.
         inNewThread = false;
         // The adapter is attached again because onStop set it to null.
         gridDialog.setAdapter(adapter);
         gridDialog.invalidate();
      }

      @Override
      protected void onCancelled() {
         // Cancellation only hides the spinner; the grid visibility and the inNewThread flag are
         // left as they were.
         progressBar.setVisibility(View.GONE);
      }

      /**
       * Scales x and y separately to the exact target size, so the aspect ratio is not kept; e.g.
       * 200x100 to 100x100 gives scales of 0.5 and 1.0. The input bitmap is recycled, so the
       * caller must not use it afterwards.
       */
      public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
         int width = bm.getWidth();
         int height = bm.getHeight();
         float scaleWidth = ((float) newWidth) / width;
         float scaleHeight = ((float) newHeight) / height;
         Matrix matrix = new Matrix();
         matrix.postScale(scaleWidth, scaleHeight);
         Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
         bm.recycle();
         return resizedBitmap;
      }
   }


   /**
    * True from onPreExecute until onPostExecute of InitTask.
    */
   public boolean inNewThread = false;

   //region CMS
   @Override
   public void nativeAvaiableForActionID(String actionID) {
      // Only the action ID from the cms_native string resource updates the ads; other IDs are
      // ignored.
      if (actionID.equalsIgnoreCase(getString(R.string.cms_native))) {
         mynativeAds = CMSMain.getNativeAdsForActionID(this, actionID);

         if (mynativeAds != null) {

            // The app-wide ad list is replaced with a copy of the new ads, so other screens can
            // use them.
            TelmeLix.getInstance().mynativeAds.clear();
            TelmeLix.getInstance().mynativeAds.addAll(mynativeAds);

            // The grid is only redrawn when the adapter exists and the device is online.
            if (adapter != null && UIApplication.isOnline(getApplicationContext())) {
               refreshNativeElements(mynativeAds);
            }

         }
      }
   }
   //endregion

   @Override
   public void startInterstitialAvaiableForActionID(String actionID) {
      super.startInterstitialAvaiableForActionID(actionID);
      // After the base handling, the start interstitial for this action ID is shown.
      CMSMain.showStartInterstitialForActionID(this, actionID);
   }

}
