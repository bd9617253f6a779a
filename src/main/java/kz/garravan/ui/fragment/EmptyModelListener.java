/*
 * Does nothing on selection, so list clicks are ignored while no activity is attached.
 */
package kz.garravan.ui.fragment;

import kz.garravan.domain.model.Model;

final class EmptyModelListener implements ModelSelectionListener {

    @Override
    public void onModelSelected(Model model) {
    }
}
