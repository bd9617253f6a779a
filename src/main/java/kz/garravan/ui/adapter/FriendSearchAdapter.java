/*
 * Shows a list of Friend search results in a RecyclerView, with an optional add-friend action on
 * each row. setFriends supplies the list; binding fills in the name and a round avatar and, when
 * showActions is on, an add button whose animator shows child 1 for existing friends. Add-button
 * taps go through FriendSearchClickListener and row taps go through FriendSearchViewHolder, both
 * reaching the static listener set by setListener. setFriends does not notify the view, so callers
 * refresh it themselves.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.Friend;
import kz.garravan.ui.widget.EmptyAware;
import kz.garravan.util.AppUtils;
import kz.garravan.util.CircleTransform;

public class FriendSearchAdapter extends RecyclerView.Adapter implements EmptyAware {
    private Context context;
    private LayoutInflater inflater;
    private List friends;
    /**
     * Static, so every instance and its view holders share whichever listener was set last.
     */
    static FriendSearchListener listener;

    private boolean showActions;

    public FriendSearchAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Friend getFriend(int position) {
        return (Friend) friends.get(position);
    }

    public FriendSearchViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.l_friend_search_item, parent, false);
        return new FriendSearchViewHolder(itemView);
    }

    public void setFriends(List friends) {
        this.friends = friends;
    }

    public void setListener(FriendSearchListener listener) {
        FriendSearchAdapter.listener = listener;
    }

    public void bindViewHolder(FriendSearchViewHolder holder, final int position) {
        Friend item = (Friend) friends.get(position);
        holder.text.setText(AppUtils.joinNonEmpty(item.getName(), item.getSurname()));

        String avatarUrl = context.getString(R.string.base_uri) + item.getPhoto3();

        com.squareup.picasso.Picasso.with(context).load(avatarUrl)
                .placeholder(R.drawable.ic_account_circle_40dp)
                .error(R.drawable.ic_account_circle_40dp)
                .resizeDimen(R.dimen.avatar_small_size, R.dimen.avatar_small_size)
                .transform(new CircleTransform())
                .tag(context)
                .into(holder.image);

        if (isShowActions()) {
            holder.actionAdd.setVisibility(View.VISIBLE);
            // The bind-time position goes into the button's tag and into the click listener;
            // neither changes if rows move without being bound again.
            holder.actionAdd.setTag(position);
            holder.actionAdd.setOnClickListener(new FriendSearchClickListener(this, holder, position));
            // Animations are switched off while the animator is set to the row's friend state, so
            // a recycled row does not slide, and are then reloaded for later transitions.
            holder.animator.setInAnimation(null);
            holder.animator.setOutAnimation(null);
            holder.animator.setDisplayedChild(
                    item.isFriend() ? 1 : 0);
            holder.animator.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left));
            holder.animator.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right));
        } else {
            holder.actionAdd.setVisibility(View.GONE);
        }
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    @Override
    public boolean isEmpty() {
        // Reports empty only after a list of size 0 has been set; before setFriends runs, the null
        // list does not count as empty.
        return friends != null && getItemCount() == 0;
    }

    public boolean isShowActions() {
        return showActions;
    }

    @Override
    public int getItemCount() {
        return friends == null ? 0 : friends.size();
    }

    @Override
    public long getItemId(int position) {
        return ((Friend) friends.get(position)).getUserId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FriendSearchViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }
}
