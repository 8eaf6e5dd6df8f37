/*
 * Shows an email entry panel attached straight to the host activity's WindowManager instead of
 * through a Dialog. The constructor inflates the layout and takes the window manager from the
 * context, so the context must be a BaseActivity. showProcessLayout and hideProcessLayout are
 * guarded by the visible flag, so repeated calls neither add the view twice nor remove it when it
 * is not attached. The positive button checks the email's format and forwards it to
 * WaitActivity.pushEmail; the negative button leaves through WaitActivity.startMainActivity.
 */
package start.satisfaction.localcar.ui.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.yandex.metrica.YandexMetrica;

import start.satisfaction.localcar.Constants;
import start.satisfaction.localcar.R;
import start.satisfaction.localcar.ui.activity.BaseActivity;
import start.satisfaction.localcar.ui.activity.WaitActivity;

public class EmailDialog implements View.OnClickListener {
    private Context context;
    private View process_layout;
    private WindowManager.LayoutParams params;
    private WindowManager wm;
    private EditText email;
    /**
     * True only while process_layout is attached to wm; without it a second addView or an extra
     * removeView would fail.
     */
    private boolean visible = false;

    public EmailDialog(Context context) {
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        process_layout = layoutInflater.inflate(R.layout.email_dialog, null);
        email = (EditText) process_layout.findViewById(R.id.email);
        process_layout.findViewById(R.id.positive_btn).setOnClickListener(this);
        process_layout.findViewById(R.id.negative_btn).setOnClickListener(this);

        // The cast throws ClassCastException if the context is not a BaseActivity.
        wm = ((BaseActivity) context).getWindowManager();

        params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A translucent format lets the layout's transparent areas show the activity behind it.
        params.format = PixelFormat.TRANSLUCENT;

    }

    public void showProcessLayout() {
        if (process_layout != null && !visible) {
            wm.addView(process_layout, params);
            visible = true;
        }
    }

    public void hideProcessLayout() {
        if (process_layout != null && visible) {
            wm.removeView(process_layout);
            visible = false;
        }
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive_btn:
                if (context instanceof WaitActivity) {
                    ((WaitActivity) context).logger.logEvent(Constants.METRICA_NOTIFY_ACCEPT);
                    YandexMetrica.reportEvent(Constants.METRICA_NOTIFY_ACCEPT);
                }
                if (!email.getText().toString().contains("@") || !email.getText().toString().contains(".")
                        || email.getText().toString().contains(" ")) {
                    email.setError(context.getString(R.string.empty_email));
                    // Leaving here keeps the panel open with the error shown on the field.
                    break;
                }

                if (context instanceof WaitActivity) {
                    // The keyboard is hidden before sending so it does not stay up over the thanks
                    // panel.
                    InputMethodManager in = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(email.getWindowToken(), 0);


                    ((WaitActivity) context).pushEmail(email.getText().toString());
                }
                break;
            // Declining skips the email and leaves the order screen, clearing the saved order.
            case R.id.negative_btn:
                if (context instanceof WaitActivity) {
                    ((WaitActivity) context).logger.logEvent(Constants.METRICA_NOTIFY_REJECT);
                    YandexMetrica.reportEvent(Constants.METRICA_NOTIFY_REJECT);
                }

                if (context instanceof WaitActivity) {
                    ((WaitActivity) context).startMainActivity();
                }
                break;
        }
    }
}
