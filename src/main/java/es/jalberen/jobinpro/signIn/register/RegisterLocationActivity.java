/*
 * Lets the user pick one point during sign-up and save it. onCreate asks for fine location on API
 * 23+ and loads the map asynchronously, then onMapReady either starts a fused-location client or
 * shows a fixed wide view when device location is off. Every source of a point (a map tap, the
 * my-location button, the first fused fix or a Places result) writes the shared latlng field and
 * then calls setMapPosition to redraw the marker, the circle and the address. The save button
 * reads latlng and hands it to setLocationToJober. The flags startGoogle and startSaving keep a
 * second tap from reopening the search or starting a second save.
 */
package es.jalberen.jobinpro.signIn.register;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.resources.MapsAPI;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.tracking.Hubspot;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

/**
 * Registration step that stores the user's chosen point as "Location" on the Parse user. The point
 * comes from a map tap, the device's fused location, or a Places search. After a successful save,
 * the flow moves on to RegisterVerticalsActivity (see onLocationSaved).
 */
public class RegisterLocationActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{


    //Constantes
    private static final String TAG = "RegisterLocation";
    //Context
    private Context mContext = RegisterLocationActivity.this;

    /**
     * Stays null until onMapReady runs; setMapPosition checks for null and shows an error toast
     * instead of drawing.
     */
    private GoogleMap mMap;
    /**
     * The single chosen point, shared by every input path; the latest writer wins, and the save
     * button refuses to save while it is still null.
     */
    private LatLng latlng;
    /**
     * Built only from onMapReady (location on and permission granted) or from the permission
     * result; onDestroy removes updates and disconnects it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last fused fix, set only in onLocationChanged; while it is null the my-location button falls
     * back to a fixed coordinate.
     */
    private Location mLastLocation;

