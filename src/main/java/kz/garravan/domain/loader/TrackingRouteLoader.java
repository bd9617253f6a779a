/*
 * Fetches the latest tracking entries for a route from TrackingApi.fetchLastTracking and keeps
 * only those of users other than the signed-in one, whose id is read once at construction.
 * onStartLoading registers an observer on ROUTE_URI and its descendants at most once per start
 * cycle, and onReset removes it. While it is registered, a change notified on that URI reloads the
 * data.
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

public class TrackingRouteLoader extends BaseProfileLoader {
    private static final String TAG = TrackingRouteLoader.class.getSimpleName();

    public static final Uri ROUTE_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "tracking_route");

    private ForceLoadContentObserver observer;

    private TrackingApi repository;

    private long routeId;

    private long currentUserId;

    public TrackingRouteLoader(Context context, long routeId) {
        super(context);
        repository = new TrackingApi(context);
        this.routeId = routeId;
        this.currentUserId = AccountHelper.getUserId(context);
    }

    public List loadTrackingRoute() {
        Log.d(TAG, "loadInBackground");
        // The result is never null: a failed request or a null response leaves this empty list as
        // the result, after handleException for failures.
        List trackingRoute = new ArrayList();
        try {
            List<Tracking> trackings = repository.fetchLastTracking(routeId);

            if (trackings != null) {

                for (Tracking tracking : trackings) {
                    // Entries are compared by user id only, so when every entry belongs to the
                    // current user the result is empty.
                    if (tracking.getUserId() != currentUserId) {
                        trackingRoute.add(tracking);
                    }
                }
            }
        } catch (Exception e) {
            handleException(e);
        }

        return trackingRoute;
    }

    @Override
    public Object loadInBackground() {
        return loadTrackingRoute();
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
     * Registers an observer on the tracking route URI before loading starts.
     */
    @Override
    protected void onStartLoading() {
        Log.d(TAG, "onStartLoading");

        // register an observer
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(ROUTE_URI, true, observer);
        }

        super.onStartLoading();
    }
}
