// Stand-in for the consent library's ConsentInformation (com.google.ads.consent), which no registry
// here serves and whose consent server can't be had: see the README. The status chosen on the
// consent form is kept in the app's preferences; whether the user is in the EEA comes from the
// device's country.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class ConsentInformation {

    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
            "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");
    private static final String STATUS_KEY = "consent_status";

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Test devices only choose the library's debug geography, which this stand-in doesn't have.
     */
    public void addTestDevice(String deviceId) {
    }

    /**
     * Answers on the main thread, as the library does once its lookup is done: the stored status,
     * or a failure without a network or for a publisher id not of the form pub-….
     */
    public void requestConsentInfoUpdate(final String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    listener.onFailedToUpdateConsentInfo("No network connection");
                    return;
                }
                for (String publisherId : publisherIds) {
                    if (!publisherId.matches("pub-\\d+")) {
                        listener.onFailedToUpdateConsentInfo("Invalid publisher id: " + publisherId);
                        return;
                    }
                }
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    /**
     * True when the device's country is in the EEA, or unknown.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        // The locale's region is a user setting rather than where the device is, whereas the
        // library decides from its own server lookup.
        String country = context.getResources().getConfiguration().locale.getCountry();
        return country.isEmpty() || EEA_COUNTRIES.contains(country);
    }

    public void reset() {
        preferences().edit().remove(STATUS_KEY).apply();
    }

    /**
     * This is package-private in this stub, whereas the library makes getConsentStatus public, so
     * app code calling it will not compile against this class.
     */
    ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences().getString(STATUS_KEY, ConsentStatus.UNKNOWN.name()));
    }

    void setConsentStatus(ConsentStatus status) {
        preferences().edit().putString(STATUS_KEY, status.name()).apply();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }
}
