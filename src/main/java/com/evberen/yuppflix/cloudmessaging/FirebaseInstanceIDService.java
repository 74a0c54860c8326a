package com.evberen.yuppflix.cloudmessaging;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.localytics.android.Localytics;
import com.evberen.base.common.Logger2;

/**
 * Runs whenever the instance ID token changes, and hands the new token to Localytics so push keeps
 * reaching this install.
 */
public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Logger2.debug("FCM", "onTokenRefresh");
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger2.debug("FCM", "Token : " + refreshedToken);

        // Register the refreshed token for Localytics push
        Localytics.setPushRegistrationId(refreshedToken);
    }

}
