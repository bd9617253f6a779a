/*
 * Retries a failed image load: it shows the progress view, hides the error view, cancels any
 * pending Picasso request for the photo view and calls loadImage again.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class ReloadClickListener2 implements View.OnClickListener {

    final PhotoDetailFragment fragment;

    ReloadClickListener2(PhotoDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        fragment.progressView.setVisibility(View.VISIBLE);
        fragment.errorView.setVisibility(View.INVISIBLE);
        com.squareup.picasso.Picasso.with(fragment.getActivity()).cancelRequest(fragment.photoView);
        fragment.loadImage();
    }
}
