/*
 * Persists a single order as string fields in the private "OrderData" preferences file and
 * rebuilds it on demand. getInstance creates one shared instance from the first Context it
 * receives. Each setter routes through saveStringPreference, which deletes the key instead of
 * storing an empty value and commits synchronously. Getters fall back to fixed defaults, so
 * setOrder followed by getOrder returns those defaults wherever the order held null or empty
 * fields. removeAll wipes the whole file.
 */
package start.satisfaction.localcar.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import start.satisfaction.localcar.model.Order;

public class OrderPreferences {
    /**
     * Key names inside OrderData; renaming one hides values already stored on devices under the
     * old name.
     */
    private final String ORDER_ID = "order_id";
    private final String ORDER_FROM = "order_from";
    private final String ORDER_TO = "order_to";
    private final String ORDER_PRICE = "order_price";
    private final String ORDER_LONGITUDE = "order_longitude";
    private final String ORDER_LATITUDE = "order_latitude";
    private final String ORDER_CREATED = "order_created";

    /**
     * Once this is set, later getInstance calls ignore their Context argument.
     */
    private static OrderPreferences orderPreferences = null;

    /**
     * Shared Preferences reference
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Constructor
     */
    private OrderPreferences(Context context) {
        // Assigns the static file handle; getInstance constructs only while the holder is still
        // null.
        sharedPreferences = context.getSharedPreferences("OrderData", Context.MODE_PRIVATE);
    }

    /**
     * returns instance of preferences
     */
    public static OrderPreferences getInstance(Context context) {
        if (orderPreferences != null) {
            return orderPreferences;
        } else {
            orderPreferences = new OrderPreferences(context);
            return orderPreferences;
        }
    }

    /**
     * Saving string values to preferences
     */
    private synchronized void saveStringPreference(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // TextUtils.isEmpty is true for null and "", so both remove the key, and the matching
        // getter then returns its default rather than an empty string.
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else
            editor.putString(key, value);
        // commit writes synchronously and returns a success flag, which is ignored here.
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
        return sharedPreferences.getString(ORDER_ID, "");
    }

    public void setId(String order_id) {
        saveStringPreference(ORDER_ID, order_id);
    }

    public String getFrom() {
        return sharedPreferences.getString(ORDER_FROM, "");
    }

    public void setFrom(String order_from) {
        saveStringPreference(ORDER_FROM, order_from);
    }

    public String getTo() {
        return sharedPreferences.getString(ORDER_TO, "");
    }

    public void setTo(String order_to) {
        saveStringPreference(ORDER_TO, order_to);
    }

    public String getPrice() {
        // Defaults to "0", unlike the id and addresses, so an unset or cleared price reads as the
        // string "0"; the coordinates and creation value below follow the same rule.
        return sharedPreferences.getString(ORDER_PRICE, "0");
    }

    public void setPrice(String order_price) {
        saveStringPreference(ORDER_PRICE, order_price);
    }

    public String getLongitude() {
        return sharedPreferences.getString(ORDER_LONGITUDE, "0");
    }

    public void setLongitude(String order_longitude) {
        saveStringPreference(ORDER_LONGITUDE, order_longitude);
    }

    public String getLatitude() {
        return sharedPreferences.getString(ORDER_LATITUDE, "0");
    }

    public void setLatitude(String order_latitude) {
        saveStringPreference(ORDER_LATITUDE, order_latitude);
    }

    public String getCreated() {
        return sharedPreferences.getString(ORDER_CREATED, "0");
    }

    public void setCreated(String order_created) {
        saveStringPreference(ORDER_CREATED, order_created);
    }

    /**
     * clear drops every key in OrderData, including any not named above, and leaves UserData
     * untouched.
     */
    public void removeAll() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Each field is read on its own, so an order saved with a null price reads back with price "0"
     * and a null id as "".
     */
    public Order getOrder() {
        Order order = new Order();
        order.setId(getId());
        order.setFrom(getFrom());
        order.setTo(getTo());
        order.setPrice(getPrice());
        order.setLongitude(getLongitude());
        order.setLatitude(getLatitude());
        order.setCreated(getCreated());
        return order;
    }

    /**
     * order must be non-null, since its getters are called directly; the seven fields are
     * committed one by one, not as a single batch.
     */
    public void setOrder(Order order) {
        setId(order.getId());
        setFrom(order.getFrom());
        setTo(order.getTo());
        setPrice(order.getPrice());
        setLongitude(order.getLongitude());
        setLatitude(order.getLatitude());
        setCreated(order.getCreated());
    }
}
