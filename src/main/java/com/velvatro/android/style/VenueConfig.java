/*
 * Holds a venue's identity, location, colour scheme and nested styles (nav bar font, audio player
 * style, tab bar), and moves them between JSON, an Android Bundle and the object. JSON feeds
 * updateFromJson, which either replaces every field or merges only the keys present. toJson writes
 * the same keys back with the tab bar settings nested under tab_bar_menu, while the Bundle
 * constructor and toBundle use a flat layout. Banner and nav bar background versions are stored in
 * default SharedPreferences under keys built from id, so id must be set before any version call.
 * Raising a version evicts the matching URL from Picasso's cache.
 */
package com.velvatro.android.style;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.normelia.maine.tfrepo.tf_views.tabbar.TabBarData;
import com.normelia.maine.tfrepo.util.ColorUtil;
import com.normelia.maine.tfrepo.util.FontStyle;
import com.normelia.maine.tfrepo.util.JsonHelper;
import com.normelia.maine.tfrepo.util.Logger;
import com.squareup.picasso.Picasso;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.audioplayer.model.AlbumStyle;
import com.velvatro.android.network.TFNetwork;

import org.json.JSONException;
import org.json.JSONObject;

public class VenueConfig {

    private String id;
    private String name;
    private String permalink;
    /**
     * Null until getSideMenuUrl first builds and caches the menu address.
     */
    private String menuUrl = null;
    private String bannerUrl;
    /**
     * Zero means not yet loaded, and getBannerVersion then reads the persisted value for this id.
     */
    private int bannerVersion = 0;
    private String navBarBgUrl;
    /**
     * Follows the same lazy rule as bannerVersion, under the nav bar background preference key.
     */
    private int navBarBgVersion = 0;
    private double latitude;
    private double longitude;
    private double radius;
    private int mainBackgroundRgb;
    private int menuBackgroundRgb;
    private int iconTintRgb;
    private int titleColorRgb;
    private int refreshColorRgb;
    private int actionColorRgb;

    private int toolbarTintRgb;
    private int navBarAccent;
    /**
     * May stay null after the Bundle constructor, and getNavBarFont fills it with a default on
     * first access.
     */
    private FontStyle navBarFont;
    private AlbumStyle audioPlayerStyle;
    /**
     * True by default in the Bundle and JSON paths, but false after the empty constructor.
     */
    private boolean showsTabBar;

    /**
     * Holds the tab_bar_style object, which JSON nests under tab_bar_menu.
     */
    private TabBarData tabBarStyle;

    /**
     * Leaves every field at its Java default: null strings and styles, zero numbers and colours,
     * and showsTabBar false.
     */
    public VenueConfig() {

    }

    /**
     * Passes overwrite as true, so most keys absent from the JSON take the defaults used in
     * updateFromJson rather than Java zeros.
     */
    public VenueConfig(JSONObject venueConfigJson) {
        updateFromJson(venueConfigJson, true);
    }

    /**
     * Reads the flat layout written by toBundle. id is read first because the version setters
     * build their preference keys from it, and each URL is set before its version so that a raised
     * version evicts the right image from Picasso.
     */
    public VenueConfig(Bundle venueBundle) {
        this.id = venueBundle.getString("id");
        this.name = venueBundle.getString("name");
        this.permalink = venueBundle.getString("permalink");
        this.bannerUrl = venueBundle.getString("banner_url_retina");
        // Goes through the setter, so a Bundle version only takes effect when it is higher than
        // the stored one; e.g. stored 3 and Bundle 2 leaves 3.
        this.setBannerVersion(venueBundle.getInt("banner_version", 0));

        this.navBarBgUrl = venueBundle.getString("nav_bar_bg_url_retina");
        this.setNavBarBgVersion(venueBundle.getInt("nav_bar_bg_version", 0));

        // 0.0f widens to the double 0.0, so a missing coordinate reads as zero.
        this.latitude = venueBundle.getDouble("latitude", 0.0f);
        this.longitude = venueBundle.getDouble("longitude", 0.0f);
        this.radius = venueBundle.getDouble("radius", 0.0f);

        // These colour defaults match the ones updateFromJson uses for absent keys.
        this.mainBackgroundRgb = venueBundle.getInt("main_background_rgb", 0xFFCCCCCC);
        this.menuBackgroundRgb = venueBundle.getInt("menu_background_rgb", Color.BLACK);
        this.iconTintRgb = venueBundle.getInt("icon_tint_rgb", Color.BLACK);
        this.titleColorRgb = venueBundle.getInt("title_color_rgb", Color.BLACK);
        this.refreshColorRgb = venueBundle.getInt("refresh_color_rgb", Color.BLACK);
        this.actionColorRgb = venueBundle.getInt("action_color_rgb", Color.BLUE);
        this.toolbarTintRgb = venueBundle.getInt("toolbar_tint_rgb", Color.WHITE);
        this.navBarAccent = venueBundle.getInt("nav_bar_accent", 0xFFCCCCCC);
        try {
            // A missing key gives "", and new JSONObject("") throws JSONException. An absent font
            // therefore stays null, and getNavBarFont builds it as for JSON.
            this.navBarFont = new FontStyle(new JSONObject(venueBundle.getString("nav_bar_font", "")));
        } catch (JSONException e) {
            this.navBarFont = null;
        }
        // Unlike the font, a missing or malformed audio style falls back to a fresh AlbumStyle
        // rather than null.
        try {
            this.audioPlayerStyle = new AlbumStyle(new JSONObject(venueBundle.getString("audio_player_style", "")));
        } catch (JSONException e) {
            this.audioPlayerStyle = new AlbumStyle();
        }
        this.showsTabBar = venueBundle.getBoolean("shows_tab_bar", true);
        try {
            this.tabBarStyle = new TabBarData(new JSONObject(venueBundle.getString("tab_bar_style", "")));
        } catch (JSONException e) {
            this.tabBarStyle = new TabBarData();
        }

    }

