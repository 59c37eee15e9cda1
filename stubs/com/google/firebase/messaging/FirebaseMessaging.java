/*
 * Stand-in for Firebase (its services cannot be reached here): own code written from the SDK's
 * callers, with only the members they call.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/** Cloud Messaging: the registration token is an id made once per install and kept in preferences. */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        FirebaseApp.getInstance();
        return INSTANCE;
    }

    /** The token, delivered asynchronously (the task completes on a background thread). */
    public Task<String> getToken() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        new Thread(() -> {
            SharedPreferences prefs = context.getSharedPreferences("standin_fcm", Context.MODE_PRIVATE);
            String token;
            synchronized (FirebaseMessaging.class) {
                token = prefs.getString("token", null);
                if (token == null) {
                    token = "fcm-" + UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("token", token).commit();
                }
            }
            source.setResult(token);
        }, "FirebaseMessaging").start();
        return source.getTask();
    }
}
