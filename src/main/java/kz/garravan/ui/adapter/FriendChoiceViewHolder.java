/*
 * Holds the views of one friend-choice row and forwards taps on the row to the static listener on
 * FriendChoiceAdapter, passing the holder's layout position.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import kz.garravan.R;

public class FriendChoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView text;
    public ImageView image;
    public Button actionAdd;
    public TextView state;
    public ViewAnimator animator;

    public FriendChoiceViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.image);
        text = (TextView) itemView.findViewById(R.id.text);
        actionAdd = (Button) itemView.findViewById(R.id.action_add);
        // The add button is made non-focusable but clickable, so it takes its own taps without
        // stealing focus from the row.
        actionAdd.setFocusable(false);
        actionAdd.setFocusableInTouchMode(false);
        actionAdd.setClickable(true);
        state = (TextView) itemView.findViewById(R.id.state);
        animator = (ViewAnimator) itemView.findViewById(R.id.animator);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Checked on each tap because the static listener is null until setItemClickListener runs.
        if (FriendChoiceAdapter.listener != null) {
            FriendChoiceAdapter.listener.onItemClick(view, getLayoutPosition());
        }
    }

}
