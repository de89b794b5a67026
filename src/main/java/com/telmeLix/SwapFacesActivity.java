/*
 * Runs the face-swap screen. On the first window focus it sizes the container to fit the
 * background image, sets that image as the area's background and places each face with its
 * matching properties from the shared FaceSwap singleton. Toolbar buttons shuffle faces among
 * positions, mirror the selected face, go back, or capture the area as a bitmap and open
 * FaceSwapEditorActivity. Faces, properties and the captured image live in the FaceSwap singleton,
 * so the editor reads the same data. Finishing this activity clears them through stopSelf.
 */
package com.telmeLix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.telmeLix.customComponents.DoubleTapRelativeLayout;
import com.telmeLix.customComponents.SwapFaceArea;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.models.Constants;

import java.util.Collections;

public class SwapFacesActivity extends CMSActivity {
	RelativeLayout rootSwapFaces;
	SwapFaceArea swapFaceArea;
	DoubleTapRelativeLayout container;
	ImageView back;
	ImageView shuffle;
	/**
	 * Cleared after the first focus change, so the faces are laid out once and later focus gains,
	 * such as returning from the editor, add no duplicates.
	 */
	boolean firstIn=true;
	ImageView  flipX;
	ImageView  flipY;
	ImageView next;
	LinearLayout footer;
	RelativeLayout adView;
	/**
	 * Keeps the next button from launching the editor twice; onResume resets it so a later save
	 * works again.
	 */
	boolean alreadyClicked = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swap_faces);
		rootSwapFaces = (RelativeLayout)findViewById(R.id.rootSwapFaces);
		container  =(DoubleTapRelativeLayout) findViewById(R.id.container);
		swapFaceArea = (SwapFaceArea)findViewById(R.id.swapFaceArea);
		swapFaceArea.setListener(container);
		init();
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// Layout waits for focus instead of onCreate because view sizes are still zero before the
		// window has been measured.
		if(firstIn)
		{
			if(FaceSwap.getInstance().backgroundImage != null)
			{
				// Fit-inside scale: an area of 1000x800 and an image of 2000x1000 give min(0.5,
				// 0.8) = 0.5, so the container becomes 1000x500, centered.
				float scale = Math.min((float)swapFaceArea.getWidth()/FaceSwap.getInstance().backgroundImage.getWidth(),((float)swapFaceArea.getHeight()/FaceSwap.getInstance().backgroundImage.getHeight()));
		        RelativeLayout.LayoutParams    rpl = new RelativeLayout.LayoutParams((int)(FaceSwap.getInstance().backgroundImage.getWidth()*scale), (int)(FaceSwap.getInstance().backgroundImage.getHeight()*scale));
		        rpl.addRule(RelativeLayout.CENTER_IN_PARENT);
		        container.setLayoutParams(rpl);
				BitmapDrawable ob = new BitmapDrawable(getResources(),FaceSwap.getInstance().backgroundImage);
				swapFaceArea.setBackgroundDrawable(ob);
				// faceProperties is read at the same index as allFaces, so it must be at least as
				// long.
				for(int i =0; i<FaceSwap.getInstance().allFaces.size(); i++)
				{
					swapFaceArea.addImage(FaceSwap.getInstance().allFaces.get(i),FaceSwap.getInstance().faceProperties.get(i));

						
				}
				
			}
						
			container.invalidate();
			swapFaceArea.invalidate();

		}
		
		firstIn = false;
	}
	
	public void init()
	{
		back = (ImageView)findViewById(R.id.back);
		int resForBack=0;
		// Drawables are looked up by name at runtime; getIdentifier returns 0 when the name is
		// absent.
		resForBack = getResources().getIdentifier("back_btn", "drawable", getPackageName());
		back.setImageResource(resForBack);
		back.setOnClickListener(onClick);
		shuffle = (ImageView)findViewById(R.id.shuffle);
		int resForShuffle=0;
		resForShuffle = getResources().getIdentifier("face_shuffle", "drawable", getPackageName());
		// Falls back to the face_swap drawable when no face_shuffle drawable exists.
		if(resForShuffle==0)
		{
			resForShuffle = getResources().getIdentifier("face_swap", "drawable", getPackageName());
		}
		shuffle.setImageResource(resForShuffle);
		shuffle.setOnClickListener(onClick);
		
		// shuffleElements recurses until no face keeps its index, which can never happen with a
		// single face; the button is hidden for two or fewer faces.
		if(FaceSwap.getInstance().allFaces.size() <=2)
			shuffle.setVisibility(View.GONE);
		
		flipX = (ImageView)findViewById(R.id.flipX);
		int resForFlipX=0;
		// The flipX button shows icon_flip_y and flipY shows icon_flip_x, while the click handler
		// still maps R.id.flipX to TelmeLix.FLIPX.
		resForFlipX = getResources().getIdentifier("icon_flip_y", "drawable", getPackageName());
		flipX.setImageResource(resForFlipX);
		flipX.setOnClickListener(onClick);
		
		flipY = (ImageView)findViewById(R.id.flipY);
		int resForFlipY=0;
		resForFlipY = getResources().getIdentifier("icon_flip_x", "drawable", getPackageName());
		flipY.setImageResource(resForFlipY);
		flipY.setOnClickListener(onClick); 
		
		next = (ImageView)findViewById(R.id.next);
		int resNext=0;
		resNext = getResources().getIdentifier("save_and_continue", "drawable", getPackageName());
		next.setImageResource(resNext);
		next.setOnClickListener(onClick);
		
		footer = (LinearLayout)findViewById(R.id.footer);
		int resFooter=0;
		resFooter = getResources().getIdentifier("main_footer", "drawable", getPackageName());
		footer.setBackgroundResource(resFooter);
		// Tapping the overlay hides it, and showZoomTutorial is raised in the singleton for later
		// screens to read.
		if(FaceSwap.getInstance().showTutorial)
		{
			ImageView tutorial = (ImageView)findViewById(R.id.tutorial);
			int resTut=0;
			resTut = getResources().getIdentifier("tutorial_faces1", "drawable", getPackageName());
			tutorial.setImageResource(resTut);
			findViewById(R.id.tutorial).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					v.setVisibility(View.GONE);
					
				}
			});
			FaceSwap.getInstance().showZoomTutorial=true;

		}
	}
	
	
	View.OnClickListener onClick = new View.OnClickListener() {
		
		
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.back:
				TelmeLix.backFromSwapFaces = true;
				SwapFacesActivity.this.finish();
				
				break;
				
			case R.id.next:
				
				// While zoomed, next only undoes the zoom through doubleTapped; a second press
				// saves.
				if(swapFaceArea.isZoomed)
				{
					swapFaceArea.doubleTapped();
				}
				else
				{
					if(!alreadyClicked)
					{
						alreadyClicked=true;
						// The capture is stored in the singleton for FaceSwapEditorActivity, and
						// this activity is kept in TelmeLix.mSwapFacesActivity.
						Constants.getInstance(getApplicationContext()).setFreeEdit(true);
						FaceSwap.getInstance().finalImage = getViewBitmap(swapFaceArea);
						Intent intent = new Intent(SwapFacesActivity.this, FaceSwapEditorActivity.class);
						startActivity(intent);
						TelmeLix.getInstance().mSwapFacesActivity = SwapFacesActivity.this;
					}
				}
				
				break;
			case R.id.shuffle:
				// Removes all faces, reorders faceProperties so each face takes another slot's
				// properties, then re-adds them; shuffleFaces is true only while they are
				// re-added.
				swapFaceArea.removeAllImages();
				shuffleElements();
				swapFaceArea.setEditorActivity(SwapFacesActivity.this);
				shuffleFaces=true;


				for(int i =0; i<FaceSwap.getInstance().allFaces.size(); i++)
				{
					swapFaceArea.addImage(FaceSwap.getInstance().allFaces.get(i),FaceSwap.getInstance().faceProperties.get(i));
						
				}
				shuffleFaces=false;

				break;
			case R.id.flipX:
				swap(TelmeLix.FLIPX);
				
				break;
		
			case R.id.flipY:
				swap(TelmeLix.FLIPY);

			
				break;
			}
			
		}
	};
	
	public boolean shuffleFaces= false;
	
	// Reshuffles until no face stays at its original position
	private void shuffleElements()
	{
		// Each retry reshuffles the already shuffled list and recurses, so stack depth grows with
		// every failed attempt; realPosition is each property's original index.
		Collections.shuffle(FaceSwap.getInstance().faceProperties);
				for(int i = 0; i<FaceSwap.getInstance().faceProperties.size(); i++)
				{
					if(FaceSwap.getInstance().faceProperties.get(i).realPosition == i)
					{
						shuffleElements();
						break;
					}
				}

	}
	
	private void swap(int type)
	{
		try
		{
			// Does nothing when no face is selected; any exception is printed and ignored.
			if(swapFaceArea.isImageSelected())
			{
			  SwapFaceArea.Img image = swapFaceArea.getSelectedImage();
	  		  String path = image.path;
	  		  
	  		  Matrix matrix = new Matrix();
	  		  
	  		  
	  		  // preScale(-1, 1) mirrors left-right and (1, -1) top-bottom; the matching flag
	  		  // toggles, so the same flip applied twice restores the face.
	  		  if(type==TelmeLix.FLIPX)
	  		  {
	  			  matrix.preScale(-1, 1);
	  			  
	  			  
	  			  if(image.flipX)
	  				  image.flipX = false;
	  			  else
	  				  image.flipX = true;

	  		  }
	  		  else
	  		  {
	  			  matrix.preScale(1, -1);
	  			  
	  			  if(image.flipY)
	  				  image.flipY = false;
	  			  else
	  				  image.flipY = true;

	  			  
	  		  }
	  		  
	  		  WorkAreaView.lookAtLastValues = true;
	  		// nativeBitmap keeps a copy of the bitmap as it was before the first flip and is not
	  		// overwritten afterwards.
	  		if(image.nativeBitmap==null)
				image.nativeBitmap = image.b.copy(image.b.getConfig(), true);
	  		
	  		  // The face is replaced rather than edited: a flipped bitmap is added as a new image
	  		  // carrying the old image's data, the old one is removed, and the last image is
	  		  // reselected so further flips act on the new one.
	  		  image.b = Bitmap.createBitmap(image.b.copy(image.b.getConfig(), true), 0, 0, image.b.getWidth(), image.b.getHeight(), matrix, true);
		 	
			  swapFaceArea.addImage(image.b.copy(image.b.getConfig(), true),image, image.characteristic);
			  swapFaceArea.removeImage(image);
			  
			  swapFaceArea.invalidate();
			  
			  swapFaceArea.selectLastImage();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	private Bitmap getViewBitmap(View v) 
    {
         // Renders the view through its drawing cache with a transparent background and copies the
         // cache into its own bitmap. It then restores the view's cache settings and returns null
         // when no cache could be built.
         v.clearFocus();
         v.setPressed(false);
         boolean willNotCache = v.willNotCacheDrawing();
         v.setWillNotCacheDrawing(false);
         int color = v.getDrawingCacheBackgroundColor();
         v.setDrawingCacheBackgroundColor(0);
         // A cache built with a non-zero background color is discarded so the rebuilt one uses the
         // transparent background.
         if (color != 0) 
             v.destroyDrawingCache();
         
         
         v.buildDrawingCache();
         Bitmap cacheBitmap = v.getDrawingCache();
         if (cacheBitmap == null) 
             return null;
         
         
         // Copied before destroyDrawingCache releases the cache bitmap.
         Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
         v.destroyDrawingCache();
         v.setWillNotCacheDrawing(willNotCache);
         v.setDrawingCacheBackgroundColor(color);
         return bitmap;
    }
	
	 @Override
	    public void bannerAvaiableForActionID(String actionID)
	 {
		 
		 // The banner replaces whatever adView held; nothing changes when the library returns no
		 // view.
		 ViewGroup banner = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));
	        if (banner != null) 
	        {
	        	adView = (RelativeLayout)findViewById(R.id.adView);
	        	adView.removeAllViews();
	        	adView.addView(banner);
	            adView.setVisibility(View.VISIBLE);
	            adView.requestFocus();
	        }
	     super.bannerAvaiableForActionID(actionID);
	 }
	 
	 @Override
	    public void bannerUnavaibleForActionID(String actionID)
	     {
	     	// adView stays null until a banner has been shown.
	     	if(adView!=null)
	         adView.setVisibility(View.GONE);
	     }
	 
	 @Override
		public void onBackPressed() {
		 	// Both the system back key and the back button set backFromSwapFaces before leaving.
		 	TelmeLix.backFromSwapFaces= true;
			super.onBackPressed();
		}

	 @Override
		public void onResume()
	    	{
	    		alreadyClicked=false;
	    		super.onResume();
	    	}
	 
	 @Override
	 protected void onStop()
		{
			// Memory is freed only when the activity is finishing, not on a plain stop, so
			// returning from the editor still finds the faces.
			if(isFinishing())
			 {
				 stopSelf();
			 }
			super.onStop();
		}
		
		protected boolean memoryClean = false;
		
		public void stopSelf()
		{
			// memoryClean makes the cleanup run once even if stopSelf is called again.
			if(!memoryClean)
			{
				if(swapFaceArea!=null)
					swapFaceArea.unloadImages();
				FaceSwap.getInstance().clearAllFaces();
				memoryClean = true;
			}
		}
		
		@Override
		public void startInterstitialAvaiableForActionID(String actionID)
	    {
	    	super.startInterstitialAvaiableForActionID(actionID);
	    	// Shows the start interstitial as soon as the library reports it available.
	    	CMSMain.showStartInterstitialForActionID(this, actionID);
	    }

}
