/*
 * Holder for the car info row; the view itself binds the profile.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ProfileDetailsHolder extends RecyclerView.ViewHolder {
    public ProfileDetailsHolder(View itemView) {
        super(itemView);
    }
}
