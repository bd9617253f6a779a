/*
 * Holder for a companion header row. It finds the name text, photo image and action button by id
 * once, so bindCompanionView can write to them directly.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kz.garravan.R;

public class CompanionViewHolder extends RecyclerView.ViewHolder {
    public TextView nameText;
    public ImageView photo;
    public Button actionButton;

    public CompanionViewHolder(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.text);
        photo = (ImageView) itemView.findViewById(R.id.image);
        actionButton = (Button) itemView.findViewById(R.id.action);
    }
}
