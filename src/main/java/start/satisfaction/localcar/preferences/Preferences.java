/*
 * Process-wide wrapper over the private "AppData" SharedPreferences file, holding the push
 * registration id. getInstance builds one instance on its first call and returns that one
 * afterwards. The SharedPreferences reference is static and set by the constructor, so every read
 * and write goes to the same file.
 */
package start.satisfaction.localcar.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class Preferences {
    private final String REG_ID = "reg_id";

    private static Preferences preferences = null;

    /**
     * Shared Preferences reference
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Constructor
     */
    private Preferences(Context context) {
        // The context is used only to open the file; the instance keeps no reference to it.
        sharedPreferences = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
    }

    /**
     * returns instance of preferences
     */
    public static Preferences getInstance(Context context) {
        // AppTestCase sets the static field to null by reflection before each test, so the next
        // call here builds a fresh instance.
        if (preferences != null) {
            return preferences;
        } else {
            preferences = new Preferences(context);
            return preferences;
        }
    }

    /**
     * Saving string values to preferences
     */
    private synchronized void saveStringPreference(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null or empty value removes the key instead of storing it, so getRegId then returns
        // its default again.
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else
            editor.putString(key, value);
        // commit writes synchronously and blocks until the file is written, unlike apply.
        editor.commit();
    }

    public String getRegId() {
        // Returns the empty default when no id is stored, which is why callers test isEmpty.
        return sharedPreferences.getString(REG_ID, "");
    }

    public void setRegId(String reg_id) {
        saveStringPreference(REG_ID, reg_id);
    }
}
