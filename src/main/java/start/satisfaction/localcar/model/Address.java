/*
 * Holds a platform android.location.Address together with an error text string; both start null
 * and are set and read independently.
 */
package start.satisfaction.localcar.model;

public class Address {
    private android.location.Address address;

    private String errorText;

    public void setAddress(android.location.Address address) {
        this.address = address;
    }

    public android.location.Address getAddress() {
        return this.address;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public String getErrorText() {
        return this.errorText;
    }
}
