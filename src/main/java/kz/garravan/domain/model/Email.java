/*
 * Holds one public email string, set directly or through the constructor.
 */
package kz.garravan.domain.model;

public class Email {
    public String email;

    public Email() {
    }

    public Email(String email) {
        this.email = email;
    }
}
