package kz.garravan.domain.loader;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;

import kz.garravan.domain.model.Friend;
import kz.garravan.domain.remote.FriendApi;
import kz.garravan.provider.FriendsContract;
import kz.garravan.provider.ProfileProvider;

/**
 * Adds a user to the friend list on the server, then stores the friend row and the profile.
 */
public class FriendAddLoader extends BaseProfileLoader {

    private FriendApi repository;

    private Friend friend;

    public FriendAddLoader(Context context, Friend friend) {
        super(context);
        this.friend = friend;
        this.repository = new FriendApi(context);
    }

    /**
     * True once the friend is added and stored; false on any failure, after handleException.
     */
    public Boolean addFriend() {
        try {
            repository.addFriend(friend.getUserId());

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            batch.add(ContentProviderOperation.newInsert(FriendsContract.CONTENT_URI)
                    .withValue("friend_user_id", friend.getUserId())
                    .build());
            batch.add(new ProfileProvider(getContext()).upsertFriendProfile(friend));

            getContext().getContentResolver().applyBatch("kz.garravan", batch);
            return true;
        } catch (Exception e) {
            handleException(e);
        }
        return false;
    }

    @Override
    public Object loadInBackground() {
        return addFriend();
    }
}
