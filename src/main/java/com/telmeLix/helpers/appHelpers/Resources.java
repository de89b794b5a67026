package com.telmeLix.helpers.appHelpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.models.Constants;

import java.util.ArrayList;

/**
 * The app's resources as the screens need them: the settings check, the pickers' items and
 * decoded pictures.
 */
public class Resources {

	/** True when the start screen offers several features, false when it went straight to one. */
	public static boolean isMultiDerivats = false;

	private Context context;

	/**
	 * "" when the settings were read and every toolbar icon they name exists, else the text of
	 * what is wrong.
	 */
	public String checkSettingsConfiguration(Context context) {
		this.context = context;
		Constants.getInstance(context);
		if (!Constants.parseSuccess)
			return "The settings file telmeLixSettings.xml could not be read.\n";
		int missing = 0;
		for (ArrayList<Pair<Integer, Integer>> list : new ArrayList[]{Constants.formatResIDs, Constants.mainResIDs,
				Constants.drawResIDs, Constants.photoResIDs, Constants.stickersResIDs})
			for (Pair<Integer, Integer> pair : list)
				if (pair.first == 0)
					missing++;
		return missing == 0 ? "" : missing + " toolbar icons named by the settings are missing.\n";
	}

	/** "" when the drawable exists, else a line that names it. */
	public String proveri(String name) {
		if (context.getResources().getIdentifier(name, "drawable", context.getPackageName()) == 0)
			return "The drawable " + name + " is missing.\n";
		return "";
	}

	public static Bitmap decodeSampledBitmapFromResource(android.content.res.Resources res, int resId, int reqWidth,
			int reqHeight) {
		return ImageHelper.decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight);
	}

	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		return ImageHelper.decodeSampledBitmapFromResource(path, reqWidth, reqHeight);
	}

	public ArrayList<CustomGridInfo> getSourcePhotos(int type, Context context, boolean palette) {
		return new ArrayList<CustomGridInfo>();
	}

	public ArrayList<Bitmap> populateBitmapArrayByTypeForAdapter(ArrayList<CustomGridInfo> data, int type,
			GPUImage gpuImage) {
		return new ArrayList<Bitmap>();
	}
}
