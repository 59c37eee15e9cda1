/*
 * Stand-in for the Facebook SDK (Facebook cannot be reached here): own code written from the
 * SDK's callers, with only the members they call. The Facebook screens are not shown: a run or
 * test delivers their answer to onActivityResult with the intents FacebookStandIn builds.
 */
package com.facebook;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Test hooks of the Facebook stand-in (not a Facebook SDK class): the request codes the login,
 * share and game-request screens are started with, and the result intents those screens would
 * return. Hand them to the activity's onActivityResult (or FacebookManager.onActivityResult) with
 * RESULT_OK for success, RESULT_CANCELED + canceledResult() for a cancel, errorResult(...) for an
 * error.
 */
public final class FacebookStandIn {
    public static final int REQUEST_CODE_LOGIN = 64206;
    public static final int REQUEST_CODE_SHARE = 64207;
    public static final int REQUEST_CODE_GAME_REQUEST = 64213;

    public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
    public static final String ACTION_SHARE = "com.facebook.standin.SHARE";
    public static final String ACTION_GAME_REQUEST = "com.facebook.standin.GAME_REQUEST";

    static final String EXTRA_ERROR = "standin.fb.error";
    public static final String EXTRA_TOKEN = "standin.fb.token";
    public static final String EXTRA_USER_ID = "standin.fb.userId";
    public static final String EXTRA_POST_ID = "standin.fb.postId";
    public static final String EXTRA_REQUEST_ID = "standin.fb.requestId";
    public static final String EXTRA_RECIPIENTS = "standin.fb.recipients";

    private static final Map<String, JSONObject> usersByToken = new HashMap<>();

    private FacebookStandIn() {
    }

    /** A successful login of this user with this token; /me then answers with id and name. */
    public static Intent loginResult(String token, String userId, String name, String email) {
        JSONObject user = new JSONObject();
        try {
            user.put("id", userId);
            if (name != null) {
                user.put("name", name);
                int space = name.indexOf(' ');
                user.put("first_name", space < 0 ? name : name.substring(0, space));
                if (space >= 0) user.put("last_name", name.substring(space + 1));
            }
            if (email != null) user.put("email", email);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        synchronized (usersByToken) {
            usersByToken.put(token, user);
        }
        return new Intent().putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_USER_ID, userId);
    }

    public static Intent loginResult(String token, String userId) {
        return loginResult(token, userId, null, null);
    }

    /** A link shared; postId may be null (as when the Facebook app shared it). */
    public static Intent shareResult(String postId) {
        return new Intent().putExtra(EXTRA_POST_ID, postId);
    }

    /** A game request sent to these recipients. */
    public static Intent gameRequestResult(String requestId, String... recipients) {
        return new Intent().putExtra(EXTRA_REQUEST_ID, requestId)
                .putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<>(Arrays.asList(recipients)));
    }

    /** The answer of a screen the user closed (deliver with RESULT_CANCELED). */
    public static Intent canceledResult() {
        return new Intent();
    }

    /** The answer of a screen that failed with this message. */
    public static Intent errorResult(String message) {
        return new Intent().putExtra(EXTRA_ERROR, message);
    }

    static JSONObject user(String token) {
        synchronized (usersByToken) {
            return usersByToken.get(token);
        }
    }
}