    /**
     * Writes the flat key set that the Bundle constructor reads. The font and the two styles are
     * stored as JSON strings, and each is left out when null, which the constructor then treats as
     * absent.
     */
    public Bundle toBundle() {
        // The number is only an initial capacity hint.
        Bundle venueConfigBundle = new Bundle(19);
        venueConfigBundle.putString("id", this.id);
        venueConfigBundle.putString("name", this.name);
        venueConfigBundle.putString("permalink", this.permalink);
        venueConfigBundle.putString("banner_url_retina", this.bannerUrl);
        // Uses the getter, so a version that exists only in preferences is still carried in the
        // Bundle.
        venueConfigBundle.putInt("banner_version", getBannerVersion());
        venueConfigBundle.putString("nav_bar_bg_url_retina", this.navBarBgUrl);
        venueConfigBundle.putInt("nav_bar_bg_version", getNavBarBgVersion());

        venueConfigBundle.putDouble("latitude", this.latitude);
        venueConfigBundle.putDouble("longitude", this.longitude);
        venueConfigBundle.putDouble("radius", this.radius);

        venueConfigBundle.putInt("main_background_rgb", this.mainBackgroundRgb);
        venueConfigBundle.putInt("menu_background_rgb", this.menuBackgroundRgb);
        venueConfigBundle.putInt("icon_tint_rgb", this.iconTintRgb);
        venueConfigBundle.putInt("title_color_rgb", this.titleColorRgb);
        venueConfigBundle.putInt("refresh_color_rgb", this.refreshColorRgb);
        venueConfigBundle.putInt("action_color_rgb", this.actionColorRgb);
        venueConfigBundle.putInt("toolbar_tint_rgb", this.toolbarTintRgb);
        venueConfigBundle.putInt("nav_bar_accent", this.navBarAccent);

        // Reads navBarFont directly rather than through getNavBarFont, so a font that was never
        // built stays out of the Bundle.
        if (this.navBarFont != null) {
            venueConfigBundle.putString("nav_bar_font", this.navBarFont.toJson().toString());
        }

        if (this.audioPlayerStyle != null) {
            venueConfigBundle.putString("audio_player_style", this.audioPlayerStyle.toJson().toString());
        }

        venueConfigBundle.putBoolean("shows_tab_bar", this.showsTabBar);

        if (this.tabBarStyle != null) {
            venueConfigBundle.putString("tab_bar_style", this.tabBarStyle.toJson().toString());
        }

        return venueConfigBundle;
    }

