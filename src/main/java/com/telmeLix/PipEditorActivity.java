/*
 * Runs a picture-in-picture editor: a background area fills the canvas and a foreground area sits
 * inside a frame built from numbered "pip_N" shape and "pip_N_mask" mask drawables. onCreate
 * counts the frames by reflection, and firstInitWindow picks the first complete frame, measures
 * its mask borders with PiPController, and pads the masked layout and sizes the foreground area to
 * match. Taps go through clickedOnSomethingElse: previous and next move TelmeLix.CURRENT_PIP and
 * run ChangeTask, and the change buttons open a gallery whose single pick comes back through
 * onActivityResult. setImageWithFilter filters the background or foreground image, depending on
 * WHAT_IS_SELECTED, from a kept base bitmap rather than from the last result.
 */
package com.telmeLix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.galleries.PipGallery;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageBoxBlurFilter;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.mirror.MaskableFrameLayout;
import com.telmeLix.helpers.pip.PiPController;
import com.telmeLix.helpers.pip.PipAreaView;
import com.telmeLix.models.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

public class PipEditorActivity extends EditorActivity {
    /**
     * Full-canvas area, marked as the background view in firstInitWindow before it is initialised.
     */
    public PipAreaView backgroundPip;
    /**
     * Foreground area, kept GONE from initView until firstInitWindow has sized it to the mask's
     * inner rectangle.
     */
    public PipAreaView pip;
    public RelativeLayout pipContainer;
    MaskableFrameLayout maskableMask;
    /**
     * Image paths used to initialise both areas; ChangeTask re-initialises the foreground from
     * this list, so a new foreground pick replaces its contents.
     */
    ArrayList<String> imagesPath = new ArrayList<String>();
    /**
     * Set when a new background photo arrives, so the next background filter stores its filtered
     * output as the base bitmap; setImageWithFilter clears it after one use.
     */
    boolean newBackgroundImage = false;
    ImageView topImage, pipOption1, pipOption2, pipOption3;
    PiPController piPController;
    /**
     * Set for the whole life of a ChangeTask so changePip starts no second task while one is
     * running.
     */
    boolean changeInProgress = false;
    /**
     * Canvas size in pixels, read from centerContainer's layout params and handed to
     * PiPController.
     */
    int width, height;
    /**
     * Drawable ids whose field names start with the listRaw prefix, in the same order as names.
     */
    public ArrayList<Integer> resources;
    public ArrayList<String> names;
    /**
     * Number of frames, taken as half the "pip_" drawables because each frame has a shape and a
     * mask; 8 matching fields give 4 frames.
     */
    public int numberOfPip;
    LinearLayout pipLayout;


    /**
     * ImageLoader options for the frame's shape image: the "no_picture" drawable on an empty URI
     * or a failure, memory caching, and RGB_565 bitmaps at half the bytes per pixel of ARGB_8888.
     */
    DisplayImageOptions defaultOptions;
    /**
     * Filter position last applied to the background image, or -1 when none; static, so initView
     * resets it for each new editor.
     */
    public static int filterPosition = -1;
    /**
     * Last filter applied to the foreground image, or null; static, and cleared in initView and
     * when a new foreground photo is picked.
     */
    public static GPUImageFilter pip_filter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resolved by name at run time; if the drawable is missing the id is 0.
        int defImgRID = getResources().getIdentifier("no_picture", "drawable", getPackageName());

        // displayLayout and defaultOptions are assigned before super.onCreate, so the base setup
        // runs with them already in place.
        displayLayout = R.layout.activity_pip_editor;

        defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defImgRID)
                .showImageOnFail(defImgRID)
                .cacheInMemory(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        super.onCreate(savedInstanceState);

        // Must run before numberOfPip is read, because it rebuilds resources from the "pip_"
        // drawables.
        listRaw("pip_", getApplicationContext());
        numberOfPip = resources.size() / 2;

        // daj na prikaz PIP

        populatePip();


    }


    /**
     * Collects every R.drawable field whose name starts with prefix, by reflection, and fills
     * names and resources as parallel lists. Both lists are replaced by new ones on each call, so
     * repeated calls do not pile up entries. With no match both lists end up empty and numberOfPip
     * becomes 0.
     */
    public void listRaw(String prefix, Context c) {
        Field[] ID_Fields = R.drawable.class.getFields();
        if (resources != null)
            resources.clear();
        resources = new ArrayList<Integer>();
        if (names != null)
            names.clear();
        names = new ArrayList<String>();
        for (Field f : ID_Fields) {
            if (f.getName().startsWith(prefix)) {
                ID_Fields[0].getGenericType().toString();
                // Looks the id up again by field name through the given Context, so the ids come
                // from that context's package.
                int resImg = c.getResources().getIdentifier(f.getName(), "drawable", c.getPackageName());
                names.add(f.getName());
                resources.add(resImg);
            }
        }
    }

    public void initView() {
        pipContainer = (RelativeLayout) findViewById(R.id.pipContainer);
        backgroundPip = (PipAreaView) findViewById(R.id.backgroundPip);
        backgroundPip.setEditorActivity(this);

        pip = (PipAreaView) findViewById(R.id.pip);
        pip.setVisibility(View.GONE);

        maskableMask = (MaskableFrameLayout) findViewById(R.id.maskableMask);
        topImage = (ImageView) findViewById(R.id.topImage);

        pipLayout = (LinearLayout) findViewById(R.id.pipLayout);
        pipOption1 = (ImageView) findViewById(R.id.pipOption1);
        pipOption1.setOnClickListener(pipClickListener);
        pipOption2 = (ImageView) findViewById(R.id.pipOption2);
        pipOption2.setOnClickListener(pipClickListener);
        pipOption3 = (ImageView) findViewById(R.id.pipOption3);
        pipOption3.setOnClickListener(pipClickListener);

        // The filter statics outlive this activity, so they are reset here; otherwise a new editor
        // would show the previous session's filter state.
        pip_filter = null;
        filterPosition = -1;
        super.initView();
    }

    View.OnClickListener pipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            populatePipOptions(v);
        }
    };

    /**
     * Highlights the tapped PIP option and refills the tool slots for it. It first resets all
     * three option icons to unselected, so only the tapped one keeps its "_sel" icon. Option 1
     * shows previous, next and edit across three slots. Options 2 and 3 show filter and edit in
     * two slots and hide the third. Each case updates WHAT_IS_SELECTED and notifies the base
     * class.
     */
    public void populatePipOptions(View v) {
        pipOption1.setImageResource(getResources().getIdentifier("icon_picture_in_picture", "drawable", getPackageName()));
        pipOption2.setImageResource(getResources().getIdentifier("icon_picture_in_picture2", "drawable", getPackageName()));
        pipOption3.setImageResource(getResources().getIdentifier("icon_picture_in_picture3", "drawable", getPackageName()));
        switch (v.getId()) {
            case R.id.pipOption1:
                // Opens the frame dialog only when frame choosing was already selected, so a
                // second tap on option 1 brings up the chooser.
                if (WHAT_IS_SELECTED == TelmeLix.PIP_CHOSE) {
                    openDialog(TelmeLix.PIP_CHOSE, false);
                }
                pipOption1.setImageResource(getResources().getIdentifier("icon_picture_in_picture_sel", "drawable", getPackageName()));
                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("previous_btn", "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(TelmeLix.PIP_PREVIOUS);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
                // Dims "previous" on the first frame and "next" on the last, so the ends of the
                // frame range show as unavailable.
                if (TelmeLix.CURRENT_PIP == 1)
                    getImageViewByNumber(1, false).setAlpha(0.5f);

                getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));
                getImageViewByNumber(2, false).setTag(TelmeLix.PIP_NEXT);
                getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
                if (TelmeLix.CURRENT_PIP == numberOfPip)
                    getImageViewByNumber(2, false).setAlpha(0.5f);

                getImageViewByNumber(3, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
                getImageViewByNumber(3, false).setTag(TelmeLix.PIP_CHOSE);
                getImageViewByNumber(3, false).setVisibility(View.VISIBLE);
                // A weight sum of 3 spreads the three visible slots across the full row; options 2
                // and 3 use 2 for their two slots.
                toolMenuLayout.setWeightSum(3);
                WHAT_IS_SELECTED = TelmeLix.PIP_CHOSE;
                notifyWhatIsSelectChange(WHAT_IS_SELECTED);
                break;
            case R.id.pipOption2:
                pipOption2.setImageResource(getResources().getIdentifier("icon_picture_in_picture2_sel", "drawable", getPackageName()));
                toolMenuLayout.setWeightSum(2);
                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(TelmeLix.FILTER);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(1, false).setAlpha(1.0f);

                getImageViewByNumber(3, false).setVisibility(View.GONE);

                getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
                getImageViewByNumber(2, false).setTag(TelmeLix.PIP_CHANGE_BACKGROUND);
                getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(2, false).setAlpha(1.0f);
                // The background case also points TelmeLix.selectedPath at the background's last
                // image, and option 3 does the same for the foreground.
                selectBackground = true;
                WHAT_IS_SELECTED = TelmeLix.PIP_BACKGROUND;
                notifyWhatIsSelectChange(WHAT_IS_SELECTED);
                TelmeLix.selectedPath = backgroundPip.getLastImage().path;
                break;
            case R.id.pipOption3:
                pipOption3.setImageResource(getResources().getIdentifier("icon_picture_in_picture3_sel", "drawable", getPackageName()));
                toolMenuLayout.setWeightSum(2);
                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(TelmeLix.FILTER);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(1, false).setAlpha(1.0f);

                getImageViewByNumber(3, false).setVisibility(View.GONE);


                getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
                getImageViewByNumber(2, false).setTag(TelmeLix.PIP_CHANGE_PIP);
                getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(2, false).setAlpha(1.0f);
                selectBackground = false;
                WHAT_IS_SELECTED = TelmeLix.PIP_PIP;
                notifyWhatIsSelectChange(WHAT_IS_SELECTED);
                TelmeLix.selectedPath = pip.getLastImage().path;
                break;
        }
    }

    /**
     * Sets up the first frame once the canvas has its size. It walks CURRENT_PIP upward to the
     * first number that has both its mask and its shape drawable. If it passes numberOfPip it
     * returns before any view is set up. It then pads the mask layout to the mask's inner box,
     * sizes the foreground area to that box, loads imagesPath into both areas, and hides the
     * progress bar.
     */
    public void firstInitWindow() {


        while (getResources().getIdentifier("pip_" + TelmeLix.CURRENT_PIP + "_mask", "drawable", getPackageName()) == 0 || getResources().getIdentifier("pip_" + TelmeLix.CURRENT_PIP, "drawable", getPackageName()) == 0) {
            TelmeLix.CURRENT_PIP++;
            if (TelmeLix.CURRENT_PIP > numberOfPip)
                return;
        }
        int identif = getResources().getIdentifier("pip_" + TelmeLix.CURRENT_PIP + "_mask", "drawable", getPackageName());
        maskableMask.setMask(identif);
        identif = getResources().getIdentifier("pip_" + TelmeLix.CURRENT_PIP, "drawable", getPackageName());

        ImageLoader.getInstance().displayImage("drawable://" + identif, topImage, defaultOptions);
        width = centerContainer.getLayoutParams().width;
        height = centerContainer.getLayoutParams().height;

        piPController = new PiPController(this, width, height, scale);
        identif = getResources().getIdentifier("pip_" + TelmeLix.CURRENT_PIP + "_mask", "drawable", getPackageName());
        int[] borders = piPController.getMaskBorder(identif);
        // Scales mask-pixel borders to canvas pixels, multiplying before dividing to keep integer
        // precision. With a 1000x1000 canvas, a 500x500 mask and borders {100,50,400,450}, padding
        // is left 50*1000/500=100, top 100*1000/500=200, right 1000-450*2=100, bottom
        // 1000-400*2=200.
        maskableMask.setPadding(borders[1] * piPController.height / piPController.mask.getHeight(), borders[0] * piPController.width / piPController.mask.getWidth(), piPController.height - borders[3] * piPController.height / piPController.mask.getHeight(), piPController.width - borders[2] * piPController.width / piPController.mask.getWidth());
        pip.setVisibility(View.VISIBLE);
        pip.setEditorActivity(this);
        // In the same example the foreground area gets height (400-100)*2=600 and width
        // (450-50)*2=800, the canvas less the padding.
        pip.setCenterContainerHeight(borders[2] * piPController.width / piPController.mask.getWidth() - borders[0] * piPController.width / piPController.mask.getWidth());
        pip.setCenterContainerWidth(borders[3] * piPController.height / piPController.mask.getHeight() - borders[1] * piPController.height / piPController.mask.getHeight());
        backgroundPip.setCenterContainerHeight(height);
        backgroundPip.setCenterContainerWidth(width);
        // Appends the base editor's allPath, so both areas start from the same image list.
        Collections.addAll(imagesPath, allPath);
        // Marks the area as the background before init, so it loads in background mode.
        backgroundPip.backgroundView = true;

        backgroundPip.init(imagesPath, null);
        pip.init(imagesPath, null);
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
    }

    @Override
    public boolean checkIfSpecificTypeIsSelect() {
        // Reports the PIP tools as handled only when the PIP feature is enabled and PIP is the
        // current main type; otherwise the base class handles the selection.
        if (Constants.getInstance(getApplicationContext()).isPip() && currentMainType == TelmeLix.PIP) {
            populatePip();
            return true;
        }
        return false;
    }

    @Override
    public void clearSpecificLayout() {
        pipLayout.setVisibility(View.GONE);
        super.clearSpecificLayout();
    }

    /**
     * Restores the default PIP tool state: main type PIP, option 1 highlighted, and previous, next
     * and edit in the three slots, dimmed at the range ends as in populatePipOptions.
     */
    public void populatePip() {
        toolMenuLayout.setVisibility(View.VISIBLE);
        currentMainType = TelmeLix.PIP;
        changeMainType(currentMainType);
        pipOption1.setImageResource(getResources().getIdentifier("icon_picture_in_picture_sel", "drawable", getPackageName()));
        pipOption2.setImageResource(getResources().getIdentifier("icon_picture_in_picture2", "drawable", getPackageName()));
        pipOption3.setImageResource(getResources().getIdentifier("icon_picture_in_picture3", "drawable", getPackageName()));
        refreshAlloptions(TelmeLix.PIP);

        pipLayout.setVisibility(View.VISIBLE);
        WHAT_IS_SELECTED = TelmeLix.PIP;
        notifyWhatIsSelectChange(WHAT_IS_SELECTED);
        // setPadding takes raw pixels, so this 20 is not scaled by screen density.
        pipLayout.setPadding(20, 0, 0, 0);
        getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("previous_btn", "drawable", getPackageName()));
        getImageViewByNumber(1, false).setTag(TelmeLix.PIP_PREVIOUS);
        getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
        if (TelmeLix.CURRENT_PIP == 1)
            getImageViewByNumber(1, false).setAlpha(0.5f);

        getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));
        getImageViewByNumber(2, false).setTag(TelmeLix.PIP_NEXT);
        getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
        if (TelmeLix.CURRENT_PIP == numberOfPip)
            getImageViewByNumber(2, false).setAlpha(0.5f);

        getImageViewByNumber(3, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
        getImageViewByNumber(3, false).setTag(TelmeLix.PIP_CHOSE);
        getImageViewByNumber(3, false).setVisibility(View.VISIBLE);
        toolMenuLayout.setWeightSum(3);


    }

    @Override
    public void visibilityToGone() {
        pipLayout.setVisibility(View.GONE);
    }

    @Override
    public void selectSpecificType() {
        populatePip();
    }

    @Override
    public void clickedOnSomethingElse(View v, int type) {
        // The footer button is looked up by the clicked view's id and highlighted when PIP is
        // chosen.
        final ImageView current = (ImageView) findViewById(v.getId());
        if (type == TelmeLix.PIP) {
            refreshAlloptions(type);
            toolMenuLayout.setWeightSum(6);
            current.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
            currentMainType = type;
            changeMainType(currentMainType);
            // A second tap on PIP while it is already the main type opens the frame chooser.
            // populatePip then runs in every case and resets the options to their defaults.
            if (previousMainType == currentMainType) {
                openDialog(TelmeLix.PIP_CHOSE, false);
                populatePipOptions(findViewById(R.id.pipOption1));
            }
            populatePip();
        } else if (type == TelmeLix.PIP_CHANGE_BACKGROUND) {
            Intent i = new Intent(this, MirrorGallery.class);
            i.putExtra("startNewActivity", false);
            // The gallery is limited to one selection; onActivityResult reads only all_path[0] and
            // matches the request code to know which area to replace.
            NewMainActivity.CURRENT_MAX_SELECT = 1;
            startActivityForResult(i, TelmeLix.PIP_CHANGE_BACKGROUND);
        } else if (type == TelmeLix.PIP_CHANGE_PIP) {
            Intent i = new Intent(this, MirrorGallery.class);
            i.putExtra("startNewActivity", false);
            NewMainActivity.CURRENT_MAX_SELECT = 1;
            startActivityForResult(i, TelmeLix.PIP_CHANGE_PIP);
        } else if (type == TelmeLix.PIP_PREVIOUS) {
            // The frame number changes before changePip, and next is re-enabled because moving
            // back leaves at least one frame ahead. The pressed control is dimmed on reaching
            // frame 1.
            if (TelmeLix.CURRENT_PIP != 1) {
                TelmeLix.CURRENT_PIP--;
                changePip();


                getImageViewByTypeInTag(TelmeLix.PIP_NEXT, false).setAlpha(1.0f);
                if (TelmeLix.CURRENT_PIP == 1)
                    currentImage.setAlpha(0.5f);
                // Each successful frame change requests an interstitial for the change-effect
                // action id.
                CMSMain.showInterstitialForActionID(PipEditorActivity.this,getString(R.string.cms_change_effect));
            }

        } else if (type == TelmeLix.PIP_NEXT) {
            // Mirrors the previous case: on reaching numberOfPip the pressed control is dimmed,
            // and previous is re-enabled.
            if (TelmeLix.CURRENT_PIP != numberOfPip) {
                TelmeLix.CURRENT_PIP++;
                changePip();
                getImageViewByTypeInTag(TelmeLix.PIP_PREVIOUS, false).setAlpha(1.0f);
                if (TelmeLix.CURRENT_PIP == numberOfPip)
                    currentImage.setAlpha(0.5f);
                CMSMain.showInterstitialForActionID(PipEditorActivity.this,getString(R.string.cms_change_effect));
            }

        } else if (type == TelmeLix.PIP_CHOSE) {
            openDialog(TelmeLix.PIP_CHOSE, false);
            populatePipOptions(findViewById(R.id.pipOption1));
        }

    }

    /**
     * Re-syncs the previous and next dimming with CURRENT_PIP, but only when the new selection is
     * frame choosing; for example, frame 1 of 4 dims previous and undims next.
     */
    protected void refreshPipIfExist(int WHAT_IS_NEW_SELECTED) {
        if (WHAT_IS_NEW_SELECTED == TelmeLix.PIP_CHOSE) {
            if (TelmeLix.CURRENT_PIP == numberOfPip) {
                getImageViewByTypeInTag(TelmeLix.PIP_NEXT, false).setAlpha(0.5f);
            } else
                getImageViewByTypeInTag(TelmeLix.PIP_NEXT, false).setAlpha(1.0f);
            if (TelmeLix.CURRENT_PIP == 1) {
                getImageViewByTypeInTag(TelmeLix.PIP_PREVIOUS, false).setAlpha(0.5f);
            } else
                getImageViewByTypeInTag(TelmeLix.PIP_PREVIOUS, false).setAlpha(1.0f);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored; on success the gallery returns paths in "all_path", and
        // only the first is used.
        if (resultCode == RESULT_OK) {
            final String[] all_path = data.getStringArrayExtra("all_path");
            if (requestCode == TelmeLix.PIP_CHANGE_BACKGROUND) {

                PipAreaView.Img img = backgroundPip.getLastImage();
                img.reloadImage(all_path[0]);
                TelmeLix.selectedPath = all_path[0];
                newBackgroundImage = true;


                // Blurs the new background at once. It takes the background branch only while
                // WHAT_IS_SELECTED is PIP_BACKGROUND, which option 2 sets before its edit button
                // is shown. 20 is recorded as the filter position.
                setImageWithFilter(getApplicationContext(), new GPUImageBoxBlurFilter(), 20);
                backgroundPip.invalidate();

            } else if (requestCode == TelmeLix.PIP_CHANGE_PIP) {
                PipAreaView.Img img = pip.getLastImage();
                img.reloadImage(all_path[0]);
                TelmeLix.selectedPath = all_path[0];
                // A new foreground photo drops its filter state, and imagesPath becomes just this
                // path, so later frame changes re-initialise the foreground with it.
                img.filterPosition = -1;
                pip_filter = null;
                imagesPath.clear();
                imagesPath.add(all_path[0]);
                pip.invalidate();
            }

        }
    }

    @Override
    public void setImageWithFilter(Context mContext, GPUImageFilter mFilter, int position) {
        if (WHAT_IS_SELECTED == TelmeLix.PIP_BACKGROUND) {
            backgroundPip.selectLastImageByType(1);
            if (backgroundPip.isImageSelected() && backgroundPip.getSelectedImage().resourceType == 1) {
                PipAreaView.Img img = backgroundPip.getSelectedImage();
                Bitmap b;
                if (img.nativeBitmap == null) {
                    b = img.b.copy(img.b.getConfig(), true);
                    // After a new background photo, the unfiltered image is not kept as the base;
                    // the filtered result is stored instead a few lines down.
                    if (!newBackgroundImage)
                        img.nativeBitmap = img.b.copy(img.b.getConfig(), true);

                } else
                    b = img.nativeBitmap.copy(img.nativeBitmap.getConfig(), true);

                PipAreaView.lookAtLastValues = true;

                GPUImage mGpuiImages = new GPUImage(mContext);
                mGpuiImages.setGLSurfaceView(new GPUImageGLSurfaceView(mContext));
                mGpuiImages.setImage(b);
                mGpuiImages.setFilter(mFilter);
                // The filtered bitmap replaces img.b, and the drawable is rebuilt from it so the
                // view draws the new pixels after invalidate.
                img.b = mGpuiImages.getBitmapWithFilterApplied();
                if (newBackgroundImage)
                    img.nativeBitmap = img.b.copy(img.b.getConfig(), true);
                newBackgroundImage = false;
                img.drawable = new BitmapDrawable(getResources(), img.b);
                img.filterPosition = position;
                filterPosition = position;
                backgroundPip.invalidate();
                // The working copy is recycled only after the filtered bitmap and its drawable
                // have been built from it.
                b.recycle();
            }
        } else {
            // Stored before the selection check, so it is updated even when no foreground image
            // qualifies.
            pip_filter = mFilter;

            pip.selectLastImageByType(1);

            if (pip.isImageSelected() && pip.getSelectedImage().resourceType == 1) {
                PipAreaView.Img img = pip.getSelectedImage();
                Bitmap b;
                if (img.nativeBitmap == null) {
                    b = img.b.copy(img.b.getConfig(), true);
                    img.nativeBitmap = img.b.copy(img.b.getConfig(), true);
                } else {
                    b = img.nativeBitmap.copy(img.nativeBitmap.getConfig(), true);
                }
                PipAreaView.lookAtLastValues = true;


                GPUImage mGpuiImages = new GPUImage(mContext);
                mGpuiImages.setGLSurfaceView(new GPUImageGLSurfaceView(mContext));
                mGpuiImages.setImage(b);
                mGpuiImages.setFilter(mFilter);
                img.b = mGpuiImages.getBitmapWithFilterApplied();
                img.drawable = new BitmapDrawable(getResources(), img.b);
                img.filterPosition = position;
                pip.invalidate();
                b.recycle();
            }
        }
    }

    /**
     * Switches to TelmeLix.CURRENT_PIP. Resource ids are resolved and views are touched only on
     * the UI thread, in onPreExecute and onProgressUpdate. The background step only measures the
     * mask borders. Progress 10 must run before 20, so the foreground area is cleared and resized
     * before it is re-initialised with imagesPath.
     */
    public class ChangeTask extends AsyncTask<Boolean, Integer, Boolean> {
        /**
         * Mask borders measured in doInBackground and read in onProgressUpdate.
         */
        int[] borders;
        int maskResourceId;
        int shapeResourceId;

        @Override
        protected void onPreExecute() {
            changeInProgress = true;
            maskableMask.setVisibility(View.INVISIBLE);
            topImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.invalidate();
            startAnimationForProgress();
            // Ids are resolved on the UI thread from the CURRENT_PIP value at the moment the task
            // starts.
            maskResourceId = getResources().getIdentifier("pip_" + TelmeLix.CURRENT_PIP + "_mask", "drawable", getPackageName());
            shapeResourceId = getResources().getIdentifier("pip_" + TelmeLix.CURRENT_PIP, "drawable", getPackageName());
            maskableMask.setMask(maskResourceId);
            ImageLoader.getInstance().displayImage("drawable://" + shapeResourceId, topImage, defaultOptions);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            borders = piPController.getMaskBorder(maskResourceId);
            // AsyncTask delivers these two updates to the UI thread in the order they are
            // published.
            publishProgress(10);
            publishProgress(20);
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == 10) {
                maskableMask.setPadding(borders[1] * piPController.height / piPController.mask.getHeight(), borders[0] * piPController.width / piPController.mask.getWidth(), piPController.height - borders[3] * piPController.height / piPController.mask.getHeight(), piPController.width - borders[2] * piPController.width / piPController.mask.getWidth());
                pip.clearPiPAreaView();
                pip.setCenterContainerHeight(borders[2] * piPController.width / piPController.mask.getWidth() - borders[0] * piPController.width / piPController.mask.getWidth());
                pip.setCenterContainerWidth(borders[3] * piPController.height / piPController.mask.getHeight() - borders[1] * piPController.height / piPController.mask.getHeight());
            } else if (values[0] == 20) {
                pip.init(imagesPath, null);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute and onCancelled both restore the views and clear changeInProgress;
            // without that, changePip would ignore every later frame change.
            maskableMask.setVisibility(View.VISIBLE);
            topImage.setVisibility(View.VISIBLE);
            progressBar.clearAnimation();
            progressBar.setVisibility(View.GONE);
            changeInProgress = false;
        }

        @Override
        protected void onCancelled() {
            maskableMask.setVisibility(View.VISIBLE);
            topImage.setVisibility(View.VISIBLE);
            progressBar.clearAnimation();
            progressBar.setVisibility(View.GONE);
            changeInProgress = false;
        }
    }

    /**
     * Starts a ChangeTask unless one is running; a request made during a change is dropped, not
     * queued. From Honeycomb on it uses the thread pool, so the task does not wait behind other
     * AsyncTasks on the default serial executor.
     */
    public void changePip() {
        if (!changeInProgress) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                new ChangeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new ChangeTask().execute();
            }
        }
    }

    public void openActivityToAddNewImage() {
        // Flags the app-wide state that the gallery is opened to add images, then opens it for one
        // pick with request code 1.
        TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
        Intent i = new Intent(this, PipGallery.class);
        i.putExtra("startNewActivity", false);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivityForResult(i, 1);
    }

    /**
     * Opens the gallery as a fresh flow with "startNewActivity" true, without waiting for a
     * result.
     */
    public void openActivityOnFinish() {
        Intent i = new Intent(this, PipGallery.class);
        i.putExtra("startNewActivity", true);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivity(i);
    }

    @Override
    protected void stopSelf() {
        // Runs the cleanup only while memoryClean is false. The null checks let it run even if the
        // views or controller were never created.
        if (!memoryClean) {
            if (backgroundPip != null)
                backgroundPip.clearPiPAreaView();
            if (pip != null)
                pip.clearPiPAreaView();
            if (piPController != null) {
                if (piPController.mask != null) {
                    // The mask bitmap is recycled and the reference nulled, so nothing can draw
                    // from a recycled bitmap later.
                    piPController.mask.recycle();
                    piPController.mask = null;
                }
            }
            if (names != null)
                names.clear();
            if (resources != null)
                resources.clear();
            super.stopSelf();
        }
    }
}
