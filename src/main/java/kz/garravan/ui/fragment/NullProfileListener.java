/*
 * No-op listener, used while no activity receives profile changes.
 */
package kz.garravan.ui.fragment;

import kz.garravan.domain.model.Profile;

final class NullProfileListener implements ProfileListener {

    @Override
    public void onProfileChanged(Profile profile) {
    }

}
