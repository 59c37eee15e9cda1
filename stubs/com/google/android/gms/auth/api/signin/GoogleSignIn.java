/*
 * Stand-in for Google Play services sign-in (not available here): own code written from the
 * SDK's callers, with only the members they call. The sign-in screen is not shown: a run or
 * test delivers its answer to onActivityResult with GoogleSignInResult.resultIntent(...).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }
}
