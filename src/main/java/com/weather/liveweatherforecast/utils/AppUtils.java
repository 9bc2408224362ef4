/*
 * Screen helpers. One decides whether an interstitial may be tried by asking a new
 * ConnectivityChecker. The other tints the status bar from a colour resource.
 */
package com.weather.liveweatherforecast.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public class AppUtils {

    /**
     * An interstitial needs a connection to load, so ads are tried only while the device is online.
     */
    public static boolean canShowAds(Context context) {
        return new ConnectivityChecker(context).isConnected();
    }

    /**
     * Colours the status bar with the given colour resource.
     */
    public static void setSystemBarColor(Activity activity, int colorRes) {
        // The window must draw the system bar backgrounds for setStatusBarColor to show, so this
        // flag is set first.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
