/*
 * Tapping the end-point field posts PointBLocationRunnable to the view's message queue, and that
 * runnable opens the location picker.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class PointBClickListener implements View.OnClickListener {
    final SearchFormFragment fragment;

    PointBClickListener(SearchFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        v.post(new PointBLocationRunnable(this));
    }
}
