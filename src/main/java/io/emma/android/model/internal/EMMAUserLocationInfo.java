/*
 * Mutable holder of a Location and three place strings that nothing ties together, so setting a
 * new location keeps the old city, state and country until their setters run again.
 */
package io.emma.android.model.internal;

import android.location.Location;

/**
 * Last known location and, once reverse geocoded, its city, state and country.
 */
public class EMMAUserLocationInfo {

    /**
     * Kept by reference, so later changes to the passed Location show through getLocation.
     */
    private Location location;
    private String city;
    private String state;
    private String country;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
