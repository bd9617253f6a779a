/*
 * Base for screens that handle a lost authorization by opening the logout screen through
 * IntentNavigator, with a fade transition.
 */
package kz.garravan.ui.activity;

import kz.garravan.R;
import kz.garravan.util.IntentNavigator;

public abstract class AbstractNavigationActivity extends GcmRegistrationActivity
{
    @Override
    public void onUnauthorized()
    {
        IntentNavigator.openLogout(this);
        overridePendingTransition(R.anim.activity_fade_enter_sg, R.anim.activity_fade_exit_sg);
    }
}
