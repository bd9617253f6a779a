/*
 * Turns a pick in the sort dialog into a sort mode and direction for
 * SearchResultsFragment.applySort, mirroring getSortIndex: 0 default/direct, 1 default/reverse, 2
 * price/direct, 3 price/reverse. Any other index changes nothing, and the dialog is dismissed in
 * every case.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;

class SortChoiceListener implements DialogInterface.OnClickListener {

    final SearchResultsFragment searchFragment;

    SortChoiceListener(SearchResultsFragment searchResultsFragment) {
        this.searchFragment = searchResultsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                searchFragment.applySort("default", "direct");
                break;
            case 1:
                searchFragment.applySort("default", "reverse");
                break;
            case 2:
                searchFragment.applySort("price", "direct");
                break;
            case 3:
                searchFragment.applySort("price", "reverse");
                break;
            default:
                break;
        }
        dialog.dismiss();
    }
}
