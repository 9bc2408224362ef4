// The README's start command runs this under Robolectric, the app's host here: Robolectric creates
// App and IndexActivity from the manifest; this example starts the forecast server stand-in, answers
// for the user and the device (consent form, location permission, a tap on locate, one GPS fix at
// -Dlatitude / -Dlongitude) and prints what the screen then shows.
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weather.liveweatherforecast.IndexActivity;
import com.weather.liveweatherforecast.R;

import forecastserver.ForecastServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The server has to be up before the app asks for a forecast. Stopping it in the finally
        // block frees port 443 for the next run even when a step throws.
        ForecastServer server = ForecastServer.start();
        try {
            IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
            // getLatestDialog gives null when no dialog was shown, and instanceof is false for
            // null. So the negative button is pressed only when a consent form actually appeared.
            Dialog consentForm = ShadowDialog.getLatestDialog();
            if (consentForm instanceof AlertDialog) {
                ((AlertDialog) consentForm).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            // No ad loads here: the app shows its content after its last check at 7 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

            // Locate makes the app ask for the location permissions, and the shadow records that
            // request. Granting it lets later permission checks pass. Robolectric does not send
            // the result callback itself, so the callback is called here by hand, with 0
            // (PERMISSION_GRANTED) for each of the two entries.
            activity.findViewById(R.id.locate).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Without -Dlatitude or -Dlongitude the fix is the point listed for Paris in
            // ForecastServer, so that place is what gets printed.
            fix.setLatitude(Double.parseDouble(System.getProperty("latitude", "48.8566")));
            fix.setLongitude(Double.parseDouble(System.getProperty("longitude", "2.3522")));
            // simulateLocation passes the fix to the listeners the app registered for the GPS
            // provider.
            shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
            View results = activity.findViewById(R.id.layout_show);
            // The forecast arrives on a background thread. Each round sleeps 50 ms of real time
            // for it, then runs the main looper 500 ms ahead. After 200 rounds, about 10 s real,
            // the loop gives up and the printout shows whatever the views hold.
            for (int i = 0; i < 200 && results.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }

            StringBuilder days = new StringBuilder();
            // Each row pairs a day label with that day's temperature view, for the five days that
            // follow.
            int[][] dayViews = {{R.id.tv_day_1, R.id.tv_temp_1}, {R.id.tv_day_2, R.id.tv_temp_2},
                    {R.id.tv_day_3, R.id.tv_temp_3}, {R.id.tv_day_4, R.id.tv_temp_4}, {R.id.tv_day_5, R.id.tv_temp_5}};
            for (int[] day : dayViews) {
                days.append("  ").append(text(activity, day[0])).append(' ').append(text(activity, day[1]));
            }
            System.out.println("\nPlace:       " + text(activity, R.id.tv_addres)
                    + "\nTemperature: " + text(activity, R.id.tv_temp)
                    + "\nWeather:     " + text(activity, R.id.tv_description)
                    + "\nPressure:    " + text(activity, R.id.tv_pressure)
                    + "\nHumidity:    " + text(activity, R.id.tv_humidity)
                    + "\nWind:        " + text(activity, R.id.tv_wind)
                    + "\nSun:         " + text(activity, R.id.tv_sunrise) + ", " + text(activity, R.id.tv_sunset)
                    + "\nNext days:  " + days + "\n");
        } finally {
            server.stop();
        }
    }

    /**
     * The id must name a TextView: another view type throws ClassCastException, and an id the
     * layout lacks throws NullPointerException.
     */
    private static String text(IndexActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
