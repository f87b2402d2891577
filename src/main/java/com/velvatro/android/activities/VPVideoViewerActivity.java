/*
 * Plays the video at the URL in the vidURL extra. On first open it plays from the start; after a
 * state restore it reopens paused at the saved position.
 */
package com.velvatro.android.activities;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import works.lifted.strain.R;

public class VPVideoViewerActivity extends VPBaseActivity {

	private VideoView videoView;
	private MediaController controller;
	private int savedPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_viewer_layout);

		String vidURL = getIntent().getExtras().getString("vidURL");

		// Without a usable URL the screen closes before any view is set up.
		if (vidURL == null || vidURL.equals("")) {
			finish();
			return;
		}

		// Makes the hardware volume keys change the media volume while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		videoView = (VideoView) findViewById(R.id.videoView);
		controller = new MediaController(this);
		controller.setAnchorView(videoView);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.seekTo(savedPosition);

				// A position of 0 means a fresh start, so playback begins at once; a restored
				// position stays paused. For example, a position saved at 42000 ms is sought to,
				// and the player then waits for the user.
				if (savedPosition == 0) {
					videoView.start();
				} else {
					videoView.pause();
				}
			}
		});

		videoView.setKeepScreenOn(true);
		videoView.setMediaController(controller);
		videoView.setVideoURI(Uri.parse(vidURL));
		videoView.requestFocus();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the playback position in milliseconds under the key Position and pauses, so the
		// restore path can reopen paused at that spot.
		outState.putInt("Position", videoView.getCurrentPosition());
		videoView.pause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		savedPosition = state.getInt("Position", 0);
		videoView.seekTo(savedPosition);
	}
}
