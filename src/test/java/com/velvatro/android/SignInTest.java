/*
 * Drives the sign-in calls the page makes through its "ch" JavaScript interface and checks what
 * comes back to the page. Each test calls a bridge method, which makes the controller start a
 * sign-in screen for a result. signInScreenAnswers then checks that screen's request code and
 * feeds a chosen result straight back to the controller, as if the screen had finished. The page's
 * messages are read back afterwards, and for successes the tokens must also be absent from every
 * log line.
 */
package com.velvatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.velvatro.android.stack_controller.JsBridge;
import com.velvatro.android.stack_controller.VPStackController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class, ahead of every launch done in the @Before method.
        AppTestSupport.startServer();
    }

    private VPStackController controller;
    private WebView page;
    private JsBridge ch;

    @Before
    public void launch() {
        // granted, so the only screen the app starts is the sign-in one
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_ACCOUNTS);
        controller = AppTestSupport.launch();
        page = AppTestSupport.topWebView(controller);
        // The cast works only if the launched page registered a JsBridge under the name "ch";
        // tests then call the same object the page's script would call.
        ch = (JsBridge) shadowOf(page).getJavascriptInterface("ch");
    }

    /** The sign-in screen the app started hands its result back. */
    private void signInScreenAnswers(int requestCode, int resultCode, Intent data) {
        // Idling first lets the controller actually start the sign-in screen before it is looked
        // up.
        AppTestSupport.idle();
        ShadowActivity.IntentForResult asked = shadowOf(controller).getNextStartedActivityForResult();
        // The request code ties the started screen to the kind of sign-in, for example 140 for the
        // Twitter one.
        assertEquals(requestCode, asked.requestCode);
        shadowOf(controller).receiveResult(asked.intent, resultCode, data);
        // The second idle lets the answer travel on to the page as a message before the caller
        // reads it.
        AppTestSupport.idle();
    }

    @Test
    public void twitterSignInGivesThePageTheSession() throws Exception {
        ch.loginWithTwitter();
        signInScreenAnswers(140, Activity.RESULT_OK, new Intent().putExtra("token", "tk-1").putExtra("secret", "sc-1")
                .putExtra("user_name", "clubber").putExtra("user_id", 4242L));
        String message = AppTestSupport.messages(page, "ch.twitterDidLogin").get(0);
        assertTrue(message, message.contains("[true, '"));
        // The session JSON sits between the quote before "{" and the quote after "}"; the two +1
        // offsets skip the first quote and keep the closing brace, so "[true, '{...}']" yields
        // "{...}".
        JSONObject session = new JSONObject(message.substring(message.indexOf("'{") + 1, message.lastIndexOf("}'") + 1));
        assertEquals("tk-1", session.getString("token"));
        assertEquals("sc-1", session.getString("secret"));
        assertEquals("clubber", session.getString("username"));
        assertEquals(4242L, session.getLong("user_id"));
        // Neither the token nor the secret may appear in any captured log line.
        assertFalse(logged("tk-1") || logged("sc-1"));
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void aCancelledTwitterSignInGivesFalseAndTheError() {
        ch.loginWithTwitter();
        signInScreenAnswers(140, Activity.RESULT_CANCELED, null);
        String message = AppTestSupport.messages(page, "ch.twitterDidLogin").get(0);
        // A cancel with no data still reaches the page, as false followed by the exception text.
        assertTrue(message, message.contains("[false, 'com.twitter.sdk.android.core.TwitterException: Authorization failed, request was canceled.']"));
    }

    @Test
    public void facebookReadAndPublishSessionsGiveThePageTheToken() {
        ch.openFBReadSession();
        signInScreenAnswers(FacebookLoginHelper.READ_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-read"));
        ch.openFBPublishSession();
        signInScreenAnswers(FacebookLoginHelper.PUBLISH_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-publish"));
        assertEquals(1, AppTestSupport.messages(page, "'ch.facebookDidConnect', 'fb-read'").size());
        assertEquals(1, AppTestSupport.messages(page, "'ch.facebookDidConnect', 'fb-publish'").size());
        assertFalse(logged("fb-read") || logged("fb-publish"));

        ch.openFBReadSession();
        signInScreenAnswers(FacebookLoginHelper.READ_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // The cancelled read session adds no message: the count stays at the two from the
        // successful read and publish sessions.
        assertEquals(2, AppTestSupport.messages(page, "ch.facebookDidConnect").size());
    }
}
