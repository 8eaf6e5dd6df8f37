/*
 * A DialogFragment showing an info-titled alert with a message from the "msg" argument and one
 * close button. The "cancelable" argument, true by default, is applied to both the fragment and
 * the dialog. With no arguments the message is empty and the dialog can be cancelled.
 */
package start.satisfaction.localcar.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import start.satisfaction.localcar.R;

public class SimpleInfoDialog extends DialogFragment implements DialogInterface.OnClickListener {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Defaults are used when the arguments are absent or lack a key.
        String msg = "";
        boolean cancelable = true;
        Bundle args = getArguments();
        if (args != null && args.containsKey("msg")) {
            msg = args.getString("msg");
        }
        if (args != null && args.containsKey("cancelable")) {
            cancelable = args.getBoolean("cancelable");
        }
        // The fragment's own flag overrides the dialog's, so it is set too.
        setCancelable(cancelable);

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.info)
                .setMessage(msg)
                .setPositiveButton(R.string.close, this)
                .setCancelable(cancelable);
        return adb.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Close is the only button, so only the positive case needs handling.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                break;
        }
    }
}
