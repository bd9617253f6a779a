/*
 * Animation listener that, when its animation ends, removes the title container's padding, hides
 * and stops the timer, and then fades the title container back in.
 */
package kz.garravan.ui.activity;

import android.view.View;
import android.view.animation.Animation;

import kz.garravan.util.ViewAnimations;

class EventDetailHideListener implements Animation.AnimationListener
{
    final EventDetailActivity activity;

    EventDetailHideListener(EventDetailActivity activity)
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
        activity.titleContainer.setPadding(0, 0, 0, 0);
        activity.timer.setVisibility(View.GONE);
        // Besides being hidden, the timer is also stopped.
        activity.timer.stop();
        ViewAnimations.fadeIn(activity.titleContainer);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
