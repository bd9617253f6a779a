package kz.garravan.domain.loader;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.domain.sync.FriendSync;
import kz.garravan.provider.FriendsContract;

/**
 * Cursor over the stored friends with their profiles. With sync set, the first load syncs the
 * friend list from the server. Friends whose ids are given are left out, so a chooser shows only
 * the friends not picked yet.
 */
public class FriendsLoader extends ContentCursorLoader {

    private List excludedIds;

    public FriendsLoader(Context context, boolean sync) {
        this(context, sync, new ArrayList());
    }

    public FriendsLoader(Context context, boolean sync, List excludedIds) {
        super(context, sync);
        this.excludedIds = excludedIds;
    }

    @Override
    public void requeryCursor() throws InterruptedException {
        FriendSync friendSync = new FriendSync(getContext());
        friendSync.syncFriends();
        handleStatus(friendSync);
    }

    @Override
    public Cursor queryCursor() {
        String selection = null;
        String[] selectionArgs = null;
        if (excludedIds != null && !excludedIds.isEmpty()) {
            selectionArgs = new String[excludedIds.size()];
            String[] marks = new String[excludedIds.size()];
            for (int i = 0; i < selectionArgs.length; i++) {
                selectionArgs[i] = String.valueOf(excludedIds.get(i));
                marks[i] = "?";
            }
            selection = "friend_user_id NOT IN (" + TextUtils.join(",", marks) + ")";
        }
        return getResolver().query(FriendsContract.CONTENT_URI, null, selection, selectionArgs, null);
    }
}
