/*
 * Looks up and holds the views of one invite card, so InviteAdapter can fill them on each bind
 * without repeated findViewById calls. rejectButton and joinButton get new listeners on each bind.
 * publicType and privateType are toggled so that exactly one of them is visible.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kz.garravan.R;

public class InviteViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView subtitle;
    public TextView description;
    public TextView category;
    public TextView visitors;
    public ImageView authorPhoto;
    public TextView authorName;
    public ImageView image;
    public Button rejectButton;
    public Button joinButton;
    public View root;
    public TextView publicType;
    public TextView privateType;

    public InviteViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        category = (TextView) itemView.findViewById(R.id.category);
        description = (TextView) itemView.findViewById(R.id.description);
        rejectButton = (Button) itemView.findViewById(R.id.reject);
        joinButton = (Button) itemView.findViewById(R.id.join);
        image = (ImageView) itemView.findViewById(R.id.image);
        // root, not itemView, receives the card's click listener and the event id tag in
        // InviteAdapter.
        root = itemView.findViewById(R.id.root);
        authorName = (TextView) itemView.findViewById(R.id.author_name);
        authorPhoto = (ImageView) itemView.findViewById(R.id.author_photo);
        publicType = (TextView) itemView.findViewById(R.id.type_public);
        privateType = (TextView) itemView.findViewById(R.id.type_private);
        visitors = (TextView) itemView.findViewById(R.id.visitors);
    }
}
