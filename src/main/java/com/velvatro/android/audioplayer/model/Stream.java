/*
 * Parses one audio stream's title, subtitle, url, artwork url, auto-play flag and colors from
 * JSON.
 */
package com.velvatro.android.audioplayer.model;

import com.normelia.maine.tfrepo.util.JsonHelper;

import org.json.JSONObject;

public class Stream {

  private String title = null;
  private String subtitle = null;
  private String url = null;
  private String artUrl = null;
  private boolean autoPlay = true;
  private AlbumStyle style = null;

  public Stream(JSONObject jsonObject) {
    title = JsonHelper.getString(jsonObject, "stream_title", "");
    subtitle = JsonHelper.getString(jsonObject, "stream_subtitle", "");
    // Unlike the text fields, the url fallback is null rather than empty, so callers must check
    // for null.
    url = JsonHelper.getString(jsonObject, "stream_url", null);
    artUrl = JsonHelper.getString(jsonObject, "stream_art_url", "");
    // optBoolean returns true when the key is absent, so streams auto-play unless the JSON says
    // false.
    autoPlay = jsonObject.optBoolean("stream_auto_play", true);

    JSONObject styleObj = JsonHelper.getJsonObject(jsonObject, "stream_style");
    // Unlike Album and Track, style is always set; a null styleObj gives all-transparent colors.
    style = new AlbumStyle(styleObj);
  }

  public String getTitle() {
    return title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getUrl() {
    return url;
  }

  public String getArtUrl() {
    return artUrl;
  }

  public boolean isAutoPlay() {
    return autoPlay;
  }

  public AlbumStyle getStyle() {
    return style;
  }
}
