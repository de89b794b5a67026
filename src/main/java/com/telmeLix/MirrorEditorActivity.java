/*
 * Runs the photo editor in mirror mode: a single photo is decoded, rotated to its EXIF orientation
 * and handed with the center container's size to MirrorsController, which fills mirrorHolder with
 * the layout for the current mirror type. Tool buttons are filled in by populateMirror, and
 * clickedOnSomethingElse reacts to their tags by stepping the mirror type, opening the choose
 * dialog or the filter dialog. The type in use is the static TelmeLix.CURRENT_MIRROR, which is
 * reset to 1 on start. Every rebuild calls setViewByMirrorType and then refreshAll. Except for the
 * filter path, a rebuild is skipped while MirrorsController.CHANGE_IN_PROGRESS is set.
 */
package com.telmeLix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSMain;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.mirror.MirrorsController;
import com.telmeLix.models.Constants;

/**
 * Editor variant that shows the picked photo through MirrorsController layouts; the mirror type in
 * use lives in the static TelmeLix.CURRENT_MIRROR, so it survives across instances and must be
 * reset on entry.
 */
public class MirrorEditorActivity extends EditorActivity{

    /**
     * The view that MirrorsController fills with the mirror pieces; it also receives the
     * controller's touch listener.
     */
    RelativeLayout mirrorHolder;
    MirrorsController mirrorsController;

    /**
     * Holds the position of the last applied filter, with -1 meaning none; it is static, so
     * onCreate clears it.
     */
    public static int MIRROR_FILTER_POSITION = -1;

    @Override
    public void onCreate(Bundle savedInstanceState){

        // Set before super.onCreate so that this layout is already chosen when the parent's
        // onCreate runs.
        displayLayout = R.layout.activity_mirror_editor;

        super.onCreate(savedInstanceState);

        if(Constants.getInstance(getApplicationContext()).isMirror()){
            initMirrorComponents();
            populateMirror();
        }

        // Reset after populateMirror has run, so nothing left over from an earlier instance stays
        // in place.
        MIRROR_FILTER_POSITION = -1;
    }

