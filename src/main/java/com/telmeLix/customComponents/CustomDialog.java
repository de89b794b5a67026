package com.telmeLix.customComponents;

import android.app.Dialog;
import android.content.Context;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.telmeLix.EditorActivity;

import java.util.ArrayList;

public class CustomDialog extends Dialog {
	public static int numOfColumns = 4;
	public ArrayList<CMSAd> mynativeAds;

	public CustomDialog(Context context, EditorActivity editor, int type, boolean enableBottomButtons,
			DialogInterface listener) {
		super(context);
	}

	public void refreshNativeElements(ArrayList<CMSAd> nativeAds) {
	}

	public interface DialogInterface {
		boolean onDismiss();
	}
}
