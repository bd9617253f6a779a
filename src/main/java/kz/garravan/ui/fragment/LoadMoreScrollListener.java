/*
 * Starts page loading when a RequestListFragment's list is scrolled close to its end and no load
 * is already pending.
 */
package kz.garravan.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

	private final RequestListFragment owner;

	LoadMoreScrollListener(RequestListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		View topView = recyclerView.getChildAt(0);
		if (topView != null && owner.adapter.getBasicItemCount() > 0) {
			// Example: the top child at adapter position 5 with 6 children attached gives 11,
			// which triggers a load when getItemCount() is 13 or less.
			int lastVisibleItemPosition = recyclerView.getChildAdapterPosition(topView) + recyclerView.getChildCount();
			if (!owner.loading && owner.hasMoreData()
					&& lastVisibleItemPosition >= owner.adapter.getItemCount() - 2) {
				// Set before posting, so further scroll events do not post a second load until the
				// sync result clears the flag.
				owner.loading = true;
				Log.d(RequestListFragment.TAG, "onScrolled mAdapter.getItemCount()=" + owner.adapter.getItemCount());
				Log.d(RequestListFragment.TAG, "onScrolled loadMoreData lastVisiblePosition:" + lastVisibleItemPosition);
				owner.handler.postDelayed(owner.loadMoreRunnable, 500L);
			}
		}
	}

}
