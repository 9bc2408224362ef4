/*
 * Answers online or offline from the ConnectivityManager's active network. Each instance only
 * holds the Context it was built with.
 */
package com.weather.liveweatherforecast.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectivityChecker {

    private Context context;

    public ConnectivityChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the call gives null, which counts as offline. A network that
        // exists but is not connected also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