    // overwrite: keys missing from json reset their fields to the defaults
    public void updateFromJson(JSONObject json, boolean overwrite) {
        // A null json changes nothing. With overwrite false only the keys present are applied, so
        // a partial payload can patch a loaded config. The nav bar font and audio player style are
        // applied only when present, even with overwrite true, and otherwise keep their current
        // values.
        if (json != null) {
            if (overwrite || json.has("id")) {
                // id is set first because the version setters below key their preferences by it.
                setId(JsonHelper.getString(json, "id", ""));
            }

            if (overwrite || json.has("permalink")) {
                setPermalink(JsonHelper.getString(json, "permalink", ""));
            }

            if (overwrite || json.has("name")) {
                setName(JsonHelper.getString(json, "name", ""));
            }

            // The URL comes before the version, so any Picasso eviction targets the new URL.
            if (overwrite || json.has("banner_url_retina")) {
                setBannerUrl(JsonHelper.getString(json, "banner_url_retina", ""));
            }

            // setBannerVersion only raises the version, so an absent key (0) or a lower number
            // never lowers it; e.g. stored 4 with json 6 evicts the banner and saves 6, while json
            // 2 keeps 4.
            if (overwrite || json.has("banner_version")) {
                setBannerVersion(json.optInt("banner_version", 0));
            }

            if (overwrite || json.has("nav_bar_bg_url_retina")) {
                setNavBarBgUrl(JsonHelper.getString(json, "nav_bar_bg_url_retina", ""));
            }

            if (overwrite || json.has("nav_bar_bg_version")) {
                setNavBarBgVersion(json.optInt("nav_bar_bg_version", 0));
            }

            if (overwrite || json.has("latitude")) {
                setLatitude(json.optDouble("latitude", 0));
            }
            if (overwrite || json.has("longitude")) {
                setLongitude(json.optDouble("longitude", 0));
            }
            if (overwrite || json.has("radius")) {
                setRadius(json.optDouble("radius", 0));
            }
            if (overwrite || json.has("main_background_rgb")) {
                setMainBackgroundRgb(JsonHelper.getColor(json, "main_background_rgb", 0xFFCCCCCC));
            }
            if (overwrite || json.has("menu_background_rgb")) {
                setMenuBackgroundRgb(JsonHelper.getColor(json, "menu_background_rgb", Color.BLACK));
            }
            if (overwrite || json.has("icon_tint_rgb")) {
                setIconTintRgb(JsonHelper.getColor(json, "icon_tint_rgb", Color.BLACK));
            }
            if (overwrite || json.has("title_color_rgb")) {
                setTitleColorRgb(JsonHelper.getColor(json, "title_color_rgb", Color.BLACK));
            }
            if (overwrite || json.has("refresh_color_rgb")) {
                setRefreshColorRgb(JsonHelper.getColor(json, "refresh_color_rgb", Color.BLACK));
            }
            if (overwrite || json.has("action_color_rgb")) {
                setActionColorRgb(JsonHelper.getColor(json, "action_color_rgb", Color.BLUE));
            }
            if (overwrite || json.has("toolbar_tint_rgb")) {
                setToolbarTintRgb(JsonHelper.getColor(json, "toolbar_tint_rgb", Color.WHITE));
            }
            if (overwrite || json.has("nav_bar_accent")) {
                setNavBarAccent(JsonHelper.getColor(json, "nav_bar_accent", 0xFFCCCCCC));
            }
            // A malformed font is logged and the previous font is kept.
            if (json.has("nav_bar_font")) {
                try {
                    setNavBarFont(new FontStyle(json.getJSONObject("nav_bar_font")));
                } catch (JSONException e) {
                    Logger.logException(e);
                    Crashlytics.logException(e);
                }
            }
            // A malformed audio style is logged and replaced by a default AlbumStyle.
            if (json.has("audio_player_style")) {
                try {
                    setAudioPlayerStyle(new AlbumStyle(json.getJSONObject("audio_player_style")));
                } catch (JSONException e) {
                    Logger.logException(e);
                    Crashlytics.logException(e);
                    setAudioPlayerStyle(new AlbumStyle());
                }
            }
            // Tab bar settings sit one level down inside tab_bar_menu, mirroring toJson.
            if (json.has("tab_bar_menu")) {
                try {
                    JSONObject tabBarMenu = json.getJSONObject("tab_bar_menu");
                    // With overwrite false and no shows_tab_bar key, the current value is kept.
                    if (tabBarMenu.has("shows_tab_bar")) {
                        setShowsTabBar(tabBarMenu.optBoolean("shows_tab_bar", true));
                    } else if (overwrite) {
                        setShowsTabBar(true); //Set default if no updating
                    }
                    // A missing or malformed tab_bar_style throws here. The catch keeps the
                    // showsTabBar read just above, and defaults it only for an unreadable menu.
                    setTabBarStyle(new TabBarData(tabBarMenu.getJSONObject("tab_bar_style")));

                } catch (Exception e) {
                    // Only the local Logger records this failure, not Crashlytics. The tab bar
                    // style falls back to an empty TabBarData.
                    Logger.logException(e);
                    setTabBarStyle(new TabBarData());
                    // optJSONObject gives null when tab_bar_menu is not an object, which separates
                    // a bad menu from a bad style inside a good menu.
                    if (json.optJSONObject("tab_bar_menu") == null) {
                        setShowsTabBar(true);
                    }
                }
            } else if (overwrite) {
                // With no tab_bar_menu, a full replace restores both tab bar defaults, while a
                // merge leaves them unchanged.
                setTabBarStyle(new TabBarData());
                setShowsTabBar(true);
            }

        }
    }

