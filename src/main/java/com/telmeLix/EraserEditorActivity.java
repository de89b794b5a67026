/*
 * Runs the background-eraser editing screen. A layered EraserArea holds an erased cut-out image
 * and, in background mode 3, a user photo stored before it. The container behind them shows a
 * color, a tiled texture or an empty drawable, chosen by EraserController.CURRENT_BGD_SELECTED.
 * firstInitWindow builds the first image stack, and the footer methods build the main menu and a
 * photo tool row whose layer toggles set EraserController.CURRENT_SELECTED. The edit button opens
 * a picker; onActivityResult swaps the background photo, and onResume installs a new erased bitmap
 * when BACK_FROM_EDIT is set, reapplying the filter that setImageWithFilter remembered.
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
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.kovacnicaCmsLibrary.CMSMain;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.NewGalleryEraserActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserArea;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.models.Constants;

public class EraserEditorActivity extends EditorActivity
{
	/**
	 * Layered view holding the images. It is found in initView, so it stays null until that runs,
	 * and most of this class reads it.
	 */
	public EraserArea eraserArea;
	/**
	 * Filter last applied to the last image in the eraser area. Because it is static, it outlives
	 * this activity instance, and onResume reapplies it after the erased bitmap is replaced. It
	 * stays null until a filter is applied to that image.
	 */
	static GPUImageFilter lastFilter = null;
	/**
	 * Filter position paired with lastFilter. As an instance field it starts at 0 in each new
	 * instance, while lastFilter keeps its value.
	 */
	int lastPosition;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// Assigned before super.onCreate, so the value is already set while the base class's
		// onCreate runs.
		displayLayout = R.layout.activity_eraser_editor;
		super.onCreate( savedInstanceState );
	}

	@Override
	public void initView()
	{
		super.initView();
		this.eraserArea = (EraserArea)findViewById( R.id.eraserArea );
		this.eraserArea.setEditorActivity( this );
	}

	@Override
	public void firstInitWindow()
	{
		super.firstInitWindow();
		// Passes the container's layout-param size to the eraser area; the texture background
		// below is built from the same values.
		this.eraserArea.setCenterContainerHeight( EditorActivity.centerContainer.getLayoutParams().height );
		this.eraserArea.setCenterContainerWidth( EditorActivity.centerContainer.getLayoutParams().width );

		// CURRENT_BGD_SELECTED picks the background: 0 is a solid color, 1 a tiled texture, 2 the
		// empty drawable, and 3 the empty drawable with a photo layer added before the erased
		// image.
		if( EraserController.CURRENT_BGD_SELECTED == 2 )
		{
			centerContainer.setBackgroundResource( getResources().getIdentifier( "empty_background", "drawable", getPackageName() ) );
		}
		if( EraserController.CURRENT_BGD_SELECTED == 0 )
		{
			this.centerContainer.setBackgroundColor( EraserController.CURRENT_BACKGROUND );
			// Mode 0 also copies the color into TelmeLix.CURRENT_BACKGROUND, so code reading
			// TelmeLix sees the same value.
			TelmeLix.CURRENT_BACKGROUND = EraserController.CURRENT_BACKGROUND;
		}
		else if( EraserController.CURRENT_BGD_SELECTED == 1 )
		{
			// The texture resource is decoded at full size, then tiled by makeBitmapFromTexture to
			// exactly the container's width and height.
			centerContainer.setBackgroundDrawable( new BitmapDrawable( makeBitmapFromTexture( BitmapFactory.decodeResource( this.getResources(), EraserController.CURRENT_ERASER_TEXTURE ), EditorActivity.centerContainer.getLayoutParams().width, EditorActivity.centerContainer.getLayoutParams().height ) ) );
		}
		if( EraserController.CURRENT_BGD_SELECTED == 3 )
		{
			EraserArea.firstInit = true;
			centerContainer.setBackgroundResource( getResources().getIdentifier( "empty_background", "drawable", getPackageName() ) );
			EraserArea.lookAtLastValues = false;
			// A null or empty first path skips the photo. Only the erased image is then added, and
			// it sits at index 0.
			if( TelmeLix.allPaths[0] != null && !TelmeLix.allPaths[0].equals( "" ) )
			{
				this.eraserArea.addImage( TelmeLix.allPaths[0], 1, null );
			}
			this.eraserArea.addImage( EraserController.getMyInstance().erasedImage, 1, null );
			// Selects index 0, which is the photo when one was added, and copies its center, scale
			// and angle into EraserArea's static last* fields. If images is empty, get(0) throws
			// and the empty catch leaves the selection state untouched.
			try
			{
				this.eraserArea.currentImageId = this.eraserArea.images.get( 0 ).id;
				if( this.eraserArea.images.get( 0 ).path != null )
					TelmeLix.selectedPath = this.eraserArea.images.get( 0 ).path;
				EraserArea.lastX = this.eraserArea.images.get( 0 ).getCenterX();
				EraserArea.lastY = this.eraserArea.images.get( 0 ).getCenterY();
				EraserArea.lastScaleX = this.eraserArea.images.get( 0 ).getScaleX();
				EraserArea.lastScaleY = this.eraserArea.images.get( 0 ).getScaleY();
				EraserArea.lastAngle = this.eraserArea.images.get( 0 ).getAngle();
				EraserArea.isImageSelected = true;
			}
			catch( Exception e )
			{
			}

		}
		else
		{
			// Other modes add only the erased image, and only when the controller holds one; with
			// none, the area starts empty.
			if( EraserController.getMyInstance().erasedImage != null )
			{
				EraserArea.lookAtLastValues = false;
				this.eraserArea.addImage( EraserController.getMyInstance().erasedImage, 1, null );
			}
		}

		// Loading ends here: the progress bar is hidden and the photo tool row becomes the initial
		// footer.
		progressBar.setVisibility( View.GONE );
		progressBar.clearAnimation();
		populatePhotoFooter();
	}

	@Override
	public void initFooters()
	{

		// k is the next main-menu slot to fill and counter is the number of buttons shown. counter
		// becomes the weight sum at the end, so the visible buttons split the row.
		int k = 0;
		int counter = 0;
		if( Constants.getInstance( getApplicationContext() ).isBackgroundEraser() )
		{
			counter++;
			getImageViewByNumber( k, true ).setImageResource( getResources().getIdentifier( "icon_background_eraser", "drawable", getPackageName() ) );
			getImageViewByNumber( k, true ).setTag( TelmeLix.PHOTO );
			getImageViewByNumber( k, true ).setVisibility( View.VISIBLE );
			k++;
		}
		// Format options can collapse into one FORMAT button only when stickers, text and draw are
		// all enabled.
		if( Constants.getInstance( getApplicationContext() ).isStickers() && Constants.getInstance( getApplicationContext() ).isText() && Constants.getInstance( getApplicationContext() ).isDraw() )
		{
			int numOfFormat = 0;
			if( Constants.getInstance( getApplicationContext() ).isBackground() )
			{
				numOfFormat++;
			}
			if( Constants.getInstance( getApplicationContext() ).isFrame() )
			{
				numOfFormat++;
			}

			if( Constants.getInstance( getApplicationContext() ).getAspects() != null )
			{
				if( Constants.getInstance( getApplicationContext() ).getAspects().size() > 0 )
					numOfFormat++;
			}

			// Example: background and frame enabled with no aspects gives numOfFormat 2, so one
			// FORMAT button appears. With only frame enabled the count is 1, and each format entry
			// gets its own slot.
			if( numOfFormat >= 2 )
			{
				counter++;
				getImageViewByNumber( k, true ).setImageResource( getResources().getIdentifier( "icon_format", "drawable", getPackageName() ) );
				getImageViewByNumber( k, true ).setTag( TelmeLix.FORMAT );
				getImageViewByNumber( k, true ).setVisibility( View.VISIBLE );
				k++;
			}
			else
			{
				// Slot k shows formatResIDs entry k-1. With the eraser button in slot 0 and
				// formatCount 2, slots 1 and 2 take entries 0 and 1, and k ends at 3.
				while( k <= Constants.getInstance( getApplicationContext() ).formatCount )
				{
					counter++;
					if( Constants.formatResIDs.get( k - 1 ).second == TelmeLix.ASPECT )
					{
						// The aspect icon name comes from CURRENT_ASPECT: "16:9" becomes
						// icon_aspect_16_9_small, or icon_aspect_16_9 when getIdentifier returns 0
						// for the small name.
						String[] aspect = TelmeLix.CURRENT_ASPECT.split( ":" );
						String aspect2 = aspect[0] + "_" + aspect[1];
						int drawableResourceId = this.getResources().getIdentifier( "icon_aspect_" + aspect2 + "_small", "drawable", this.getPackageName() );
						if( drawableResourceId == 0 )
						{
							drawableResourceId = this.getResources().getIdentifier( "icon_aspect_" + aspect2, "drawable", this.getPackageName() );
						}

						getImageViewByNumber( k, true ).setImageResource( drawableResourceId );
					}
					else
					{
						getImageViewByNumber( k, true ).setImageResource( Constants.formatResIDs.get( k - 1 ).first );
					}

					getImageViewByNumber( k, true ).setTag( Constants.formatResIDs.get( k - 1 ).second );
					getImageViewByNumber( k, true ).setVisibility( View.VISIBLE );
					getImageViewByNumber( k, true ).setAlpha( 1.0f );
					k++;
				}
			}

		}
		else
		{
			// Same per-entry layout as above, used when any of stickers, text or draw is disabled.
			while( k <= Constants.getInstance( getApplicationContext() ).formatCount )
			{
				counter++;
				if( Constants.formatResIDs.get( k - 1 ).second == TelmeLix.ASPECT )
				{
					String[] aspect = TelmeLix.CURRENT_ASPECT.split( ":" );
					String aspect2 = aspect[0] + "_" + aspect[1];
					int drawableResourceId = this.getResources().getIdentifier( "icon_aspect_" + aspect2 + "_small", "drawable", this.getPackageName() );
					if( drawableResourceId == 0 )
					{
						drawableResourceId = this.getResources().getIdentifier( "icon_aspect_" + aspect2, "drawable", this.getPackageName() );
					}

					getImageViewByNumber( k, true ).setImageResource( drawableResourceId );
				}
				else
				{
					getImageViewByNumber( k, true ).setImageResource( Constants.formatResIDs.get( k - 1 ).first );
				}
				getImageViewByNumber( k, true ).setTag( Constants.formatResIDs.get( k - 1 ).second );
				getImageViewByNumber( k, true ).setVisibility( View.VISIBLE );
				getImageViewByNumber( k, true ).setAlpha( 1.0f );
				k++;
			}
		}
		// Stickers, text and draw follow the format buttons in that fixed order, each taking the
		// next slot k.
		if( Constants.getInstance( getApplicationContext() ).isStickers() )
		{
			counter++;
			getImageViewByNumber( k, true ).setImageResource( getResources().getIdentifier( "icon_sticker", "drawable", getPackageName() ) );
			getImageViewByNumber( k, true ).setTag( TelmeLix.STICKERS );
			getImageViewByNumber( k, true ).setVisibility( View.VISIBLE );
			k++;
		}

		if( Constants.getInstance( getApplicationContext() ).isText() )
		{
			counter++;
			getImageViewByNumber( k, true ).setImageResource( getResources().getIdentifier( "icon_text", "drawable", getPackageName() ) );
			getImageViewByNumber( k, true ).setTag( TelmeLix.TEXT );
			getImageViewByNumber( k, true ).setVisibility( View.VISIBLE );
			k++;
		}

		if( Constants.getInstance( getApplicationContext() ).isDraw() )
		{
			counter++;
			getImageViewByNumber( k, true ).setImageResource( getResources().getIdentifier( "icon_draw", "drawable", getPackageName() ) );
			getImageViewByNumber( k, true ).setTag( TelmeLix.DRAW );
			getImageViewByNumber( k, true ).setVisibility( View.VISIBLE );
			k++;

		}

		mainMenuLayout.setWeightSum( counter );

	}

	@Override
	public boolean populatePhotoFooter()
	{
		// Remembers the prior main type before switching to PHOTO, and closes any open text
		// editing first.
		previousMainType = currentMainType;
		this.closeEditText();
		toolMenuLayout.setVisibility( View.VISIBLE );
		// The tool row is filled only when the PHOTO main option is selected. Otherwise all six
		// tool slots are hidden, the row is made invisible and false is returned.
		if( selectMainOptionByType( TelmeLix.PHOTO ) )
		{
			for( int i = 1; i <= 6; i++ )
			{
				getImageViewByNumber( i, false ).setVisibility( View.GONE );
			}

			currentMainType = TelmeLix.PHOTO;
			changeMainType( currentMainType );
			toolMenuLayout.setWeightSum( 6 );
			int k = 1;

			// Slots 1 and 2 are the layer toggles. The _sel icon marks whichever layer
			// EraserController.CURRENT_SELECTED names: 0 for the first, 1 for the second.
			if( EraserController.CURRENT_SELECTED == 0 )
				getImageViewByNumber( k, false ).setImageResource( getResources().getIdentifier( "icon_eraser_back_sel", "drawable", getPackageName() ) );
			else
				getImageViewByNumber( k, false ).setImageResource( getResources().getIdentifier( "icon_eraser_back", "drawable", getPackageName() ) );
			getImageViewByNumber( k, false ).setTag( TelmeLix.ERASER_FIRST );
			getImageViewByNumber( k, false ).setVisibility( View.VISIBLE );
			getImageViewByNumber( k, false ).setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{

					selectFirst();
				}
			} );
			k++;
			if( EraserController.CURRENT_SELECTED == 1 )
				getImageViewByNumber( k, false ).setImageResource( getResources().getIdentifier( "icon_eraser_front_sel", "drawable", getPackageName() ) );
			else
				getImageViewByNumber( k, false ).setImageResource( getResources().getIdentifier( "icon_eraser_front", "drawable", getPackageName() ) );
			getImageViewByNumber( k, false ).setTag( TelmeLix.ERASER_SECOND );
			getImageViewByNumber( k, false ).setVisibility( View.VISIBLE );
			getImageViewByNumber( k, false ).setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{

					selectSecond();
				}
			} );
			k++;
			getImageViewByNumber( k, false ).setImageResource( getResources().getIdentifier( "icon_filter", "drawable", getPackageName() ) );
			getImageViewByNumber( k, false ).setTag( TelmeLix.FILTER );
			getImageViewByNumber( k, false ).setVisibility( View.VISIBLE );
			getImageViewByNumber( k, false ).setOnClickListener( onFilterClickListener );
			// Alpha doubles as the filter button's enabled state, because onFilterClickListener
			// acts only above 0.5. With the first layer selected, filtering is enabled only in
			// background mode 3.
			if( EraserController.CURRENT_SELECTED == 0 )
			{
				if( EraserController.CURRENT_BGD_SELECTED == 3 )
					getImageViewByNumber( k, false ).setAlpha( 1.0f );
				else
					getImageViewByNumber( k, false ).setAlpha( 0.5f );
			}
			else
			{
				getImageViewByNumber( k, false ).setAlpha( 1.0f );
			}
			k++;
			getImageViewByNumber( k, false ).setImageResource( getResources().getIdentifier( "icon_edit", "drawable", getPackageName() ) );
			getImageViewByNumber( k, false ).setTag( TelmeLix.EDIT );
			getImageViewByNumber( k, false ).setVisibility( View.VISIBLE );
			getImageViewByNumber( k, false ).setOnClickListener( onEditClickListener );
			k++;

			return true;
		}
		else
		{
			for( int i = 1; i <= 6; i++ )
			{
				getImageViewByNumber( i, false ).setVisibility( View.GONE );
			}
		}
		toolMenuLayout.setVisibility( View.INVISIBLE );
		return false;
	}

	/**
	 * Switches to the first layer: swaps the two toggle icons, stores 0 in CURRENT_SELECTED and
	 * applies the same filter-enable rule as populatePhotoFooter. It leaves the selected image
	 * unchanged.
	 */
	public void selectFirst()
	{
		getImageViewByNumber( 1, false ).setImageResource( getResources().getIdentifier( "icon_eraser_back_sel", "drawable", getPackageName() ) );
		getImageViewByNumber( 2, false ).setImageResource( getResources().getIdentifier( "icon_eraser_front", "drawable", getPackageName() ) );
		EraserController.CURRENT_SELECTED = 0;
		if( EraserController.CURRENT_BGD_SELECTED == 3 )
			getImageViewByNumber( 3, false ).setAlpha( 1.0f );
		else
			getImageViewByNumber( 3, false ).setAlpha( 0.5f );

	}

	/**
	 * Switches to the second layer. The filter button is enabled, and the last image becomes the
	 * selected one, so filter and edit act on it.
	 */
	public void selectSecond()
	{
		getImageViewByNumber( 2, false ).setImageResource( getResources().getIdentifier( "icon_eraser_front_sel", "drawable", getPackageName() ) );
		getImageViewByNumber( 1, false ).setImageResource( getResources().getIdentifier( "icon_eraser_back", "drawable", getPackageName() ) );
		EraserController.CURRENT_SELECTED = 1;
		getImageViewByNumber( 3, false ).setAlpha( 1.0f );
		eraserArea.selectLastImage();
	}

	/**
	 * Edit opens a screen for whichever layer is selected. Both branches use
	 * startActivityForResult, so onActivityResult runs afterwards and clears CLICKED_ON_EDIT.
	 */
	View.OnClickListener onEditClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			// Set while an edit screen is open; onActivityResult resets it for any request and
			// result code.
			EraserController.CLICKED_ON_EDIT = true;
			if( EraserController.CURRENT_SELECTED == 0 )
			{
				Intent i = new Intent( EraserEditorActivity.this, NewGalleryEraserActivity.class );
				startActivityForResult( i, TelmeLix.ERASER_FIRST );
			}
			else
			{
				Intent i = new Intent( EraserEditorActivity.this, EraseBackgroundActivity.class );
				// REORDER_TO_FRONT brings an EraseBackgroundActivity already in the task forward
				// instead of creating another.
				i.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
				startActivityForResult( i, TelmeLix.ERASER_SECOND );
			}
		}
	};

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Only a successful first-layer pick changes anything here. The second-layer branch is
		// empty; a replaced erased bitmap is installed by onResume when BACK_FROM_EDIT is set.
		if( requestCode == TelmeLix.ERASER_FIRST && resultCode == RESULT_OK )
		{
			// With two images, index 0 is the old background photo, so it is dropped before a new
			// one may be added. With one image, the erased image is left alone.
			if( eraserArea.images.size() == 2 )
				this.eraserArea.removeImage( eraserArea.images.get( 0 ) );
			switch( EraserController.CURRENT_BGD_SELECTED )
			{
				case 0:
					this.centerContainer.setBackgroundColor( EraserController.CURRENT_BACKGROUND );
					break;
				case 1:
					// Modes 1 to 3 clear isBackgroundChanged, which lets onResume reapply the
					// empty drawable in modes 2 and 3.
					isBackgroundChanged = false;
					centerContainer.setBackgroundDrawable( new BitmapDrawable( makeBitmapFromTexture( BitmapFactory.decodeResource( this.getResources(), EraserController.CURRENT_ERASER_TEXTURE ), EditorActivity.centerContainer.getLayoutParams().width, EditorActivity.centerContainer.getLayoutParams().height ) ) );
					break;
				case 2:
					isBackgroundChanged = false;
					centerContainer.setBackgroundResource( getResources().getIdentifier( "empty_background", "drawable", getPackageName() ) );
					break;
				case 3:
					isBackgroundChanged = false;
					// Only the first path of the all_path extra is used. If the extra is missing
					// or empty, no photo is added and the container background is not changed.
					String[] allPath = data.getStringArrayExtra( "all_path" );
					if( allPath != null && allPath.length > 0 )
					{
						centerContainer.setBackgroundResource( getResources().getIdentifier( "empty_background", "drawable", getPackageName() ) );
						EraserArea.lookAtLastValues = false;
						// addImage appends the new background after the erased image; moving the
						// erased image (index 0) to the end keeps it drawn on top.
						this.eraserArea.addImage( allPath[0], 1, null );
						// move the new background image behind the erased one
						{
							// Without this reorder the background image would be drawn last, over the
							// erased image that getLastImage and selectLastImage expect there.
							EraserArea.Img image = this.eraserArea.images.get( 0 );
							eraserArea.images.remove( 0 );
							eraserArea.images.add( image );
						}
					}
					break;
			}
		}
		else if( requestCode == TelmeLix.ERASER_SECOND && resultCode == RESULT_OK )
		{
		}

		EraserController.CLICKED_ON_EDIT = false;

	}

	View.OnClickListener onFilterClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( final View v )
		{
			// Taps do nothing while the button is dimmed to 0.5 or no image is selected; otherwise
			// the filter dialog opens.
			if( v.getAlpha() > 0.5f )
			{
				if( eraserArea.isImageSelected() )
					openDialog( TelmeLix.FILTER, false );
			}

		}
	};

	@Override
	public void setDialogClickListener()
	{
		// A positive answer's effect depends on yesNoChooseMeaning: 0 leaves the editor, 1 clears
		// the drawing, and other values do nothing.
		dialogClickListener = new DialogInterface.OnClickListener()
		{
			@SuppressWarnings( "deprecation" )
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				switch( which )
				{
					case DialogInterface.BUTTON_POSITIVE:
						switch( yesNoChooseMeaning )
						{
							case 0:
								// Leaving resets the shared TelmeLix state and empties the work
								// area before finishing. The return skips the outer break.
								TelmeLix.isStartedFromEditor = false;
								TelmeLix.resetToDefaults();
								workArea.removeAllImages();

								onActivityFinish();
								finish();
								return;
							case 1:
								// Clearing wipes the canvas with CLEAR mode and empties the drawn
								// and the undone path and paint lists. The undo, redo and trash
								// icons therefore all show as disabled.
								workArea.mCanvas.drawColor( 0, PorterDuff.Mode.CLEAR );
								workArea.paths.clear();
								workArea.paints.clear();
								workArea.undonePaints.clear();
								workArea.undonePaths.clear();
								toolOption4.setImageResource( getResources().getIdentifier( "icon_undo_button_disabled", "drawable", getPackageName() ) );
								toolOption5.setImageResource( getResources().getIdentifier( "icon_redo_button_disabled", "drawable", getPackageName() ) );
								workArea.setDraw();
								workArea.invalidate();
								if( workArea.undonePaths.size() == 0 && workArea.paths.size() == 0 )
								{
									// The trash button sits in the draw row's slot numbered by the
									// size of drawResIDs.
									getImageViewByNumber( Constants.drawResIDs.size(), false ).setImageResource( getResources().getIdentifier( "icon_trash_disabled", "drawable", getPackageName() ) );
								}

								// CMSMain shows an interstitial only when one is ready for the
								// click action ID; the negative button does the same check.
								if( CMSMain.isADreadyForActionID( EraserEditorActivity.this, getString( R.string.cms_click ) ) )
								{
									CMSMain.showInterstitialForActionID( EraserEditorActivity.this, getString( R.string.cms_click ) );
								}

								workArea.setDraw();

								// After setDraw, slot 1 is highlighted when workArea.eraser is
								// false and slot 3 when it is true, and the other slot's
								// background is cleared.
								if( !workArea.eraser )
								{
									getImageViewByNumber( 3, false ).setBackgroundColor( Color.TRANSPARENT );
									getImageViewByNumber( 1, false ).setBackgroundResource( getResources().getIdentifier( "sub_footer_btn_selected", "drawable", getPackageName() ) );

								}
								else
								{
									getImageViewByNumber( 1, false ).setBackgroundColor( Color.TRANSPARENT );
									getImageViewByNumber( 3, false ).setBackgroundResource( getResources().getIdentifier( "sub_footer_btn_selected", "drawable", getPackageName() ) );
								}
								break;

							default:
								break;
						}

						break;

					case DialogInterface.BUTTON_NEUTRAL:

						break;

					case DialogInterface.BUTTON_NEGATIVE:

						if( CMSMain.isADreadyForActionID( EraserEditorActivity.this, getString( R.string.cms_click ) ) )
						{
							CMSMain.showInterstitialForActionID( EraserEditorActivity.this, getString( R.string.cms_click ) );
						}
						break;
				}
			}

		};
	}

	// Tiles the texture over a bitmap of the given size.
	public Bitmap makeBitmapFromTexture( Bitmap texture, float width, float height )
	{
		// Each tile count is one more than the number of whole textures that fit, so tiles are
		// always scaled down, never up. Example: width 1000 with a 300-pixel texture gives
		// 1000/300+1 = 4 tiles of 250. Height 700 gives 3 tiles of 233, which cover 699 rows and
		// leave the last row transparent. A texture larger than the area gives one tile shrunk to
		// fit.
		int sizeWidth = ( int )width / texture.getWidth() + 1;
		int sizeHeight = ( int )height / texture.getHeight() + 1;

		// With filter set to false, the scaling uses no smoothing; every tile draws this one
		// scaled bitmap.
		Bitmap bitmap = Bitmap.createScaledBitmap( texture, ( int )width / sizeWidth, ( int )height / sizeHeight, false );
		Bitmap bmp = Bitmap.createBitmap( ( int )width, ( int )height, Bitmap.Config.ARGB_8888 );
		Canvas comboImage = new Canvas( bmp );
		// Tiles are drawn from the top-left corner at whole multiples of the scaled tile size.
		for( int i = 0; i < sizeWidth; i++ )
		{
			for( int j = 0; j < sizeHeight; j++ )
			{
				comboImage.drawBitmap( bitmap, bitmap.getWidth() * i, bitmap.getHeight() * j, null );

			}
		}
		return bmp;
	}

	@Override
	public void onResume()
	{

		super.onResume();
		// Unless isBackgroundChanged is set, modes 2 and 3 get the empty drawable reapplied on
		// each resume.
		if( !isBackgroundChanged )
		{
			if( EraserController.CURRENT_BGD_SELECTED == 2 || EraserController.CURRENT_BGD_SELECTED == 3 )
				centerContainer.setBackgroundResource( getResources().getIdentifier( "empty_background", "drawable", getPackageName() ) );
		}
		// After an erase, the last image takes the controller's erasedImage. nativeBitmap is reset
		// to a mutable copy of it, so later filters start from this unfiltered bitmap.
		if( EraserController.BACK_FROM_EDIT )
		{
			EraserArea.Img image = eraserArea.getLastImage();
			image.b = EraserController.getMyInstance().erasedImage;
			image.nativeBitmap = image.b.copy( image.b.getConfig(), true );
			image.drawable = new BitmapDrawable( getResources(), image.b );
			EraserController.BACK_FROM_EDIT = false;
			// If a filter was last applied to the last image, it is reapplied to the new bitmap.
			// Selecting that image first is needed because setImageWithFilter filters only the
			// selected image.
			if( lastFilter != null )
			{
				eraserArea.selectLastImage();
				this.setImageWithFilter( getApplicationContext(), lastFilter, lastPosition );
			}
			// Switches the window to fullscreen and hides the soft keyboard for the focused view,
			// if there is one.
			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
			InputMethodManager imm = ( InputMethodManager )getSystemService( Context.INPUT_METHOD_SERVICE );
			View view = this.getCurrentFocus();
			if( view != null )
			{
				imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
			}
			// When customHandler exists, its pending updateTimerThread callbacks are cancelled and
			// the work area's last image of type 4 is removed.
			if( customHandler != null )
			{
				customHandler.removeCallbacks( updateTimerThread );

				workArea.removeLastImageByType( 4 );

			}

		}

	}

	@Override
	public void setImageWithFilter( Context mContext, final GPUImageFilter filter, final int position )
	{
		{
			Bitmap b;
			// Acts only on a selected image whose resourceType is 1; any other selection is left
			// unfiltered.
			if( eraserArea.isImageSelected() && eraserArea.getSelectedImage() != null && eraserArea.getSelectedImage().resourceType == 1 )
			{
				EraserArea.Img image = eraserArea.getSelectedImage();
				{
					// nativeBitmap keeps the unfiltered pixels. The first call saves a copy of b,
					// and later calls start from that copy, so a second filter replaces the first
					// instead of stacking on it.
					if( image.nativeBitmap == null )
					{
						b = image.b.copy( image.b.getConfig(), true );
						image.nativeBitmap = image.b.copy( image.b.getConfig(), true );
					}
					else
					{
						b = image.nativeBitmap.copy( image.nativeBitmap.getConfig(), true );
					}
					android.graphics.Matrix matrix = new android.graphics.Matrix();
					// Flips are applied to the working copy before filtering, X first and then Y,
					// each with its own matrix.
					if( image.isFlipX() )
					{
						matrix.preScale( -1, 1 );
						b = Bitmap.createBitmap( b, 0, 0, b.getWidth(), b.getHeight(), matrix, true );
					}

					if( image.isFlipY() )
					{
						matrix = new android.graphics.Matrix();
						matrix.preScale( 1, -1 );
						b = Bitmap.createBitmap( b, 0, 0, b.getWidth(), b.getHeight(), matrix, true );
					}
					WorkAreaView.lookAtLastValues = true;
					// A new GPUImage with its own GLSurfaceView renders the filtered bitmap. The
					// result becomes image.b and the source of a new drawable.
					GPUImage gpuImage = new GPUImage( mContext );
					gpuImage.setGLSurfaceView( new GPUImageGLSurfaceView( mContext ) );

					gpuImage.setImage( b );
					gpuImage.setFilter( filter );
					image.b = gpuImage.getBitmapWithFilterApplied();
					image.filterPosition = position;
					image.drawable = new BitmapDrawable( getResources(), image.b );
					// Only a filter on the last image is remembered, because that is the image
					// onResume refreshes after an erase.
					if( image == eraserArea.getLastImage() )
					{
						lastFilter = filter;
						lastPosition = position;
					}

					eraserArea.invalidate();
					b.recycle();
					b = null;
				}
			}
		}
	}

	@Override
	protected void stopSelf()
	{
		// memoryClean makes this run once; later calls skip removing the eraser images.
		if( !memoryClean )
		{
			if( this.eraserArea != null )
				this.eraserArea.removeAllImages();
			memoryClean = true;
		}
	}

}
