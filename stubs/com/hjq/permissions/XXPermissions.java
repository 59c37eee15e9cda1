/*
 * Replacement for XXPermissions (not served here): own code written from the SDK's callers, with
 * only the members they call. It asks the platform (Activity.requestPermissions) and answers the
 * callback when XXPermissions.answerPendingRequests() is called (see there).
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * XXPermissions.with(activity).permission(...).request(callback): when every permission is already
 * granted the callback hears onGranted(all, true) at once; otherwise the missing ones are asked for
 * with Activity.requestPermissions and the request waits for the system's answer.
 *
 * Test hook: answerPendingRequests() stands for the system permission dialog closing. Each waiting
 * request is answered from what is granted now (a test grants with
 * shadowOf(application).grantPermissions(...) first): granted ones go to onGranted (all=true only
 * when none was denied), denied ones to onDenied, with never=true unless
 * shouldShowRequestPermissionRationale is true for one of them (a test sets that with
 * shadowOf(packageManager).setShouldShowRequestPermissionRationale(permission, true)).
 */
public final class XXPermissions {
    private static final List<Pending> pending = new ArrayList<>();
    private static int nextRequestCode = 1025;

    private static final class Pending {
        final Activity activity;
        final List<String> permissions;
        final OnPermissionCallback callback;

        Pending(Activity activity, List<String> permissions, OnPermissionCallback callback) {
            this.activity = activity;
            this.permissions = permissions;
            this.callback = callback;
        }
    }

    private final Activity activity;
    private final LinkedHashSet<String> permissions = new LinkedHashSet<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> all = new ArrayList<>(permissions);
        List<String> missing = new ArrayList<>();
        for (String p : all) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            callback.onGranted(all, true);
            return;
        }
        int requestCode;
        synchronized (XXPermissions.class) {
            pending.add(new Pending(activity, all, callback));
            requestCode = nextRequestCode++;
        }
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Opens this app's page in the system settings, where the user can grant permissions. */
    public static void startPermissionActivity(Activity activity, String... permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Test hook: the system permission dialog closes; answers every waiting request from the
     * permissions granted now (see the class comment). Returns how many requests were answered.
     */
    public static int answerPendingRequests() {
        List<Pending> answering;
        synchronized (XXPermissions.class) {
            answering = new ArrayList<>(pending);
            pending.clear();
        }
        for (Pending request : answering) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (String p : request.permissions) {
                if (request.activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(p);
                } else {
                    denied.add(p);
                    if (!request.activity.shouldShowRequestPermissionRationale(p)) never = true;
                }
            }
            if (!granted.isEmpty()) request.callback.onGranted(granted, denied.isEmpty());
            if (!denied.isEmpty()) request.callback.onDenied(denied, never);
        }
        return answering.size();
    }
}
