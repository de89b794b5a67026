/*
 * Shows an image through an off-screen mask bitmap (mFillCache), lets one finger paint strokes
 * that hide or restore parts of the image, and lets two fingers pan and zoom. onTouchEvent routes
 * single-finger events through touchStart, touchMove and touch_up, which build mNullPath in bitmap
 * coordinates using scale, translateX/Y and moveByScaleX/Y; multi-finger events update those same
 * pan and zoom values. onDraw rebuilds the mask when drawAll is set: it fills it black, XORs in
 * the colorFlood layer and replays every stored path with its paint. It then draws tmpBitmap onto
 * the mask with SRC_IN and puts the result on screen through matrix. In flood or color fill mode,
 * taps rewrite colorFlood instead, with stacks of tap points for undo and redo. tmpBitmap,
 * startBitmap and colorFlood must be set by the caller before the first layout and draw; onStop
 * recycles them.
 */
package com.telmeLix.helpers.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

public class EraserView extends View implements GestureDetector.OnGestureListener {
    
    /**
     * Stroke in progress, in mask-bitmap coordinates; touch_up moves it into paths and replaces it
     * with a new Path.
     */
    private Path mNullPath = new Path();
    private EraseInterface myInstance;
    private GestureDetectorCompat mDetector;
    protected Matrix matrix;
    Paint bitmapPaint;
    public Rect rect;

    /**
     * Vertical shift, in bitmap units, subtracted from every stroke point so the stroke lands
     * above the finger.
     */
    public int OFFSET;
    public Point dot;
    public Bitmap tmpBitmap, colorFlood;
    public Canvas c;
    public boolean eraser;

    public boolean touchUp;
    public boolean enableDrawCircles;

    public Bitmap bmpForCanvas;

    // Bitmap that keeps the image of scratched parts (mask)
    public Bitmap mFillCache;

    //scale fact
    public float scale;
    
    // Canvas whose contents are drawn on mask cache
    public Canvas mFillCanvas;
    
    /**
     * paths and paints are parallel lists, one paint copy per stored stroke; the undone lists hold
     * the same pairs in undo order.
     */
    public ArrayList<Path> paths, undonePaths;
    public ArrayList<Paint> paints, undonePaints;

    // Defines what happens with touch
    public final Paint mNullPaint = new Paint();

    // Starting the bitmap
    public Bitmap startBitmap;
    
    /**
     * Parallel to paths by index, but it keeps extra entries for undone strokes so redo finds them
     * again; touchStart trims it back to paths.size().
     */
    public ArrayList<PathProperties> pathProperties;

    /**
     * mX/mY are the last stroke point in view coordinates; floodX/floodY are pointer 0 of the
     * latest event.
     */
    public float mX, mY, floodX, floodY;
    public Paint paintForFloodColor = new Paint();
    public Paint circlesPaint = new Paint();

    //scale related variables
    ScaleGestureDetector mScaleDetector;
    public float scaleFactor = 1.f;
    float currentScaleFactor = 1.f;
    float centerX;
    float centerY;
    float moveByScaleX;
    float moveByScaleY;
    boolean comesFromOnSizeChanged = false;
    //drawing after making back and new virtualBitmap;
    public boolean firstSizeChanged = true;

    //after rotation scalefactors
    float scaleDifference = 1f;
    float scaleFromStart = 1f;
    int startWidth = -1;
    int startHeight = -1;

    boolean isMove = false;
    int GLOBAL_TOUCH_POSITION_X = 0;
    int GLOBAL_TOUCH_CURRENT_POSITION_X = 0;
    int GLOBAL_TOUCH_POSITION_Y = 0;
    int GLOBAL_TOUCH_CURRENT_POSITION_Y = 0;
    int translateX, translateY;
    int diffX, diffY;
    int currDiffX = 0, currDiffY = 0;

    boolean canDraw = true;
    float dx, dy;

    //fill area variables
    public boolean floodFill = false;

    //color fill area variables
    public boolean colorFill = false;

    /**
     * SRC_OUT mode given to the paint in doFloodFill.
     */
    private PorterDuffXfermode mPorterDuffXferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    /**
     * Tap points in bitmap coordinates; undo re-runs the fill at a point with a transparent color,
     * redo re-runs it opaque.
     */
    ArrayList<Point> undoDotsFlood = new ArrayList<>();
    ArrayList<Point> redoDotsFlood = new ArrayList<>();
    ArrayList<Point> undoDotsColor = new ArrayList<>();
    ArrayList<Point> redoDotsColor = new ArrayList<>();

    boolean isInMove = false;
    /**
     * When true, the next onDraw rebuilds the whole mask from colorFlood and every stored path
     * instead of drawing only the stroke in progress.
     */
    public boolean drawAll = true;
    boolean firstIn = true;
    boolean firstIn2 = true;
    Context context;

