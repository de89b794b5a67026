// Stand-in for the maker's ad and CMS library's native ad (an ad service, not rebuilt): CMSMain
// never hands one out.
package com.kovacnicaCmsLibrary.models.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public abstract class CMSAd {

	public abstract String getName();

	public abstract String getCallToAction();

	public abstract String iconLink();

	public abstract void registerViewForInteraction(Activity activity, View view);

	public abstract View mustIncludeView(Context context);
}
