/*
 * Stand-in for Google Play services sign-in (not available here): own code written from the
 * SDK's callers, with only the members they call. The sign-in screen is not shown: a run or
 * test delivers its answer to onActivityResult with GoogleSignInResult.resultIntent(...).
 */
package com.google.android.gms.auth.api.signin;

/** The signed-in Google account: its id and email. */
public class GoogleSignInAccount {
    private final String id;
    private final String email;

    GoogleSignInAccount(String id, String email) {
        this.id = id;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}
