/*
 * Runs the collage editor screen: it turns each mask bitmap chosen in NewCollageGallery into a
 * positioned CollageArea, and overlays a frame built by masking a colour or tiled texture with the
 * current collage resource. On first window setup, firstInitWindow computes a scale from mask
 * space to the centre container, finds each mask's bounding Rect, crops the scaled mask to that
 * Rect and places one area there. Footer buttons are shown or hidden by the Constants feature
 * flags. The photo tools filter, replace and flip the selected image of currCollage, which the
 * click listeners and onActivityResult all share. stopSelf releases the areas and frame bitmaps
 * once, guarded by memoryClean.
 */
package com.telmeLix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.telmeLix.customComponents.CollageBackgroundDialog;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.collage.CollageArea;
import com.telmeLix.helpers.collage.CollageController;
import com.telmeLix.helpers.collage.CollageHelper;
import com.telmeLix.models.Constants;

import java.util.ArrayList;
import java.util.Collections;

public class CollageEditorActivity extends EditorActivity {

    /**
     * The listeners, onActivityResult and setImageWithFilter all act on this area; firstInitWindow
     * leaves it pointing at the last area it adds.
     */
    public CollageArea currCollage;

    /**
     * Converts mask coordinates to view pixels: container width divided by
     * CollageHelper.maskHeight. For example, a container 1080 wide with a maskHeight of 540 gives
     * 2.0, so a border whose left is 100 is placed at translationX 200.
     */
    float scale;
    /**
     * Holds one bounding Rect per mask bitmap, in the same index order as
     * NewCollageGallery.bitmaps.
     */
    ArrayList<Rect> borders;
    ArrayList<CollageArea> mCollageAreas;

    RelativeLayout collagesContainer;
    RelativeLayout framePreview;

    /**
     * These three are per-iteration temporaries of firstInitWindow; each loop pass overwrites
     * them, and they are recycled and cleared after the loop.
     */
    Bitmap onlyBlack;
    Bitmap mask, realMask;
    /**
     * frame is the scaled collage resource and framee the masked overlay drawn from it; both live
     * until stopSelf recycles them.
     */
    Bitmap frame, framee;

    /**
     * DST_IN keeps the destination pixels only where the source has alpha, scaled by that alpha,
     * so drawing frame onto framee cuts the colour or texture to the frame's opaque shape.
     */
    private PorterDuffXfermode mPorterDuffXferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    /**
     * Kept so that nativeAvaiableForActionID can push fresh native ads into the dialog while it is
     * showing.
     */
    CollageBackgroundDialog collageDialog;
    public ArrayList<CMSAd> mynativeAds;

