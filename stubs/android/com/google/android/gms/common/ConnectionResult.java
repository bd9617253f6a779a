// Stand-in for the Google Play services ConnectionResult (status codes), written for this app:
// Play services cannot be had here.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
