/*
 * Checks the offline path. With no active network, launching the index screen starts
 * NoItemInternet. That screen's retry shows a progress bar for about a second, then either goes
 * back to the no-connection layout while still offline or finishes once the network has returned.
 */
package com.weather.liveweatherforecast;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoItemInternetTest {

    @Test
    public void offlineOpensTheNoInternetScreenWhoseRetryWaitsForTheNetwork() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The default network is saved so the second half of the test can put the same network
        // back.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(NoItemInternet.class.getName(), started.getComponent().getClassName());

        NoItemInternet screen = Robolectric.buildActivity(NoItemInternet.class, started).setup().get();
        screen.findViewById(R.id.bt_retry).performClick();
        // Right after the tap the progress shows and the no-connection layout is hidden.
        assertEquals(VISIBLE, screen.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(GONE, screen.findViewById(R.id.lyt_no_connection).getVisibility());
        // Idling 1000 ms lets the retry check run. While still offline the screen must go back to
        // its no-connection layout and stay open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(VISIBLE, screen.findViewById(R.id.lyt_no_connection).getVisibility());
        assertFalse(screen.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        screen.findViewById(R.id.bt_retry).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // With the network back, the same retry must finish the screen so the app can carry on.
        assertTrue(screen.isFinishing());
    }
}
