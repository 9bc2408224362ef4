/*
 * Runs the main weather screen: it goes through the ad consent flow, may show an interstitial,
 * finds the device position or a searched place, downloads a forecast for those coordinates and
 * fills the views with it. onCreate binds the views and asks for consent info. The consent result
 * leads either to an interstitial load, whose delayed checks end in showFallbackContent, or
 * straight to showFallbackContent, which sets up the toolbar and wires the locate button to
 * fetchWeather. fetchWeather asks for permission or starts GPS updates; the first fix while the
 * activity's coordinates are null starts a WeatherTask, and so does each place picked in the
 * autocomplete overlay. WeatherTask downloads JSON off the main thread, and onPostExecute fills
 * the views and then reveals the results or, once loadCount exceeds 2, goes through a second
 * interstitial that ends in hideProgress.
 */
package com.weather.liveweatherforecast;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.weather.liveweatherforecast.utils.App;
import com.weather.liveweatherforecast.utils.AppState;
import com.weather.liveweatherforecast.utils.AppUtils;
import com.weather.liveweatherforecast.utils.NetworkFetcher;
import com.weather.liveweatherforecast.utils.NumberFormatter;
import com.weather.liveweatherforecast.utils.ViewAnimator;
import com.weather.liveweatherforecast.utils.WeatherHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's coordinates drive downloads: they are null until a GPS fix or a picked place
 * fills them. While they stay non-null, later fixes only update AppState and do not fetch again.
 */
public class IndexActivity extends BaseActivity  {
    private static final String TAG = IndexActivity.class.getSimpleName();
    /**
     * True from onStart until onStop or a back press. The delayed ad checks show an interstitial
     * only while it is true and otherwise take the no-ad path.
     */
    protected boolean isStarted;
    private View rootView;
    protected ConsentForm consentForm;
    protected ConsentStatus consentStatus;
    /**
     * Replaced by each ad load call, so the delayed checks always read the instance from the
     * latest load.
     */
    private InterstitialAd interstitialAd;
    /**
     * Reset to false at the start of each ad load and set by the listener's failure callback. The
     * delayed checks poll it rather than reacting to the callback.
     */
    private boolean adFailedToLoad;
    /**
     * Held so the current registration can be removed before re-registering and again in
     * onDestroy.
     */
    private LocationListener locationListener;
    private ImageView weatherIcon;
    /**
     * Position of the last place picked in the autocomplete overlay, copied into the coordinates
     * in onActivityResult.
     */
    LatLng latLng;
    private WeatherHelper weatherFormatter;
    private TextView dayText1, dayText2, dayText3, dayText4, dayText5,descriptionText,
    addressText, dateText, tempText, pressureText, humidityText, windText,sunsetText,sunriseText,loadingText;

