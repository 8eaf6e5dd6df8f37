/*
 * Mutable holder of a user's id, phone and token with plain accessors; AppTestCase.signIn keeps
 * these same three values in UserPreferences after the auth call.
 */
package start.satisfaction.localcar.model;

public class User {
    private String id;

    private String phone;

    private String token;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
