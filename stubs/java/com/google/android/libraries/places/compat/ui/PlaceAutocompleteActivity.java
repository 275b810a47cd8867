/*
 * Local stand-in for the Places compatibility library (com.google.android.libraries.places.compat),
 * which no package registry serves. Instead of a place search, the user types "latitude,longitude";
 * the point is returned with RESULT_OK, unreadable input with PlaceAutocomplete.RESULT_ERROR and a
 * Status. The view is built in code because this library has no resources of its own.
 */
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class PlaceAutocompleteActivity extends Activity {

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String country = getIntent().getStringExtra(PlaceAutocomplete.EXTRA_COUNTRY);
        setTitle(country != null ? "Buscar ubicación (" + country + ")" : "Buscar ubicación");

        input = new EditText(this);
        input.setHint("Latitud,Longitud (p. ej. 40.4168,-3.7038)");
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(true);
        Button accept = new Button(this);
        accept.setText("Aceptar");
        accept.setOnClickListener(v -> confirm());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(input);
        layout.addView(accept);
        setContentView(layout);
    }

    private void confirm() {
        String text = input.getText().toString().trim();
        String[] parts = text.split(",");
        Intent result = new Intent();
        try {
            if (parts.length != 2) {
                throw new NumberFormatException(text);
            }
            double latitude = Double.parseDouble(parts[0].trim());
            double longitude = Double.parseDouble(parts[1].trim());
            if (!(Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180)) {
                throw new NumberFormatException(text);
            }
            // Only the latitude and longitude go into the result, so the Place read from it has no
            // name, address or id, unlike the Places library, whose autocomplete result describes
            // a whole place.
            result.putExtra(PlaceAutocomplete.EXTRA_LATITUDE, latitude);
            result.putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, longitude);
            setResult(RESULT_OK, result);
        } catch (NumberFormatException e) {
            result.putExtra(PlaceAutocomplete.EXTRA_STATUS,
                    new Status(CommonStatusCodes.ERROR, "Coordenadas no válidas: " + text));
            setResult(PlaceAutocomplete.RESULT_ERROR, result);
        }
        finish();
    }
}
