// Stand-in for the Google Play services common Api (a Play services API handed to
// GoogleApiClient.Builder.addApi), written for this app: Play services cannot be had here.
package com.google.android.gms.common.api;

public final class Api {
}
