/*
 * Holds the content URI for dictionary options, with no id helpers.
 */
package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of dictionary options
 */
public final class DicOptionsContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "dic_options");
}
