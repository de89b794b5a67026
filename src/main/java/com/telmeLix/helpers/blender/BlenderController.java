/*
 * Coordinates a two-image blend editor: two BlenderArea views hold the first and second image, and
 * a mask bitmap rendered from BlenderMasks is handed to the second area. Touches are acted on only
 * while the editor's main type is BLENDER; with the blender selected, a one-finger drag moves the
 * mask and a pinch rescales it within the mask's limits. The controller registers itself with the
 * EditorActivity to learn of main-type, image and selection changes. loadImages and changeImages
 * run AsyncTasks that place or swap the images on the UI thread through publishProgress, then
 * redraw the mask. Each mask's position and scale are remembered in arrays across mask switches
 * until onStop drops them.
 */
package com.telmeLix.helpers.blender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telmeLix.BlenderEditorActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;

public class BlenderController implements EditorActivity.EditorChanges{
    /**
     * Cleared when the last finger lifts and after an image swap.
     */
    public boolean haveChanges = false;
    float currentScale = 1;
    float scaleFactor;
    /**
     * Mask scale at the start of the current pinch; the pinch multiplies it by the detector's
     * factor, and it is committed from currentScaleBlender when a finger lifts.
     */
    float scaleBlender = 1;
    /**
     * Scale last applied to the mask, also restored per mask by changeBlenderMask.
     */
    public float currentScaleBlender = 1;
    /**
     * Set by a pinch step so the next move event is skipped instead of dragging the mask.
     */
    boolean isScale = false;
    /**
     * Blocks dragging during a pinch and after the first pointer lifts, until the last finger is
     * up.
     */
    boolean dontMove = false;

    public int currentMainType;

    /**
     * Committed mask centre; drag offsets are added to it, and an X of 0 is treated as unset.
     */
    float currentX, currentY;
    /**
     * Position last passed to changeBlender, read back to commit a finished drag.
     */
    public float mX, mY;

    float x, y;
    /**
     * Touch point where the current drag started.
     */
    float firstTouchX, firstTouchY;

    /**
     * Static copies of the two image paths, exchanged by InitTask when the images are swapped.
     */
    public static String PATH_FIRST, PATH_SECOND;

    boolean firstFingerUp = false;
    boolean anyFingerUp = false;

    /**
     * Scratch drawing objects recreated on each changeBlender call; pomBM holds the last rendered
     * mask and is recycled in onStop.
     */
    Matrix matrix2;
    Paint p;
    Canvas c;
    Bitmap pomBM;

    public BlenderArea blender1;
    public BlenderArea blender2;
    public BlenderMasks blenderMasks;
    Context mContext;

    public String path;
    public Bitmap image;

    EditorActivity editorActivity;

