// Stand-in for the analytics library's Tracker (com.google.android.gms.analytics): no analytics
// server exists here, so it keeps what was set and logs each screen hit. See the README.
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {

    private final String trackingId;
    private boolean exceptionReporting;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    /**
     * In the library, setScreenName only sets a field for hits that are later sent with send; this
     * stub logs a hit at once instead.
     */
    public void setScreenName(String screenName) {
        Log.i("Tracker", "screen hit " + screenName + " for " + trackingId + " (exception reporting "
                + exceptionReporting + ", advertising id " + advertisingIdCollection
                + ", auto activity tracking " + autoActivityTracking + ")");
    }
}
