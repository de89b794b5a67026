// Stand-in for the maker's ad and CMS library's base activity (an ad service, not rebuilt): it
// reports its resumes and pauses to CMSMain and takes its callbacks, which do nothing here.
package com.kovacnicaCmsLibrary;

import android.support.v7.app.AppCompatActivity;

public class CMSActivity extends AppCompatActivity implements CMSMain.CMSMainInterface {

	@Override
	protected void onResume() {
		super.onResume();
		CMSMain.resume(this, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CMSMain.pause(this);
	}

	public void bannerAvaiableForActionID(String actionID) {
	}

	public void bannerUnavaibleForActionID(String actionID) {
	}

	public void optionsReady() {
	}

	public void takeoverADdisplayedForActionID(String actionID) {
	}

	public void takeoverADhiddenForActionID(String actionID) {
	}

	public void nativeAvaiableForActionID(String actionID) {
	}

	public void nativeUnavaiableForActionID(String actionID) {
	}

	public void startInterstitialAvaiableForActionID(String actionID) {
	}

	public void startInterstitialUnavaiableForActionID(String actionID) {
	}

	public void videoRewardedForActionID(String actionID) {
	}

	public void videoRewardedAvaiableForActionID(String actionID) {
	}

	public void videoRewardedUnavaiableForActionID(String actionID) {
	}
}