    /**
     * Produces the nested layout that updateFromJson reads, plus side_menu_url, which
     * updateFromJson does not read back. Colours are written as strings from
     * ColorUtil.toArgbString.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonHelper.putValue(json, "id", getId());
        JsonHelper.putValue(json, "name", getName());
        JsonHelper.putValue(json, "permalink", getPermalink());
        JsonHelper.putValue(json, "side_menu_url", getSideMenuUrl());
        JsonHelper.putValue(json, "banner_url_retina", getBannerUrl());
        JsonHelper.putValue(json, "banner_version", getBannerVersion());
        JsonHelper.putValue(json, "nav_bar_bg_url_retina", getNavBarBgUrl());
        JsonHelper.putValue(json, "nav_bar_bg_version", getNavBarBgVersion());
        JsonHelper.putValue(json, "latitude", getLatitude());
        JsonHelper.putValue(json, "longitude", getLongitude());
        JsonHelper.putValue(json, "radius", getRadius());
        JsonHelper.putValue(json, "main_background_rgb", ColorUtil.toArgbString(getMainBackgroundRgb()));
        JsonHelper.putValue(json, "menu_background_rgb", ColorUtil.toArgbString(getMenuBackgroundRgb()));
        JsonHelper.putValue(json, "icon_tint_rgb", ColorUtil.toArgbString(getIconTintRgb()));
        JsonHelper.putValue(json, "title_color_rgb", ColorUtil.toArgbString(getTitleColorRgb()));
        JsonHelper.putValue(json, "refresh_color_rgb", ColorUtil.toArgbString(getRefreshColorRgb()));
        JsonHelper.putValue(json, "action_color_rgb", ColorUtil.toArgbString(getActionColorRgb()));
        JsonHelper.putValue(json, "toolbar_tint_rgb", ColorUtil.toArgbString(getToolbarTintRgb()));
        JsonHelper.putValue(json, "nav_bar_accent", ColorUtil.toArgbString(getNavBarAccent()));

        // getNavBarFont builds a default when none is set, so this check always passes and the
        // font is always written.
        if(getNavBarFont() != null){
            JsonHelper.putValue(json, "nav_bar_font", getNavBarFont().toJson());
        }

        if(getAudioPlayerStyle() != null){
            JsonHelper.putValue(json, "audio_player_style", getAudioPlayerStyle().toJson());
        }

        // The tab bar flag and style go in their own object, matching what updateFromJson expects
        // under tab_bar_menu.
        JSONObject tabBarMenu = new JSONObject();
        JsonHelper.putValue(tabBarMenu, "shows_tab_bar", getShowsTabBar());

        if(getTabBarStyle() != null){
            JsonHelper.putValue(tabBarMenu, "tab_bar_style", getTabBarStyle().toJson());
        }

        JsonHelper.putValue(json, "tab_bar_menu", tabBarMenu);
        return json;
    }

    /**
     * Built once from the network base URL and the permalink, then cached; e.g. permalink "cafe"
     * gives the base URL followed by "/mobile/venues/cafe/menu". A later setPermalink does not
     * change the cached value.
     */
    public String getSideMenuUrl() {
        if (menuUrl == null) {
            menuUrl = TFNetwork.getInstance().getBaseUrl() + "/mobile/venues/" + getPermalink() + "/menu";
        }
        return menuUrl;
    }

