/*
 * Stand-in for the AppsFlyer SDK (its servers cannot be reached here): own code written from the
 * SDK's callers, with only the members they call. Settings and events go to the log and to
 * loggedEvents() (test hook); the AppsFlyer id is made once per install and kept in preferences.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** One logged in-app event. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }

    private static final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    private volatile String androidId;
    private volatile String currencyCode;
    private volatile String customerUserId;
    private volatile String uninstallToken;
    private volatile boolean debugLog;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
        Log.i(TAG, "setAndroidIdData " + androidId);
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
        Log.i(TAG, "setDebugLog " + debugLog);
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        Log.i(TAG, "setCurrencyCode " + currencyCode);
    }

    public void setCustomerUserId(String id) {
        this.customerUserId = id;
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public void updateServerUninstallToken(Context context, String token) {
        this.uninstallToken = token;
        Log.i(TAG, "updateServerUninstallToken " + token);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Event event = new Event(eventName, eventValues == null ? null : new HashMap<>(eventValues));
        Log.i(TAG, "logEvent " + event + " (customerUserId " + customerUserId + ", currency " + currencyCode + ")");
        events.add(event);
    }

    /** The AppsFlyer id of this install, e.g. "1700000000000-1234567890123456789". */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("standin_appsflyer", Context.MODE_PRIVATE);
        synchronized (AppsFlyerLib.class) {
            String uid = prefs.getString("uid", null);
            if (uid == null) {
                uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
                prefs.edit().putString("uid", uid).commit();
            }
            return uid;
        }
    }

    /** Test hook: the in-app events logged so far in this process, oldest first. */
    public static List<Event> loggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Test hook: the customer user id last set. */
    public String getCustomerUserId() {
        return customerUserId;
    }
}
