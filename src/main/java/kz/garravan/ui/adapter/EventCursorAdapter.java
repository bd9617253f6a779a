/*
 * Binds rows of an event cursor to EventViewHolder views in a RecyclerView. bindEvent reads
 * columns by name, fills the texts and loads the image with Picasso. It also stores the event id
 * as a tag on the root view and on four action buttons. Shared click listeners read that tag back
 * and pass it to the current EventActionListener. The event_state column decides which buttons
 * show, and is_common decides between the public and private labels.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.Listener;

import java.util.Date;

import kz.garravan.R;
import kz.garravan.ui.widget.EmptyAware;
import kz.garravan.util.AppUtils;

public class EventCursorAdapter extends CursorListAdapter implements Listener, EmptyAware {
    private static final String logTag = EventCursorAdapter.class.getSimpleName();

    /**
     * Built with this adapter and used until setListener replaces it.
     */
    private EventActionListener defaultListener = new DefaultEventActionListener(this);

    /**
     * Package-visible so the click listener classes can read it at click time. Because those
     * listeners are shared, replacing it also affects rows that are already bound.
     */
    EventActionListener listener = defaultListener;

    /**
     * One instance of each click listener serves every row; the row's event id comes from the view
     * tag, not from the listener.
     */
    private View.OnClickListener rootClickListener = new RootClickListener(this);
    private View.OnClickListener removeClickListener = new RemoveClickListener(this);
    private View.OnClickListener editClickListener = new EditClickListener(this);
    private View.OnClickListener leaveClickListener = new LeaveClickListener(this);
    private View.OnClickListener joinClickListener = new JoinClickListener(this);

    private LayoutInflater inflater;

    public EventCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public EventViewHolder createEventHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.l_event_item, parent, false);
        EventViewHolder holder = new EventViewHolder(itemView);
        return holder;
    }


    @Override
    public void onImageLoadFailed(Picasso req, Uri uri, Exception error) {
        Log.e(logTag, "onImageLoadFailed", error);
    }

    public void setListener(EventActionListener newListener) {
        listener = newListener;
    }

    /**
     * The cursor must already be positioned on the row, and every column read below must be in the
     * query's projection.
     */
    public void bindEvent(EventViewHolder holder, Cursor cursor) {
        Context context = getContext();

        long id = cursor.getLong(cursor.getColumnIndex("event_id"));
        String photo = cursor.getString(cursor.getColumnIndex("photo_2"));
        String title = cursor.getString(cursor.getColumnIndex("event_title"));
        long datetime = cursor.getLong(cursor.getColumnIndex("event_datetime"));
        String description = cursor.getString(cursor.getColumnIndex("event_description"));
        String state = cursor.getString(cursor.getColumnIndex("event_state"));
        // event_state must be non-null or equalsIgnoreCase throws. A state that is neither IN nor
        // OWNER leaves both flags false, which shows the join button.
        boolean isJoined = state.equalsIgnoreCase("IN");
        boolean isOwner = state.equalsIgnoreCase("OWNER");
        // Only exactly 1 counts as public; any other value shows the private label.
        boolean isCommon = cursor.getInt(cursor.getColumnIndex("is_common")) == 1;
        String category = cursor.getString(cursor.getColumnIndex("category_name"));
        String visitors = cursor.getString(cursor.getColumnIndex("visitors_count"));

        // A null or empty photo gives a null url, which later selects the map stub instead of a
        // Picasso load. For example, photo "a.jpg" becomes base_uri followed by "a.jpg".
        String url = TextUtils.isEmpty(photo) ? null : context.getString(R.string.base_uri) + photo;

        holder.titleText.setText(title);

        // Zero or a negative value means no date. The text is cleared so a recycled row does not
        // keep the previous event's date.
        if (datetime > 0) {
            String dateTime = AppUtils.formatDateTime(new Date(datetime), context);
            holder.dateText.setText(dateTime);
        } else {
            holder.dateText.setText("");
        }

        if (!TextUtils.isEmpty(description)) {
            holder.descriptionText.setText(description);
            holder.descriptionText.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE, gives the description's space back to the row.
            holder.descriptionText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(url)) {
            // The context tag lets Picasso requests be paused or cancelled per context. fit()
            // waits until the image view has been measured before loading.
            Picasso.with(context).load(url).placeholder(R.drawable.stub_image)
                    .error(R.drawable.stub_image)
                    .fit().centerCrop()
                    .tag(context).into(holder.image);
        } else {
            // The stub replaces whatever image a recycled holder was showing.
            holder.image.setImageResource(R.drawable.stub_map);
        }

        holder.categoryText.setText(category);

        // The id is autoboxed to a Long, which each click listener casts back with (Long).
        holder.rootView.setTag(id);
        holder.rootView.setOnClickListener(rootClickListener);

        holder.removeButton.setTag(id);
        holder.removeButton.setOnClickListener(removeClickListener);

        holder.editButton.setTag(id);
        holder.editButton.setOnClickListener(editClickListener);

        holder.leaveButton.setTag(id);
        holder.leaveButton.setOnClickListener(leaveClickListener);

        holder.joinButton.setTag(id);
        holder.joinButton.setOnClickListener(joinClickListener);

        // Owner takes priority over joined: OWNER shows only edit and remove, IN shows only leave,
        // and any other state shows only join. Every branch sets all four buttons, so a recycled
        // row keeps no stale visibility.
        if (isOwner) {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.leaveButton.setVisibility(View.GONE);
            holder.joinButton.setVisibility(View.GONE);
        } else if (isJoined) {
            holder.editButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.GONE);
            holder.leaveButton.setVisibility(View.VISIBLE);
            holder.joinButton.setVisibility(View.GONE);
        } else {
            holder.editButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.GONE);
            holder.leaveButton.setVisibility(View.GONE);
            holder.joinButton.setVisibility(View.VISIBLE);
        }

        // Both labels are set in each branch for the same recycling reason as the buttons.
        if (isCommon) {
            holder.publicLabel.setVisibility(View.VISIBLE);
            holder.privateLabel.setVisibility(View.GONE);
        } else {
            holder.publicLabel.setVisibility(View.GONE);
            holder.privateLabel.setVisibility(View.VISIBLE);
        }

        // visitors_count is read as a string and shown unchanged; a null value shows as empty
        // text.
        holder.visitorsText.setText(visitors);
    }


    @Override
    public boolean isEmpty() {
        // A null cursor means no data has been loaded yet, so it is not reported as empty; only a
        // loaded cursor with zero items counts as empty.
        return getCursor() != null && getItemCount() == 0;
    }

    @Override
    public void onBindCursor(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        // The cast holds because onCreateViewHolder creates only EventViewHolder. The viewType is
        // ignored, so all rows share one layout.
        bindEvent((EventViewHolder) viewHolder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createEventHolder(viewGroup, i);
    }

}
