/*
 * Fetches all tracking entries of an event from TrackingApi and returns those that belong to users
 * other than the signed-in one. The current user id is read once in the constructor, so this
 * loader does not see a later account change. onStartLoading registers a ForceLoadContentObserver
 * on EVENT_URI and its descendants once, and onReset unregisters it. While the loader is started,
 * a change notified on that URI triggers a new load.
 */
package kz.garravan.domain.loader;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.Tracking;
import kz.garravan.domain.remote.TrackingApi;
import kz.garravan.provider.AuthorityContract;

public class TrackingEventLoader extends BaseProfileLoader {
    private static final String TAG = TrackingEventLoader.class.getSimpleName();

    public static final Uri EVENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "tracking_event");

    private ForceLoadContentObserver observer;

    private TrackingApi repository;

    private long eventId;

    private long currentUserId;

    public TrackingEventLoader(Context context, long eventId) {
        super(context);
        Log.d(TAG, "TrackingEventLoader");
        repository = new TrackingApi(context);
        this.eventId = eventId;
        this.currentUserId = AccountHelper.getUserId(context);
    }

    public List loadTrackingEvents() {
        Log.d(TAG, "loadInBackground");
        // The list starts empty and is returned even on failure, so callers get an empty list
        // rather than null when the request throws or returns null.
        List trackingEvents = new ArrayList();
        try {
            List<Tracking> trackings = repository.fetchAllTrackingEvents(eventId);

            if (trackings != null) {
                for (Tracking tracking : trackings) {
                    // For entries from users 4, 7 and 9 with current user 7, only the entries of
                    // users 4 and 9 are kept.
                    if (tracking.getUserId() != currentUserId) {
                        trackingEvents.add(tracking);
                    }
                }
            }
        } catch (Exception e) {
            handleException(e);
        }

        return trackingEvents;
    }

    @Override
    public Object loadInBackground() {
        return loadTrackingEvents();
    }

    /**
     * Called when reset is called.
     */
    @Override
    protected void onReset() {
        super.onReset();

        Log.d(TAG, "onReset");

        // unregister an observer
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /**
     * Registers an observer on the tracking event URI before loading starts.
     */
    @Override
    protected void onStartLoading() {
        Log.d(TAG, "onStartLoading");

        // register an observer
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(EVENT_URI, true, observer);
        }

        super.onStartLoading();
    }
}
