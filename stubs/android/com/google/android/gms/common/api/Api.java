// Stand-in for the Google Play services common Api (names a Play services API for
// GoogleApiClient.Builder.addApi), written for this app: Play services cannot be had here.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
