/*
 * Stand-in for Google Play services sign-in (not available here): own code written from the
 * SDK's callers, with only the members they call. The sign-in screen is not shown: a run or
 * test delivers its answer to onActivityResult with GoogleSignInResult.resultIntent(...).
 */
package com.google.android.gms.auth.api.signin;

/** What the sign-in asks for: games sign-in, plus the account id and email when requested. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true, false, false);

    final boolean games;
    final boolean id;
    final boolean email;

    private GoogleSignInOptions(boolean games, boolean id, boolean email) {
        this.games = games;
        this.id = id;
        this.email = email;
    }

    public static final class Builder {
        private final boolean games;
        private boolean id;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            this.games = options.games;
            this.id = options.id;
            this.email = options.email;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(games, id, email);
        }
    }
}
