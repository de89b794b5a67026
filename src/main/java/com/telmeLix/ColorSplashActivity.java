/*
 * Runs a color-splash editor on the first selected photo. firstInitWindow decodes the photo,
 * scales it to the center container and gives ScratchView three bitmaps: the color image, a
 * grayscale copy rendered with GPUImage, and an empty ARGB_4444 bitmap with a Canvas for drawing.
 * The footer is built by populateSplash, and clicks are routed by type through
 * clickedOnSomethingElse. The undo and redo icons are enabled or disabled from the sizes of
 * scratchArea.paths and undonePaths. A chosen filter re-renders the color layer through
 * setImageWithFilter and stores its position in the static SPLASH_FILTER_POSITION.
 */
package com.telmeLix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmeLix.customComponents.ScratchView;
import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.gpuimage.GPUImageGrayscaleFilter;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Constants;

public class ColorSplashActivity  extends EditorActivity{

	/**
	 * Static, so the last filter index is shared by every instance; onCreate resets it and
	 * setImageWithFilter overwrites it.
	 */
	public static int SPLASH_FILTER_POSITION;
	/**
	 * Unfiltered color photo scaled to the container; each filter pass starts from it, so filters
	 * replace each other instead of stacking.
	 */
	Bitmap startBitmap;
	ScratchView scratchArea;

