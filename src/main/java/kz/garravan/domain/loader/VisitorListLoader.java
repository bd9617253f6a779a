/*
 * Loads the category list from EventApi.loadCategories in the background.
 */
package kz.garravan.domain.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.domain.remote.EventApi;

public class VisitorListLoader extends BaseProfileLoader {

    private EventApi repository;

    public VisitorListLoader(Context context) {
        super(context);
        this.repository = new EventApi(context);
    }

    public List loadList() {
        // The empty list is the fallback when the request throws; on success, the list from
        // loadCategories replaces it as the returned value.
        List data = new ArrayList();
        try {
            data = repository.loadCategories();
        } catch (Exception e) {
            handleException(e);
        }

        return data;
    }

    @Override
    public Object loadInBackground() {
        return loadList();
    }
}
