/*
 * Shows a compact now-playing bar for the session held by VPAppDelegate, with artwork, two title
 * lines and a play/pause button. The view inflates its layout into itself and wires tap handlers
 * that look up the session on each tap. Outside callers refresh it through three public methods:
 * updateInfo sets the texts and artwork and then calls updateColors, while updatePlayPauseIcon is
 * separate and must be called whenever playback state changes. Every refresh returns early when
 * there is no session, leaving the last shown content in place.
 */
package com.velvatro.android.audioplayer;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelia.maine.tfrepo.util.ColorUtil;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.audioplayer.session.AlbumAudioSession;
import com.velvatro.android.audioplayer.session.LiveAudioSession;
import com.velvatro.android.audioplayer.session.VPAudioSession;
import com.velvatro.android.views.VPIconButton;

import works.lifted.strain.R;

public class MiniPlayerView extends RelativeLayout {

  private ImageView artworkView = null;
  private TextView albumTitleView = null;
  private TextView trackTitleView = null;
  private VPIconButton playPauseButton = null;

  public MiniPlayerView(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // attachToRoot is true, so the layout's views become children of this RelativeLayout and the
    // findViewById calls below search them directly.
    inflater.inflate(R.layout.audio_mini_player_layout, this, true);

    // Grab views
    artworkView = (ImageView) findViewById(R.id.miniplayerArtworkView);
    albumTitleView = (TextView) findViewById(R.id.miniplayerAlbumTitle);
    trackTitleView = (TextView) findViewById(R.id.miniplayerTrackTitle);
    playPauseButton = (VPIconButton) findViewById(R.id.miniplayerPlayPauseButton);


    // Clicking the player opens up the full audio player
    setClickable(true);
    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        VPAudioSession session = VPAppDelegate.getAudioSession();
        // The full player opens only for seekable sessions; tapping the bar for any other session
        // does nothing.
        if (session != null && session.isSeekable())
          VPAppDelegate.openAudioPlayer();
      }
    });

    playPauseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        VPAudioSession session = VPAppDelegate.getAudioSession();
        if (session != null)
          session.togglePlayback();
      }
    });

    artworkView.setTag("miniplayer_track");
  }

  public void updatePlayPauseIcon() {
    VPAudioSession session = VPAppDelegate.getAudioSession();
    if (session == null)
      return;

    if (session.isPlaying())
      playPauseButton.setImageResource(R.drawable.audio_icon_pause);
    else
      playPauseButton.setImageResource(R.drawable.audio_icon_play);
  }

  public void updateInfo() {
    VPAudioSession session = VPAppDelegate.getAudioSession();
    if (session == null)
      return;

    // Album sessions show the album name and the current track name, live sessions show their
    // title and subtitle; any other type keeps the old text but still gets new artwork and colors.
    if (session.getType() == VPAudioSession.VPAudioSession_Type.Album) {
      AlbumAudioSession albumAudioSession = (AlbumAudioSession) session;
      albumTitleView.setText(albumAudioSession.getAlbum().getName());
      trackTitleView.setText(albumAudioSession.getCurrentTrack().getName());
    }
    else if (session.getType() == VPAudioSession.VPAudioSession_Type.Live) {
      LiveAudioSession liveAudioSession = (LiveAudioSession) session;
      albumTitleView.setText(liveAudioSession.getSessionTitle());
      trackTitleView.setText(liveAudioSession.getSubtitle());
    }

    VPAppDelegate.getImageLoader().loadWithResourcePlaceholder(session.getArtworkUrl(), artworkView, R.drawable.audio_artwork_placeholder);

    updateColors();
  }

  public void updateColors() {
    VPAudioSession session = VPAppDelegate.getAudioSession();
    if (session == null)
      return;

    this.setBackgroundColor(ColorUtil.stripAlpha(session.getMiniplayerBackgroundColor()));

    albumTitleView.setTextColor(session.getMiniplayerAlbumTitleColor());
    trackTitleView.setTextColor(session.getMiniplayerTrackTitleColor());

    // MULTIPLY multiplies the icon's pixels by the tint, alpha included, so a tint of
    // Color.TRANSPARENT (0) makes the icon fully invisible.
    playPauseButton.setColorFilter(session.getMiniplayerIconTintColor(), PorterDuff.Mode.MULTIPLY);
  }
}
