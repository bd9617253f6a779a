package kz.garravan.domain.loader;

import android.content.Context;
import android.util.Log;

import kz.garravan.domain.remote.EventApi;
import kz.garravan.domain.sync.EventSync;
import kz.garravan.provider.InvitesContract;

/**
 * Answers an event invite with "OK" or "REJECT". Once the server takes the answer the invite row
 * is removed, and an accepted event is synced into the local events.
 */
public class InviteActionLoader extends BaseProfileLoader {
    private static final String TAG = InviteActionLoader.class.getSimpleName();

    private EventApi repository;

    private long inviteId;
    private long eventId;
    private String status;

    public InviteActionLoader(Context context, long inviteId, long eventId, String status) {
        super(context);
        Log.d(TAG, "inviteId=" + inviteId + " eventId=" + eventId + " status=" + status);
        this.inviteId = inviteId;
        this.eventId = eventId;
        this.status = status;
        this.repository = new EventApi(context);
    }

    /**
     * The server's answer; false also when a call fails, after handleException.
     */
    public Boolean changeState() {
        try {
            boolean changed = repository.changeInviteState(inviteId, eventId, status);
            if (changed) {
                getContext().getContentResolver().delete(InvitesContract.inviteUri(inviteId), null, null);
                if (status.equalsIgnoreCase("OK")) {
                    EventSync eventSync = new EventSync(getContext());
                    eventSync.syncEvent(eventId);
                    handleStatus(eventSync);
                }
            }
            return changed;
        } catch (Exception e) {
            handleException(e);
        }
        return false;
    }

    @Override
    public Object loadInBackground() {
        return changeState();
    }
}
