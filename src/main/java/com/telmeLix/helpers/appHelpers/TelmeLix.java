/*
 * Holds the app's global editing state as static fields. These cover click ids for menu and tool
 * buttons, mode ids, the chosen frame, text, drawing and eraser settings, counters and navigation
 * flags. A lazily created singleton adds instance fields that point at the open galleries and
 * activities, the native ad list and the current collage. resetToDefaults restores a subset of the
 * statics, including some in WorkAreaView, and clearAllBitmaps recycles the shared working bitmap.
 */
package com.telmeLix.helpers.appHelpers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.telmeLix.ChoseCollageActivity;
import com.telmeLix.EraseBackgroundActivity;
import com.telmeLix.SelectFacesActivity;
import com.telmeLix.SwapFacesActivity;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.galleries.NewGalleryEraserActivity;
import com.telmeLix.helpers.Frame;

import java.util.ArrayList;

public class TelmeLix {

    public static boolean IS_IMG_FROM_SWAP = false;
    public static boolean WANT_TO_ADD_NEW_IMAGES = false;
    public static boolean DISPLAY_BLENDER_TUTORIAL = true;
    public static boolean DISPLAY_COLOR_SPLASH_TUTORIAL = true;

    //Remove loading
    public static boolean LOADING_HIDE = false;

    private static TelmeLix ourInstance;


    /**
     * Created on the first call and kept for the process. The private constructor leaves this as
     * the only way to get the instance.
     */
    public static TelmeLix getInstance() {
        if (ourInstance == null) {
            ourInstance = new TelmeLix();
        }
        return ourInstance;
    }

    private TelmeLix() {

    }
    /**
     * clearAllBitmaps recycles this bitmap but leaves the reference set, so it must be reassigned
     * before it is drawn again. finishBitmap is never recycled here.
     */
    public static Bitmap myBitmap;
    public static Bitmap finishBitmap;

    public static int MAX_PHOTOS = 10;

    /***********************************************************************************************
     *                                        Click ids
     ***********************************************************************************************/

    public static String[] allPaths;
    public static String selectedPath;
    public static int BGD_ERASER_OFFSET;
    /**
     * Unlike the statics around them, these are instance fields reached through getInstance().
     * Each keeps its referenced screen object for the singleton's lifetime unless it is cleared.
     */
    public BgdEraserGallery mBgdEraserGallery;
    public NewCollageGallery mNewCollageGallery;
    public SwapFacesActivity mSwapFacesActivity;
    public SelectFacesActivity mSelectFacesActivity;
    public int CURRENT_COLLAGE;
    public ChoseCollageActivity mChoseCollageActivity;
    public NewGalleryEraserActivity mNewGalleryEraserActivity;
    public EraseBackgroundActivity mEraseBackgroundActivity;
    /**
     * Starts as an empty list. This class does not keep numberOfNativeAds in step with the list's
     * size.
     */
    public ArrayList<CMSAd> mynativeAds=new ArrayList<CMSAd>();
    public int numberOfNativeAds ;
    /**
     * The only final id. It shares the value -6 with BGD_ERASER, so a comparison against one also
     * matches the other.
     */
    public static final  int COLLAGE_BACKGROUND= -6;
    /**
     * Mode ids run from -6 to 0 and are non-final ints, so they can't be switch case labels and
     * any code may reassign them.
     */
    public static  int BGD_ERASER = -6;
    public static  int COLLAGE = -5;
    public static  int SPLASH = -4;
    public static  int PIP = -3;
    public static  int MIRROR = -2;
    public static  int BLENDER = 0;
    // chose main menu
    public static int FORMAT = 1;
    public static int PHOTO = 2;
    public static int STICKERS = 3;
    public static int TEXT = 4;
    public static int DRAW = 5;

