package com.velvatro.android.audioplayer.session;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.crashlytics.android.Crashlytics;
import com.normelia.maine.tfrepo.util.JsonHelper;
import com.velvatro.android.VPAppDelegate;

import java.io.IOException;

import org.json.JSONObject;

import works.lifted.strain.R;

/**
 * Base for one playback source. Each session owns at most one MediaPlayer at a time and holds
 * audio focus while it has one. It is its own prepared listener, so it can record readiness before
 * passing the event to the subclass listener.
 */
public abstract class VPAudioSession implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnPreparedListener
{
    public enum VPAudioSession_Type
    {
        Album,
        Live,
        None;
    }

    protected interface PlaybackListener
        extends MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
    {
    }

    /**
     * Audio resources that we hold onto
     */
    protected MediaPlayer player = null;
    protected AudioManager audioManager = null;

    private String sessionName = null;
    private VPAudioSession_Type type = VPAudioSession_Type.None;
    private boolean prepared = false;

    protected VPAudioSession(VPAudioSession_Type type, String sessionName)
    {
        this.type = type;
        this.sessionName = sessionName;
    }

    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        String typeStr = "None";
        if(type == VPAudioSession_Type.Live)
        {
            typeStr = "Live";
        }
        else if(type == VPAudioSession_Type.Album)
        {
            typeStr = "Album";
        }
        JsonHelper.putValue(json, "session_type", typeStr);
        return json;
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Focus changes act through the subclass play and pause. A session whose pause() releases
        // the player therefore also gives up focus on a loss. Regaining focus only restores volume
        // and does not resume playback paused by a loss.
        switch(focusChange)
        {
        case AudioManager.AUDIOFOCUS_GAIN:
            // restore normal volume
            if(player != null)
            {
                player.setVolume(1.0f, 1.0f);
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            // lost focus for an unbounded amount of time
            // pause playback
            if(isPlaying())
            {
                pause();
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // lost focus for a short time, but
            // we have to stop play back, but we don't have to release our resources
            if(isPlaying())
            {
                pause();
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            // lost focus for a short time, but it's ok to keep playing
            // at an attenuated level
            if(player != null)
            {
                // Ducked to 10% volume; the AUDIOFOCUS_GAIN case sets it back to full.
                player.setVolume(0.1f, 0.1f);
            }
            break;
        }
    }

    public abstract int getDuration();

    public abstract boolean isSeekable();

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract String getArtworkUrl();

    public MediaPlayer getPlayer()
    {
        return player;
    }

    /**
     * Loads the given song, detaching any previous song
     * @param url
     */
    protected void prepareSource(String url)
    {
        // The old player is stopped and released first, so only one MediaPlayer exists per session
        // and the previous source stops sounding.
        releasePlayer();
        player = new MediaPlayer();

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Listeners are attached before prepareAsync so that a prepare or error event from the new
        // player reaches them.
        player.setOnCompletionListener(this.getListener());
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this.getListener());
        // isPrepared() stays false until onPrepared runs for this new player, so getDuration and
        // similar callers treat it as not yet loaded.
        prepared = false;

        try
        {
            player.setDataSource(url);
            player.prepareAsync();
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        catch(SecurityException e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // Focus is requested on STREAM_MUSIC, matching the stream type set on the player above.
        requestAudioFocus();
    }

    protected void releasePlayer()
    {
        if(player != null)
        {
            player.stop();
            player.release();
            player = null;
        }

        // Focus is given up even when there was no player to release.
        abandonAudioFocus();
    }

    protected void loadSource(String url)
    {
        prepareSource(url);
    }

    @Override
    public void onPrepared(MediaPlayer player)
    {
        // Set before forwarding so the subclass listener already sees isPrepared() as true.
        prepared = true;
        if(this.getListener() != null)
        {
            this.getListener().onPrepared(player);
        }
    }

    public boolean isPrepared()
    {
        return this.prepared;
    }

    protected AudioManager getAudioManager()
    {
        if(audioManager == null)
        {
            // Looked up once from the application context and reused after that.
            audioManager = (AudioManager)VPAppDelegate.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    public void togglePlayback()
    {
        if(player != null && player.isPlaying())
        {
            pause();
        }
        else
        {
            play();
        }
    }

    public boolean isPlaying()
    {
        return (player != null ? player.isPlaying() : false);
    }

    public VPAudioSession_Type getType()
    {
        return type;
    }

    public static int getPlaceholderArtwork()
    {
        return R.drawable.audio_artwork_placeholder;
    }

    public static String getVersion()
    {
        return "2.0";
    }

    /**
     * This method requests audio focus from the system
     */
    protected boolean requestAudioFocus()
    {
        // Request audio focus for playback
        int result = getAudioManager().requestAudioFocus(this,

               // Use the music stream.
               AudioManager.STREAM_MUSIC,

               // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // True only when the system granted focus.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
    }

    /**
     * this method lets go of audio focus from the system
     */
    protected boolean abandonAudioFocus()
    {
        int result = getAudioManager().abandonAudioFocus(this);
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
    }

    protected abstract PlaybackListener getListener();

    abstract public int getTracklistTextColor();

    abstract public int getTracklistCellColor();

    abstract public int getTracklistSeparatorColor();

    abstract public int getTracklistContainerColor();

    abstract public int getMiniplayerAlbumTitleColor(); //album title color on miniplayer

    abstract public int getMiniplayerTrackTitleColor(); //track title color on miniplayer

    abstract public int getMiniplayerIconTintColor(); //controls color on miniplayer

    abstract public int getMiniplayerBackgroundColor(); //miniplayer background color

    abstract public int getScrubberElapsedColor(); //elapsed track from now

    abstract public int getScrubberRemainingColor(); //remaining time

    abstract public int getScrubberIconColor(); //scrubber color

    abstract public int getTimeLabelColor(); //time label color

    abstract public int getTitleLabelColor(); //title label color

    abstract public int getControlsIconColor(); //controls color

    abstract public int getScrubberContainerColor(); //scrubber container color

    abstract public int getTitleContainerColor(); //title container color

    abstract public int getControlsContainerColor(); //controls container color
}
