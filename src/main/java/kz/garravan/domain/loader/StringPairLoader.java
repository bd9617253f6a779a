/*
 * Exchanges a social network type and token for a server token through AccountApi.socialLogin, and
 * caches the result in the loader. Results pass through deliverResult into deliverToken, which
 * stores them. onStartLoading redelivers a stored token instead of calling the server again.
 */
package kz.garravan.domain.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.springframework.web.client.HttpClientErrorException;

import kz.garravan.domain.remote.AccountApi;

public class StringPairLoader extends AuthLoader {
    private static final String TAG = StringPairLoader.class.getSimpleName();

    private AccountApi repository;

    private String token;
    private String socialType;
    private String socialToken;

    public StringPairLoader(Context context, String socialType, String socialToken) {
        super(context);
        this.socialType = socialType;
        this.socialToken = socialToken;
        repository = new AccountApi(context);
    }

    private String fetchServerToken() {
        return repository.socialLogin(socialType, socialToken);
    }

    /**
     * Both catch branches log the exception, pass it with this loader to the AuthLoader error
     * handler, and then return null.
     */
    public String loadToken() {
        try {
            return fetchServerToken();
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
        // TextUtils.isEmpty treats null and an empty string alike, so either one, including a null
        // from a failed load, triggers a new load.
        if (TextUtils.isEmpty(token)) {
            forceLoad();
        } else {
            deliverToken(token);
        }
    }
}
