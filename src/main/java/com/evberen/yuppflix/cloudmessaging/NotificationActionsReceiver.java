/*
 * Handles a tapped notification action broadcast: it reports the open to Localytics, dismisses the
 * notification whose ID the intent carries, then logs the action category and value taken from the
 * extras.
 */
package com.evberen.yuppflix.cloudmessaging;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.localytics.android.Localytics;
import com.evberen.base.common.Logger;

public class NotificationActionsReceiver extends BroadcastReceiver {


    private static final String TAG = NotificationActionsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Localytics.handlePushNotificationOpened(intent);

        final NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Dismiss notification: the one RichPushService posted under the push's "id"
        String notificationId = intent.getStringExtra("id");
        // An absent or empty "id" cancels notification 0; otherwise the extra must be a decimal
        // integer, e.g. "42" cancels notification 42.
        mNotificationManager.cancel(TextUtils.isEmpty(notificationId) ? 0 : Integer.parseInt(notificationId));
        String actionCategory = intent.getStringExtra("action_category");
        String actionValue = intent.getStringExtra("action");

        Logger.info(TAG, String.format("Notification action clicked. category=%s action=%s", actionCategory, actionValue));
    }
}
