/*
 * Mutable pair of latitude and longitude, held as boxed Doubles so either value may be null.
 */
package com.weather.liveweatherforecast;

public class Coordinates {

    private Double latitude;
    private Double longitude;

    /**
     * Takes longitude first and latitude second, the reverse of the field order.
     */
    public Coordinates(Double longitude, Double latitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
