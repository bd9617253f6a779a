/*
 * Registers the account given to the constructor through AccountApi.register on the loader's
 * background thread, after a one-second pause, and hands back the server's Result.
 */
package kz.garravan.domain.loader;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import kz.garravan.domain.model.Account;
import kz.garravan.domain.model.Result;
import kz.garravan.domain.remote.AccountApi;

public class AccountLoader extends BaseProfileLoader {

    private AccountApi repository;

    private Account account;

    public AccountLoader(Context context, Account account) {
        super(context);
        this.account = account;
        repository = new AccountApi(context);
    }

    /**
     * Returns null instead of a Result when sleeping or registering throws, after the exception
     * has gone to handleException.
     */
    public Result loadAccount() {
        try {
            TimeUnit.SECONDS.sleep(1);

            return repository.register(account);
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }


    @Override
    public Object loadInBackground() {
        return loadAccount();
    }
}