    @Override
    public void firstInitWindow(){

        mirrorHolder.setVisibility(View.VISIBLE);

        // Adding 0.5 and casting rounds to the nearest pixel: with scale 2.0, 250*2.0+0.5 = 500.5
        // gives a 500 by 500 target, and with scale 1.5 it gives 375.
        image =  ImageHelper.decodeSampledBitmapFromResource(allPath[0],
                (int) ( 250*scale + 0.5f ),
                (int) ( 250*scale + 0.5f ));
        image = ExifUtil.rotateBitmap(getApplicationContext(), allPath[0], image);

        //if there is no image
        if(image == null) {
            // No return follows finish; the else branch alone keeps the mirror setup from running
            // on a null image.
            Toast.makeText(this,getString(R.string.error_photos),Toast.LENGTH_SHORT).show();
            finish();
        }else {
            // Every first display starts from mirror type 1, whatever type an earlier session
            // left.
            TelmeLix.CURRENT_MIRROR = 1;

            if (!MirrorsController.CHANGE_IN_PROGRESS) {
                mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR, image, centerContainer.getLayoutParams().width,
                        centerContainer.getLayoutParams().height);
                // The listener is attached only after the controller has built the views for this
                // holder.
                mirrorHolder.setOnTouchListener(mirrorsController.mOnTouchListener);
                mirrorsController.refreshAll(mirrorHolder);
            }

            // The progress bar is hidden only on success; on failure the activity is already
            // finishing.
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
        }

    }

    /**
     * Left empty; onCreate still calls it in mirror mode.
     */
    @Override
    public void initMirrorComponents(){
    }

    @Override
    public void initView(){

        // Holder and controller are created before super.initView, so they already exist when the
        // parent's setup runs.
        mirrorHolder = (RelativeLayout) findViewById(R.id.mirrorHolder);

        mirrorsController = new MirrorsController(getApplicationContext());

        if(Constants.getInstance(getApplicationContext()).isMirror()) {
            mirrorHolder.setVisibility(View.VISIBLE);
        }

        super.initView();
    }

    @Override
    public void initStaticValues(){

        super.initStaticValues();
        // Runs after the parent's reset so the mirror type always starts at 1.
        TelmeLix.CURRENT_MIRROR = 1;
    }

    /**
     * Rebuilds the mirror view for CURRENT_MIRROR, then dims the previous button at type 1 and the
     * next button at the last type, with full alpha for all other tagged buttons. For example,
     * with numOfMirrors "8" and type 8, only next is set to 0.5.
     */
    public void changeMirror(){

        if(!MirrorsController.CHANGE_IN_PROGRESS) {

            mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR, image, centerContainer.getLayoutParams().width,
                    centerContainer.getLayoutParams().height);
            mirrorHolder.requestLayout();
            mirrorsController.refreshAll(mirrorHolder);

            //turn off previous/next if press on first/last effect
            for (int i = 0; i < 6; i++) {

                // Only the first six tool slots are scanned, and slots without a tag are left
                // alone.
                if (getImageViewByNumber(i, false).getTag() != null) {

                    if ((int) getImageViewByNumber(i, false).getTag() == TelmeLix.MIRROR_PREVIOUS && TelmeLix.CURRENT_MIRROR == 1) {

                        getImageViewByNumber(i, false).setAlpha(0.5f);

                    } else if ((int) getImageViewByNumber(i, false).getTag() == TelmeLix.MIRROR_NEXT
                            && TelmeLix.CURRENT_MIRROR == Integer.valueOf(getString(R.string.numOfMirrors))) {

                        getImageViewByNumber(i, false).setAlpha(0.5f);

                    } else {
                        getImageViewByNumber(i, false).setAlpha(1.0f);
                    }
                }
            }
        }
    }

    /*
     * Shows and make events for all needed ImageViews for mirrors
     * */
    public void populateMirror(){

        toolMenuLayout.setVisibility(View.VISIBLE);

        // Switching the main type to MIRROR before filling the buttons lets the parent lay out the
        // menu for that type first.
        currentMainType = TelmeLix.MIRROR;
        changeMainType(currentMainType);

        refreshAlloptions(TelmeLix.MIRROR);

        WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;
        notifyWhatIsSelectChange(WHAT_IS_SELECTED);

        //PREVIOUS
        getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("previous_btn", "drawable", getPackageName()));
        // These tags are what clickedOnSomethingElse and changeMirror compare against to tell the
        // buttons apart.
        getImageViewByNumber(1, false).setTag(TelmeLix.MIRROR_PREVIOUS);
        getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
        // The previous button starts dimmed on type 1; the next button is checked against the
        // upper bound the same way below.
        if(TelmeLix.CURRENT_MIRROR == 1){
            getImageViewByNumber(1, false).setAlpha(0.5f);
        }

        //NEXT
        getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));
        getImageViewByNumber(2, false).setTag(TelmeLix.MIRROR_NEXT);
        getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
        if(TelmeLix.CURRENT_MIRROR == Integer.valueOf(getString(R.string.numOfMirrors))){
            getImageViewByNumber(2, false).setAlpha(0.5f);
        }

        //MIRROR
        getImageViewByNumber(3, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
        getImageViewByNumber(3, false).setTag(TelmeLix.MIRROR_CHOSE);
        getImageViewByNumber(3, false).setVisibility(View.VISIBLE);

        //FILTER
        getImageViewByNumber(4, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
        getImageViewByNumber(4, false).setTag(TelmeLix.MIRROR_FILTER);
        getImageViewByNumber(4, false).setVisibility(View.VISIBLE);

        // Matches the four buttons in slots 1 to 4 that are made visible above.
        toolMenuLayout.setWeightSum(4f);

        //FIRST CLICK ON EFFECT TOOL
        getImageViewByNumber(0, true).setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
    }

    /**
     * Handle every click on editor screen.
     * @param v handled ImageView
     * @param type type of View
     */
    @Override
    public void clickedOnSomethingElse(View v, int type){

        // The view is looked up again by its id, so current is the view from this activity's
        // layout.
        final ImageView current = (ImageView) findViewById(v.getId());
        //if mirror tool is what checked
        if(type == TelmeLix.MIRROR){

            refreshAlloptions(type);

            visibilityToGone();

            toolMenuLayout.setWeightSum(6f);

            current.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));

            currentMainType = type;
            changeMainType(currentMainType);

            //If press on effect button again, open dialog
            if(previousMainType == currentMainType) {
                openDialog(TelmeLix.MIRROR_CHOSE, false);
            }

            populateMirror();
        }else if(type == TelmeLix.MIRROR_CHOSE){

            openDialog(TelmeLix.MIRROR_CHOSE, false);

        }else if(type == TelmeLix.MIRROR_PREVIOUS){

            // Saved before the bounds check, so it is updated even when no step happens.
            TelmeLix.PREVIOUS_MIRROR = TelmeLix.CURRENT_MIRROR;

            //set alpha for next
            if(TelmeLix.CURRENT_MIRROR - 1 >=1 && !MirrorsController.CHANGE_IN_PROGRESS){

                mirrorsController.setViewByMirrorType(mirrorHolder, --TelmeLix.CURRENT_MIRROR, image, centerContainer.getLayoutParams().width,
                        centerContainer.getLayoutParams().height);
                mirrorHolder.requestLayout();

                for (int i = 0; i < 6; i++) {
                    if ((int) getImageViewByNumber(i, false).getTag() == TelmeLix.MIRROR_NEXT) {
                        getImageViewByNumber(i, false).setAlpha(1.0f);
                        break;
                    }
                }

                mirrorsController.refreshAll(mirrorHolder);

                // An interstitial is requested only when the type has actually changed.
                CMSMain.showInterstitialForActionID(this, getString(R.string.cms_change_effect));
            }

            // At the first type the tapped button is shown as unavailable.
            if(TelmeLix.CURRENT_MIRROR == 1) {
                currentImage.setAlpha(0.5f);
            }

        }else if(type == TelmeLix.MIRROR_NEXT){

            // The upper bound comes from the numOfMirrors string resource, parsed with
            // Integer.valueOf.
            if(TelmeLix.CURRENT_MIRROR + 1 <= Integer.valueOf(getString(R.string.numOfMirrors))) {

                TelmeLix.PREVIOUS_MIRROR = TelmeLix.CURRENT_MIRROR;

                if (!MirrorsController.CHANGE_IN_PROGRESS) {

                    mirrorsController.setViewByMirrorType(mirrorHolder, ++TelmeLix.CURRENT_MIRROR, image, centerContainer.getLayoutParams().width,
                            centerContainer.getLayoutParams().height);
                    mirrorHolder.requestLayout();

                    //set alpha for previous
                    for (int i = 0; i < 6; i++) {
                        if ((int) getImageViewByNumber(i, false).getTag() == TelmeLix.MIRROR_PREVIOUS) {
                            getImageViewByNumber(i, false).setAlpha(1.0f);
                            break;
                        }
                    }

                    mirrorsController.refreshAll(mirrorHolder);

                    CMSMain.showInterstitialForActionID(this, getString(R.string.cms_change_effect));
                }
            }

            if(TelmeLix.CURRENT_MIRROR == Integer.valueOf(getString(R.string.numOfMirrors))) {
                currentImage.setAlpha(0.5f);
            }

        }else if(type == TelmeLix.MIRROR_FILTER){

            // The filter dialog always works on the first picked path; setImageWithFilter reads
            // selectedPath when a filter is chosen.
            TelmeLix.selectedPath = allPath[0];
            openDialog(TelmeLix.FILTER, false);
        }
    }

    @Override
    public void selectSpecificType(){
        populateMirror();
    }

    @Override
    public void changesInAspectRatio(){

        // A width or height of zero or less, such as MATCH_PARENT (-1) or WRAP_CONTENT (-2), falls
        // back to the container's measured size.
        if(image != null && !MirrorsController.CHANGE_IN_PROGRESS) {
            mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR,
                    image,
                    centerContainer.getLayoutParams().width <= 0 ? centerContainer.getWidth() : centerContainer.getLayoutParams().width,
                    centerContainer.getLayoutParams().height <= 0 ? centerContainer.getHeight() : centerContainer.getLayoutParams().height);
            mirrorsController.refreshAll(mirrorHolder);
        }
    }

    /*
     * set image from bitmap with FILTER
     * Reset all mirrors to look like FILTER_IMAGE/BACKGROUND
     */
    @Override
    public void setImageWithFilter(final Context mContext, final GPUImageFilter filter, final int position){

        // The bitmap is decoded again from selectedPath each time, so a new filter is applied to
        // the plain photo and does not stack on the previous one.
        final GPUImage gpuImage = new GPUImage(mContext);
        gpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(mContext));
        Bitmap tmp = ImageHelper.decodeSampledBitmapFromResource(TelmeLix.selectedPath,
                (int) ( 250*scale + 0.5f ),
                (int) ( 250*scale + 0.5f ));
        tmp = ExifUtil.rotateBitmap(getApplicationContext(), TelmeLix.selectedPath, tmp);
        gpuImage.setImage(tmp);
        gpuImage.setFilter(filter);
        // image now holds the filtered bitmap, which later mirror changes and aspect changes
        // reuse.
        image = gpuImage.getBitmapWithFilterApplied();

        mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR, image, centerContainer.getLayoutParams().width,
                centerContainer.getLayoutParams().height);
        mirrorHolder.requestLayout();

        mirrorsController.refreshAll(mirrorHolder);

        MIRROR_FILTER_POSITION = position;

        // The source bitmap is recycled only after the filtered copy has been made and passed to
        // the controller.
        if(tmp!=null) {
            tmp.recycle();
        }
    }

    @Override
    public boolean checkIfSpecificTypeIsSelect(){

        boolean willDrawBitmap = false;

        // True only in mirror mode while the mirror tool is the current type; the menu is rebuilt
        // before returning.
        if(Constants.getInstance(getApplicationContext()).isMirror() && currentMainType == TelmeLix.MIRROR){
            populateMirror();
            willDrawBitmap = true;
        }

        return willDrawBitmap;
    }

    @Override
    public void openActivityToAddNewImage(){

        // The flag is set before the gallery opens, and the gallery is limited to one picked
        // image.
        TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;

        Intent i = new Intent(this, MirrorGallery.class);
        // False here and true in openActivityOnFinish; that is the only difference in the extras
        // between the two gallery launches.
        i.putExtra("startNewActivity", false);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivityForResult(i, 1);
    }

    @Override
    public void openActivityOnFinish(){

        Intent i = new Intent(this, MirrorGallery.class);
        i.putExtra("startNewActivity", true);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivity(i);
    }

    @Override
    protected void stopSelf(){

        // Cleanup runs only while memoryClean is still false; the controller is stopped before the
        // parent's cleanup.
        if(!memoryClean) {
            //memory cleaning
            if(mirrorsController != null) {
                mirrorsController.onStop();
            }
            super.stopSelf();
        }
    }
}
