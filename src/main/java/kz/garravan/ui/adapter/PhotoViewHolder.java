/*
 * Caches one photo item's views and routes its events to EventPhotoAdapter's static listener. A
 * click on the action button reports onItemClick, and a long press on the selectable area reports
 * onItemLongClick, both with the holder's current layout position.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import kz.garravan.R;

public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener {
    public ImageView image;
    public View mainBadge;
    public ImageButton actionButton;
    public View selectableView;

    public PhotoViewHolder(View itemView) {
        super(itemView);

        image = (ImageView) itemView.findViewById(R.id.image);
        mainBadge = itemView.findViewById(R.id.main);
        actionButton = (ImageButton) itemView.findViewById(R.id.action);
        actionButton.setOnClickListener(this);

        selectableView = itemView.findViewById(R.id.selectable);
        selectableView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        EventPhotoAdapter.listener.onItemClick(getLayoutPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        EventPhotoAdapter.listener.onItemLongClick(v, getLayoutPosition());
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
