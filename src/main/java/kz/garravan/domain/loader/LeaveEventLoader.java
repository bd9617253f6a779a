package kz.garravan.domain.loader;

import android.content.Context;

import kz.garravan.domain.remote.EventApi;
import kz.garravan.domain.sync.EventSync;

/**
 * Leaves an event and, once the server agrees, syncs the event so its local state follows.
 */
public class LeaveEventLoader extends BaseProfileLoader {

    private EventApi repository;

    private long eventId;

    public LeaveEventLoader(Context context, long eventId) {
        super(context);
        this.eventId = eventId;
        this.repository = new EventApi(context);
    }

    /**
     * The server's answer; false also when a call fails, after handleException.
     */
    public Boolean leaveEvent() {
        try {
            boolean left = repository.leaveEvent(eventId);
            if (left) {
                EventSync eventSync = new EventSync(getContext());
                eventSync.syncEvent(eventId);
                handleStatus(eventSync);
            }
            return left;
        } catch (Exception e) {
            handleException(e);
        }
        return false;
    }

    @Override
    public Object loadInBackground() {
        return leaveEvent();
    }
}
