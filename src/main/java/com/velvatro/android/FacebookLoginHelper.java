/*
 * The owning activity has to route its onActivityResult calls here; the two request codes let
 * isSignInRequest tell this helper's results apart from those of any other screen.
 */
package com.velvatro.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.normelia.maine.tfrepo.util.Logger;

/**
 * Facebook sign-in: starts the sign-in screen for a result (a read or a publish session, each
 * with a request code of its own) and posts the token the screen returns (extra "access_token")
 * as an EventBusUtils.ContextEvent. A cancelled or failed sign-in posts nothing.
 */
public class FacebookLoginHelper {

    public static final String ACTION_SIGN_IN = "com.facebook.sdk.SIGN_IN";
    public static final int READ_REQUEST_CODE = 64206;
    public static final int PUBLISH_REQUEST_CODE = 64207;

    /**
     * True for the request codes of this helper's sign-in screens.
     */
    public static boolean isSignInRequest(int requestCode) {
        return requestCode == READ_REQUEST_CODE || requestCode == PUBLISH_REQUEST_CODE;
    }

    public void openReadSession(Activity activity) {
        openSession(activity, "public_profile,email", READ_REQUEST_CODE);
    }

    public void openPublishSession(Activity activity) {
        openSession(activity, "publish_actions", PUBLISH_REQUEST_CODE);
    }

    private void openSession(Activity activity, String permissions, int requestCode) {
        try {
            // The permissions travel as one comma-separated string in the "permissions" extra.
            activity.startActivityForResult(new Intent(ACTION_SIGN_IN).putExtra("permissions", permissions), requestCode);
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, a result that is not OK, or a missing Intent is ignored; read
        // and publish results post the same event type.
        if (isSignInRequest(requestCode) && resultCode == Activity.RESULT_OK && data != null) {
            String token = data.getStringExtra("access_token");
            // A result without the token extra also posts nothing.
            if (token != null) {
                EventBusUtils.post(new EventBusUtils.ContextEvent(token));
            }
        }
    }
}
