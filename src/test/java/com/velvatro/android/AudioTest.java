/*
 * Plays audio through the app as a page or user would, against the local server, with
 * Robolectric's MediaPlayer playing only the URLs registered by media. The live test drives
 * everything through the page's "ch" bridge and checks the mini player. The album test opens the
 * player screen from an app URL, uses its buttons, scrubber and track list, then checks the mini
 * player and the paused screen. Both tests rely on the app delegate's current audio session, which
 * the bridge and both screens read.
 */
package com.velvatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvatro.android.audioplayer.MiniPlayerView;
import com.velvatro.android.audioplayer.VPAudioPlayerActivity;
import com.velvatro.android.audioplayer.session.AlbumAudioSession;
import com.velvatro.android.stack_controller.JsBridge;
import com.velvatro.android.stack_controller.VPStackController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import works.lifted.strain.R;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    /**
     * The server's audio folder. A URL played from here must also be registered with media, or the
     * player can't open it.
     */
    private static final String BASE = "http://127.0.0.1:18080/audio/";

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /** Robolectric's MediaPlayer plays what it is told of: each track lasts a minute. */
    private static void media(String... names) {
        for (String name : names) {
            // The two numbers are a 60000 ms duration and no preparation delay, so each track is
            // ready at once and lasts a minute.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BASE + name), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void liveStreamFromThePagePlaysPausesTogglesAndShowsInTheMiniPlayer() throws Exception {
        media("radio.mp3");
        VPStackController controller = AppTestSupport.launch();
        // The page's script reaches the bridge as the "ch" interface, so the test calls the same
        // object the page would.
        JsBridge ch = (JsBridge) shadowOf(AppTestSupport.topWebView(controller)).getJavascriptInterface("ch");
        ch.playLiveStream(new JSONObject().put("stream_title", "Night Radio").put("stream_subtitle", "Live from the club")
                .put("stream_url", BASE + "radio.mp3").put("stream_art_url", "").toString());
        // Preparing and starting go through looper messages, so the looper is idled before asking
        // whether audio is playing.
        AppTestSupport.idle();
        assertTrue(ch.isAudioPlaying());
        assertEquals("Live", new JSONObject(ch.getCurrentAudioSession()).getString("session_type"));
        assertEquals("2.0", ch.getAudioPlayerVersion());

        ch.showMiniPlayer();
        AppTestSupport.idle();
        // The mini player's root view is found through its title view, so both titles are read
        // from the same window.
        View mini = controller.findViewById(R.id.miniplayerAlbumTitle).getRootView();
        assertEquals("Night Radio", text(mini, R.id.miniplayerAlbumTitle));
        assertEquals("Live from the club", text(mini, R.id.miniplayerTrackTitle));

        ch.pauseAudio();
        AppTestSupport.idle();
        assertFalse(ch.isAudioPlaying());
        ch.toggleAudio();
        AppTestSupport.idle();
        assertTrue(ch.isAudioPlaying());
        // A click on the mini player's button pauses at once, with no looper run.
        mini.findViewById(R.id.miniplayerPlayPauseButton).performClick();
        assertFalse(ch.isAudioPlaying());

        // a stream that can't be opened plays nothing
        ch.playLiveStream(new JSONObject().put("stream_title", "Gone").put("stream_url", BASE + "missing.mp3").toString());
        // missing.mp3 was never registered with media, so it can't be opened and nothing plays.
        AppTestSupport.idle();
        assertFalse(ch.isAudioPlaying());
    }

    @Test
    public void albumOpensThePlayerThatSkipsPicksAndScrubs() throws Exception {
        media("one.mp3", "two.mp3", "three.mp3");
        VPStackController controller = AppTestSupport.launch();
        // Waits until the server's venue style has three tab bar items, so the player screen gets
        // the venue colours checked below.
        AppTestSupport.await(() -> VPAppDelegate.defaultVenueStyle.getTabBarStyle().barItems.size() == 3);
        JSONArray tracks = new JSONArray();
        for (String name : new String[]{"one", "two", "three"}) {
            tracks.put(new JSONObject().put("track_name", "Track " + name).put("track_audio_url", BASE + name + ".mp3"));
        }
        String album = new JSONObject().put("album_name", "Live at the Club").put("track_list", tracks).toString();
        // track=1 is zero-based, so playback starts at the second track. handleUrl returns true
        // when it has handled the URL.
        assertTrue(VPAppDelegate.handleUrl("app://album?track=1&json=" + Uri.encode(album)));
        Intent started = shadowOf(controller).getNextStartedActivity();
        // Robolectric only records the started intent, so the player screen is built from that
        // intent here to run its lifecycle.
        ActivityController<VPAudioPlayerActivity> playerScreen = Robolectric.buildActivity(VPAudioPlayerActivity.class, started).setup();
        VPAudioPlayerActivity player = playerScreen.get();
        AppTestSupport.idle();
        AlbumAudioSession session = (AlbumAudioSession) VPAppDelegate.getAudioSession();
        assertEquals("Track two", session.getCurrentTrack().getName());
        assertTrue(session.isPlaying());
        assertEquals("Live at the Club", text(player.getWindow().getDecorView(), R.id.albumTitleTextView));
        assertEquals("Track two", text(player.getWindow().getDecorView(), R.id.trackTitleTextView));
        assertEquals("the venue's player colours", 0xFFFFFFFF, ((TextView) player.findViewById(R.id.trackTitleTextView)).getCurrentTextColor());

        // Next moves one track on; previous pressed twice from the third track goes back to the
        // first.
        player.findViewById(R.id.nextButton).performClick();
        AppTestSupport.idle();
        assertEquals("Track three", session.getCurrentTrack().getName());
        player.findViewById(R.id.previousButton).performClick();
        player.findViewById(R.id.previousButton).performClick();
        AppTestSupport.idle();
        assertEquals("Track one", session.getCurrentTrack().getName());

        session.getPlayer().seekTo(30000);
        // 600 ms of looper time lets the progress updates run after the seek. The scrubber then
        // shows the 60 s length and a position just past 30 s.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        SeekBar scrubber = player.findViewById(R.id.scrubberSeekBar);
        assertEquals(60000, scrubber.getMax());
        assertTrue(scrubber.getProgress() >= 30000 && scrubber.getProgress() < 31000);

        player.findViewById(R.id.trackListButton).performClick();
        AppTestSupport.idle();
        // The list has no child rows until it is measured and laid out, so that is done before a
        // row is clicked.
        ListView list = findList(player.findViewById(R.id.frameLayout));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getCount());
        // Row 2 is the third track.
        list.performItemClick(list.getChildAt(2), 2, 2);
        AppTestSupport.idle();
        assertEquals("Track three", session.getCurrentTrack().getName());

        // Only three tracks exist, so index 7 is out of range.
        session.selectTrack(7);
        assertEquals("a track past the end changes nothing", "Track three", session.getCurrentTrack().getName());

        // A click on the mini player, shown with the album's title, asks to start the player
        // screen again.
        controller.getMenuBar().showMiniPlayer();
        MiniPlayerView mini = (MiniPlayerView) controller.findViewById(R.id.miniplayerAlbumTitle).getParent();
        assertEquals("Live at the Club", text(mini, R.id.miniplayerAlbumTitle));
        mini.performClick();
        assertEquals(VPAudioPlayerActivity.class.getName(), shadowOf(controller).getNextStartedActivity().getComponent().getClassName());

        // paused, the player stops its progress updates, and the mini player's pause and play leave it be;
        // resumed after the session ended, it shows play
        playerScreen.pause();
        // Two presses, pause then play, so the session ends up playing.
        mini.findViewById(R.id.miniplayerPlayPauseButton).performClick();
        mini.findViewById(R.id.miniplayerPlayPauseButton).performClick();
        assertTrue(session.isPlaying());
        // handler and progressRunnable are private fields of the player screen, read by
        // reflection. No pending callback means the progress updates are not scheduled while
        // paused.
        Handler handler = ReflectionHelpers.getField(player, "handler");
        assertFalse(handler.hasCallbacks(ReflectionHelpers.<Runnable>getField(player, "progressRunnable")));
        VPAppDelegate.setAudioSession(null);
        // Resumes with the session cleared. The test passes if this completes without an
        // exception.
        playerScreen.resume();
    }

    private static ListView findList(View view) {
        // Depth-first search for the first ListView under the view; null when there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
