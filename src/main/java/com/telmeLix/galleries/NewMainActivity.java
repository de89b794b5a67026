/*
 * Hosts a photo grid where the user picks gallery images or takes a new photo, then passes the
 * chosen paths on. onCreate stops unless write-storage permission is granted, loads the layout and
 * calls init, which wires up the CustomPickPhotoView grid, the OK and camera buttons and the
 * camera helper. The grid reports loading through startProgressBar and stopProgressBar and reports
 * selection through the item callbacks. jobDone collects the selection into TelmeLix.allPaths and
 * the intent field, which subclasses set before calling it. CMSMain callbacks drive banners,
 * interstitials and native ads, and a back press finishes either at once or after the exit
 * interstitial closes.
 */
package com.telmeLix.galleries;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.telmeLix.R;
import com.telmeLix.StartActivity;
import com.telmeLix.UIApplication;
import com.telmeLix.helpers.AndroidFileIO;
import com.telmeLix.helpers.CameraHelper;
import com.telmeLix.helpers.FileIO;
import com.telmeLix.helpers.GalleryHelper;
import com.telmeLix.helpers.LoadingHelper;
import com.telmeLix.helpers.SingleMediaScanner;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Constants;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import me.crosswall.photo.pick.PickConfig;
import me.crosswall.photo.pick.adapter.ThumbPhotoAdapter;
import me.crosswall.photo.pick.views.CustomPickPhotoView;

