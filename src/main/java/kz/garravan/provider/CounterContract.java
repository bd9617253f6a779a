/*
 * Holds the content URI for the counter under the shared authority root.
 */
package kz.garravan.provider;

import android.net.Uri;

/**
 * Counter Contract
 */
public final class CounterContract {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "counter");
}
