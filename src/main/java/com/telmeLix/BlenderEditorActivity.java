/*
 * Runs a two-image blend editor on top of the shared EditorActivity base. The blender1 and
 * blender2 areas are stacked inside centerContainer, and the mask layer forwards touches to a
 * BlenderController that owns the BlenderMasks shape. The bottom menu (blenderLayout) switches
 * between mask mode and per-image mode, which changes the tool buttons and the static
 * WHAT_IS_SELECTED. Tool taps arrive in clickedOnSomethingElse, which steps through 20 masks,
 * swaps the images or opens the chooser. Finish draws the two areas and workArea into one bitmap
 * for FinishActivity. setImageWithFilter always filters a kept copy of the unfiltered bitmap, so
 * filters replace each other rather than stacking.
 */
package com.telmeLix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.blender.BlenderArea;
import com.telmeLix.helpers.blender.BlenderController;
import com.telmeLix.helpers.blender.BlenderMasks;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.models.Constants;

/**
 * Base-class hooks are overridden here to plug the blend tools into the shared editor lifecycle:
 * onCreate, firstInitWindow, initView, the menu refresh hooks and stopSelf.
 */
public class BlenderEditorActivity extends EditorActivity {

    /**
     * blender1 is tagged as the first image and blender2 as the second; setImageWithFilter chooses
     * between them with selectBackground.
     */
    public BlenderArea blender1, blender2;
    /**
     * The mask is a touch layer: it sends touches to the controller only in mask mode, and option
     * 2 or 3 clears its listener.
     */
    public RelativeLayout mask;

    public BlenderController blenderController;

    /**
     * This is static, so every instance shares it. It holds BLENDER_SELECT_BLENDER, FIRST_IMAGE or
     * SECOND_IMAGE, and each change is passed on through notifyWhatIsSelectChange.
     */
    public static int WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;

    LinearLayout blenderLayout;

