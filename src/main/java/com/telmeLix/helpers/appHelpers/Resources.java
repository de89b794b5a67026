package com.telmeLix.helpers.appHelpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;

import com.telmeLix.R;
import com.telmeLix.customComponents.CustomDialog;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageBoxBlurFilter;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.gpuimage.GPUImageGrayscaleFilter;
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

	/** The prefix of the frames' drawables: prefix + W + "_" + H + "_" + n, icons "icon_" + prefix + n. */
	public static final String FRAME_PREFIX = "frame_";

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

	/**
	 * The items of the picker of the given type (a TelmeLix click id). The background kinds list
	 * the settings' colours when palette is set, else the textures frame_texture_*. Items whose
	 * drawable does not exist are left out.
	 */
	public ArrayList<CustomGridInfo> getSourcePhotos(int type, Context context, boolean palette) {
		this.context = context;
		ArrayList<CustomGridInfo> list = new ArrayList<CustomGridInfo>();
		boolean background = type == TelmeLix.BACKGROUND || type == TelmeLix.FRAME2 || type == TelmeLix.COLLAGE_BACKGROUND;
		if (type == TelmeLix.DRAW_COLOR || (background && palette)) {
			for (String hex : Constants.getInstance(context).getColors()) {
				CustomGridInfo item = item(list, TelmeLix.COLOR, 0, hex);
				item.value = hex;
				item.color = Color.parseColor("#" + hex);
			}
		} else if (background) {
			for (int n = 1; drawable("frame_texture_" + n) != 0; n++)
				item(list, type, drawable("frame_texture_" + n), "frame_texture_" + n);
		} else if (type == TelmeLix.ASPECT) {
			for (String aspect : Constants.getInstance(context).getAspects()) {
				String icon = "icon_aspect_" + aspect.replace(':', '_');
				item(list, type, drawable(icon), icon).value = aspect;
			}
		} else if (type == TelmeLix.FRAME) {
			item(list, type, drawable("icon_no_frame"), FRAME_PREFIX);
			for (int n = 1; drawable("icon_" + FRAME_PREFIX + n) != 0; n++)
				item(list, type, drawable("icon_" + FRAME_PREFIX + n), FRAME_PREFIX).redniBroj = n;
		} else if (type == TelmeLix.ADD || type == TelmeLix.EDIT || type == TelmeLix.STICKERS) {
			for (int n = 1; drawable("sticker_" + n) != 0; n++)
				item(list, type, drawable("sticker_" + n), "sticker_" + n);
		} else if (type == TelmeLix.FILTER) {
			for (GPUImageFilter filter : new GPUImageFilter[]{new GPUImageFilter(), new GPUImageGrayscaleFilter(),
					new GPUImageBoxBlurFilter()})
				item(list, type, 0, filter.getClass().getSimpleName()).objectValue = filter;
		} else if (type == TelmeLix.BRUSH || type == TelmeLix.ERASE || type == TelmeLix.SPLASH_DRAW
				|| type == TelmeLix.SPLASH_ERASE) {
			// Widths around the editors' default of a fiftieth of the screen width (the second item).
			int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
			for (int n = 1; drawable("stroke_" + n) != 0; n++)
				item(list, type, drawable("stroke_" + n), "stroke_" + n).value = String.valueOf(
						(int) (widthPixels * (n == 1 ? 1 : 2 * (n - 1)) / 100f));
		} else if (type == TelmeLix.BLENDER_CHOSE) {
			for (int n = 1; n <= Integer.valueOf(context.getString(R.string.numOfBlenders)); n++)
				if (drawable("blender_" + n) != 0)
					item(list, type, drawable("blender_" + n), "blender_" + n).redniBroj = n;
		} else if (type == TelmeLix.MIRROR_CHOSE) {
			// The layouts are built in code; their icons icon_mirror_N are shown when they exist.
			for (int n = 1; n <= Integer.valueOf(context.getString(R.string.numOfMirrors)); n++)
				item(list, type, drawable("icon_mirror_" + n), "icon_mirror_" + n).redniBroj = n;
		} else if (type == TelmeLix.PIP_CHOSE) {
			for (int n = 1; drawable("pip_" + n) != 0; n++)
				item(list, type, drawable("pip_" + n), "pip_" + n).redniBroj = n;
		}
		return list;
	}

	private int drawable(String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	private CustomGridInfo item(ArrayList<CustomGridInfo> list, int type, int resource, String resourceName) {
		CustomGridInfo item = new CustomGridInfo();
		item.type = type;
		item.resource = resource;
		item.resourceName = resourceName;
		item.redniBroj = list.size();
		list.add(item);
		return item;
	}

	/**
	 * The thumbnails the adapters take from a list rather than load themselves, index-aligned with
	 * data (null where none): textures, frame icons, and filters applied to the picture gpuImage
	 * holds. Call getSourcePhotos first.
	 */
	public ArrayList<Bitmap> populateBitmapArrayByTypeForAdapter(ArrayList<CustomGridInfo> data, int type,
			GPUImage gpuImage) {
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		int size = context.getResources().getDisplayMetrics().widthPixels / CustomDialog.numOfColumns;
		for (CustomGridInfo item : data) {
			if (item.type == TelmeLix.FILTER) {
				gpuImage.setFilter((GPUImageFilter) item.objectValue);
				bitmaps.add(gpuImage.getBitmapWithFilterApplied());
			} else if (item.type != TelmeLix.COLOR && (type == TelmeLix.FRAME || type == TelmeLix.BACKGROUND
					|| type == TelmeLix.FRAME2 || type == TelmeLix.COLLAGE_BACKGROUND) && item.resource != 0) {
				bitmaps.add(decodeSampledBitmapFromResource(context.getResources(), item.resource, size, size));
			} else {
				bitmaps.add(null);
			}
		}
		return bitmaps;
	}
}
