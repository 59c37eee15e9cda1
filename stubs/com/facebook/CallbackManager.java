/*
 * Stand-in for the Facebook SDK (Facebook cannot be reached here): own code written from the
 * SDK's callers, with only the members they call. The Facebook screens are not shown: a run or
 * test delivers their answer to onActivityResult with the intents FacebookStandIn builds.
 */
package com.facebook;

import android.content.Intent;

/** Hands activity results on to the login, share and game-request callbacks registered on it. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
