package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import kz.garravan.R;

/**
 * One photo cell of UserPhotosAdapter. A tap is passed on with the RecyclerView position of the
 * cell.
 */
public class UserPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final UserPhotosAdapter adapter;
    public ImageView image;

    public UserPhotoViewHolder(UserPhotosAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        image = (ImageView) itemView.findViewById(R.id.image);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onPhotoClick(v, getLayoutPosition());
        }
    }
}
