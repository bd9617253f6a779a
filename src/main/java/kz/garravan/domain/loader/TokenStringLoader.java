/*
 * Logs in with a login and password through AccountApi.login and returns the server's token
 * string, either from a loader or from the static fetchToken call. As a loader, results pass
 * through deliverResult into deliverToken, which caches them. onStartLoading then redelivers a
 * non-empty cached token instead of logging in again.
 */
package kz.garravan.domain.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import org.springframework.web.client.HttpClientErrorException;

import kz.garravan.domain.remote.AccountApi;

/**
 * Загрузчик авторизационного токена
 */
public class TokenStringLoader extends AuthLoader {
    private static final String TAG = TokenStringLoader.class.getSimpleName();

    /**
     * Builds a throwaway loader and runs its login on the caller's thread, bypassing the loader
     * lifecycle and the error handler that loadToken uses.
     */
    public static String fetchToken(Context context, String login, String password) {
        try {
            // never runs; lets the IOException handler compile
            if (false) {
                throw (IOException) null;
            }
            return new TokenStringLoader(context, login, password).fetch();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    private AccountApi repository;

    private final String login;
    private final String password;

    private String token;

    public TokenStringLoader(Context context, String login, String password) {
        super(context);
        repository = new AccountApi(context);
        this.login = login;
        this.password = password;
    }

    private String fetch() {
        return repository.login(login, password);
    }

    /**
     * Failures are logged, sent with this loader to the AuthLoader error handler, and turned into
     * a null token.
     */
    public String loadToken() {
        try {
            return fetch();
        } catch (HttpClientErrorException e) {
            Log.e(TAG, e.getMessage(), e);
            getErrorHandler().handleException(e, this);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            getErrorHandler().handleException(e, this);
        }
        return null;
    }

    public void deliverToken(String token) {
        this.token = token;
        super.deliverResult(token);
    }

    @Override
    public void deliverResult(Object data) {
        deliverToken((String) data);
    }

    @Override
    public Object loadInBackground() {
        return loadToken();
    }

    @Override
    protected void onStartLoading() {
        // An empty or null cached token, including one left by a failed load, makes the next start
        // call the server.
        if (TextUtils.isEmpty(token)) {
            forceLoad();
        } else {
            deliverToken(token);
        }
    }
}
