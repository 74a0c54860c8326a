// Stand-in for the Localytics SDK: records what it is told, sends nothing.
package com.localytics.android;

import android.app.Activity;
import android.content.Intent;

public final class Localytics {

    public static String pushRegistrationId;
    public static Intent lastPushOpened;
    public static Intent lastNewIntent;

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
}
