/*
 * Gets the device position from the fused location API of Google Play Services and posts each fix
 * on the default EventBus. The constructor builds a high-accuracy request and starts connecting.
 * onConnected seeds currentLocation from the last known position and subscribes to updates.
 * onLocationChanged posts a fix and unsubscribes, and disconnect tears the client down. Connection
 * failures are resolved or reported against the current activity of the App instance, while
 * currentLocation is the state shared by the callbacks and outside readers.
 */
package start.satisfaction.localcar.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.greenrobot.event.EventBus;

import start.satisfaction.localcar.App;
import start.satisfaction.localcar.Constants;
import start.satisfaction.localcar.ui.activity.BaseActivity;

public class LocationProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private LocationRequest locationRequest;
	private GoogleApiClient googleApiClient;

	/**
	 * Public and mutable; it stays null until onConnected or the first update supplies a position.
	 */
	public Location currentLocation;

	private App application;

	public LocationProvider(Application application) {
		// The cast requires the given Application to be the App subclass, whose getCurrentActivity
		// is used when a connection fails.
		this.application = (App) application;
    	locationRequest = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(Constants.UPDATE_INTERVAL)
                .setFastestInterval(Constants.FASTEST_INTERVAL)
                .setSmallestDisplacement(Constants.SMALLEST_DISPLACEMENT);
        setUpLocationClientIfNeeded();
    }

	private synchronized void setUpLocationClientIfNeeded() {
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(application.getApplicationContext())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		}
		if (!googleApiClient.isConnected() || googleApiClient.isConnecting()) {
			googleApiClient.connect();
		}
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		if (googleApiClient != null) {
			try {
				// Seeded before subscribing so readers have a value before the first update
				// arrives; the call can yield null when no position is known yet.
				currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
	            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
	        } catch (IllegalStateException e) {
				// If the client is not yet connected this throws IllegalStateException, and a new
				// connect is requested instead of failing.
				setUpLocationClientIfNeeded();
	        }
		} else {
			setUpLocationClientIfNeeded();
		}
    }

	@Override
    public void onConnectionSuspended(int i) { }

    @Override
    public void onLocationChanged(Location location) {
		if (currentLocation == null) {
			currentLocation = new Location("");
		}
		// Only latitude and longitude are copied, into the same object that is posted, so
		// subscribers still holding it see later values too.
		currentLocation.setLatitude(location.getLatitude());
		currentLocation.setLongitude(location.getLongitude());
		EventBus.getDefault().post(currentLocation);
		// Only a single fix is wanted, so stop further updates once one arrives
		if (googleApiClient != null && googleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
		} else {
			setUpLocationClientIfNeeded();
		}
    }

	/**
	 * This never returns null. With no connected client or no fix, the result has an empty provider
	 * and no real coordinates.
	 */
	public Location getLastLocation() {
		Location lastLocation = null;
		if (googleApiClient != null && googleApiClient.isConnected()) {
			lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
		}
		if (lastLocation == null) {
			lastLocation = new Location("");
		}
		return lastLocation;
	}

	@Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
		// Resolution is attempted only while an activity is current; otherwise the failure is
		// dropped. The request code matches the error dialog's code.
		Activity activity = application.getCurrentActivity();
		if (activity != null) {
			if (connectionResult.hasResolution()) {
				try {
					connectionResult.startResolutionForResult(activity, Constants.CONNECTION_FAILURE_RESOLUTION_REQUEST);
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			} else {
				showErrorDialog(connectionResult.getErrorCode());
			}
		}
    }

	public void disconnect() {
		if (googleApiClient != null) {
			// Unregistering first keeps disconnect from calling back into this object; nulling the
			// field lets setUpLocationClientIfNeeded build a fresh client later.
			googleApiClient.unregisterConnectionCallbacks(this);
			googleApiClient.unregisterConnectionFailedListener(this);
	        googleApiClient.disconnect();
			googleApiClient = null;
		}
	}

	private void showErrorDialog(int statusCode) {
		Activity activity = application.getCurrentActivity();
		// The dialog is hosted by the support fragment manager of a BaseActivity, so other
		// activities and finishing ones are skipped.
		if (activity != null && activity instanceof BaseActivity && !activity.isFinishing()) {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, activity, Constants.CONNECTION_FAILURE_RESOLUTION_REQUEST);
			// getErrorDialog returns null for codes it has no dialog for, in which case nothing is
			// shown.
			if (dialog != null) {
				BaseActivity.ErrorDialogFragment errorFragment = new BaseActivity.ErrorDialogFragment();
				errorFragment.setDialog(dialog);
				errorFragment.show(((BaseActivity) activity).getSupportFragmentManager(), "Location Updates");
			}
        }
	}
}