    /**
     * Sets this screen's layout id before calling super.onCreate, so the value is already assigned
     * while the base class is being created, then fixes the aspect to square.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        displayLayout = R.layout.activity_collage_editor;
        super.onCreate(savedInstanceState);
        TelmeLix.CURRENT_ASPECT = "1:1";
    }

    @Override
    public void initView() {
        super.initView();
    }

    /**
     * Builds every collage slot. Borders are computed for all masks first, then each mask is
     * cropped and wrapped in a CollageArea. Finally the photo footer is opened.
     */
    @Override
    public void firstInitWindow() {
        scale = (float) centerContainer.getLayoutParams().width / CollageHelper.maskHeight;
        mCollageAreas = new ArrayList<>();
        collagesContainer = (RelativeLayout) findViewById(R.id.collagesContainer);
        framePreview = (RelativeLayout) findViewById(R.id.framePreview);

        // The frame overlay is built before the areas, using the centre container's size that the
        // areas are also scaled to.
        makeFrame();

        CollageController collageController = new CollageController(getApplicationContext());
        borders = new ArrayList<>();
        int i = 0;
        for (i = 0; i < NewCollageGallery.bitmaps.size(); i++) {
            borders.add(collageController.getMaskBorder(NewCollageGallery.bitmaps.get(i)));
        }

        for (i = 0; i < NewCollageGallery.bitmaps.size(); i++) {
            final Rect curr = borders.get(i);
            try {

                // createBitmap throws if a scaled border width or height is 0, for example for an
                // empty border; that mask is then skipped. It gets no CollageArea, so
                // mCollageAreas can hold fewer entries than borders.
                mask = Bitmap.createBitmap((int) ((curr.right - curr.left) * scale), (int) ((curr.bottom - curr.top) * scale), Bitmap.Config.ARGB_4444);
            } catch (Exception e) {
                continue;
            }
            // The whole mask is scaled to the container size, so border coordinates multiplied by
            // scale point at the same pixels inside it.
            realMask = Bitmap.createScaledBitmap(NewCollageGallery.bitmaps.get(i), centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height, true);
            // Crops the border region out of the scaled mask, at the area's own size; the crop
            // becomes the area's final mask.
            onlyBlack = Bitmap.createBitmap(realMask, (int) (curr.left * scale), (int) (curr.top * scale), mask.getWidth(), mask.getHeight());
            mask.eraseColor(Color.BLACK);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mask.getWidth(), mask.getHeight());
            final CollageArea collageArea = new CollageArea(getApplicationContext());
            collageArea.setEditorActivity(this);
            collageArea.setLayoutParams(params);
            collageArea.setWidth(mask.getWidth());
            collageArea.setHeight(mask.getHeight());
            collageArea.setFinalMask(onlyBlack);
            // firstInit is true only for the duration of init, then reset, so init can tell this
            // first fill apart from later calls.
            int[] rez = new int[]{1, 1};
            collageArea.firstInit = true;
            ArrayList<String> imagesPath = new ArrayList<>();
            // When allPath is null the area starts with an empty path list; otherwise allPath
            // needs at least as many entries as there are mask bitmaps, one path per area.
            if (allPath != null)
                imagesPath.add(allPath[i]);
            collageArea.init(imagesPath, rez);
            collageArea.firstInit = false;
            collageArea.setEditorActivity(this);
            // Translation, not layout margins, places each area at its scaled border inside
            // collagesContainer.
            collageArea.setTranslationX(curr.left * scale);
            collageArea.setTranslationY(curr.top * scale);
            collagesContainer.addView(collageArea);
            mCollageAreas.add(collageArea);
            currCollage = collageArea;
        }
        // After the loop, only the last iteration's temporaries are still referenced by the
        // fields; they are released here and the fields set to null.
        if (mask != null) {

            mask.recycle();
            mask = null;
        }
        if (realMask != null) {

            realMask.recycle();
            realMask = null;
        }
        if (onlyBlack != null) {
            onlyBlack.recycle();
            onlyBlack = null;
        }
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();

