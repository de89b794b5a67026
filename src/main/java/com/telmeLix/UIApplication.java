/*
 * Sets up process-wide services at app start. It starts the CMS library with two flags read from
 * string resources, computes screen size and a UI scale factor into static fields, configures the
 * image loader and registers ad test devices. Static helpers report connectivity and read
 * native-ad settings through Constants. The static size fields are filled by
 * getScreenSizeInInches, which onCreate calls before any activity is created.
 */
package com.telmeLix;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.ads.AdSettings;
import com.kovacnicaCmsLibrary.CMSMain;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telmeLix.models.Constants;

public class UIApplication extends Application{


	/**
	 * Screen metrics written by getScreenSizeInInches during onCreate and read elsewhere through
	 * static access.
	 */
	public static double screenInches = 0.00;
	public static float HEIGHT;
	public static float WIDTH;
	public static double inches;
	@Override
	public void onCreate() 
	{
		super.onCreate();
		// Each flag is true when its string resource equals YES, ignoring case.
		CMSMain.startCMS(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"), getString(R.string.crossPromotion).equalsIgnoreCase("YES"));
		screenInches = getScreenSizeInInches(getApplicationContext());
		initImageLoader();
		AdSettings.addTestDevice("a302a2748dcefebce1d62e1a840a4bca");
		AdSettings.addTestDevice("eca12d540a2116eb962fcc28091cbef5");
		AdSettings.addTestDevice("410280d2fe58bdb324d418d17bdab050");

		AdSettings.addTestDevice("537DB7B75D936D3B9309FC171CF732C6");
		AdSettings.addTestDevice("0EAB152358A5F1232120F3EFB1A0841E");
		AdSettings.addTestDevice("80608fe8c3da50845a0e08546055d102");
		
		AdSettings.addTestDevice("39563592f187877aa63ce28e45d6117b");
		AdSettings.addTestDevice("359746c9dfa1876653770890d5b0570b");
		AdSettings.addTestDevice("a9b19d8b7cfeec38285c70b0ea7c0cd8");
	}
	
	
	private void initImageLoader() 
	   {
	      // Images are cached on disk, scaled exactly to the target size and decoded as RGB_565,
	      // which uses 2 bytes per pixel and has no alpha. The weak memory cache lets bitmaps be
	      // reclaimed under memory pressure.
	      DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	            .cacheOnDisc(true)
	            .imageScaleType(ImageScaleType.EXACTLY)
	            .bitmapConfig(Bitmap.Config.RGB_565)
	            .build();

	      ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext())
	            .defaultDisplayImageOptions(defaultOptions)
	            .memoryCache(new WeakMemoryCache());

	      ImageLoaderConfiguration config = builder.build();
	      ImageLoader.getInstance().init(config);
}
	
	public static double getScreenSizeInInches(Context context)
	 {
	        // First let's figure out the size of the screen in inches

	        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        DisplayMetrics dm = new DisplayMetrics();
	        wm.getDefaultDisplay().getMetrics(dm);
	        int width = dm.widthPixels;
	        int height = dm.heightPixels;
	        int dens = dm.densityDpi;
	        // Diagonal from the default display: 1080x1920 at 480 dpi gives 2.25 and 4 inches, so
	        // sqrt(5.0625 + 16) ≈ 4.59.
	        double wi = (double) width / (double) dens;
	        double hi = (double) height / (double) dens;
	        double x = Math.pow(wi, 2);
	        double y = Math.pow(hi, 2);
	        
	        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	        
	      // inches uses the same formula on the resource metrics and only drives the scale factor
	      // below.
	      inches = Math.sqrt(metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels) / metrics.densityDpi;
	       
	        scale = metrics.density; // metrics is a DisplayMetrics object
	   // scale starts at the density, for example 3.0, doubles above 9 inches and grows 1.5x above
	   // 6; smaller screens keep the plain density.
	   if(inches>9)
	    {
	   		scale = scale*2;
	   }
	   else if(inches>6)
	   {
		   scale = (float) (scale*1.5);
	 
	   }
	   Display display = wm.getDefaultDisplay();
	   WIDTH= (float) display.getWidth();
	   HEIGHT= (float) display.getHeight();

	        double screenInches = Math.sqrt(x + y);
	        return screenInches;
	 }
	
	public static float scale;
	
	public static boolean isOnline(Context con) {
        ConnectivityManager cm =
            (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        if( cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() )
        {
        	return true;

        }
        return false;
    }
	public static boolean checkForNative(String view, Context context)
	{
		// Native ads are enabled when the setting is missing or exactly YES; any other value
		// disables them.
		if(com.telmeLix.models.Constants.getInstance(context).getValue(view)==null || com.telmeLix.models.Constants.getInstance(context).getValue(view).equals("YES"))
			return true;
		return false;
	}
	
	public static int getNativeColor(Context context)
	{
		int color = Color.WHITE;
	
		try
		{
			// nativeTextColor takes priority over nativeAdsTextColor. Values are hex without the
			// leading #, and an unparsable value leaves the color white.
			if(com.telmeLix.models.Constants.getInstance(context).getValue("nativeTextColor")!=null)
				color = Color.parseColor("#"+com.telmeLix.models.Constants.getInstance(context).getValue("nativeTextColor"));
			else if(com.telmeLix.models.Constants.getInstance(context).getValue("nativeAdsTextColor")!=null)
				color = Color.parseColor("#"+com.telmeLix.models.Constants.getInstance(context).getValue("nativeAdsTextColor"));

		}
		catch(Exception ex)
		{
			
		}
		
		return color;
		
	}


}
