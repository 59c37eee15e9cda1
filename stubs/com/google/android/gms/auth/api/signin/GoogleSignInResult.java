/*
 * Stand-in for Google Play services sign-in (not available here): own code written from the
 * SDK's callers, with only the members they call. The sign-in screen is not shown: a run or
 * test delivers its answer to onActivityResult with GoogleSignInResult.resultIntent(...).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * The answer of the sign-in screen. Test hooks: resultIntent(id, email) builds the intent the
 * screen returns after a successful sign-in, canceledIntent() the one it returns when the user
 * backs out; hand either to the activity's onActivityResult with the sign-in request code.
 */
public class GoogleSignInResult {
    static final String EXTRA_STATUS = "standin.googleSignInStatus";
    static final String EXTRA_ID = "standin.googleSignInId";
    static final String EXTRA_EMAIL = "standin.googleSignInEmail";
    /** Status code of a sign-in the user backed out of. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private final int statusCode;
    private final GoogleSignInAccount account;

    GoogleSignInResult(int statusCode, GoogleSignInAccount account) {
        this.statusCode = statusCode;
        this.account = account;
    }

    public boolean isSuccess() {
        return statusCode == 0 && account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    /** Test hook: the result intent of a successful sign-in with this account. */
    public static Intent resultIntent(String accountId, String email) {
        return new Intent().putExtra(EXTRA_STATUS, 0).putExtra(EXTRA_ID, accountId).putExtra(EXTRA_EMAIL, email);
    }

    /** Test hook: the result intent of a sign-in the user backed out of. */
    public static Intent canceledIntent() {
        return new Intent().putExtra(EXTRA_STATUS, SIGN_IN_CANCELLED);
    }

    /** The result the intent carries (what Auth.GoogleSignInApi answers); null for a null intent. */
    public static GoogleSignInResult fromIntent(Intent data) {
        if (data == null) return null;
        int status = data.getIntExtra(EXTRA_STATUS, SIGN_IN_CANCELLED);
        String id = data.getStringExtra(EXTRA_ID);
        if (status != 0 || id == null) return new GoogleSignInResult(status == 0 ? SIGN_IN_CANCELLED : status, null);
        return new GoogleSignInResult(0, new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL)));
    }
}
