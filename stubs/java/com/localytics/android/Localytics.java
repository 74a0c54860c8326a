// Stand-in for the Localytics SDK: records what it is told, sends nothing.
package com.localytics.android;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Localytics {

    public static String pushRegistrationId;
    public static Intent lastPushOpened;
    public static Intent lastNewIntent;
    public static String customerId;
    /** One line per tagged event or screen, in order, e.g. "event search {tag=..}" or "screen home page". */
    public static final List<String> tagged = new ArrayList<>();

    private Localytics() {
    }

    public static void setPushRegistrationId(String registrationId) {
        pushRegistrationId = registrationId;
    }

    public static void handlePushNotificationOpened(Intent intent) {
        lastPushOpened = intent;
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        lastNewIntent = intent;
    }

    public static void tagEvent(String eventName) {
        tagged.add("event " + eventName);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        tagged.add("event " + eventName + " " + attributes);
    }

    public static void tagScreen(String screenName) {
        tagged.add("screen " + screenName);
    }

    public static void setCustomerId(String id) {
        customerId = id;
    }
}
