/*
 * Binds event invitations from a database cursor into RecyclerView cards showing the title, start
 * time, description, event image, category, author, public or private type and visitor count. Each
 * bind attaches click listeners that carry the row's invite and event ids to the adapter's
 * listener field, which starts as a no-op and is replaced by setListener. Taps on the card go
 * through a single shared InviteItemClickListener that reads the event id from the root view's
 * tag.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

import kz.garravan.R;
import kz.garravan.ui.widget.EmptyAware;
import kz.garravan.util.AppUtils;
import kz.garravan.util.CircleTransform;

public class InviteAdapter extends CursorListAdapter implements EmptyAware {
    private LayoutInflater inflater;

    /**
     * Default target, so the click listeners can call listener without a null check before
     * setListener runs.
     */
    private InviteListener noOpListener = new NoOpInviteListener(this);

    InviteListener listener = noOpListener;

    /**
     * One instance is shared by all rows; it tells rows apart by the event id stored in each root
     * view's tag.
     */
    private View.OnClickListener itemClickListener = new InviteItemClickListener(this);

    public InviteAdapter(Context context, Cursor c) {
        super(context, c);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public InviteViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.l_invite_item, parent, false);
        return new InviteViewHolder(itemView);
    }

    public void setListener(InviteListener listener) {
        this.listener = listener;
    }

    public void bindViewHolder(InviteViewHolder holder, Cursor cursor) {
        Context mContext = getContext();
        long inviteId = cursor.getLong(cursor.getColumnIndex("invite_id"));
        long eventId = cursor.getLong(cursor.getColumnIndex("invite_event_id"));
        String photo = cursor.getString(cursor.getColumnIndex("photo"));

        String title = cursor.getString(cursor.getColumnIndex("invite_event_title"));
        long startTime = cursor.getLong(cursor.getColumnIndex("invite_event_datetime"));
        String description = cursor.getString(cursor.getColumnIndex("invite_event_description"));
        String createdBy = cursor.getString(cursor.getColumnIndex("invite_author_name"));
        String createdByPhoto = cursor.getString(cursor.getColumnIndex("invite_author_photo"));
        // Relative photo path appended to the base_uri resource; it is loaded only when the path
        // is non-empty.
        String url = mContext.getString(R.string.base_uri) + photo;
        // invite_is_common is stored as an integer, and only the value 1 counts as public.
        boolean isCommon = cursor.getInt(cursor.getColumnIndex("invite_is_common")) == 1;
        String category = cursor.getString(cursor.getColumnIndex("invite_category_name"));
        String visitors = cursor.getString(cursor.getColumnIndex("visitors_count"));

        holder.title.setText(title);
        // A start time of 0 or less is treated as unset and blanks the subtitle, so a recycled row
        // does not keep an earlier date.
        if (startTime > 0) {
            Date date = new Date(startTime);
            holder.subtitle.setText(AppUtils.formatDateTime(date, mContext));
        } else {
            holder.subtitle.setText("");
        }

        // The description view is hidden when the column is null or empty, rather than showing a
        // blank line.
        if (!TextUtils.isEmpty(description)) {
            holder.description.setText(description);
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(photo)) {
            com.squareup.picasso.Picasso.with(mContext).load(url)
                    .placeholder(R.drawable.stub_image)
                    .error(R.drawable.stub_image)
                    .fit()
                    .centerCrop()
                    .tag(mContext)
                    .into(holder.image);
        } else {
            // Without an event photo, a fixed map stub image is shown instead of loading one from
            // the network.
            holder.image.setImageResource(R.drawable.stub_map);
        }

        holder.category.setText(category);

        holder.authorName.setText(createdBy);

        if (!TextUtils.isEmpty(createdByPhoto)) {
            com.squareup.picasso.Picasso.with(mContext).load(mContext.getString(R.string.base_uri) + createdByPhoto)
                    .placeholder(R.drawable.ic_account_circle_40dp)
                    .error(R.drawable.ic_account_circle_40dp)
                    .fit()
                    .transform(new CircleTransform())
                    .tag(mContext)
                    .into(holder.authorPhoto);
        } else {
            holder.authorPhoto.setImageResource(R.drawable.ic_account_circle_40dp);
        }

        // InviteItemClickListener reads this Long event id back from the tag on tap.
        holder.root.setTag(eventId);
        holder.root.setOnClickListener(itemClickListener);

        // New reject and join listeners are created on each bind, so each one captures this row's
        // ids.
        holder.rejectButton.setOnClickListener(new InviteRejectClickListener(this, inviteId, eventId));
        holder.joinButton.setOnClickListener(new InviteAcceptClickListener(this, inviteId, eventId));

        if (isCommon) {
            holder.publicType.setVisibility(View.VISIBLE);
            holder.privateType.setVisibility(View.GONE);
        } else {
            holder.publicType.setVisibility(View.GONE);
            holder.privateType.setVisibility(View.VISIBLE);
        }

        holder.visitors.setText(visitors);
    }

    @Override
    public boolean isEmpty() {
        // A null cursor is not reported as empty; only a loaded cursor with zero items is.
        return getCursor() != null && getItemCount() == 0;
    }

    @Override
    public void onBindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindViewHolder((InviteViewHolder) holder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }
}
