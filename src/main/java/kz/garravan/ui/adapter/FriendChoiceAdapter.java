/*
 * Binds friend rows from a database cursor into a RecyclerView and, in choice mode, lets the user
 * pick friends. bindViewHolder reads the name, surname, photo path and friend_user_id columns from
 * the current cursor row. Each add button gets a FriendChoiceClickListener that flips the row's
 * animator and records the id in selectedIds, which getSelectedIds copies out. Row taps go through
 * a static listener shared with FriendChoiceViewHolder. Only rows bound after setChoiceMode
 * reflect the new mode.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.R;
import kz.garravan.ui.widget.EmptyAware;
import kz.garravan.util.AppUtils;
import kz.garravan.util.CircleTransform;

public class FriendChoiceAdapter extends CursorListAdapter implements EmptyAware {
    /**
     * Static, so the last listener set on any instance receives taps from every
     * FriendChoiceViewHolder.
     */
    static FriendChoiceListener listener;

    private LayoutInflater inflater;
    /**
     * Friend user ids, boxed as Long, appended by FriendChoiceClickListener; binding checks it to
     * restore the selected state of recycled rows.
     */
    List selectedIds = new ArrayList();
    private boolean choiceMode;

    public FriendChoiceAdapter(Context context, Cursor c) {
        super(context, c);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Cursor moveCursorTo(int position) {
        return super.moveCursorTo(position);
    }

    public FriendChoiceViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.l_friend_choice_item, parent, false);
        return new FriendChoiceViewHolder(itemView);
    }

    public void setItemClickListener(FriendChoiceListener listener) {
        FriendChoiceAdapter.listener = listener;
    }

    public void bindViewHolder(FriendChoiceViewHolder holder, Cursor cursor) {
        Context mContext = getContext();
        long friendUserId = cursor.getLong(cursor.getColumnIndex("friend_user_id"));
        String firstName = cursor.getString(cursor.getColumnIndex("name"));
        String lastName = cursor.getString(cursor.getColumnIndex("surname"));
        String photo = cursor.getString(cursor.getColumnIndex("photo_3"));
        // The photo column holds a relative path that is appended to the base_uri string resource.
        String avatarUrl = mContext.getString(R.string.base_uri) + photo;

        holder.text.setText(AppUtils.joinNonEmpty(firstName, lastName));

        com.squareup.picasso.Picasso.with(mContext).load(avatarUrl)
                .placeholder(R.drawable.ic_account_circle_40dp)
                .error(R.drawable.ic_account_circle_40dp)
                .fit()
                .transform(new CircleTransform())
                .tag(mContext)
                .into(holder.image);

        if (choiceMode) {
            holder.actionAdd.setVisibility(View.VISIBLE);
            holder.actionAdd.setOnClickListener(new FriendChoiceClickListener(this, holder, friendUserId));
            // Animations are cleared before setDisplayedChild so a recycled row jumps straight to
            // child 1 when its id is selected, or 0 otherwise, instead of sliding; they are then
            // reloaded for the user's own taps.
            holder.animator.setInAnimation(null);
            holder.animator.setOutAnimation(null);
            holder.animator.setDisplayedChild(
                    selectedIds.contains(friendUserId) ? 1 : 0);
            holder.animator.setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left));
            holder.animator.setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right));
        } else {
            holder.actionAdd.setVisibility(View.GONE);
        }
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    @Override
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public void onBindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindViewHolder((FriendChoiceViewHolder) holder, cursor);
    }

    public long[] getSelectedIds() {
        long[] ids = new long[selectedIds.size()];
        for (int i = 0; i < selectedIds.size(); i++) {
            ids[i] = (long) selectedIds.get(i);
        }
        return ids;
    }

    @Override
    public long getItemId(int position) {
        // Position 0 maps to id 0; any other position reads friend_user_id from cursor row
        // position - 1, and a failed move also yields 0.
        if (position == 0) {
            return 0;
        }
        Cursor cursor = moveCursorTo(position - 1);
        if (cursor != null) {
            return cursor.getLong(cursor.getColumnIndex("friend_user_id"));
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

}
