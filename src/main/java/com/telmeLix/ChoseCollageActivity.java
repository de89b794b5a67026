/*
 * Shows a four-column grid of every drawable whose resource name starts with "collages_", found by
 * reflecting over the generated R.drawable class. Tapping a cell stores the adapter's tag on the
 * shared TelmeLix instance, sets the gallery selection limit to four and opens NewCollageGallery
 * once write-to-external-storage permission is held, asking for it first if needed. The permission
 * result, both dialogs and the return from app settings all lead back to startActivity2 with the
 * class kept in activityToStart. The activity also handles CMSActivity ad callbacks: banners fill
 * adView, and the back or exit interstitial decides when the screen finishes.
 */
package com.telmeLix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.telmeLix.adapters.ChoseCollageAdapter;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.LoadingHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Receives cell taps through onClick(int) once onCreate registers it with the adapter's
 * setMyListener.
 */
public class ChoseCollageActivity extends CMSActivity implements ChoseCollageAdapter.ChooseCollageAdapterListener {
	private RelativeLayout root;
	private RelativeLayout adView;
	private RelativeLayout container;
	/**
	 * Drawable ids of the collage images, kept in the same order as names; rebuilt by listRaw and
	 * emptied by stopSelf.
	 */
	public ArrayList<Integer> resources;
	public ArrayList<String> names;
	private RecyclerView collageGridView;
	/**
	 * Shared by the permission request and the settings-screen launch, so
	 * onRequestPermissionsResult and onActivityResult both recognise it.
	 */
	static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
	private ImageView back;

	/**
	 * Interstitial action id chosen in onCreate; takeoverADhiddenForActionID compares against it
	 * to finish after that ad closes.
	 */
	String action;
	LoadingHelper mLoadingHelper;

	/**
	 * Does nothing, so the OK button of the configuration error dialog only dismisses it.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};

	/**
	 * Makes stopSelf clear the lists at most once.
	 */
	protected boolean memoryClean = false;
	/**
	 * Set by onClick and read later by the permission callbacks, which run after onClick has
	 * returned.
	 */
	Class<?> activityToStart;
	ChoseCollageAdapter mCollageAdapter;
	private void findViews() {
		root = (RelativeLayout) findViewById(R.id.root);
		adView = (RelativeLayout) findViewById(R.id.adView);
		container = (RelativeLayout) findViewById(R.id.container);
		back = (ImageView) findViewById(R.id.back);

		collageGridView = (RecyclerView) findViewById(R.id.collageGridView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_collage);
		findViews();

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The back icon is looked up by name at runtime rather than through a generated constant.
		back.setImageResource(getResources().getIdentifier("back_btn", "drawable", getPackageName()));

		// Single-app builds hide the on-screen back button; the system back key still reaches
		// onBackPressed.
		if (!Resources.isMultiDerivats) {
			back.setVisibility(View.GONE);
		}

		// Must run before the adapter is built, because listRaw replaces the resources list that
		// the adapter receives.
		listRaw("collages_");
		mCollageAdapter = new ChoseCollageAdapter(getApplicationContext(), resources);
		mCollageAdapter.setMyListener(this);
		collageGridView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
		collageGridView.setAdapter(mCollageAdapter);

		Resources r = new Resources();
		String errors = r.checkSettingsConfiguration(getApplicationContext());

		// Any non-empty text from checkSettingsConfiguration is shown unchanged in a dialog with a
		// single OK button.
		if (!(errors.equals(""))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(errors).setNeutralButton("OK", dialogClickListener).show();
		}

		if (Resources.isMultiDerivats) {
			action = getString(R.string.cms_back);
		} else {
			action = getString(R.string.cms_app_exit);
		}
		// The loading overlay is only managed in single-app builds that have not yet hidden it;
		// otherwise the container is hidden if the layout has one.
		if (!Resources.isMultiDerivats && !TelmeLix.LOADING_HIDE) {
			mLoadingHelper = new LoadingHelper((RelativeLayout) findViewById(R.id.loadingContainerR));
		} else if (findViewById(R.id.loadingContainerR) != null) {
			findViewById(R.id.loadingContainerR).setVisibility(View.GONE);
		}
	}

	/**
	 * Walks the public fields of R.drawable, one per drawable name, keeps names starting with
	 * prefix and resolves each id by name, so "collages_3" matches "collages_" but "collage_3"
	 * does not. Class.getFields returns fields in no guaranteed order, so grid order follows that.
	 */
	public void listRaw(String prefix) {
		Field[] ID_Fields = R.drawable.class.getFields();
		if (resources != null) {
			resources.clear();
		}
		resources = new ArrayList<Integer>();
		if (names != null) {
			names.clear();
		}
		names = new ArrayList<String>();
		for (Field f : ID_Fields) {
			String name = f.getName();
			if (name.startsWith(prefix)) {
				int resImg = getResources().getIdentifier(f.getName(), "drawable", getPackageName());
				names.add(f.getName());
				resources.add(resImg);
			}
		}
	}

