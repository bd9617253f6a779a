/*
 * Forwards a tap on a request row's route area to the adapter's request listener, passing the
 * route id stored as the view's Long tag.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class RouteClickListener implements View.OnClickListener{
    final RequestViewHolder holder;

    RouteClickListener(RequestViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.requestListener != null) {
            Long id = (Long)v.getTag();
            holder.adapter.requestListener.onRouteClick(id);
        }
    }
}
