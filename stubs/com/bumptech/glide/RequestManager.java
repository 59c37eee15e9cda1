/*
 * Replacement for Glide (its AAR needs androidx, which cannot be built here): own code written
 * from the SDK's callers, with only the members they call.
 */
package com.bumptech.glide;

import android.content.Context;

public final class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(context, url);
    }
}
