/*
 * Application subclass that, when the process starts, builds one analytics tracker from the
 * id_google_analytics string. It publishes the tracker and its GoogleAnalytics instance in static
 * fields, which stay null until onCreate has run.
 */
package com.weather.liveweatherforecast.utils;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.weather.liveweatherforecast.R;

public class App extends Application {

    public static Tracker tracker;

    public static GoogleAnalytics analytics;

    public void onCreate() {
        super.onCreate();
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(getString(R.string.id_google_analytics));
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }
}
