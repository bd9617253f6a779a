/*
 * Shrinks a view's layout height linearly from a start height towards zero over the animation's
 * run, then hides the view. ViewAnimations.collapse creates it from the view's measured height.
 */
package kz.garravan.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Collapse Animation.
 */
final class CollapseAnimation extends Animation {
    final View view;
    final int startHeight;

    CollapseAnimation(View view, int startHeight) {
        this.view = view;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // On the last frame the height keeps its previous value and the view is set GONE, so it
        // takes no space; a later expand resets the height to 0.
        if (interpolatedTime == 1.0f) {
            view.setVisibility(View.GONE);
        } else {
            // At interpolatedTime 0.25 with startHeight 200, this sets 200 - 50 = 150 pixels.
            view.getLayoutParams().height = startHeight - (int) (startHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
