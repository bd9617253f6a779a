/*
 * Shows a profile as a RecyclerView list of at most two rows: a profile card and, for drivers, a
 * car info view. setProfile replaces the data and rebinds. getItemCount, getItemViewType and
 * onCreateViewHolder together map position 0 to ProfileAboutView and position 1 to CarInfoView.
 * The about-view callbacks live in a static field that ProfileHeaderHolder reads when it is
 * created.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import kz.garravan.domain.model.Profile;
import kz.garravan.ui.view.CarInfoView;
import kz.garravan.ui.view.ProfileAboutCallbacks;
import kz.garravan.ui.view.ProfileAboutView;
import kz.garravan.ui.widget.EmptyAware;
import kz.garravan.util.AppUtils;

public class ProfileAdapter extends RecyclerView.Adapter implements EmptyAware{
    private Profile profile;
    private Context context;
    /**
     * Static and shared by all instances; setCallbacks must run before the header holder is
     * created, because the holder reads this field only in its constructor.
     */
    static ProfileAboutCallbacks callbacks;
    /**
     * Highest position already animated; rows at or below it are not animated again when rebound.
     */
    private int lastAnimatedPosition = -1;
    private boolean animationsEnabled = true;

    public ProfileAdapter(Context context) {
        this.context = context;
    }
    /**
     * Animates the view.
     */
    private void animateItem(View view, int position) {
        // Only positions 0 and 1 animate, each once. They start one action-bar height lower and
        // slide up over 700 ms, with the second starting 50 ms later.
        if (position < 2 && animationsEnabled && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            view.setTranslationY(AppUtils.getActionBarHeight(context));
            view.animate().translationY(0)
                    .setInterpolator(new DecelerateInterpolator(3.0f))
                    .setStartDelay(position == 0 ? 0 : 50)
                    .setDuration(700)
                    .start();
        }
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
        notifyDataSetChanged();
    }

    public void setCallbacks(ProfileAboutCallbacks callbacks) {
        ProfileAdapter.callbacks = callbacks;
    }

    public void setAnimationsEnabled(boolean enabled) {
        animationsEnabled = enabled;
    }

    @Override
    public boolean isEmpty() {
        return profile == null;
    }

    @Override
    public int getItemCount() {
        // No profile gives 0 rows, a passenger 1 and a driver 2.
        int count=0;
        if (profile!=null) {
            count = 1;
            if (profile.isDriver())
                count = 2;
        }
        return count;
    }

    // The first row is the profile card, the second one (drivers only) the car info.
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return Integer.MIN_VALUE;
        else if (position == 1)
            return Integer.MAX_VALUE;
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        animateItem(viewHolder.itemView,i);
        // Each row's view is the item view itself, so it is cast and given the whole profile.
        if (i == 0)
            ((ProfileAboutView)viewHolder.itemView).setProfile(profile);
        else
        if (i == 1)
            ((CarInfoView)viewHolder.itemView).setProfile(profile);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == Integer.MIN_VALUE) {
            ProfileAboutView view = new ProfileAboutView(context);
            holder = new ProfileHeaderHolder(view);
        } else
        if (viewType == Integer.MAX_VALUE) {
            CarInfoView view = new CarInfoView(context);
            holder = new ProfileDetailsHolder(view);
        }
        return holder;
    }
}
