/*
 * Replacement for Glide (its AAR needs androidx, which cannot be built here): own code written
 * from the SDK's callers, with only the members they call.
 */
package com.bumptech.glide;

import android.content.Context;

/** Entry point: Glide.with(context).load(url).into(imageView). */
public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
