package kz.garravan.host;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of the content resolver that Robolectric leaves out: as on Android, a change
 * notified on a URI also reaches the observers registered on URIs below it (a change on
 * profiles reaches a cursor watching profiles/7; Robolectric itself delivers to the same URI and
 * to observers of the URIs above it), and a call by authority reaches the provider.
 */
@Implements(ContentResolver.class)
public class HostContentResolver extends ShadowContentResolver {

    private static final List<Object[]> registered = new ArrayList<>();

    @Implementation
    @Override
    protected void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer) {
        super.registerContentObserver(uri, notifyForDescendants, observer);
        synchronized (registered) {
            registered.add(new Object[]{uri, observer});
        }
    }

    /** A call by authority reaches that authority's provider, as a call by URI does. */
    @Implementation
    protected Bundle call(String authority, String method, String arg, Bundle extras) {
        return call(Uri.parse("content://" + authority), method, arg, extras);
    }

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver origin, int flags) {
        super.notifyChange(uri, origin, flags);
        String below = uri.getPath() + "/";
        List<Object[]> entries;
        synchronized (registered) {
            entries = new ArrayList<>(registered);
        }
        for (Object[] e : entries) {
            Uri watched = (Uri) e[0];
            ContentObserver observer = (ContentObserver) e[1];
            // Robolectric's own list drops an observer when it is unregistered or a test ends.
            if (!getContentObservers(watched).contains(observer)) {
                synchronized (registered) {
                    registered.remove(e);
                }
            } else if (observer != origin && String.valueOf(uri.getAuthority()).equals(watched.getAuthority())
                    && watched.getPath() != null && watched.getPath().startsWith(below)) {
                observer.dispatchChange(false, uri);
            }
        }
    }
}