	@Override
	public void onClick(int tag) {
		// The chosen tag is stored on the shared instance before the gallery is started.
		TelmeLix.getInstance().CURRENT_COLLAGE = tag;
		NewMainActivity.CURRENT_MAX_SELECT = 4;
		activityToStart = NewCollageGallery.class;
		checkPermissionAndRun();
	}

	/**
	 * Launches at once when permission is already granted; otherwise the launch waits for
	 * onRequestPermissionsResult.
	 */
	public void checkPermissionAndRun() {
		if (ContextCompat.checkSelfPermission(
				this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					ChoseCollageActivity.REQUEST_EXTERNAL_STORAGE_CODE);
		} else {
			startActivity2(activityToStart);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty result array means the request was interrupted, so nothing happens; only the
		// first entry is read because one permission is requested.
		if (grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
					startActivity2(activityToStart);
				}
			} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
					// False after a denial means the user chose not to be asked again, so another
					// request would fail silently and the app settings page is offered instead.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.permission_denied));
						builder.setMessage(getString(R.string.permission_storage_gallery_settings));
						builder.setPositiveButton(getString(R.string.goToSettings),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										Intent intent = new Intent(
												Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										Uri uri = Uri.fromParts("package", getPackageName(), null);
										intent.setData(uri);
										// Started for a result so onActivityResult can recheck the
										// permission when the user comes back.
										startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
									}
								});
						builder.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
						builder.show();
					} else {
						// Answering yes requests again, and that answer comes back through this
						// same method.
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.permission_denied));
						builder.setMessage(getString(R.string.permission_storage_gallery));
						builder.setPositiveButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										ActivityCompat
												.requestPermissions(
														ChoseCollageActivity.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														ChoseCollageActivity.REQUEST_EXTERNAL_STORAGE_CODE);
									}
								});
						builder.setNegativeButton(getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
						builder.show();
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The settings screen returns no useful result code, so the permission itself is
		// rechecked; if still missing the user stays on this screen.
		if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
			if (ContextCompat.checkSelfPermission(
					this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				startActivity2(activityToStart);
			}
		}
	}

	@Override
	public void bannerAvaiableForActionID(String actionId) {
		// The banner is always fetched for the cms_banner id, whatever actionId was passed, and
		// replaces any banner already shown.
		ViewGroup banner = CMSMain.bannerViewForActionID(this,
				getString(R.string.cms_banner));
		if (banner != null) {
			if (adView != null) {
				adView.removeAllViews();
				adView.addView(banner);
				adView.setVisibility(View.VISIBLE);
			}
		}

		super.bannerAvaiableForActionID(actionId);
	}

	@Override
	public void bannerUnavaibleForActionID(String actionId) {
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
	}

	private void startActivity2(Class<?> activity) {
		Intent i = new Intent(ChoseCollageActivity.this, activity);
		// path_share is forwarded only when this activity was itself started with one.
		i.putExtra("startNewActivity", true);
		String pathFromShare = getIntent().getStringExtra("path_share");
		if (pathFromShare != null) {
			i.putExtra("path_share", pathFromShare);
		}

		// Stores a reference to this activity on the shared instance before the next screen
		// starts.
		TelmeLix.getInstance().mChoseCollageActivity = this;
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		TelmeLix.backFromMain = true;
		// When no interstitial is shown the screen finishes now; otherwise finishing waits for
		// takeoverADhiddenForActionID with the same action.
		if (!CMSMain.showInterstitialForActionID(this, action)) {
			finish();
		}

		// Resets the flag so the loading overlay appears again the next time this screen is
		// created.
		if (!Resources.isMultiDerivats) {
			TelmeLix.LOADING_HIDE = false;
		}
	}

	@Override
	public void takeoverADhiddenForActionID(String actionId) {
		super.takeoverADhiddenForActionID(actionId);

		// Only the back or exit interstitial finishes the screen; other action ids are ignored.
		if (actionId.equalsIgnoreCase(action)) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		// Clears the lists only when the activity is finishing, not when it is merely covered by
		// another screen.
		if (isFinishing()) {
			stopSelf();
		}
		super.onStop();
	}

	public void stopSelf() {
		if (!memoryClean) {
			if (resources != null) {
				resources.clear();
			}
			if (names != null) {
				names.clear();
			}
			memoryClean = true;
		}
	}


	@Override
	public void startInterstitialAvaiableForActionID(String actionId) {
		super.startInterstitialAvaiableForActionID(actionId);
		CMSMain.showStartInterstitialForActionID(this, actionId);
		// mLoadingHelper exists only when onCreate created it; the overlay is hidden and the flag
		// set so a recreated screen skips it, on both the available and unavailable paths.
		if (mLoadingHelper != null) {
			mLoadingHelper.hideLoading(true);
			TelmeLix.LOADING_HIDE = true;
		}
	}

	@Override
	public void startInterstitialUnavaiableForActionID(String actionId) {
		super.startInterstitialUnavaiableForActionID(actionId);
		if (mLoadingHelper != null) {
			mLoadingHelper.hideLoading(true);
			TelmeLix.LOADING_HIDE = true;
		}
	}
}
