/*
 * Stand-in for Google Play services sign-in (not available here): own code written from the
 * SDK's callers, with only the members they call. The sign-in screen is not shown: a run or
 * test delivers its answer to onActivityResult with GoogleSignInResult.resultIntent(...).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    /** The sign-in screen's answer carried by its result intent; null for a null intent. */
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
