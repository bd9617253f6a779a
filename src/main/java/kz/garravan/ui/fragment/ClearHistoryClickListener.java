package kz.garravan.ui.fragment;

import android.content.DialogInterface;

import kz.garravan.R;

/**
 * After the user confirms, calls showProgressDialog with R.string.waiting and starts the background
 * deletion.
 */
class ClearHistoryClickListener implements DialogInterface.OnClickListener {
    final SearchHistoryFragment fragment;

    ClearHistoryClickListener(SearchHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.showProgressDialog(R.string.waiting);
        new ClearHistoryTask(this).execute();
    }
}
