/*
 * Shows a map pinned at the order's saved coordinates while the order waits, then lets the user
 * leave an email once the wait time has run out. onCreate must run first: it reads the order from
 * orderPreferences, which onStart then uses to compare the current time with the order's creation
 * time plus Constants.WAIT. Inside that window it schedules alarms for the deadline and shows the
 * wait panel with a cancel button; after it, it stops the alarms and shows the EmailDialog
 * overlay. EmailDialog calls back into pushEmail and startMainActivity, and server results come
 * back through onSuccess and onFailure tagged with a SERVICE_MODE. startMainActivity is the shared
 * exit that clears the stored order and alarms.
 */
package start.satisfaction.localcar.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonElement;
import com.yandex.metrica.YandexMetrica;

import retrofit.client.Response;

import start.satisfaction.localcar.Constants;
import start.satisfaction.localcar.R;
import start.satisfaction.localcar.broadcastReceivers.OrderNotificationBroadcastReceiver;
import start.satisfaction.localcar.model.Order;
import start.satisfaction.localcar.retrofit.MyCallback;
import start.satisfaction.localcar.retrofit.RestCallback;
import start.satisfaction.localcar.ui.dialog.EmailDialog;

public class WaitActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, RestCallback {

    /**
     * Loaded once in onCreate; its longitude, latitude and creation time are strings parsed with
     * Double.parseDouble and Long.parseLong, so a non-numeric value throws there or in onStart.
     */
    private Order order;
    private OrderNotificationBroadcastReceiver orderNotificationBroadcastReceiver;
    private EmailDialog emailDialog;
    private LinearLayout waitDialog, thanksDialog;
    private Button cancel, ok;
    /**
     * Built once in onCreate; answering yes sends the cancel request and leaves at once through
     * startMainActivity, without waiting for the response.
     */
    private AlertDialog cancel_dialog;

    private GoogleMap mMap;
    /**
     * Built from the order's coordinates; it centres the camera, places the marker and is handed
     * to MainActivity as the "location" extra.
     */
    private Location curLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wait_activirty);

        // Get the SupportMapFragment and request notification when the map is
        // ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);

        order = orderPreferences.getOrder();

        // The provider name is left empty because only the coordinates are used.
        curLocation = new Location("");
        curLocation.setLongitude(Double.parseDouble(order.getLongitude()));
        curLocation.setLatitude(Double.parseDouble(order.getLatitude()));

        orderNotificationBroadcastReceiver = new OrderNotificationBroadcastReceiver();

        waitDialog = (LinearLayout) findViewById(R.id.wait_dialog);
        thanksDialog = (LinearLayout) findViewById(R.id.thanks_dialog);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(this);
        emailDialog = new EmailDialog(this);

        AlertDialog.Builder adb = new AlertDialog.Builder(this)
                .setMessage(R.string.a_u_sure_cancel)
                .setCancelable(true)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A CANCEL success falls through the switch in onSuccess, and a failure
                        // only shows a toast.
                        localCarManager.cancelOrder(new MyCallback(WaitActivity.this, WaitActivity.this, false,
                                Constants.SERVICE_MODE.CANCEL));
                        startMainActivity();
                    }
                })
                .setNegativeButton(R.string.no, null);
        cancel_dialog = adb.create();

        logger.logEvent(Constants.METRICA_WAIT_ACTIVITY);
        YandexMetrica.reportEvent(Constants.METRICA_WAIT_ACTIVITY);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The creation time is treated as epoch milliseconds; with created 1000 and WAIT 300000
        // the deadline is 301000, so the wait panel shows until the clock passes 301000.
        if (System.currentTimeMillis() < Long.parseLong(order.getCreated()) + Constants.WAIT) {
            orderNotificationBroadcastReceiver.scheduleAlarms(getApplicationContext(), Long.parseLong(order.getCreated()) + Constants.WAIT);
            showWaitDialog();
        } else {
            // The deadline has passed, so the pending alarm is dropped before the email stage
            // starts.
            orderNotificationBroadcastReceiver.stopAlarms(WaitActivity.this);
            showEmailDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mMap stays null if the activity is destroyed before onMapReady has run.
        if (mMap != null) {
            mMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                logger.logEvent(Constants.METRICA_CANCEL);
                YandexMetrica.reportEvent(Constants.METRICA_CANCEL);
                cancel_dialog.show();
                break;
            // The OK button sits on the thanks panel, which is only shown after the email was
            // accepted.
            case R.id.ok:
                thanksDialog.setVisibility(View.GONE);
                startMainActivity();
                break;
        }
    }

    /**
     * Shared exit used by the cancel confirmation, the OK button and EmailDialog's negative
     * button. The overlay is hidden first because it is attached straight to the window manager,
     * not owned by the activity being finished.
     */
    public void startMainActivity() {
        emailDialog.hideProcessLayout();
        orderPreferences.removeAll();
        orderNotificationBroadcastReceiver.stopAlarms(WaitActivity.this);
        Intent intent = new Intent();
        intent.putExtra("location", curLocation);
        intent.setClass(WaitActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back in MainActivity cannot
        // return to this finished order.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Manipulates the map when it's available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMyLocationEnabled(false);

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);

        // Camera and marker use the same point, so the pin opens centred at
        // Constants.DEFAULT_ZOOM.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(curLocation.getLatitude(), curLocation.getLongitude()), Constants.DEFAULT_ZOOM));
        Marker me = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(curLocation.getLatitude(), curLocation.getLongitude()))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin))
                .title(orderPreferences.getFrom()));
        // Opens the marker's info window straight away, so its title is shown without a tap.
        me.showInfoWindow();
    }

    public void showEmailDialog() {
        // Dismissing the confirmation means a cancel can no longer be confirmed once the email
        // stage begins.
        cancel_dialog.dismiss();
        cancel.setVisibility(View.GONE);
        waitDialog.setVisibility(View.GONE);
        emailDialog.showProcessLayout();
    }

    private void showWaitDialog() {
        cancel.setVisibility(View.VISIBLE);
        emailDialog.hideProcessLayout();
        waitDialog.setVisibility(View.VISIBLE);
    }

    private void showThanksDialog() {
        emailDialog.hideProcessLayout();
        thanksDialog.setVisibility(View.VISIBLE);
    }

    public void pushEmail(String email) {
        // Called by EmailDialog only after its format check; the reply arrives in onSuccess or
        // onFailure as EMAIL.
        localCarManager.setMail(email, new MyCallback(WaitActivity.this, WaitActivity.this, false, Constants.SERVICE_MODE.EMAIL));
    }

    @Override
    public void onFailure(start.satisfaction.localcar.model.Error error, Constants.SERVICE_MODE type) {
        // Any failed request only shows a toast, and the current panel stays as it is.
        Toast.makeText(this, error.getText(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(JsonElement jsonElement, Response response, Constants.SERVICE_MODE type) {
        // Only EMAIL success changes the UI; a CANCEL result arrives after the activity has
        // already been left.
        switch (type) {
            case EMAIL:
                showThanksDialog();
                break;
        }
    }
}
