/*
 * Dialog button handler that only dismisses the dialog it is attached to, such as the cancel
 * button of the request dialog that SearchResultsFragment builds.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final SearchResultsFragment searchFragment;

    DismissClickListener(SearchResultsFragment searchResultsFragment) {
        this.searchFragment = searchResultsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
