/*
 * Holds five fixed key strings in one shared, public static array.
 */
package kz.garravan.util;

public class CacheKeys {

    public static final String[] cacheKeys = {
            "loaded_invites",
            "loaded_events_all",
            "loaded_events_my",
            "loaded_friends",
            "loaded_profile"
    };
}
