package kz.garravan.ui.fragment;

import kz.garravan.domain.model.Profile;

/**
 * A step of the profile editor. Each step shows the profile in its form and writes the form back
 * into the same profile before it is passed on.
 */
public abstract class ProfileEditStepFragment extends BaseSyncFragment {

    Profile profile;

    /**
     * Replaces the edited profile. The form shows it at once when the view exists, otherwise when
     * the view is created.
     */
    public void setProfile(Profile profile) {
        this.profile = profile;
        if (getView() != null && profile != null) {
            bindProfile(profile);
        }
    }

    /**
     * Fills the form from the profile.
     */
    abstract void bindProfile(Profile profile);

    /**
     * Copies the form into the profile; the profile must be set.
     */
    abstract void readFormIntoProfile();
}
