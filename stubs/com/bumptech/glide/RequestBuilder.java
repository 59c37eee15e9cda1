/*
 * Replacement for Glide (its AAR needs androidx, which cannot be built here): own code written
 * from the SDK's callers, with only the members they call.
 */
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads one image: into(view) fetches the URL on a background thread, decodes it and sets it on
 * the view on the main thread. A later load into the same view wins over an earlier one still
 * running, and nothing is set once the activity it was started from is destroyed; a failed load (bad URL, network error, not an image) leaves the view as it was.
 */
public final class RequestBuilder {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "glide-standin");
        t.setDaemon(true);
        return t;
    });
    /** The URL each view was last asked to show (touched on the main thread only). */
    private static final Map<ImageView, String> latest = new WeakHashMap<>();

    private final Context context;
    private final String url;

    RequestBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void into(ImageView view) {
        latest.put(view, url);
        if (url == null || url.isEmpty()) return;
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                Log.w("Glide", "load failed: " + url + ": " + e);
            }
            if (bitmap == null) return;
            Bitmap loaded = bitmap;
            main.post(() -> {
                if (context instanceof Activity && ((Activity) context).isDestroyed()) return;
                if (url.equals(latest.get(view))) view.setImageBitmap(loaded);
            });
        });
    }
}
