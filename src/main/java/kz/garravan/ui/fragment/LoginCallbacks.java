package kz.garravan.ui.fragment;

import android.accounts.Account;

/**
 * Callbacks through which the login fragments communicate with the activity.
 */
public interface LoginCallbacks {
    
    /**
     * Called when the account is ready.
     * 
     * @param account
     *            the account
     * @param title
     *            the title
     * @param token
     *            the token
     * @param userId
     *            the user id
     */
    public void onAccountReady(Account account, String title, String token, long userId);

    /**
     * Sets the progress visible.
     * 
     * @param visible
     *            the new progress visible
     */
    public void setProgressVisible(boolean visible);

    /**
     * Sets the form visible.
     * 
     * @param visible
     *            the new form visible
     */
    public void setFormVisible(boolean visible);
}
