/*
 * Forwards a tap on a cancel button to the adapter's request listener, passing the request id that
 * RequestsAdapter stored as the button's Long tag.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class CancelClickListener implements  View.OnClickListener {
        final RequestViewHolder holder;

        CancelClickListener(RequestViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (holder.adapter.requestListener != null) {
                Long id = (Long)v.getTag();
                holder.adapter.requestListener.onCancelClick(id);
            }
        }
    }
