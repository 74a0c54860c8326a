/*
 * Drives RichPushService, FirebaseInstanceIDService and NotificationActionsReceiver under
 * Robolectric as push delivery would, then reads the results from the NotificationManager shadow
 * and the started activities. Each test starts from appHasRunOnce, which resets the app and marks
 * the first launch as done. The push helper builds the intent, runs the service's start command
 * and polls the main looper until a notification appears. Tests then look that notification up by
 * the numeric form of the push's id, and fire its content intent or send an action broadcast built
 * from the same extras.
 */
package com.evberen.yuppflix.cloudmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evberen.base.common.AppPreferences;
import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.ui.activity.DetailsFragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.HomeActivity;
import com.evberen.yuppflix.ui.activity.SplashScreenActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.localytics.android.Localytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Push notifications as the messaging host (the Firebase and Localytics stand-ins) delivers them, with the app installed and signed in to home. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JUnit builds a fresh instance for each test method, so these initialisers run once per test
     * and always refer to that test's Robolectric application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every test reads posted notifications through this manager's shadow, keyed by notification
     * id.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void appHasRunOnce() throws Exception {
        // The first-launch flag is written after Launch.fresh(), so whatever state the reset
        // leaves, the flag is 1 when the app next starts.
        Launch.fresh();
        AppPreferences.getInstance(app).setFirstLaunch(1);
    }

    /** A push as the host starts RichPushService with it; returns the push's extras. */
    private Intent push(String id, String imageUrl, String launchUrl) throws InterruptedException {
        // The assertions show that "payload" becomes the title and "message" the body. A null
        // image or launch URL is put as a null extra, which is how the plain-push and no-link
        // cases are made.
        Intent push = new Intent(app, RichPushService.class).putExtra("payload", "Night Express").putExtra("message", "Now streaming")
                .putExtra("id", id).putExtra("imageurl", imageUrl).putExtra("launchurl", launchUrl);
        // create() runs the service's onCreate before startCommand delivers the intent with flags
        // 0 and start id 1.
        Robolectric.buildService(RichPushService.class, push).create().startCommand(0, 1);
        // the image, if any, loads in the background; the notification is posted once it has
        for (long end = System.currentTimeMillis() + 30000; shadowOf(notifications).size() == 0 && System.currentTimeMillis() < end; ) {
            // Idling the main looper runs work that the background image load posts back, and the
            // sleep gives that load time between checks. The loop ends at the first notification
            // of any id or after 30 seconds, and a timeout is not a failure here. Once an earlier
            // push has posted, size() is already non-zero, so later calls return without waiting.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The caller can reuse the returned intent's extras, as the action test does.
        return push;
    }

    @Test
    public void aNewTokenIsHandedToPushRegistration() {
        // Clearing the field first means the assertion can only pass if this test's service run
        // set the value.
        Localytics.pushRegistrationId = null;
        Robolectric.buildService(FirebaseInstanceIDService.class).create().startCommand(0, 1);
        // The expected value is whatever FirebaseInstanceId reports at assertion time, so the
        // service must forward exactly that token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Localytics.pushRegistrationId);
    }

    @Test
    public void aPushWithAnImageShowsItAndATapOpensTheAppAtTheStartWithTheExtras() throws Exception {
        Launch.launch();
        push("7", "https://www.tvportal.example/images/movies/night-express.png", null);

        // Lookup by 7 works because the service posts under the integer value of the "id" extra.
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Night Express", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Now streaming", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shown.extras.getParcelable(Notification.EXTRA_PICTURE));

        // send() fires the PendingIntent at once. peekNextStartedActivity leaves the started
        // intent queued, so Launch.follow below can still carry it on.
        shown.contentIntent.send();
        Intent tap = shadowOf(app).peekNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("7", tap.getStringExtra("id"));
        assertEquals("Night Express", tap.getStringExtra("payload"));
        // Following the tap through the splash screen ends on Home, even though the intent carries
        // the push's id and payload.
        assertTrue(Launch.follow(null) instanceof HomeActivity);
    }

    @Test
    public void aPlainPushNamingATitleOpensItsDetails() throws Exception {
        Launch.launch();
        // Without an image the notification uses big-text style. The launch URL's last path
        // segment, "night-express", becomes the details page's "code".
        push("8", null, "https://www.tvportal.example/movies/night-express");

        Notification shown = shadowOf(notifications).getNotification(8);
        assertEquals("Now streaming", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNull(shown.extras.getParcelable(Notification.EXTRA_PICTURE));

        shown.contentIntent.send();
        Activity details = Launch.follow(null);
        assertTrue(details instanceof DetailsFragmentHelperActivity);
        assertEquals("night-express", details.getIntent().getStringExtra("code"));
    }

    @Test
    public void eachOfManyPushesOpensWithItsOwnExtras() throws Exception {
        // more pushes, a moment apart, than the hundred request codes a random pick gives
        for (int id = 1; id <= 101; id++) {
            // Each push's id equals its loop index, so the second loop can match notification id
            // 1..101 to the "id" extra of its saved intent.
            push(String.valueOf(id), null, "https://www.tvportal.example/movies/title-" + id);
            Thread.sleep(2);
        }
        for (int id = 1; id <= 101; id++) {
            // getSavedIntent reads the intent inside each PendingIntent without sending it. Every
            // id is checked, so any notification whose intent carries another push's extras fails.
            Intent tap = shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent();
            assertEquals(String.valueOf(id), tap.getStringExtra("id"));
        }
    }

    @Test
    public void aNotificationActionReportsTheOpenedPushAndClearsIt() throws Exception {
        Localytics.lastPushOpened = null;
        Intent push = push("9", null, null);
        // Copies every extra of the delivered push, then adds the action category and action that
        // a tapped notification button would send to the receiver.
        Intent action = new Intent(app, NotificationActionsReceiver.class).putExtras(push)
                .putExtra("action_category", "watch").putExtra("action", "play");
        app.sendBroadcast(action);
        // The broadcast is delivered on the main looper; idle() runs onReceive before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Night Express", Localytics.lastPushOpened.getStringExtra("payload"));
        // Null means the receiver cancelled notification 9 after reporting the push as opened.
        assertNull(shadowOf(notifications).getNotification(9));
    }
}
