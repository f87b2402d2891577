/*
 * Shared helpers for the app-level tests. They start the local venue server, launch the app's
 * launcher activity, and run the main looper with a moving clock until work from other threads
 * lands. They also read back what a web view was told to load, split into pages and javascript:
 * messages, and find text views by exact text. The static controller is overwritten by each
 * launch, so it always refers to the latest launched activity.
 */
package com.velvatro.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.velvatro.android.stack_controller.VPStackController;
import com.velvatro.android.stack_controller.WebViewFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import works.lifted.strain.stubs.VenueServer;

/**
 * Starts the server stand-in and the app the way a device does, and waits for what runs off the
 * main thread.
 */
public final class AppTestSupport {

    /**
     * Tests write 18080 directly into their URLs, so this value and those URLs must change
     * together.
     */
    public static final int PORT = 18080;

    /** The launched activity's controller, which delivers new intents as the system does. */
    public static ActivityController<VPStackController> controller;

    private AppTestSupport() {
    }

    public static void startServer() {
        try {
            VenueServer.start(PORT);
        } catch (IOException e) {
            // An IOException from the server fails the test class at once as an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /** The launcher activity, started from the manifest's launcher intent, resumed. */
    public static VPStackController launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the intent the package manager gives for the app's own package, so the activity
        // launched is whichever one the manifest marks as launcher.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs create, start and resume in turn.
        controller = Robolectric.buildActivity(VPStackController.class, launcher).setup();
        return controller.get();
    }

    /**
     * Runs the main looper until the condition holds (network replies arrive on other threads),
     * a frame of clock per round: other threads' delayed messages (Picasso's batched deliveries)
     * are due by that clock too.
     */
    public static void await(BooleanSupplier condition) {
        // The timeout is measured in wall-clock time because replies come from real threads. After
        // 10 s without the condition holding, the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            idle();
            try {
                // A real 20 ms pause each round gives the network and worker threads time to post
                // their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last drain after the condition holds runs any work the final reply posted.
        idle();
    }

    /**
     * Runs the main looper until nothing is due, a frame (16 ms) of clock per task: animations that
     * repost themselves every frame end by the clock, which Robolectric stops while it runs tasks.
     */
    public static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop is capped at 5000 tasks, up to 80 s of fake clock, so a view that reposts
        // itself every frame ends the loop instead of running on.
        for (int frame = 0; frame < 5000 && !looper.isIdle(); frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            looper.runOneTask();
        }
    }

    public static List<String> loaded(WebView webView) {
        // Works only when the web view's shadow is RecordingWebView; any other shadow fails the
        // cast.
        return ((RecordingWebView) Shadow.extract(webView)).loaded;
    }

    /** The last page (not a javascript: message) the view was told to load. */
    public static String page(WebView webView) {
        List<String> urls = loaded(webView);
        // Scans backwards so the most recent page wins. Returns null if only messages were loaded,
        // or nothing.
        for (int i = urls.size() - 1; i >= 0; i--) {
            if (!urls.get(i).startsWith("javascript:")) {
                return urls.get(i);
            }
        }
        return null;
    }

    /** The messages sent to the view that contain the text. */
    public static List<String> messages(WebView webView, String text) {
        List<String> found = new ArrayList<>();
        for (String url : loaded(webView)) {
            // Matches by substring, so callers pass a distinctive fragment such as the quoted
            // event name with its argument.
            if (url.startsWith("javascript:") && url.contains(text)) {
                found.add(url);
            }
        }
        return found;
    }

    public static WebView topWebView(VPStackController controller) {
        WebViewFragment fragment = controller.findStackFragment();
        return fragment.getWebView();
    }

    /** The text view that shows exactly this text, anywhere under the view. */
    public static TextView findText(View view, String text) {
        // Searches depth-first in child order and returns the first exact match. Null means no
        // view under this one shows the text.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
