/*
 * Stand-in for Google Play services sign-in (not available here): own code written from the
 * SDK's callers, with only the members they call. The sign-in screen is not shown: a run or
 * test delivers its answer to onActivityResult with GoogleSignInResult.resultIntent(...).
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return GoogleSignInResult.fromIntent(data);
        }
    };

    private Auth() {
    }
}
