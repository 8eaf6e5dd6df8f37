/*
 * One instance owns one inflated view and its window parameters. showProcessLayout adds the view
 * to the activity's window manager and hideProcessLayout removes it, with the visible flag
 * guarding against a second add or removal.
 */
package start.satisfaction.localcar.ui.dialog;

import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import start.satisfaction.localcar.R;
import start.satisfaction.localcar.ui.activity.BaseActivity;

/**
 * Progress overlay added straight to the host activity's window manager, like EmailDialog. It
 * shows a spinner and msg, or the default text when msg is null.
 */
public class ServerRequestProcessingLayout {
    private View process_layout;
    private WindowManager.LayoutParams params;
    private WindowManager wm;
    /**
     * Tracks whether the view is attached, so show and hide are idempotent.
     */
    private boolean visible = false;

    public ServerRequestProcessingLayout(String msg, BaseActivity activity) {
        // Inflated with a null parent because the window manager, not a view group, becomes its
        // parent; the layout parameters are given to addView instead.
        process_layout = LayoutInflater.from(activity).inflate(R.layout.server_request_processing, null);
        if (msg != null) {
            ((TextView) process_layout.findViewById(R.id.message)).setText(msg);
        }

        wm = activity.getWindowManager();

        params = new WindowManager.LayoutParams();
        // MATCH_PARENT in both directions makes the overlay cover the whole window.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // TRANSLUCENT lets the screen behind show through where the layout is not opaque.
        params.format = PixelFormat.TRANSLUCENT;
    }

    public void showProcessLayout() {
        if (process_layout != null && !visible) {
            // Adding a view that is already attached throws, which the visible check prevents;
            // removal below is guarded the same way.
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

    /**
     * Reflects only calls made through this instance, not whether the window manager still holds
     * the view for another reason.
     */
    public boolean isVisible() {
        return visible;
    }
}
