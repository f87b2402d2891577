/*
 * Supplies the app's venue identity and visual style from string, color and boolean resources,
 * default shared preferences and a logo asset. Identity values are read lazily from resources into
 * instance fields, and their setters leave them unchanged. Style values live in static fields, so
 * every instance sees the same cached state. Each style getter loads from preferences on first
 * use, and each setter compares with the loaded value and writes only changes, committing them
 * synchronously. Colors are kept as separate red, green and blue components and returned as opaque
 * ints, and saveDefaultColors seeds them from resource colors.
 */
package com.velvatro.android.style;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.normelia.maine.tfrepo.tf_views.tabbar.TabBarData;
import com.normelia.maine.tfrepo.util.Logger;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.audioplayer.model.AlbumStyle;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import works.lifted.strain.R;

/**
 * Identity state is per instance while all style state is static, so two instances share colors,
 * tab bar and player style but each caches its own id, permalink and name.
 */
public class DefaultVenueStyle extends VenueConfig {

    /**
     * Each of these is null until its getter first runs; the resource string then stays cached for
     * this instance.
     */
    private String venueId = null;
    private String venuePermalink = null;
    private String venueName = null;

    /**
     * Shared logo cache; logoLoadFailed stops further asset reads once an IOException has been
     * seen.
     */
    private static Drawable venueLogo = null;
    private static boolean logoLoadFailed = false;
    /**
     * Parsed styles, cached after the first read from preferences and replaced only through their
     * setters.
     */
    private static AlbumStyle audioPlayerStyle = null;
    private static TabBarData tabBarMenuStyle = null;
    /**
     * tabBarLoaded records whether showTabBar holds a loaded value, because false is itself a
     * valid setting and cannot mark "not loaded".
     */
    private static boolean tabBarLoaded = false;
    private static boolean showTabBar = false;

    /**
     * Color components, each expected in 0 to 255; an all-zero triple doubles as the not-loaded
     * marker, so a stored black is read from preferences again on every get.
     */
    private static int navBarRed = 0;
    private static int navBarGreen = 0;
    private static int navBarBlue = 0;
    private static int mainBgRed = 0;
    private static int mainBgGreen = 0;
    private static int mainBgBlue = 0;
    private static int menuBgRed = 0;
    private static int menuBgGreen = 0;
    private static int menuBgBlue = 0;
    private static int iconRed = 0;
    private static int iconGreen = 0;
    private static int iconBlue = 0;
    private static int titleRed = 0;
    private static int titleGreen = 0;
    private static int titleBlue = 0;
    private static int refreshRed = 0;
    private static int refreshGreen = 0;
    private static int refreshBlue = 0;

    @Override
    public String getId() {
        // Lazily read from R.string.venue_id; setId never assigns the field, so once read this
        // keeps returning the resource value.
        if (venueId == null) {
            Context context = VPAppDelegate.getContext();
            venueId = context.getString(R.string.venue_id);
        }
        return venueId;
    }
    /**
     * Ignores its argument; the id comes only from resources.
     */
    @Override
    public void setId(String id) {}

    @Override
    public String getPermalink() {
        if (venuePermalink == null) {
            Context context = VPAppDelegate.getContext();
            venuePermalink = context.getString(R.string.venue_permalink);
        }
        return venuePermalink;
    }
    @Override
    public void setPermalink(String newPermalink) {}

    @Override
    public String getName() {
        if (venueName == null) {
            Context context = VPAppDelegate.getContext();
            venueName = context.getString(R.string.venue_name);
        }
        return venueName;
    }

    /**
     * The parameter shadows the field name, but the body is empty, so the cached name stays as
     * read from resources.
     */
    @Override
    public void setName(String venueName) {
    }

    /**
     * Resource color lookups used only by saveDefaultColors; getColor returns a packed ARGB int
     * for the current resources.
     */
    private static int defaultNavBarColor() {
        Context context = VPAppDelegate.getContext();
        return context.getResources().getColor(R.color.nav_bar_color);
    }

    private static int defaultMainBgColor() {
        Context context = VPAppDelegate.getContext();
        return context.getResources().getColor(R.color.main_bg_color);
    }

    private static int defaultMenuBgColor() {
        Context context = VPAppDelegate.getContext();
        return context.getResources().getColor(R.color.menu_bg_color);
    }

