/*
 * Holds the views of one friend search row and sends taps on the row to FriendSearchAdapter's
 * static listener with the holder's current layout position.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import kz.garravan.R;

public class FriendSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView text;
    public ImageView image;
    public View selectable;
    public Button actionAdd;
    public TextView state;
    public ViewAnimator animator;

    public FriendSearchViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.image);
        text = (TextView) itemView.findViewById(R.id.text);
        selectable = itemView.findViewById(R.id.selectable);
        // Both the selectable area and the add button are clickable but not focusable, so each
        // takes taps without pulling focus from the row.
        selectable.setFocusable(false);
        selectable.setClickable(true);
        actionAdd = (Button) itemView.findViewById(R.id.action_add);
        actionAdd.setFocusable(false);
        actionAdd.setFocusableInTouchMode(false);
        actionAdd.setClickable(true);
        state = (TextView) itemView.findViewById(R.id.state);
        animator = (ViewAnimator) itemView.findViewById(R.id.animator);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The null check is needed because the static listener stays null until setListener is
        // called.
        if (FriendSearchAdapter.listener != null) {
            FriendSearchAdapter.listener.onItemClick(view, getLayoutPosition());
        }
    }

}
