/*
 * Builds display text with DecimalFormat, which uses the default locale, so under German settings
 * 56.5 prints as "56,5".
 */
package com.weather.liveweatherforecast.utils;

import java.text.DecimalFormat;

public class NumberFormatter {

    /**
     * At most two decimals and no trailing zeros: 1013.0 gives "1013", 56.5 gives "56.5" and
     * 3.14159 gives "3.14".
     */
    public static String format(Double value) {
        return new DecimalFormat("0.##").format(value);
    }
}