    private static int defaultIconTintColor() {
        Context context = VPAppDelegate.getContext();
        return context.getResources().getColor(R.color.icon_tint_color);
    }

    private static int defaultTitleTextColor() {
        Context context = VPAppDelegate.getContext();
        return context.getResources().getColor(R.color.title_text_color);
    }

    private static int defaultRefreshTextColor() {
        Context context = VPAppDelegate.getContext();
        return context.getResources().getColor(R.color.refresh_text_color);
    }

    // Stores the colors defined in the app resources as the current style colors.
    public final void saveDefaultColors() {
        // Each resource color is split into components and its alpha is dropped: a resource color
        // of 0x80FF0000 is saved as 255, 0, 0 and later read back as 0xFFFF0000.
        int colorInt = defaultNavBarColor();
        setNavBarRgb(Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt));

        colorInt = defaultMainBgColor();
        setMainBgRgb(Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt));

        colorInt = defaultMenuBgColor();
        setMenuBgRgb(Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt));

        colorInt = defaultIconTintColor();
        setIconTintRgb(Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt));

        colorInt = defaultTitleTextColor();
        setTitleTextRgb(Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt));

        colorInt = defaultRefreshTextColor();
        // Each setter writes only when its triple differs from the loaded one, so calling this
        // again with unchanged resources writes nothing after the first time.
        setRefreshTextRgb(Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt));
    }

    // Loads the venue logo from the assets once; a failed load is not retried.
    public static Drawable getVenueLogo() {
        // A decode that returns null without an IOException leaves logoLoadFailed false, so the
        // next call tries the asset again.
        if (venueLogo == null && !logoLoadFailed) {
            // try-with-resources closes the asset stream whether decoding succeeds or throws.
            try (InputStream imageStream = VPAppDelegate.getContext().getAssets().open(
                    "venue_logo.png")) {
                venueLogo = Drawable.createFromStream(imageStream, null);
            } catch (IOException e) {
                Logger.logException(e);
                Crashlytics.logException(e);
                // Set after logging, so later calls return null without touching the assets.
                logoLoadFailed = true;
            }
        }
        return venueLogo;
    }

    @Override
    public AlbumStyle getAudioPlayerStyle() {
        if (audioPlayerStyle == null) {
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key yields an empty string, which JSONObject rejects with JSONException,
            // so on a first run the catch supplies a default AlbumStyle.
            String json = prefs.getString("audio_player_style","");
            try {
                JSONObject sourceJSON = new JSONObject(json);
                audioPlayerStyle = new AlbumStyle(sourceJSON);
            } catch (JSONException e) {
                // The fallback is cached as well, so an unparseable stored value is not parsed
                // again unless the setter replaces the field.
                audioPlayerStyle = new AlbumStyle();
            }
        }
        return audioPlayerStyle;
    }

    @Override
    public void setAudioPlayerStyle(AlbumStyle style) {
        // This is a reference comparison: passing the cached object again, even after changing its
        // contents, skips the write. The style must be non-null because it is serialized with
        // toJson.
        if (audioPlayerStyle != style) {
            audioPlayerStyle = style;
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            String json = audioPlayerStyle.toJson().toString();
            editor.putString("audio_player_style", json);
            // commit writes the preferences synchronously on the calling thread before returning.
            editor.commit();
        }
    }

    @Override
    public TabBarData getTabBarStyle() {
        if (tabBarMenuStyle == null) {
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Same empty-string fallback as the player style: with no stored key, a default
            // TabBarData is cached.
            String json = prefs.getString("tab_bar_menu_style","");
            try {
                JSONObject sourceJSON = new JSONObject(json);
                tabBarMenuStyle = new TabBarData(sourceJSON);
            } catch (JSONException e) {
                tabBarMenuStyle = new TabBarData();
            }
        }
        return tabBarMenuStyle;
    }

    @Override
    public void setTabBarStyle(TabBarData style) {
        // Same reference check as setAudioPlayerStyle; only a different object is persisted.
        if (tabBarMenuStyle != style) {
            tabBarMenuStyle = style;
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            String json = tabBarMenuStyle.toJson().toString();
            editor.putString("tab_bar_menu_style", json);
            editor.commit();
        }
    }

    @Override
    public boolean getShowsTabBar() {
        if (!tabBarLoaded) {
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A saved preference wins, and R.bool.does_show_tab_bar is used only when nothing has
            // been stored yet.
            showTabBar = prefs.getBoolean("does_show_tab_bar",
                                context.getResources().getBoolean(R.bool.does_show_tab_bar));
            tabBarLoaded = true;
        }
        return showTabBar;
    }

    @Override
    public void setShowsTabBar(boolean showTabBar) {
        // Before the value has been loaded any setting is written, so it is not lost to the stored
        // or resource value.
        if (!tabBarLoaded || showTabBar != DefaultVenueStyle.showTabBar) {
            DefaultVenueStyle.showTabBar = showTabBar;
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("does_show_tab_bar", DefaultVenueStyle.showTabBar);
            editor.commit();
            // Marking the value loaded lets getShowsTabBar return it without reading preferences.
            tabBarLoaded = true;
        }
    }

    // An all-zero color counts as not loaded yet and is read from the preferences.
    @Override
    public int getToolbarTintRgb() {
        if (navBarRed == 0 && navBarGreen == 0 && navBarBlue == 0) {
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            navBarRed = prefs.getInt("nav_bar_red", 0);
            navBarGreen = prefs.getInt("nav_bar_green", 0);
            navBarBlue = prefs.getInt("nav_bar_blue", 0);
        }
        // Color.rgb packs the components with full alpha, so 18, 52, 86 gives 0xFF123456.
        return Color.rgb(navBarRed, navBarGreen, navBarBlue);
    }

    public void setNavBarRgb(int newRed, int newGreen, int newBlue) {
        // The getter loads the stored values first, so the check compares with them.
        getToolbarTintRgb();
        // With stored 10, 20, 30 and new 10, 20, 31, blue differs, so all three keys are
        // rewritten.
        if (navBarRed != newRed || navBarGreen != newGreen || navBarBlue != newBlue) {
            navBarRed = newRed;
            navBarGreen = newGreen;
            navBarBlue = newBlue;
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            // All three components go into one editor and one commit, so they are saved together.
            editor.putInt("nav_bar_red", newRed);
            editor.putInt("nav_bar_green", newGreen);
            editor.putInt("nav_bar_blue", newBlue);
            editor.commit();
        }
    }

    @Override
    public void setToolbarTintRgb(int rgbVal) {
        // Splits the packed int and drops alpha: 0x8033AA55 is kept as 0x33, 0xAA, 0x55 and read
        // back as 0xFF33AA55.
        setNavBarRgb(Color.red(rgbVal), Color.green(rgbVal), Color.blue(rgbVal));
    }

    @Override
    public int getMainBackgroundRgb() {
        if (mainBgRed == 0 && mainBgGreen == 0 && mainBgBlue == 0) {
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            mainBgRed = prefs.getInt("main_bg_red", 0);
            mainBgGreen = prefs.getInt("main_bg_green", 0);
            mainBgBlue = prefs.getInt("main_bg_blue", 0);
        }
        return Color.rgb(mainBgRed, mainBgGreen, mainBgBlue);
    }

    public void setMainBgRgb(int newRed, int newGreen, int newBlue) {
        // The stored color is loaded first, so a black color set first is persisted too.
        getMainBackgroundRgb();
        if (mainBgRed != newRed || mainBgGreen != newGreen || mainBgBlue != newBlue) {
            mainBgRed = newRed;
            mainBgGreen = newGreen;
            mainBgBlue = newBlue;
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("main_bg_red", newRed);
            editor.putInt("main_bg_green", newGreen);
            editor.putInt("main_bg_blue", newBlue);
            editor.commit();
        }
    }

    @Override
    public void setMainBackgroundRgb(int rgbVal) {
        // Like setToolbarTintRgb, only the RGB bytes of the packed int are kept.
        setMainBgRgb(Color.red(rgbVal), Color.green(rgbVal), Color.blue(rgbVal));
    }

    @Override
    public int getMenuBackgroundRgb() {
        // Same all-zero lazy load as the toolbar color, using the menu_bg keys.
        if (menuBgRed == 0 && menuBgGreen == 0 && menuBgBlue == 0) {
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            menuBgRed = prefs.getInt("menu_bg_red", 0);
            menuBgGreen = prefs.getInt("menu_bg_green", 0);
            menuBgBlue = prefs.getInt("menu_bg_blue", 0);
        }
        return Color.rgb(menuBgRed, menuBgGreen, menuBgBlue);
    }

    public void setMenuBgRgb(int newRed, int newGreen, int newBlue) {
        // With nothing stored the triple stays 0, 0, 0, so setting black here compares equal and
        // writes nothing.
        getMenuBackgroundRgb();
        if (menuBgRed != newRed || menuBgGreen != newGreen || menuBgBlue != newBlue) {
            menuBgRed = newRed;
            menuBgGreen = newGreen;
            menuBgBlue = newBlue;
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("menu_bg_red", newRed);
            editor.putInt("menu_bg_green", newGreen);
            editor.putInt("menu_bg_blue", newBlue);
            editor.commit();
        }
    }

    @Override
    public void setMenuBackgroundRgb(int rgbVal) {
        setMenuBgRgb(Color.red(rgbVal), Color.green(rgbVal), Color.blue(rgbVal));
    }

    @Override
    public int getIconTintRgb() {
        // Same lazy load, using the icon keys.
        if (iconRed == 0 && iconGreen == 0 && iconBlue == 0) {
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            iconRed = prefs.getInt("icon_red", 0);
            iconGreen = prefs.getInt("icon_green", 0);
            iconBlue = prefs.getInt("icon_blue", 0);
        }
        return Color.rgb(iconRed, iconGreen, iconBlue);
    }

    public void setIconTintRgb(int newRed, int newGreen, int newBlue) {
        getIconTintRgb();
        if (iconRed != newRed || iconGreen != newGreen || iconBlue != newBlue) {
            iconRed = newRed;
            iconGreen = newGreen;
            iconBlue = newBlue;
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("icon_red", newRed);
            editor.putInt("icon_green", newGreen);
            editor.putInt("icon_blue", newBlue);
            editor.commit();
        }
    }

    /**
     * Overload taking a packed int; the three-int call below resolves to the other overload, with
     * alpha discarded.
     */
    @Override
    public void setIconTintRgb(int rgbVal) {
        setIconTintRgb(Color.red(rgbVal), Color.green(rgbVal), Color.blue(rgbVal));
    }

    @Override
    public int getTitleColorRgb() {
        // Same lazy load, using the title keys.
        if (titleRed == 0 && titleGreen == 0 && titleBlue == 0) {
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            titleRed = prefs.getInt("title_red", 0);
            titleGreen = prefs.getInt("title_green", 0);
            titleBlue = prefs.getInt("title_blue", 0);
        }
        return Color.rgb(titleRed, titleGreen, titleBlue);
    }

    public void setTitleTextRgb(int newRed, int newGreen, int newBlue) {
        getTitleColorRgb();
        if (titleRed != newRed || titleGreen != newGreen || titleBlue != newBlue) {
            titleRed = newRed;
            titleGreen = newGreen;
            titleBlue = newBlue;
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("title_red", newRed);
            editor.putInt("title_green", newGreen);
            editor.putInt("title_blue", newBlue);
            editor.commit();
        }
    }

    @Override
    public void setTitleColorRgb(int rgbVal) {
        setTitleTextRgb(Color.red(rgbVal), Color.green(rgbVal), Color.blue(rgbVal));
    }

    @Override
    public int getRefreshColorRgb() {
        // Same lazy load, using the refresh keys.
        if (refreshRed == 0 && refreshGreen == 0 && refreshBlue == 0) {
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            refreshRed = prefs.getInt("refresh_red", 0);
            refreshGreen = prefs.getInt("refresh_green", 0);
            refreshBlue = prefs.getInt("refresh_blue", 0);
        }
        return Color.rgb(refreshRed, refreshGreen, refreshBlue);
    }

    public void setRefreshTextRgb(int newRed, int newGreen, int newBlue) {
        getRefreshColorRgb();
        if (refreshRed != newRed || refreshGreen != newGreen || refreshBlue != newBlue) {
            refreshRed = newRed;
            refreshGreen = newGreen;
            refreshBlue = newBlue;
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("refresh_red", newRed);
            editor.putInt("refresh_green", newGreen);
            editor.putInt("refresh_blue", newBlue);
            editor.commit();
        }
    }

    @Override
    public void setRefreshColorRgb(int rgbVal) {
        // As with the other packed-int setters, the alpha byte of rgbVal is not stored.
        setRefreshTextRgb(Color.red(rgbVal), Color.green(rgbVal), Color.blue(rgbVal));
    }
}
