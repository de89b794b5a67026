/*
 * Counts activity creations in shared preferences, capped at 2, and decides from that count
 * whether the start interstitial may show. onActivityCreate must run first because it sets the
 * static prefs that the check reads.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class FireInterstitalOnStartHelper {
    private static FireInterstitalOnStartHelper shareInstance = new FireInterstitalOnStartHelper();

    public static FireInterstitalOnStartHelper
    getInstance() {
        return shareInstance;
    }
    private static SharedPreferences prefs;
    public boolean checkForFireStartInterstitial(Context context, String showStartInterstitialOnFirstLunch) {

    // A "yes" flag in any case skips the preferences read. Otherwise the result is true only once
    // the counter has reached 2.
    return showStartInterstitialOnFirstLunch.equalsIgnoreCase("yes")
            ||
            prefs.getInt(
                    context.getPackageName() + "_onCreateCounter", 0)
                    > 1;
}


    public void onActivityCreate(Context context, SharedPreferences prefsObj) {
        if(prefsObj == null){
            prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }else{
            prefs = prefsObj;
        }
                // Increments only while the count is 0 or 1, so the first call gives 0→1, the
                // second 1→2, and later calls leave it at 2.
                if (prefs.getInt(context.getPackageName() + "_onCreateCounter", 0) <= 1) {

                    prefs.edit().putInt(context.getPackageName()+ "_onCreateCounter", prefs.getInt(context.getPackageName()+ "_onCreateCounter", 0) + 1).apply();
                }

            }

}
