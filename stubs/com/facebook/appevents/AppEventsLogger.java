/*
 * Stand-in for the Facebook SDK (Facebook cannot be reached here): own code written from the
 * SDK's callers, with only the members they call. The Facebook screens are not shown: a run or
 * test delivers their answer to onActivityResult with the intents FacebookStandIn builds.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/** Facebook app events: each goes to the log and to loggedEvents() (test hook). */
public class AppEventsLogger {

    /** One logged event. */
    public static final class Event {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        Event(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }

        @Override
        public String toString() {
            return name + (valueToSum == null ? "" : " " + valueToSum) + (parameters == null ? "" : " " + parameters);
        }
    }

    private static final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        log(new Event(eventName, null, null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(new Event(eventName, null, parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(new Event(eventName, valueToSum, parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency.getCurrencyCode());
        log(new Event("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters));
    }

    private static void log(Event event) {
        Log.i("AppEventsLogger", "logEvent " + event);
        events.add(event);
    }

    /** Test hook: the events logged so far in this process, oldest first. */
    public static List<Event> loggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
