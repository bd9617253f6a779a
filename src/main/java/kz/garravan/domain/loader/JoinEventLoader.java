package kz.garravan.domain.loader;

import android.content.Context;

import kz.garravan.domain.remote.EventApi;
import kz.garravan.domain.sync.EventSync;

/**
 * Joins an event and, once the server agrees, syncs the event so its local state follows.
 */
public class JoinEventLoader extends BaseProfileLoader {

    private EventApi repository;

    private long eventId;

    public JoinEventLoader(Context context, long eventId) {
        super(context);
        this.eventId = eventId;
        this.repository = new EventApi(context);
    }

    /**
     * The server's answer; false also when a call fails, after handleException.
     */
    public Boolean joinEvent() {
        try {
            boolean joined = repository.joinEvent(eventId);
            if (joined) {
                EventSync eventSync = new EventSync(getContext());
                eventSync.syncEvent(eventId);
                handleStatus(eventSync);
            }
            return joined;
        } catch (Exception e) {
            handleException(e);
        }
        return false;
    }

    @Override
    public Object loadInBackground() {
        return joinEvent();
    }
}
