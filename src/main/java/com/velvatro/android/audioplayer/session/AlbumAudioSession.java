/*
 * Plays an album's tracks one at a time through the inherited MediaPlayer, keeping a current index
 * into the album's track array. Changing track (selectTrack, playNextTrack, playPreviousTrack)
 * updates the index, refreshes the audio player activity if one exists and the menu bar mini
 * player, then calls loadSource, which replaces the player and prepares the new URL
 * asynchronously. Playback begins in the listener's onPrepared, which the base class calls after
 * setting its prepared flag. Every color getter checks the current track's style, then the album's
 * style, then the app-wide audio player style.
 */
package com.velvatro.android.audioplayer.session;

import android.media.MediaPlayer;

import com.normelia.maine.tfrepo.util.Logger;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.audioplayer.VPAudioPlayerActivity;
import com.velvatro.android.audioplayer.model.Album;
import com.velvatro.android.audioplayer.model.AlbumStyle;
import com.velvatro.android.audioplayer.model.Track;
import com.velvatro.android.style.StyleCache;

public class AlbumAudioSession extends VPAudioSession
{

    /**
     * Set through setAlbum; the track methods dereference it without a null check, so a session
     * needs a non-null album with a track array.
     */
    private Album album = null;
    /**
     * Index into getAlbum().getTracks(), starting at 0; getCurrentTrack reads the array at it, so
     * it must stay within 0 to length - 1.
     */
    private int trackIndex = 0;

    public AlbumAudioSession(Album album, String sessionName)
    {
        super(VPAudioSession_Type.Album, sessionName);
        // The stop() inside setAlbum does nothing here, since no player exists yet.
        this.setAlbum(album);
    }

    /**
     * Resumes an existing player only: with no player loaded nothing happens, and when already
     * playing nothing is refreshed. Progress updates and the play button are touched only when the
     * audio player activity is present, while the mini player is updated either way.
     */
    @Override
    public void play()
    {
        if(player != null)
        {
            if(!player.isPlaying())
            {
                player.start();
                VPAudioPlayerActivity aplayer = VPAppDelegate.getAudioPlayerActivity();
                if(aplayer != null)
                {
                    aplayer.startProgressUpdates();
                    aplayer.updatePlayButton();
                }
                VPAppDelegate.getStackController().getMenuBar().updateMiniPlayer();
            }
        }
    }

    /**
     * Pauses without releasing the player, so a later play resumes from the same position; it also
     * stops the activity's progress updates.
     */
    @Override
    public void pause()
    {
        if(player != null)
        {
            if(player.isPlaying())
            {
                player.pause();
                VPAudioPlayerActivity aplayer = VPAppDelegate.getAudioPlayerActivity();
                if(aplayer != null)
                {
                    aplayer.stopProgressUpdates();
                    aplayer.updatePlayButton();
                }
                VPAppDelegate.getStackController().getMenuBar().updateMiniPlayer();
            }
        }

    }

    /**
     * Stops but keeps the MediaPlayer object; it is released only when prepareSource replaces it
     * through releasePlayer.
     */
    @Override
    public void stop()
    {
        if(player != null)
        {
            player.stop();
        }
    }

    public void selectTrack(int aTrackIndex)
    {
        // Indices at or past the track count are ignored and nothing is reloaded; e.g. with 3
        // tracks, selectTrack(3) does nothing.
        if(aTrackIndex < getAlbum().getTracks().length)
        {
            // Pausing first keeps the old track from playing on while the UI refreshes; loadSource
            // then releases that player anyway.
            pause();
            this.trackIndex = aTrackIndex;
            if(VPAppDelegate.getAudioPlayerActivity() != null)
            {
                VPAppDelegate.getAudioPlayerActivity().refreshAlbumInfo();
                VPAppDelegate.getAudioPlayerActivity().resetProgress();
            }
            VPAppDelegate.getStackController().getMenuBar().refreshMiniPlayer();
            // Playback of the new track starts only after preparation finishes and onPrepared
            // runs.
            this.loadSource(getCurrentTrack().getAudioUrl());
        }
    }

