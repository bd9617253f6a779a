/*
 * Caches the views of one event row, each looked up once by id in the constructor, so
 * EventCursorAdapter.bindEvent can fill them directly. Every id must exist in the inflated layout;
 * otherwise its field is null when the row is bound.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kz.garravan.R;

public class EventViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView dateText;
    public TextView categoryText;
    public TextView descriptionText;

    public Button removeButton;
    public Button editButton;
    public Button leaveButton;
    public Button joinButton;

    public ImageView image;

    public TextView publicLabel;
    public TextView privateLabel;

    public View rootView;

    public TextView visitorsText;

    public EventViewHolder(View itemView) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.title);
        // The event date is shown in the view whose id is subtitle.
        dateText = (TextView) itemView.findViewById(R.id.subtitle);

        categoryText = (TextView) itemView.findViewById(R.id.category);
        descriptionText = (TextView) itemView.findViewById(R.id.description);


        removeButton = (Button) itemView.findViewById(R.id.remove);
        editButton = (Button) itemView.findViewById(R.id.edit);
        leaveButton = (Button) itemView.findViewById(R.id.leave);
        joinButton = (Button) itemView.findViewById(R.id.join);

        image = (ImageView) itemView.findViewById(R.id.image);

        publicLabel = (TextView) itemView.findViewById(R.id.type_public);
        privateLabel = (TextView) itemView.findViewById(R.id.type_private);

        // This is the child with id root, not itemView itself; the adapter attaches the open-event
        // click to it.
        rootView  = itemView.findViewById(R.id.root);

        visitorsText = (TextView) itemView.findViewById(R.id.visitors);
    }
}
