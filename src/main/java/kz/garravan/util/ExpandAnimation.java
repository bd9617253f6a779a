package kz.garravan.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Expand Animation.
 */
final class ExpandAnimation extends Animation {
    final View view;
    final int targetHeight;

    /**
     * targetHeight is the full height reached on the last frame.
     */
    ExpandAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The last frame switches back to WRAP_CONTENT so that afterwards the view follows its
        // content instead of staying fixed at targetHeight pixels.
        view.getLayoutParams().height = interpolatedTime == 1.0f ? ViewGroup.LayoutParams.WRAP_CONTENT
                : (int) (targetHeight * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
