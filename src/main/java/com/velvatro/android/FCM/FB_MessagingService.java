/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * logs the sender and any data payload. It then passes messages that carry a notification part,
 * along with their data map, to sendNotification. That method builds a notification that opens
 * VPStackController, may attach a big picture downloaded from the data key picture_url, and posts
 * it. Data-only messages are logged but never shown.
 */
package com.velvatro.android.FCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velvatro.android.stack_controller.VPStackController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import works.lifted.strain.R;

public class FB_MessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FirebaseMessageService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FirebaseMessageService", "Message data payload: " + remoteMessage.getData());

        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String,String> data = remoteMessage.getData();


        Log.e("From", remoteMessage.getFrom());
        // Only messages with a notification block reach the builder; the data map goes along only
        // so the optional picture URL can be read.
        if (notification != null) {
            sendNotification(notification, data);
        }

    }

    private void sendNotification(RemoteMessage.Notification notification, Map<String,String> data) {
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_launcher);

        // Tapping the notification opens VPStackController; CLEAR_TOP removes the activities above
        // an existing instance of it in the task instead of stacking a new copy on top.
        Intent notifyIntent = new Intent(this, VPStackController.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_ONE_SHOT means this pending intent can be fired only once.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        notifyIntent,
                        PendingIntent.FLAG_ONE_SHOT
                );

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(resultPendingIntent)
                        .setTicker(notification.getTitle())
                        .setLargeIcon(icon)
                        .setColor(Color.RED)
                        .setSmallIcon(R.drawable.ic_launcher);

        // If the push message has a picture
        try {

            String picURL = data.get("picture_url");

            // A missing or empty picture_url keeps the plain style. The image is downloaded
            // synchronously before the notification is posted. An IOException only drops the big
            // picture, and the text notification is still shown.
            if (picURL != null && !"".equals(picURL)) {

                URL url = new URL(picURL);
                try (InputStream in = url.openConnection().getInputStream()) {
                    Bitmap inMemBitmap = BitmapFactory.decodeStream(in);
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(inMemBitmap).setSummaryText(notification.getBody()));
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        // The light blinks 1000 ms on and 300 ms off.
        notificationBuilder.setLights(0xffffff00, 1000, 300);

        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);

        // The fixed id 0 means each new message replaces the notification already shown rather
        // than adding another one.
        notificationManager.notify(0, notificationBuilder.build());

    }
}