    /**
     * True while the Places search screen is open; onActivityResult clears it for request 1500
     * whatever the result code.
     */
    private boolean startGoogle = false;
    /**
     * Set by the save button and cleared in the save callback, or at once when no point has been
     * chosen, so a failed save can be retried.
     */
    private boolean startSaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_location);
        //Buttons
        RelativeLayout btBack = (RelativeLayout) findViewById(R.id.btBack);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvSubTitle = (TextView) findViewById(R.id.tvSubTitle);
        LinearLayout btFind = (LinearLayout) findViewById(R.id.btFind);
        TextView tvLocation1 = (TextView) findViewById(R.id.tvLocation1);
        Button btLocation = (Button) findViewById(R.id.btLocation);
        // Fonts
        btLocation.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf"));
        Typeface HurmeRegular = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubTitle.setTypeface(HurmeRegular);
        tvLocation1.setTypeface(HurmeRegular);
        tvTitle.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf"));

        //Check permission
        if (Build.VERSION.SDK_INT >= 23) {
            // The permission answer can arrive before or after onMapReady, so
            // onRequestPermissionsResult handles both orders.
            checkLocationPermission();
        }
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapLocation);
        // onMapReady is called later, so mMap is null for any code that runs between here and that
        // callback.
        mapFragment.getMapAsync(this);
        //Buttons
        btFind.setOnClickListener(new managementButtons());
        btLocation.setOnClickListener(new managementButtons());
        btBack.setOnClickListener(new managementButtons());

    }

    /**
     * Save location in Parse
     */
    private void setLocationToJober(){
        // Not cancelable, so the user cannot tap again until the save callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ParseUser currentUser = ParseUser.getCurrentUser();
        // latlng is non-null here because the btLocation handler only calls this method after
        // checking it.
        ParseGeoPoint SavedParseGeoPoint = new ParseGeoPoint(latlng.latitude, latlng.longitude);
        currentUser.put("Location", SavedParseGeoPoint);
        // The GeoPoint is only set on the in-memory user until this background save succeeds.
        currentUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null){
                    // On success the Hubspot update runs before onLocationSaved, which may finish
                    // the activity; the dialog is still dismissed below.
                    Hubspot.updateUserInHubspot(false, true);
                    onLocationSaved();
                } else {
                    PopUp.showPromptCall(mContext, getString(R.string.error1),
                            getString(R.string.error2), null);
                    Log.e(TAG, "currentUser.saveInBackground: " + e.getMessage());
                }
                // Cleared on both success and failure, so after an error popup the user can press
                // save again.
                startSaving = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Registration goes on to the verticals step. ModifyLocationActivity, which changes the work
     * zone later, overrides this to return RESULT_OK instead.
     */
    protected void onLocationSaved() {
        // Logs the event with a "From" property of "Registro" to mark that the location was added
        // during registration.
        Mixpanel.trackMixpanel(mContext, "A\u00f1adir localizacion", "From", "Registro");
        //Intent
        Intent rverticals = new Intent(mContext, RegisterVerticalsActivity.class);
        startActivity(rverticals);
        // Finishing removes this screen, so pressing back in the verticals step does not return
        // here.
        finish();
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        //Obtain the ubication
        if (isLocationEnabled()) {
            //Check the permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On M and later the client is built only if permission is already granted;
                // otherwise onRequestPermissionsResult builds it once access is allowed.
                int hasLocationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                if (hasLocationPermission == PackageManager.PERMISSION_GRANTED) {
                    buildGoogleApiClient();
                    mMap.setMyLocationEnabled(true);
                }
            } else {
                // Below M, permissions are granted at install, so the client is built without a
                // check.
                buildGoogleApiClient();
                mMap.setMyLocationEnabled(true);
            }
        } else {
            mMap.setMyLocationEnabled(false);
            setMapPositionWithoutUbication();
        }
        // When user clicks on the map
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng mLatlng) {
                // A tap replaces any earlier point; passing true keeps the user's current zoom
                // instead of jumping to 12.
                latlng = mLatlng;
                setMapPosition(true);
            }
        });
        // When user clicks on the myLocationButton button
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                if (mLastLocation != null) {
                    latlng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                } else {
                    // Without a fix yet, the point falls back to the same fixed coordinate used by
                    // setMapPositionWithoutUbication.
                    latlng = new LatLng(40.4167754, -3.7037902);
                }
                setMapPosition(false);
                // Returning false lets the map also perform its default move to the device
                // location after our own camera update.
                return false;
            }
        });
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Connection is asynchronous; location updates are requested only once onConnected fires.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        if (mGoogleApiClient != null) {
            // Updates are removed only on a connected client; disconnect is called in either case.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    private boolean isLocationEnabled(){
        try {
            // Any mode other than off counts as enabled; if the setting cannot be read, the method
            // falls through and returns false.
            if (Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF) {
                return true;
            } else {
                return false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LocationRequest locationRequest = new LocationRequest();
        // Asks for a fix every second, but onLocationChanged removes updates after the first one,
        // so only one fix is ever used.
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // The permission is checked again because it may have been denied; without it no updates
        // arrive, and the point comes only from a tap, the button or a search.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix overwrites latlng, replacing any point the user tapped before the fix
        // arrived, and moves the camera to zoom 12.
        mLastLocation = location;
        latlng = new LatLng(location.getLatitude(), location.getLongitude());
        setMapPosition(false);
        //Stop location updates
        if (mGoogleApiClient != null) {
            // Stopping here keeps later fixes from pulling the camera and marker back every
            // second.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    public void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Both branches make the same request with code 100, which
                // onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        100);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        100);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant builds the client even if the system location mode is off;
                    // mGoogleApiClient is checked so a client built in onMapReady is not replaced.
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        // If the map is not ready yet, onMapReady enables the layer itself.
                        if (mMap != null) {
                            mMap.setMyLocationEnabled(true);
                        }
                    }

                } else {
                    // permission denied
                    Toast.makeText(this, "Permiso denegado", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Autocomplete Places Activity
     *
     */
    private void openAutocompleteActivity() {
        try {
            // Limits the search to country "ES" with type filter 1005.
            AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                    .setTypeFilter(1005)
                    .setCountry("ES")
                    .build();
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .setFilter(autocompleteFilter)
                    .build(this);
            // Request code 1500 is the one onActivityResult checks before reading a Place.
            startActivityForResult(intent, 1500);
        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play Services is either not installed or not up to date. Prompt
            // the user to correct the issue.
            GoogleApiAvailability.getInstance().getErrorDialog(this, e
                    .getConnectionStatusCode(), 0).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            String errorString = "Google Play Services is not available: " +
                    GoogleApiAvailability.getInstance().getErrorString(e.errorCode);
            Log.e(TAG, errorString);
            Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1500) {
            if (resultCode == RESULT_OK) {
                // Only a RESULT_OK reply carries a Place; its coordinates replace latlng and the
                // map moves there at zoom 12.
                Place place = PlaceAutocomplete.getPlace(this, data);
                latlng = new LatLng(place.getLatLng().latitude, place.getLatLng().longitude);
                setMapPosition(false);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                // An error only writes the status to the log; latlng and the map stay as they
                // were.
                Log.e(TAG, "Error: Status = " + status.toString());
            }
            // Cleared for OK, error and cancel alike, so the search button works again.
            startGoogle = false;
        }
    }

    /**
     * Redraws the whole selection from latlng; isCurrentZoom true keeps the camera's present zoom,
     * false uses zoom 12.
     */
    private void setMapPosition(boolean isCurrentZoom) {
        if (mMap != null) {
            // Clearing first means only one marker and one circle are ever on the map.
            mMap.clear();
            CameraPosition camPos;
            if (isCurrentZoom) {
                //Get the current zoom of the map
                camPos = new CameraPosition.Builder()
                        .target(latlng)
                        .zoom(mMap.getCameraPosition().zoom)
                        .build();
            } else {
                camPos = new CameraPosition.Builder()
                        .target(latlng)
                        .zoom(12)
                        .build();
            }
            //Add marker
            MarkerOptions marker = new MarkerOptions()
                    .position(latlng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pin));
            mMap.addMarker(marker);
            //Add circle
            mMap.addCircle(new CircleOptions()
                    .center(latlng)
                    .radius(3000)
                    .strokeColor(ContextCompat.getColor(mContext, R.color.colorJobin))
                    .strokeWidth(3)
                    .fillColor(ContextCompat.getColor(mContext, R.color.colorJobinAlpha)));

            //Add address
            LinearLayout contLocation = (LinearLayout) findViewById(R.id.contLocation);
            TextView tvLocation2 = (TextView) findViewById(R.id.tvLocation2);
            tvLocation2.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf"));
            contLocation.setVisibility(View.VISIBLE);
            // The address comes from MapsAPI for the same coordinates, and the container is made
            // visible the first time a point is set.
            tvLocation2.setText(MapsAPI.getCompleteAddressString(latlng.latitude, latlng.longitude, TAG));

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
        } else {
            // With no map yet, only a toast is shown, but latlng keeps the new value and can still
            // be saved.
            Toast.makeText(getApplicationContext(), getString(R.string.error1), Toast.LENGTH_LONG).show();
        }
    }

    private void setMapPositionWithoutUbication() {
        // Called only from onMapReady, so mMap is non-null here; no marker is drawn and latlng
        // stays unset.
        mMap.clear();
        CameraPosition camPos = new CameraPosition.Builder()
                .target(new LatLng(40.4167754, -3.7037902))
                .zoom(5)
                .build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
    }

    /**
     * Clase para gestionar los eventos derivados de pulsar un boton.
     */
    private class managementButtons implements View.OnClickListener {
        /**
         * Metodo principal
         *
         * @param v Vista del boron pulsado, del que se debe realizar la accion.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btBack:
                    finish();
                    break;
                case R.id.btFind:
                    synchronized (this) {
                        // While a search screen is open, further taps are ignored until
                        // onActivityResult clears the flag.
                        if (!startGoogle) {
                            startGoogle = true;
                            openAutocompleteActivity();
                        }
                    }
                    break;
                case R.id.btLocation:
                    synchronized (this) {
                        if (!startSaving) {
                            startSaving = true;
                            // With no point chosen, a toast asks for one and the flag is reset so
                            // the button can be used again.
                            if (latlng != null) {
                                setLocationToJober();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.setLocation), Toast.LENGTH_LONG).show();
                                startSaving = false;
                            }
                        }
                    }
                    break;
            }
        }
    }
}
