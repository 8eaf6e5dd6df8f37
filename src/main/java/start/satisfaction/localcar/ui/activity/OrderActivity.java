/*
 * Collects the from, to and price fields of an order, with "from" prefilled from MainActivity's
 * address, and submits them with the pickup location. On success it stores the returned order with
 * the device's creation time and returns RESULT_OK to MainActivity, which then opens WaitActivity.
 * A failed request only shows the server's error text.
 */
package start.satisfaction.localcar.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yandex.metrica.YandexMetrica;

import retrofit.client.Response;

import start.satisfaction.localcar.Constants;
import start.satisfaction.localcar.R;
import start.satisfaction.localcar.model.Order;
import start.satisfaction.localcar.retrofit.MyCallback;
import start.satisfaction.localcar.retrofit.RestCallback;

public class OrderActivity extends BaseActivity implements View.OnClickListener, RestCallback {
    private Toolbar toolbar;
    private ImageView previous;
    private ImageView settings;
    private EditText from;
    private EditText to;
    private EditText price;
    /**
     * Null when the "location" extra is missing. It is passed to addOrder as is.
     */
    private Location curLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_activity);
        toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);

        // Начиная с 22 версии нужно добавить паддинги
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        previous = (ImageView) findViewById(R.id.previous);
        // This is a child screen, so the back arrow is shown and the settings icon hidden.
        previous.setVisibility(View.VISIBLE);
        previous.setOnClickListener(this);
        settings = (ImageView) findViewById(R.id.settings);
        settings.setVisibility(View.GONE);

        from = (EditText) findViewById(R.id.from);
        to = (EditText) findViewById(R.id.to);
        price = (EditText) findViewById(R.id.price);

        findViewById(R.id.order).setOnClickListener(this);

        if (getIntent().hasExtra("address")) {
            // Filled from MainActivity's latest geocoded address line. The user can edit it before
            // ordering.
            from.setText(getIntent().getStringExtra("address"));
        }

        if (getIntent().hasExtra("location")) {
            curLocation = getIntent().getParcelableExtra("location");
        }

        logger.logEvent(Constants.METRICA_ORDER_ACTIVITY);
        YandexMetrica.reportEvent(Constants.METRICA_ORDER_ACTIVITY);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previous:
                onBackPressed();
                break;
            case R.id.order:
                logger.logEvent(Constants.METRICA_REQUEST_CAR);
                YandexMetrica.reportEvent(Constants.METRICA_REQUEST_CAR);
                // The three fields are sent exactly as typed, with no checks here. The reply
                // arrives in onSuccess or onFailure under ADDORDER.
                localCarManager.addOrder(from.getText().toString(), to.getText().toString(), price.getText().toString(), curLocation, new MyCallback(this, this, true, Constants.SERVICE_MODE.ADDORDER));
                break;
        }
    }

    private void resultToMainActivity() {
        Intent data = new Intent();
        data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // MainActivity matches this RESULT_OK under GET_DETAILS and moves on to WaitActivity.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /* ************************************************
     ************************ REST *********************
     **************************************************/

    @Override
    public void onFailure(start.satisfaction.localcar.model.Error error, Constants.SERVICE_MODE mode) {
        switch (mode) {
            case ADDORDER:
                Toast.makeText(this, error.getText(), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(JsonElement json, Response response, Constants.SERVICE_MODE mode) {
        switch (mode) {
            case ADDORDER:
                JsonObject object = (JsonObject) json;
                // Without an "order" object nothing is stored, but the screen still returns
                // RESULT_OK.
                if (object.has("order")) {
                    Order order = new Gson().fromJson(object.getAsJsonObject("order"), Order.class);
                    // The creation time is the device clock in milliseconds, stored as a string,
                    // and it overrides any value from the server.
                    order.setCreated("" + System.currentTimeMillis());
                    // SplashScreen later checks orderPreferences' id to open WaitActivity instead
                    // of MainActivity.
                    orderPreferences.setOrder(order);
                }
                resultToMainActivity();
                break;
            default:
                break;
        }
    }
}
