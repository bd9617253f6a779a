package kz.garravan.ui.fragment;

import kz.garravan.domain.model.Model;

/**
 * Any activity hosting ModelListFragment must implement this; onAttach enforces it.
 */
public interface ModelSelectionListener {
    /**
     * Callback for when an item has been selected.
     */
    public void onModelSelected(Model item);
}
