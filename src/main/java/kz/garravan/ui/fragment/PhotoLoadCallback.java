/*
 * Receives the outcome of PhotoDetailFragment's Picasso load: both outcomes hide the progress
 * view, and only a failure reveals the error view.
 */
package kz.garravan.ui.fragment;

import android.util.Log;
import android.view.View;

class PhotoLoadCallback extends com.squareup.picasso.Callback.EmptyCallback {

    final PhotoDetailFragment fragment;

    PhotoLoadCallback(PhotoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        Log.d(PhotoDetailFragment.TAG,"onSuccess");
        fragment.progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onError() {
        Log.d(PhotoDetailFragment.TAG,"onError");
        fragment.progressView.setVisibility(View.INVISIBLE);
        fragment.errorView.setVisibility(View.VISIBLE);
    }
}
