/*
 * Holder for the profile card row; it passes ProfileAdapter's static callbacks to the view once,
 * at creation.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import kz.garravan.ui.view.ProfileAboutView;

public class ProfileHeaderHolder extends RecyclerView.ViewHolder {
    public ProfileHeaderHolder(View itemView) {
        super(itemView);
        ((ProfileAboutView)itemView).setCallbacks(ProfileAdapter.callbacks);
    }
}
