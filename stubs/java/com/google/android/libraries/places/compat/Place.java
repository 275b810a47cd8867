/*
 * Local stand-in for the Places compatibility library (com.google.android.libraries.places.compat),
 * which no package registry serves. A chosen place is only its coordinates.
 */
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
