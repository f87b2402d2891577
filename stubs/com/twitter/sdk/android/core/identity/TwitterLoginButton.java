package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * STAND-IN for the Twitter sign-in SDK's button. A click starts the sign-in screen for a result
 * (request code 140); the result the activity hands back to onActivityResult is the session
 * (extras token, secret, user_name, user_id) or the failure. It signs nobody in by itself.
 */
public class TwitterLoginButton extends Button {

    public static final int REQUEST_CODE = 140;
    public static final String ACTION_SIGN_IN = "com.twitter.sdk.android.SIGN_IN";

    private Callback<TwitterSession> callback = null;

    public TwitterLoginButton(Context context) {
        super(context);
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // A click goes ahead with no callback set; Twitter Kit's button throws
        // IllegalStateException when clicked before setCallback.
        try {
            ((Activity) getContext()).startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            callback.failure(new TwitterException("Authorization failed: no sign-in screen."));
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("token") != null) {
            TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra("token"), data.getStringExtra("secret"));
            TwitterSession session = new TwitterSession(token, data.getLongExtra("user_id", 0), data.getStringExtra("user_name"));
            callback.success(new Result<>(session));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        } else {
            callback.failure(new TwitterException("Authorization failed."));
        }
    }
}
