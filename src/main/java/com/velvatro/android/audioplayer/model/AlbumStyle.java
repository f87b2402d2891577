/*
 * Holds eighteen player colors as ARGB ints, read from a JSON style object and written back to
 * JSON under the same keys. Album, Track and Stream all build their style through the JSON
 * constructor, and the no-argument constructor gives a style with every color transparent. toJson
 * is the inverse of the JSON constructor: it writes each field under the key that constructor
 * reads. So a key renamed in one method must be renamed in the other, or written styles stop
 * reading back.
 */
package com.velvatro.android.audioplayer.model;

import android.graphics.Color;

import com.normelia.maine.tfrepo.util.ColorUtil;
import com.normelia.maine.tfrepo.util.JsonHelper;

import org.json.JSONObject;

/**
 * Encapsulates the player colors of an album, track or stream.
 *
 * All fields are optional; missing ones default to transparent.
 */
public class AlbumStyle {

  /**
   * Each field is a packed ARGB color int as used by android.graphics.Color; the fields are public
   * and mutable, so callers can change a parsed style directly.
   */
  public int scrubberElapsedColor;
  public int scrubberRemainingColor;
  public int scrubberIconColor;
  public int timeLabelColor;
  public int titleLabelColor;
  public int controlsIconColor;
  public int scrubberContainerColor;
  public int titleContainerColor;
  public int controlsContainerColor;
  public int artworkContainerColor;
  public int tracklistTextColor;
  public int tracklistCellColor;
  public int tracklistSeparatorColor;
  public int tracklistContainerColor;
  public int miniplayerAlbumTitleColor;
  public int miniplayerTrackTitleColor;
  public int miniplayerIconTintColor;
  public int miniplayerBgColor;

  /**
   * With a null object nothing is assigned and every field keeps Java's default of 0, which equals
   * Color.TRANSPARENT, so AlbumStyle(null) matches the no-argument constructor.
   */
  public AlbumStyle(JSONObject jsonObject) {
    if (jsonObject != null) {
      // Every key is looked up with the same Color.TRANSPARENT fallback, matching what a null
      // object produces.
      this.scrubberElapsedColor = JsonHelper.getColor(jsonObject, "scrubber_elapsed_color", Color.TRANSPARENT);
      this.scrubberRemainingColor = JsonHelper.getColor(jsonObject, "scrubber_remaining_color", Color.TRANSPARENT);
      // The key is spelled scubber_icon_color, unlike the field; toJson writes the identical
      // string, so both must change together or a written style would no longer read this color
      // back.
      this.scrubberIconColor = JsonHelper.getColor(jsonObject, "scubber_icon_color", Color.TRANSPARENT);
      this.timeLabelColor = JsonHelper.getColor(jsonObject, "time_label_color", Color.TRANSPARENT);
      this.titleLabelColor = JsonHelper.getColor(jsonObject, "title_label_color", Color.TRANSPARENT);
      this.controlsIconColor = JsonHelper.getColor(jsonObject, "controls_icon_color", Color.TRANSPARENT);
      this.scrubberContainerColor = JsonHelper.getColor(jsonObject, "scrubber_container_color", Color.TRANSPARENT);
      this.titleContainerColor = JsonHelper.getColor(jsonObject, "title_container_color", Color.TRANSPARENT);
      this.controlsContainerColor = JsonHelper.getColor(jsonObject, "controls_container_color", Color.TRANSPARENT);
      this.artworkContainerColor = JsonHelper.getColor(jsonObject, "artwork_container_color", Color.TRANSPARENT);
      this.tracklistTextColor = JsonHelper.getColor(jsonObject, "tracklist_text_color", Color.TRANSPARENT);
      this.tracklistCellColor = JsonHelper.getColor(jsonObject, "tracklist_cell_color", Color.TRANSPARENT);
      this.tracklistSeparatorColor = JsonHelper.getColor(jsonObject, "tracklist_separator_color", Color.TRANSPARENT);
      this.tracklistContainerColor = JsonHelper.getColor(jsonObject, "tracklist_container_color", Color.TRANSPARENT);
      this.miniplayerAlbumTitleColor = JsonHelper.getColor(jsonObject, "miniplayer_album_title_color", Color.TRANSPARENT);
      this.miniplayerTrackTitleColor = JsonHelper.getColor(jsonObject, "miniplayer_track_title_color", Color.TRANSPARENT);
      this.miniplayerIconTintColor = JsonHelper.getColor(jsonObject, "miniplayer_icon_tint_color", Color.TRANSPARENT);
      this.miniplayerBgColor = JsonHelper.getColor(jsonObject, "miniplayer_bg_color", Color.TRANSPARENT);
    }
  }

