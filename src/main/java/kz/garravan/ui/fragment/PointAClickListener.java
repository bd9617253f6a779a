/*
 * Tapping the start-point field posts PointALocationRunnable to the view's message queue, and that
 * runnable opens the location picker.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class PointAClickListener implements View.OnClickListener {
    final SearchFormFragment fragment;

    PointAClickListener(SearchFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        v.post(new PointALocationRunnable(this));
    }
}
