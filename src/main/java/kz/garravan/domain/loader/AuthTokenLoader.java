/*
 * Changes a password on the server and delivers the AuthToken it returns, caching it in the
 * loader. loadInBackground runs loadToken, and its result passes through deliverResult into
 * deliverToken, which stores the token. onStartLoading then redelivers that stored token instead
 * of calling the server again.
 */
package kz.garravan.domain.loader;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import kz.garravan.domain.model.AuthToken;
import kz.garravan.domain.remote.AccountApi;

public class AuthTokenLoader extends AuthLoader {
    private static final String TAG = AuthTokenLoader.class.getSimpleName();

    private AccountApi repository;

    private String login;
    private String password;
    private String newPassword;

    private AuthToken token;

    public AuthTokenLoader(Context context, String login, String password, String newPassword) {
        super(context);
        this.password = password;
        this.login = login;
        this.newPassword = newPassword;
        this.repository = new AccountApi(context);
    }

    private AuthToken fetchToken() {
        // Sends the password change with login, current password and new password, and returns the
        // token the server issues.
        return repository.changePassword(login, password, newPassword);
    }

    /**
     * Returns null on any failure, after the error handler from AuthLoader has received the
     * exception and this loader.
     */
    public AuthToken loadToken() {
        try {
            TimeUnit.SECONDS.sleep(1);
            return fetchToken();
        } catch (Exception e) {
            getErrorHandler().handleException(e, this);
        }

        return null;
    }

    public void deliverToken(AuthToken token) {
        this.token = token;
        super.deliverResult(token);
    }

    @Override
    public void deliverResult(Object data) {
        deliverToken((AuthToken) data);
    }

    @Override
    public Object loadInBackground() {
        return loadToken();
    }

    @Override
    protected void onStartLoading() {
        // A null token, whether no load has run yet or the last one failed, starts a new load;
        // otherwise the cached token is delivered at once.
        if (token == null) {
            forceLoad();
        } else {
            deliverToken(token);
        }
    }
}
