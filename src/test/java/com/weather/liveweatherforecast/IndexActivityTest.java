/*
 * Drives IndexActivity under Robolectric through the launch with its consent and ad checks,
 * locating and searching, showing the forecast, error dialogs, drawer items, the rate prompt and
 * the back key. Most tests first reach the content with showContent, which runs the main looper 8
 * s ahead. Paths that fetch a forecast start ForecastServer and poll with waitFor, because the
 * fetch runs off the main thread. Dialog checks compare ShadowDialog.getLatestDialog before and
 * after an action to tell a new dialog from an old one. AppState holds static values, so they are
 * cleared before every test.
 */
package com.weather.liveweatherforecast;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentStatus;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.material.navigation.NavigationView;
import com.weather.liveweatherforecast.utils.AppState;
import com.weather.liveweatherforecast.utils.NetworkFetcher;
import com.sun.net.httpserver.HttpServer;

import forecastserver.ForecastServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    /**
     * Static fields of app classes outlive a single test in Robolectric's shared sandbox. Without
     * this reset, a location or ready flag left by one test would leak into the next.
     */
    @Before
    public void clearProcessState() {
        AppState.setLocation(null);
        AppState.setReady(false);
    }

    @Test
    public void startReportsTheScreenColoursTheBarAndShowsTheProgress() {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // ShadowLog keeps the app's Log calls, so the launch can be checked for its screen hit
        // under the Tracker tag.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("screen hit Index")));
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
        // Just after setup the progress layout is shown and the main content stays hidden until
        // the consent and ad checks finish.
        assertEquals(VISIBLE, activity.findViewById(R.id.lyt_progress).getVisibility());
        assertEquals(GONE, activity.findViewById(R.id.activity_main).getVisibility());
    }

    @Test
    public void outsideTheEeaConsentIsHiddenAndTheAdIsPolledUntilSevenSeconds() {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Under the default locale the consent drawer item is hidden and the status is
        // PERSONALIZED without any form.
        assertFalse(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_consent).isVisible());
        assertEquals(ConsentStatus.PERSONALIZED, activity.consentStatus);
        // Timing check on the 7 s limit: at 6900 ms the content is still hidden. Another 600 ms
        // brings the clock to 7500 ms, past the last ad check, and the content appears.
        idle(6900);
        assertEquals(GONE, activity.findViewById(R.id.activity_main).getVisibility());
        idle(600);
        assertEquals(VISIBLE, activity.findViewById(R.id.activity_main).getVisibility());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEeaTheConsentFormChoiceIsKeptForTheNextLaunchUntilReset() {
        IndexActivity first = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Dialog form = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs the callbacks the button click posted, so the chosen status is recorded
        // before it is read.
        idle(0);
        assertEquals(ConsentStatus.PERSONALIZED, first.consentStatus);

        // The second launch must not open another form: the latest dialog is still the first one
        // and the stored status is reused.
        IndexActivity second = showContent();
        assertSame(form, ShadowDialog.getLatestDialog());
        assertEquals(ConsentStatus.PERSONALIZED, second.consentStatus);

        ((NavigationView) second.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_consent, 0);
        // After the drawer's consent item above, a new launch must open a fresh AlertDialog form
        // instead of reusing the stored choice.
        Robolectric.buildActivity(IndexActivity.class).setup();
        assertNotSame(form, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
    }

    @Test
    public void offlineTheConsentUpdateFailsAndTheContentShowsWithoutAnAd() {
        // With no active network ConnectivityChecker reports offline, so neither the consent
        // update nor an ad can load.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // 500 ms is far below the 7 s ad limit. A failed consent update must show the content at
        // once and leave the status null.
        idle(500);
        assertEquals(VISIBLE, activity.findViewById(R.id.activity_main).getVisibility());
        assertNull(activity.consentStatus);
    }

    @Test
    public void contentSetsUpTheToolbarCountsTheLaunchAndWiresLocate() {
        IndexActivity activity = showContent();
        assertEquals("Live Weather Forecast", activity.getSupportActionBar().getTitle());
        assertTrue(activity.toolbar.getNavigationIcon() != null);
        assertEquals(GONE, activity.findViewById(R.id.lyt_progress).getVisibility());
        // The launch counter in the default shared preferences starts at 0 and must read 1 once
        // the content has shown.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("total_connect", 0));

        activity.findViewById(R.id.locate).performClick();
        assertEquals(VISIBLE, activity.findViewById(R.id.lyt_progress).getVisibility());
        assertEquals("Finding your location…", text(activity, R.id.loading_text));
        // The location request is expected to use request code 34. The denial test answers with
        // that same code.
        assertEquals(34, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aGpsFixFillsTheScreenWithTheForecastForThoseCoordinates() throws Exception {
        ForecastServer server = ForecastServer.start();
        try {
            IndexActivity activity = showContent();
            // ForecastServer names the nearest place it knows, so 48.85, 2.35 gives Paris.
            locate(activity, 48.85, 2.35);
            waitFor(() -> activity.findViewById(R.id.layout_show).getVisibility() == VISIBLE);
            assertEquals("Paris, France", text(activity, R.id.tv_addres));
            assertTrue(text(activity, R.id.tv_temp).matches("-?\\d+ °C"));
            // These patterns follow NumberFormatter: at most two decimals and no trailing zero. So
            // 1013 and 1013.05 match, but 1013.50 fails because the last digit must be 1 to 9.
            assertTrue(text(activity, R.id.tv_pressure).matches("\\d{3,4}(\\.\\d?[1-9])? hpa"));
            assertTrue(text(activity, R.id.tv_humidity).matches("\\d+(\\.\\d?[1-9])? %"));
            assertTrue(text(activity, R.id.tv_wind).matches("\\d+(\\.\\d?[1-9])? m/s"));
            // The description must be upper case, for example "clear sky" shown as "CLEAR SKY".
            assertTrue(text(activity, R.id.tv_description).matches("[A-Z ]+"));
            assertTrue(text(activity, R.id.tv_sunrise).matches("\\d\\d:\\d\\d sunrise"));
            assertTrue(text(activity, R.id.tv_sunset).matches("\\d\\d:\\d\\d sunset"));
            String days = "";
            for (int id : new int[]{R.id.tv_day_1, R.id.tv_day_2, R.id.tv_day_3, R.id.tv_day_4, R.id.tv_day_5}) {
                days += text(activity, id) + " ";
            }
            // The five labels must be consecutive weekdays. Writing the week out twice lets a run
            // that wraps, such as FRI SAT SUN MON TUE, still be found as one substring.
            assertTrue(("SUN MON TUE WED THU FRI SAT SUN MON TUE WED THU ").contains(days));
            assertTrue(text(activity, R.id.tv_temp_5).matches("-?\\d+ °C"));
            // Icon views are only checked for having some background drawable.
            assertTrue(activity.findViewById(R.id.img_small_5).getBackground() != null);
            assertTrue(activity.findViewById(R.id.img_weather).getBackground() != null);
        } finally {
            server.stop();
        }
    }

    @Test
    public void withThePermissionAlreadyGrantedTheFirstFixLoadsTheForecast() throws Exception {
        // The permission is granted before launch, and locate is never tapped. The app must still
        // start listening for GPS by itself and load the forecast from the first fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS);
        ForecastServer server = ForecastServer.start();
        try {
            IndexActivity activity = showContent();
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(48.85);
            fix.setLongitude(2.35);
            shadowOf(locationManager()).simulateLocation(fix);
            waitFor(() -> activity.findViewById(R.id.layout_show).getVisibility() == VISIBLE);
            assertEquals("Paris, France", text(activity, R.id.tv_addres));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aDeniedPermissionShowsTheMainLayoutAndIsAskedAgain() {
        IndexActivity activity = showContent();
        activity.findViewById(R.id.locate).performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // Both permissions come back denied. The progress must close and the main layout come
        // back.
        activity.onRequestPermissionsResult(34, first.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(GONE, activity.findViewById(R.id.lyt_progress).getVisibility());
        assertEquals(VISIBLE, activity.findViewById(R.id.activity_main).getVisibility());
        activity.findViewById(R.id.locate).performClick();
        // The second tap must record a new request object, so a denial does not stop the app from
        // asking again.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void gpsTurnedOffShowsTheHintAndTurnedOnLoadsAgainWithOneListenerUntilDestroyed() {
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        // Runs past the 7 s content delay. The controller is kept so that destroy() can be tested
        // at the end.
        idle(8000);
        IndexActivity activity = controller.get();
        shadowOf(activity.getApplication()).grantPermissions(ACCESS);
        activity.findViewById(R.id.locate).performClick();
        // With the GPS provider switched off while a fix is awaited, the loading text must turn
        // into the hint. Switching it on must bring back the loading text.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle(100);
        assertEquals("Please turn on GPS", text(activity, R.id.loading_text));
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle(100);
        assertEquals("Loading…", text(activity, R.id.loading_text));
        activity.findViewById(R.id.locate).performClick();
        // Tapping locate a second time must not add a listener: exactly one GPS listener is
        // registered, and destroy() must remove it.
        assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        controller.destroy();
        assertEquals(0, shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void aSearchedPlaceFillsTheScreenForThatPlace() throws Exception {
        ForecastServer server = ForecastServer.start();
        try {
            IndexActivity activity = showContent();
            search(activity, "montr");
            waitFor(() -> activity.findViewById(R.id.layout_show).getVisibility() == VISIBLE);
            // tv_depart holds the chosen place and tv_addres the address from the forecast answer.
            // Both must keep the accented é.
            assertEquals("Montréal, Canada", text(activity, R.id.tv_depart));
            assertEquals("Montréal, Canada", text(activity, R.id.tv_addres));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPlaceThatMatchesNothingShowsTheErrorSnackbar() {
        IndexActivity activity = showContent();
        search(activity, "atlantis");
        // A query with no match must show a snackbar that quotes the query.
        idle(100);
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(snackbar.getText().toString().contains("No place matches \"atlantis\""));
    }

    @Test
    public void anUnreachableServerShowsTheNetworkDialogWithCancelAndTryAgain() throws Exception {
        IndexActivity activity = showContent();
        // No server is running yet, so the fetch for these coordinates fails and the network
        // dialog must appear.
        locate(activity, 51.5, -0.12);
        AlertDialog dialog = waitForDialog();
        assertEquals("Our servers are unreachable. Please check your connection and try again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cancel must close the dialog, hide the progress and bring back the main layout.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(GONE, activity.findViewById(R.id.lyt_progress).getVisibility());
        assertEquals(VISIBLE, activity.findViewById(R.id.activity_main).getVisibility());

        locate(activity, 51.5, -0.12);
        AlertDialog again = waitForDialog();
        // A second failure must build a new dialog rather than show the old one again.
        assertNotSame(dialog, again);
        // The server is started before Try again, so the retried fetch for the same coordinates
        // can succeed.
        ForecastServer server = ForecastServer.start();
        try {
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> activity.findViewById(R.id.layout_show).getVisibility() == VISIBLE);
            assertEquals("London, United Kingdom", text(activity, R.id.tv_addres));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aServerThatKeepsFailingIsAskedFourTimes() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back through getAddress(). Every request
        // gets 503 with a length of -1, meaning no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        try {
            // fetch must end by throwing, with the status code as the message of the cause.
            // Reaching the next line fails the test.
            NetworkFetcher.fetch("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            fail();
        } catch (Exception expected) {
            assertEquals("503", expected.getCause().getMessage());
        } finally {
            server.stop(0);
        }
        // Four requests in all: the first one and three retries.
        assertEquals(4, requests.get());
    }

    @Test
    public void aBadNumberOrAMissingKeyInTheAnswerShowsTheNetworkDialog() {
        IndexActivity activity = showContent();
        // WeatherTask is an inner class, so it is built on the activity. Calling onPostExecute
        // directly feeds it JSON without the network. Here day0 holds a word where a number is
        // expected, which must end in the network dialog rather than a crash.
        activity.new WeatherTask(new Coordinates(2.35, 48.85), activity).onPostExecute("{\"content\":{\"address\":\"Paris\","
                + "\"temperature\":5,\"pressure\":1013,\"humidity\":50,\"windspeed\":3,\"icon\":\"01d\","
                + "\"description\":\"clear sky\",\"sunset\":1765900000,\"sunrise\":1765870000,\"day0\":\"warm\"}}");
        Dialog badNumber = ShadowDialog.getLatestDialog();
        assertTrue(badNumber.isShowing());
        assertTrue(badNumber instanceof AlertDialog);
        // An empty content object lacks every key, and it too must open a new network dialog.
        activity.new WeatherTask(new Coordinates(2.35, 48.85), activity).onPostExecute("{\"content\":{}}");
        assertNotSame(badNumber, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void drawerItemsOpenThePolicyTheStoreOtherAppsAndTheSupportDialog() {
        IndexActivity activity = showContent();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Each drawer item must start a view intent whose data URI is checked. nav_quit opens the
        // support dialog, recognised by its bt_close button.
        navigation.getMenu().performIdentifierAction(R.id.nav_policy, 0);
        assertEquals("http://samplestudio.example/privacy_policy?app=Live Weather Forecast", nextStartedUri(activity));
        navigation.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market://details?id=com.weather.liveweatherforecast", nextStartedUri(activity));
        navigation.getMenu().performIdentifierAction(R.id.nav_others, 0);
        assertEquals("https://play.google.com/store/apps/developer?id=SampleStudio", nextStartedUri(activity));
        navigation.getMenu().performIdentifierAction(R.id.nav_quit, 0);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_close) != null);

        // With checkActivities(true), starting an intent that nothing resolves throws. rateApp's
        // store link therefore fails, and the web page, which the fake browser entry resolves,
        // must be the intent started instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.weather.liveweatherforecast"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.rateApp();
        assertEquals(web.getData().toString(), nextStartedUri(activity));
    }

    @Test
    public void theSupportDialogOffersOtherAppsRatesAndCloses() {
        IndexActivity activity = showContent();
        Dialog dialog = supportDialog(activity);
        // Each supportDialog call opens a new dialog. trad4 must open another app's store page and
        // close the dialog. bt_rate must open this app's page, and bt_close must finish the
        // activity.
        assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().startsWith("Thank you for using this app!"));
        assertEquals(VISIBLE, dialog.findViewById(R.id.other_action).getVisibility());
        dialog.findViewById(R.id.trad4).performClick();
        assertEquals("market://details?id=com.samplestudio.radio", nextStartedUri(activity));
        assertFalse(dialog.isShowing());
        supportDialog(activity).findViewById(R.id.bt_rate).performClick();
        assertEquals("market://details?id=com.weather.liveweatherforecast", nextStartedUri(activity));
        supportDialog(activity).findViewById(R.id.bt_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRateDialogShowsOnTheThirdLaunchOnly() {
        // A stored count of 2 makes this launch the third. The rate prompt must show and the count
        // become 3.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("total_connect", 2).commit();
        IndexActivity third = showContent();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) rate.findViewById(android.R.id.message)).getText().toString().startsWith("Do you enjoy this app?"));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(third).getInt("total_connect", 0));
        // The fourth launch must show no new dialog and leave the count at 3.
        IndexActivity fourth = showContent();
        assertSame(rate, ShadowDialog.getLatestDialog());
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(fourth).getInt("total_connect", 0));
    }

    @Test
    public void backShowsAToastAndASecondPressWithinTwoSecondsTheSupportDialog() throws Exception {
        IndexActivity activity = showContent();
        activity.onBackPressed();
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        // Waits 2.1 s of real time, past the 2 s window, so the next press counts as a first press
        // again and shows the toast.
        Thread.sleep(2100);
        // Clearing the toasts makes sure the next assertion sees a toast from the new press, not
        // the earlier one.
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        Dialog before = ShadowDialog.getLatestDialog();
        // This press falls inside the window, so it must open the support dialog.
        activity.onBackPressed();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_close) != null);
    }

    /**
     * Coarse and fine location, granted up front in tests that skip the permission request.
     */
    private static final String[] ACCESS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Launches the screen and waits out the consent and ad path: no ad loads here, so the content
     * shows after the last check at 7 s.
     */
    private static IndexActivity showContent() {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        idle(8000);
        return activity;
    }

    /**
     * Taps locate, answers the permission request with a grant and gives the GPS a fix.
     */
    private static void locate(IndexActivity activity, double latitude, double longitude) {
        activity.findViewById(R.id.locate).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // When the permission is already held, no request may have been made and request can be
        // null. So it is read only in this branch, and the fix is delivered either way.
        if (!activity.hasLocationPermission()) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(locationManager()).simulateLocation(fix);
    }

    /**
     * Taps the place field, types the text into the search it opens and hands its result back.
     */
    private static void search(IndexActivity activity, String text) {
        activity.findViewById(R.id.tv_depart).performClick();
        // The search is expected to start for result with request code 500.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(500, started.requestCode);
        // The search screen is built from the intent the app started. Its content's first child is
        // taken to hold a text field and a button, which the test types into and clicks.
        AutocompleteActivity search = Robolectric.buildActivity(AutocompleteActivity.class, started.intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) layout.getChildAt(0)).setText(text);
        layout.getChildAt(1).performClick();
        // Returns the search screen's result code and intent to the app, as the system would after
        // that screen finishes.
        shadowOf(activity).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    private static Dialog supportDialog(IndexActivity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_quit, 0);
        return ShadowDialog.getLatestDialog();
    }

    private static AlertDialog waitForDialog() throws InterruptedException {
        // The dialog seen before the wait is remembered, so only a new AlertDialog ends it. An old
        // dialog shown again would not.
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The forecast is fetched on a background thread: lets it finish and the main thread run.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms of real sleep plus 500 ms of looper time, about 10 s real
        // and 100 s simulated. The final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(500);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long millis) {
        // Runs every main-looper task due within the span and moves the simulated clock on.
        // idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String nextStartedUri(Activity activity) {
        // Takes the next started intent off the queue. If nothing was started it is null and this
        // throws NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getData().toString();
    }

    private static LocationManager locationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    private static ConnectivityManager connectivity() {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }
}
