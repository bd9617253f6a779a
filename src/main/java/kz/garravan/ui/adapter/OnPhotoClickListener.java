package kz.garravan.ui.adapter;

import android.view.View;

/**
 * Receives photo taps with the RecyclerView adapter position of the tapped cell.
 */
public interface OnPhotoClickListener {
    void onPhotoClick(View view, int position);
}
