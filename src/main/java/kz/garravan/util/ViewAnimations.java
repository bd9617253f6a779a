/*
 * Starts height and fade animations on views. expand measures a view's natural height and grows it
 * from zero with ExpandAnimation. collapse shrinks it from its last measured height with
 * CollapseAnimation. The fades load stock animation resources. Each overload that takes a listener
 * attaches it only when it is not null.
 */
package kz.garravan.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import kz.garravan.R;

public class ViewAnimations {


    /**
     * Expand view
     */
    public static void expand(final View v) {
        expand(v, null);
    }

    /**
     * Expand view with listener
     */
    public static void expand(final View v, Animation.AnimationListener listener) {
        // The view is measured at its parent's exact width, or unconstrained when the parent is
        // not a View. Height is left free, so wrapped content reports its full height.
        int widthSpec = v.getParent() instanceof View
                ? View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Height is set to 0 before the view becomes visible, so growth starts from nothing.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new ExpandAnimation(v, targetHeight);
        // Duration is one millisecond per density-independent pixel: 300 pixels at density 2 gives
        // 150 ms.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        a.setInterpolator(new AccelerateInterpolator());
        if (listener != null)
            a.setAnimationListener(listener);
        v.startAnimation(a);

    }

    /**
     * Collapse view
     */
    public static void collapse(final View v) {
        collapse(v, null);
    }

    /**
     * Collapse view with listener
     */
    public static void collapse(final View v, Animation.AnimationListener listener) {
        // This relies on the last measure pass, so a view that was never measured has height 0 and
        // its animation takes 0 ms.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new CollapseAnimation(v, initialHeight);
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        a.setInterpolator(new DecelerateInterpolator(2f));
        if (listener != null)
            a.setAnimationListener(listener);
        v.startAnimation(a);
    }


    /**
     * Standart fade in views
     */
    public static void fadeIn(View v) {
        fadeIn(v, null);
    }

    /**
     * Standart fade in views with listener
     */
    public static void fadeIn(View v, Animation.AnimationListener listener) {
        Animation fadeIn = AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in);
        if (listener != null)
            fadeIn.setAnimationListener(listener);
        v.startAnimation(fadeIn);
    }

    /**
     * Standart fade out views with listener
     */
    public static void fadeOut(View v, Animation.AnimationListener listener) {
        Animation fade = AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_out);
        if (listener != null)
            fade.setAnimationListener(listener);
        v.startAnimation(fade);
    }


}
