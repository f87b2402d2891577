/*
 * Plays a single stream URL as a session that serves as its own MediaPlayer listener. play creates
 * and asynchronously prepares a player when none exists, and onPrepared, forwarded by the base
 * class, starts it; pause and errors release the player outright, so the next play prepares the
 * stream again from its URL. Duration is always 0, seeking is off, and only the tracklist
 * container and mini player colors come from the stream's style, while the other colors are 0.
 */
package com.velvatro.android.audioplayer.session;

import android.media.MediaPlayer;

import com.normelia.maine.tfrepo.util.Logger;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.audioplayer.model.Stream;

public class LiveAudioSession extends VPAudioSession implements VPAudioSession.PlaybackListener
{

    /**
     * Supplies the URL, art, titles, auto-play flag and style; every accessor dereferences it, so
     * it must be non-null.
     */
    private Stream stream = null;

    public LiveAudioSession(Stream stream, String sessionName)
    {
        super(VPAudioSession_Type.Live, sessionName);
        this.stream = stream;
    }

    private void prepareStream()
    {
        // Releases any old player, creates a new one and starts asynchronous preparation; nothing
        // plays until onPrepared.
        this.prepareSource(this.stream.getUrl());
    }

    @Override
    protected PlaybackListener getListener()
    {
        // The session itself handles completion, errors and preparation, so the same object is
        // returned on every call.
        return this;
    }

    @Override
    public String getArtworkUrl()
    {
        return this.stream.getArtUrl();
    }

    @Override
    public int getDuration()
    {
        // Always 0, even after the stream is prepared.
        return 0;
    }

    public String getSessionTitle()
    {
        return this.stream.getTitle();
    }

    public String getSubtitle()
    {
        return this.stream.getSubtitle();
    }

    public boolean isAutoPlay()
    {
        return this.stream.isAutoPlay();
    }

    @Override
    public void play()
    {
        // A non-null player is only resumed; with none, as on first play or after pause or an
        // error, the stream is prepared from scratch.
        if(player != null)
        {
            if(!player.isPlaying())
            {
                player.start();
                VPAppDelegate.getStackController().getMenuBar().refreshMiniPlayer();
                VPAppDelegate.getStackController().getMenuBar().updateMiniPlayer();
            }
        }
        else
        {
            prepareStream();
        }
    }

    @Override
    public void pause()
    {
        // Tears the player down rather than pausing it, so playback never resumes mid-stream; the
        // next play prepares the stream again.
        if(player != null && player.isPlaying())
        {
            stop();
            VPAppDelegate.getStackController().getMenuBar().updateMiniPlayer();
        }
    }

    @Override
    public void stop()
    {
        if(player != null)
        {
            // Releases the player and abandons audio focus, leaving player null, which play relies
            // on to know it must prepare again.
            releasePlayer();
        }
    }

    @Override
    public boolean isSeekable()
    {
        return false;
    }

    /**
     * Left empty, so nothing happens when the stream ends.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        Logger.log("Album Audio Session Error", what + " ---- " + extra);
        // Releases the failed player so the next play prepares a new one; returning false marks
        // the error as unhandled.
        stop();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        Logger.log("Live Stream", "Prepared");
        // Reached through the base onPrepared, which sets the prepared flag first.
        mp.start();
        VPAppDelegate.getStackController().getMenuBar().updateMiniPlayer();
        VPAppDelegate.getStackController().getMenuBar().refreshMiniPlayer();
    }

    @Override
    public int getScrubberElapsedColor()
    {
        // Returns 0 here and for each player-screen color; only the five getters from
        // getTracklistContainerColor on read the stream's style.
        return 0;
    }

    @Override
    public int getScrubberRemainingColor()
    {
        return 0;
    }

    @Override
    public int getScrubberIconColor()
    {
        return 0;
    }

    @Override
    public int getTimeLabelColor()
    {
        return 0;
    }

    @Override
    public int getTitleLabelColor()
    {
        return 0;
    }

    @Override
    public int getControlsIconColor()
    {
        return 0;
    }

    @Override
    public int getScrubberContainerColor()
    {
        return 0;
    }

    @Override
    public int getTitleContainerColor()
    {
        return 0;
    }

    @Override
    public int getControlsContainerColor()
    {
        return 0;
    }

    @Override
    public int getTracklistTextColor()
    {
        return 0;
    }

    @Override
    public int getTracklistCellColor()
    {
        return 0;
    }

    @Override
    public int getTracklistSeparatorColor()
    {
        return 0;
    }

    @Override
    public int getTracklistContainerColor()
    {
        // Read straight from the stream style, with no fallback to the app-wide style as the album
        // session has; a 0 field stays 0.
        return stream.getStyle().tracklistContainerColor;
    }

    @Override
    public int getMiniplayerAlbumTitleColor()
    {
        return stream.getStyle().miniplayerAlbumTitleColor;
    }

    @Override
    public int getMiniplayerTrackTitleColor()
    {
        return stream.getStyle().miniplayerTrackTitleColor;
    }

    @Override
    public int getMiniplayerIconTintColor()
    {
        return stream.getStyle().miniplayerIconTintColor;
    }

    @Override
    public int getMiniplayerBackgroundColor()
    {
        // Uses the style's miniplayerBgColor field.
        return stream.getStyle().miniplayerBgColor;
    }

}
