// Stand-in for Play services' ConnectionResult: a failed GoogleApiClient connection, and the status codes.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    public ConnectionResult() {
    }
}
