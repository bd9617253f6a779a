/*
 * Forwards a click on the Facebook row to ProfileAboutView's callbacks, passing the social id that
 * setProfile stored in the row's tag.
 */
package kz.garravan.ui.view;

import android.util.Log;
import android.view.View;

class FacebookClickListener implements View.OnClickListener {

    final ProfileAboutView owner;

    FacebookClickListener(ProfileAboutView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // setProfile sets this tag whenever it makes the Facebook row visible.
        String id = v.getTag().toString();
        Log.d(ProfileAboutView.TAG, " facebook id = " + id);
        if (owner.callbacks != null) {
            owner.callbacks.onFacebookClick(id);
        }
    }
}
