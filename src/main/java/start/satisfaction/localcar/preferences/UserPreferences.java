/*
 * Stores the signed-in user's id, phone and token as strings in the private "UserData" preferences
 * file and maps them to and from a User object. It follows the same pattern as OrderPreferences:
 * one lazily created shared instance bound to the first Context given, setters that remove the key
 * for null or empty strings and commit synchronously, and getters that default to an empty string.
 * As a result, setToken(null) or removeAll makes getToken return "".
 */
package start.satisfaction.localcar.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import start.satisfaction.localcar.model.User;

public class UserPreferences {
    /**
     * Key names inside UserData; changing one hides values stored under the old name.
     */
    private final String USER_ID = "user_id";
    private final String USER_PHONE = "user_phone";
    private final String USER_TOKEN = "user_token";

    private static UserPreferences userPreferences = null;

    /**
     * Shared Preferences reference
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Constructor
     */
    private UserPreferences(Context context) {
        // Assigns the static file handle; getInstance calls this only while the holder is still
        // null.
        sharedPreferences = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
    }

    /**
     * returns instance of preferences
     */
    public static UserPreferences getInstance(Context context) {
        if (userPreferences != null) {
            return userPreferences;
        } else {
            userPreferences = new UserPreferences(context);
            return userPreferences;
        }
    }

    /**
     * Saving string values to preferences
     */
    private synchronized void saveStringPreference(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Null and "" both delete the key rather than storing an empty value.
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else
            editor.putString(key, value);
        // The boolean result of commit is discarded, so a failed write goes unreported.
        editor.commit();
    }

    /**
     * Saving integer values to preferences
     */
    private synchronized void saveIntPreference(String key, Integer value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value == null || value == 0) {
            editor.remove(key);
        } else
            editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Saving Boolean values to preferences
     */
    private synchronized void saveBooleanPreference(String key, Boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value == null || !value) {
            editor.remove(key);
        } else
            editor.putBoolean(key, value);
        editor.commit();
    }

    public String getId() {
        return sharedPreferences.getString(USER_ID, "");
    }

    public void setId(String user_id) {
        saveStringPreference(USER_ID, user_id);
    }

    public String getPhone() {
        return sharedPreferences.getString(USER_PHONE, "");
    }

    public void setPhone(String user_phone) {
        saveStringPreference(USER_PHONE, user_phone);
    }

    public String getToken() {
        return sharedPreferences.getString(USER_TOKEN, "");
    }

    public void setToken(String token) {
        saveStringPreference(USER_TOKEN, token);
    }

    /**
     * Removes every key in UserData with a single commit; OrderData is not affected.
     */
    public void removeAll() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * All three getters default to "", so a User built before any setUser has empty id, phone and
     * token, never null.
     */
    public User getUser() {
        User user = new User();
        user.setId(getId());
        user.setPhone(getPhone());
        user.setToken(getToken());
        return user;
    }

    /**
     * user must be non-null. Each field commits separately, so a User with a null token removes
     * the stored token while keeping the id and phone.
     */
    public void setUser(User user) {
        setId(user.getId());
        setPhone(user.getPhone());
        setToken(user.getToken());
    }
}
