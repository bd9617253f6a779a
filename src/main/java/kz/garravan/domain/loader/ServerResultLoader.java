/*
 * Checks an email address with the server through AccountApi.checkEmail on the loader's background
 * thread and returns its Result.
 */
package kz.garravan.domain.loader;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import kz.garravan.domain.model.Result;
import kz.garravan.domain.remote.AccountApi;

public class ServerResultLoader extends BaseProfileLoader {

    private AccountApi repository;

    private String email;

    /**
     * The email is fixed at construction, so every load checks the same address.
     */
    public ServerResultLoader(Context context, String email) {
        super(context);
        this.email = email;
        repository = new AccountApi(context);
    }

    /**
     * Checks the email through checkEmail after a one-second pause. Null on any failure, after
     * handleException records it.
     */
    public Result checkEmail() {
        try {
            TimeUnit.SECONDS.sleep(1);
            return repository.checkEmail(email);
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }


    @Override
    public Object loadInBackground() {
        return checkEmail();
    }
}
