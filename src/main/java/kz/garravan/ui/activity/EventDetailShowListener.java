/*
 * Counterpart of the hide listener. When its animation ends, it gives the title container a top
 * padding of default_normal_margin, shows the timer and fades the title container in. The timer is
 * made visible but not started here.
 */
package kz.garravan.ui.activity;

import android.view.View;
import android.view.animation.Animation;

import kz.garravan.R;
import kz.garravan.util.ViewAnimations;

class EventDetailShowListener implements Animation.AnimationListener
{
    final EventDetailActivity activity;

    EventDetailShowListener(EventDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        activity.titleContainer.setPadding(0, (int)activity.getResources().getDimension(R.dimen.default_normal_margin), 0, 0);
        activity.timer.setVisibility(View.VISIBLE);
        ViewAnimations.fadeIn(activity.titleContainer);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
