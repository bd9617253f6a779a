/*
 * Lifts any view above a Snackbar by the snackbar's visible height, using the same offset as the
 * floating button behavior. Only a view that is visible when the dependency is checked follows the
 * snackbar, and each check and change is logged.
 */
package kz.garravan.ui.listeners;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class SnackBarShowBehavior extends CoordinatorLayout.Behavior<View>{
    private static final String TAG = SnackBarShowBehavior.class.getSimpleName();

    public SnackBarShowBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        Log.d(TAG, "layoutDependsOn child " + child.getClass().getSimpleName());
        // A view that is hidden when this is checked does not get tied to the snackbar.
        return dependency instanceof Snackbar.SnackbarLayout && child.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        Log.d(TAG, "onDependentViewChanged");
        // The cap at 0 keeps the view at or above its resting position; e.g. height 60 and
        // translation 20 gives -40.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }
}
