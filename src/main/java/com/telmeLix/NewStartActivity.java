/*
 * Start screen that picks which photo-editing feature the user enters. It reads feature flags from
 * the Constants singleton and builds a list of enabled buttons. If exactly one feature is on, it
 * opens that feature directly; if several are on, it shows them in a grid whose taps arrive in
 * onClick. Each path edits shared static state first (Constants flags, aspect list, format list,
 * NewMainActivity.CURRENT_MAX_SELECT) so the next gallery sees only the chosen feature. init()
 * does not run from onCreate here; it runs from the ad and loading callbacks at the end, after the
 * start interstitial is shown, missing or closed.
 */
package com.telmeLix;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.telmeLix.adapters.NewStartAdapter;
import com.telmeLix.customComponents.NativeAdsPager;
import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.galleries.PipGallery;
import com.telmeLix.helpers.LoadingHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Constants;

import java.util.ArrayList;

public class NewStartActivity extends StartActivity implements NewStartAdapter.NewStartAdapterListener , LoadingHelper.ILoadingHelperListener{
	
	private RelativeLayout root,adView,container,logoContainer;
	/**
	 * Created only in the grid branch of init, so it stays null when zero or one feature is
	 * enabled.
	 */
	NewStartAdapter mNewStartAdapter;
	private RecyclerView optionsGridView;
	private NativeAdsPager recycleViewNative;
	/**
	 * Each pair is a drawable name and a tag number; the numbers match the cases in onClick, e.g.
	 * "collage_btn" goes with 6 and "face_swap_btn" with 4.
	 */
	ArrayList<Pair<String, Integer>> elementsInfo;
	
