package kz.garravan.domain.loader;

import android.content.Context;
import android.database.Cursor;

import kz.garravan.domain.sync.InviteSync;
import kz.garravan.provider.InvitesContract;

/**
 * Cursor over the stored event invites. With hasRemote set, the first load syncs the invites from
 * the server.
 */
public class InvitesLoader extends ContentCursorLoader {

    public InvitesLoader(Context context, boolean hasRemote) {
        super(context, hasRemote);
    }

    @Override
    public void requeryCursor() throws InterruptedException {
        InviteSync inviteSync = new InviteSync(getContext());
        inviteSync.syncInvites();
        handleStatus(inviteSync);
    }

    @Override
    public Cursor queryCursor() {
        return getResolver().query(InvitesContract.CONTENT_URI, null, null, null, null);
    }
}
