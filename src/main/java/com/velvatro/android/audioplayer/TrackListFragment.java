/*
 * Lists the tracks of the current album audio session and lets a tap play that track. TrackAdapter
 * holds no track data of its own. Each count, item and row reads VPAppDelegate.getAudioSession()
 * afresh, so the list follows whatever session is current when it is drawn. A tap selects the
 * track by its row position, then asks the registered audio player activity to flip back to the
 * player.
 */
package com.velvatro.android.audioplayer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.normelia.maine.tfrepo.util.Logger;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.audioplayer.model.Track;
import com.velvatro.android.audioplayer.session.AlbumAudioSession;
import com.velvatro.android.audioplayer.session.VPAudioSession;

import works.lifted.strain.R;

public class TrackListFragment extends Fragment {
	public ListView trackListView = null;
	private TrackAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View focusView = inflater.inflate(R.layout.audio_back_layout, container, false);

		Typeface tf = null;
		try {
			tf = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
		} catch (RuntimeException e) {
			Logger.logException(e);
		}

		// setup the adapter
		adapter = new TrackAdapter(tf, inflater);

		// get the view
		trackListView = (ListView) focusView;

		// attach the adapter to the view
		trackListView.setAdapter(adapter);

		// play the touched track and flip back to the player
		trackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is the track index, because the adapter lists the album's
				// tracks in array order.
				int indexNum = position;

				VPAudioSession session = VPAppDelegate.getAudioSession();

				// Only album sessions can select a track; for other sessions the player is still
				// shown.
				if (session != null && session.getType() == VPAudioSession.VPAudioSession_Type.Album) {
					((AlbumAudioSession) session).selectTrack(indexNum);
				}

				// VPAudioPlayerActivity registers itself in onCreate and onResume, so this call
				// reaches the activity hosting this list.
				VPAppDelegate.getAudioPlayerActivity().showPlayer();
			}
		});

		return focusView;
	}

	private class TrackAdapter extends BaseAdapter {
		private Typeface tf = null;
		private LayoutInflater li = null;

		public TrackAdapter(Typeface font, LayoutInflater inflater) {
			this.tf = font;
			this.li = inflater;
		}

		@Override
		public int getCount() {
			// With no session, or with a non-album session, the count is 0 and the list shows no
			// rows.
			int count = 0;
			VPAudioSession session = VPAppDelegate.getAudioSession();

			if (session != null && session.getType() == VPAudioSession.VPAudioSession_Type.Album) {
				AlbumAudioSession as = (AlbumAudioSession) session;
				Track[] tracks = as.getAlbum().getTracks();
				count = tracks.length;
			}

			return count;
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			VPAudioSession session = VPAppDelegate.getAudioSession();

			if (session != null && session.getType() == VPAudioSession.VPAudioSession_Type.Album) {
				AlbumAudioSession as = (AlbumAudioSession) session;
				Track[] tracks = as.getAlbum().getTracks();
				o = tracks[position];
			}

			return o;
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, matching the index passed to selectTrack.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = null;

			// Rows are recycled: a convertView is reused as the same simple_list_item_1 TextView
			// instead of inflating a new one.
			if (convertView == null) {
				text = (TextView) li.inflate(android.R.layout.simple_list_item_1, parent, false);
			} else {
				text = (TextView) convertView;
			}

			VPAudioSession session = VPAppDelegate.getAudioSession();

			// style each row
			if (session != null) {
				// Without a session, the row keeps whatever colours it already had.
				text.setTextColor(session.getTracklistTextColor());
				text.setBackgroundColor(session.getTracklistCellColor());
			}

			// update the text for the row
			Track t = (Track) getItem(position);
			text.setText(t.getName());

			// set the typeface on the text view
			text.setTypeface(tf);

			return text;
		}
	}
}
