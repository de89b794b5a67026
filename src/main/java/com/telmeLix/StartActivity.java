/*
 * Holds the start menu's shared state and starts the chosen feature screen. startNewActivity
 * records the target and whether to finish, then starts it at once or asks for the storage
 * permission. The answer arrives in onRequestPermissionsResult, which starts the recorded target
 * only if the permission was granted, so a refusal leaves the menu open. A shared image's path,
 * when set, is passed to the feature as "path_share".
 */
package com.telmeLix;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.telmeLix.helpers.LoadingHelper;
import com.telmeLix.models.Constants;

/**
 * The start menu's common part: the enabled features, and the start of the chosen feature once
 * the storage permission is granted.
 */
public class StartActivity extends CMSActivity {

	/** False once the start screen has handed over to a single feature and finished. */
	public static boolean STILL_ALIVE = true;
	/**
	 * Checked in onRequestPermissionsResult, so only the answer to this request starts the
	 * feature.
	 */
	static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;

	/**
	 * When non-null, every started feature gets it as the "path_share" extra.
	 */
	public String pathFromShare;
	public LoadingHelper mLoadingHelper;
	public boolean clicked = false;
	public int numberOfEnabled = 0;
	public boolean isFreeEdit, isBlender, isMirror, isPip, isFaceSwap, isSplash, isCollage, isBackgroundEraser;

	public RelativeLayout adView;
	public LinearLayout optionHolder;
	public ImageView freeEdit, blender, mirror, pip, faceSwap, splash, collage, backgroundEraser;

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	/**
	 * Both are kept here because the permission answer comes later, in a separate callback.
	 */
	private Class<?> activityToStart;
	private boolean finishSelf;

	public void init() {
		numberOfEnabled = 0;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// a feature's tile switched the other features off: the menu starts from the settings again
		Constants.reload(getApplicationContext());
	}

	public void startNewActivity(Class<?> activity, boolean finishSelf) {
		activityToStart = activity;
		this.finishSelf = finishSelf;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					REQUEST_EXTERNAL_STORAGE_CODE);
		} else {
			startActivityToStart();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults or a refusal starts nothing, and the target stays recorded until
		// the next startNewActivity.
		if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startActivityToStart();
		}
	}

	private void startActivityToStart() {
		Intent intent = new Intent(this, activityToStart);
		if (pathFromShare != null)
			intent.putExtra("path_share", pathFromShare);
		startActivity(intent);
		if (finishSelf)
			finish();
	}
}
