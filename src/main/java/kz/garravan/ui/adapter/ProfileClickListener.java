/*
 * Forwards a tap on a request row's profile area, unboxing the Integer cursor position that
 * RequestsAdapter stored as the view's tag.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class ProfileClickListener implements View.OnClickListener {
    final RequestViewHolder holder;

    ProfileClickListener(RequestViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.requestListener != null) {
            holder.adapter.requestListener.onProfileClick(v,(int)v.getTag());
        }
    }
}
