/*
 * Read-only holder of a driver position, with latitude and longitude kept as strings that are
 * never parsed here.
 */
package start.satisfaction.localcar.model;

public class Driver {
    private String latitude;

    private String longitude;

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }
}