    /**
     * While the value is zero, each call reads default SharedPreferences, so a venue that never
     * stored a version reads preferences on every call.
     */
    public int getBannerVersion() {
        if (bannerVersion == 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VPAppDelegate.getContext());
            bannerVersion = prefs.getInt(bannerPrefKey(), 0);
        }
        return bannerVersion;
    }

    /**
     * Only raises the version. The comparison first loads any persisted value, so a fresh object
     * with 5 stored ignores 5 and below. A rise evicts bannerUrl from Picasso's memory cache and
     * saves the new number.
     */
    public void setBannerVersion(int newBannerVersion) {
        if (getBannerVersion() < newBannerVersion) {
            getBannerVersion();
            this.bannerVersion = newBannerVersion;
            Picasso.with(VPAppDelegate.getContext()).invalidate(bannerUrl);
            saveBannerVersion(newBannerVersion);
        }
    }

    /**
     * The key depends on id, so calls made before id is set use a key ending in "null".
     */
    private String bannerPrefKey() {
        return "banner_image_" + id;
    }

    /**
     * commit writes synchronously on the calling thread.
     */
    private void saveBannerVersion(int version) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VPAppDelegate.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(bannerPrefKey(), version);
        editor.commit();
    }

    /**
     * Uses the same lazy load as getBannerVersion, keyed by the nav bar background key.
     */
    public int getNavBarBgVersion() {
        if (navBarBgVersion == 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VPAppDelegate.getContext());
            navBarBgVersion = prefs.getInt(navBarBgPrefKey(), 0);
        }
        return navBarBgVersion;
    }

    /**
     * Follows the same raise-only rule as setBannerVersion, evicting navBarBgUrl and saving under
     * the nav bar background key.
     */
    public void setNavBarBgVersion(int newNavBarBgVersion) {
        if (getNavBarBgVersion() < newNavBarBgVersion) {
            getNavBarBgVersion();
            this.navBarBgVersion = newNavBarBgVersion;
            Picasso.with(VPAppDelegate.getContext()).invalidate(navBarBgUrl);
            saveNavBarBgVersion(newNavBarBgVersion);
        }
    }

    private String navBarBgPrefKey() {
        return "nav_bar_bg_image_" + id;
    }

    private void saveNavBarBgVersion(int version) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VPAppDelegate.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(navBarBgPrefKey(), version);
        editor.commit();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getNavBarBgUrl() {
        return navBarBgUrl;
    }

    public void setNavBarBgUrl(String navBarBgUrl) {
        this.navBarBgUrl = navBarBgUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getMainBackgroundRgb() {
        return mainBackgroundRgb;
    }

    public void setMainBackgroundRgb(int mainBackgroundRgb) {
        this.mainBackgroundRgb = mainBackgroundRgb;
    }

    public int getMenuBackgroundRgb() {
        return menuBackgroundRgb;
    }

    public void setMenuBackgroundRgb(int menuBackgroundRgb) {
        this.menuBackgroundRgb = menuBackgroundRgb;
    }

    public int getIconTintRgb() {
        return iconTintRgb;
    }

    public void setIconTintRgb(int iconTintRgb) {
        this.iconTintRgb = iconTintRgb;
    }

    public int getTitleColorRgb() {
        return titleColorRgb;
    }

    public void setTitleColorRgb(int titleColorRgb) {
        this.titleColorRgb = titleColorRgb;
    }

    public int getRefreshColorRgb() {
        return refreshColorRgb;
    }

    public void setRefreshColorRgb(int refreshColorRgb) {
        this.refreshColorRgb = refreshColorRgb;
    }

    public int getActionColorRgb() {
        return actionColorRgb;
    }

    public void setActionColorRgb(int actionColorRgb) {
        this.actionColorRgb = actionColorRgb;
    }

    public int getToolbarTintRgb() {
        return toolbarTintRgb;
    }

    public void setToolbarTintRgb(int toolbarTintRgb) {
        this.toolbarTintRgb = toolbarTintRgb;
    }

    public int getNavBarAccent() {
        return navBarAccent;
    }

    public void setNavBarAccent(int navBarAccent) {
        this.navBarAccent = navBarAccent;
    }

    /**
     * The default font is built from titleColorRgb at size 20 on first access and then kept, so a
     * later title colour change does not reach it.
     */
    public FontStyle getNavBarFont() {
        if (navBarFont == null) {
            navBarFont = new FontStyle(titleColorRgb, 20f);
        }
        return navBarFont;
    }

    public void setNavBarFont(FontStyle navBarFont) {
        this.navBarFont = navBarFont;
    }

    /**
     * Null after the empty constructor, an explicit null, or a JSON constructor whose input has no
     * audio_player_style.
     */
    public AlbumStyle getAudioPlayerStyle() {
        return audioPlayerStyle;
    }

    public void setAudioPlayerStyle(AlbumStyle audioPlayerStyle) {
        this.audioPlayerStyle = audioPlayerStyle;
    }

    public boolean getShowsTabBar() {
        return showsTabBar;
    }

    public void setShowsTabBar(boolean showsTabBar) {
        this.showsTabBar = showsTabBar;
    }

    /**
     * Null only after the empty constructor or an explicit null, because the Bundle and full JSON
     * paths always set a style.
     */
    public TabBarData getTabBarStyle() {
        return tabBarStyle;
    }

    public void setTabBarStyle(TabBarData tabBarStyle) {
        this.tabBarStyle = tabBarStyle;
    }
}
