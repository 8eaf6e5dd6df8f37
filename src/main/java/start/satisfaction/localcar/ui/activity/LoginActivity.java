/*
 * The login screen takes a phone number and hands it back to the activity that started it as a
 * "phone" result extra, then closes. Tapping sign_in logs analytics events and checks the input
 * length. It then joins the country code and the number and strips everything except digits and
 * dots. The terms text carries a clickable span that opens WebViewActivity with the terms URL.
 */
package start.satisfaction.localcar.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yandex.metrica.YandexMetrica;

import start.satisfaction.localcar.Constants;
import start.satisfaction.localcar.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phone_number;
    private TextView terms_link;
    private ImageView country_icon;
    private TextView country_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        logger.logEvent(Constants.METRICA_LOGIN_ACTIVITY);
        YandexMetrica.reportEvent(Constants.METRICA_LOGIN_ACTIVITY);

        phone_number = (EditText) findViewById(R.id.phone_number);

        // terms of use clickable link
        terms_link = (TextView) findViewById(R.id.terms_link);
        terms_link.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spannableString = new SpannableString(terms_link.getText().toString());
        // The layout's text must contain the terms_of_use string. Otherwise start is -1 and
        // setSpan throws. The span runs from that phrase to the end of the text.
        int start = terms_link.getText().toString().indexOf(getString(R.string.terms_of_use));
        int end = terms_link.getText().toString().length();
        ClickableSpan gotoURL = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.putExtra("url", Constants.TERMS_URL);
                intent.setClass(LoginActivity.this, WebViewActivity.class);
                startActivity(intent);
            }
        };
        spannableString.setSpan(gotoURL, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        terms_link.setText(spannableString);

        country_icon = (ImageView) findViewById(R.id.country_icon);
        country_code = (TextView) findViewById(R.id.country_code);


        findViewById(R.id.pick_country).setOnClickListener(this);
        findViewById(R.id.sign_in).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in:
                logger.logEvent(Constants.METRICA_LOGIN);
                YandexMetrica.reportEvent(Constants.METRICA_LOGIN);

                // Counts raw characters, separators included. For example, "(912) 345-67-89" is 15
                // characters and passes, and anything under 10 shows the empty_phone error
                // instead.
                if (phone_number.getText().toString().length()>=10) {
                    resultToSplashScreen();
                } else {
                    phone_number.setError(getString(R.string.empty_phone));
                }

                break;
            default:
                break;
        }
    }

    private void resultToSplashScreen() {
        Intent intent = new Intent();
        // For example, "+7" and "(912) 345-67-89" become "79123456789". The regex keeps only dots
        // and digits.
        intent.putExtra("phone", (country_code.getText().toString() + phone_number.getText().toString()).replaceAll("[^\\.0123456789]",""));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The caller gets RESULT_OK with the phone extra; pressing back instead finishes the
        // screen without setting this result.
        setResult(RESULT_OK, intent);
        finish();
    }


}
