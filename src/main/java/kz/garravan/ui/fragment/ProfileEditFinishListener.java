package kz.garravan.ui.fragment;

import kz.garravan.domain.model.Profile;

/**
 * Implemented by the host of the profile editor (ProfileEditActivity); told once the server has
 * stored the edited profile.
 */
public interface ProfileEditFinishListener {
    void onProfileSaved(Profile profile);
}