    /**
     * Stores the views and masks, registers as the activity's listener, and builds the pinch
     * detector whose callbacks act only while the blender is selected.
     */
    public BlenderController(Context c, BlenderMasks bm, BlenderArea blend1, BlenderArea blend2, EditorActivity eActivity){
        mContext = c;
        blenderMasks = bm;
        blender1 = blend1;
        blender2 = blend2;

        this.editorActivity = eActivity;

        this.editorActivity.setListener(this);

        mScaleDetector = new ScaleGestureDetector(this.editorActivity, new ScaleGestureDetector.OnScaleGestureListener(){

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // ready to scale
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // scale values
                scaleFactor = detector.getScaleFactor();

                // Clamp example: scaleBlender 2, maxScale 3, factor 1.6 gives 3.2, so scaleBlender
                // becomes 3/1.6 = 1.875 and currentScaleBlender is 1.875*1.6 = 3, exactly the
                // limit.
                if(BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER){
                    // clamp blender scale between the mask limits
                    if((scaleBlender*scaleFactor) >= blenderMasks.maxScale)
                        scaleBlender = blenderMasks.maxScale/scaleFactor;
                    else if((scaleBlender*scaleFactor) <= blenderMasks.minScale)
                        scaleBlender = blenderMasks.minScale/scaleFactor;

                    currentScaleBlender = scaleBlender * scaleFactor;

                    // change blender mask
                    blenderMasks.changeMask(-1, currentScaleBlender);

                    // Re-renders the mask at its current position with the new scale.
                    blender2.setFinalMask(changeBlender(-1, -1));

                    blender2.invalidate();

                    // Together these stop the pinch from also being read as a drag.
                    isScale = true;
                    dontMove = true;
                }

                // Returning false leaves the event unconsumed, so the detector keeps measuring its
                // factor from the span at which scaling began, which is why it multiplies the
                // gesture's starting scaleBlender.
                return false;
            }
        });
    }

    /**
     * Allocates a new ARGB_4444 bitmap the size of the mask area on every call and draws
     * blenderMasks.mask through a matrix that setMatrixTranslation builds from mX and mY; the
     * position is updated only when both coordinates differ from -1.
     */
    public Bitmap changeBlender(float x, float y){
        // change blender; -1 keeps the current position
        if(x != -1 && y != -1){
            mX = x;
            mY = y;
        }

        pomBM = Bitmap.createBitmap(blenderMasks.width, blenderMasks.height, Bitmap.Config.ARGB_4444);
        c = new Canvas(pomBM);
        p = new Paint();

        matrix2 = new Matrix();
        p.setFilterBitmap(true);
        p.setDither(false);
        blenderMasks.setMatrixTranslation(mX, mY, matrix2);
        c.drawBitmap(blenderMasks.mask, matrix2, p);

        return pomBM;
    }

    private ScaleGestureDetector mScaleDetector;



    public View.OnTouchListener onClickListener = new View.OnTouchListener(){

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Clamps the touch to the view, e.g. x = -5 becomes 0 and x past the width becomes the
            // width.
            x = event.getX() < 0 ? 0 : (event.getX() > v.getWidth() ? v.getWidth() : event.getX());
            y = event.getY() < 0 ? 0 : (event.getY() > v.getHeight() ? v.getHeight() : event.getY());

            if(currentMainType == TelmeLix.BLENDER){
                // The detector sees every event first, so a pinch can set isScale and dontMove
                // before the move below is handled.
                mScaleDetector.onTouchEvent(event);
                switch (event.getActionMasked()){
                    // first finger is down
                    case MotionEvent.ACTION_DOWN:
                        anyFingerUp = false;
                        // The drag anchor is recorded only when dragging is not blocked.
                        if(!dontMove){
                            currentScale = 1;
                            if(BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER){
                                firstTouchX = x;
                                firstTouchY = y;
                            }}
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // if fingers moving
                        if(!dontMove){
                            if(BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER){
                                // An unset centre starts at the middle of the mask area, e.g.
                                // width 800 gives 400.
                                if(currentX == 0){
                                    currentX = blenderMasks.width/2;
                                    currentY = blenderMasks.height/2;
                                }

                                if(!isScale){
                                    if(dontMove){
                                        firstTouchX = x;
                                        firstTouchY = y;
                                        dontMove = false;
                                    }
                                    // not scaling, so move the blender with the finger
                                    blender2.setFinalMask(changeBlender(currentX+x-firstTouchX, currentY+y-firstTouchY));
                                    blender2.invalidate();

                                    // At a bound the committed centre is pinned one pixel inside
                                    // and the anchor reset to the finger, so dragging back moves
                                    // the mask at once instead of first undoing the overshoot.
                                    if(blenderMasks.isOverscrole){
                                        if(blenderMasks.minX >= mX){
                                            currentX = blenderMasks.minX + 1;
                                            firstTouchX = x;
                                        }else if(blenderMasks.maxX <= mX){
                                            currentX = blenderMasks.maxX - 1;
                                            firstTouchX = x;
                                        }

                                        if(blenderMasks.minY >= mY){
                                            currentY = blenderMasks.minY + 1;
                                            firstTouchY = y;
                                        }else if(blenderMasks.maxY <= mY){
                                            currentY = blenderMasks.maxY - 1;
                                            firstTouchY = y;
                                        }
                                    }
                                }else{
                                    // skip one move after scaling
                                    isScale = false;
                                }
                            }
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // Index 0 means the first pointer lifted; its position and scale are
                        // committed and dragging is blocked so the remaining finger does not jump
                        // the mask.
                        if(event.getActionIndex() == 0){
                            firstFingerUp = true;
                            dontMove = true;

                            if(BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER){
                                blenderMasks.widthForStep = (int) (blenderMasks.width *blenderMasks.lastScale);
                                currentX = mX;
                                currentY = mY;
                                scaleBlender = currentScaleBlender;
                            }
                        }

                        // Any pointer lift commits the scale, so the next pinch starts from the
                        // current size.
                        scaleBlender = currentScaleBlender;

                        anyFingerUp = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        // Last finger up: a finished drag is committed unless a pinch blocked it,
                        // and dontMove is cleared so the next gesture can drag.
                        if(haveChanges)
                            haveChanges = false;

                        if(BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER){
                            if(!dontMove){
                                blenderMasks.widthForStep = (int) (blenderMasks.width *blenderMasks.lastScale);
                                currentX = mX;
                                currentY = mY;
                                scaleBlender = currentScaleBlender;
                            }

                        }else{
                            firstFingerUp = true;
                            currentScale = 1;
                        }

                        dontMove = false;
                        break;
                }
            }


            // Outside the blender type the touch goes on to the canvas below (stickers, text, drawing).
            return currentMainType == TelmeLix.BLENDER;
        }

    };

    /**
     * Saved centre and scale for each mask, indexed by mask number minus one.
     */
    float[] lastBlenderX, lastBlenderY, lastBlenderScale;

    /**
     * Takes a zero-based mask index, or -1 to centre at scale 1. The first call only allocates the
     * arrays, sized by the numOfBlenders string, with centred positions and scale 1; later calls
     * first save the current state under the previous (else current) blender name.
     */
    public void changeBlenderMask(int i){
        if(lastBlenderX == null){
            lastBlenderX = new float[Integer.valueOf(editorActivity.getString(R.string.numOfBlenders))];
            lastBlenderY = new float[Integer.valueOf(editorActivity.getString(R.string.numOfBlenders))];
            lastBlenderScale = new float[Integer.valueOf(editorActivity.getString(R.string.numOfBlenders))];

            for(int j=0; j<Integer.valueOf(editorActivity.getString(R.string.numOfBlenders)); j++){
                lastBlenderScale[j] = 1;
                lastBlenderX[j] = blenderMasks.width/2;
                lastBlenderY[j] = blenderMasks.height/2;
            }
        }else{
            try{
                // The slot is the number after "_" minus one, e.g. "blender_3" goes to slot 2; a
                // name that does not parse or an index out of range saves into slot 0.
                lastBlenderX[Integer.parseInt((TelmeLix.PREVIOUS_BLENDER != null ? TelmeLix.PREVIOUS_BLENDER : TelmeLix.CURRENT_BLENDER).split("_")[1])-1] = currentX;
                lastBlenderY[Integer.parseInt((TelmeLix.PREVIOUS_BLENDER != null ? TelmeLix.PREVIOUS_BLENDER : TelmeLix.CURRENT_BLENDER).split("_")[1])-1] = currentY;
                lastBlenderScale[Integer.parseInt((TelmeLix.PREVIOUS_BLENDER != null ? TelmeLix.PREVIOUS_BLENDER : TelmeLix.CURRENT_BLENDER).split("_")[1])-1] = scaleBlender;
            }catch(Exception e){
                lastBlenderX[0] = currentX;
                lastBlenderY[0] = currentY;
                lastBlenderScale[0] = scaleBlender;
            }
        }

        // Resets the step width to the unscaled mask width before the new mask is applied.
        blenderMasks.widthForStep = blenderMasks.width;

        // reset scaling for new mask; the mask's own scale is the one it is shown at
        currentScale = 1;
        // Restores the chosen mask's scale, centre and base pinch scale so switching back shows it
        // as it was left.
        currentScaleBlender = i>=0 ? lastBlenderScale[i] : 1;
        blenderMasks.changeMask(i, i>=0 ? lastBlenderScale[i] : 1);

        currentX = i>=0 ? lastBlenderX[i] : blenderMasks.width/2;
        currentY = i>=0 ? lastBlenderY[i] : blenderMasks.height/2;
        scaleBlender = i>=0 ? lastBlenderScale[i] : 1;

        blender2.setFinalMask(changeBlender(currentX, currentY));

        // Stores the one-based mask name; with -1 this is "blender_0".
        PreferencesManager.getInstance(mContext).setStringValue("Blenderkey", "blender_"+(i+1));

        blender2.invalidate();
    }

    /**
     * Saves the current state, then resets to a centred mask at scale 1.
     */
    public void update(){
        changeBlenderMask(-1);
    }

    @Override
    public void onCurrentMainTypeChange(int currentType) {
        this.currentMainType = currentType;
    }

    /**
     * True while InitTask swaps the images.
     */
    public boolean changeImageInProgress = false;

    @Override
    public void onImageChange(Bitmap image) {
        this.image = image;
    }

    @Override
    public void onWhatIsSelectedChanges(int whatIsSelected) {
        // Writes the static selection that the touch and scale handlers read.
        BlenderEditorActivity.WHAT_IS_SELECTED = whatIsSelected;
    }

    public void changeImages(){
        // From API 11 the thread-pool executor is used so the task does not queue behind other
        // serial tasks.
        if (Build.VERSION.SDK_INT >= 11){
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
        }else{
            new InitTask().execute((Boolean[])null);
        }
    }

    /**
     * Needs at least two entries in allPath; both static path pairs are set before the task adds
     * the images.
     */
    public void loadImages(){
        PATH_FIRST = editorActivity.allPath[0];
        PATH_SECOND = editorActivity.allPath[1];
        BlenderEditorActivity.PATH_FIRST = editorActivity.allPath[0];
        BlenderEditorActivity.PATH_SECOND = editorActivity.allPath[1];

        if (Build.VERSION.SDK_INT >= 11){
            new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
        }else{
            new LoadTask().execute((Boolean[])null);
        }
    }

    /**
     * Frees the work areas and mask bitmaps; nulling the arrays makes the next changeBlenderMask
     * reallocate them and forget saved positions.
     */
    public void onStop(){
        if(blender1!=null)
            blender1.clearWorkArea();
        if(blender2!=null)
            blender2.clearWorkArea();

        if(pomBM!=null){
            pomBM.recycle();
            pomBM = null;
        }

        lastBlenderX = null;
        lastBlenderY = null;
        lastBlenderScale = null;

        if(blenderMasks!=null)
            blenderMasks.onStop();
    }

    public class LoadTask extends AsyncTask<Boolean, Void, Boolean>{
        @Override
        protected void onPreExecute() {
            // Builds a new BlenderMasks sized to the centre container's layout, replacing the one
            // given to the constructor, then shows the spinning progress bar.
            path = editorActivity.allPath[1];

            blenderMasks = new BlenderMasks(EditorActivity.centerContainer.getLayoutParams().width,
                    EditorActivity.centerContainer.getLayoutParams().height, editorActivity);

            editorActivity.progressBar.setVisibility(View.VISIBLE);
            Animation a = AnimationUtils.loadAnimation(editorActivity, R.anim.rotate_picture);
            a.setRepeatCount(200);
            editorActivity.progressBar.startAnimation(a);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // load the images on the UI thread
            publishProgress((Void[]) null);

            // Background work only publishes progress, so view changes run on the UI thread in
            // onProgressUpdate.
            TelmeLix.selectedPath = editorActivity.allPath[1];

            return true;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Each area is emptied and then given exactly one image.
            blender1.removeAllImages();
            blender1.addImage(PATH_FIRST, 1, PATH_FIRST);
            blender2.removeAllImages();
            blender2.addImage(PATH_SECOND, 1, PATH_SECOND);

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The current name picks the mask, e.g. "blender_2" gives index 1; this also saves and
            // restores per-mask state.
            changeBlenderMask(Integer.parseInt(TelmeLix.CURRENT_BLENDER.split("_")[1])-1);
            editorActivity.progressBar.setVisibility(View.GONE);
            editorActivity.progressBar.clearAnimation();
        }

        @Override
        protected void onCancelled() {
            editorActivity.progressBar.setVisibility(View.GONE);
            editorActivity.progressBar.clearAnimation();
        }
    }

    // async task for change images
    public class InitTask extends AsyncTask<Boolean, Void, Boolean>{
        @Override
        protected void onPreExecute() {
            changeImageInProgress = true;
            editorActivity.progressBar.setVisibility(View.VISIBLE);
            Animation a = AnimationUtils.loadAnimation(editorActivity, R.anim.rotate_picture);
            a.setRepeatCount(200);
            editorActivity.progressBar.startAnimation(a);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // change images on the UI thread, where the views draw and touch them
            publishProgress((Void[]) null);

            // Paths and filter positions are exchanged to follow the swapped images, and
            // selectedPath follows whichever image is selected.
            String tmp = PATH_FIRST;
            PATH_FIRST = PATH_SECOND;
            PATH_SECOND = tmp;

            // filters
            int tmpPos = BlenderEditorActivity.filterPositionFirst;
            BlenderEditorActivity.filterPositionFirst = BlenderEditorActivity.filterPositionSecond;
            BlenderEditorActivity.filterPositionSecond = tmpPos;

            if(BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_FIRST_IMAGE){
                TelmeLix.selectedPath = PATH_FIRST;
            }else{
                TelmeLix.selectedPath = PATH_SECOND;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Moves each area's last image to the other area, leaving each holding one image.
            BlenderArea.Img image1 = blender1.getLastImage();
            BlenderArea.Img image2 = blender2.getLastImage();

            blender2.images.clear();
            blender2.images.add(image1);

            blender1.images.clear();
            blender1.images.add(image2);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            haveChanges = false;
            editorActivity.progressBar.setVisibility(View.GONE);
            editorActivity.progressBar.clearAnimation();

            // Redraws the mask at its current position after the swap.
            blender2.setFinalMask(changeBlender(-1, -1));
            blender2.invalidate();
            blender1.invalidate();
            changeImageInProgress = false;

        };

        @Override
        protected void onCancelled() {
            editorActivity.progressBar.setVisibility(View.GONE);
            editorActivity.progressBar.clearAnimation();
        }
    }
}
