/*
 * Mutable bean for one order: its server id, the from and to text, a price, the coordinates and a
 * created value, all kept as strings with plain getters and setters.
 */
package start.satisfaction.localcar.model;

public class Order {
    private String id;

    private String from;

    private String to;

    /**
     * Kept as a string, so this class neither checks nor formats it; "500" and "" are both stored
     * exactly as given.
     */
    private String price;

    private String longitude;

    private String latitude;

    /**
     * Only set and read here, never derived from the clock by this class.
     */
    private String created;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return this.from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return this.to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getCreated() {
        return this.created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
