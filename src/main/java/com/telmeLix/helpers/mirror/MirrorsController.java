package com.telmeLix.helpers.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

public class MirrorsController {
	public static boolean CHANGE_IN_PROGRESS = false;
	public View.OnTouchListener mOnTouchListener;

	public MirrorsController(Context context) {
	}

	public void setViewByMirrorType(RelativeLayout holder, int type, Bitmap bitmap, int width, int height) {
	}

	public void refreshAll(RelativeLayout holder) {
	}

	public void onStop() {
	}
}
