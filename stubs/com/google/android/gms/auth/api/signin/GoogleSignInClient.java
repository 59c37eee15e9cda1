/*
 * Stand-in for Google Play services sign-in (not available here): own code written from the
 * SDK's callers, with only the members they call. The sign-in screen is not shown: a run or
 * test delivers its answer to onActivityResult with GoogleSignInResult.resultIntent(...).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Gives the intent that opens the sign-in screen (action ACTION_SIGN_IN; the screen itself is not
 * part of the stand-in, its answer comes from GoogleSignInResult.resultIntent) and signs out.
 */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("games", options.games)
                .putExtra("requestId", options.id)
                .putExtra("requestEmail", options.email)
                .putExtra("callingPackage", context.getPackageName());
    }

    public Task<Void> signOut() {
        Log.i("GoogleSignInClient", "signOut");
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
