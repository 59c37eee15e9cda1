/*
 * Stand-in for Google Play services (not available here): own code written from the SDK's
 * callers, with only the members they call.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
