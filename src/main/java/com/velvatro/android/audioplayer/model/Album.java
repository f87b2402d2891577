package com.velvatro.android.audioplayer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An album parsed from JSON: its name, artwork url,
 * optional style and list of tracks.
 */
public class Album {

  private String name = null;
  private String artUrl = null;
  private AlbumStyle style = null;
  private List<Track> tracks = new ArrayList<Track>(10);

  public Album(JSONObject jsonObject) {
    try {
      // A missing name or art url becomes "" rather than null.
      this.name = jsonObject.getString("album_name");
    } catch (JSONException e) {
      this.name = "";
    }
    try {
      this.artUrl = jsonObject.getString("album_art_url");
    } catch (JSONException e) {
      this.artUrl = "";
    }

    // Iterate the track list
    try {
      // If the list is missing or any entry isn't an object, every track read so far is discarded
      // and the album has no tracks.
      JSONArray trackList = jsonObject.getJSONArray("track_list");
      for (int i = 0; i < trackList.length(); i++) {
        JSONObject trackInfo = trackList.getJSONObject(i);
        Track track = new Track(trackInfo);
        tracks.add(track);
      }
    } catch (JSONException e) {
      tracks.clear();
      e.printStackTrace();
    }

    // Grab album style, if it exists
    try {
      // Unlike Stream, an album with no style object keeps a null style.
      JSONObject json = jsonObject.getJSONObject("album_style");
      this.style = new AlbumStyle(json);
    } catch (JSONException e) {
      this.style = null;
    }
  }

  /**
   * Returns the name of this album.
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the url defining the album art for this album.
   */
  public String getArtUrl() {
    return artUrl;
  }

  /**
   * Returns the AlbumStyle object for this album.
   */
  public AlbumStyle getStyle() {
    return style;
  }

  /**
   * Returns the array of tracks for this album.
   */
  public Track[] getTracks() {
    // Builds a new array on each call, so changing it doesn't alter the album's list. The Track
    // objects themselves are shared.
    Track[] tracksArray = new Track[tracks.size()];
    for (int i = 0; i < tracksArray.length; i++) {
      tracksArray[i] = tracks.get(i);
    }
    return tracksArray;
  }
}
