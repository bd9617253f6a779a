package kz.garravan.domain.loader;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import kz.garravan.domain.model.Result;
import kz.garravan.domain.remote.AccountApi;

public class ServerResultLoader extends BaseProfileLoader {

    private AccountApi repository;

    private String query;

    public ServerResultLoader(Context context, String query) {
        super(context);
        this.query = query;
        repository = new AccountApi(context);
    }

    /**
     * Checks the query through checkEmail after a one-second pause. Null on any failure, after
     * handleException records it.
     */
    public Result loadResult() {
        try {
            TimeUnit.SECONDS.sleep(1);
            return repository.checkEmail(query);
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }


    @Override
    public Object loadInBackground() {
        return loadResult();
    }
}
