package com.telmeLix.customComponents;

import android.app.Dialog;
import android.content.Context;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.telmeLix.EditorActivity;

import java.util.ArrayList;

public class CollageBackgroundDialog extends Dialog {
	public ArrayList<CMSAd> mynativeAds;

	public CollageBackgroundDialog(Context context, EditorActivity editor, int type, DialogInterface listener) {
		super(context);
	}

	public void refreshNativeElements(ArrayList<CMSAd> nativeAds) {
	}

	public interface DialogInterface {
		boolean onDismiss();
	}
}