    ImageView tutorial, blenderOption1, blenderOption2, blenderOption3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must be set before super.onCreate so the base class has the layout when it runs.
        // The findViewById calls below only find views because a layout is in place by then.
        displayLayout = R.layout.activity_blender_editor;
        super.onCreate(savedInstanceState);
        blender1 = (BlenderArea) findViewById(R.id.blender1);
        blender2 = (BlenderArea) findViewById(R.id.blender2);
        mask = (RelativeLayout) findViewById(R.id.mask);
        // This runs before firstInitWindow creates blenderController, which is why populateBlender
        // only attaches the mask listener when the controller is non-null.
        populateBlender();
        // Both images start at the same filter position, 38. setImageWithFilter overwrites the
        // matching value each time a filter is applied.
        filterPositionFirst = 38;
        filterPositionSecond = 38;
    }

    @Override
    public void firstInitWindow() {
        // The controller must be built first, because the code below sets up the areas it loads
        // images into, and the mask listener comes from it.
        initBlenderComponents();
        blender1.setEditorActivity(this);
        // Both areas take their size from centerContainer's layout params, the same size
        // BlenderMasks is built with, so the mask and the images line up.
        blender1.setWidth(centerContainer.getLayoutParams().width);
        blender1.setHeight(centerContainer.getLayoutParams().height);
        blender1.BLENDER_NUMBER = TelmeLix.BLENDER_SELECT_FIRST_IMAGE;

        blender2.setEditorActivity(this);
        blender2.setWidth(centerContainer.getLayoutParams().width);
        blender2.setHeight(centerContainer.getLayoutParams().height);
        blender2.setBackgroundColor(TelmeLix.CURRENT_BACKGROUND);
        blender2.BLENDER_NUMBER = TelmeLix.BLENDER_SELECT_SECOND_IMAGE;

        // Images are loaded only after both areas have their size, number and background set.
        blenderController.loadImages();
        mask.setOnTouchListener(blenderController.onClickListener);
        WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;

        super.firstInitWindow();
    }


    public void initBlenderComponents() {
        // The mask is sized from the container's current layout params. changesInAspectRatio later
        // rebuilds it at the new size.
        BlenderMasks blenderMasks = new BlenderMasks(centerContainer.getLayoutParams().width,
                centerContainer.getLayoutParams().height, this);
        blenderController = new BlenderController(getApplicationContext(),
                blenderMasks, blender1, blender2, this);
    }


    @Override
    public void initView() {
        // The flag is static, so once the tutorial is tapped away it stays hidden for later editor
        // instances in the same process.
        if (TelmeLix.DISPLAY_BLENDER_TUTORIAL) {
            tutorial = (ImageView) findViewById(R.id.tutorial);
            tutorial.setImageResource(getResources().getIdentifier(
                    "blender_tutorial", "drawable", getPackageName()));
            tutorial.setVisibility(View.VISIBLE);

            tutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    TelmeLix.DISPLAY_BLENDER_TUTORIAL = false;
                }
            });
        }

        blenderLayout = (LinearLayout) findViewById(R.id.blenderLayout);
        blenderOption1 = (ImageView) findViewById(R.id.blenderOption1);
        blenderOption1.setOnClickListener(blenderClickListener);

        blenderOption2 = (ImageView) findViewById(R.id.blenderOption2);
        blenderOption2.setOnClickListener(blenderClickListener);

        blenderOption3 = (ImageView) findViewById(R.id.blenderOption3);
        blenderOption3.setOnClickListener(blenderClickListener);

        // The option views and listeners are bound before super.initView. buttonBack and
        // buttonFinish are fetched after it, and their listener is set to this class's
        // buttonClickListener.
        super.initView();

        buttonBack = (ImageButton) findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(buttonClickListener);

        buttonFinish = (ImageButton) findViewById(R.id.buttonFinish);
        buttonFinish.setOnClickListener(buttonClickListener);

    }

    @Override
    public void initStaticValues() {
        super.initStaticValues();
        // The stored mask name under "Blenderkey" is read into CURRENT_BLENDER, falling back to
        // "blender_1" when nothing is saved.
        TelmeLix.CURRENT_BLENDER = PreferencesManager.getInstance(this
                .getApplicationContext()).getStringValue("Blenderkey",
                "blender_1");
    }

    View.OnClickListener blenderClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            populateBlenderOptions(v);
        }
    };

    /**
     * All three option icons are reset to unselected first, so only the tapped option shows its
     * _sel icon afterwards.
     */
    public void populateBlenderOptions(View v) {
        blenderOption1.setImageResource(getResources().getIdentifier(
                "icon_blender_switch", "drawable", getPackageName()));
        blenderOption2.setImageResource(getResources().getIdentifier(
                "icon_picture1_switch", "drawable", getPackageName()));
        blenderOption3.setImageResource(getResources().getIdentifier(
                "icon_picture2_switch", "drawable", getPackageName()));

        switch (v.getId()) {
            case R.id.blenderOption1: {
                // The chooser dialog opens only when mask mode was already active, meaning the
                // second tap on option 1.
                if (WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER) {
                    openDialog(TelmeLix.BLENDER_CHOSE, false);
                }
                blenderOption1.setImageResource(getResources().getIdentifier(
                        "icon_blender_switch_sel", "drawable", getPackageName()));

                getImageViewByNumber(1, false).setImageResource(
                        getResources().getIdentifier("previous_btn",
                                "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(
                        TelmeLix.BLENDER_PREVIOUS);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

                getImageViewByNumber(2, false).setImageResource(
                        getResources().getIdentifier("next_btn", "drawable",
                                getPackageName()));
                getImageViewByNumber(2, false)
                        .setTag(TelmeLix.BLENDER_NEXT);
                getImageViewByNumber(2, false).setVisibility(View.VISIBLE);

                getImageViewByNumber(3, false).setImageResource(
                        getResources().getIdentifier("icon_edit", "drawable",
                                getPackageName()));
                getImageViewByNumber(3, false).setTag(
                        TelmeLix.BLENDER_CHOSE);
                getImageViewByNumber(3, false).setVisibility(View.VISIBLE);

                // Mask mode uses three tool slots (previous, next, edit), so the weight sum is 3.
                // The image modes use two and hide slot 3.
                toolMenuLayout.setWeightSum(3);
                WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;
                notifyWhatIsSelectChange(WHAT_IS_SELECTED);

                // Mask mode reattaches the controller's touch listener. The image branches set it
                // to null, so the mask no longer sends touches to the controller.
                mask.setOnTouchListener(blenderController.onClickListener);
                break;
            }
            case R.id.blenderOption2: {
                blenderOption2.setImageResource(getResources().getIdentifier(
                        "icon_picture1_switch_sel", "drawable",
                        getPackageName()));
                toolMenuLayout.setWeightSum(2);

                getImageViewByNumber(1, false).setImageResource(
                        getResources().getIdentifier("switch_icon",
                                "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(
                        TelmeLix.BLENDER_CHANGE_IMAGES);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

                getImageViewByNumber(2, false).setImageResource(
                        getResources().getIdentifier("icon_filter", "drawable",
                                getPackageName()));
                getImageViewByNumber(2, false).setTag(TelmeLix.FILTER);
                getImageViewByNumber(2, false).setVisibility(View.VISIBLE);

                getImageViewByNumber(3, false).setVisibility(View.GONE);

                // selectBackground true routes the next filter to blender1. Option 3 sets it false
                // to route filters to blender2.
                selectBackground = true;
                WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_FIRST_IMAGE;
                notifyWhatIsSelectChange(WHAT_IS_SELECTED);
                // TelmeLix.selectedPath is pointed at the controller's path for the chosen image,
                // alongside WHAT_IS_SELECTED.
                TelmeLix.selectedPath = BlenderController.PATH_FIRST;
                mask.setOnTouchListener(null);
                break;
            }
            case R.id.blenderOption3: {
                blenderOption3.setImageResource(getResources().getIdentifier(
                        "icon_picture2_switch_sel", "drawable",
                        getPackageName()));
                toolMenuLayout.setWeightSum(2);

                getImageViewByNumber(1, false).setImageResource(
                        getResources().getIdentifier("switch_icon",
                                "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(
                        TelmeLix.BLENDER_CHANGE_IMAGES);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

                getImageViewByNumber(2, false).setImageResource(
                        getResources().getIdentifier("icon_filter", "drawable",
                                getPackageName()));
                getImageViewByNumber(2, false).setTag(TelmeLix.FILTER);
                getImageViewByNumber(2, false).setVisibility(View.VISIBLE);

                getImageViewByNumber(3, false).setVisibility(View.GONE);

                selectBackground = false;
                WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_SECOND_IMAGE;
                notifyWhatIsSelectChange(WHAT_IS_SELECTED);
                TelmeLix.selectedPath = BlenderController.PATH_SECOND;
                mask.setOnTouchListener(null);
                break;
            }

        }

    }

    @Override
    public void visibilityToGone() {
        blenderLayout.setVisibility(View.GONE);
    }

    @Override
    public void selectSpecificType() {
        populateBlender();
    }

    @Override
    public void refreshAlloptions(int type) {
        blenderLayout.setVisibility(View.GONE);
        // Slots 0 to 6 inclusive, seven in all, are cleared: the main row loses its highlight and
        // every tool slot is hidden. Callers such as populateBlender then show the ones they need.
        for (int i = 0; i <= 6; i++) {
            getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(i, false).setVisibility(View.GONE);
            getImageViewByNumber(i, false).setAlpha(255);
            if (getImageViewByNumber(i, true) == null) {
                continue;
            }
            if (getImageViewByNumber(i, true).getTag() == null) {
                continue;
            }
            // Main-row tags are read as Integer. The one equal to type gets the
            // footer_btn_selected background, so only the active category stays highlighted.
            if (type == (Integer) getImageViewByNumber(i, true).getTag()) {
                getImageViewByNumber(i, true).setBackgroundResource(
                        getResources().getIdentifier("footer_btn_selected",
                                "drawable", getPackageName()));
            }
        }

    }

    @Override
    public void clickedOnSomethingElse(View v, int type) {
        // The view is looked up again by id, so the highlight goes on the view found in this
        // activity's layout.
        ImageView current = (ImageView) findViewById(v.getId());
        if (type == TelmeLix.BLENDER) {
            refreshAlloptions(type);
            // The main row is given a weight sum of 6 while the blender category is active.
            toolMenuLayout.setWeightSum(6);
            current.setBackgroundResource(getResources().getIdentifier(
                    "footer_btn_selected", "drawable", getPackageName()));
            currentMainType = type;
            changeMainType(currentMainType);
            // A repeat tap, when previousMainType already equals the new type, also opens the mask
            // chooser and forces option 1.
            if (previousMainType == currentMainType) {
                openDialog(TelmeLix.BLENDER_CHOSE, false);
                populateBlenderOptions(findViewById(R.id.blenderOption1));
                mask.setOnTouchListener(blenderController.onClickListener);
            }
            populateBlender();

        } else if (type == TelmeLix.BLENDER_CHANGE_IMAGES) {
            // The controller's flag skips a swap request while an earlier swap is still running.
            if (!blenderController.changeImageInProgress) {
                blenderController.changeImages();
            }
        } else if (type == TelmeLix.BLENDER_PREVIOUS) {
            // wrap around from the first mask to the last of the 20
            if (blenderController.blenderMasks.blenderType == 0) {
                // Example: at index 0 the index becomes 20, then the pre-decrement below gives 19,
                // so mask 19 is applied and CURRENT_BLENDER becomes "blender_20".
                blenderController.blenderMasks.blenderType = 20;
            }
            // The name shown before the step is saved into PREVIOUS_BLENDER before the index
            // changes.
            TelmeLix.PREVIOUS_BLENDER = TelmeLix.CURRENT_BLENDER;
            blenderController
                    .changeBlenderMask(--blenderController.blenderMasks.blenderType);
            // The name is the 1-based form of the stored index. For example, index 4 gives
            // "blender_5".
            TelmeLix.CURRENT_BLENDER = "blender_"
                    + (blenderController.blenderMasks.blenderType + 1);
            // An interstitial is requested for the change-effect action on every mask step. The
            // mask listener is then reattached.
            CMSMain.showInterstitialForActionID(this,getString(R.string.cms_change_effect));
            mask.setOnTouchListener(blenderController.onClickListener);

        } else if (type == TelmeLix.BLENDER_NEXT) {
            TelmeLix.PREVIOUS_BLENDER = TelmeLix.CURRENT_BLENDER;
            // Only the value passed to changeBlenderMask is wrapped by % 20; changeMask stores it
            // as the index, so from 19 mask 0 is shown and CURRENT_BLENDER becomes "blender_1".
            blenderController
                    .changeBlenderMask((++blenderController.blenderMasks.blenderType)
                            % 20);
            TelmeLix.CURRENT_BLENDER = "blender_"
                    + (blenderController.blenderMasks.blenderType + 1);
            CMSMain.showInterstitialForActionID(this,getString(R.string.cms_change_effect));
            mask.setOnTouchListener(blenderController.onClickListener);
        } else if (type == TelmeLix.BLENDER_CHOSE) {
            // The edit tool opens the chooser and switches the menu back to option 1.
            openDialog(TelmeLix.BLENDER_CHOSE, false);
            populateBlenderOptions(findViewById(R.id.blenderOption1));
        }
    };

    @Override
    public void changesInAspectRatio() {
        super.changesInAspectRatio();

        // The controller is null until firstInitWindow, so an aspect change that comes earlier
        // only runs the base-class handling.
        if (blenderController != null) {
            blenderController.blenderMasks.width = centerContainer
                    .getLayoutParams().width;
            blenderController.blenderMasks.height = centerContainer
                    .getLayoutParams().height;

            // A new ARGB_4444 mask bitmap replaces the old one at the new container size before
            // update is called.
            blenderController.blenderMasks.mask = Bitmap.createBitmap(
                    blenderController.blenderMasks.width,
                    blenderController.blenderMasks.height, Bitmap.Config.ARGB_4444);

            changeInAspect = true;

            blenderController.update();
        }
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonBack) {
                // yesNoChooseMeaning is set to 0 before the confirm dialog is shown. Both of the
                // dialog's buttons are handled by dialogClickListener.
                yesNoChooseMeaning = 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        BlenderEditorActivity.this);
                builder.setMessage(
                                getString(R.string.GoBackFromEditorMessage))
                        .setPositiveButton(
                                getString(R.string.GoBackFromEditorYes),
                                dialogClickListener)
                        .setNegativeButton(
                                getString(R.string.GoBackFromEditorNo),
                                dialogClickListener).show();

            } else if (v.getId() == R.id.buttonFinish) {
                // With the background eraser on and CURRENT_BGD_SELECTED at 2 or 3, the
                // container's background resource is cleared before the snapshot is taken.
                if (Constants.getInstance(getApplicationContext()).isBackgroundEraser()
                        && (EraserController.CURRENT_BGD_SELECTED == 2 || EraserController.CURRENT_BGD_SELECTED == 3)) {
                    centerContainer.setBackgroundResource(0);
                }

                // The snapshot uses the container's laid-out getWidth and getHeight. Each layer is
                // drawn at 0,0 in order (blender1, blender2, then workArea), so later layers cover
                // earlier ones.
                Bitmap bmp = Bitmap.createBitmap(centerContainer.getWidth(),
                        centerContainer.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                canvas.drawBitmap(
                        loadBitmapFromView(BlenderEditorActivity.this.blender1),
                        0, 0, new Paint());
                canvas.drawBitmap(
                        loadBitmapFromView(BlenderEditorActivity.this.blender2),
                        0, 0, new Paint());
                canvas.drawBitmap(loadBitmapFromView(workArea), 0, 0,
                        new Paint());

                if (bmp != null) {
                    // The previous finish bitmap is recycled first so only one is held. A mutable
                    // copy is stored, and the temporary snapshot is recycled.
                    if (TelmeLix.finishBitmap != null) {
                        TelmeLix.finishBitmap.recycle();
                        TelmeLix.finishBitmap = null;
                    }
                    TelmeLix.finishBitmap = bmp.copy(bmp.getConfig(), true);
                    bmp.recycle();
                }

                Intent intent = new Intent(BlenderEditorActivity.this,
                        FinishActivity.class);
                startActivity(intent);
                // FinishActivity is given this editor through its static setEditor right after the
                // start request.
                FinishActivity.setEditor(BlenderEditorActivity.this);

            }
        }
    };

    @Override
    public boolean checkIfSpecificTypeIsSelect() {
        // This returns true only when the blender feature is enabled and the blender category is
        // current, and it rebuilds the menu in that case.
        if (Constants.getInstance(getApplicationContext()).isBlender()
                && currentMainType == TelmeLix.BLENDER) {
            populateBlender();
            return true;
        }
        return false;
    }

    /**
     * The menu is reset to the default mask mode: blender category, option 1 highlighted,
     * previous, next and edit tools, and a weight sum of 3.
     */
    public void populateBlender() {
        toolMenuLayout.setVisibility(View.VISIBLE);
        currentMainType = TelmeLix.BLENDER;
        changeMainType(currentMainType);
        refreshAlloptions(TelmeLix.BLENDER);

        blenderLayout.setVisibility(View.VISIBLE);

        blenderOption1.setImageResource(getResources().getIdentifier(
                "icon_blender_switch_sel", "drawable", getPackageName()));
        blenderOption2.setImageResource(getResources().getIdentifier(
                "icon_picture1_switch", "drawable", getPackageName()));
        blenderOption3.setImageResource(getResources().getIdentifier(
                "icon_picture2_switch", "drawable", getPackageName()));

        WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;
        notifyWhatIsSelectChange(WHAT_IS_SELECTED);
        // A left padding of 20 is applied to the option bar.
        blenderLayout.setPadding(20, 0, 0, 0);

        getImageViewByNumber(1, false).setImageResource(
                getResources().getIdentifier("previous_btn", "drawable",
                        getPackageName()));
        getImageViewByNumber(1, false).setTag(TelmeLix.BLENDER_PREVIOUS);
        getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

        getImageViewByNumber(2, false).setImageResource(
                getResources().getIdentifier("next_btn", "drawable",
                        getPackageName()));
        getImageViewByNumber(2, false).setTag(TelmeLix.BLENDER_NEXT);
        getImageViewByNumber(2, false).setVisibility(View.VISIBLE);

        getImageViewByNumber(3, false).setImageResource(
                getResources().getIdentifier("icon_edit", "drawable",
                        getPackageName()));
        getImageViewByNumber(3, false).setTag(TelmeLix.BLENDER_CHOSE);
        getImageViewByNumber(3, false).setVisibility(View.VISIBLE);

        toolMenuLayout.setWeightSum(3);
        // Both checks are needed because onCreate calls this before firstInitWindow has created
        // the controller.
        if (blenderController != null && mask != null) {
            mask.setOnTouchListener(blenderController.onClickListener);
        }

    }

    @Override
    protected void stopSelf() {
        // When memoryClean is already set, this returns early, skipping both controller.onStop and
        // super.stopSelf.
        if (memoryClean) {
            return;
        }
        if (blenderController != null) {
            blenderController.onStop();
        }
        super.stopSelf();
    }

    @Override
    public void setImageWithFilter(Context mContext, GPUImageFilter filter, int position) {
        GPUImage gpuImage = new GPUImage(mContext);
        gpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(mContext));
        BlenderArea.Img img;
        // The target area's last image is the one filtered, chosen by selectBackground, which
        // options 2 and 3 set.
        if (selectBackground) {
            img = blender1.getLastImage();
        } else {
            img = blender2.getLastImage();
        }
        if (img != null) {
            Bitmap tmp;
            // On the first filter, the unfiltered bitmap is copied into nativeBitmap. Each later
            // filter starts from a copy of that original, so applying filter A then B gives just
            // B.
            if (img.nativeBitmap == null) {
                tmp = img.b.copy(img.b.getConfig(), true);
                img.nativeBitmap = img.b.copy(img.b.getConfig(), true);
            } else {
                tmp = img.nativeBitmap.copy(img.nativeBitmap.getConfig(), true);
            }
            // GPUImage works on the throwaway copy tmp, so the stored original is never handed to
            // the filter.
            gpuImage.setImage(tmp);
            gpuImage.setFilter(filter);
            if (selectBackground) {
                BlenderArea.Img image;
                image = blender1.getLastImage();
                if (image != null) {
                    // The filtered bitmap replaces b, and the drawable and its intrinsic size are
                    // rebuilt so the area draws the new bitmap at its size.
                    image.b = gpuImage.getBitmapWithFilterApplied();
                    image.drawable = new BitmapDrawable(getResources(), image.b);
                    image.width = image.drawable.getIntrinsicWidth();
                    image.height = image.drawable.getIntrinsicHeight();
                }
                blender1.invalidate();
                filterPositionFirst = position;
            } else {
                BlenderArea.Img image;
                image = blender2.getLastImage();
                if (image != null) {
                    image.b = gpuImage.getBitmapWithFilterApplied();
                    image.drawable = new BitmapDrawable(getResources(), image.b);
                    image.width = image.drawable.getIntrinsicWidth();
                    image.height = image.drawable.getIntrinsicHeight();
                }
                blender2.invalidate();
                filterPositionSecond = position;
            }
            // tmp is recycled only after the filtered bitmap has been read out of gpuImage.
            if (tmp != null) {
                tmp.recycle();
            }
            // The base handler runs only when an image existed. With no image, nothing changes and
            // the stored position is not updated.
            super.setImageWithFilter(mContext, filter, position);
        }
    }

    /**
     * Static, so the last filter position for each image is shared across editor instances.
     */
    public static int filterPositionFirst;

    public static int filterPositionSecond;
    public static String PATH_FIRST;
    public static String PATH_SECOND;

    @Override
    public void openActivityToAddNewImage() {
        // Marks that images are being added. Both gallery launches cap the selection at 2 and use
        // request code 1; they differ only in this flag and the startNewActivity extra.
        TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
        Intent intent = new Intent(this, BlenderGallery.class);
        intent.putExtra("startNewActivity", false);
        NewMainActivity.CURRENT_MAX_SELECT = 2;
        startActivityForResult(intent, 1);
    }

    @Override
    public void openActivityOnFinish() {
        Intent intent = new Intent(this, BlenderGallery.class);
        intent.putExtra("startNewActivity", true);
        NewMainActivity.CURRENT_MAX_SELECT = 2;
        startActivityForResult(intent, 1);
    }

    /**
     * changesInAspectRatio sets this to true, and nothing in this class clears it.
     */
    public boolean changeInAspect = false;
}
