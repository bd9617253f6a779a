/*
 * Receives row clicks from ProfileAboutView, each carrying the row's text or social id.
 */
package kz.garravan.ui.view;

public interface ProfileAboutCallbacks {

    void onPhoneClick(String phone);

    void onEmailClick(String email);

    void onVkClick(String id);

    void onFacebookClick(String id);

}