    //format
    public static int ASPECT = 6;
    public static int BACKGROUND = 7;
    public static int FRAME = 8;
    //photo
    public static int ADD = 9;
    public static int FILTER = 10;
    public static int EDIT = 11;
    public static int FLIPX = 12;
    public static int FLIPY = 13;
    public static int DUPLICATE = 14;
    public static int TRASH = 15;
    //text
    public static int EDIT_TEXT = 16;
    public static int FONT = 17;
    public static int COLOR = 18;
    public static int OUTLINE = 19;
    public static int DOWN_BUTTON = 20;
    //draw
    public static int BRUSH = 21;
    public static int DRAW_COLOR = 22;
    public static int ERASE = 23;
    public static int UNDO = 24;
    public static int REDO = 25;
    public static int CLEAR = 26;
    //frame
    public static int FRAME2 = 27;
    // blender
    public static int BLENDER_CHOSE = 28;
    public static int BLENDER_SELECT_FIRST_IMAGE = 29;
    public static int BLENDER_SELECT_SECOND_IMAGE = 30;
    public static int BLENDER_SELECT_BLENDER = 31;
    public static int BLENDER_CHANGE_IMAGES = 32;
    public static int BLENDER_PREVIOUS = 33;
    public static int BLENDER_NEXT = 34;
    //mirror
    public static int MIRROR_CHOSE = 35;
    public static int MIRROR_PREVIOUS = 36;
    public static int MIRROR_NEXT = 37;
    public static int MIRROR_FILTER = 38;
    //pip
    public static int PIP_CHOSE = 39;
    public static int PIP_BACKGROUND = 40;
    public static int PIP_CHANGE_BACKGROUND = 41;
    public static int PIP_PIP = 42;
    public static int PIP_CHANGE_PIP = 43;
    public static int PIP_PREVIOUS = 44;
    public static int PIP_NEXT = 45;
    public static int CURRENT_PIP = 1;


    //splash
    public static int SPLASH_DRAW = 46;
    public static int SPLASH_ERASE = 47;
    public static int SPLASH_FILTER = 48;
    public static int SPLASH_UNDO = 49;
    public static int SPLASH_REDO = 50;

    public static  int ERASER_FIRST =51;
    public static  int ERASER_SECOND =52;

    //end of click ids
    /**
     * **********************************************************************************************
     * FRAMES, SIZES COLORS...
     * **********************************************************************************************
     **/
    public static int FACE_SWAP_IMG = 99;
    public static int CURRENT_MIRROR = 1;
    public static int PREVIOUS_MIRROR = 1;
    public static int CURRENT_BACKGROUND = 0;
    /**
     * -1 is the value resetToDefaults restores for these frame fields and for
     * SELECTED_FRAME_RESOURCE.
     */
    public static int CURRENT_FRAME_RESOURCE = -1;
    public static int CURRENT_FRAME2_RESOURCE = -1;
    public static int CURRENT_FRAME2_COLOR = -1;
    public static int CURRENT_FRAME2_TEXTURE_RESOURCE = -1; // saved when select frame with texture, so it can be used again when go back
    public static boolean IS_TEXTURE_SELECT = false;// shows if texture is select in color chose of frame or background
    public static  int CURRENT_COLLAGE_TEXTURE;
    public static boolean IS_COLLAGE_TEXTURE_SELECT;
    public static int SELECTED_FRAME_RESOURCE = -1; // this is the one that will be used for apply when user chose frame
    /**
     * Starts at -1, the color int 0xFFFFFFFF (opaque white), but resetToDefaults sets it to 0,
     * which is fully transparent. A reset therefore does not return it to its starting value.
     */
    public static int CURRENT_TEXT_COLOR = -1;
    public static String CURRENT_TEXT = "Sample Text";
    public static String CURRENT_FONT = "BradBunR.ttf";
    public static String DEFAULT_FONT = "BradBunR.ttf";
    /**
     * Outline color 0 is transparent and the width starts at 1. resetToDefaults restores both the
     * current and the default pairs.
     */
    public static int CURRENT_OUTLINE_COLOR = 0;
    public static int DEFAULT_OUTLINE_COLOR = 0;
    public static float CURRENT_OUTLINE_WIDTH = 1;
    public static float DEFAULT_OUTLINE_WIDTH = 1;
    /**
     * resetToDefaults does not touch this. The drawing color survives a reset, as do the text,
     * font, background-eraser stroke, mirror and background choices.
     */
    public static int CURRENT_DRAW_COLOR = Color.BLACK;
    public static int SELECTED_DRAW_COLOR = Color.BLACK;
    public static float CURRENT_BRUSH_STROKE = 10.0f;
    public static float CURRENT_ERASE_STROKE = 10.0f;
    public static float CURRENT_BGD_ERASE_STROKE = 10.0f;
    public static int CURRENT_FONT_POSITION = -1;

