/*
 * Lists friends from a cursor under a single header row, with no footer. This class supplies the
 * header and item holders and binds each name and circular avatar from cursor columns. getItemId
 * subtracts one for the header to find the cursor row. A click on the header goes to the static
 * listener.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import kz.garravan.R;
import kz.garravan.ui.widget.EmptyAware;
import kz.garravan.util.AppUtils;
import kz.garravan.util.CircleTransform;

public class FriendCursorAdapter extends CursorRecyclerAdapter implements EmptyAware {
    private View.OnClickListener headerClickListener = new HeaderClickListener(this);

    private LayoutInflater inflater;

    /**
     * Static and shared by every instance; HeaderClickListener reads it directly, and it is null
     * until setListener is called.
     */
    static FriendListener listener;

    public FriendCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Cursor moveCursorTo(int position) {
        // Only delegates to the base class. getItemId calls it with a position from which the
        // header has already been removed.
        return super.moveCursorTo(position);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.l_friend_item, parent, false);
        MoreItemViewHolder holder = new MoreItemViewHolder(itemView);
        return holder;
    }

    @Override
    public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        MoreItemViewHolder viewHolder = (MoreItemViewHolder) holder;
        Context context = getContext();

        String name = cursor.getString(cursor.getColumnIndex("name"));
        String surname = cursor.getString(cursor.getColumnIndex("surname"));
        String photoUrl = cursor.getString(cursor.getColumnIndex("photo_3"));
        // There is no empty check here. A null photo_3 is concatenated as the text "null", and if
        // the load fails Picasso shows the account icon.
        String url = context.getString(R.string.base_uri) + photoUrl;

        String uname = AppUtils.joinNonEmpty(name, surname);

        viewHolder.text.setText(uname);

        // The avatar is resized to the small avatar dimension on both sides, then clipped to a
        // circle.
        Picasso.with(context).load(url).placeholder(R.drawable.ic_account_circle_40dp)
                .error(R.drawable.ic_account_circle_40dp)
                .resizeDimen(R.dimen.avatar_small_size, R.dimen.avatar_small_size)
                .transform(new CircleTransform())
                .tag(context)
                .into(viewHolder.image);

        // Both tags hold the cursor's own row position as an Integer.
        viewHolder.selectable.setTag(cursor.getPosition());
        viewHolder.actionMore.setTag(cursor.getPosition());
    }

    public void setListener(FriendListener newListener) {
        listener = newListener;
    }

    @Override
    public boolean isEmpty() {
        // hasHeader returns true, so a count of one means only the header is present and there are
        // no friends.
        return getItemCount() == 1;
    }

    @Override
    public int getBasicItemType(int position) {
        // Every item uses the same view type, 0.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.l_friend_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        // The listener is set on each bind; it forwards to the static FriendListener.
        holder.headerView.setOnClickListener(headerClickListener);
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for the header and when the cursor cannot be moved. For example, position 0
        // gives 0, and position 3 reads friend_user_id from cursor row 2.
        long result = 0;

        // position 0 is the header
        if (position != 0) {
            position = position - 1;
            Cursor cursor = moveCursorTo(position);
            if (cursor != null)
                result = cursor.getLong(cursor.getColumnIndex("friend_user_id"));
        }

        return result;
    }

}
