/*
 * Builds the settings screen on the toolbar layout shared with BaseActivity, showing the back
 * arrow and hiding the settings icon. Each opening is reported to both the logger and Yandex
 * Metrica. onClick handles only back and logout; userPreferences, orderPreferences and logger are
 * inherited from BaseActivity.
 */
package start.satisfaction.localcar.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.yandex.metrica.YandexMetrica;

import start.satisfaction.localcar.Constants;
import start.satisfaction.localcar.R;

/**
 * Settings screen opened from the map. Logging out clears the stored user and order and starts
 * over at the splash screen, which then asks for the phone.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ImageView previous;
    private ImageView settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);

        // On API 22 and newer the toolbar gets top padding equal to getStatusBarHeight(); older
        // versions keep the layout's padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        previous = (ImageView) findViewById(R.id.previous);
        previous.setVisibility(View.VISIBLE);
        previous.setOnClickListener(this);
        settings = (ImageView) findViewById(R.id.settings);
        // GONE rather than INVISIBLE, so the hidden icon takes no space in the toolbar.
        settings.setVisibility(View.GONE);

        findViewById(R.id.logout).setOnClickListener(this);

        // Both analytics sinks get the same event constant, and logout below follows the same
        // pattern.
        logger.logEvent(Constants.METRICA_SETTINGS_ACTIVITY);
        YandexMetrica.reportEvent(Constants.METRICA_SETTINGS_ACTIVITY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previous:
                onBackPressed();
                break;
            case R.id.logout:
                logger.logEvent(Constants.METRICA_LOGOUT);
                YandexMetrica.reportEvent(Constants.METRICA_LOGOUT);
                // Both stores are cleared before the restart; MainActivityTest then reads the
                // phone and the order id back as empty strings.
                userPreferences.removeAll();
                orderPreferences.removeAll();
                Intent intent = new Intent();
                intent.setClass(this, SplashScreen.class);
                // NEW_TASK together with CLEAR_TASK ends every activity in the task, so back
                // cannot return to the map or to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // Also ends this screen at once instead of leaving it to the task clearing.
                finish();
                break;
        }
    }
}
