/*
 * Stand-in for the Facebook SDK (Facebook cannot be reached here): own code written from the
 * SDK's callers, with only the members they call. The Facebook screens are not shown: a run or
 * test delivers their answer to onActivityResult with the intents FacebookStandIn builds.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookStandIn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Starts the login screen (action FacebookStandIn.ACTION_LOGIN, request code REQUEST_CODE_LOGIN);
 * its answer, handed to the CallbackManager, makes the token current and reaches the callback.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 3600 * 1000;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(FacebookStandIn.ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, FacebookStandIn.REQUEST_CODE_LOGIN);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(FacebookStandIn.REQUEST_CODE_LOGIN, (resultCode, data) -> {
            LoginResult result = null;
            String token = data == null ? null : data.getStringExtra(FacebookStandIn.EXTRA_TOKEN);
            if (resultCode == Activity.RESULT_OK && token != null) {
                AccessToken accessToken = new AccessToken(token, "standin-app",
                        data.getStringExtra(FacebookStandIn.EXTRA_USER_ID),
                        new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
                AccessToken.setCurrentAccessToken(accessToken);
                result = new LoginResult(accessToken);
            }
            return CallbackManagerImpl.dispatch(resultCode, data, callback, result);
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