        populatePhotoFooter();
    }

    /**
     * Builds the colour overlay: a bitmap of the container size is filled with CURRENT_BACKGROUND
     * and then cut by the scaled frame with DST_IN. The result is the framePreview background, so
     * the colour shows only where the frame resource is opaque.
     */
    public void makeFrame() {
        frame = BitmapFactory.decodeResource(getResources(), TelmeLix.getInstance().CURRENT_COLLAGE);
        frame = Bitmap.createScaledBitmap(frame, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height, true);
        framee = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_4444);
        framee.eraseColor(TelmeLix.CURRENT_BACKGROUND);
        Canvas c = new Canvas(framee);
        Paint output = new Paint(Paint.ANTI_ALIAS_FLAG);
        output.setFilterBitmap(true);
        output.setXfermode(mPorterDuffXferMode);
        c.drawBitmap(frame, 0, 0, output);
        framePreview.setBackgroundDrawable(new BitmapDrawable(framee));
    }

    /**
     * Texture variant: the resource resID is tiled to the frame's size. An uncut copy becomes the
     * centre container's background before framee is cut by the frame, because the DST_IN draw
     * below changes framee in place.
     */
    public void makeFrame(int resID) {
        frame = BitmapFactory.decodeResource(getResources(), TelmeLix.getInstance().CURRENT_COLLAGE);
        frame = Bitmap.createScaledBitmap(frame, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height, true);
        framee = BitmapFactory.decodeResource(getResources(), resID);
        framee = makeBitmapFromTexture(framee, frame.getWidth(), frame.getHeight());
        // setBackground exists only from API 16, which is why older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > 15) {
            centerContainer.setBackground(new BitmapDrawable(framee.copy(framee.getConfig(), true)));
        } else {
            centerContainer.setBackgroundDrawable(new BitmapDrawable(framee.copy(framee.getConfig(), true)));
        }

        Canvas c = new Canvas(framee);
        Paint output = new Paint(Paint.ANTI_ALIAS_FLAG);
        output.setFilterBitmap(true);
        output.setDither(false);
        output.setXfermode(mPorterDuffXferMode);
        c.drawBitmap(frame, 0, 0, output);
        framePreview.setBackgroundDrawable(new BitmapDrawable(framee));
    }


    /**
     * The positive button acts on yesNoChooseMeaning: 0 resets global state, removes images and
     * finishes the activity; 1 clears the drawing layer. The negative button only offers an
     * interstitial.
     */
    @Override
    public void setDialogClickListener() {
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        switch (yesNoChooseMeaning) {
                            case 0:
                                TelmeLix.isStartedFromEditor = false;
                                TelmeLix.resetToDefaults();
                                workArea.removeAllImages();
                                onActivityFinish();
                                finish();
                                break;
                            case 1:
                                // The drawing is cleared both as pixels on the canvas and as the
                                // path, paint and undo lists, so undo and redo have nothing left
                                // to replay; their buttons are therefore shown disabled.
                                workArea.mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                workArea.paths.clear();
                                workArea.paints.clear();
                                workArea.undonePaints.clear();
                                workArea.undonePaths.clear();
                                toolOption4.setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
                                toolOption5.setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
                                workArea.setDraw();
                                workArea.invalidate();
                                if (workArea.undonePaths.size() == 0 && workArea.paths.size() == 0) {
                                    getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                                }
                                if (CMSMain.isADreadyForActionID(CollageEditorActivity.this, getString(R.string.cms_click)))
                                    CMSMain.showInterstitialForActionID(CollageEditorActivity.this, getString(R.string.cms_click));

                                workArea.setDraw();
                                // Restores the highlight on the active drawing tool: slot 1 while
                                // drawing, slot 3 while erasing.
                                if (!workArea.eraser) {
                                    getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                                    getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                                } else {
                                    getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                                    getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                                }

                                break;
                        }

                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (CMSMain.isADreadyForActionID(CollageEditorActivity.this, getString(R.string.cms_click)))
                            CMSMain.showInterstitialForActionID(CollageEditorActivity.this, getString(R.string.cms_click));


                        break;
                }
            }
        };
    }

    /**
     * Fills the main footer from left to right. i is the next free slot and counter the number of
     * visible buttons, which becomes the weight sum. When stickers, text and draw are all enabled
     * and both background and frame are too, a single FORMAT button replaces the separate
     * background and frame buttons. For example, with collage, background, stickers, text and draw
     * on and frame off, the slots are collage 0, background 1, stickers 2, text 3, draw 4, and the
     * weight sum is 5.
     */
    @Override
    public void initFooters() {
        int i = 0;
        int counter = 0;
        if (Constants.getInstance(getApplicationContext()).isCollage()) {
            counter++;
            getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_collage", "drawable", getPackageName()));
            getImageViewByNumber(i, true).setTag(TelmeLix.PHOTO);
            getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
            i++;
        }

        if (Constants.getInstance(getApplicationContext()).isStickers() && Constants.getInstance(getApplicationContext()).isText() && Constants.getInstance(getApplicationContext()).isDraw()) {

            if (Constants.getInstance(getApplicationContext()).isBackground() && Constants.getInstance(getApplicationContext()).isFrame()) {
                counter++;
                getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_format", "drawable", getPackageName()));
                getImageViewByNumber(i, true).setTag(TelmeLix.FORMAT);
                getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                i++;
            } else {
                if (Constants.getInstance(getApplicationContext()).isBackground()) {
                    counter++;
                    getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_bgd", "drawable", getPackageName()));
                    // The tag marks the collage background button. The same value is passed to
                    // CollageBackgroundDialog.
                    getImageViewByNumber(i, true).setTag(TelmeLix.COLLAGE_BACKGROUND);
                    getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                    getImageViewByNumber(i, true).setOnClickListener(onCollageBgd);
                    i++;
                }
                if (Constants.getInstance(getApplicationContext()).isFrame()) {
                    counter++;
                    getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_frame", "drawable", getPackageName()));
                    getImageViewByNumber(i, true).setTag(TelmeLix.FRAME);
                    getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                    i++;
                }
            }

        } else {

            if (Constants.getInstance(getApplicationContext()).isBackground()) {
                counter++;
                getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_bgd", "drawable", getPackageName()));
                // As in the branch above, the background button gets onCollageBgd directly; the
                // frame button gets no listener here.
                getImageViewByNumber(i, true).setTag(TelmeLix.COLLAGE_BACKGROUND);
                getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                getImageViewByNumber(i, true).setOnClickListener(onCollageBgd);
                i++;
            }
            if (Constants.getInstance(getApplicationContext()).isFrame()) {
                counter++;
                getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_frame", "drawable", getPackageName()));
                getImageViewByNumber(i, true).setTag(TelmeLix.FRAME);
                getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                i++;
            }
        }
        if (Constants.getInstance(getApplicationContext()).isStickers()) {
            counter++;
            getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_sticker", "drawable", getPackageName()));
            getImageViewByNumber(i, true).setTag(TelmeLix.STICKERS);
            getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
            i++;
        }
        if (Constants.getInstance(getApplicationContext()).isText()) {
            counter++;
            getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_text", "drawable", getPackageName()));
            getImageViewByNumber(i, true).setTag(TelmeLix.TEXT);
            getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
            i++;
        }
        if (Constants.getInstance(getApplicationContext()).isDraw()) {
            counter++;
            getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_draw", "drawable", getPackageName()));
            getImageViewByNumber(i, true).setTag(TelmeLix.DRAW);
            getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
            i++;
        }
        mainMenuLayout.setWeightSum(counter);
    }

    /**
     * Opens the photo tool row. It records the previous main type, hides tool slots 1 to 6, and
     * when the PHOTO option can be selected shows filter in slot 1, edit in slot 2 and, if
     * flipping is enabled, the two flips in slots 3 and 4. If PHOTO cannot be selected, the row is
     * made invisible and false is returned.
     */
    @Override
    public boolean populatePhotoFooter() {
        previousMainType = currentMainType;
        closeEditText();
        toolMenuLayout.setVisibility(View.VISIBLE);
        if (selectMainOptionByType(TelmeLix.PHOTO)) {
            int i = 0;
            for (i = 1; i <= 6; i++)
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            currentMainType = TelmeLix.PHOTO;
            changeMainType(currentMainType);
            toolMenuLayout.setWeightSum(6);
            int photoCount = Constants.getInstance(getApplicationContext()).photoCount;
            i = 1;
            getImageViewByNumber(i, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
            getImageViewByNumber(i, false).setTag(TelmeLix.FILTER);
            getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
            // Filtering applies only to images with resourceType 1. With nothing selected, the
            // last image of that type is selected first and checked again.
            getImageViewByNumber(i, false).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currCollage.isImageSelected()) {
                        if (currCollage.getSelectedImage().resourceType == 1)
                            openDialog(TelmeLix.FILTER, false);
                    } else {
                        currCollage.selectLastImageByType(1);
                        if (currCollage.getSelectedImage().resourceType == 1)
                            openDialog(TelmeLix.FILTER, false);
                    }
                }
            });
            i++;
            getImageViewByNumber(i, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
            getImageViewByNumber(i, false).setTag(TelmeLix.EDIT);
            getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
            getImageViewByNumber(i, false).setOnClickListener(editImageClickListener);
            i++;


            // The tag set on each flip button, not its icon, tells flipClick which axis to mirror.
            if (Constants.getInstance(getApplicationContext()).isFlip()) {
                getImageViewByNumber(i, false).setImageResource(getResources().getIdentifier("icon_flip_y", "drawable", getPackageName()));
                getImageViewByNumber(i, false).setTag(TelmeLix.FLIPX);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(i, false).setOnClickListener(flipClick);
                i++;
                getImageViewByNumber(i, false).setImageResource(getResources().getIdentifier("icon_flip_x", "drawable", getPackageName()));
                getImageViewByNumber(i, false).setTag(TelmeLix.FLIPY);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(i, false).setOnClickListener(flipClick);
            }
            return true;
        } else {
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }
            toolMenuLayout.setVisibility(View.INVISIBLE);
        }
        return false;
    }

    /**
     * Shows the format sub-row only when more than one format resource exists: slot 1 opens the
     * collage background dialog and slot 2 is the frame button. Each needs its own flag.
     */
    @Override
    public boolean populateFormat() {
        refreshAlloptions(TelmeLix.FORMAT);
        toolMenuLayout.setVisibility(View.VISIBLE);
        if (Constants.formatResIDs.size() > 1) {

            previousMainType = currentMainType;
            if (Constants.getInstance(getApplicationContext()).isBackground()) {
                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_bgd", "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(TelmeLix.COLLAGE_BACKGROUND);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(1, false).setOnClickListener(onCollageBgd);
            }
            if (Constants.getInstance(getApplicationContext()).isFrame()) {
                getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_frame", "drawable", getPackageName()));
                getImageViewByNumber(2, false).setTag(TelmeLix.FRAME);
                getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
            }

            return true;
        }
        return false;
    }

    /**
     * Request code 1 comes from editImageClickListener. The add-images flag is cleared whatever
     * the result, and an interstitial is offered after each such return.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            TelmeLix.WANT_TO_ADD_NEW_IMAGES = false;
            if (resultCode == RESULT_OK) {
                // This local array is read from TelmeLix.allPaths, not from the allPath field used
                // in firstInitWindow.
                String[] allPath = TelmeLix.allPaths;
                final ArrayList<String> imagesPath = new ArrayList<>();
                // The selected picture is replaced rather than added to: the last image is removed
                // before init loads the newly picked paths.
                currCollage.removeLastImage();

                startAnimationForProgress();
                final int[] rez = new int[]{1, 1};
                Collections.addAll(imagesPath, allPath);
                currCollage.firstInit = true;
                currCollage.init(imagesPath, rez);
                for (int i = 1; i <= 6; i++) {
                    getImageViewByNumber(i, false).setVisibility(View.GONE);
                }
                solveMissingStickersTextOrPhotos();
                currCollage.selectLastImageByType(1);
            }
            if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_click)))
                CMSMain.showInterstitialForActionID(this, getString(R.string.cms_click));
        }
    }

    /**
     * Filters only a selected image of resourceType 1. nativeBitmap keeps that image's unfiltered,
     * unflipped pixels, and every filter starts from a copy of it, so choosing filter 3 after
     * filter 2 does not stack the two.
     */
    @Override
    public void setImageWithFilter(Context mContext, GPUImageFilter filter, int position) {
        if (currCollage.isImageSelected() && currCollage.getSelectedImage().resourceType == 1) {
            CollageArea.Img image = currCollage.getSelectedImage();


            Bitmap b;
            // On the first edit the current bitmap is the original, so it is both used as the
            // working copy and saved as nativeBitmap.
            if (image.nativeBitmap == null) {
                b = image.b.copy(image.b.getConfig(), true);
                image.nativeBitmap = image.b.copy(image.b.getConfig(), true);
            } else {
                b = image.nativeBitmap.copy(image.nativeBitmap.getConfig(), true);
            }


            Matrix matrix = new Matrix();
            // The original is stored unflipped, so the image's current flip flags are reapplied
            // before filtering; preScale(-1, 1) mirrors left to right and (1, -1) top to bottom.
            if (image.isFlipX()) {
                matrix.preScale(-1.0f, 1.0f);
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            }
            if (image.isFlipY()) {
                matrix = new Matrix();
                matrix.preScale(1.0f, -1.0f);
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            }
            WorkAreaView.lookAtLastValues = true;
            // GPUImage renders the filter through its own GLSurfaceView and returns a new bitmap.
            // The working copy b is no longer needed afterwards and is recycled.
            GPUImage gpuImage = new GPUImage(mContext);
            gpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(mContext));
            gpuImage.setImage(b);
            gpuImage.setFilter(filter);
            image.b = gpuImage.getBitmapWithFilterApplied();
            image.filterPosition = position;
            image.drawable = new BitmapDrawable(getResources(), image.b);
            currCollage.invalidate();
            b.recycle();
            b = null;
        }
    }

    /**
     * Tiles texture over a width by height bitmap. Each axis gets the integer quotient plus one
     * tiles, and the texture is shrunk so those tiles span the target. For example, a width of
     * 1080 and a texture 500 wide gives 1080 / 500 + 1 = 3 columns of 360 pixels, which is 1080 in
     * total.
     */
    public Bitmap makeBitmapFromTexture(Bitmap texture, float width, float height) {

        // The cast binds to width before the division, so this is integer division and the
        // quotient is truncated.
        int sizeWidth = (int) width / texture.getWidth() + 1;
        int sizeHeight = (int) height / texture.getHeight() + 1;
        Bitmap bitmap = Bitmap.createScaledBitmap(texture, (int) width / sizeWidth, (int) height / sizeHeight, false);
        Bitmap bmp = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(bmp);
        for (int i = 0; i < sizeWidth; i++) {
            for (int j = 0; j < sizeHeight; j++) {
                comboImage.drawBitmap(bitmap, i * bitmap.getWidth(), j * bitmap.getHeight(), null);
            }
        }
        return bmp;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases memory once: every collage area's work area is cleared and both frame bitmaps are
     * recycled. memoryClean stops a second call from touching recycled bitmaps.
     */
    @Override
    protected void stopSelf() {
        if (!memoryClean) {
            if (mCollageAreas != null) {
                for (int i = 0; i < mCollageAreas.size(); i++) {
                    if (mCollageAreas.get(i) != null) {
                        mCollageAreas.get(i).clearWorkArea();
                    }
                }
            }
            if (frame != null) {
                frame.recycle();
                frame = null;
            }
            if (framee != null) {
                framee.recycle();
                framee = null;
            }
            memoryClean = true;
        }
    }

    /**
     * Handles only the native-ad action id. When ads are returned and the device is online, the
     * app-wide TelmeLix list is replaced, and an open background dialog is refreshed in place. The
     * base class is called for every id.
     */
    @Override
    public void nativeAvaiableForActionID(String actionId) {
        if (actionId.equalsIgnoreCase(getString(R.string.cms_native))) {
            mynativeAds = CMSMain.getNativeAdsForActionID(this, actionId);
            if (mynativeAds != null && UIApplication.isOnline(getApplicationContext())) {
                TelmeLix.getInstance().mynativeAds.clear();
                TelmeLix.getInstance().mynativeAds.addAll(mynativeAds);
                if (collageDialog != null && collageDialog.isShowing()) {
                    collageDialog.refreshNativeElements(mynativeAds);
                }
            }
        }
        super.nativeAvaiableForActionID(actionId);
    }

    /**
     * Each click creates a new background dialog and stores it in collageDialog, so later ad
     * updates reach the one on screen.
     */
    View.OnClickListener onCollageBgd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            collageDialog = new CollageBackgroundDialog(CollageEditorActivity.this, CollageEditorActivity.this, TelmeLix.COLLAGE_BACKGROUND, new CollageBackgroundDialog.DialogInterface() {
                @Override
                public boolean onDismiss() {
                    refreshColorSplashIfExist(null);
                    if (CMSMain.isADreadyForActionID(CollageEditorActivity.this, getString(R.string.cms_click)))
                        CMSMain.showInterstitialForActionID(CollageEditorActivity.this, getString(R.string.cms_click));

                    if (Constants.getInstance(getApplicationContext()).isCollage()) {
                        if (currentImage != null && currentImage.getTag() != null && ((int) currentImage.getTag() == TelmeLix.DRAW_COLOR)) {
                            WorkAreaView.DRAW_MODE = true;
                            if (!workArea.eraser) {
                                getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                                getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                            } else {
                                getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                                getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                            }
                        }
                    }
                    return false;
                }
            });

            // Native ads are handed to the dialog only when the nativePopUp placement is enabled.
            if (UIApplication.checkForNative("nativePopUp",getApplicationContext())) {
                collageDialog.mynativeAds = mynativeAds;
            }

            collageDialog.show();
            // darkSoftKey runs once on show and again when the dialog window is dismissed, so the
            // system keys are restyled both times.
            collageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    darkSoftKey();
                }
            });
            // The window is stretched to full screen with the fullscreen flag after show has been
            // called.
            collageDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            collageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            darkSoftKey();
        }
    };

    /**
     * Opens MirrorGallery limited to one picture, with request code 1, which onActivityResult uses
     * to replace the selected image. WANT_TO_ADD_NEW_IMAGES marks that a pick is under way.
     */
    View.OnClickListener editImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
            Intent i = new Intent(CollageEditorActivity.this, MirrorGallery.class);
            i.putExtra("startNewActivity", false);
            NewMainActivity.CURRENT_MAX_SELECT = 1;
            startActivityForResult(i, 1);
        }
    };

    /**
     * Mirrors the selected image along the axis named by the button's tag and toggles the matching
     * flip flag, which setImageWithFilter reads to flip a freshly filtered original again. Any
     * exception, such as a tag that is not an Integer, is only printed.
     */
    View.OnClickListener flipClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (currCollage.isImageSelected()) {
                    int tag = (int) v.getTag();
                    CollageArea.Img image = currCollage.getSelectedImage();
                    String path = image.path;
                    Matrix matrix = new Matrix();
                    if (tag == TelmeLix.FLIPX) {
                        matrix.preScale(-1.0f, 1.0f);
                        if (image.flipX) {
                            image.flipX = false;
                        } else {
                            image.flipX = true;
                        }
                    } else {
                        matrix.preScale(1.0f, -1.0f);
                        if (image.flipY) {
                            image.flipY = false;
                        } else {
                            image.flipY = true;
                        }
                    }

                    WorkAreaView.lastAngle = -image.angle;
                    WorkAreaView.lookAtLastValues = true;

                    // nativeBitmap is captured before the first flip, so it stays the unflipped
                    // original that filters start from.
                    if (image.nativeBitmap == null) {
                        image.nativeBitmap = image.b.copy(image.b.getConfig(), true);
                    }
                    image.b = Bitmap.createBitmap(image.b.copy(image.b.getConfig(), true), 0, 0, image.b.getWidth(), image.b.getHeight(), matrix, true);
                    image.drawable = new BitmapDrawable(getResources(), image.b);
                    // Mirroring turns a rotation of angle a into one of -a, so the stored angle is
                    // negated to keep the image rotated the same way on screen; lastAngle gets the
                    // same value for the work area.
                    image.angle = -image.angle;
                    currCollage.invalidate();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
