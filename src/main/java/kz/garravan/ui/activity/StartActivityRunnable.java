/*
 * Delayed navigation step for the drawer. When run, it asks the MainDrawerActivity to start the
 * given intent for a result with the fade transition.
 */
package kz.garravan.ui.activity;

import android.content.Intent;

class StartActivityRunnable implements Runnable
{
    final MainDrawerActivity host;
    final Intent intent;

    StartActivityRunnable(MainDrawerActivity activity, Intent intent)
    {
        this.host = activity;
        this.intent = intent;
    }

    @Override
    public void run()
    {
        host.startActivityWithAnim(intent);
    }
}
