package kz.garravan.domain.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.domain.remote.FriendApi;

/**
 * Searches users by name on the server. Each Friend in the result tells whether the user is
 * already a friend.
 */
public class FriendSearchLoader extends BaseProfileLoader {

    private FriendApi repository;

    private String query;

    public FriendSearchLoader(Context context, String query) {
        super(context);
        this.query = query;
        this.repository = new FriendApi(context);
    }

    /**
     * An empty list when the search fails.
     */
    public List searchFriends() {
        List friends = new ArrayList();
        try {
            friends = repository.searchFriends(query);
        } catch (Exception e) {
            handleException(e);
        }
        return friends;
    }

    @Override
    public Object loadInBackground() {
        return searchFriends();
    }
}
