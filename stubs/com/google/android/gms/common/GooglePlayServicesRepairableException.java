/*
 * Stand-in for Google Play services (not available here): own code written from the SDK's
 * callers, with only the members they call.
 */
package com.google.android.gms.common;

import android.content.Intent;

/** Thrown when Google Play services is present but needs the user to repair it. */
public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;
    private final Intent intent;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message, Intent intent) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
        this.intent = intent;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
