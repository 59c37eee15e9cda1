/*
 * Stand-in for the Facebook SDK (Facebook cannot be reached here): own code written from the
 * SDK's callers, with only the members they call. The Facebook screens are not shown: a run or
 * test delivers their answer to onActivityResult with the intents FacebookStandIn builds.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        Context context = applicationContext;
        if (context == null) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return context;
    }
}
