/*
 * Formatting helpers for forecast data. They turn epoch-second timestamps into a three-letter
 * weekday or an HH:mm clock time, and map two-digit icon codes with a d or n suffix to drawables
 * in a large and a small set. Both time methods multiply by 1000 to get milliseconds and read the
 * result in the device's default time zone. The two icon methods use the same code groups with
 * parallel drawables.
 */
package com.weather.liveweatherforecast.utils;

import android.app.Application;
import android.widget.ImageView;

import com.weather.liveweatherforecast.R;

import java.util.Calendar;
import java.util.Date;

public class WeatherHelper extends Application {

    /**
     * Calendar numbers the days from 1 = Sunday to 7 = Saturday, so every case is covered for any
     * non-null dt. For example, dt 0 falls on a Thursday in UTC and gives THU, but on a device at
     * UTC-5 it is still Wednesday and gives WED. A null dt throws on unboxing.
     */
    public String getDayName(Long dt) {
        Date date = new Date(dt.longValue() * 1000);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        String dayName = null;
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                dayName = "SUN";
                break;
            case 2:
                dayName = "MON";
                break;
            case 3:
                dayName = "TUE";
                break;
            case 4:
                dayName = "WED";
                break;
            case 5:
                dayName = "THU";
                break;
            case 6:
                dayName = "FRI";
                break;
            case 7:
                dayName = "SAT";
                break;
        }
        return dayName;
    }

    /**
     * Day (d) and night (n) variants share one drawable, and codes 03 and 04 both map to w_cloud.
     * Any code not listed falls back to w_fewcloud. iconCode must be non-null, since equals is
     * called on it.
     */
    public void setWeatherIcon(String iconCode, ImageView weatherIcon) {
        if (iconCode.equals("01d") || iconCode.equals("01n")) {
            weatherIcon.setBackgroundResource(R.drawable.w_clear);
        } else if (iconCode.equals("02d") || iconCode.equals("02n")) {
            weatherIcon.setBackgroundResource(R.drawable.w_fewcloud);
        } else if (iconCode.equals("03d") || iconCode.equals("03n") || iconCode.equals("04d") || iconCode.equals("04n")) {
            weatherIcon.setBackgroundResource(R.drawable.w_cloud);
        } else if (iconCode.equals("09d") || iconCode.equals("09n")) {
            weatherIcon.setBackgroundResource(R.drawable.w_shower);
        } else if (iconCode.equals("10d") || iconCode.equals("10n")) {
            weatherIcon.setBackgroundResource(R.drawable.w_rain);
        } else if (iconCode.equals("11d") || iconCode.equals("11n")) {
            weatherIcon.setBackgroundResource(R.drawable.w_thunderstorm);
        } else if (iconCode.equals("13d") || iconCode.equals("13n")) {
            weatherIcon.setBackgroundResource(R.drawable.w_snow);
        } else if (iconCode.equals("50d") || iconCode.equals("50n")) {
            weatherIcon.setBackgroundResource(R.drawable.w_mist);
        } else {
            weatherIcon.setBackgroundResource(R.drawable.w_fewcloud);
        }
    }

    /**
     * Pads each part to two digits by prefixing 0 when it has only one digit. Hours come from
     * Date.getHours in 24-hour form. For example, 9:05 local time gives hours "9" and minutes "5",
     * padded to "09:05"; dt 0 on a UTC device gives "00:00".
     */
    public String formatTime(Long dt) {
        Date date = new Date(dt.longValue() * 1000);
        String hours = "" + date.getHours();
        String minutes = "" + date.getMinutes();
        if (hours.length() == 1) {
            hours = "0" + date.getHours();
        }
        if (minutes.length() == 1) {
            minutes = "0" + date.getMinutes();
        }
        return hours + ":" + minutes;
    }

    /**
     * Uses the same code grouping and the same fallback as setWeatherIcon, with w_small_fewcloud
     * as the fallback here, applied to the small drawables.
     */
    public void setSmallWeatherIcon(String iconCode, ImageView weatherIcon) {
        if (iconCode.equals("01d") || iconCode.equals("01n")) {
            weatherIcon.setBackgroundResource(R.drawable.w_small_clear);
        } else if (iconCode.equals("02d") || iconCode.equals("02n")) {
            weatherIcon.setBackgroundResource(R.drawable.w_small_fewcloud);
        } else if (iconCode.equals("03d") || iconCode.equals("03n") || iconCode.equals("04d") || iconCode.equals("04n")) {
            weatherIcon.setBackgroundResource(R.drawable.w_small_cloud);
        } else if (iconCode.equals("09d") || iconCode.equals("09n")) {
            weatherIcon.setBackgroundResource(R.drawable.w_small_shower);
        } else if (iconCode.equals("10d") || iconCode.equals("10n")) {
            weatherIcon.setBackgroundResource(R.drawable.w_small_rain);
        } else if (iconCode.equals("11d") || iconCode.equals("11n")) {
            weatherIcon.setBackgroundResource(R.drawable.w_small_thunderstorm);
        } else if (iconCode.equals("13d") || iconCode.equals("13n")) {
            weatherIcon.setBackgroundResource(R.drawable.w_small_snow);
        } else if (iconCode.equals("50d") || iconCode.equals("50n")) {
            weatherIcon.setBackgroundResource(R.drawable.w_small_mist);
        } else {
            weatherIcon.setBackgroundResource(R.drawable.w_small_fewcloud);
        }
    }
}
