/*
 * Retries paging from the header's reload button: it shows the spinner and posts the shared
 * load-more task after 1000 ms, without checking loadingMore.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final MessagesFragment fragment;

    ReloadClickListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showLoadMoreProgress();
        fragment.handler.postDelayed(fragment.loadMoreTask, 1000);
    }
}
