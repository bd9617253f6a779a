package kz.garravan.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * kz.garravan.account
 * Class for helping access account information
 *
 */
public class AccountHelper {
    /**
     * Returns an account id if an account has been registered.
     *
     * @return an account ID if an account has been registered. 0 otherwise
     */
    public static long getUserId(Context context) {
        // Only the first account of the type is read. Returns 0 when there is no account or no
        // stored id; a non-numeric id throws NumberFormatException.
        long result = 0;
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("kz.garravan");
        if (accounts.length > 0) {
            String userId = accountManager.getUserData(accounts[0], "kz.garravan.USER_ID");
            if (!TextUtils.isEmpty(userId)) {
                result = Long.parseLong(userId);
            }
        }
        return result;
    }

    /**
     * Returns the first account of the app's type, or null when there is none.
     */
    public static Account getAccount(Context context) {
        Account result = null;
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("kz.garravan");
        if (accounts.length > 0) {
            result = accounts[0];
        }
        return result;
    }

    /**
     * Checks whether an account has been registered.
     *
     * @return true if an account has been registered
     */
    public static boolean hasAccount(Context context) {
        Account account = getAccount(context);
        return account != null ;
    }

    /**
     * Returns the auth token if an account has been registered.
     *
     * @return the auth token or null if an account has not been registered
     */
    public static String getAuthToken(Context context) {
        String result = null;
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("kz.garravan");
        if (accounts.length > 0) {
            // Read as plain user data under a fixed key, not from AccountManager's auth token
            // cache.
            result = accountManager.getUserData(accounts[0], "kz.garravan.AUTH_TOKEN");
        }
        return result;
    }
}
