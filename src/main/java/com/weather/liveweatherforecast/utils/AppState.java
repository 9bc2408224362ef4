/*
 * Process-wide static holder for the current location and a ready flag. location starts null and
 * ready starts false, and neither lasts beyond the process.
 */
package com.weather.liveweatherforecast.utils;

import com.weather.liveweatherforecast.Coordinates;

public class AppState {

    private static Coordinates location;
    private static boolean ready;

    public static Coordinates getLocation() {
        return location;
    }

    public static void setLocation(Coordinates location) {
        AppState.location = location;
    }

    public static void setReady(boolean ready) {
        AppState.ready = ready;
    }

    public static boolean isReady() {
        return ready;
    }
}
