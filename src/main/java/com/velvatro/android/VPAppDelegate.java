/*
 * Serves as the Application and holds app-wide static state: the context, the stack controller,
 * the current context id, the audio session and player activity, the image loader, and the tracker
 * of the activity in front. onCreate fills this state and starts the style fetch. handleUrl turns
 * an app URL into a stack-controller call or a screen launch, and the launch helpers start screens
 * from the activity in front when there is one. Most getters return null until onCreate or their
 * setter has run.
 */
package com.velvatro.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.normelia.maine.tfrepo.image.PicassoImageLoader;
import com.normelia.maine.tfrepo.util.Logger;
import com.normelia.maine.tfrepo.util.TaskExecutor;
import com.velvatro.android.activities.VPChildBrowserActivity;
import com.velvatro.android.activities.VPScannerActivity;
import com.velvatro.android.activities.VPVideoViewerActivity;
import com.velvatro.android.audioplayer.VPAudioPlayerActivity;
import com.velvatro.android.audioplayer.model.Album;
import com.velvatro.android.audioplayer.session.AlbumAudioSession;
import com.velvatro.android.audioplayer.session.LiveAudioSession;
import com.velvatro.android.audioplayer.session.VPAudioSession;
import com.velvatro.android.gallery.CarouselModel;
import com.velvatro.android.network.TFNetwork;
import com.velvatro.android.network.UrlHandler;
import com.velvatro.android.stack_controller.VPStackController;
import com.velvatro.android.style.DefaultVenueStyle;
import com.velvatro.android.style.StyleCache;
import com.velvatro.android.style.VenueConfig;

import org.json.JSONObject;

import java.util.Map;

/**
 * The application: the state every screen shares, app URLs, and the launchers of the screens.
 */
public class VPAppDelegate extends Application {

    /** Scheme of the URLs the app handles itself: APP_URL_SCHEME://action?param=value&... */
    public static final String APP_URL_SCHEME = "app";

    /** The style of the main context: the venue this build is for. */
    public static DefaultVenueStyle defaultVenueStyle = null;
    /** The images the image viewer pages through. */
    public static CarouselModel imageSet = null;
    public static FacebookLoginHelper facebookHelper = null;

    /**
     * Set in onCreate; getVersionString and the launchers read it, so they need onCreate to have
     * run first.
     */
    private static Context context = null;
    /**
     * Null until setStackController runs; handleUrl returns false while it is null.
     */
    private static VPStackController stackController = null;
    private static String contextId = null;
    private static VPAudioSession audioSession = null;
    private static VPAudioPlayerActivity audioPlayerActivity = null;
    private static PicassoImageLoader imageLoader = null;
    private static final ActivityTracker activityTracker = new ActivityTracker();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Registered first so that the tracker sees every activity resumed after this point.
        registerActivityLifecycleCallbacks(activityTracker);
        facebookHelper = new FacebookLoginHelper();
        // The network comes first: it makes the app's Picasso, which the loader then takes.
        TFNetwork.getInstance();
        imageLoader = new PicassoImageLoader(this);

