/*
 * Writes the Firebase instance ID token to the debug log every time Firebase reports that the
 * token was refreshed.
 */
package com.velvatro.android.FCM;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FB_FBInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("FCM Token ID", refreshedToken);
    }
}
