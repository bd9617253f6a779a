package kz.garravan.domain.model;

/**
 * Token issued by the server on login, social login and password change. There is no
 * SerializedName, so the JSON key is the field name "token".
 */
public class AuthToken {

    private String token;

    public AuthToken() {
    }

    public AuthToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
