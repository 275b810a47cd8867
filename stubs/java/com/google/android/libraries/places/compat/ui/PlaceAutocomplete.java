/*
 * Local stand-in for the Places compatibility library (com.google.android.libraries.places.compat),
 * which no package registry serves. The "autocomplete" is PlaceAutocompleteActivity, where the user
 * types the coordinates of the place; there is no place search behind it.
 */
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = 2;

    static final String EXTRA_LATITUDE = "places.compat.LATITUDE";
    static final String EXTRA_LONGITUDE = "places.compat.LONGITUDE";
    static final String EXTRA_STATUS = "places.compat.STATUS";
    static final String EXTRA_COUNTRY = "places.compat.COUNTRY";

    public static Place getPlace(Context context, Intent intent) {
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0),
                intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return () -> latLng;
    }

    public static Status getStatus(Context context, Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {
        private AutocompleteFilter filter;

        /** Both modes open the same screen. */
        public IntentBuilder(int mode) {
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        /** Google Play services are not needed here, so neither exception is thrown. */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(activity, PlaceAutocompleteActivity.class);
            if (filter != null) {
                intent.putExtra(EXTRA_COUNTRY, filter.getCountry());
            }
            return intent;
        }
    }
}
