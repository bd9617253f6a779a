package kz.garravan.domain.model;

/**
 * Registration request body. There are no SerializedName annotations, so the JSON keys are the
 * field names: email, username, password and confirm.
 */
public class Account {

    private String email;
    private String username;
    private String password;
    private String confirm;

    public Account() {
    }

    public String getConfirm() {
        return confirm;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
