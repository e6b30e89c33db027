// Stand-in for Play services' Api: a service a GoogleApiClient connects to.
package com.google.android.gms.common.api;

public final class Api {

    public Api() {
    }
}
