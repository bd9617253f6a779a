/*
 * Binds a message cursor to list rows in two layouts. getItemViewType and newView both test the
 * type column, so ListView recycles an outgoing row only for another outgoing one. The selection
 * lives in selectedIds, apart from the cursor, so swapping cursors keeps it, and each change calls
 * notifyDataSetChanged to redraw the highlights. Avatar taps go through one shared
 * MessageAvatarClickListener, which reads the user id that bindView stores in the avatar's tag.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import kz.garravan.R;
import kz.garravan.util.AppUtils;
import kz.garravan.util.CircleTransform;

/**
 * Messages of one dialog. Rows of type 1 are the user's own messages; all others come from the
 * peer and show the peer's avatar. Selected rows, kept by their _id, are highlighted.
 */
public class MessagesAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	private String userPhoto;
	private boolean hasMessages;
	/**
	 * LinkedHashSet keeps ids in the order they were selected, and selecting the same id twice
	 * leaves a single entry.
	 */
	private Set selectedIds = new LinkedHashSet();
	AvatarClickListener avatarClickListener;
	/**
	 * One listener serves every avatar; it needs no per-row state because the id travels in the
	 * view tag.
	 */
	private View.OnClickListener avatarListener = new MessageAvatarClickListener(this);

	public MessagesAdapter(Context context, Cursor cursor, String userPhoto) {
		// The loader delivers fresh cursors, so no requery is asked for.
		super(context, cursor, false);
		this.userPhoto = userPhoto;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnAvatarClickListener(AvatarClickListener listener) {
		avatarClickListener = listener;
	}

	/**
	 * While false the list counts as empty, so its empty view shows.
	 */
	public void setHasMessages(boolean hasMessages) {
		this.hasMessages = hasMessages;
	}

	@Override
	public boolean isEmpty() {
		// The cursor's row count is ignored here: a cursor with rows still reads as empty until
		// setHasMessages(true), and an empty cursor reads as non-empty after it.
		return !hasMessages;
	}

	public boolean isSelected(long id) {
		return selectedIds.contains(id);
	}

	public void select(long id) {
		selectedIds.add(id);
		notifyDataSetChanged();
	}

	public void removeSelection(long id) {
		selectedIds.remove(id);
		notifyDataSetChanged();
	}

	public void clearSelection() {
		selectedIds.clear();
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return selectedIds.size();
	}

	public Long[] getSelectedIds() {
		// Returns a new array in selection order; later changes to the selection do not alter it.
		return (Long[]) selectedIds.toArray(new Long[selectedIds.size()]);
	}

	private boolean isOwn(Cursor cursor) {
		return cursor.getInt(cursor.getColumnIndex("type")) == 1;
	}

	@Override
	public int getViewTypeCount() {
		// The two types match the two layouts in newView; the values 0 and 1 returned below must
		// stay under this count.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Cursor cursor = (Cursor) getItem(position);
		// A null item falls back to type 0, the incoming layout.
		return cursor != null && isOwn(cursor) ? 1 : 0;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The layout is chosen from the first row bound to this view; reuse stays correct because
		// getItemViewType hands recycled views only to rows of the same type.
		View v = inflater.inflate(isOwn(cursor) ? R.layout.l_message_out : R.layout.l_message_in, parent, false);
		MessageViewHolder holder = new MessageViewHolder();
		holder.message = (TextView) v.findViewById(R.id.message);
		holder.date = (TextView) v.findViewById(R.id.date);
		// R.id.image exists only in the incoming layout, so avatar stays null for own messages.
		holder.avatar = (ImageView) v.findViewById(R.id.image);
		v.setTag(holder);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		MessageViewHolder holder = (MessageViewHolder) view.getTag();

		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		holder.message.setText(cursor.getString(cursor.getColumnIndex("message_text")));

		// Own messages still in the delivery queue show their state instead of a date.
		if (isOwn(cursor) && cursor.getInt(cursor.getColumnIndex("is_error")) == 1) {
			// is_error is tested before is_delivered, so a failed message reads "not sent" rather
			// than "sending".
			holder.date.setText(R.string.message_not_sent);
		} else if (isOwn(cursor) && cursor.getInt(cursor.getColumnIndex("is_delivered")) == 0) {
			holder.date.setText(R.string.message_sending);
		} else {
			Date date = new Date(cursor.getLong(cursor.getColumnIndex("message_date")));
			// A message from today shows only its time; one from yesterday goes to
			// formatRelativeDate instead.
			if (DateUtils.isToday(date.getTime())) {
				holder.date.setText(AppUtils.formatTime(date));
			} else {
				holder.date.setText(AppUtils.formatRelativeDate(date, context));
			}
		}

		if (holder.avatar != null) {
			// Every incoming row shows the same peer photo, given once to the constructor; the
			// cursor's user_id only feeds the tap.
			if (TextUtils.isEmpty(userPhoto)) {
				holder.avatar.setImageResource(R.drawable.ic_account_circle_40dp);
			} else {
				// The stored photo path is appended to base_uri; tag(context) groups these Picasso
				// requests so they can be paused or cancelled together for this screen.
				Picasso.with(context).load(context.getString(R.string.base_uri) + userPhoto)
						.placeholder(R.drawable.ic_account_circle_40dp)
						.error(R.drawable.ic_account_circle_40dp)
						.resizeDimen(R.dimen.avatar_small_size, R.dimen.avatar_small_size)
						.transform(new CircleTransform())
						.tag(context)
						.into(holder.avatar);
			}
			// This is set on every bind, so a recycled row never keeps the previous message's
			// sender id.
			holder.avatar.setTag(cursor.getLong(cursor.getColumnIndex("user_id")));
			holder.avatar.setOnClickListener(avatarListener);
		}

		// The background is set in both cases because a recycled row may still carry the highlight
		// of an earlier row.
		view.setBackgroundColor(isSelected(id) ? ContextCompat.getColor(context, R.color.message_selected) : Color.TRANSPARENT);
	}
}