public class NewMainActivity extends AppCompatActivity implements
		ThumbPhotoAdapter.IItemsListener, CMSMain.CMSMainInterface,CustomPickPhotoView.IProgressSetter {

	/**
	 * Selection limit passed to the grid in initGalleryView; because it is static, a change
	 * affects every later instance. A value of 1 or less selects single-pick mode, and
	 * itemSelected shows the OK button only when the value is not exactly 1.
	 */
	public static int CURRENT_MAX_SELECT =10;
	/**
	 * Read in onCreate to choose the layout, so it must hold its value before onCreate runs.
	 */
	protected int contentView = -1; // override incase you dont want to use the dafault contentView

	/**
	 * Interstitial action ID used on back press: cms_back while StartActivity is still alive,
	 * cms_app_exit otherwise. takeoverADhiddenForActionID compares against it to decide whether to
	 * finish.
	 */
	String action;

	/**
	 * Neutral-button listener for the configuration-error dialog; it does nothing, so OK only
	 * dismisses the dialog.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) { }
	};

	CameraHelper cameraHelper;
	CustomPickPhotoView gridGallery;
	ImageView imgNoMedia;
	Button btnGalleryOk;
	Button btnCamera;
	private RelativeLayout bannerLayout;
	int numberOfSelectedImages;
	/**
	 * Makes onWindowFocusChanged apply the bottom padding only on the first focus change.
	 */
	boolean firstIn = true;

	/**
	 * Last native ads received for the cms_native action; they are also copied into the shared
	 * list in TelmeLix.
	 */
	public ArrayList<CMSAd> mynativeAds;
	/**
	 * Value of the path_share extra. stopProgressBar tries to select it in the grid, and saveImage
	 * parses it as a Uri when the grid cannot.
	 */
	public String pathFromShare;
	/**
	 * Target used by jobDone. This class never assigns it, so jobDone here only finishes unless a
	 * subclass sets it first.
	 */
	protected Intent intent;

	Handler handler;
	Activity activity;
	boolean isCMSReady;

	/**
	 * Rotating image used as a busy indicator. startProgressBar, InitTask and the camera result
	 * start it; stopProgressBar, refreshGallery and InitTask stop it.
	 */
	public ImageView progressBar;
	boolean alreadyClcked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Permission */
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Without write-storage permission the activity finishes at once and skips all setup, so
		// views and helpers stay null.
		if (permissionCheck  == PackageManager.PERMISSION_GRANTED) {
			/* ad */
			action = StartActivity.STILL_ALIVE?getString(R.string.cms_back):getString(R.string.cms_app_exit);

			/* error */
			if (!StartActivity.STILL_ALIVE && !TelmeLix.isBackFromFaceSelect) {
				// Reached only on a fresh start, when StartActivity is not alive and the user is
				// not returning from face selection. A non-empty error string from the settings
				// check is shown in a dialog.
				Resources r = new Resources();
				String errors = r.checkSettingsConfiguration(this.getApplicationContext());
				if (!errors.equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(errors).setNeutralButton("OK", dialogClickListener).show();
				}
			}
			// Cleared after it is read, so the skip applies only to one return from face
			// selection.
			TelmeLix.isBackFromFaceSelect = false;

			/* gui */
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// requestWindowFeature must run before setContentView, which is why it comes first. A
			// contentView other than -1 replaces the default layout.
			if (contentView != -1)
				this.setContentView(contentView);
			else
				setContentView(R.layout.activity_new_main);
			/* data */
			Intent i = getIntent();
			// A missing startNewActivity extra defaults to true, so jobDone starts the intent
			// unless the caller passes false.
			setStartNewActivity(i.getBooleanExtra("startNewActivity", true));
			pathFromShare = i.getStringExtra("path_share");
			activity = this;
			numberOfSelectedImages = 0;
			// init must follow setContentView because it looks up views by ID.
			init();
			/* loading */
			if (!Resources.isMultiDerivats &&  !TelmeLix.LOADING_HIDE) {
				// The loading overlay appears only when multi-derivative mode is off and the
				// overlay has not been hidden before. The start-interstitial callbacks hide it and
				// set LOADING_HIDE, so later instances skip it.
				mLoadingHelper = new LoadingHelper((RelativeLayout) findViewById(R.id.loadingContainerR));
			} else {
				if(findViewById(R.id.loadingContainerR) != null)
					findViewById(R.id.loadingContainerR).setVisibility(View.GONE);
			}
		}else {
			finish();
		}
	}

	public void onCMSReady(boolean success) {
		isCMSReady = success;
	}

	@Override
	public void bannerAvaiableForActionID(String actionID) {
		// The banner is fetched for the cms_banner action whatever actionID arrives. Old views are
		// removed first so repeated callbacks never stack banners.
		ViewGroup banner = CMSMain.bannerViewForActionID(this,getString(R.string.cms_banner));
		if (banner != null) {
			bannerLayout.removeAllViews();
			bannerLayout.addView(banner);
			bannerLayout.requestFocus();
			bannerLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void bannerUnavaibleForActionID(String actionID) {
		// bannerLayout is null when init never ran, as after the permission-denied finish.
		if(bannerLayout != null)
			bannerLayout.setVisibility(View.GONE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (firstIn) {
			// In blender mode the grid gets bottom padding equal to the info text height. That
			// height is known only after layout, which is why this waits for the first window
			// focus instead of running in onCreate.
			if (Constants.getInstance(getApplicationContext()).isBlender()) {
				gridGallery.setPadding(0, 0, 0,findViewById(R.id.infoTextView).getHeight());
			}
			firstIn = false;
		}

	}

	/**
	 * Shows the indicator and runs the rotation animation, which repeats 20 more times after its
	 * first run.
	 */
	private void startAnimationOfProgress() {
		progressBar.setVisibility(View.VISIBLE);
		Animation animRotate = AnimationUtils.loadAnimation(NewMainActivity.this, R.anim.rotate_picture);
		animRotate.setRepeatCount(20);
		progressBar.startAnimation(animRotate);
	}

	/**
	 * Builds state once the layout exists: the gallery grid first, then a background drawable
	 * looked up by the name bg, the banner container, both buttons sharing mOkClickListener, and
	 * the gallery helper.
	 */
	private void init() {
		cameraHelper = new CameraHelper(this);

		initGalleryView();
		findViewById(R.id.content).setBackgroundResource(getResources().getIdentifier("bg","drawable",getPackageName()));

		isCMSReady = false;

		bannerLayout = (RelativeLayout) findViewById(R.id.adView);
		handler = new Handler();

		imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);
		btnGalleryOk = (Button) findViewById(R.id.btnGalleryOk);
		btnGalleryOk.setOnClickListener(mOkClickListener);
		btnCamera =(Button) findViewById(R.id.btnCamera);
		btnCamera.setOnClickListener(mOkClickListener);

		mGalleryHelper = new GalleryHelper();

	}


	private void initGalleryView() {
		progressBar = (ImageView) findViewById(R.id.progressBar);
		gridGallery = (CustomPickPhotoView) findViewById(R.id.gridGallery);
		if(gridGallery != null) {
			gridGallery.setProgressSetter(this);
		}

	   // Drawables are resolved by name at runtime; getIdentifier returns 0 for a name it cannot
	   // find.
	   int defaultError = getResources().getIdentifier("no_picture","drawable", getPackageName());
		int selectedImage = getResources().getIdentifier("picture_thumb_selected","drawable",getPackageName());
		// Uses 4 columns and single or multi pick from CURRENT_MAX_SELECT; for example, 10 gives
		// multi pick with up to 10 selections.
		boolean isSinglePhoto = (CURRENT_MAX_SELECT <=1);
		gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, R.layout.custom_item_pickphoto_view, 4, (isSinglePhoto? PickConfig.MODE_SINGLE_PICK:PickConfig.MODE_MULTIP_PICK), CURRENT_MAX_SELECT, true, defaultError, selectedImage, 0 ,3, UIApplication.getNativeColor(getApplicationContext()),-1);
	}

	/**
	 * Stops the busy indicator and reloads all grid content.
	 */
	public void refreshGallery() {
		progressBar.setVisibility(View.GONE);
		progressBar.clearAnimation();
		 gridGallery.refreshAll();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1313 is the request code the camera button uses in mOkClickListener.
		if (requestCode == 1313) {

			// Cleared for every result, which lets the camera button launch the camera again.
			TelmeLix.isCameraOn = false;

			if (resultCode == RESULT_OK) {
				// On success the indicator spins while CameraHelper processes the full-size photo.
				progressBar.setVisibility(View.VISIBLE);
				Animation animRotate = AnimationUtils.loadAnimation(NewMainActivity.this, R.anim.rotate_picture);
				animRotate.setRepeatCount(20);
				progressBar.startAnimation(animRotate);
				cameraHelper.handleBigCameraPhoto();
			} else if (resultCode == RESULT_CANCELED) {
				// On cancel, the file prepared for the capture is deleted if one was created.
				if (cameraHelper.output != null) {
					cameraHelper.output.delete();
				}
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		CMSMain.pause(this);
		// Clearing newPath stops stopProgressBar from reselecting a path saved before the pause.
		newPath = null;

	}

	boolean firstTime = true;
	String newPath = null;

	@Override
	public void onResume() {
		// Reset so itemSelected can again finish automatically in free-edit single-photo mode.
		alreadySelected = false;
		super.onResume();
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck  == PackageManager.PERMISSION_GRANTED) {

			// After a return from the editor or the finish screen, the back interstitial is shown
			// if it is ready. Both flags are cleared so it shows once per return.
			if (TelmeLix.backFromEditor || TelmeLix.backFromFinish) {
				if(CMSMain.isADreadyForActionID(this, getString(R.string.cms_back)))
					CMSMain.showInterstitialForActionID(this, getString(R.string.cms_back));
				TelmeLix.backFromEditor = false;
				TelmeLix.backFromFinish = false;
			}

			CMSMain.resume(this,this);
		}else {
			finish();
		}


	}


	@Override
	public void onBackPressed() {

		TelmeLix.backFromMain = true;
		// If the interstitial shows, finishing waits for takeoverADhiddenForActionID; otherwise
		// the screen finishes now.
		if (CMSMain.showInterstitialForActionID(this, action)) {
		}else {
			// The selection count is reset unless the user is adding images to an existing set.
			if (!TelmeLix.WANT_TO_ADD_NEW_IMAGES)
				TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
			finish();
		}

	}

	@Override
	public void optionsReady() {

	}

	@Override
	public void takeoverADdisplayedForActionID(String actionID) {
	}
	@Override
	public void takeoverADhiddenForActionID(String actionID) {

		// Only the back or exit action chosen in onCreate finishes the screen; when other
		// interstitials close, the screen stays open.
		if(actionID.equalsIgnoreCase(action) ){

			if (!TelmeLix.WANT_TO_ADD_NEW_IMAGES)
				TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
			finish();
		}
	}


	/**
	 * Set by stopSelf so its cleanup runs once.
	 */
	protected boolean memoryClean = false;

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Saves the camera bitmap and whether one exists, so the captured image survives
		// recreation; onRestoreInstanceState reads the bitmap back.
		outState.putParcelable("viewbitmap", cameraHelper.mImageBitmap);
		outState.putBoolean("imageviewvisibility", cameraHelper.mImageBitmap != null);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		cameraHelper.mImageBitmap = savedInstanceState.getParcelable("viewbitmap");
	}

	/**
	 * Read in jobDone to decide whether the intent is started or only returned as the result.
	 */
	boolean startNewActivity = true;

	public boolean isStartNewActivity() {
		return startNewActivity;
	}

	public void setStartNewActivity(boolean startNewActivity) {
		this.startNewActivity = startNewActivity;
	}

	View.OnClickListener mOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.btnGalleryOk) {
				jobDone();
			} else if (v.getId() == R.id.btnCamera ) {
				// isCameraOn blocks a second camera launch until onActivityResult clears it.
				if(!TelmeLix.isCameraOn) {
					TelmeLix.isCameraOn = true;
					cameraHelper.dispatchTakePictureIntent(1313);
				}
			}
		}
	};

	/**
	 * Copies the grid selection into TelmeLix.allPaths. With a null intent the screen only
	 * finishes; with startNewActivity false the paths go back only as the result.
	 */
	protected void jobDone() {

		// Copies the selection into an array; an empty selection gives an empty array.
		ArrayList<String> selected = gridGallery.getSelectedImages();
		String[] allPath = new String[selected.size()];
		for (int i = 0; i < allPath.length; i++) {
			allPath[i] = selected.get(i);
		}

		TelmeLix.allPaths = allPath;
		if (intent != null) {
			intent.putExtra("all_path", allPath);
			setResult(Activity.RESULT_OK, intent);
			if (isStartNewActivity()) {
				startActivity(intent);
			}
		}

    selected.clear();
		finish();

	}

	GalleryHelper mGalleryHelper;
	LoadingHelper mLoadingHelper;
	boolean alreadySelected=false;

	@Override
	public void itemClick(Object data) {

	}

	@Override
	public void itemSelected(Object path){

		// In free-edit single-photo mode the first selection finishes the screen at once.
		// alreadySelected stops repeated callbacks from calling jobDone again until onResume
		// resets it.
		if(Constants.getInstance(getApplicationContext()).isFreeEdit() &&
				Constants.getInstance(getApplicationContext()).isSinglePhoto()){
			if(!alreadySelected) {
				alreadySelected = true;
				jobDone();
			}
		}


		// The OK button appears when the limit is not exactly 1 and blender mode is off.
		if(CURRENT_MAX_SELECT!=1 &&
				!Constants.getInstance(getApplicationContext()).isBlender()) {
			btnGalleryOk.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void itemDeselected(Object path) {
		// Hidden again once the grid reports no selected images.
		if (gridGallery.getSelectedImages().size() == 0)
			btnGalleryOk.setVisibility(View.GONE);
	}

	@Override
	public void itemSingleClicked(Object o) {
		// A single click ends selection at once with whatever the grid reports as selected.
		jobDone();
		findViewById(R.id.infoTextView).setVisibility(View.GONE);
	}

	@Override
	public void itemNumOverflow(Object o) {
		Toast.makeText(getApplicationContext(), getString(R.string.MoreThenXPhotosSelectedMessage), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void itemMaxReached(Object o) {

	}

	@Override
	public void allSelected() {

	}

	@Override
	public void allSelectedFromGallery() {

	}

	@Override
	public void allSelectedFromResources() {

	}

	@Override
	public void dataReady() {

	}

	@Override
	public void nativeAvaiableForActionID(String actionID) {
		// Only the cms_native action is handled. The shared list in TelmeLix is replaced, and the
		// grid gets a clone only when native ads are enabled for the gallery, at least one ad
		// exists and the device is online.
		if (actionID.equalsIgnoreCase(getString(R.string.cms_native))) {
			mynativeAds = CMSMain.getNativeAdsForActionID(this, actionID);
			if (mynativeAds != null) {
				TelmeLix.getInstance().mynativeAds.clear();
				TelmeLix.getInstance().mynativeAds.addAll(mynativeAds);
				boolean isPossibleToShowNativeinGallery = UIApplication.checkForNative("nativeGallery", getApplicationContext());
				if(isPossibleToShowNativeinGallery && mynativeAds.size() > 0 && UIApplication.isOnline(getApplicationContext())) {
					gridGallery.refreshNativeAds((ArrayList) mynativeAds.clone());
				}
			}
		}
	}

	@Override
	public void nativeUnavaiableForActionID(String actionID) {

	}

	@Override
	public void startInterstitialAvaiableForActionID(String actionID) {
		//ako je galerija prva pokazuj interstitial
		CMSMain.showStartInterstitialForActionID(NewMainActivity.this, actionID);
		// mLoadingHelper is null when onCreate skipped the overlay.
		if(mLoadingHelper != null ) {
			mLoadingHelper.hideLoading(true);
			TelmeLix.LOADING_HIDE = true;
		}
	}

	@Override
	public void startInterstitialUnavaiableForActionID(String actionID) {
		// With no interstitial the overlay is still hidden, and LOADING_HIDE keeps later screens
		// from showing it.
		if(mLoadingHelper != null ) {
			mLoadingHelper.hideLoading(true);
			TelmeLix.LOADING_HIDE = true;
		}
	}

	@Override
	public void videoRewardedForActionID(String actionID) {

	}

	@Override
	public void videoRewardedAvaiableForActionID(String actionID) {

	}

	@Override
	public void videoRewardedUnavaiableForActionID(String actionID) {

	}

	@Override
	public void startProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
		Animation animRotate = AnimationUtils.loadAnimation(NewMainActivity.this, R.anim.rotate_picture);
		animRotate.setRepeatCount(20);
		progressBar.startAnimation(animRotate);
	}


	@Override
	public void stopProgressBar() {
		progressBar.setVisibility(View.GONE);
		progressBar.clearAnimation();

		// When the grid first finishes loading, a shared path is selected if the grid already
		// lists it. If not, saveAs stores a copy, and InitTask writes that copy's path to newPath.
		if(firstTime) {
			firstTime = false;
			if(pathFromShare != null && !pathFromShare.equals(""))
			if(!gridGallery.select(pathFromShare)){
				saveAs();
			}

		}

		// After InitTask, newPath holds the saved copy's path; an empty string means the save
		// failed, so nothing is selected.
		if (newPath != null) {
			if (!newPath.equals(""))
				gridGallery.select(newPath);
		}
	}

	public static String getApplicationName(Context context) {
		// Reads the application label through its string resource ID.
		int stringId = context.getApplicationInfo().labelRes;
		return context.getString(stringId);
	}


	public void saveAs() {


		// From Honeycomb on, execute runs tasks serially, so the thread pool executor is requested
		// explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Boolean[]) null);
		} else {
			new InitTask().execute((Boolean[]) null);
		}

	}

	public boolean backFromShare = true;
	/**
	 * True while InitTask runs; onPostExecute and onCancelled clear it.
	 */
	boolean taskExecute = false;

	/**
	 * Copies the shared image off the UI thread. onPreExecute starts the indicator, doInBackground
	 * saves the image and records its path in newPath, and onPostExecute stops the indicator and
	 * reloads the grid.
	 */
	public class InitTask extends AsyncTask<Boolean, Void, Boolean> {

		String myName;

		@Override
		protected Boolean doInBackground(Boolean... params) {

			// Set to empty first, so a failed save leaves an empty string instead of an older
			// path.
			newPath = "";

			File f = saveImage(false);

			if (f != null) {
				newPath = f.getPath();
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			taskExecute = true;
			progressBar.setVisibility(View.VISIBLE);
			Animation animRotate = AnimationUtils.loadAnimation(NewMainActivity.this, R.anim.rotate_picture);
			animRotate.setRepeatCount(20);
			progressBar.startAnimation(animRotate);
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Boolean b) {

			progressBar.setVisibility(View.GONE);
			progressBar.clearAnimation();
			taskExecute = false;
			gridGallery.refreshAll();

		}


		@Override
		protected void onCancelled() {
			taskExecute = false;
			backFromShare = true;

		}

		/**
		 * Decodes the image at pathFromShare through the content resolver and writes it as
		 * full-quality PNG into app storage. The name is .share.jpg when create is true, otherwise
		 * a millisecond timestamp followed by .png. Returns null if decoding or writing fails.
		 */
		public File saveImage(boolean create) {

			Bitmap bitmap = null;
			Uri uri = Uri.parse(pathFromShare);
			try {
				bitmap = MediaStore.Images.Media.getBitmap(NewMainActivity.this.getContentResolver(), uri);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (bitmap == null){
				return null;
			}
			FileIO files = new AndroidFileIO(NewMainActivity.this);

			String name = "";
			try {
				if (create) {
					name = ".share" + ".jpg";
				} else {
					name = System.currentTimeMillis() + ".png";
				}
				myName = name;

				OutputStream write = files.writeFile(name);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, write);
				write.flush();
				write.close();

				// Created only for the effect of its constructor on the new file; the variable is
				// never read.
				@SuppressWarnings("unused")
				SingleMediaScanner mf = new SingleMediaScanner(NewMainActivity.this, files.returnFile(name));

				// The bitmap is recycled once it has been written, since nothing uses it
				// afterwards.
				bitmap.recycle();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			return files.returnFile(name);
		}

	}

	@Override
	protected void onStop() {

		// Cleanup runs only when the activity is really finishing, not when it only moves to the
		// background.
		if(isFinishing())
			stopSelf();
		super.onStop();
	}

	public void stopSelf(){
		// Stops the grid and the indicator animation once; later calls do nothing. The null checks
		// cover the permission-denied path, where views were never looked up.
		if(!memoryClean) {
			if(gridGallery != null)
				gridGallery.stop();
			if (progressBar != null)
				progressBar.clearAnimation();

			memoryClean = true;
		}

	}
}