    /**
     * Unlike onCompletion, this always moves, wrapping from the last track to the first through
     * nextTrackIndex; the UI is refreshed before loading so it shows the new track while it
     * prepares.
     */
    public void playNextTrack()
    {
        this.trackIndex = nextTrackIndex();

        VPAudioPlayerActivity aplayer = VPAppDelegate.getAudioPlayerActivity();
        if(aplayer != null)
        {
            aplayer.refreshAlbumInfo();
            aplayer.resetProgress();
        }
        VPAppDelegate.getStackController().getMenuBar().refreshMiniPlayer();
        this.loadSource(getCurrentTrack().getAudioUrl());
    }

    /**
     * Same steps as playNextTrack, but wraps from the first track to the last.
     */
    public void playPreviousTrack()
    {
        this.trackIndex = previousTrackIndex();

        VPAudioPlayerActivity aplayer = VPAppDelegate.getAudioPlayerActivity();
        if(aplayer != null)
        {
            aplayer.refreshAlbumInfo();
            aplayer.resetProgress();
        }
        VPAppDelegate.getStackController().getMenuBar().refreshMiniPlayer();
        this.loadSource(getCurrentTrack().getAudioUrl());
    }

    /**
     * Builds a new listener object on each call: prepareSource registers one for completion and
     * errors, and the base onPrepared calls getListener() again to forward preparation, so these
     * listeners keep no state of their own.
     */
    @Override
    protected PlaybackListener getListener()
    {
        return new PlaybackListener()
        {

            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // Auto-advance stops at the last track: hasNextTrack is false there, so the album
                // does not wrap around as playNextTrack would.
                if(hasNextTrack())
                {
                    playNextTrack();
                }
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                Logger.log("Album Audio Session Error", what + " ---- " + extra);
                // Returning false tells MediaPlayer the error was not handled, so it goes on to
                // call onCompletion, which may advance to the next track.
                return false;
            }

            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Starts playback as soon as the new track is ready, so every track change plays
                // without a separate play call.
                mp.start();
                VPAudioPlayerActivity aplayer = VPAppDelegate.getAudioPlayerActivity();
                if(aplayer != null)
                {
                    aplayer.startProgressUpdates();
                    aplayer.updatePlayButton();
                }
            }
        };
    }

    @Override
    public String getArtworkUrl()
    {
        // Prefers the current track's art, then the album's; when both are null or empty the
        // result is an empty string.
        return (this.getCurrentTrack().getArtUrl() != null && !this.getCurrentTrack().getArtUrl().equals("")) ? this.getCurrentTrack().getArtUrl() : ((this.getAlbum().getArtUrl() != null && !this.getAlbum().getArtUrl().equals("")) ? this.getAlbum().getArtUrl() : "");
    }

    public void setAlbum(Album album)
    {
        // Stops the current player before the album is swapped; trackIndex is kept, so
        // getCurrentTrack then reads the new album's tracks at the old index.
        stop();
        this.album = album;
    }

    public Album getAlbum()
    {
        return album;
    }

    /**
     * Returns null when no album is set.
     */
    public AlbumStyle getAlbumStyle()
    {
        Album album = getAlbum();
        if (album == null) return null;
        return album.getStyle();
    }

    public Track getCurrentTrack()
    {
        // Throws ArrayIndexOutOfBoundsException if trackIndex is outside the array, and
        // NullPointerException when no album is set.
        return getAlbum().getTracks()[trackIndex];
    }

    /**
     * First level of every color lookup; null when the array slot at trackIndex is null.
     */
    private AlbumStyle getTrackStyle()
    {
        Track track = getCurrentTrack();
        if (track == null) return null;
        return track.getStyle();
    }

    public int getTrackIndex()
    {
        return trackIndex;
    }

    public boolean hasNextTrack()
    {
        // True for every index but the last; e.g. with 3 tracks it is true at 0 and 1 and false at
        // 2.
        return getTrackIndex() < getAlbum().getTracks().length - 1;
    }

    public boolean hasPreviousTrack()
    {
        return getTrackIndex() > 0;
    }

    public int nextTrackIndex()
    {
        // Wraps to 0 past the end: with 3 tracks, index 2 gives 0 and index 0 gives 1.
        return getTrackIndex() + 1 >= getAlbum().getTracks().length ? 0 : getTrackIndex() + 1;
    }

    public int previousTrackIndex()
    {
        // Wraps to the last index before the start: with 3 tracks, index 0 gives 2 and index 2
        // gives 1.
        return getTrackIndex() - 1 < 0 ? getAlbum().getTracks().length - 1 : getTrackIndex() - 1;
    }

    @Override
    public int getDuration()
    {
        // Reports 0 until the current source has finished preparing, because prepareSource clears
        // the prepared flag for each new player.
        return this.player != null && this.isPrepared() ? player.getDuration() : 0;
    }

    @Override
    public boolean isSeekable()
    {
        // Always true, unlike the live session.
        return true;
    }

    @Override
    public int getScrubberElapsedColor()
    {

        // Zero counts as unset at each level, so a track or album style cannot choose the value 0;
        // e.g. track 0 and album 0xFF336699 returns the album color, while 0 at both falls through
        // to the app-wide style.
        AlbumStyle style = getTrackStyle();
        if(style != null && style.scrubberElapsedColor != 0) return style.scrubberElapsedColor;

        style = getAlbumStyle();
        if(style != null && style.scrubberElapsedColor != 0) return style.scrubberElapsedColor;

        // The app-wide value is returned as is, even when it is 0.
        return StyleCache.getCurrentStyle().getAudioPlayerStyle().scrubberElapsedColor;
    }

    /**
     * Same track, album, app-wide fallback as getScrubberElapsedColor.
     */
    @Override
    public int getScrubberRemainingColor()
    {
        AlbumStyle style = getTrackStyle();
        if(style != null && style.scrubberRemainingColor != 0) return style.scrubberRemainingColor;

        style = getAlbumStyle();
        if(style != null && style.scrubberRemainingColor != 0) return style.scrubberRemainingColor;

        return StyleCache.getCurrentStyle().getAudioPlayerStyle().scrubberRemainingColor;
    }

    @Override
    public int getScrubberIconColor()
    {
        AlbumStyle style = getTrackStyle();
        if(style != null && style.scrubberIconColor != 0) return style.scrubberIconColor;

        style = getAlbumStyle();
        if(style != null && style.scrubberIconColor != 0) return style.scrubberIconColor;

        return StyleCache.getCurrentStyle().getAudioPlayerStyle().scrubberIconColor;
    }

    /**
     * Same fallback chain, reading timeLabelColor at each level.
     */
    @Override
    public int getTimeLabelColor()
    {
        AlbumStyle style = getTrackStyle();
        if(style != null && style.timeLabelColor != 0) return style.timeLabelColor;

        style = getAlbumStyle();
        if(style != null && style.timeLabelColor != 0) return style.timeLabelColor;

        return StyleCache.getCurrentStyle().getAudioPlayerStyle().timeLabelColor;
    }

    @Override
    public int getTitleLabelColor()
    {
        AlbumStyle style = getTrackStyle();
        if(style != null && style.titleLabelColor != 0) return style.titleLabelColor;

        style = getAlbumStyle();
        if(style != null && style.titleLabelColor != 0) return style.titleLabelColor;

        return StyleCache.getCurrentStyle().getAudioPlayerStyle().titleLabelColor;
    }

    @Override
    public int getControlsIconColor()
    {
        AlbumStyle style = getTrackStyle();
        if(style != null && style.controlsIconColor != 0) return style.controlsIconColor;

        style = getAlbumStyle();
        if(style != null && style.controlsIconColor != 0) return style.controlsIconColor;

        return StyleCache.getCurrentStyle().getAudioPlayerStyle().controlsIconColor;
    }

    @Override
    public int getScrubberContainerColor()
    {
        AlbumStyle style = getTrackStyle();
        if(style != null && style.scrubberContainerColor != 0) return style.scrubberContainerColor;

        style = getAlbumStyle();
        if(style != null && style.scrubberContainerColor != 0) return style.scrubberContainerColor;

        return StyleCache.getCurrentStyle().getAudioPlayerStyle().scrubberContainerColor;
    }

    @Override
    public int getTitleContainerColor()
    {
        AlbumStyle style = getTrackStyle();
        if(style != null && style.titleContainerColor != 0) return style.titleContainerColor;

        style = getAlbumStyle();
        if(style != null && style.titleContainerColor != 0) return style.titleContainerColor;

        return StyleCache.getCurrentStyle().getAudioPlayerStyle().titleContainerColor;
    }

    /**
     * Same fallback chain, reading controlsContainerColor at each level.
     */
    @Override
    public int getControlsContainerColor()
    {
        AlbumStyle style = getTrackStyle();
        if(style != null && style.controlsContainerColor != 0) return style.controlsContainerColor;

        style = getAlbumStyle();
        if(style != null && style.controlsContainerColor != 0) return style.controlsContainerColor;

        return StyleCache.getCurrentStyle().getAudioPlayerStyle().controlsContainerColor;
    }

    @Override
    public int getTracklistTextColor()
    {
        AlbumStyle style = getTrackStyle();
        if(style != null && style.tracklistTextColor != 0) return style.tracklistTextColor;

        style = getAlbumStyle();
        if(style != null && style.tracklistTextColor != 0) return style.tracklistTextColor;

        return StyleCache.getCurrentStyle().getAudioPlayerStyle().tracklistTextColor;
    }

    @Override
    public int getTracklistCellColor()
    {
        AlbumStyle style = getTrackStyle();
        if(style != null && style.tracklistCellColor != 0) return style.tracklistCellColor;

        style = getAlbumStyle();
        if(style != null && style.tracklistCellColor != 0) return style.tracklistCellColor;

        return StyleCache.getCurrentStyle().getAudioPlayerStyle().tracklistCellColor;
    }

    @Override
    public int getTracklistSeparatorColor()
    {
        AlbumStyle style = getTrackStyle();
        if(style != null && style.tracklistSeparatorColor != 0) return style.tracklistSeparatorColor;

        style = getAlbumStyle();
        if(style != null && style.tracklistSeparatorColor != 0) return style.tracklistSeparatorColor;

        return StyleCache.getCurrentStyle().getAudioPlayerStyle().tracklistSeparatorColor;
    }

    @Override
    public int getTracklistContainerColor()
    {
        AlbumStyle style = getTrackStyle();
        if(style != null && style.tracklistContainerColor != 0) return style.tracklistContainerColor;

        style = getAlbumStyle();
        if(style != null && style.tracklistContainerColor != 0) return style.tracklistContainerColor;

        return StyleCache.getCurrentStyle().getAudioPlayerStyle().tracklistContainerColor;
    }

    /**
     * Same fallback chain for the mini player's album title.
     */
    @Override
    public int getMiniplayerAlbumTitleColor()
    {
        AlbumStyle style = getTrackStyle();
        if(style != null && style.miniplayerAlbumTitleColor != 0) return style.miniplayerAlbumTitleColor;

        style = getAlbumStyle();
        if(style != null && style.miniplayerAlbumTitleColor != 0) return style.miniplayerAlbumTitleColor;

        return StyleCache.getCurrentStyle().getAudioPlayerStyle().miniplayerAlbumTitleColor;
    }

    @Override
    public int getMiniplayerTrackTitleColor()
    {
        AlbumStyle style = getTrackStyle();
        if(style != null && style.miniplayerTrackTitleColor != 0) return style.miniplayerTrackTitleColor;

        style = getAlbumStyle();
        if(style != null && style.miniplayerTrackTitleColor != 0) return style.miniplayerTrackTitleColor;

        return StyleCache.getCurrentStyle().getAudioPlayerStyle().miniplayerTrackTitleColor;
    }

    @Override
    public int getMiniplayerIconTintColor()
    {
        AlbumStyle style = getTrackStyle();
        if(style != null && style.miniplayerIconTintColor != 0) return style.miniplayerIconTintColor;

        style = getAlbumStyle();
        if(style != null && style.miniplayerIconTintColor != 0) return style.miniplayerIconTintColor;

        return StyleCache.getCurrentStyle().getAudioPlayerStyle().miniplayerIconTintColor;
    }

    /**
     * Same fallback chain, reading the miniplayerBgColor field at every level.
     */
    @Override
    public int getMiniplayerBackgroundColor()
    {
        AlbumStyle style = getTrackStyle();
        if(style != null && style.miniplayerBgColor != 0) return style.miniplayerBgColor;

        style = getAlbumStyle();
        if(style != null && style.miniplayerBgColor != 0) return style.miniplayerBgColor;

        return StyleCache.getCurrentStyle().getAudioPlayerStyle().miniplayerBgColor;
    }

}
