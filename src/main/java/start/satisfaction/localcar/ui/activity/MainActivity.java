/*
 * Shows a map on which the user picks a pickup point, with nearby free drivers drawn as markers
 * and a random wait estimate. Location events from the EventBus move the camera and send the
 * position to the server. Each camera move makes the map centre the new curLocation, re-creates
 * the transparent pin, starts reverse geocoding and restarts driver polling. Address events then
 * put the address on the pin. The pickup button opens OrderActivity with the address and
 * curLocation, and an OK result from it replaces this screen with WaitActivity. The bus is
 * registered only between onStart and onStop, and onStop also stops polling.
 */
package start.satisfaction.localcar.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yandex.metrica.YandexMetrica;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit.client.Response;

import start.satisfaction.localcar.Constants;
import start.satisfaction.localcar.R;
import start.satisfaction.localcar.model.Address;
import start.satisfaction.localcar.model.Driver;
import start.satisfaction.localcar.retrofit.MyCallback;
import start.satisfaction.localcar.retrofit.RestCallback;
import start.satisfaction.localcar.services.FetchAddressIntentService;
import start.satisfaction.localcar.utils.LocationProvider;

public class MainActivity extends BaseActivity implements RestCallback, OnMapReadyCallback, View.OnClickListener, GoogleMap.OnCameraChangeListener {
    private GoogleMap mMap;
    private TextView approximate;
    private EventBus bus;
    private Marker meMarker;
    /**
     * Starting position: the "location" extra, or an empty Location whose 0,0 coordinates
     * OnEvent(Location) treats as "no fix yet".
     */
    private Location lastLocation;
    /**
     * The point sent to driver, location and order requests. onCameraChange replaces it with the
     * map centre, and OnEvent(Location) overwrites it in place.
     */
    private Location curLocation;
    /**
     * First address line of the latest geocoding result. It stays null until one arrives and is
     * passed to OrderActivity as the "from" text.
     */
    private String address;
    private Toolbar toolbar;
    private ImageView previous;
    private ImageView settings;
    /**
     * Driver markers now on the map. They are all removed before each GET_DRIVERS result is drawn.
     */
    private List<Marker> drivers;
    /**
     * Used only for the wait estimate shown in onCameraChange.
     */
    private Random r;

