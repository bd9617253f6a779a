package kz.garravan.account;

import android.accounts.Account;

/**
 * kz.garravan.account
 * Account of the application's account type
 *
 */
public class GarravanAccount extends Account {
    /**
     * Creates a garravan account.
     * @param name the name associated with the account
     */
    public GarravanAccount(final String name) {
        // The type must match the "kz.garravan" type that AccountHelper looks accounts up by.
        super(name, "kz.garravan");
    }
}
