package com.evberen.yuppflix.cloudmessaging;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.localytics.android.Localytics;
import com.evberen.base.common.Logger2;

public class NotificationActionsReceiver extends BroadcastReceiver {


    private static final String TAG = NotificationActionsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reports the open to Localytics first, from the extras of the received intent.
        Localytics.handlePushNotificationOpened(intent);

        final NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Dismiss notification
        mNotificationManager.cancel(0);
        // Either extra may be missing. String.format then prints it as "null".
        String actionCategory = intent.getStringExtra("action_category");
        String actionValue = intent.getStringExtra("action");

        Logger2.info(TAG, String.format("Notification action clicked. category=%s action=%s", actionCategory, actionValue));
    }
}
