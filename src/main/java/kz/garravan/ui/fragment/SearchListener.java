package kz.garravan.ui.fragment;

import kz.garravan.domain.model.SearchAdvanced;
import kz.garravan.domain.model.SearchSimple;

/**
 * Callback listener from search form fragment
 */
public interface SearchListener {

    /**
     * Fired when submit simple search
     *
     * @param simpleSearch is simple search query
     */
    void onSimpleSearch(SearchSimple simpleSearch);

    /**
     * Run the search query
     *
     * @param advancedSearch is advanced search query
     */
    void onAdvancedSearch(SearchAdvanced advancedSearch);

    /**
     * Notify the activity
     *
     * @param advancedMode is the state of block
     */
    void onAdvancedModeChanged(boolean advancedMode);
}
