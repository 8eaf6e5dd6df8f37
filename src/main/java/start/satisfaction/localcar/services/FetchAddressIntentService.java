/*
 * Runs on the IntentService worker thread, one intent at a time, so the blocking Geocoder lookup
 * stays off the main thread. Every path ends in exactly one EventBus post, so a subscriber always
 * gets an answer: an address or an error text taken from string resources.
 */
package start.satisfaction.localcar.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import start.satisfaction.localcar.Constants;
import start.satisfaction.localcar.R;
import start.satisfaction.localcar.model.Address;

/**
 * Reverse-geocodes the location passed under Constants.LOCATION_DATA_EXTRA and posts the result as
 * a model.Address on the default EventBus: the first address found, or a null address with an
 * error text.
 */
public class FetchAddressIntentService extends IntentService {

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Precondition: the sender must put a Location under this key, since it is used below
        // without a check.
        Location location = intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);
        Address address = new Address();
        // isPresent is false when the device has no geocoding backend; the lookup is then skipped.
        if (!Geocoder.isPresent()) {
            address.setErrorText(getString(R.string.no_geocoder));
        } else {
            try {
                // A maximum of one result is requested, because only the first match is ever used.
                List<android.location.Address> addresses = new Geocoder(this, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                // Null and empty lists both mean no match; MainActivityTest sees this text as a
                // toast when the lookup finds nothing.
                if (addresses == null || addresses.isEmpty()) {
                    address.setErrorText(getString(R.string.no_address_found));
                } else {
                    address.setAddress(addresses.get(0));
                }
            } catch (IOException | IllegalArgumentException e) {
                // IOException covers network or backend failures, IllegalArgumentException
                // latitude or longitude values out of range.
                address.setErrorText(getString(R.string.geocoder_error));
            }
        }
        // Posted on the worker thread, so a subscriber that updates views needs main-thread
        // delivery.
        EventBus.getDefault().post(address);
    }
}
