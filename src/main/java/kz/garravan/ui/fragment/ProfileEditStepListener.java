package kz.garravan.ui.fragment;

import kz.garravan.domain.model.Profile;

/**
 * Implemented by the host of the profile editor's steps (ProfileEditActivity).
 */
public interface ProfileEditStepListener {
    /**
     * The form step is complete; the host shows the next step with this profile.
     */
    void onNextStep(Profile profile);

    /**
     * The next step is left with its edits. The host hands the profile to the step shown after the
     * back stack change, through ProfileEditStepFragment.setProfile.
     */
    void onPendingProfile(Profile profile);
}