	ImageView tutorial;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, which uses displayLayout to build the
		// screen.
		displayLayout = R.layout.activity_color_splash;
		super.onCreate(savedInstanceState);
		// populateSplash reads scratchArea.paths without a null check, so scratchArea must already
		// have been found by initView.
		populateSplash();
		SPLASH_FILTER_POSITION = 38;
	}
	
	
	@Override
	public void initView() {
		
				// The flag is static, so once the tutorial is tapped away it stays hidden for any
				// later instance in the same process.
				if (TelmeLix.DISPLAY_COLOR_SPLASH_TUTORIAL){
				tutorial = (ImageView) findViewById(R.id.tutorial);
				tutorial.setImageResource(getResources().getIdentifier("color_splash_tutorial", "drawable", getPackageName()));
				tutorial.setVisibility(View.VISIBLE);
				tutorial.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.setVisibility(View.GONE);
						TelmeLix.DISPLAY_COLOR_SPLASH_TUTORIAL =false;
						
					}
				});
				}
				
		scratchArea = (ScratchView)findViewById(R.id.scratchArea);
		super.initView();
		
	}
	
	@Override
	public void firstInitWindow() {
		// The sampling target is 125 units scaled and rounded; for example, scale 1.5 gives
		// (int)(187.5 + 0.5) = 188 pixels per side.
		startBitmap = ImageHelper.decodeSampledBitmapFromResource(allPath[0], (int) (125 * scale + 0.5f) , (int) (125 * scale + 0.5f));
		startBitmap = ExifUtil.rotateBitmap(getApplicationContext(), allPath[0], startBitmap );
		
		// A failed decode or rotation shows an error and finishes the activity; the else branch
		// keeps the rest of the setup from running on a null bitmap.
		if (startBitmap == null){
			Toast.makeText(this, getString(R.string.error_photos), Toast.LENGTH_SHORT).show();
			finish();
		}else{
		// The bitmap is stretched to the container's exact width and height, so the color,
		// grayscale and canvas bitmaps all share the view's size.
		startBitmap = Bitmap.createScaledBitmap(startBitmap, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height, true);

		GPUImage  gpuImage = new GPUImage(ColorSplashActivity.this);
		gpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(ColorSplashActivity.this));
		gpuImage.setImage(startBitmap);
		gpuImage.setFilter(new GPUImageGrayscaleFilter());
	
		// tmpBitmap receives the grayscale copy, and bmpForCanvas is an empty same-sized ARGB_4444
		// surface (2 bytes per pixel) that strokes are drawn onto.
		scratchArea.tmpBitmap = gpuImage.getBitmapWithFilterApplied();
		scratchArea.bmpForCanvas	 = Bitmap.createBitmap(startBitmap.getWidth(), startBitmap.getHeight(), Bitmap.Config.ARGB_4444);
		
		scratchArea.c = new Canvas(scratchArea.bmpForCanvas);
		scratchArea.startBitmap = startBitmap;
		scratchArea.setScratchWidth(TelmeLix.CURRENT_BRUSH_STROKE);
	
			
		progressBar.setVisibility(View.GONE);
		progressBar.clearAnimation();
		
		// A stored aspect is applied only when it is non-null and non-empty. setAspectRation marks
		// the scratch view for re-layout, and the redraw uses the current brush width.
		if (realAspectForColorSplash !=null && realAspectForColorSplash.equals("") == false){
			setAspectRation(realAspectForColorSplash);
			TelmeLix.CURRENT_ASPECT = realAspectForColorSplash;
			refreshColorSplashIfExist(null);
		}
		}
	}

	/**
	 * Rebuilds the splash footer. Slot 0 of the main row is highlighted, and slots 1 to 5 of the
	 * sub row get draw, erase, filter, undo and redo icons. Their tags carry the type that
	 * clickedOnSomethingElse switches on.
	 */
	public void populateSplash(){
		refreshAlloptions(TelmeLix.SPLASH);
		getImageViewByNumber(0, true).setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
		toolMenuLayout.setVisibility(View.VISIBLE);
		currentMainType = TelmeLix.SPLASH;
		changeMainType(currentMainType);
		
		WHAT_IS_SELECTED = TelmeLix.SPLASH;
		notifyWhatIsSelectChange(WHAT_IS_SELECTED);	
	
		getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_draw", "drawable", getPackageName()));
		getImageViewByNumber(1, false).setTag(TelmeLix.SPLASH_DRAW);
		getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
		
		
		getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_eraser", "drawable", getPackageName()));
		getImageViewByNumber(2, false).setTag(TelmeLix.SPLASH_ERASE);
		getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
		selectDrawOrErase();
		
		getImageViewByNumber(3, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
		getImageViewByNumber(3, false).setTag(TelmeLix.SPLASH_FILTER);
		getImageViewByNumber(3, false).setVisibility(View.VISIBLE);
		
		// The undo icon is enabled only when strokes exist, and the redo icon only when undone
		// strokes exist.
		if (scratchArea.paths.size() > 0){
		getImageViewByNumber(4, false).setImageResource(getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
		}else {
			getImageViewByNumber(4, false).setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
		}
		getImageViewByNumber(4, false).setTag(TelmeLix.SPLASH_UNDO);
		getImageViewByNumber(4, false).setVisibility(View.VISIBLE);
		
		
		if (scratchArea.undonePaths.size() > 0){
		getImageViewByNumber(5, false).setImageResource(getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));
		}else{
		getImageViewByNumber(5, false).setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
		}
		getImageViewByNumber(5, false).setTag(TelmeLix.SPLASH_REDO);
		getImageViewByNumber(5, false).setVisibility(View.VISIBLE);
	
		// Only one of draw or erase keeps the highlight: the one that matches the scratch view's
		// eraser mode.
		if (scratchArea != null && scratchArea.eraser == false){
			getImageViewByNumber(2, false).setBackgroundColor(Color.TRANSPARENT);
			getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
		}else{
			getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
			getImageViewByNumber(2, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
		}
		
		
	}
	
	
	@Override
	public void checkWhatToSelect(int currentType) {
		// The last image's resourceType drives the choice. An empty work area gives index -1, and
		// the resulting exception falls to the catch, which rebuilds the splash footer.
		if (Constants.getInstance(getApplicationContext()).isSplash()){
		try{
			int resType = workArea.images.get(workArea.getNumOfImages() - 1).resourceType;
			
			// After this rebuild the chain below still runs, so a last image of type 2 or 0 can
			// replace the splash footer with the text or sticker footer.
			if (currentMainType == TelmeLix.SPLASH){
				// Resets all seven slots (0 to 6): hides the sub row, clears both rows'
				// backgrounds and restores full opacity before repopulating.
				for (int i = 0; i <= 6; i++) {
                    getImageViewByNumber(i, false).setVisibility(View.GONE);
                    getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
                    getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
                    getImageViewByNumber(i, false).setAlpha(255);
                }
                populateSplash();

			}
			
			
			 if ( currentMainType == TelmeLix.DRAW) {
                populateDraw();
            }else if (resType == 2 && currentType != 2){
            	workArea.selectLastImageByType(2);
            	populateTextFooter();
            }
			else if (resType == 0 && currentType != 0){
            	workArea.selectLastImageByType(0);
            	populateStickerFooter();
            }
			else {
                for (int i = 0; i <= 6; i++) {
                    getImageViewByNumber(i, false).setVisibility(View.GONE);
                    getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
                    getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
                    getImageViewByNumber(i, false).setAlpha(255);
                }
                populateSplash();
            }
		}
		catch(Exception ex){
			ex.printStackTrace();
			  for (int i = 0; i <= 6; i++) {
                  getImageViewByNumber(i, false).setVisibility(View.GONE);
                  getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
                  getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
                  getImageViewByNumber(i, false).setAlpha(255);
              }
              populateSplash();
		}
		}
        else { 
        	super.checkWhatToSelect(currentType);
        }
    }
	
	
	@Override
	public void selectSpecificType() {
		for (int i = 0; i <= 6; i++) {
            getImageViewByNumber(i, false).setVisibility(View.GONE);
            getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(i, false).setAlpha(255);
        }
        populateSplash();
 	}
	
	
	@Override
	public void clickedOnSomethingElse(View v, int type) {
		
		// Before dispatching, the draw highlight is cleared outside draw and splash modes. The
		// eraser highlight is kept only while in splash mode with the eraser active.
		if (currentMainType != TelmeLix.DRAW && currentMainType != TelmeLix.SPLASH){
		getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
		}
		
		if (currentMainType == TelmeLix.SPLASH ){
		if (scratchArea != null && scratchArea.eraser){
		}else{
		getImageViewByNumber(2, false).setBackgroundColor(Color.TRANSPARENT);
		}
		}else{
			getImageViewByNumber(2, false).setBackgroundColor(Color.TRANSPARENT);
		}
		ImageView current = (ImageView) findViewById(v.getId());
		// The main splash tab rebuilds the whole splash footer with six weighted slots.
		if (type == TelmeLix.SPLASH){
			refreshAlloptions(type);
			toolMenuLayout.setWeightSum(6f);
			current.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
			currentMainType = type;
			changeMainType(currentMainType);
			populateSplash();
		}else if (type == TelmeLix.SPLASH_DRAW){
			
			// Switching tools also moves the highlight to the tapped icon, clears the other tool's
			// highlight and opens that tool's dialog.
			scratchArea.setDraw();

			current.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
			getImageViewByNumber(2, false).setBackgroundColor(Color.TRANSPARENT);
			
			openDialog(TelmeLix.SPLASH_DRAW,false);
		}else if (type == TelmeLix.SPLASH_ERASE){
			scratchArea.setErase();
			current.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
			getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
			
			openDialog(TelmeLix.SPLASH_ERASE,false);
		}else if (type == TelmeLix.SPLASH_FILTER){
				
			// The filter dialog works on the first selected photo, so that path is published
			// through the shared static before it opens.
			TelmeLix.selectedPath = allPath[0];
			openDialog(TelmeLix.FILTER,false);
		}else if (type == TelmeLix.SPLASH_UNDO){
			// After an undo, the undo icon is disabled if no strokes remain, and redo is enabled
			// once something can be redone. The redo branch mirrors this.
			scratchArea.onClickUndo();
			if(scratchArea.paths.size() == 0){
				current.setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
			}
			
			if (scratchArea.undonePaths.size() > 0){
				getImageViewByTypeInTag(TelmeLix.SPLASH_REDO, false).setImageResource(getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));
				}
			selectDrawOrErase();
			
		}else if (type == TelmeLix.SPLASH_REDO){
			scratchArea.onClickRedo();
			if(scratchArea.undonePaths.size() == 0){
				current.setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
				}
			
			if (scratchArea.paths.size() > 0){
				getImageViewByTypeInTag(TelmeLix.SPLASH_UNDO, false).setImageResource(getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
				}
			selectDrawOrErase();
		}
		else{
			// Any other type just forces the scratch view to redraw everything.
			scratchArea.drawAll = true;
			scratchArea.invalidate();
		}
	}
	
	/**
	 * The view argument is not read, which is why firstInitWindow can pass null. The stroke width
	 * follows the current mode: the brush stroke when drawing, the erase stroke when erasing.
	 */
	@Override
	public void refreshColorSplashIfExist(View v){
		scratchArea.drawAll = true;
		if (!scratchArea.eraser)
		scratchArea.setScratchWidth(TelmeLix.CURRENT_BRUSH_STROKE);
		else
		scratchArea.setScratchWidth(TelmeLix.CURRENT_ERASE_STROKE);
		
		if(currentMainType == TelmeLix.SPLASH){
			selectDrawOrErase();		
		}
		
		scratchArea.invalidate();
	}
	
	@Override
	public void setImageWithFilter(Context mContext, GPUImageFilter filter,
			int position) {
		
		// The source is the activity's original startBitmap, rescaled to the scratch view's
		// current color-layer size. The filtered result replaces only the scratch view's color
		// layer.
		scratchArea.firstSizeChanged = true;
		GPUImage gpuImage = new GPUImage(mContext);
		gpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(mContext));
		gpuImage.setImage(Bitmap.createScaledBitmap(startBitmap, scratchArea.startBitmap.getWidth(), scratchArea.startBitmap.getHeight(), true));
		gpuImage.setFilter(filter);
		
		scratchArea.startBitmap = gpuImage.getBitmapWithFilterApplied();
		scratchArea.drawAll = true;
		
		scratchArea.invalidate();
		SPLASH_FILTER_POSITION = position;
	
		selectDrawOrErase();
		
	}
	
	
	/**
	 * Sets the highlight for the current mode but never clears the other slot; callers that need
	 * only one highlighted clear it themselves.
	 */
	private void selectDrawOrErase(){
		if  (scratchArea.eraser){
			getImageViewByNumber(2, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
			}else{
			
			getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
			}	
		
	}
	
	
	@Override
	public boolean checkIfSpecificTypeIsSelect() {
		// Reports true, after repopulating the footer, only when the app is in splash mode and the
		// main splash tab is active.
		if (Constants.getInstance(getApplicationContext()).isSplash() && currentMainType == TelmeLix.SPLASH){
			 populateSplash();
			 return true;
		 }
		return false;
		
	}
	
	@Override
	public void setAspectRation(String aspectRation) {
		// Marks the scratch view as needing a size recalculation before the parent applies the new
		// aspect.
		scratchArea.firstSizeChanged = true;
		super.setAspectRation(aspectRation);
		
	}
	
	/*
	 * free memory
	 */
	@Override
	public void onActivityFinish() {
		// Each bitmap is recycled only if present, then all references are cleared along with the
		// stroke and paint histories.
		if (scratchArea.tmpBitmap != null)
			scratchArea.tmpBitmap.recycle();
		if (scratchArea.startBitmap != null)
			scratchArea.startBitmap.recycle();
		if (scratchArea.mFillCache != null)
			scratchArea.mFillCache.recycle();
		if (startBitmap != null)
			startBitmap.recycle();
		scratchArea.startBitmap = null;
		scratchArea.mFillCache = null;
		startBitmap = null;
		scratchArea.tmpBitmap = null;
		scratchArea.paths.clear();
		scratchArea.undonePaths.clear();
		scratchArea.undonePaints.clear();
		scratchArea.paints.clear();
		scratchArea.c = null;
		scratchArea.mFillCanvas = null;
	}
	
	@Override
	public void openActivityToAddNewImage(){
		// Opens the splash gallery for a single extra image with request code 1; the
		// startNewActivity extra is false here and true in openActivityOnFinish.
		TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
		Intent i = new Intent(ColorSplashActivity.this, ColorSplashGallery.class);
	     i.putExtra("startNewActivity",false);
	 	 NewMainActivity.CURRENT_MAX_SELECT = 1;
		 startActivityForResult(i, 1);
	}
	
	@Override
	public void openActivityOnFinish() {
		// Unlike openActivityToAddNewImage, this starts the gallery without waiting for a result.
		Intent i = new Intent(ColorSplashActivity.this, ColorSplashGallery.class);
	     i.putExtra("startNewActivity",true);
	     NewMainActivity.CURRENT_MAX_SELECT = 1;
	     startActivity(i);
	}
	
	@Override
	protected void stopSelf(){
		  
		 // All cleanup, including the parent's stopSelf, runs only when memory has not already
		 // been cleaned.
		 if (!memoryClean){
		  if (scratchArea != null )
			 scratchArea.onStop();
		  
		  if (startBitmap != null){
			  startBitmap.recycle();
			  startBitmap = null;
		  }
		  super.stopSelf();
		 }
		}

}