    /**
     * Slot i shows the value of key day i in the response, so the five slots match day0 to day4.
     * The icon array below matches icon0 to icon4 in the same way.
     */
    private TextView[] dailyTempViews = new TextView[5];
    private ImageView[] dailyIconViews = new ImageView[5];
    /**
     * Counts weather loads started by a first GPS fix or by a picked place; retries from the
     * dialog do not add to it. For example, a GPS fix followed by two place picks gives 1, 2 and
     * 3, and only the third load exceeds 2 and goes through the interstitial in onPostExecute.
     */
    protected int loadCount=0;
    /**
     * Opens the Places autocomplete overlay and asks for only the id, name and position of a
     * place, which are the fields onActivityResult reads when the result comes back.
     */
    private void startPlaceAutocomplete(int requestCode) {
        try {
            // Set the fields to specify which types of place data to return.
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                    Place.Field.LAT_LNG);
            // Start the autocomplete intent.
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.OVERLAY, fields)
                    .build(this);
            // The result arrives in onActivityResult, which handles only code 500, the value the
            // search field passes here.
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // Any exception while building or starting the intent ends in a short snackbar with
            // the exception message rather than a crash.
            String message = "Google Play Services is not available: " + e.getMessage();
            Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run after setContentView, because every lookup searches the inflated layout. It also
     * initialises Places with the key from resources, and the autocomplete intent needs that
     * before it can be built.
     */
    private void bindViews() {
        Places.initialize(getApplicationContext(), getString(R.string.maps_api));

        Places.createClient(this);
        TextView placeSearchText = findViewById(R.id.tv_depart);
        placeSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 500 is the request code that onActivityResult checks for a place result.
                startPlaceAutocomplete(500);
            }
        });
        // One helper formats the icons, times and day names for both the current row and the daily
        // rows.
        weatherFormatter =  new WeatherHelper();
        addressText = findViewById(R.id.tv_addres);
        dateText = findViewById(R.id.tv_date);
        tempText = findViewById(R.id.tv_temp);
        pressureText = findViewById(R.id.tv_pressure);
        humidityText = findViewById(R.id.tv_humidity);
        windText = findViewById(R.id.tv_wind);
        weatherIcon = findViewById(R.id.img_weather);

        sunsetText = findViewById(R.id.tv_sunset);
        sunriseText = findViewById(R.id.tv_sunrise);

        dailyTempViews[0] = findViewById(R.id.tv_temp_1);
        dailyTempViews[1] = findViewById(R.id.tv_temp_2);
        dailyTempViews[2] = findViewById(R.id.tv_temp_3);
        dailyTempViews[3] = findViewById(R.id.tv_temp_4);
        dailyTempViews[4] = findViewById(R.id.tv_temp_5);

        dailyIconViews[0] = findViewById(R.id.img_small_1);
        dailyIconViews[1] = findViewById(R.id.img_small_2);
        dailyIconViews[2] = findViewById(R.id.img_small_3);
        dailyIconViews[3] = findViewById(R.id.img_small_4);
        dailyIconViews[4] = findViewById(R.id.img_small_5);

        // Day name views pair with keys dt0 to dt4 in onPostExecute, in the same order as the
        // temperature and icon slots.
        dayText1 =  findViewById(R.id.tv_day_1);
        dayText2 =  findViewById(R.id.tv_day_2);
        dayText3 =  findViewById(R.id.tv_day_3);
        dayText4 =  findViewById(R.id.tv_day_4);
        dayText5 =  findViewById(R.id.tv_day_5);

        descriptionText = findViewById(R.id.tv_description);
        // Status line that fetchWeather and the GPS listener update while a location is being
        // found.
        loadingText=findViewById(R.id.loading_text);
    }

    /**
     * Stores the status for later ad requests, including the second interstitial started from
     * onPostExecute. It then starts an interstitial load, or goes straight to the main screen when
     * AppUtils.canShowAds returns false.
     */
    private void handleConsentStatus(ConsentStatus status) {
        consentStatus = status;
        if (AppUtils.canShowAds(this)) {
            loadInterstitialAd(status);

        }else {
            showFallbackContent();
        }
    }

    /**
     * Asks the consent service about the publisher id and picks one of three paths. Outside the
     * EEA, ads load as personalized. Inside it or when the region is unknown, an UNKNOWN status
     * opens the consent form and any other status is used as it is. A failed update skips ads and
     * shows the main screen.
     */
    private void requestConsentInfo() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // Marks one device id as a test device for the consent library.
        consentInformation.addTestDevice("C2D6A469196558A1959134313D082A18");
        consentInformation.requestConsentInfoUpdate(new String[]{getString(R.string.publisher_id)}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
            	// Reads the region flag from the shared ConsentInformation instance. The
            	// callback's consentStatus parameter shadows the field of the same name, so the
            	// branches below use the freshly reported status.
            	final boolean shouldAskForConsent = ConsentInformation.getInstance(getApplicationContext()).isRequestLocationInEeaOrUnknown();
                if (!shouldAskForConsent) {
                    // Hide consent menu item and load interstitial without having to ask for consent
                    final NavigationView navigationView = findViewById(R.id.nav_view);
                    final Menu menu = navigationView.getMenu();
                    // The consent menu item is hidden because consent is never asked for on this
                    // path.
                    menu.findItem(R.id.nav_consent).setVisible(false);
                    handleConsentStatus(ConsentStatus.PERSONALIZED);
                } else {
                    // No consent given yet, display the form
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        showPrivacyForm();
                    } else {
                        // Consent already known, so load it.
                        handleConsentStatus(consentStatus);
                    }
                }
            }
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
               showFallbackContent();
            }
        });
    }
    /**
     * Callers check or obtain the location permission first. Updates arrive at most every 1000 ms
     * with no minimum distance. The listener registered before is removed, so only one is active.
     */
    private void startLocationUpdates() {
        // Called from onResume, fetchWeather, the permission result and onProviderEnabled, which
        // is why any earlier registration has to be dropped first.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationListener != null) {
            lm.removeUpdates(locationListener);
        }
        // Uses the GPS provider only. The new listener is assigned to the field inside the same
        // call, so the next call or onDestroy can remove it.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener = new LocationListener() {
        @Override
            public void onLocationChanged(Location location) {
                // Called when a new location is received from the GPS provider.
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // The constructor takes longitude before latitude.
                Coordinates coordinates = new Coordinates(longitude, latitude);
                // we set current location to global state
                AppState.setLocation(coordinates);
                // we start requesting data only when no location was known yet
                if (IndexActivity.this.coordinates == null) {
                    IndexActivity.this.coordinates = coordinates;
                    // Only loads started here or from a picked place count toward the ad threshold
                    // in onPostExecute.
                    loadCount++;
                    // The download runs on a background thread, and onPostExecute then updates the
                    // views on the main thread.
                    new WeatherTask(coordinates, IndexActivity.this).execute();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {
                // Shows the loading text again while the fresh registration waits for its first
                // fix.
                loadingText.setText(R.string.loading);
                // Re-registers updates once GPS is turned back on, in place of this listener.
                startLocationUpdates();
            }

            @Override
            public void onProviderDisabled(String provider) {
                // The GPS-off hint appears only while no location is known; once coordinates
                // exist, the last results stay on screen.
                if(coordinates==null){
                    loadingText.setText(R.string.gpsdetect);
                }

            }
        });

    }

    /**
     * Every start-up path through consent and ads ends here: a closed ad, a failed or timed-out
     * ad, a stopped activity, a failed form, a failed consent update, or ads not allowed. It sets
     * up the toolbar and drawer, ends the progress and wires the locate button.
     */
    private void showFallbackContent() {
        setupToolbar();
        setupNavigationDrawer();
        hideProgress();
        countConnection();
        findViewById(R.id.locate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the coordinates lets the next GPS fix start a fresh download, because
                // onLocationChanged fetches only while they are null.
                IndexActivity.this.coordinates = null;
                fetchWeather();
            }
        });
    }

    /**
     * Sets the toolbar as the action bar before reading it back, so getSupportActionBar returns
     * the bar backed by this toolbar.
     */
    private void setupToolbar() {
        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.app_name));
    }

    /**
     * Shows the loaded ad only while the activity is started. Otherwise the ad is never shown and
     * never closed, so the main screen is set up here instead of in onAdClosed.
     */
    private void showAdOrFallback() {
        if (isStarted) {
            interstitialAd.show();
        } else {
            showFallbackContent();
        }
    }

    /**
     * Same gate for the interstitial after a weather load, but its no-ad path only ends the
     * progress, because the views are already filled.
     */
    private void showAdOrDefault() {
        if (isStarted) {
            interstitialAd.show();
        } else {
            hideProgress();
        }
    }

    /**
     * Checks at 3, 5 and 7 seconds after the load starts. A set failure flag at any check goes to
     * the main screen, and a loaded ad goes to showAdOrFallback. For example, an ad that loads
     * after 4 seconds is first seen by the check at 5 seconds.
     */
    private void waitForAdThenFallback() {
        // Checks up to three times whether the ad has loaded; otherwise moves on to the next screen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adFailedToLoad) {
                    showFallbackContent();
                } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                    showAdOrFallback();
                } else {
                    // Second check, 2000 ms after the first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (adFailedToLoad) {
                                showFallbackContent();
                            } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                                showAdOrFallback();
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The last check treats an ad that is still loading like a
                                        // failed one, so start-up cannot stall waiting for an ad
                                        // callback.
                                        if (adFailedToLoad || interstitialAd == null || !interstitialAd.isLoaded()) {
                                            showFallbackContent();
                                        } else {
                                            showAdOrFallback();
                                        }
                                    }
                                }, 2000);
                            }
                        }
                    }, 2000);
                }
            }
        }, 3000);
    }

    /**
     * Same 3, 5 and 7 second schedule for the interstitial after a weather load, but each dead end
     * calls hideProgress instead of setting up the screen.
     */
    private void waitForAdThenDefault() {
        // Checks up to three times whether the ad has loaded; otherwise moves on to the next screen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adFailedToLoad) {
                    hideProgress();
                } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                    showAdOrDefault();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (adFailedToLoad) {
                                hideProgress();
                            } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                                showAdOrDefault();
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // As in the start-up wait, a still-pending ad at 7 seconds
                                        // is given up and only the progress ends.
                                        if (adFailedToLoad || interstitialAd == null || !interstitialAd.isLoaded()) {
                                            hideProgress();
                                        } else {
                                            showAdOrDefault();
                                        }
                                    }
                                }, 2000);
                            }
                        }
                    }, 2000);
                }
            }
        }, 3000);
    }
    /**
     * Asks for coarse and fine location together with request code 34, the value
     * onRequestPermissionsResult checks.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION},
                34);
    }
    /**
     * Loads an Interstitial Ad
     */
    public void loadInterstitialAd(ConsentStatus status) {
        // Create a Google Mobile Ads interstitial and set its ad unit ID
        MobileAds.initialize(this, getString(R.string.app_id));
        // Each call builds a new ad object, replacing any earlier one. The failure flag is reset
        // so that a failure from a previous load cannot end this wait early.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_interstitial));
        adFailedToLoad = false;

        AdRequest adRequest;
        // Only PERSONALIZED gets a plain request. NON_PERSONALIZED and UNKNOWN both send npa set
        // to 1 through the AdMob adapter extras.
        if (status != ConsentStatus.PERSONALIZED) {
            // Non-personalized ads unless personalized ones are allowed
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        interstitialAd.loadAd(adRequest);

        // set the ad listener
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Only records the failure; the delayed checks are what act on it.
                adFailedToLoad = true;

            }
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Moves on to the next screen
                showFallbackContent();
            }

            @Override
            public void onAdLeftApplication() {
            }
        });

        // The wait starts at once after the load request; either its checks or a later ad close
        // move on to the main screen.
        waitForAdThenFallback();
    }
    /**
     * Loads an Interstitial Ad
     */
    public void loadDefaultInterstitialAd(ConsentStatus status) {
        // Create a Google Mobile Ads interstitial and set its ad unit ID
        MobileAds.initialize(this, getString(R.string.app_id));
        // Same setup as loadInterstitialAd, except every end of this flow calls hideProgress,
        // because onPostExecute has already filled the weather views.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_interstitial));
        adFailedToLoad = false;

        AdRequest adRequest;
        // The same status rule as the start-up ad decides between a plain request and one with the
        // non-personalized extra.
        if (status != ConsentStatus.PERSONALIZED) {
            // Non-personalized ads unless personalized ones are allowed
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        interstitialAd.loadAd(adRequest);

        // set the ad listener
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adFailedToLoad = true;
            }
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Moves on to the next screen
                hideProgress();
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
        // check if ad been loaded yet before showing it
        waitForAdThenDefault();
    }
    /**
     * Fetch weather data for location found by the app
     */
    public  void fetchWeather(){
        // Progress is shown first, so the finding-location text stays visible while permission or
        // the first fix is awaited.
        showProgress();
        loadingText.setText(R.string.findinglocation);
        // The permission request here runs once per ready state: setting ready stops a second call
        // from asking again, and a denial in onRequestPermissionsResult clears it so the next call
        // asks again. With ready already true and no permission, neither branch starts updates.
        if (!AppState.isReady() && !hasLocationPermission()) {
            // user disabled or didn't authorize us to fetch the location data
            // lets show a better UI for that

            showPermissionRationale();
            AppState.setReady(true);
        } else {
            if (hasLocationPermission()) {
                startLocationUpdates();
            }
        }
    }
    /**
     * Checks whether both location permissions are granted.
     */
    protected  boolean hasLocationPermission() {
        int permissionState = ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionState2 = ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the OR is 0 only when both are
        // 0. For example, 0 | -1 is -1 and the check fails.
        return (permissionState | permissionState2) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the consent form with a privacy policy link that carries the app name, then loads it.
     * The form appears only once loading finishes, and closing it passes the chosen status to
     * handleConsentStatus.
     */
    void showPrivacyForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://forecast.example/privacy_policy?app="+getString(R.string.app_name));

        } catch (MalformedURLException e) {
            // A malformed URL only prints the stack trace and leaves privacyUrl null for the
            // builder.
            e.printStackTrace();
        }
        ConsentForm.Builder builder =  new ConsentForm.Builder(this, privacyUrl);
        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                // Ad consent form loaded successfully. Show ad consent form.
                consentForm.show();
            }

            @Override
            public void onConsentFormOpened() {
            }
            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // Ad consent form was closed.
                handleConsentStatus(consentStatus);

            }
            @Override
            public void onConsentFormError(String errorDescription) {
                // The form failed, so continue without it
                showFallbackContent();
            }

        });
        // The form offers both the personalized and the non-personalized choice.
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        consentForm =  builder.build();
        // Loading is asynchronous; the listener above reacts when it finishes or fails.
        consentForm.load();
    }
    /**
     * Starts at zero, so the first back press is always outside the 2000 ms window and only shows
     * the toast.
     */
    private long lastBackPressTime = 0;

    /**
     * A second press within 2000 ms of the previous toast opens the support dialog, and a later
     * press restarts the window. For example, presses at 10000 and 11500 ms give the toast and
     * then the dialog, while presses at 10000 and 12500 ms give two toasts.
     */
    public void handleBackPress() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, this.getResources().getString(R.string.quit_again), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();

        } else {
            // show support dialog
            showSupportDialog();
        }
    }



    /**
     * Logs whether a rationale for the location permissions would help,
     * then requests the permissions.
     */
    protected void showPermissionRationale() {

        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        boolean shouldProvideRationale2 =
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

        // Both checks only choose which message is logged; the permission request below is made
        // either way.
        if (shouldProvideRationale && shouldProvideRationale2) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");

        } else {
            Log.i(TAG, "Requesting permission");
        }
        // Request permission. It's possible this can be auto answered if device policy
        // sets the permission in a given state or the user denied the permission
        // previously and checked "Never ask again".
        requestLocationPermission();
    }
    /**
     * Opens NoItemInternet on top of this activity without finishing it.
     */
    public void showNoInternet() {
        Intent mainIntent = new Intent(IndexActivity.this, NoItemInternet.class);
        startActivity(mainIntent);

    }

    /**
     * Downloads the forecast for fixed coordinates and fills the enclosing activity's views. As an
     * inner class it reaches those views and loadCount directly, while the activity field is used
     * to build dialogs. The coordinates reference is kept so that a retry asks for the same
     * position again.
     */
    public class WeatherTask extends AsyncTask<String, String, String> {
        Coordinates coordinates;
        Activity activity;
        public WeatherTask(Coordinates coordinates, Activity activity) {
            this.coordinates = coordinates;
            this.activity = activity;
        }


        @Override
        protected String doInBackground(String... args) {
            try {
                // With no coordinates the result is "". That does not parse as JSON, so
                // onPostExecute shows the network-problem dialog.
                if (this.coordinates == null) {
                    return "";
                } else {
                    // Builds the query from latitude and longitude. Any exception from the fetch
                    // becomes null, which onPostExecute turns into the retry dialog.
                    return NetworkFetcher.fetch(
                            "https://api.forecast.example/api/weatherforecast?" +
                                    "coordla=" + this.coordinates.getLatitude() +
                                    "&coordlo=" + this.coordinates.getLongitude()
                    );
                }
            } catch (Exception e) {
                return null;
            }
        }


        /**
         * Fades the progress layout out and, only after a 400 ms delay, removes it from layout and
         * fades in the result and main layouts.
         */
        public void showResults() {
            final LinearLayout resultLayout = IndexActivity.this.findViewById(R.id.layout_show);
            final LinearLayout progresLyt = IndexActivity.this.findViewById(R.id.lyt_progress);
            final LinearLayout activity_main = IndexActivity.this.findViewById(R.id.activity_main);

            ViewAnimator.fadeOut(progresLyt);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    progresLyt.setVisibility(View.GONE);
                    ViewAnimator.fadeIn(resultLayout);
                    ViewAnimator.fadeIn(activity_main);
                }
            }, 400);


        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // null comes only from a thrown fetch. An empty or malformed body still reaches
                // the parser and fails there.
                if (result != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Every value is read from "content". A missing key throws JSONException,
                        // which leaves the fields set so far in place, skips the ad and result
                        // steps and ends in the network-problem dialog.
                        JSONObject resultObj = jsonObject.getJSONObject("content");

                        String address = resultObj.getString("address");
                        Double temp = resultObj.getDouble("temperature");
                        Double pressure = resultObj.getDouble("pressure");
                        Double humidity = resultObj.getDouble("humidity");
                        Double windSpeed = resultObj.getDouble("windspeed");

                        String icon = resultObj.getString("icon");
                        String desc = resultObj.getString("description");

                        Long sunset = resultObj.getLong("sunset");
                        Long sunrise = resultObj.getLong("sunrise");

                        // re-decode the address bytes as UTF-8
                        byte[] byteArray = address.getBytes(Charset.forName("ISO_8859_1"));
                        String outputString =
                                new String(byteArray, Charset.forName("UTF-8"));
                        addressText.setText(outputString);
                        // intValue truncates toward zero, so 21.7 shows as 21 °C and -3.8 as -3
                        // °C.
                        tempText.setText(temp.intValue() + " °C");
                        pressureText.setText(NumberFormatter.format(pressure) + " hpa");
                        humidityText.setText(NumberFormatter.format(humidity) + " %");
                        windText.setText(NumberFormatter.format(windSpeed) + " m/s");
                        weatherFormatter.setWeatherIcon(icon, weatherIcon);
                        descriptionText.setText(desc.toUpperCase());

                        sunsetText.setText(weatherFormatter.formatTime(sunset) + " sunset");
                        sunriseText.setText(weatherFormatter.formatTime(sunrise) + " sunrise");


                        // populate daily weather forecasts
                        double tempDouble = 0;
                        // The daily values are read as strings, parsed and then cast, so a value
                        // of 18.9 shows as 18 °C.
                        tempDouble = Double.valueOf(resultObj.getString("day0"));
                        dailyTempViews[0].setText((int) tempDouble + " °C");
                        tempDouble = Double.valueOf(resultObj.getString("day1"));
                        dailyTempViews[1].setText((int) tempDouble + " °C");
                        tempDouble = Double.valueOf(resultObj.getString("day2"));
                        dailyTempViews[2].setText((int) tempDouble + " °C");
                        tempDouble = Double.valueOf(resultObj.getString("day3"));
                        dailyTempViews[3].setText((int) tempDouble + " °C");
                        tempDouble = Double.valueOf(resultObj.getString("day4"));
                        dailyTempViews[4].setText((int) tempDouble + " °C");


                        // Each daily icon code goes to the helper together with the slot of the
                        // same index.
                        weatherFormatter.setSmallWeatherIcon(resultObj.getString("icon0"), dailyIconViews[0]);
                        weatherFormatter.setSmallWeatherIcon(resultObj.getString("icon1"), dailyIconViews[1]);
                        weatherFormatter.setSmallWeatherIcon(resultObj.getString("icon2"), dailyIconViews[2]);
                        weatherFormatter.setSmallWeatherIcon(resultObj.getString("icon3"), dailyIconViews[3]);
                        weatherFormatter.setSmallWeatherIcon(resultObj.getString("icon4"), dailyIconViews[4]);


                        // day names
                        dayText1.setText(weatherFormatter.getDayName(resultObj.getLong("dt0")));
                        // dt0 to dt4 are read as longs and turned into day names by the helper.
                        dayText2.setText(weatherFormatter.getDayName(resultObj.getLong("dt1")));
                        dayText3.setText(weatherFormatter.getDayName(resultObj.getLong("dt2")));
                        dayText4.setText(weatherFormatter.getDayName(resultObj.getLong("dt3")));
                        dayText5.setText(weatherFormatter.getDayName(resultObj.getLong("dt4")));


                        // Reached only after every key above has been read. From the third counted
                        // load on, the results go through an interstitial whose paths end in
                        // hideProgress, and showResults is not called on that path.
                        if (loadCount > 2) {
                            loadDefaultInterstitialAd(consentStatus);
                        } else {
                            showResults();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Handled by the outer catch, which shows the retry dialog.
                        throw e;
                    }

                } else {
                    // Error in fetching the JSON
                    try {
                        // Dialog for a null result, built on the task's activity. Try again starts
                        // a new task with the same coordinates and leaves loadCount unchanged.
                        // Cancel hides the progress and result layouts and shows the main layout.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                        builder.setTitle("Network problem");
                        builder.setMessage("Our servers are unreachable. Please check your connection and try again.");
                        builder.setPositiveButton(R.string.trygain, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new WeatherTask(WeatherTask.this.coordinates, WeatherTask.this.activity).execute();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                final LinearLayout resultLayout = IndexActivity.this.findViewById(R.id.layout_show);
                                final LinearLayout progresLyt = IndexActivity.this.findViewById(R.id.lyt_progress);
                                final LinearLayout activity_main = IndexActivity.this.findViewById(R.id.activity_main);
                                progresLyt.setVisibility(View.GONE);
                                resultLayout.setVisibility(View.GONE);
                                activity_main.setVisibility(View.VISIBLE);
                            }
                        });
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.show();
                    } catch (Exception e2) {
                        // If building or showing the first dialog throws, the same dialog is built
                        // once more here.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                        builder.setTitle("Network problem");
                        builder.setMessage("Our servers are unreachable. Please check your connection and try again.");
                        builder.setPositiveButton(R.string.trygain, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new WeatherTask(WeatherTask.this.coordinates, WeatherTask.this.activity).execute();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                final LinearLayout resultLayout = IndexActivity.this.findViewById(R.id.layout_show);
                                final LinearLayout progresLyt = IndexActivity.this.findViewById(R.id.lyt_progress);
                                final LinearLayout activity_main = IndexActivity.this.findViewById(R.id.activity_main);
                                progresLyt.setVisibility(View.GONE);
                                resultLayout.setVisibility(View.GONE);
                                activity_main.setVisibility(View.VISIBLE);
                            }
                        });
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.show();
                    }
                }

            } catch (Exception e) {
                // Any other failure while filling the views, such as a bad number or a missing
                // key, ends in the same retry dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setTitle("Network problem");
                builder.setMessage("Our servers are unreachable. Please check your connection and try again.");
                builder.setPositiveButton(R.string.trygain, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A retry reuses the same Coordinates object, so it asks for the same
                        // place again.
                        new WeatherTask(WeatherTask.this.coordinates, WeatherTask.this.activity).execute();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final LinearLayout resultLayout = IndexActivity.this.findViewById(R.id.layout_show);
                        final LinearLayout progresLyt = IndexActivity.this.findViewById(R.id.lyt_progress);
                        final LinearLayout activity_main = IndexActivity.this.findViewById(R.id.activity_main);
                        progresLyt.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.GONE);
                        activity_main.setVisibility(View.VISIBLE);
                    }
                });
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 500 is the code the search field passes; any other code is handled only by super.
        if (requestCode == 500) {
            if (resultCode == RESULT_OK) {
                // Counted toward the ad threshold in onPostExecute before the place is read.
                loadCount++;
                Place place = Autocomplete.getPlaceFromIntent(data);
                TextView placeSearchText = findViewById(R.id.tv_depart);
                placeSearchText.setText( place.getName());
                latLng = place.getLatLng();


               // With no location known yet, a zero Coordinates is created so the setters below
               // have an object to fill. From then on coordinates is non-null, so GPS fixes no
               // longer start downloads until the locate button clears it.
               if (coordinates==null){
                    coordinates = new Coordinates( 0.0,0.0);
                }

                    coordinates.setLatitude(latLng.latitude);
                    coordinates.setLongitude(latLng.longitude);
                    // The task keeps a reference to this same Coordinates object.
                    new WeatherTask(IndexActivity.this.coordinates, IndexActivity.this).execute();
                    // onPostExecute cannot run before this line returns, because both run on the
                    // main thread.
                    showProgress();


            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // A failed search shows its status text. A cancelled overlay matches neither
                // branch and is ignored.
                Status status = Autocomplete.getStatusFromIntent(data);

                Snackbar.make(rootView, status.toString(), Snackbar.LENGTH_SHORT).show();
                Log.i(TAG, status.getStatusMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity directly. Clearing isStarted
        // first makes any pending ad check skip the interstitial.
        isStarted=false;
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from the shared last known location, so when one exists the first GPS fix does
        // not start a download.
        coordinates = AppState.getLocation();
        // Set layout
        setContentView(R.layout.activity_index);
        App.tracker.setScreenName("Index");
        rootView = findViewById(android.R.id.content);
        AppUtils.setSystemBarColor(this,R.color.grey_1000);
        // Progress is shown before the consent request, and the consent and ad paths decide when
        // it ends.
        showProgress();
        bindViews();
        // Consent lookup comes last because its callbacks use views bound just above.
        requestConsentInfo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        // 34 matches requestLocationPermission. Only grantResults[0], the coarse entry that was
        // requested first, decides the outcome.
        if (requestCode == 34) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                startLocationUpdates();
            } else {
                // Permission denied.
                Log.i(TAG, "User interaction was cancelled.");
                // On denial the progress and result layouts are dropped and the main layout is
                // shown.
                final LinearLayout resultLayout = findViewById(R.id.layout_show);
                final LinearLayout progresLyt = findViewById(R.id.lyt_progress);
                final LinearLayout activity_main = findViewById(R.id.activity_main);
                progresLyt.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                activity_main.setVisibility(View.VISIBLE);
                // Clearing ready makes the next fetchWeather call ask for permission again.
                AppState.setReady(false);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on each return to the activity. With no connection it opens the
        // no-internet screen. Otherwise it restarts GPS updates when permission is already
        // granted, apart from the consent flow.
        if(!isConnected()){
            showNoInternet();
        }else{
            if (hasLocationPermission()) {
                startLocationUpdates();
            }
      }
    }


    @Override
    protected void onStart() {
        isStarted = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isStarted = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops GPS updates, so the listener no longer holds this activity.
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        // Removing the listener before super.onDestroy means no GPS update can reach this activity
        // after it is destroyed.
        super.onDestroy();
    }
}
