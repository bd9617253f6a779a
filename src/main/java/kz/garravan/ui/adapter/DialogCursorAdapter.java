/*
 * Cursor adapter for the conversation list. Each row shows the contact's full name, the last
 * message, an online marker, the date of the last message and a round avatar. bindView reads named
 * columns from the cursor's current row and caches views in a DialogViewHolder stored in the row's
 * tag. Avatars load through Picasso from the base_uri string plus the "photo_3" path, and requests
 * are tagged with the adapter's context.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.database.Cursor;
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

import kz.garravan.R;
import kz.garravan.util.AppUtils;
import kz.garravan.util.CircleTransform;

public class DialogCursorAdapter extends CursorAdapter {


	private LayoutInflater inflater;

	public DialogCursorAdapter(Context context, Cursor cursor) {
		// The third argument turns on auto-requery, so the cursor is re-queried when its content
		// changes.
		super(context, cursor, true);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public void bindView(View view, Context context, final Cursor cursor) {
		
		if (cursor == null) {
			return;
		}
		
		DialogViewHolder holder = new DialogViewHolder();

		if (view.getTag() == null) {

			holder.name = (TextView) view.findViewById(R.id.name);
			holder.date = (TextView) view.findViewById(R.id.date);
			holder.message = (TextView) view.findViewById(R.id.message);
			holder.avatar = (ImageView) view.findViewById(R.id.image);

			view.setTag(holder);
		} else {
			holder = (DialogViewHolder) view.getTag();
		}

		String name = cursor.getString(cursor.getColumnIndex("name"));
		String surname = cursor.getString(cursor.getColumnIndex("surname"));
		
		// The surname is appended only when it is non-empty. For example, "A" and "B" give "A B",
		// while an empty surname leaves "A".
		if (!TextUtils.isEmpty(surname)) {
			name = name + " " + surname;
		}
		
		String message = cursor.getString(cursor.getColumnIndex("last_message_text"));
		
		boolean read = cursor.getInt(cursor.getColumnIndex("last_message_readed")) == 1;
		cursor.getInt(cursor.getColumnIndex("gender"));
		boolean online = cursor.getInt(cursor.getColumnIndex("online")) == 1;
		Date date = new Date();
		date.setTime(cursor.getLong(cursor.getColumnIndex("last_message_date")));
		String avatarUrl = cursor.getString(cursor.getColumnIndex("photo_3"));
		
		holder.name.setText(name);
		holder.message.setText(message);
		// Unread messages are drawn in black. Read ones take the date view's current color, so
		// both lines match.
		if (!read) {
			holder.message.setTextColor(context.getResources().getColor(android.R.color.black));
		} else {
			holder.message.setTextColor(holder.date.getCurrentTextColor());
		}
		
		
		if (online) {
			holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.state_online, 0);
		} else {
			holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
		}
		
		// Messages from today show only the time. Older ones show AppUtils' relative date.
		if (DateUtils.isToday(date.getTime())) {
			holder.date.setText(AppUtils.formatTime(date));
		} else {
			holder.date.setText(AppUtils.formatRelativeDate(date, context));
		}
		
		String url = context.getString(R.string.base_uri) + avatarUrl;
		
		// Tagging with the context lets Picasso requests be paused or cancelled as a group. The
		// account icon is shown while loading and on failure.
		Picasso.with(mContext).load(url).placeholder(R.drawable.ic_account_circle_40dp).error(R.drawable.ic_account_circle_40dp).resizeDimen(R.dimen.avatar_small_size, R.dimen.avatar_small_size).transform(new CircleTransform()).tag(mContext).into(holder.avatar);
	}
	
	@Override
	public boolean isEmpty() {
		// While no cursor is set, the adapter reports itself as not empty.
		return getCursor()==null ? false: super.isEmpty();
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View v = inflater.inflate(R.layout.l_dialog_item, null);
		return v;
	}
}