    /**
     * Each constructor runs init and then attaches the gesture detector with this view as
     * listener, so onSingleTapUp receives taps.
     */
    public EraserView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        this.context = context;
        init();
        // Setup the Gesture Detector
        this.mDetector = new GestureDetectorCompat(this.getContext(), this);

    }

    public EraserView(Context context) {
        super(context);
        this.context = context;
        init();
        // Setup the Gesture Detector
        this.mDetector = new GestureDetectorCompat(this.getContext(), this);
    }

    public EraserView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        init();
        // Setup the Gesture Detector
        this.mDetector = new GestureDetectorCompat(this.getContext(), this);
    }

    /**
     * Default mNullPaint uses CLEAR mode, so a stroke punches transparent holes in the mask; this
     * matches setDraw.
     */
    private void init() {
        paths = new ArrayList<Path>();
        undonePaths = new ArrayList<Path>();

        paints = new ArrayList<Paint>();
        undonePaints = new ArrayList<Paint>();

        pathProperties = new ArrayList<PathProperties>();

        setFocusableInTouchMode(true);

        mNullPaint.setColor(0x0000000);
        mNullPaint.setStyle(Paint.Style.STROKE);
        mNullPaint.setStrokeWidth(64.0f);
        mNullPaint.setStrokeCap(Paint.Cap.ROUND);
        mNullPaint.setStrokeJoin(Paint.Join.ROUND);
        // CLEAR ignores the color and alpha of the source, so the 64-pixel round stroke only
        // removes mask pixels.
        mNullPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        paintForFloodColor = new Paint();
        paintForFloodColor.setColor(Color.BLACK);
        paintForFloodColor.setStyle(Paint.Style.STROKE);
        paintForFloodColor.setStrokeCap(Paint.Cap.ROUND);
        paintForFloodColor.setStrokeJoin(Paint.Join.ROUND);
        // XOR of opaque colorFlood pixels over the opaque black mask leaves alpha 0 there, so
        // filled areas become holes; transparent colorFlood pixels leave the black untouched.
        paintForFloodColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        circlesPaint.setColor(Color.BLUE);
        circlesPaint.setStyle(Paint.Style.STROKE);
        circlesPaint.setStrokeWidth(10);
        circlesPaint.setStrokeCap(Paint.Cap.ROUND);
        circlesPaint.setStrokeJoin(Paint.Join.ROUND);

        c = new Canvas();
        bitmapPaint = new Paint();
        // SRC_IN keeps the image only where the mask already has alpha, so black mask pixels
        // become image pixels and holes stay empty.
        bitmapPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));

        // initialize a pinch (scale) detector
        initScaleDetector();

        //initialize matrix for scaling bitmap
        matrix = new Matrix();

    }

    /**
     * The scale listener only records the factor; the pan branch of onTouchEvent folds it into
     * scaleFactor when a finger lifts.
     */
    private void initScaleDetector() {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {

                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                // onScale returns false, so the detector keeps measuring from the gesture's
                // starting span and this value is the total zoom of the current pinch, not a
                // per-event step.
                currentScaleFactor = detector.getScaleFactor();

                return false;
            }
        });
    }

    //use this method to set the object when using eraser
    public void setErase() {

        eraser = true;
        mNullPaint.setXfermode(null);
        mNullPaint.setAlpha(255);
        mNullPaint.setColor(Color.BLACK);

    }

    /**
     * Restores mNullPaint for the current mode first, then moves the newest undone path and paint
     * back; its pathProperties entry is still in place at the same index.
     */
    public void onClickRedo() {
        if (!eraser) {
            setDraw();
        } else {
            setErase();
        }
        if (undonePaths.size() > 0) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            paints.add(undonePaints.remove(undonePaints.size() - 1));

            drawAll = true;
            invalidate();
        }
    }

    /**
     * Moves only the path and paint; pathProperties keeps its entry for a later redo. Setting
     * drawAll makes onDraw rebuild the mask without the removed stroke.
     */
    public void onClickUndo() {
        if (paths.size() > 0) {
            undonePaths.add(paths.remove(paths.size() - 1));
            undonePaints.add(paints.remove(paints.size() - 1));
            drawAll = true;
            invalidate();
        }
        if (!eraser) {
            setDraw();
        } else {
            setErase();
        }
    }

    public float getScratchWidth() {
        return mNullPaint.getStrokeWidth();
    }

    /**
     * Only strokes drawn after the call use the new width, because touch_up stores a copy of
     * mNullPaint with each stroke.
     */
    public void setScratchWidth(float width) {
        mNullPaint.setStrokeWidth(width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only on the first size change after firstSizeChanged is set, so later layout passes
        // keep the existing mask and pan state.
        if (firstSizeChanged) {

            if (mFillCanvas != null) {
                mFillCache.recycle();
            }

            if (tmpBitmap != null) {
                // Tells onDraw's next rebuild to rescale every stored path by scaleFromStart over
                // its own tmpScale.
                comesFromOnSizeChanged = true;
                //if you are just making back here set startWidth and startHeight
                if (startWidth == -1) {
                    startWidth = w;
                    startHeight = h;
                }

                //scale virtual bitmap to match the device first time
                int ww = tmpBitmap.getWidth();
                int hh = tmpBitmap.getHeight();

                // Cover scale: the larger ratio makes the scaled image at least as big as the view
                // both ways. Example: view 1080x1920 and bitmap 540x1200 give max(2, 1.6) = 2, so
                // startBitmap and the mask become 1080x2400.
                scaleDifference = Math.max((float) w / (float) ww, (float) h / (float) hh);

                startBitmap = Bitmap.createScaledBitmap(startBitmap, (int) (ww * scaleDifference),
                        (int) (hh * scaleDifference), true);

                //create new bitmap to fill with bitmap and paths
                mFillCache = Bitmap.createBitmap((int) (ww * scaleDifference), (int) (hh * scaleDifference),
                        Bitmap.Config.ARGB_8888);

                //calculate scale factor between startBitmap on start and new startBitmap got back
                float scaleX = (float) ww * scaleDifference / (float) startWidth;
                // With the example above on the first call, startWidth 1080 and startHeight 1920
                // give scaleX 1 and scaleY 1.25, so scaleFromStart is 1.25.
                float scaleY = (float) hh * scaleDifference / (float) startHeight;
                scaleFromStart = Math.max(scaleX, scaleY);

                mFillCanvas = new Canvas(mFillCache);
            } else {

                // Create bitmap (mask)
                mFillCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                // Create canvas and pass bitmap to it
                mFillCanvas = new Canvas(mFillCache);
            }

            // Pan offsets and the pinch in progress restart from zero; scaleFactor is left as it
            // was.
            firstSizeChanged = false;
            diffY = 0;
            diffX = 0;
            currDiffX = 0;
            currDiffY = 0;
            currentScaleFactor = 1.f;
        }
    }

    //use this method to set the object when using brush
    public void setDraw() {
        eraser = false;
        mNullPaint.setColor(0x0000000);
        mNullPaint.setStyle(Paint.Style.STROKE);
        mNullPaint.setStrokeCap(Paint.Cap.ROUND);
        mNullPaint.setStrokeJoin(Paint.Join.ROUND);
        mNullPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    //onTouchEvent
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, including those handled below, so taps reach
        // onSingleTapUp and pinches update currentScaleFactor.
        this.mDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        floodX = event.getX(0);
        floodY = event.getY(0);

        //if more than one finger is on screen disable erasing
        final int pointerCount = event.getPointerCount();
        // Only pointer 0 is used for strokes and panning.
        if (pointerCount < 2) {

            // In either fill mode single-finger events draw nothing; the gesture detector's
            // onSingleTapUp does the fill.
            if (floodFill || colorFill) {
                //do nothing

            } else {
                isMove = false;
                // Without an image there is no mask to draw on, so strokes are ignored.
                if (tmpBitmap != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {

                        touchStart(floodX, floodY);
                    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {

                        touchMove(floodX, floodY);
                        postInvalidate();
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {

                        touch_up();
                        postInvalidate();
                    }
                }

            }

        } else {
            // Two or more fingers mean pan or zoom; canDraw stays false until the next
            // single-finger ACTION_DOWN, so the stroke in progress is not saved, and a full
            // redraw takes away what of it was drawn.
            drawAll |= canDraw;
            canDraw = false;
            isMove = true;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {

                    //reset down touch position
                    GLOBAL_TOUCH_POSITION_X = (int) event.getX(0);
                    GLOBAL_TOUCH_POSITION_Y = (int) event.getY(0);
                }
                break;
                case MotionEvent.ACTION_POINTER_DOWN: {
                    //reset down touch position
                    GLOBAL_TOUCH_POSITION_X = (int) event.getX(0);
                    GLOBAL_TOUCH_POSITION_Y = (int) event.getY(0);
                    // Zoom is always centered on the view center, not between the fingers.
                    centerX = getWidth() / 2;
                    centerY = getHeight() / 2;
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    GLOBAL_TOUCH_CURRENT_POSITION_X = (int) event.getX(0);
                    GLOBAL_TOUCH_CURRENT_POSITION_Y = (int) event.getY(0);
                    // Offset is start minus current, so moving the fingers right gives a negative
                    // value and the image follows the fingers.
                    currDiffX = GLOBAL_TOUCH_POSITION_X - GLOBAL_TOUCH_CURRENT_POSITION_X;
                    currDiffY = GLOBAL_TOUCH_POSITION_Y - GLOBAL_TOUCH_CURRENT_POSITION_Y;

                }

                break;

                case MotionEvent.ACTION_UP: {

                    //add current diff to last diff for panning
                    scaleFactor = scaleFactor * currentScaleFactor;
                    currentScaleFactor = 1f;
                    diffX += currDiffX;
                    diffY += currDiffY;
                    currDiffY = 0;
                    currDiffX = 0;

                }

                break;

                case MotionEvent.ACTION_POINTER_UP: {

                    //add current diff to last diff for panning
                    scaleFactor = scaleFactor * currentScaleFactor;
                    currentScaleFactor = 1f;
                    diffX += currDiffX;
                    diffY += currDiffY;
                    currDiffY = 0;
                    currDiffX = 0;
                }

                break;
            }

            //set variables each time you perform pinch zoom
            scale = scaleFactor * currentScaleFactor;

            // Keeps the view center fixed while zooming. Example: centerX 540 and scale 2 give 540
            // - 270 = 270 bitmap pixels of shift.
            moveByScaleX = -centerX / scale + centerX;
            moveByScaleY = -centerY / scale + centerY;
            translateX = currDiffX + diffX;
            translateY = currDiffY + diffY;

            //redraw on call to onDraw();
            postInvalidate();

        }

        return true;
    }

    /**
     * Listener for fill results and stroke start and end; it may be null, and every call site
     * checks for that.
     */
    public void setMyInstance(EraseInterface eraseInterface) {
        this.myInstance = eraseInterface;
    }

    /**
     * The false result does not matter here: onTouchEvent ignores the detector's return value and
     * always returns true.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Maps the tap from view to bitmap coordinates by inverting matrix: x / scale + translateX +
     * moveByScaleX. Example: scale 2, translateX 0, moveByScaleX 270 and tap x 100 give 320. A new
     * tap clears that mode's redo stack.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        if (floodFill) {
            redoDotsFlood.clear();
            doFloodFill((int) (e.getX() / scale + translateX + moveByScaleX), (int) (e.getY() / scale + translateY + moveByScaleY), false);
            undoDotsFlood.add(new Point((int) (e.getX() / scale + translateX + moveByScaleX), (int) (e.getY() / scale + translateY + moveByScaleY)));
        } else if (colorFill) {
            redoDotsColor.clear();
            doColorFill((int) (e.getX() / scale + translateX + moveByScaleX), (int) (e.getY() / scale + translateY + moveByScaleY), false);
            undoDotsColor.add(new Point((int) (e.getX() / scale + translateX + moveByScaleX), (int) (e.getY() / scale + translateY + moveByScaleY)));
        }
        return false;
    }

    /**
     * Undo re-runs the fill at the last point with a transparent color, which clears the region's
     * opaque pixels in colorFlood, and keeps the point for redo.
     */
    public void requestUndoFloodFill() {
        if (undoDotsFlood.size() > 0) {
            Point point = undoDotsFlood.remove(undoDotsFlood.size() - 1);
            doFloodFill(point.x, point.y, true);
            redoDotsFlood.add(point);
        }
    }

    public void requestRedoFloodFill() {
        if (redoDotsFlood.size() > 0) {
            Point point = redoDotsFlood.remove(redoDotsFlood.size() - 1);
            doFloodFill(point.x, point.y, false);
            undoDotsFlood.add(point);
        }
    }

    /**
     * Reads tmpBitmap and colorFlood into EraserController's shared arrays using startBitmap's
     * width and height, so all three must have the same size. The region work is done by
     * EraserFloodFillThread from the start point, the pixel found there and the target color.
     * colorFlood is then rewritten from EraserController.pixels2.
     */
    public void doFloodFill(int x, int y, boolean isUndo) {
        EraserController.pixelsChecked = new boolean[startBitmap.getWidth() * startBitmap.getHeight()];
        EraserController.floodWidth = startBitmap.getWidth();
        EraserController.floodHeight = startBitmap.getHeight();
        EraserController.pixels = new int[startBitmap.getWidth() * startBitmap.getHeight()];
        EraserController.pixels2 = new int[startBitmap.getWidth() * startBitmap.getHeight()];
        tmpBitmap.getPixels(EraserController.pixels, 0, startBitmap.getWidth(), 0, 0,
                startBitmap.getWidth(), startBitmap.getHeight());
        colorFlood.getPixels(EraserController.pixels2, 0, startBitmap.getWidth(), 0,
                0, startBitmap.getWidth(), startBitmap.getHeight());
        Paint p = new Paint();
        p.setAntiAlias(false);
        p.setFilterBitmap(true);
        p.setDither(false);
        p.setXfermode(mPorterDuffXferMode);

        Bitmap flood = Bitmap.createBitmap(
                tmpBitmap.getWidth(),
                tmpBitmap.getHeight(),
                Bitmap.Config.ARGB_4444);

        dot = new Point(x, y);
        int color;
        // Undo writes fully transparent black and redo writes opaque black; through the XOR paint
        // in onDraw these become mask restored or mask hole.
        if (isUndo)
            color = 0x00000000;
        else
            color = 0xff000000;
        // The fill runs only when the point is below the bitmap's width and height; otherwise
        // nothing changes and the listener is not called.
        if (dot.x < tmpBitmap.getWidth() && dot.y < tmpBitmap.getHeight()) {
            new EraserFloodFillThread(null, null, flood,
                    dot, tmpBitmap.getPixel(dot.x, dot.y), color, EraserController.pixels2, true);

            colorFlood.setPixels(EraserController.pixels2, 0, tmpBitmap.getWidth(), 0, 0,
                    tmpBitmap.getWidth(), tmpBitmap.getHeight());
            // colorFlood only enters the mask during a rebuild, so drawAll must be set here.
            drawAll = true;
            invalidate();

            if (myInstance != null) {
                myInstance.successFlood(isUndo);
            }
        }
    }

    public void requestUndoColorFill() {
        if (undoDotsColor.size() > 0) {
            Point point = undoDotsColor.remove(undoDotsColor.size() - 1);
            doColorFill(point.x, point.y, true);
            redoDotsColor.add(point);
        }
    }

    public void requestRedoColorFill() {
        if (redoDotsColor.size() > 0) {
            Point point = redoDotsColor.remove(redoDotsColor.size() - 1);
            doColorFill(point.x, point.y, false);
            undoDotsColor.add(point);
        }
    }

    /**
     * Unlike doFloodFill, this marks every pixel in the image whose color is close to the tapped
     * one, connected or not. The result becomes opaque (or, on undo, transparent) black in
     * colorFlood.
     */
    public void doColorFill(int x, int y, boolean isUndo) {
        EraserController.pixelsChecked = new boolean[startBitmap.getWidth() * startBitmap.getHeight()];
        EraserController.pixels = new int[startBitmap.getWidth() * startBitmap.getHeight()];
        EraserController.pixels2 = new int[startBitmap.getWidth() * startBitmap.getHeight()];
        tmpBitmap.getPixels(EraserController.pixels, 0, startBitmap.getWidth(), 0, 0,
                startBitmap.getWidth(), startBitmap.getHeight());
        colorFlood.getPixels(EraserController.pixels2, 0, startBitmap.getWidth(), 0,
                0, startBitmap.getWidth(), startBitmap.getHeight());

        dot = new Point(x, y);

        int pixToMatch = tmpBitmap.getPixel(dot.x, dot.y);
        int redOriginal = (pixToMatch >>> 16) & 0xFF;
        int alphaOriginal = (pixToMatch >>> 24) & 0xFF;
        int greenOriginal = (pixToMatch >>> 8) & 0xFF;
        int blueOriginal = pixToMatch & 0xFF;
        // The comparisons are strict, so each channel must be within 9 of the tapped value.
        // Example: tapped red 100 matches red 91 to 109. Alpha is read but not compared.
        int tolerance = 10;
        int color;
        if (isUndo) {
            color = 0;
        } else {
            color = 255;
        }
        for (int index = 0; index < EraserController.pixels.length; index++) {

            int red = (EraserController.pixels[index] >>> 16) & 0xFF;
            int alpha = (EraserController.pixels[index] >>> 24) & 0xFF;
            int green = (EraserController.pixels[index] >>> 8) & 0xFF;
            int blue = EraserController.pixels[index] & 0xFF;

            if (red > redOriginal - tolerance && red < redOriginal + tolerance) {
                if (green > greenOriginal - tolerance && green < greenOriginal + tolerance) {
                    if (blue > blueOriginal - tolerance && blue < blueOriginal + tolerance) {
                        EraserController.pixels2[index] = Color.argb(color, 0, 0, 0);
                    }
                }
            }
        }

        colorFlood.setPixels(EraserController.pixels2, 0, tmpBitmap.getWidth(), 0, 0,
                tmpBitmap.getWidth(), tmpBitmap.getHeight());
        drawAll = true;
        invalidate();

        if (myInstance != null) {
            myInstance.successColorFill(isUndo);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * canDraw is turned back on only here, so a stroke begins only with a single-finger
     * ACTION_DOWN after any pan or zoom.
     */
    private void touchStart(float x, float y) {
        canDraw = true;
        touchUp = false;
        // A new stroke drops the redo stack, so redo only replays strokes undone since the last
        // drawing; the dropped strokes' properties go with them.
        undonePaths.clear();
        undonePaints.clear();
        pathProperties.subList(paths.size(), pathProperties.size()).clear();
        if (myInstance != null) {
            myInstance.touchStart(x, y);
        }

        mNullPath.reset();
        // Starts the path at the touch point mapped into bitmap coordinates, OFFSET above the
        // finger.
        mNullPath.moveTo(x / scale + translateX + moveByScaleX, y / scale + translateY + moveByScaleY - OFFSET);
        mX = x;
        mY = y;
    }

    /**
     * Points are skipped unless the finger moved at least 2 view pixels on one axis since the last
     * kept point.
     */
    private void touchMove(float x, float y) {
        if (canDraw) {
            enableDrawCircles = true;
            dx = Math.abs(x - mX);
            dy = Math.abs(y - mY);

            if (dx >= 2 || dy >= 2) {

                // The previous point is the control point and the midpoint is the end point, so
                // the path curves smoothly through the samples. Example: mX 100 and x 110 end the
                // segment at view x 105 before mapping.
                mNullPath.quadTo(mX / scale + translateX + moveByScaleX, mY / scale + translateY + moveByScaleY - OFFSET,
                        (float) 1 * (mX + x) / 2 / scale + translateX + moveByScaleX,
                        (float) 1 * (mY + y) / 2 / scale + translateY + moveByScaleY - OFFSET);
                mX = x;
                mY = y;
            }
            isInMove = true;
        }
    }

    /**
     * A stroke is stored only if canDraw is still set and at least one move was seen, so a plain
     * tap or a stroke cut off by a second finger adds nothing.
     */
    private void touch_up() {
        touchUp = true;

        if (canDraw) {
            if (isInMove) {
                // In draw mode the finished hole is burned into the mask now. In erase mode the
                // black path drawn each frame by onDraw, followed by the image pass, already left
                // the result in the mask.
                if (!eraser)
                    mFillCanvas.drawPath(mNullPath, mNullPaint);

                paths.add(mNullPath);
                if (myInstance != null) {
                    myInstance.touchUp();
                }
                PathProperties pp = new PathProperties();

                // Records the image size and scales at the time of drawing, so onDraw can rescale
                // this path if the mask is rebuilt at another size.
                pp.currentCanvasWidth = tmpBitmap.getWidth();
                pp.currentCanvasHeight = tmpBitmap.getHeight();
                pp.canvasScaleByAspect = scaleFromStart;
                pp.tmpScale = scaleDifference;
                pathProperties.add(pp);

                Log.i("ScratchView", "Dodao novu putanju");

                // A copy of mNullPaint, so later changes to width or mode do not alter this stroke
                // when it is replayed.
                Paint temp_p = new Paint();

                temp_p.setStyle(mNullPaint.getStyle());
                temp_p.setAntiAlias(true);
                temp_p.setDither(true);
                temp_p.setStrokeJoin(Paint.Join.ROUND);
                temp_p.setStrokeCap(Paint.Cap.ROUND);
                temp_p.setXfermode(mNullPaint.getXfermode());
                temp_p.setAlpha(mNullPaint.getAlpha());
                temp_p.setColor(mNullPaint.getColor());
                temp_p.setStrokeWidth(mNullPaint.getStrokeWidth());
                paints.add(temp_p);
                isInMove = false;
            }

            // The stored path keeps its own object; without a new one, the next touchStart reset
            // would empty the saved stroke.
            mNullPath = new Path();

            if (eraser) {
                setErase();
                Log.i("SCRATCHVIEW", "postavio Erase");
            } else {
                setDraw();
                Log.i("SCRATCHVIEW", "postavio Draw");

            }

        }

    }

    /**
     * Clamps zoom and pan so the image always covers the view. First it sets a minimum scale from
     * the width and a maximum of 2. The height minimum is applied last, so it wins over the
     * maximum. Example: a 1000-pixel-wide mask in a 1080-pixel view at scale 1 is raised to 1.08.
     */
    public void checkBorders() {

        if (mFillCache.getWidth() * scale < this.getWidth()) {
            scale = ((float) this.getWidth()) / ((float) mFillCache.getWidth());
            Log.i("ScratchView", "manji scaleX");
            // Dividing by the live pinch factor keeps scaleFactor * currentScaleFactor equal to
            // the clamped scale, so the next event does not undo the clamp.
            scaleFactor = scale / currentScaleFactor;
            moveByScaleX = -centerX / scale + centerX;
            moveByScaleY = -centerY / scale + centerY;
            translateX = currDiffX + diffX;
            translateY = currDiffY + diffY;
        }
        if (scale > 2) {
            scale = 2;
            Log.i("ScratchView", "manji scaleX");
            scaleFactor = scale / currentScaleFactor;
            moveByScaleX = -centerX / scale + centerX;
            moveByScaleY = -centerY / scale + centerY;
            translateX = currDiffX + diffX;
            translateY = currDiffY + diffY;
        }

        if (mFillCache.getHeight() * scale < this.getHeight()) {
            scale = ((float) this.getHeight()) / ((float) mFillCache.getHeight());
            Log.i("ScratchView", "manji scaleY");
            scaleFactor = scale / currentScaleFactor;
            moveByScaleX = -centerX / scale + centerX;
            moveByScaleY = -centerY / scale + centerY;
            translateX = currDiffX + diffX;
            translateY = currDiffY + diffY;
        }

        // The view's left edge maps to bitmap x translateX + moveByScaleX, so this keeps that
        // value at or above 0. diffX is adjusted so the live pan offset still adds up to the
        // clamped value.
        if (-translateX > Math.abs(moveByScaleX)) {
            translateX = (int) -Math.abs(moveByScaleX);
            diffX = translateX - currDiffX;
        }
        if (-translateY > Math.abs(moveByScaleY)) {
            translateY = (int) -Math.abs(moveByScaleY);
            diffY = translateY - currDiffY;
        }

        // Right and bottom edges: the bitmap coordinate at the far view edge must not pass
        // startBitmap's width or height, so the image never leaves a gap there.
        if ((-translateX - Math.abs(moveByScaleX) + startBitmap.getWidth()) * scale < this.getWidth()) {
            translateX = -(int) (((float) this.getWidth()) / scale - startBitmap.getWidth() + Math.abs(moveByScaleX));
            diffX = translateX - currDiffX;
            Log.i("ScratchView", "PRESAO");
        }
        if ((-translateY - Math.abs(moveByScaleY) + startBitmap.getHeight()) * scale < this.getHeight()) {
            translateY = -(int) (((float) this.getHeight()) / scale - startBitmap.getHeight() + Math.abs(moveByScaleY));
            diffY = translateY - currDiffY;
            Log.i("ScratchView", "PRESAO");
        }

    }

    /**
     * Cursor ring drawn in view coordinates at the finger, raised by OFFSET scaled to screen
     * pixels so it sits over where the stroke lands. A stroke width of 0 or less is replaced by 1.
     */
    public void drawLargeCircle(Canvas canvas) {
        if (enableDrawCircles) {
            if (TelmeLix.CURRENT_BGD_ERASE_STROKE <= 0) {
                TelmeLix.CURRENT_BGD_ERASE_STROKE = 1.0f;
            }
            canvas.drawCircle(mX, mY - (OFFSET * scale), TelmeLix.CURRENT_BGD_ERASE_STROKE / 2f * scale, circlesPaint);
        }
    }


    /**
     * Smaller ring at the finger itself, a quarter of the stroke width across in screen pixels.
     */
    public void drawSmallCircle(Canvas canvas) {
        if (enableDrawCircles) {
            canvas.drawCircle(mX, mY, TelmeLix.CURRENT_BGD_ERASE_STROKE / 4f * scale, circlesPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (tmpBitmap != null) {

            //set variables each time you perform pinch zoom

            scale = scaleFactor * currentScaleFactor;
            // scale stays 0 until the first touch sets it, so this avoids a zero scale for the
            // matrix and the coordinate divisions.
            if (scale == 0f) {
                scale = 1f;
            }

            //reset every frame
            matrix.reset();

            // Clamping must happen before the matrix is built, because it can change scale and the
            // translate values used below.
            checkBorders();
            //scale each frame
            matrix.postScale(scale, scale);

            // The matrix maps a bitmap point p to s * (p - translate - center) + center.
            // onSingleTapUp and the stroke methods use the inverse of this.
            matrix.preTranslate(-translateX - centerX, -translateY - centerY);
            matrix.postTranslate(centerX, centerY);

            // First frame only: starts the mask fully black with the fill layer XORed in.
            if (firstIn) {
                Log.i("ScratchView", "resetovao na crno");
                mFillCanvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC);
                mFillCanvas.drawBitmap(colorFlood, 0, 0, paintForFloodColor);
                firstIn = false;

            }

            //drawing all paths again, probably should optimize this somehow
            if (drawAll) {


                Log.i("ScratchView", "usao u ponovno crtanje svega");

                // SRC mode overwrites every pixel, clearing old strokes before replay.
                mFillCanvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC);
                mFillCanvas.drawBitmap(this.colorFlood, 0, 0, paintForFloodColor);

                //drawing...
                for (int index = 0; index < paths.size(); index++) {

                    // The scale is pushed before each path is drawn and popped right after, so the
                    // next path starts from an unscaled canvas.
                    if (!comesFromOnSizeChanged) {
                        //when draw all, in first not scaled bitmap it draws paths wrong
                        //check and scale canvas until it fits the position
                        if ((pathProperties.get(index).currentCanvasWidth != tmpBitmap.getWidth())
                                && (pathProperties.get(index).currentCanvasHeight != tmpBitmap.getHeight())) {

                            mFillCanvas.scale(1f * scaleFromStart / pathProperties.get(index).tmpScale, 1f * scaleFromStart / pathProperties.get(index).tmpScale);
                            mFillCanvas.drawPath(paths.get(index), paints.get(index));
                            mFillCanvas.scale(1 / (1f * scaleFromStart / pathProperties.get(index).tmpScale), 1 / (1f * scaleFromStart / pathProperties.get(index).tmpScale));

                        } else {

                            mFillCanvas.drawPath(paths.get(index), paints.get(index));
                            //set good tmpScale
                            pathProperties.get(index).tmpScale = scaleFromStart;

                        }
                    } else {

                        // Right after onSizeChanged every path is rescaled from its own tmpScale,
                        // whatever its recorded size.
                        mFillCanvas.scale(1f * scaleFromStart / pathProperties.get(index).tmpScale, 1f * scaleFromStart / pathProperties.get(index).tmpScale);
                        mFillCanvas.drawPath(paths.get(index), paints.get(index));
                        mFillCanvas.scale(1f / scaleFromStart * pathProperties.get(index).tmpScale, 1f / scaleFromStart * pathProperties.get(index).tmpScale);
                    }


                }
                // Rescaling after a size change applies to one rebuild only.
                comesFromOnSizeChanged = false;
            } else {
                //draw the current path - THIS IS WHERE ERASING START FROM
                //which is modified in onTouchEvent

                if (canDraw) {
                    Log.i("ScratchView", "crta putanju");
                    // The whole path is drawn again each frame; repeating CLEAR or opaque black on
                    // the same pixels gives the same result, so this is harmless.
                    mFillCanvas.drawPath(mNullPath, mNullPaint);
                }

            }

            // The image pass is needed after a rebuild or first draw, and in erase mode, where new
            // black must become image pixels. In draw mode, strokes only remove alpha, so the pass
            // can be skipped between rebuilds. drawAll is reset here, not in the rebuild branch.
            if (drawAll || firstIn2 || eraser) {

                Log.i("ScratchView", "Crta bitmapu iznad");
                mFillCanvas.drawBitmap(tmpBitmap, 0, 0, bitmapPaint);

                drawAll = false;
                firstIn2 = false;
            }

            //draw that bitmap to screen
            //with scale and with earlier reset matrix
            canvas.drawBitmap(mFillCache, matrix, null);

            drawLargeCircle(canvas);

            drawSmallCircle(canvas);
        }
    }

    /**
     * Callbacks to the host: the result of a fill or color fill, stroke start in view coordinates,
     * and stroke end after the path is stored.
     */
    public interface EraseInterface {
        void successFlood(boolean undo);

        void successColorFill(boolean undo);

        void touchStart(float x, float y);

        void touchUp();
    }

    /**
     * Size and scale data recorded for each stroke; onDraw reads the canvas size and tmpScale and
     * updates tmpScale.
     */
    public class PathProperties {
        public int currentCanvasWidth;
        public int currentCanvasHeight;

        public float scale;
        public float tmpScale;
        public float canvasScaleByAspect;
    }

    /**
     * Frees all bitmaps and history. After this, onDraw draws nothing until tmpBitmap is set
     * again, and undo and redo have nothing to replay.
     */
    public void onStop() {

        if (mFillCache != null) {

            mFillCache.recycle();
            mFillCache = null;
        }
        if (colorFlood != null) {

            colorFlood.recycle();
            colorFlood = null;
        }
        if (startBitmap != null) {

            startBitmap.recycle();
            startBitmap = null;
        }
        if (tmpBitmap != null) {

            tmpBitmap.recycle();
            tmpBitmap = null;
        }
        if (bmpForCanvas != null) {

            bmpForCanvas.recycle();
            bmpForCanvas = null;
        }

        clearList(paths);
        clearList(undonePaths);
        clearList(paints);
        clearList(undonePaints);
        clearList(pathProperties);
        clearList(undoDotsColor);
        clearList(undoDotsFlood);
        clearList(redoDotsColor);
        clearList(redoDotsFlood);

        if (mFillCanvas != null) {
            mFillCanvas = null;
        }
    }

    /**
     * Null lists are skipped, so this can run before or after the lists exist.
     */
    private void clearList(ArrayList lista) {
        if (lista != null) {
            lista.clear();

        }
    }
}
