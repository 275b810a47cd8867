/*
 * Tracks the device position through the Android LocationManager and publishes it, with a place
 * name, to one registered listener. A start call first tries the provider's last known fix and,
 * unless that ends tracking, asks for updates at most once an hour. Every accepted fix passes
 * through onLocationChanged, which stores it, reports it, and starts EMMAReverseGeocodeTask to
 * look up city, state and country in the background. The locationState field gates restarts: once
 * tracking is disabled or marked found, later start calls for a provider do nothing. The
 * permission-aware entry points check fine location access before asking the device controller to
 * track network and GPS positions.
 */
package io.emma.android.controllers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import io.emma.android.interfaces.EMMAUserLocationChangedInterface;
import io.emma.android.model.internal.EMMALocationPrecision;
import io.emma.android.model.internal.EMMAUserLocationInfo;
import io.emma.android.utils.EMMALog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class EMMALocationController extends EMMABaseController implements LocationListener {

	private enum EMMALocationState {
		kEMMALocationStarted, kEMMALocationDisabled, kEMMALocationFound
	}
	
	private LocationManager locationManager;
	/**
	 * Starts null, which lets the first start call through; after that, Disabled or Found blocks
	 * every later start for a provider.
	 */
	private EMMALocationState locationState;
	private Location currentLocation;
	private EMMAUserLocationInfo userLocation;
	/**
	 * 3,600,000 ms, which is one hour. It serves both as the minimum interval between provider
	 * updates and as the age gap a new fix needs to replace the stored one.
	 */
	private static final int MINUTES60 = 3600000;
	private EMMAUserLocationChangedInterface userLocationChangedListener;
	
	public EMMALocationController(EMMAController controller) {
		super(controller);
		locationManager = (LocationManager) controller.getApplicationContext().getSystemService(
				Context.LOCATION_SERVICE);
		userLocation = new EMMAUserLocationInfo();
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * Starts tracking user location if the permissions controller reports the
	 * fine location permission as granted. To set up a permission listener
	 * before checking use {@link #startTrackingLocationWithPermission()} instead.
	 */
	public void startTrackingLocation(boolean internalCall) {
		EMMAPermissionsController permissionsController = getEMMAController().getPermissionsController();
		if (permissionsController.checkPermission(internalCall, android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_FINE_LOCATION)) {
			getEMMAController().getDeviceController().trackLocation(EMMALocationPrecision.NETWORK);
			getEMMAController().getDeviceController().trackLocation(EMMALocationPrecision.GPS);
		}
	}

	/**
	 * Method to start tracking user location and check permissions. Location
	 * is tracked once the fine location permission is granted.
	 */
	public void startTrackingLocationWithPermission() {
		EMMAPermissionsController permissionsController = getEMMAController().getPermissionsController();
		// The listener is installed before the check at the end of this method, so a grant that
		// results from that check reaches this callback. The request code is compared with the
		// permission name.
		permissionsController.setPermissionsListener(new EMMAPermissionsController.EMMAPermissionsCallback() {
			@Override
			public void onPermissionGranted(String requestCode) {
				if (requestCode.equals(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
					getEMMAController().getDeviceController().trackLocation(EMMALocationPrecision.NETWORK);
					getEMMAController().getDeviceController().trackLocation(EMMALocationPrecision.GPS);
				}
			}

			@Override
			public void onPermissionDenied(String requestCode) {
				EMMALog.i( "User denied location permission" );
			}

			@Override
			public void onPermissionWaitingForAction(String requestCode) {
				EMMALog.i( "Waiting to accept permissions" );
			}
		});
		startTrackingLocation(true);
	}

	public void stopTrackingLocation() {
		// Setting Found makes later startTrackingLocation(precision) calls return early;
		// removeUpdates then detaches this listener from every provider.
		locationState = EMMALocationState.kEMMALocationFound;
		locationManager.removeUpdates(this);
	}

	public void startTrackingLocation(EMMALocationPrecision precision) {
		// NONE only marks tracking as disabled; it does not remove updates that were already
		// requested.
		if (precision == EMMALocationPrecision.NONE) {
			locationState = EMMALocationState.kEMMALocationDisabled;
		} else {
			if (locationState == EMMALocationState.kEMMALocationDisabled
					|| locationState == EMMALocationState.kEMMALocationFound) {
				return;
			}

			locationState = EMMALocationState.kEMMALocationStarted;
			Location location = null;
			// Buscamos la ultima posicion registrada, ue sera devuelta por el
			// tipo de proveedor usado
			try {
				// Any exception from getLastKnownLocation, such as a missing permission, is logged
				// and leaves location null, so the method falls through to requesting updates.
				if (precision == EMMALocationPrecision.GPS) {
					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				} else if (precision == EMMALocationPrecision.NETWORK) {
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			} catch (Exception e) {
				EMMALog.d( "Not able to use gps" );
			}

			if (location != null) {
				onLocationChanged(location);
				// A cached fix ends the method here only when a fix was already stored before this
				// call, because that is the case in which onLocationChanged stops tracking.
				if (locationState == EMMALocationState.kEMMALocationFound) {
					return;
				}
			}

			try {
				switch (precision) {
				case GPS:
					// The minimum distance is 0, so only the hourly interval limits how often
					// updates arrive.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINUTES60, 0, this);
					break;
				case NETWORK:
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINUTES60, 0, this);
					break;
				}
			} catch (Exception e) {
				EMMALog.e( "Error finding location" );
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// True only when nothing is stored yet, and in that case tracking continues. Any later fix
		// stops tracking, whether or not it replaces the stored one. For example, a first fix at
		// t=0 is kept and updates go on; a second fix at t=30 min is rejected and stops them.
		boolean stopTracking = getCurrentLocation() == null;
		if (isBetterLocation(location, getCurrentLocation())) {
			currentLocation = location;
			userLocation.setLocation(location);
			reverseGeocoding();
			// The listener hears about the raw fix now, and again from reverseGeocoding once place
			// names are found.
			notifyUserLocationChanges();
		}
		if (!stopTracking)
			stopTrackingLocation();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	private void notifyUserLocationChanges() {
		if (userLocationChangedListener != null)
			userLocationChangedListener.userLocationChangedListener(userLocation);
	}

	/**
	 * Accuracy and provider are ignored; a fix wins only when it is more than an hour newer. With
	 * the stored fix at time 0, a fix at 3,600,000 ms is rejected and one at 3,600,001 ms is
	 * accepted.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		} else {
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			return timeDelta > MINUTES60;
		}
	}

	void reverseGeocoding() {
		new EMMAReverseGeocodeTask(new EMMAReverseGeolocationState() {
			@Override
			public void onReverseGeolocationFound(EMMAUserLocationInfo userLocation) {
				// The geocoded info replaces the stored info even when no place was found; in that
				// case it carries only the coordinates.
				EMMALocationController.this.userLocation = userLocation;
				notifyUserLocationChanges();
			}
		}).execute(getCurrentLocation());
	}

	interface EMMAReverseGeolocationState {
		public void onReverseGeolocationFound(EMMAUserLocationInfo userLocation);
	}

	class EMMAReverseGeocodeTask extends AsyncTask<Location, Void, EMMAUserLocationInfo> {

		private Geocoder geocoder;
		private EMMAReverseGeolocationState stateListener;

		public EMMAReverseGeocodeTask(EMMAReverseGeolocationState stateListener) {
			// Locale.ENGLISH makes the returned place names come back in English.
			geocoder = new Geocoder(getEMMAController().getApplicationContext(), Locale.ENGLISH);
			this.stateListener = stateListener;
		}

		@Override
		protected EMMAUserLocationInfo doInBackground(Location... params) {
			EMMAUserLocationInfo location = new EMMAUserLocationInfo();

			location.setLocation(params[0]);

			List<Address> addressList = null;
			try {
				// Asks for up to 10 candidate addresses. Either caught exception leaves the list
				// null, so the result keeps only the coordinates.
				addressList = geocoder.getFromLocation(location.getLocation().getLatitude(), location.getLocation()
						.getLongitude(), 10);
			} catch (IOException e) {
				EMMALog.e( "Geocoding Service not available", e );
			} catch (IllegalArgumentException e) {
				EMMALog.e( "Invalid location used", e );
			}

			if (addressList != null && addressList.size() > 0) {
				Address address = null;
				// Takes the first address without street or postal code details
				for (Address a : addressList) {
					// The first address with no street, house number or postal code is taken as
					// the area-level match. If none qualifies, city, state and country stay unset.
					if (a.getThoroughfare() == null && a.getSubThoroughfare() == null && a.getPostalCode() == null) {
						address = a;
						break;
					}
				}

				if (address != null) {
					location.setCity(address.getLocality());
					location.setState(address.getAdminArea());
					location.setCountry(address.getCountryName());
				}

			}
			return location;
		}

		@Override
		protected void onPostExecute(EMMAUserLocationInfo location) {
			super.onPostExecute(location);
			// AsyncTask runs onPostExecute on the main thread, so the listener is called there.
			stateListener.onReverseGeolocationFound(location);
		}
	}
	
	/**
	 * Only one listener is held, and passing null stops notifications.
	 */
	public void setUserLocationUpdatedCallback ( EMMAUserLocationChangedInterface userLocationChangedListener ) {
		this.userLocationChangedListener = userLocationChangedListener;
	}

}
