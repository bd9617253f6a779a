package kz.garravan.ui.fragment;

import android.accounts.Account;

/**
 * No-op implementation of LoginCallbacks: every method ignores its arguments, so calls through it
 * never change the UI.
 */
class LoginCallbacksStub implements LoginCallbacks {
    /** The owner. */
    final BaseFragment owner;

    /**
     * Instantiates a new login callbacks stub.
     *
     * @param baseFragment
     *            the base fragment
     */
    LoginCallbacksStub(BaseFragment baseFragment) {
        this.owner = baseFragment;
    }

    @Override
    public void onAccountReady(Account account, String title, String token,
            long id) {
        // stub
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // stub
    }

    @Override
    public void setFormVisible(boolean visible) {
        // stub
    }

}