    /**
     * *********************************************************************************************
     * MISC GLOBALS
     * **********************************************************************************************
     */
    public static int NUM_OF_SELECTED_IMAGES = 0;
    public static Frame lastSelectedFrame;
    public static int NUM_OF_STICKERS = 0;
    public static int NUM_OF_FRAMES = 0;
    public static int NUM_OF_TEXT = 0;
    public static boolean isStartedFromEditor = false;
    public static boolean isBackFromFaceSelect = false;
    public static int KEYBOARD_MAX = 100;
    public static int CURRENT_KEYBOARD_TOP;
    public static boolean isDialogUp = false;
    public static boolean isDialogFrameUp = false;
    public static boolean isCameraOn = false;
    public static boolean dontDrawText = false;
    public static boolean changeAspect = false;
    /**
     * These string selections stay null until something assigns them, so readers must handle null.
     */
    public static String CURRENT_FILTER;
    public static String CURRENT_STICKER;
    public static String CURRENT_BLENDER;
    public static boolean backFromEditor = false;
    public static boolean backFromMain = false;
    public static boolean backFromFinish = false;
    public static boolean backFromSwapFaces = false;
    public static String PREVIOUS_BLENDER;
    public static String CURRENT_ASPECT;

    /**
     * *********************************************************************************************
     * HELPER METHODS
     * **********************************************************************************************
     */
    public static void resetToDefaults() {
        //all values that needs to be resseted to default values
        CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
        // Restores frames, outline, text color, brush and erase strokes, the four counters, the
        // texture flag and isStartedFromEditor, then WorkAreaView's flags. All other statics keep
        // their values.
        CURRENT_FRAME2_COLOR = -1;
        CURRENT_FRAME2_RESOURCE = -1;
        SELECTED_FRAME_RESOURCE = -1;
        CURRENT_FRAME_RESOURCE = -1;
        DEFAULT_OUTLINE_WIDTH = 1;
        CURRENT_OUTLINE_WIDTH = 1;
        CURRENT_ERASE_STROKE = 10.0f;
        CURRENT_BRUSH_STROKE = 10.0f;
        DEFAULT_OUTLINE_COLOR = 0;
        CURRENT_OUTLINE_COLOR = 0;
        CURRENT_TEXT_COLOR = 0;
        NUM_OF_TEXT = 0;
        NUM_OF_FRAMES = 0;
        NUM_OF_STICKERS = 0;
        NUM_OF_SELECTED_IMAGES = 0;
        IS_TEXTURE_SELECT = false;
        isStartedFromEditor = false;
        // Writes into WorkAreaView's statics, so that class's state is reset by the same call.
        WorkAreaView.firstCanvasInit = true;
        WorkAreaView.DRAW_MODE = false;
        WorkAreaView.isImageSelected = false;
        WorkAreaView.lookAtLastValues = false;
        WorkAreaView.isFirstText = true;

    }

    /**
     * Recycles only myBitmap. finishBitmap and any bitmaps held elsewhere are left as they are.
     */
    public void clearAllBitmaps() {
        clearBitmap(myBitmap);
    }

    public void clearBitmap(Bitmap b) {
        // A null bitmap is skipped. Once recycled, a bitmap's pixels can no longer be drawn.
        if (b != null) b.recycle();
    }
}
