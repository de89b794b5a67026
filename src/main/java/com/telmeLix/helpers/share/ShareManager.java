package com.telmeLix.helpers.share;

import android.app.Activity;
import android.graphics.Bitmap;

public class ShareManager {

	public static ShareManager getInstance() {
		return null;
	}

	public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
	}

	public void shareViaSocialNetworks(String... packages) {
	}

	public void onResume() {
	}

	public interface IShareTaskStatus {
		void onShareTaskFinished(boolean share, String failReason);
	}
}
