// Stand-in for the maker's ad and CMS library (an ad service, not rebuilt): no ad is ever
// available, so every screen goes on as it does without ads.
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class CMSMain {
	private static final Set<Activity> resumed = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

	public static void startCMS(boolean fromServer, boolean crossPromotion) {
	}

	public static void loadingStarted() {
	}

	public static void loadingHidden() {
	}

	/** On an activity's first resume it is told that no start interstitial and no banner are available. */
	public static void resume(Activity activity, CMSMainInterface listener) {
		if (resumed.add(activity)) {
			listener.startInterstitialUnavaiableForActionID("app_start");
			listener.bannerUnavaibleForActionID("banner");
		}
	}

	public static void pause(Activity activity) {
	}

	public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
		return null;
	}

	public static boolean isADreadyForActionID(Context context, String actionID) {
		return false;
	}

	public static boolean showInterstitialForActionID(Activity activity, String actionID) {
		return false;
	}

	public static void showStartInterstitialForActionID(Activity activity, String actionID) {
	}

	public static ArrayList<CMSAd> getNativeAdsForActionID(Activity activity, String actionID) {
		return new ArrayList<CMSAd>();
	}

	public interface CMSMainInterface {
		void bannerAvaiableForActionID(String actionID);

		void bannerUnavaibleForActionID(String actionID);

		void optionsReady();

		void takeoverADdisplayedForActionID(String actionID);

		void takeoverADhiddenForActionID(String actionID);

		void nativeAvaiableForActionID(String actionID);

		void nativeUnavaiableForActionID(String actionID);

		void startInterstitialAvaiableForActionID(String actionID);

		void startInterstitialUnavaiableForActionID(String actionID);

		void videoRewardedForActionID(String actionID);

		void videoRewardedAvaiableForActionID(String actionID);

		void videoRewardedUnavaiableForActionID(String actionID);
	}
}
