/*
 * Stand-in for the Facebook SDK (Facebook cannot be reached here): own code written from the
 * SDK's callers, with only the members they call. The Facebook screens are not shown: a run or
 * test delivers their answer to onActivityResult with the intents FacebookStandIn builds.
 */
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookStandIn;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game-request screen (action FacebookStandIn.ACTION_GAME_REQUEST, extra "message",
 * request code REQUEST_CODE_GAME_REQUEST); its answer reaches the callback through the
 * CallbackManager.
 */
public class GameRequestDialog {
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    /** A sent request: its id and the ids of the friends it went to. */
    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(FacebookStandIn.REQUEST_CODE_GAME_REQUEST, (resultCode, data) -> {
            Result result = null;
            String requestId = data == null ? null : data.getStringExtra(FacebookStandIn.EXTRA_REQUEST_ID);
            if (requestId != null) {
                ArrayList<String> recipients = data.getStringArrayListExtra(FacebookStandIn.EXTRA_RECIPIENTS);
                result = new Result(requestId, recipients == null ? new ArrayList<>() : recipients);
            }
            return CallbackManagerImpl.dispatch(resultCode, data, callback, result);
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(FacebookStandIn.ACTION_GAME_REQUEST).putExtra("message", content.getMessage());
        activity.startActivityForResult(intent, FacebookStandIn.REQUEST_CODE_GAME_REQUEST);
    }
}
