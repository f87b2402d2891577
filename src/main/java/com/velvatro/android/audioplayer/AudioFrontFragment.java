/*
 * Builds the full player's main screen from audio_front_layout and sends its controls to whatever
 * audio session VPAppDelegate holds when the event fires. Button taps and user scrubbing look up
 * the session on each event, so the fragment keeps no session reference of its own. onAttach
 * stores the host activity, which the scrubber uses to refresh the play button and onResume uses
 * to reload album info. The public view fields are filled only in onCreateView and stay null until
 * it runs.
 */
package com.velvatro.android.audioplayer;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.audioplayer.session.AlbumAudioSession;
import com.velvatro.android.audioplayer.session.VPAudioSession;
import com.velvatro.android.views.VPIconButton;

import works.lifted.strain.R;

public class AudioFrontFragment extends Fragment {
  public LinearLayout controlsLayout;
  public TextView elapsedTimeLabel;
  public SeekBar scrubberSeekBar;
  public TextView remainingTimeLabel;
  public LinearLayout scrubberLayout;
  public TextView trackTitleLabel;
  public ImageView artworkImageView;
  public VPIconButton previousButton;
  public VPIconButton playPauseButton;
  public VPIconButton nextButton;
  /**
   * Set in onAttach, which runs before onCreateView, so the scrubber listener can rely on it once
   * the view exists.
   */
  private VPAudioPlayerActivity activity = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View root = inflater.inflate(R.layout.audio_front_layout, container, false);

    // Grab views

    artworkImageView = (ImageView) root.findViewById(R.id.artworkImageView);

    previousButton = (VPIconButton) root.findViewById(R.id.previousButton);
    playPauseButton = (VPIconButton) root.findViewById(R.id.playPauseButton);
    nextButton = (VPIconButton) root.findViewById(R.id.nextButton);

    this.controlsLayout = (LinearLayout) root.findViewById(R.id.controlsLayout);

    this.elapsedTimeLabel = (TextView) root.findViewById(R.id.elapsedTimeTextView);
    this.scrubberSeekBar = (SeekBar) root.findViewById(R.id.scrubberSeekBar);
    this.remainingTimeLabel = (TextView) root.findViewById(R.id.remainingTimeTextView);
    this.scrubberLayout = (LinearLayout) root.findViewById(R.id.scrubberLayout);

    this.trackTitleLabel = (TextView) root.findViewById(R.id.trackTitleTextView);
    // A TextView runs marquee scrolling only while selected, so this lets long titles scroll when
    // the layout uses marquee ellipsizing.
    this.trackTitleLabel.setSelected(true);

    // Font
    try {
      // createFromAsset throws a RuntimeException when the font asset can't be loaded; the empty
      // catch then leaves all three labels on their default typeface.
      Typeface lato = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
      this.elapsedTimeLabel.setTypeface(lato);
      this.remainingTimeLabel.setTypeface(lato);
      this.trackTitleLabel.setTypeface(lato);
    }
    catch (RuntimeException err) {

    }

    // Create handlers
    previousButton.setOnClickListener(new View.OnClickListener() {
      // Track skipping exists only on album sessions; with no session or any other session type
      // the tap does nothing.
      public void onClick(View view) {
        VPAudioSession session = VPAppDelegate.getAudioSession();
        if (session != null && session.getType() == VPAudioSession.VPAudioSession_Type.Album) {
          AlbumAudioSession albumSession = (AlbumAudioSession) session;
          albumSession.playPreviousTrack();
        }
      }
    });

    playPauseButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        VPAudioSession session = VPAppDelegate.getAudioSession();
        if (session != null)
          session.togglePlayback();
      }
    });

    nextButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        VPAudioSession session = VPAppDelegate.getAudioSession();
        if (session != null && session.getType() == VPAudioSession.VPAudioSession_Type.Album) {
          AlbumAudioSession albumSession = (AlbumAudioSession) session;
          albumSession.playNextTrack();
        }
      }
    });

    scrubberSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false, so moving the bar to follow playback
        // never feeds back into a seek.
        if (fromUser) {
          VPAudioSession session = VPAppDelegate.getAudioSession();
          if (session != null) {
            // The raw progress value goes straight to seekTo, so the bar's range must use the same
            // scale as the player's positions.
            session.getPlayer().seekTo(progress);
            activity.updatePlayButton();
          }
        }
      }

      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    return root;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The cast throws ClassCastException if the fragment is attached to any other activity type.
    this.activity = (VPAudioPlayerActivity) activity;
  }

  @Override
  public void onResume() {
    super.onResume();

    if (this.activity != null) {
      this.activity.refreshAlbumInfo();
    }
  }
}
