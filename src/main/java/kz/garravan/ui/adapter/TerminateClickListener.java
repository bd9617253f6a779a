/*
 * Forwards a tap on a terminate button with two ids read from keyed tags: the request id under
 * R.string.request and the route id under R.string.route.
 */
package kz.garravan.ui.adapter;

import android.view.View;

import kz.garravan.R;

class TerminateClickListener implements View.OnClickListener {
    final RequestViewHolder holder;

    TerminateClickListener(RequestViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.requestListener != null) {
            Long requestId = (Long)v.getTag(R.string.request);
            Long routeId = (Long)v.getTag(R.string.route);

            holder.adapter.requestListener.onTerminateClick(requestId, routeId);
        }
    }
}
