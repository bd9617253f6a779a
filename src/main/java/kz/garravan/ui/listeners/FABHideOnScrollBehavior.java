/*
 * CoordinatorLayout behavior that hides a floating action button while content scrolls down and
 * shows it again on scrolling up. onStartNestedScroll opts into vertical nested scrolls, and
 * onNestedScroll acts on the sign of the consumed vertical distance.
 */
package kz.garravan.ui.listeners;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FABHideOnScrollBehavior extends FloatingActionButton.Behavior {

    public FABHideOnScrollBehavior(Context context, AttributeSet attributeSet){

    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Returning true for vertical scrolls is what makes onNestedScroll get called for them;
        // other axes defer to the parent class.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // For example, dyConsumed 12 hides a visible button, -12 shows a hidden one, and 0 changes
        // nothing.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide();
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }

}
