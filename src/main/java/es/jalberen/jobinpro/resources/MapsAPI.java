/*
 * Turns coordinates into Spanish address text through the Google Geocoding web service, and
 * measures the straight-line distance between two points. Each lookup starts an AsyncAddress task
 * and then blocks on get(), so the calling thread waits for the whole network round trip.
 * AsyncAddress builds the request from a result_type filter and an optional list of component
 * types. With a list it joins the matching component names; without one it returns the full
 * formatted address. When a filtered lookup yields an empty string, the public lookups try once
 * more through getAvailableAddressString with an empty result_type.
 */
package es.jalberen.jobinpro.resources;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsAPI {


    public static String getLocalityAddress(double latitude, double longitude, String TAG) {
        // Asynchronous task
        AsyncTask<Void, Void, String> abstractTask = new AsyncAddress(latitude, longitude, TAG, "administrative_area_level_2", null).execute();

        String address = "";

        try {
            address = abstractTask.get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e(TAG, "Error en obtención de la localización");
            Log.e(TAG, e.getMessage());
        }

        // An empty string covers exceptions, a non-OK status and a missing address alike. In each
        // case the second try drops the result_type filter.
        if (address.isEmpty()) {
            address = getAvailableAddressString(latitude, longitude, TAG, null);
        }

        return address;
    }

    /**
     * Joins the postal code, locality and country in that order, for example "28001, Madrid,
     * España".
     */
    static String getFullPostalCode(double latitude, double longitude, String TAG) {
        List<String> fields = Arrays.asList("postal_code", "locality", "country");
        AsyncTask<Void, Void, String> abstractTask = new AsyncAddress(latitude, longitude, TAG, "postal_code", fields).execute();

        String address = "";

        try {
            address = abstractTask.get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e(TAG, "Error en obtención de la localización");
            Log.e(TAG, e.getMessage());
            // Only an exception here gives "Sin CP". That text is not empty, so the second lookup
            // is skipped.
            address = "Sin CP";
        }

        if (address.isEmpty()) {
            // The second try asks only for postal_code, so it returns the code alone.
            address = getAvailableAddressString(latitude, longitude, TAG, Collections.singletonList("postal_code"));
        }

        return address;
    }

    public static String getCompleteAddressString(double latitude, double longitude, String TAG) {
        // Asynchronous task
        List<String> fields = Arrays.asList("route", "locality");
        // Filters on street_address and joins the route and locality, in that order.
        AsyncTask<Void, Void, String> abstractTask = new AsyncAddress(latitude, longitude, TAG, "street_address", fields).execute();

        String address = "";

        try {
            address = abstractTask.get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e(TAG, "Error en obtención de la localización");
            Log.e(TAG, e.getMessage());
        }

        if (address.isEmpty()) {
            address = getAvailableAddressString(latitude, longitude, TAG, null);
        }

        return address;
    }

    private static String getAvailableAddressString(double latitude, double longitude, String TAG, List<String> fields) {
        // Asynchronous task
        AsyncTask<Void, Void, String> abstractTask = new AsyncAddress(latitude, longitude, TAG, "", fields).execute();

        String address = "";

        try {
            address = abstractTask.get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e(TAG, "Error en obtención de la localización");
            Log.e(TAG, e.getMessage());
        }
        return address;
    }

    public static String getDistanceBetween(double latitudeJober, double longitudeJober, double latitudeUser, double longitudeUser) {
        Location joberLocation = new Location("Jober");
        joberLocation.setLatitude(latitudeJober);
        joberLocation.setLongitude(longitudeJober);
        Location userLocation = new Location("User");
        userLocation.setLatitude(latitudeUser);
        userLocation.setLongitude(longitudeUser);
        float distance = joberLocation.distanceTo(userLocation);
        // distanceTo gives metres. The cast happens before the division, so whole metres are
        // divided as integers. Example: 2750 m gives 2, and 400 m gives 0, which is shown as "1
        // km".
        int cover = (int) (double) distance / 1000;

        return (cover < 1) ? "1 km" :  String.valueOf(cover) + " km";
    }

    /**
     * Runs one geocoding request in the background. It returns "" on any failure; with null or
     * empty fields it returns the formatted_address, and otherwise the joined component names.
     */
    private static class AsyncAddress extends AsyncTask<Void, Void, String> {

        private final double LATITUDE;
        private final double LONGITUDE;
        private final String TAG;
        private final String detail;
        private final List<String> fields;

        AsyncAddress(double latitude, double longitude, String TAG, String detail, List<String> fields) {
            this.LATITUDE = latitude;
            this.LONGITUDE = longitude;
            this.TAG = TAG;
            this.detail = detail;
            this.fields = fields;
        }

        @Override
        protected String doInBackground(Void... voids) {

            String address = "";
            HttpURLConnection httpConn = null;

            try {
                // %s prints the doubles with Double.toString, for example "40.4168", so the
                // decimal point never becomes a locale comma the way %f could. language=es asks
                // for Spanish names.
                URL url = new URL(String.format("https://maps.googleapis" +
                                ".com/maps/api/geocode/json?latlng=%s,%s&key=%s&result_type=%s&language=es"
                        , LATITUDE
                        , LONGITUDE
                        , "YOUR_MAPS_API_KEY"
                        , detail));
                URLConnection conn = url.openConnection();
                httpConn = (HttpURLConnection) conn;
                // The 3-second limits cap how long callers blocked in get() wait, once for
                // connecting and once per read.
                httpConn.setReadTimeout(3000);
                httpConn.setConnectTimeout(3000);
                httpConn.setRequestMethod("GET");
                httpConn.setDoInput(true);
                httpConn.connect();

                InputStream in = new BufferedInputStream(httpConn.getInputStream());

                BufferedReader bReader = new BufferedReader(new InputStreamReader(in));
                StringBuilder result = new StringBuilder();

                String line = bReader.readLine();
                // Reading stops at the end of the stream or at the first empty line. The lines are
                // joined without line breaks, which JSON parsing does not need.
                while (line != null && !line.isEmpty()) {
                    result.append(line);
                    line = bReader.readLine();
                }
                bReader.close();


                JSONObject object = new JSONObject(result.toString());

                // Control status
                String status = object.getString("status");

                // Any status other than OK, such as ZERO_RESULTS, leaves the address empty, and
                // that triggers the callers' second lookup.
                if (status.equalsIgnoreCase("OK")) {
                    // Take first result, best match
                    JSONObject json = object.getJSONArray("results").getJSONObject(0);

                    if (fields != null && !fields.isEmpty()) {
                        address = extractFields(json.getJSONArray("address_components"));
                    } else {
                        address = json.getString("formatted_address");
                    }
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "DATA_URL mal formada");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                Log.e(TAG, "Error en la creación o acceso al JSON");
                e.printStackTrace();
            } finally {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            }

            return address;
        }

        /**
         * For each wanted type, in list order, it finds the first component whose first listed
         * type matches and appends that component's long_name, separating entries with ", ". Types
         * that are not found are skipped, and only types[0] of each component is compared.
         */
        private String extractFields(JSONArray address_components) {
            StringBuilder stringBuilder = new StringBuilder();

            try {
                for (String field : fields) {
                    for (int i = 0; i < address_components.length(); i++) {
                        JSONObject componentjSON = address_components.getJSONObject(i);
                        String type = componentjSON.getJSONArray("types").getString(0);
                        if (type.equalsIgnoreCase(field)) {
                            if (stringBuilder.length() > 0)
                                stringBuilder.append(", ");
                            stringBuilder.append(componentjSON.getString("long_name"));
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSON error keeps whatever parts were collected before it.
                Log.e(TAG, "Error en el acceso al JSON");
                e.printStackTrace();
            }

            return stringBuilder.toString();
        }
    }

}
