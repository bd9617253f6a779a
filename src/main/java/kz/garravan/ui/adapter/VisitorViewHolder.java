/*
 * Caches one visitor row's views and forwards each row click, with its layout position, to
 * VisitorAdapter's static listener when one is set.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kz.garravan.R;

public class VisitorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener {

    public ImageView avatar;
    public TextView nameText;
    public TextView stateText;


    public VisitorViewHolder(View itemView) {
        super(itemView);
        avatar = (ImageView) itemView.findViewById(R.id.image);
        nameText = (TextView) itemView.findViewById(R.id.text);
        stateText = (TextView) itemView.findViewById(R.id.state);

        // Attached once here, but bindVisitor may later detach or re-attach the click listener for
        // each row.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (VisitorAdapter.listener != null) {
            VisitorAdapter.listener.onItemClick(v, getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
