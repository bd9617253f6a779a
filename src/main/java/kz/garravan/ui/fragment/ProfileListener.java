/*
 * Receives the profile each time the profile screen delivers one.
 */
package kz.garravan.ui.fragment;

import kz.garravan.domain.model.Profile;

public interface ProfileListener  {

    void onProfileChanged(Profile profile);
}
