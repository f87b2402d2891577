package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for Firebase messaging: the service the push service delivers a message to, as an
 * intent carrying the message's fields. The message goes to onMessageReceived on a worker thread,
 * as on a device.
 */
public class FirebaseMessagingService extends Service {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Every message reaches onMessageReceived, unlike Firebase, which puts background
        // notification messages in the tray without calling it.
        final RemoteMessage message = new RemoteMessage(intent != null ? intent.getExtras() : null);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(message);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
