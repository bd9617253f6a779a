package kz.garravan.provider;

import android.net.Uri;

/**
 * Observers of this uri are notified when the dialogs list has been shown again. No table
 * backs it.
 */
public final class DialogsChangeContract {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "dialogs_change");
}
