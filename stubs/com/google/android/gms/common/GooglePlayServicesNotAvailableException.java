/*
 * Stand-in for Google Play services (not available here): own code written from the SDK's
 * callers, with only the members they call.
 */
package com.google.android.gms.common;

/** Thrown when Google Play services is missing. */
public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
