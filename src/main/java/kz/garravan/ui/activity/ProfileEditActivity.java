/*
 * Runs a two-step profile edit. The form fragment is shown first, and onNextStep stores the
 * profile in the intent extras and pushes the next-step fragment onto the back stack with those
 * extras. A profile reported through onPendingProfile is held until the next back-stack change,
 * then handed to the step fragment that is then in the content container. A saved profile finishes
 * the activity.
 */
package kz.garravan.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import kz.garravan.R;
import kz.garravan.domain.model.Profile;
import kz.garravan.ui.fragment.ProfileEditFinishListener;
import kz.garravan.ui.fragment.ProfileEditFormFragment;
import kz.garravan.ui.fragment.ProfileEditNextFragment;
import kz.garravan.ui.fragment.ProfileEditStepFragment;
import kz.garravan.ui.fragment.ProfileEditStepListener;
import kz.garravan.util.AppUtils;

public class ProfileEditActivity extends AbstractNavigationActivity implements
        FragmentManager.OnBackStackChangedListener, ProfileEditStepListener, ProfileEditFinishListener {

	private static final String logTag = ProfileEditActivity.class.getSimpleName();
    private Profile pendingProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_top);

        setupToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppUtils.setUppercaseTitle(this);


        // Added only on first creation. After recreation, the fragment manager restores the
        // fragment already present.
        if (savedInstanceState == null) {
            Fragment f = new ProfileEditFormFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this);
	}


    @Override
    public void onNextStep(Profile p) {
        Log.d(logTag, "onNextStep");
        // Stored in the intent so that the extras passed as the next fragment's arguments carry
        // the profile.
        getIntent().putExtra("profile", p);

        Fragment f = new ProfileEditNextFragment();
        f.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.content, f).addToBackStack(null).commit();
    }

    @Override
    public void onProfileSaved(Profile profile) {
        finish();
    }

    @Override
    public void onPendingProfile(Profile profile) {
        Log.d(logTag, "onBackStack");
        pendingProfile = profile;
    }

    @Override
    public void onBackStackChanged() {
        Log.d(logTag, "BakcStack Changed");
        // The fragment in the content container must be a ProfileEditStepFragment for this cast.
        // The pending profile is cleared after delivery, so it is applied once.
        if (pendingProfile != null) {
            ProfileEditStepFragment f = (ProfileEditStepFragment) getSupportFragmentManager().findFragmentById(R.id.content);
            f.setProfile(pendingProfile);
            pendingProfile = null;
        }
    }

}
