/*
 * Stand-in for the Facebook SDK (Facebook cannot be reached here): own code written from the
 * SDK's callers, with only the members they call. The Facebook screens are not shown: a run or
 * test delivers their answer to onActivityResult with the intents FacebookStandIn builds.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookStandIn;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Starts the share screen (action FacebookStandIn.ACTION_SHARE, extra "url", request code
 * REQUEST_CODE_SHARE); its answer reaches the callback through the CallbackManager.
 */
public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(FacebookStandIn.REQUEST_CODE_SHARE, (resultCode, data) ->
                CallbackManagerImpl.dispatch(resultCode, data, callback,
                        new Sharer.Result(data == null ? null : data.getStringExtra(FacebookStandIn.EXTRA_POST_ID))));
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(FacebookStandIn.ACTION_SHARE)
                .putExtra("url", content.getContentUrl() == null ? null : content.getContentUrl().toString());
        activity.startActivityForResult(intent, FacebookStandIn.REQUEST_CODE_SHARE);
    }
}
