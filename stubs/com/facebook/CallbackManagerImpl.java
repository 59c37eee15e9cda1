/*
 * Stand-in for the Facebook SDK (Facebook cannot be reached here): own code written from the
 * SDK's callers, with only the members they call. The Facebook screens are not shown: a run or
 * test delivers their answer to onActivityResult with the intents FacebookStandIn builds.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** The CallbackManager: one result handler per request code (login, share, game request). */
public final class CallbackManagerImpl implements CallbackManager {

    /** Turns one activity result into a callback call. */
    public interface ResultHandler {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    public synchronized void registerCallback(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler;
        synchronized (this) {
            handler = handlers.get(requestCode);
        }
        return handler != null && handler.onActivityResult(resultCode, data);
    }

    /** Calls the callback as the answer in (resultCode, data) says: success, cancel or error. */
    public static <R> boolean dispatch(int resultCode, Intent data, FacebookCallback<R> callback, R success) {
        String error = data == null ? null : data.getStringExtra(FacebookStandIn.EXTRA_ERROR);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == android.app.Activity.RESULT_OK && success != null) {
            callback.onSuccess(success);
        } else {
            callback.onCancel();
        }
        return true;
    }
}
