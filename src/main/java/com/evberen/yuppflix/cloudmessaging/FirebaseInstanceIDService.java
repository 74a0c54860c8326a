/*
 * Receives instance ID token refreshes, logs the new token under the "FCM" tag and hands it to
 * Localytics as the push registration ID, so pushes reach this install after each token change.
 */
package com.evberen.yuppflix.cloudmessaging;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.localytics.android.Localytics;
import com.evberen.base.common.Logger;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Logger.debug("FCM", "onTokenRefresh");
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.debug("FCM", "Token : " + refreshedToken);

        // Register the refreshed token for Localytics push
        Localytics.setPushRegistrationId(refreshedToken);
    }

}
