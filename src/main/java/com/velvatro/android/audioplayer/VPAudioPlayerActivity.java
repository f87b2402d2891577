/*
 * Runs the album audio player screen. One frame shows either the player fragment or the track
 * list, swapped by replace transactions and tracked by showingPlayer. While resumed, the activity
 * registers itself with VPAppDelegate and reads all playback state from the shared audio session
 * instead of keeping its own. Progress is polled on the main looper every 500 ms while the session
 * plays. The player fragment's views are public fields and are null-checked everywhere, because
 * they exist only after that fragment has built its view.
 */
package com.velvatro.android.audioplayer;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.audioplayer.session.AlbumAudioSession;
import com.velvatro.android.audioplayer.session.VPAudioSession;
import com.velvatro.android.style.StyleCache;
import com.velvatro.android.style.VenueConfig;
import com.velvatro.android.views.VPIconButton;

import works.lifted.strain.R;

public class VPAudioPlayerActivity extends FragmentActivity {
	/**
	 * Both fragments are created once in onCreate and reused on every flip, so their view fields
	 * point at their most recently built views.
	 */
	private AudioFrontFragment playerFragment;
	private TrackListFragment trackListFragment;
	private boolean showingPlayer = true; // indicates that we are currently showing the player on the front of the flip side
	private LinearLayout toolbarLayout;
	private VPIconButton trackListButton;
	private TextView albumTitleView;