	private void findViews(){
		root=(RelativeLayout)findViewById(R.id.root);
		adView=(RelativeLayout)findViewById(R.id.adView);
		container=(RelativeLayout)findViewById(R.id.container);
		logoContainer=(RelativeLayout)findViewById(R.id.logoContainer);
		recycleViewNative=(NativeAdsPager)findViewById(R.id.recycleViewNative);
		optionsGridView=(RecyclerView)findViewById(R.id.optionsGridView);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_start);
		findViews();
		// Kept so a shared image path can be forwarded to ChoseCollageActivity; both collage paths
		// clear it after use so it is forwarded only once.
		pathFromShare=getIntent().getStringExtra("path_share");
		// Drawables are looked up by name at run time, so a missing "bg_home" resource yields id 0
		// instead of a build error.
		root.setBackgroundResource(getResources().getIdentifier("bg_home", "drawable", getPackageName()));
		int nativeColor=UIApplication.getNativeColor(getApplicationContext());
		// The same native colour is passed for two colour arguments, with white as the last one.
		recycleViewNative.setup(0,NativeAdsPager.LoadingType.LOGO,getResources().getIdentifier("logo", "drawable", getPackageName()),false, nativeColor, nativeColor,Color.WHITE);
		// TelmeLix.LOADING_HIDE is static and is set to true once an interstitial is shown or
		// found missing, so a later onCreate in the same process skips the loading overlay and
		// mLoadingHelper stays null.
		if(!TelmeLix.LOADING_HIDE){
			mLoadingHelper=new LoadingHelper((RelativeLayout)findViewById(R.id.loadingContainerR));
			mLoadingHelper.setListener(this);
		}
		else{
			// The container may not exist in this layout, hence the null check before hiding it.
			if(findViewById(R.id.loadingContainerR)!=null)
				findViewById(R.id.loadingContainerR).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Counts the enabled features and records a button for each, then picks one of three outcomes
	 * from the count. numberOfEnabled is inherited and only incremented here, so the count builds
	 * on whatever value it already holds. Order of the checks sets the grid order: mirror,
	 * collage, pip, blender, free edit, background eraser, splash, face swap.
	 */
	@Override
	public void init(){
		super.init();
		// A fresh list each call, so a repeated init does not keep old buttons.
		elementsInfo=new ArrayList<Pair<String, Integer>>();
		
		isMirror = Constants.getInstance(getApplicationContext()).isMirror();
		if (isMirror){
			numberOfEnabled=numberOfEnabled+1;
			elementsInfo.add(new Pair<String, Integer>("mirrors_btn", 2));
		}
		
		isCollage = Constants.getInstance(getApplicationContext()).isCollage();
		if (isCollage){
			numberOfEnabled=numberOfEnabled+1;
			elementsInfo.add(new Pair<String, Integer>("collage_btn", 6));
		}
		
		isPip = Constants.getInstance(getApplicationContext()).isPip();
		if (isPip){
			numberOfEnabled=numberOfEnabled+1;
			elementsInfo.add(new Pair<String, Integer>("picture_in_picture_btn", 3));
		}
		isBlender = Constants.getInstance(getApplicationContext()).isBlender();
		if(isBlender){
			numberOfEnabled=numberOfEnabled+1;
			elementsInfo.add(new Pair<String, Integer>("blenders_btn", 1));
		}
		
		isFreeEdit = Constants.getInstance(getApplicationContext()).isFreeEdit();
		if(isFreeEdit){
			numberOfEnabled=numberOfEnabled+1;
			elementsInfo.add(new Pair<String, Integer>("free_edit_btn", 0));
		}
		
		isBackgroundEraser = Constants.getInstance(getApplicationContext()).isBackgroundEraser();
		if(isBackgroundEraser){
			numberOfEnabled=numberOfEnabled+1;
			elementsInfo.add(new Pair<String, Integer>("bgd_eraser_btn", 7));
		}
		
		isSplash = Constants.getInstance(getApplicationContext()).isSplash();
		if(isSplash){
			numberOfEnabled=numberOfEnabled+1;
			elementsInfo.add(new Pair<String, Integer>("color_splash_btn", 5));
		}
		
		isFaceSwap = Constants.getInstance(getApplicationContext()).isFaceSwap();
		if(isFaceSwap){
			numberOfEnabled=numberOfEnabled+1;
			elementsInfo.add(new Pair<String, Integer>("face_swap_btn", 4));
		}
		
		
		switch(numberOfEnabled){
		// With no feature enabled nothing is opened and no grid is built.
		case 0: break;
		case 1:
			// only one feature is enabled: open it directly
			Resources.isMultiDerivats = false;
			// The first three checks ask Constants again through getBaseContext and are chained
			// with else-if; the pip branch ends with break, so none of the later checks run after
			// it.
			if (Constants.getInstance(getBaseContext()).isBlender()){	
				NewMainActivity.CURRENT_MAX_SELECT = 2;
				startNewActivity(BlenderGallery.class, true);
				clicked=true;
			}
			else
			if (Constants.getInstance(getBaseContext()).isMirror()){	
				Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
				// Background mode is turned off for the single-photo mirror flow, and the matching
				// BACKGROUND format entry is taken out below.
				Constants.getInstance(getApplicationContext()).setBackground(false);
				// Removes only the first entry whose format is TelmeLix.BACKGROUND and keeps
				// formatCount equal to the list size by decrementing it once; the break matters,
				// because removing while advancing i would skip the element that slides into slot
				// i.
				for(int i=0;i<Constants.formatResIDs.size();i++){
					android.util.Pair<Integer,Integer> pair=Constants.formatResIDs.get(i);
					if(pair.second==TelmeLix.BACKGROUND){
						Constants.formatResIDs.remove(i);
						Constants.getInstance(getApplicationContext()).formatCount-=1;
						break;
					}
				}
				NewMainActivity.CURRENT_MAX_SELECT = 1;
				startNewActivity(MirrorGallery.class, true);	
				clicked=true;
			}
			else
			if (Constants.getInstance(getBaseContext()).isPip()){
				Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
				// Walks backward so each remove does not shift an unvisited item; for
				// ["1:1","4:3","16:9"] it removes index 2, then 1, leaving ["1:1"].
				for(int i=Constants.getInstance(getApplicationContext()).getAspects().size()-1;i>=0;i--)
					if(!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1"))
						Constants.getInstance(getApplicationContext()).getAspects().remove(i);
				for(int i=0;i<Constants.formatResIDs.size();i++){
					android.util.Pair<Integer,Integer> pair=Constants.formatResIDs.get(i);
					if(pair.second==TelmeLix.BACKGROUND){
						Constants.formatResIDs.remove(i);
						Constants.getInstance(getApplicationContext()).formatCount-=1;
						break;
					}
				}
				NewMainActivity.CURRENT_MAX_SELECT = 1;
				startNewActivity(PipGallery.class, true);	
				clicked=true;
				// STILL_ALIVE is cleared here as well because the break skips the assignment after
				// the independent checks.
				STILL_ALIVE=false;
				break;
			}
			
			// From here the checks are plain ifs on the fields read above, not else-if, so they
			// rely on only the counted flag being true; after the blender or mirror branch they
			// are still evaluated.
			if (isFaceSwap){
				Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
				NewMainActivity.CURRENT_MAX_SELECT = 1;
				startNewActivity(FaceSwapGallery.class, true);	
				clicked=true;
			}
			// Collage keeps only the "1:1" aspect, forwards the shared path and calls finish()
			// itself, unlike the galleries started through startNewActivity.
			if (isCollage){
				for(int i=Constants.getInstance(getApplicationContext()).getAspects().size()-1;i>=0;i--)
					if(!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1"))
						Constants.getInstance(getApplicationContext()).getAspects().remove(i);
				Intent intent=new Intent(this, ChoseCollageActivity.class);
				if(pathFromShare!=null)intent.putExtra("path_share", pathFromShare);
				pathFromShare=null;
				startActivity(intent);
				finish();
				clicked=true;
			}
			
			if (isSplash){
				Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
				Constants.getInstance(getApplicationContext()).setBackground(false);
				for(int i=0;i<Constants.formatResIDs.size();i++){
					android.util.Pair<Integer,Integer> pair=Constants.formatResIDs.get(i);
					if(pair.second==TelmeLix.BACKGROUND){
						Constants.formatResIDs.remove(i);
						Constants.getInstance(getApplicationContext()).formatCount-=1;
						break;
					}
				}
				NewMainActivity.CURRENT_MAX_SELECT = 1;
				startNewActivity(ColorSplashGallery.class, true);	
				clicked=true;
			}
			if (isFreeEdit){
				// Free edit allows up to 10 selected photos, blender 2, and the single-photo
				// features 1.
				NewMainActivity.CURRENT_MAX_SELECT = 10;
				startNewActivity(FreeHandGallery.class, true);	
				clicked=true;
			}
			
			// Unlike the other branches, this one does not set clicked.
			if (isBackgroundEraser){
				Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
				NewMainActivity.CURRENT_MAX_SELECT = 1;
				startNewActivity(BgdEraserGallery.class, true);	
			}
			// Reached by every single-feature path except pip, which cleared it before its break.
			STILL_ALIVE=false;
			break;
		default:
			// Two or more features: the grid gets the count and the button list, with four
			// columns.
			mNewStartAdapter=new NewStartAdapter(getApplicationContext(), numberOfEnabled, elementsInfo);
			mNewStartAdapter.setMyListener(this);
			optionsGridView.setLayoutManager(new GridLayoutManager(getApplicationContext(),4));
			optionsGridView.setAdapter(mNewStartAdapter);
			// Nested scrolling is off so the grid does not scroll on its own inside its parent.
			optionsGridView.setNestedScrollingEnabled(false);
			Resources r = new Resources();
	    	// This flag also gates nativeAvaiableForActionID; the single-feature branch sets it to
	    	// false, so native ads only load on the grid screen.
	    	Resources.isMultiDerivats = true;
	    	String errors=r.checkSettingsConfiguration(getApplicationContext());
	    	// An empty string means no configuration errors; anything else is shown as the dialog
	    	// text with one neutral button.
	    	if(!errors.equals("")){
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setMessage(errors).setNeutralButton("OK",dialogClickListener).show();
	    	}
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		// Reopens taps when the user comes back, since each handled tap in onClick sets clicked to
		// true.
		clicked=false;
		if(recycleViewNative!=null)
			recycleViewNative.resume();
		super.onResume();
	}
	
	/**
	 * The tag picks a feature using the same numbers stored in elementsInfo. Each case sets the
	 * other feature flags in Constants to false so the opened gallery sees only the chosen
	 * feature; those flags persist in the singleton after the screen closes.
	 */
	@Override
	public void onClick(int tag) {
		// Ignores further taps until onResume, so a quick double tap cannot start two screens.
		if(!clicked){
			switch (tag) {
				// Free edit: multi-photo, up to 10 selections, and no aspect or format changes.
				case 0: 
					Constants.getInstance(getApplicationContext()).setBlender(false);
					Constants.getInstance(getApplicationContext()).setMirror(false);
					Constants.getInstance(getApplicationContext()).setPip(false);
					Constants.getInstance(getApplicationContext()).setFaceSwap(false);
					Constants.getInstance(getApplicationContext()).setSplash(false);
					Constants.getInstance(getApplicationContext()).setCollage(false);
					Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
					NewMainActivity.CURRENT_MAX_SELECT = 10;
					startNewActivity(FreeHandGallery.class, false);
					clicked=true;
					break;
				case 1:Constants.getInstance(getApplicationContext()).setFreeEdit(false);
					Constants.getInstance(getApplicationContext()).setMirror(false);
					Constants.getInstance(getApplicationContext()).setPip(false);
					Constants.getInstance(getApplicationContext()).setFaceSwap(false);
					Constants.getInstance(getApplicationContext()).setSplash(false);
					Constants.getInstance(getApplicationContext()).setCollage(false);
					Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
					NewMainActivity.CURRENT_MAX_SELECT = 2;
					startNewActivity(BlenderGallery.class, false);
					clicked=true;
					break;
					case 2:Constants.getInstance(getApplicationContext()).setFreeEdit(false);
					Constants.getInstance(getApplicationContext()).setBlender(false);
					Constants.getInstance(getApplicationContext()).setPip(false);
					// Mirror shares the single-photo setup with splash: background off and the
					// first BACKGROUND format removed.
					Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
					Constants.getInstance(getApplicationContext()).setBackground(false);
					Constants.getInstance(getApplicationContext()).setFaceSwap(false);
					Constants.getInstance(getApplicationContext()).setSplash(false);
					Constants.getInstance(getApplicationContext()).setCollage(false);
					Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
					// Each pass of this tap removes at most one BACKGROUND entry from the static
					// list and lowers formatCount by one.
					for(int i=0;i<Constants.formatResIDs.size();i++){
						android.util.Pair<Integer,Integer> pair=Constants.formatResIDs.get(i);
						if(pair.second==TelmeLix.BACKGROUND){
							Constants.formatResIDs.remove(i);
							Constants.getInstance(getApplicationContext()).formatCount-=1;
							break;
						}
					}
					NewMainActivity.CURRENT_MAX_SELECT = 1;
					startNewActivity(MirrorGallery.class, false);
					clicked=true;
					break;
					case 3:Constants.getInstance(getApplicationContext()).setFreeEdit(false);
					Constants.getInstance(getApplicationContext()).setBlender(false);
					Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
					Constants.getInstance(getApplicationContext()).setMirror(false);
					Constants.getInstance(getApplicationContext()).setFaceSwap(false);
					Constants.getInstance(getApplicationContext()).setSplash(false);
					Constants.getInstance(getApplicationContext()).setCollage(false);
					Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
					// Same backward removal as in init, leaving only "1:1" in the shared aspect
					// list for pip.
					for(int i=Constants.getInstance(getApplicationContext()).getAspects().size()-1;i>=0;i--)
						if(!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1"))
							Constants.getInstance(getApplicationContext()).getAspects().remove(i);
					for(int i=0;i<Constants.formatResIDs.size();i++){
						android.util.Pair<Integer,Integer> pair=Constants.formatResIDs.get(i);
						if(pair.second==TelmeLix.BACKGROUND){
							Constants.formatResIDs.remove(i);
							Constants.getInstance(getApplicationContext()).formatCount-=1;
							break;
						}
					}
					NewMainActivity.CURRENT_MAX_SELECT = 1;
					startNewActivity(PipGallery.class, false);
					clicked=true;
					break;					
					case 4:	Constants.getInstance(getApplicationContext()).setFreeEdit(false);
						Constants.getInstance(getApplicationContext()).setBlender(false);
						Constants.getInstance(getApplicationContext()).setPip(false);
						Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
						Constants.getInstance(getApplicationContext()).setMirror(false);
						Constants.getInstance(getApplicationContext()).setSplash(false);
						Constants.getInstance(getApplicationContext()).setCollage(false);
						Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
						NewMainActivity.CURRENT_MAX_SELECT = 1;
						startNewActivity(FaceSwapGallery.class, false);
						clicked=true;
						break;
					case 5:
						Constants.getInstance(getApplicationContext()).setFreeEdit(false);
						Constants.getInstance(getApplicationContext()).setBlender(false);
						Constants.getInstance(getApplicationContext()).setPip(false);
						Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
						Constants.getInstance(getApplicationContext()).setMirror(false);
						Constants.getInstance(getApplicationContext()).setFaceSwap(false);
						Constants.getInstance(getApplicationContext()).setBackground(false);
						Constants.getInstance(getApplicationContext()).setCollage(false);
						Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
						for(int i=0;i<Constants.formatResIDs.size();i++){
							android.util.Pair<Integer,Integer> pair=Constants.formatResIDs.get(i);
							if(pair.second==TelmeLix.BACKGROUND){
								Constants.formatResIDs.remove(i);
								Constants.getInstance(getApplicationContext()).formatCount-=1;
								break;
							}
						}
						NewMainActivity.CURRENT_MAX_SELECT = 1;
						startNewActivity(ColorSplashGallery.class, false);
						clicked=true;
						break;	
					case 6:
						Constants.getInstance(getApplicationContext()).setFreeEdit(false);
						Constants.getInstance(getApplicationContext()).setBlender(false);
						Constants.getInstance(getApplicationContext()).setPip(false);
						// Collage is the only case that sets single-photo mode to false.
						Constants.getInstance(getApplicationContext()).setSinglePhoto(false);
						Constants.getInstance(getApplicationContext()).setMirror(false);
						Constants.getInstance(getApplicationContext()).setSplash(false);
						Constants.getInstance(getApplicationContext()).setFaceSwap(false);
						Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
						for(int i=Constants.getInstance(getApplicationContext()).getAspects().size()-1;i>=0;i--)
							if(!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1"))
								Constants.getInstance(getApplicationContext()).getAspects().remove(i);
						// Unlike the collage path in init, this one does not call finish(), so the
						// start screen stays on the back stack.
						Intent intent=new Intent(this, ChoseCollageActivity.class);
						if(pathFromShare!=null)intent.putExtra("path_share", pathFromShare);
						pathFromShare=null;
						startActivity(intent);
						clicked=true;
						break;
						
					case 7:	Constants.getInstance(getApplicationContext()).setFreeEdit(false);
						Constants.getInstance(getApplicationContext()).setBlender(false);
						Constants.getInstance(getApplicationContext()).setPip(false);
						Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
						Constants.getInstance(getApplicationContext()).setMirror(false);
						Constants.getInstance(getApplicationContext()).setSplash(false);
						Constants.getInstance(getApplicationContext()).setCollage(false);
						Constants.getInstance(getApplicationContext()).setFaceSwap(false);
						Constants.getInstance(getApplicationContext()).setPip(false);
						// Only the background eraser case sets its own flag to true; the other
						// cases leave the chosen feature's flag as it was.
						Constants.getInstance(getApplicationContext()).setBackgroundEraser(true);
						NewMainActivity.CURRENT_MAX_SELECT = 1;
						startNewActivity(BgdEraserGallery.class, false);
						clicked=true;
						break;
					// Any tag outside 0 to 7 opens NewMainActivity without changing feature flags.
					default:
						startNewActivity(NewMainActivity.class, false);
						clicked=true;
						break;
				}	
		}
		
		
	}
	
	/**
	 * Called when native ads for an action are ready, but it works only on the multi-feature grid
	 * screen.
	 */
	@Override 
	public void nativeAvaiableForActionID(String actionId){
		if(Resources.isMultiDerivats){
			ArrayList<CMSAd> nativeAds=CMSMain.getNativeAdsForActionID(this, getString(R.string.cms_native));
			// The shared ad list is cleared first, so a null result leaves it empty instead of
			// holding older ads.
			TelmeLix.getInstance().mynativeAds.clear();
			if(nativeAds!=null)
				TelmeLix.getInstance().mynativeAds.addAll(nativeAds);
			// The pager is refreshed only if the "nativeHome" slot is allowed, at least one ad
			// came back and the device is online; otherwise it keeps its current content.
			if (nativeAds != null && UIApplication.checkForNative("nativeHome",
					getApplicationContext()) && nativeAds.size() > 0 && UIApplication.isOnline(getApplicationContext()))
			{
				// A copy is passed so the pager does not share the list that was just stored in
				// TelmeLix.
				recycleViewNative.refreshNativeAds(this, (ArrayList)nativeAds.clone());
			
			}
		}
	}

	/**
	 * Stops the native pager after the base class stop; onResume restarts it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(recycleViewNative!=null)recycleViewNative.stop();
	}
	
	/**
	 * Tells the pager a full-screen ad has closed, then runs init only when the closed ad belonged
	 * to the app-start action, so other actions do not rebuild the screen.
	 */
	@Override
	public void takeoverADhiddenForActionID(String actionId) {
		super.takeoverADhiddenForActionID(actionId);
		if(recycleViewNative!=null)recycleViewNative.fullScreenADclosedForActionID();
		if (actionId.equals(getString(R.string.cms_app_start)))  {
			init();
		}
	}
	
	@Override
	public void takeoverADdisplayedForActionID(String actionId){
		super.takeoverADdisplayedForActionID(actionId);
		if(recycleViewNative!=null)recycleViewNative.fullScreenADdisplayedForActionID();
	}
	
	/**
	 * Shows the start interstitial, then hides loading and sets the static flag so later launches
	 * skip the overlay. init runs later, when the app-start takeover is hidden.
	 */
	@Override
	public void startInterstitialAvaiableForActionID(String actionId) {
		super.startInterstitialAvaiableForActionID(actionId);
		CMSMain.showStartInterstitialForActionID(this, actionId);
		if(mLoadingHelper!=null){
			mLoadingHelper.hideLoading(true);
			TelmeLix.LOADING_HIDE=true;
		}
	}
	
	/**
	 * With no interstitial to show, the loading overlay is dropped and init runs at once.
	 */
	@Override
	public void startInterstitialUnavaiableForActionID(String actionId){
		if(mLoadingHelper!=null){
			mLoadingHelper.hideLoading(true);
			TelmeLix.LOADING_HIDE=true;
		}
		init();
	}

	/**
	 * Called by LoadingHelper through the listener set in onCreate; it runs init again.
	 */
	@Override
	public void loadingHidden() {
		init();
	}
}
