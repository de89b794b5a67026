/*
 * Rotates through its own copy of the given native ads, showing each as a centred name and
 * call-to-action text registered with the ad for clicks. setup can add a logo that stays until ads
 * arrive, because showPage removes all children. refreshNativeAds replaces the list, shows the
 * first ad and starts the timer. Paging runs only with two or more ads, and full-screen ads stop
 * and resume it.
 */
package com.telmeLix.customComponents;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;

import java.util.ArrayList;

/**
 * Shows the native ads one after another, a page every few seconds, or the logo while there are
 * none.
 */
public class NativeAdsPager extends FrameLayout {

	public enum LoadingType {
		LOGO
	}

	private static final long PAGE_TIME = 5000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<CMSAd> ads = new ArrayList<CMSAd>();
	private Activity activity;
	private int page;
	private int textColor;
	private boolean paging;

	/**
	 * Reposts itself after each page, so one posted callback keeps paging until stop removes it.
	 */
	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			showPage(page + 1);
			handler.postDelayed(this, PAGE_TIME);
		}
	};

	public NativeAdsPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(int firstPage, LoadingType loadingType, int logoResource, boolean autoStart, int titleColor,
			int buttonColor, int backgroundColor) {
		page = firstPage;
		textColor = titleColor;
		if (loadingType == LoadingType.LOGO && logoResource != 0) {
			ImageView logo = new ImageView(getContext());
			logo.setImageResource(logoResource);
			addView(logo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (autoStart)
			resume();
	}

	public void refreshNativeAds(Activity activity, ArrayList<CMSAd> nativeAds) {
		this.activity = activity;
		ads.clear();
		ads.addAll(nativeAds);
		showPage(0);
		resume();
	}

	private void showPage(int index) {
		if (ads.isEmpty())
			return;
		// Wraps around. With 3 ads, the tick after page 2 asks for 3, which gives 0.
		page = index % ads.size();
		CMSAd ad = ads.get(page);
		removeAllViews();
		TextView title = new TextView(getContext());
		title.setText(ad.getName() + "\n" + ad.getCallToAction());
		title.setTextColor(textColor);
		title.setGravity(Gravity.CENTER);
		addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ad.registerViewForInteraction(activity, this);
	}

	public void resume() {
		// The flag keeps repeated resume calls from posting a second callback, which would double
		// the paging speed.
		if (!paging && ads.size() > 1) {
			paging = true;
			handler.postDelayed(nextPage, PAGE_TIME);
		}
	}

	public void stop() {
		paging = false;
		handler.removeCallbacks(nextPage);
	}

	public void fullScreenADdisplayedForActionID() {
		stop();
	}

	public void fullScreenADclosedForActionID() {
		resume();
	}
}
