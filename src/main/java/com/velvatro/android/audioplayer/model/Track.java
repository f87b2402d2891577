package com.velvatro.android.audioplayer.model;

import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single track of an album, parsed from JSON: its name,
 * audio url, artwork url and optional style.
 */
public class Track {

  private String name = null;
  private String audioUrl = null;
  private String artUrl = null;
  private AlbumStyle style = null;

  /**
   * Any missing field becomes "" (or null for the style). Only a missing audio url is also printed
   * and reported to Crashlytics.
   */
  public Track(JSONObject jsonObject) {
    try {
      this.name = jsonObject.getString("track_name");
    } catch (JSONException e) {
      this.name = "";
    }
    try {
      this.audioUrl = jsonObject.getString("track_audio_url");
    } catch (JSONException e) {
      // Playback code sees "" here rather than null.
      this.audioUrl = "";
      e.printStackTrace();
      Crashlytics.logException(e);
    }
    try {
      this.artUrl = jsonObject.getString("track_art_url");
    } catch (JSONException e) {
      this.artUrl = "";
    }

    // Grab track style, if it exists
    try {
      // A track with no style object keeps a null style.
      JSONObject obj = jsonObject.getJSONObject("track_style");
      this.style = new AlbumStyle(obj);
    } catch (JSONException e) {
      this.style = null;
    }
  }

  /**
   * Returns the name of this track.
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the url of the audio file for this track.
   */
  public String getAudioUrl() {
    return audioUrl;
  }

  /**
   * Returns the url of the artwork for this track.
   */
  public String getArtUrl() {
    return artUrl;
  }

  /**
   * Returns the AlbumStyle of this track.
   */
  public AlbumStyle getStyle() {
    return style;
  }
}