  /**
   * Sets each field explicitly to transparent, giving the same result as passing null to the JSON
   * constructor.
   */
  public AlbumStyle() {
    this.scrubberElapsedColor = Color.TRANSPARENT;
    this.scrubberRemainingColor = Color.TRANSPARENT;
    this.scrubberIconColor = Color.TRANSPARENT;
    this.timeLabelColor = Color.TRANSPARENT;
    this.titleLabelColor = Color.TRANSPARENT;
    this.controlsIconColor = Color.TRANSPARENT;
    this.scrubberContainerColor = Color.TRANSPARENT;
    this.titleContainerColor = Color.TRANSPARENT;
    this.controlsContainerColor = Color.TRANSPARENT;
    this.artworkContainerColor = Color.TRANSPARENT;
    this.tracklistTextColor = Color.TRANSPARENT;
    this.tracklistCellColor = Color.TRANSPARENT;
    this.tracklistSeparatorColor = Color.TRANSPARENT;
    this.tracklistContainerColor = Color.TRANSPARENT;
    this.miniplayerAlbumTitleColor = Color.TRANSPARENT;
    this.miniplayerTrackTitleColor = Color.TRANSPARENT;
    this.miniplayerIconTintColor = Color.TRANSPARENT;
    this.miniplayerBgColor = Color.TRANSPARENT;
  }

  /**
   * Builds a fresh JSONObject and writes all eighteen fields, transparent ones included, each
   * converted to a string by ColorUtil.toArgbString. The output therefore has the key layout the
   * JSON constructor expects.
   */
  public JSONObject toJson() {
    JSONObject jsonObject = new JSONObject();
    JsonHelper.putValue(jsonObject, "scrubber_elapsed_color", ColorUtil.toArgbString(this.scrubberElapsedColor));
    JsonHelper.putValue(jsonObject, "scrubber_remaining_color", ColorUtil.toArgbString(this.scrubberRemainingColor));
    JsonHelper.putValue(jsonObject, "scubber_icon_color", ColorUtil.toArgbString(this.scrubberIconColor));
    JsonHelper.putValue(jsonObject, "time_label_color", ColorUtil.toArgbString(this.timeLabelColor));
    JsonHelper.putValue(jsonObject, "title_label_color", ColorUtil.toArgbString(this.titleLabelColor));
    JsonHelper.putValue(jsonObject, "controls_icon_color", ColorUtil.toArgbString(this.controlsIconColor));
    JsonHelper.putValue(jsonObject, "scrubber_container_color", ColorUtil.toArgbString(this.scrubberContainerColor));
    JsonHelper.putValue(jsonObject, "title_container_color", ColorUtil.toArgbString(this.titleContainerColor));
    JsonHelper.putValue(jsonObject, "controls_container_color", ColorUtil.toArgbString(this.controlsContainerColor));
    JsonHelper.putValue(jsonObject, "artwork_container_color", ColorUtil.toArgbString(this.artworkContainerColor));
    JsonHelper.putValue(jsonObject, "tracklist_text_color", ColorUtil.toArgbString(this.tracklistTextColor));
    JsonHelper.putValue(jsonObject, "tracklist_cell_color", ColorUtil.toArgbString(this.tracklistCellColor));
    JsonHelper.putValue(jsonObject, "tracklist_separator_color", ColorUtil.toArgbString(this.tracklistSeparatorColor));
    JsonHelper.putValue(jsonObject, "tracklist_container_color", ColorUtil.toArgbString(this.tracklistContainerColor));
    JsonHelper.putValue(jsonObject, "miniplayer_album_title_color", ColorUtil.toArgbString(this.miniplayerAlbumTitleColor));
    JsonHelper.putValue(jsonObject, "miniplayer_track_title_color", ColorUtil.toArgbString(this.miniplayerTrackTitleColor));
    JsonHelper.putValue(jsonObject, "miniplayer_icon_tint_color", ColorUtil.toArgbString(this.miniplayerIconTintColor));
    JsonHelper.putValue(jsonObject, "miniplayer_bg_color", ColorUtil.toArgbString(this.miniplayerBgColor));
    return jsonObject;
  }

  private static AlbumStyle defaultInstance = null;
}