    /**
     * Fetches free drivers around curLocation and reposts itself every UPDATE_REQUEST ms.
     * onCameraChange clears pending posts before calling run(), so only one polling chain is
     * alive. onStop removes the chain.
     */
    private Runnable updateDrivers = new Runnable() {
        @Override
        public void run() {
            // The callback reports back to this activity with GET_DRIVERS, so the result is drawn
            // in onSuccess.
            localCarManager.getFreeDrivers(curLocation, new MyCallback(MainActivity.this, MainActivity.this, false, Constants.SERVICE_MODE.GET_DRIVERS));
            handler.postDelayed(updateDrivers, Constants.UPDATE_REQUEST);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        previous = (ImageView) findViewById(R.id.previous);
        // This is the root screen, so there is no back arrow and the settings icon is shown.
        // OrderActivity does the opposite.
        previous.setVisibility(View.GONE);
        settings = (ImageView) findViewById(R.id.settings);
        settings.setVisibility(View.VISIBLE);
        settings.setOnClickListener(this);

        approximate = (TextView)findViewById(R.id.approximate);
        // Hidden until the first camera change fills it with an estimate.
        approximate.setVisibility(View.GONE);

        findViewById(R.id.find_me).setOnClickListener(this);
        findViewById(R.id.set_pickup_location).setOnClickListener(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        // onMapReady runs later. Until then mMap is null, and OnEvent(Location) checks for that.
        mapFragment.getMapAsync(this);

        // The instance is not kept. find_me creates another one the same way.
        new LocationProvider(getApplication());

        if (getIntent().hasExtra("location")) {
            lastLocation = getIntent().getParcelableExtra("location");
        } else {
            lastLocation = new Location("");
        }

        drivers = new ArrayList<Marker>();
        // Stays at 0,0 until a camera change or a location event sets it.
        curLocation = new Location("");
        bus = EventBus.getDefault();
        r = new Random();

        logger.logEvent(Constants.METRICA_MAIN_ACTIVITY);
        YandexMetrica.reportEvent(Constants.METRICA_MAIN_ACTIVITY);
    }

    /* **************************************
     ***********  Map callbacks *************
     *****************************************/
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnCameraChangeListener(this);
        mMap.setMyLocationEnabled(true);

        final UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setMapToolbarEnabled(false);
        // The map's own location button is off. The find_me view does that job instead.
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);

        // If no fix was passed in, the camera starts at 0,0 and is moved once the first Location
        // event arrives.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), Constants.DEFAULT_ZOOM));

        meMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)));
        // The pin is fully transparent. It only anchors the address info window set in
        // OnEvent(Address).
        meMarker.setAlpha(0);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only GET_DETAILS, sent by startOrderActivity, is handled. Other request codes are
        // ignored.
        switch (requestCode) {
            case Constants.GET_DETAILS:
                if (resultCode == Activity.RESULT_OK) {
                    startWaitActivity();
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location and Address events are delivered only while started. Events posted while
        // stopped are missed by this activity.
        bus.register(this);
    }

    @Override
    protected void onStop() {
        bus.unregister(this);
        super.onStop();
        // Polling is not restarted in onStart. It resumes only on the next camera change.
        handler.removeCallbacks(updateDrivers);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMap != null) mMap.setMyLocationEnabled(false);
        // Clears every sticky event on the shared default bus, not just this activity's.
        bus.removeAllStickyEvents();
        bus = null;
    }


    /* **************************************
     **********  Events handlers *************
     *****************************************/
    @Subscribe
    public void OnEvent(final Location location) {
        // Events may come from another thread, and the map, markers and network calls are driven
        // from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The profile is requested only for the first fix. For example, when started
                // without an extra, lastLocation is 0,0, so the first event stores its point and
                // calls getProfile. Later events see non-zero values and skip this.
                if (lastLocation.getLongitude() == 0 && lastLocation.getLatitude() == 0) {
                    lastLocation.setLongitude(location.getLongitude());
                    lastLocation.setLatitude(location.getLatitude());

                    localCarManager.getProfile(lastLocation, new MyCallback(MainActivity.this, MainActivity.this, false, Constants.SERVICE_MODE.PROFILE));
                }

                // Before the map is ready, an event does not move the camera, update curLocation
                // or notify the server.
                if (mMap != null) {
                    LatLng new_latlng = new LatLng(location.getLatitude(), location.getLongitude());
                    // The 1000 ms animation produces camera changes, and those replace curLocation
                    // again with the map centre.
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(new_latlng), 1000, null);

                    curLocation.setLatitude(location.getLatitude());
                    curLocation.setLongitude(location.getLongitude());

                    localCarManager.setLocation(curLocation, new MyCallback(MainActivity.this, MainActivity.this, false, Constants.SERVICE_MODE.LOCATION));
                }

            }
        });
    }

    @Subscribe
    public void OnEvent(final Address new_address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null address means geocoding gave no result, and only its error text is shown.
                if (new_address.getAddress() == null) {
                    Toast.makeText(MainActivity.this, new_address.getErrorText(), Toast.LENGTH_SHORT).show();
                } else {
                    // Only the first address line is kept. It becomes the pin's title and the
                    // "from" value of the order.
                    address = new_address.getAddress().getAddressLine(0);
                    meMarker.setTitle(address);
                    meMarker.showInfoWindow();
                }
            }
        });
    }

    /* **************************************
     ************  OnClick *******************
     *****************************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings:
                startSettingsActivity();
                break;

            case R.id.find_me:
                // Re-creates the LocationProvider the same way onCreate does, instead of moving
                // the camera directly.
                new LocationProvider(getApplication());
                break;
            case R.id.set_pickup_location:
                logger.logEvent(Constants.METRICA_SET_PICKUP);
                YandexMetrica.reportEvent(Constants.METRICA_SET_PICKUP);
                startOrderActivity();
        }
    }

    /* **************************************
     ************  Работа с функционалом *******
     *****************************************/
    private void startSettingsActivity() {
        Intent intent = new Intent();
        intent.setClass(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void startOrderActivity() {
        Intent intent = new Intent();
        intent.putExtra("address", address);
        intent.putExtra("location", curLocation);
        intent.setClass(this, OrderActivity.class);
        // GET_DETAILS is matched in onActivityResult. RESULT_OK moves on to the wait screen.
        startActivityForResult(intent, Constants.GET_DETAILS);
    }

    private void startWaitActivity() {
        Intent intent = new Intent();
        intent.putExtra("location", curLocation);
        intent.setClass(this, WaitActivity.class);
        startActivity(intent);
        // The map screen is closed, so back from WaitActivity does not return here.
        finish();
    }

    // запускаем гео-кодер
    protected void startGeoCodingService(Location locationData) {
        // Each camera move starts its own geocoding request. Earlier requests are not cancelled.
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra(Constants.LOCATION_DATA_EXTRA, locationData);
        startService(intent);
    }

    /* **************************************
     ************  Map Camera Change *******************
     *****************************************/
    @Override
    public void onCameraChange(final CameraPosition cameraPosition) {
        // A new object is made instead of mutating the old one, so Location objects already passed
        // to earlier requests keep their own point.
        curLocation = new Location("");
        curLocation.setLatitude(cameraPosition.target.latitude);
        curLocation.setLongitude(cameraPosition.target.longitude);

        // The old pin and its info window go away. The new pin has no title until the next Address
        // event.
        if (meMarker != null) meMarker.remove();
        meMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(curLocation.getLatitude(), curLocation.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)));
        meMarker.setAlpha(0);

        startGeoCodingService(curLocation);

        // Removing pending posts first and then calling run() directly keeps exactly one polling
        // chain, and it fetches drivers for the new centre at once.
        handler.removeCallbacks(updateDrivers);
        updateDrivers.run();

        // The estimate is RANDOM_MIN up to RANDOM_MAX - 1 (2..9) minutes and does not depend on
        // driver data.
        int min = r.nextInt(Constants.RANDOM_MAX - Constants.RANDOM_MIN) + Constants.RANDOM_MIN;
        approximate.setText(getString(R.string.approximate) + " " + min + " " + getString(R.string.min));
        // Visible from the first camera change onward.
        if (approximate.getVisibility() != View.VISIBLE) approximate.setVisibility(View.VISIBLE);
    }


    /* *********************************************************
     ************************ Drivers ***************************
     ***********************************************************/
    private void clearDrivers() {
        // Removes each marker from the map as well as from the list, so stale drivers don't stay
        // drawn.
        if (drivers != null) {
            for (Marker driverMarker : drivers) {
                driverMarker.remove();
            }
            drivers.clear();
        }
    }

    private void addDriverToMaps(final Driver driver) {
        MarkerOptions markerOptions = new MarkerOptions();
        Marker marker;
        // Driver coordinates arrive as strings. A value that is not a number makes parseDouble
        // throw NumberFormatException.
        markerOptions.position(new LatLng(Double.parseDouble(driver.getLatitude()), Double.parseDouble(driver.getLongitude()))).icon(BitmapDescriptorFactory.fromResource(R.drawable.cars));

        // mMap is set here because polling starts only from onCameraChange, which the map calls
        // after onMapReady.
        marker = mMap.addMarker(markerOptions);
        drivers.add(marker);
    }

    /* ************************************************
     ************************ REST *********************
     **************************************************/

    @Override
    public void onFailure(start.satisfaction.localcar.model.Error error, Constants.SERVICE_MODE mode) {
        // Every failure is ignored. Old markers stay and polling continues on its schedule.
        switch (mode) {
            default:
                break;
        }
    }

    @Override
    public void onSuccess(JsonElement json, Response response, Constants.SERVICE_MODE mode) {
        switch (mode) {
            case GET_DRIVERS:
                // The response must be a JSON object. Anything else fails this cast.
                JsonObject object = (JsonObject) json;
                // Markers are replaced only when "items" is present. A response without it leaves
                // the previous drivers drawn. An empty array clears them.
                if (object.has("items")) {
                    clearDrivers();
                    JsonArray items = object.getAsJsonArray("items");
                    for (JsonElement e : items) {
                        Driver driver = new Gson().fromJson(e, Driver.class);
                        addDriverToMaps(driver);
                    }
                }
                break;
            default:
                break;
        }
    }
}