        // The resources' colours are the style until the server's arrives.
        defaultVenueStyle = new DefaultVenueStyle();
        defaultVenueStyle.saveDefaultColors();
        // Either outcome posts BooleanEvent(true), so subscribers waiting for it carry on whether
        // or not the server's style arrived.
        TFNetwork.getInstance().fetchStyle(defaultVenueStyle.getId(), new TFNetwork.StyleListener() {
            @Override
            public void onStyleLoaded(final VenueConfig venueStyle) {
                // The update and the event are both posted to the main thread, so the style
                // changes there before subscribers hear of it.
                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        defaultVenueStyle.updateFromJson(venueStyle.toJson(), false);
                        EventBusUtils.post(new BooleanEvent(true));
                    }
                });
            }

            @Override
            public void onStyleFailed() {
                // This path posts at once on whatever thread calls onStyleFailed, without going
                // through TaskExecutor.
                EventBusUtils.post(new BooleanEvent(true));
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    public static VPStackController getStackController() {
        return stackController;
    }

    public static void setStackController(VPStackController controller) {
        stackController = controller;
    }

    public static String getContextId() {
        return contextId;
    }

    public static void setContextId(String id) {
        contextId = id;
    }

    public static PicassoImageLoader getImageLoader() {
        return imageLoader;
    }

    public static ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    public static String getVersionString() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Example: versionName "2.1" and versionCode 45 give "2.1 (45)".
            return info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            Logger.logException(e);
            // Any failure, such as a missing package, is logged and yields "unknown".
            return "unknown";
        }
    }

    public static VPAudioSession getAudioSession() {
        return audioSession;
    }

    /**
     * Makes the session the app's one; the one before it stops. A live stream that says so starts
     * playing.
     */
    public static void setAudioSession(VPAudioSession session) {
        // Setting the same session again does not stop it; setting null stops the old session and
        // leaves none.
        if (audioSession != null && audioSession != session) {
            audioSession.stop();
        }
        audioSession = session;
        // instanceof is false for null, so a null session never plays.
        if (session instanceof LiveAudioSession && ((LiveAudioSession) session).isAutoPlay()) {
            session.play();
        }
    }

    public static VPAudioPlayerActivity getAudioPlayerActivity() {
        return audioPlayerActivity;
    }

    public static void setAudioPlayerActivity(VPAudioPlayerActivity activity) {
        audioPlayerActivity = activity;
    }

    /* App URLs */

    public static boolean isAppUrl(String url) {
        return url != null && UrlHandler.hasScheme(url, APP_URL_SCHEME);
    }

    /**
     * Runs the action an app URL names; false when it is no app URL or names no known action.
     * The actions and their parameters are listed in the README.
     */
    public static boolean handleUrl(String url) {
        // Nothing runs before a stack controller is set, not even the actions that only launch a
        // screen.
        if (!isAppUrl(url) || stackController == null) {
            return false;
        }
        UrlHandler.ParsedUrl parsed = UrlHandler.parseUrl(url, APP_URL_SCHEME);
        // An app URL that UrlHandler cannot parse is also rejected.
        if (parsed == null) {
            return false;
        }
        Map<String, String> params = parsed.getParams();
        String action = parsed.getAction();
        if (action.equals("push")) {
            // The menu shows unless the menu parameter is exactly "false"; a missing or malformed
            // transition becomes 0.
            stackController.pushWebPage(params.get("venue"), params.get("url"), params.get("title"),
                    !"false".equals(params.get("menu")), parseInt(params.get("transition")));
        } else if (action.equals("pop")) {
            stackController.popBackStack();
        } else if (action.equals("pop_reload")) {
            // Reloads unless refresh is exactly "false", so a missing refresh parameter still
            // reloads.
            stackController.popAndReload(!"false".equals(params.get("refresh")));
        } else if (action.equals("pop_to_root")) {
            stackController.popToRootAndLoad(params.get("url"), params.get("path"), params.get("title"));
        } else if (action.equals("load_top")) {
            stackController.loadOnTopLevel(params.get("url"), params.get("path"), params.get("title"));
        } else if (action.equals("gallery")) {
            stackController.showGallery(params.get("url"));
        } else if (action.equals("chat")) {
            stackController.showChat(params.get("title"), params.get("url"), params.get("id"));
        } else if (action.equals("browser")) {
            launch(new Intent(context, VPChildBrowserActivity.class)
                    .putExtra("first_url", params.get("url"))
                    .putExtra("vpstyleable_key_bundle", styleBundle()));
        } else if (action.equals("video")) {
            launch(new Intent(context, VPVideoViewerActivity.class).putExtra("vidURL", params.get("url")));
        } else if (action.equals("album")) {
            try {
                // Missing or malformed json throws here; the error is logged, false is returned,
                // the player is not opened, and the current session is kept.
                setAudioSession(new AlbumAudioSession(new Album(new JSONObject(params.get("json"))), contextId));
            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
            // The track index defaults to 0 when it is missing or not a number.
            launch(new Intent(context, VPAudioPlayerActivity.class).setAction("play_song")
                    .putExtra("play_index", parseInt(params.get("track"))));
        } else if (action.equals("upload")) {
            // a photo or a video, as the user chooses; no page waits for the result
            TFImageUploadActivity.setUploadCallback(null);
            launch(new Intent(context, TFImageUploadActivity.class).putExtra("upload_url", params.get("url")));
        } else {
            // Unknown actions are logged and return false.
            Logger.log("App URL", "unknown action: " + action);
            return false;
        }
        return true;
    }

    private static int parseInt(String text) {
        try {
            // Example: "3" gives 3, while null or "x" give 0.
            return text == null ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /* Screens */

    private static void launch(Intent intent) {
        // Starting from the activity in front keeps the new screen in that activity's task.
        // Without one, the application context needs FLAG_ACTIVITY_NEW_TASK, because a
        // non-activity context cannot start an activity otherwise.
        Activity current = activityTracker.getCurrentActivity();
        if (current != null) {
            current.startActivity(intent);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static Bundle styleBundle() {
        VenueConfig style = StyleCache.getCurrentStyle();
        // With no current style, the extra is null and the screen gets no style bundle.
        return style != null ? style.toBundle() : null;
    }

    public static void shareText(String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // A null title leaves the chooser's heading to the system.
        launch(Intent.createChooser(send, null));
    }

    public static void openAudioPlayer() {
        launch(new Intent(context, VPAudioPlayerActivity.class));
    }

    private static Intent scannerIntent(boolean continuous) {
        return new Intent(context, VPScannerActivity.class)
                .putExtra("scanner_continuous", continuous)
                .putExtra("vpstyleable_key_bundle", styleBundle());
    }

    public static void showScanner(VPScannerActivity.BarcodeListener listener) {
        // The listener is stored statically before the launch so that it is in place when the
        // scanner starts.
        VPScannerActivity.setListener(listener);
        launch(scannerIntent(false));
    }

    public static void showContinuousScanner(String url) {
        // The continuous scanner gets a URL extra instead of a listener; any listener set by an
        // earlier showScanner call is left as it was.
        launch(scannerIntent(true).putExtra("scanner_url", url));
    }

    public static void showImageUpload(String url, boolean showEditField, boolean useCornerFormatting,
                                       int aspectX, int aspectY, TFImageUploadActivity.UploadCallback callback) {
        // The callback is stored before the launch; the upload screen always opens in photo-select
        // mode with the given aspect ratio.
        TFImageUploadActivity.setUploadCallback(callback);
        launch(new Intent(context, TFImageUploadActivity.class)
                .putExtra("upload_url", url)
                .putExtra("select_photo", true)
                .putExtra("aspect_width", aspectX)
                .putExtra("aspect_height", aspectY));
    }

    /**
     * Knows the activity in front.
     */
    public static class ActivityTracker implements ActivityLifecycleCallbacks {
        /**
         * Null when no activity has resumed yet, or when the last resumed one was destroyed.
         */
        private Activity currentActivity = null;

        public Activity getCurrentActivity() {
            return currentActivity;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Each resume replaces the current activity, and pausing does not clear it, so a
            // paused activity stays current until another one resumes or it is destroyed.
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clearing only on a match keeps a newer resumed activity when an older one is
            // destroyed after it.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }
}
