/*
 * Drives the app's push services directly with Robolectric, handing each one an intent shaped like
 * a delivered message or a token event, then inspecting what the notification manager or the log
 * holds. deliver builds, creates and starts the message service, waits until exactly one
 * notification has been posted, and returns it, so each notification test sees only its own
 * message. The data-only case can't use deliver, because a wait for a count of zero would pass at
 * once; it waits for the service to stop itself instead.
 */
package com.velvatro.android.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.velvatro.android.AppTestSupport;
import com.velvatro.android.stack_controller.VPStackController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /** A message as the push service delivers it: an intent to the manifest's service. */
    private static Notification deliver(Intent message) {
        // startCommand(0, 1) passes no flags and start id 1, as for the first intent a freshly
        // created service receives.
        Robolectric.buildService(FB_MessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A wait rather than an immediate read, so a notification posted after startCommand
        // returns is still caught before index 0 is taken.
        AppTestSupport.await(() -> shadowOf(manager).size() == 1);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aMessageShowsANotificationThatOpensTheApp() {
        Notification notification = deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "venue").putExtra("title", "Doors open").putExtra("body", "See you at eight"));
        assertEquals("Doors open", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("See you at eight", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // The tap target is the intent saved inside the notification's content PendingIntent, and
        // it must name the stack controller activity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(VPStackController.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aMessageWithAPictureShowsIt() {
        Notification notification = deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "venue").putExtra("title", "Tonight").putExtra("body", "The line-up")
                .putExtra("picture_url", "http://127.0.0.1:18080/images/image1"));
        // The picture extra is only present if the image behind picture_url was fetched and
        // decoded; the expected width is 64 pixels.
        Bitmap picture = (Bitmap) notification.extras.get(Notification.EXTRA_PICTURE);
        assertNotNull(picture);
        assertEquals(64, picture.getWidth());
    }

    @Test
    public void aDataOnlyMessageShowsNoNotification() {
        ServiceController<FB_MessagingService> service = Robolectric.buildService(FB_MessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "venue").putExtra("venue", "club")).create();
        service.startCommand(0, 1);
        // The intent carries only from and venue, with no title or body, so the test waits for the
        // service to stop itself; a wait for zero notifications would succeed before any work had
        // run.
        AppTestSupport.await(() -> shadowOf(service.get()).isStoppedBySelf());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void aTokenRefreshReadsTheNewToken() {
        Robolectric.buildService(FB_FBInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")
                .putExtra("token", "token-42")).create().startCommand(0, 1);
        // Checked with no wait, so the token must be logged under this tag while startCommand
        // runs.
        assertTrue(ShadowLog.getLogsForTag("FCM Token ID").stream().anyMatch(log -> log.msg.equals("token-42")));
    }
}
