/*
 * No-op PhotoListener that the photo adapter uses as its default, so clicks are ignored until a
 * real listener is set.
 */
package kz.garravan.ui.adapter;

import android.view.View;

final class EmptyPhotoListener implements PhotoListener {

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
