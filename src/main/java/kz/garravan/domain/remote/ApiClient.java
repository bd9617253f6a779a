/*
 * Base class for the remote API clients. It holds the Android context, the base URI from
 * resources, the stored auth token and user id, and one request factory that subclasses pass to
 * every RestTemplate they create.
 */
package kz.garravan.domain.remote;

import android.content.Context;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

public class ApiClient {

    private Context context;
    protected String baseUri;
    protected String accountKey;
    protected long accountId;
    private HttpComponentsClientHttpRequestFactory requestFactory;
    protected String logTag;

    public ApiClient(Context context) {
        this.context = context;
        this.baseUri = context.getString(R.string.api_base_uri);
        // The token and user id are read once, at construction, and no method here refreshes them.
        // An instance therefore keeps the values that were current when it was made.
        this.accountKey = AccountHelper.getAuthToken(context);
        this.accountId = AccountHelper.getUserId(context);
        this.requestFactory = new HttpComponentsClientHttpRequestFactory();
        this.logTag = getClass().getSimpleName();
    }

    /**
     * Same as the other constructor, except that the request factory is supplied by the caller
     * instead of being created here.
     */
    public ApiClient(Context context, HttpComponentsClientHttpRequestFactory requestFactory) {
        this.context = context;
        this.requestFactory = requestFactory;
        this.baseUri = context.getString(R.string.api_base_uri);
        this.accountKey = AccountHelper.getAuthToken(context);
        this.accountId = AccountHelper.getUserId(context);
        this.logTag = getClass().getSimpleName();
    }


    public Context getContext() {
        return context;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public String getBaseUri() {
        return baseUri;
    }

    protected HttpComponentsClientHttpRequestFactory getRequestFactory() {
        return requestFactory;
    }

    public String getAccountKey() {
        return accountKey;
    }

}