	/**
	 * Posts progressRunnable on the main looper, so updateProgress always touches views on the UI
	 * thread.
	 */
	private Handler handler = null;
	private Runnable progressRunnable = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_player_layout);

		// The toolbar first gets defaultVenueStyle colours; applyTheme replaces them with the
		// current style when album info is refreshed.
		toolbarLayout = (LinearLayout) findViewById(R.id.toolbarLayout);
		trackListButton = (VPIconButton) findViewById(R.id.trackListButton);
		albumTitleView = (TextView) findViewById(R.id.albumTitleTextView);

		// hook up the GUI
		toolbarLayout.setBackgroundColor(VPAppDelegate.defaultVenueStyle.getToolbarTintRgb());
		trackListButton.setColorFilter(VPAppDelegate.defaultVenueStyle.getIconTintRgb(), PorterDuff.Mode.MULTIPLY);
		trackListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleTrackList();
			}
		});
		albumTitleView.setBackgroundColor(Color.TRANSPARENT);
		albumTitleView.setTextColor(VPAppDelegate.defaultVenueStyle.getTitleColorRgb());

		// set up the player and track list fragments
		playerFragment = new AudioFrontFragment();
		trackListFragment = new TrackListFragment();

		// Only the player is added at first, matching showingPlayer's initial true.
		getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, playerFragment).commit();

		handler = new Handler(this.getMainLooper());
		progressRunnable = new Runnable() {
			@Override
			public void run() {
				updateProgress();
			}
		};

		// when we're active, this is the player activity
		VPAppDelegate.setAudioPlayerActivity(this);

		// A "play_song" intent selects the track at "play_index" (0 if absent) in an album
		// session. An intent without an action just refreshes the album info. onResume refreshes
		// again in both cases.
		if (getIntent().getAction() != null) {
			if (getIntent().getAction().equals("play_song")) {
				// we are being told to play a song
				VPAudioSession audioSession = VPAppDelegate.getAudioSession();

				if (audioSession != null && audioSession.getType() == VPAudioSession.VPAudioSession_Type.Album) {
					AlbumAudioSession abSession = (AlbumAudioSession) audioSession;
					int playIndex = getIntent().getExtras().getInt("play_index", 0);
					abSession.selectTrack(playIndex);
				}
			}
		}
		else {
			refreshAlbumInfo();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		VPAppDelegate.setAudioPlayerActivity(this);
		refreshAlbumInfo();
		updatePlayButton();
		updateProgress();
	}

	private void toggleTrackList() {
		// Each tap swaps the frame's content and flips showingPlayer, so the flag always names the
		// fragment in front.
		if (showingPlayer) {
			// 4097: fragment open transition
			getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.frameLayout, trackListFragment).commit();
			showingPlayer = false;
		} else {
			// 8194: fragment close transition
			getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(R.id.frameLayout, playerFragment).commit();
			showingPlayer = true;
		}
	}

	public void showPlayer() {
		// Does nothing when the player is already in front, which lets a track-list tap call it
		// unconditionally.
		if (!showingPlayer) {
			getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(R.id.frameLayout, playerFragment).commit();
			showingPlayer = true;
		}
	}

	public void refreshAlbumInfo() {
		VPAudioSession as = VPAppDelegate.getAudioSession();

		if (as != null) {
			// Only album sessions fill this screen; for other types the views keep their current
			// contents.
			if (as.getType() == VPAudioSession.VPAudioSession_Type.Album) {
				AlbumAudioSession abs = (AlbumAudioSession) as;

				// fill in the album title
				if (albumTitleView != null) {
					albumTitleView.setText(abs.getAlbum().getName());
				}

				// fill in the artwork view
				if (playerFragment.artworkImageView != null) {
					VPAppDelegate.getImageLoader().loadWithResourcePlaceholder(VPAppDelegate.getAudioSession().getArtworkUrl(), playerFragment.artworkImageView,
							VPAudioSession.getPlaceholderArtwork());
				}

				// fill in the track title view
				if (playerFragment.trackTitleLabel != null) {
					playerFragment.trackTitleLabel.setText(abs.getCurrentTrack().getName());
				}

				// determine if we have previous and next tracks
				if (playerFragment.previousButton != null) {
					playerFragment.previousButton.setEnabled(abs.hasPreviousTrack());
				}

				if (playerFragment.nextButton != null) {
					playerFragment.nextButton.setEnabled(abs.hasNextTrack());
				}

				// Theming follows every album refresh, so a new session's colours apply as soon as
				// its info is shown.
				applyTheme();
			}
		}
	}

	public void updatePlayButton() {
		// Shows pause while playing and play otherwise, including when there is no session.
		if (playerFragment.playPauseButton != null) {
			if (VPAppDelegate.getAudioSession() != null && VPAppDelegate.getAudioSession().isPlaying()) {
				playerFragment.playPauseButton.setImageResource(R.drawable.audio_icon_pause);
			} else {
				playerFragment.playPauseButton.setImageResource(R.drawable.audio_icon_play);
			}
		}
	}

	public void resetProgress() {
		// "--:--" and an empty bar stand in until updateProgress has a position to show.
		if (playerFragment.elapsedTimeLabel != null) {
			playerFragment.elapsedTimeLabel.setText("--:--");
		}

		if (playerFragment.scrubberSeekBar != null) {
			playerFragment.scrubberSeekBar.setProgress(0);
		}

		if (playerFragment.remainingTimeLabel != null) {
			playerFragment.remainingTimeLabel.setText("--:--");
		}
	}

	// update the progress slider, elapsed / remaining time and start the update timer to call this method again
	public void updateProgress() {
		VPAudioSession as = VPAppDelegate.getAudioSession();

		if (as != null) {
			if (as.getPlayer() != null) {
				int currentPosition = as.getPlayer().getCurrentPosition();
				int totalTime = as.getDuration();

				if (playerFragment.elapsedTimeLabel != null) {
					playerFragment.elapsedTimeLabel.setText(formatTime(currentPosition));
				}

				if (playerFragment.scrubberSeekBar != null) {
					// Max and progress use the same millisecond units, so the fill is their ratio;
					// for example, 90,000 of 180,000 fills half the bar.
					playerFragment.scrubberSeekBar.setMax(totalTime);
					playerFragment.scrubberSeekBar.setProgress(currentPosition);
				}

				if (playerFragment.remainingTimeLabel != null) {
					// Remaining time is total minus current; for example, 180,000 - 45,000 =
					// 135,000 ms shows "02:15".
					playerFragment.remainingTimeLabel.setText(formatTime(totalTime - currentPosition));
				}

				// Rescheduling only while playing ends the polling loop by itself when playback
				// stops, leaving the last position on screen.
				if (as.isPlaying()) {
					startProgressUpdates();
				}
			}
		}
	}

	private String formatTime(int timeMills) {
		// Splits milliseconds into h/m/s. For example, 3,725,000 gives 1 hour, 125,000 % 3,600,000
		// / 60,000 = 2 minutes and 5 seconds, shown as "1:02:05"; 125,000 alone shows "02:05".
		int hours = (timeMills / (1000 * 60 * 60));
		int minutes = (timeMills % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = ((timeMills % (1000 * 60 * 60)) % (1000 * 60)) / 1000;

		if (hours == 0) {
			return String.format("%02d:%02d", minutes, seconds);
		} else {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume starts them again through updateProgress; meanwhile the session leaves this one be
		if (VPAppDelegate.getAudioPlayerActivity() == this) {
			// Clears the registration only if it still points here, so a newer instance that has
			// already registered is left in place.
			VPAppDelegate.setAudioPlayerActivity(null);
		}
		// Removing the pending runnable stops polling while the screen is hidden.
		stopProgressUpdates();
	}

	public void stopProgressUpdates() {
		handler.removeCallbacks(progressRunnable);
	}

	public void startProgressUpdates() {
		// Any pending callback is removed before posting, so repeated calls keep at most one
		// update queued 500 ms ahead.
		handler.removeCallbacks(progressRunnable);
		handler.postDelayed(progressRunnable, 500);
	}

	public void applyTheme() {
		// Unlike the defaults set in onCreate, the toolbar here follows StyleCache's current
		// style.
		VenueConfig config = StyleCache.getCurrentStyle();

		// configure the top toolbar
		toolbarLayout.setBackgroundColor(config.getToolbarTintRgb());
		trackListButton.setColorFilter(config.getIconTintRgb(), PorterDuff.Mode.MULTIPLY);
		albumTitleView.setTextColor(config.getTitleColorRgb());

		VPAudioSession as = VPAppDelegate.getAudioSession();
		// Without a session, only the toolbar is themed.
		if (as == null) {
			return;
		}

		if (as.getType() == VPAudioSession.VPAudioSession_Type.Album) {
			// configure the scrubber
			if (playerFragment.scrubberSeekBar != null) {
				// A new layered drawable is built on every call from the session's elapsed and
				// remaining colours.
				playerFragment.scrubberSeekBar.setProgressDrawable(buildProgressDrawable(playerFragment.scrubberSeekBar.getProgressDrawable(), as.getScrubberElapsedColor(), as.getScrubberRemainingColor()));
				playerFragment.scrubberSeekBar.setThumb(getThumbDrawable(as.getScrubberIconColor()));
			}

			// configure time labels
			if (playerFragment.elapsedTimeLabel != null && playerFragment.remainingTimeLabel != null) {
				int timeColor = as.getTimeLabelColor();
				playerFragment.elapsedTimeLabel.setTextColor(timeColor);
				playerFragment.remainingTimeLabel.setTextColor(timeColor);
			}

			// configure the track title label
			if (playerFragment.trackTitleLabel != null) {
				playerFragment.trackTitleLabel.setTextColor(as.getTitleLabelColor());
			}

			// configure the play / pause / previous / next buttons
			if (playerFragment.playPauseButton != null && playerFragment.previousButton != null && playerFragment.nextButton != null) {
				int statusColoe = as.getControlsIconColor();
				playerFragment.playPauseButton.setColorFilter(statusColoe, PorterDuff.Mode.MULTIPLY);
				playerFragment.previousButton.setColorFilter(statusColoe, PorterDuff.Mode.MULTIPLY);
				playerFragment.nextButton.setColorFilter(statusColoe, PorterDuff.Mode.MULTIPLY);
			}

			// configure the background colors of the player areas
			if (playerFragment.scrubberLayout != null) {
				playerFragment.scrubberLayout.setBackgroundColor(as.getScrubberContainerColor());
			}
			if (playerFragment.trackTitleLabel != null) {
				playerFragment.trackTitleLabel.setBackgroundColor(as.getTitleContainerColor());
			}
			if (playerFragment.controlsLayout != null) {
				playerFragment.controlsLayout.setBackgroundColor(as.getControlsContainerColor());
			}

			// configure the divider of the track list
			if (trackListFragment.trackListView != null) {
				// Only themed once the track list has built its view at least once.
				trackListFragment.trackListView.setDivider(new ColorDrawable(as.getTracklistSeparatorColor()));
			}
		}
	}

	private Drawable getThumbDrawable(int tintColor) {
		Drawable thumbDrawable = this.getResources().getDrawable(R.drawable.audio_slider_thumb);
		// MULTIPLY tints the thumb's own pixels by the icon colour.
		thumbDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
		return thumbDrawable;
	}

	private Drawable buildProgressDrawable(Drawable pd, int progressColor, int backgroundColor) {
		Drawable backgroundDrawable = new ColorDrawable(backgroundColor);
		// The ClipDrawable reveals its colour from the left in proportion to its level, which the
		// seek bar sets from its progress.
		Drawable progressDrawable = new ClipDrawable(new ColorDrawable(progressColor), Gravity.LEFT, ClipDrawable.HORIZONTAL);

		Drawable d3 = this.getResources().getDrawable(R.drawable.seekbar_drawable);
		// mutate() gives this LayerDrawable its own state, so swapping its layers does not change
		// other drawables loaded from seekbar_drawable.
		LayerDrawable ld = (LayerDrawable) d3.mutate();
		// Layers are located by the platform ids a ProgressBar uses for its track and its fill.
		ld.setDrawableByLayerId(android.R.id.background, backgroundDrawable); // background
		ld.setDrawableByLayerId(android.R.id.progress, progressDrawable); // progress

		return ld;
	}
}
