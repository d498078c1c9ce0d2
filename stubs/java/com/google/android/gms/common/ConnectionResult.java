// Stand-in for Play services' ConnectionResult (com.google.android.gms.common): why a connection
// failed; this stand-in never fails, so none is made.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
