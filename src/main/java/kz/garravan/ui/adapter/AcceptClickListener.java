/*
 * Forwards a tap on an accept button to the owning adapter's request listener, passing the request
 * id stored as the button's Long tag.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class AcceptClickListener implements View.OnClickListener{
    final RequestViewHolder holder;

    AcceptClickListener(RequestViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.requestListener != null) {
            Long id = (Long)v.getTag();
            holder.adapter.requestListener.onAcceptClick(id);
        }
    }
}
