// Stand-in for Google Play services' availability check. The stand-in is the services, so they are
// always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    /**
     * Ignores the context. The real method inspects the installed services package.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error of the stand-in can be fixed by updating or enabling the services. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** There is no services app to send the user to, so there is no dialog. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
