/*
 * Caches venue styles in a static map keyed by venue id and fetches missing ones through
 * TFNetwork, handing results to callers through a callback posted with TaskExecutor. It also keeps
 * the app id in memory and in default shared preferences. It picks the current style from the
 * context id in VPAppDelegate and falls back to that class's default style when there is no id.
 */
package com.velvatro.android.style;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.normelia.maine.tfrepo.util.TaskExecutor;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.network.TFNetwork;

import java.util.HashMap;
import java.util.Map;

public class StyleCache {

    /**
     * Shared by every caller; getStyleMap exposes this same map, so edits made through it change
     * the cache.
     */
    private static Map<String, VenueConfig> styleMap = new HashMap<>();
    private static String appId = null;

    /**
     * Null and unchanged ids are ignored, so only a new non-null id is stored and persisted.
     */
    public static void setAppId(String newId) {
        if (newId != null && !newId.equals(appId)) {
            appId = newId;
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("main_app_id_key", appId);
            editor.commit();
        }
    }

    public static String getAppId() {
        // When nothing is stored this stays null, and preferences are read again on the next call.
        if (appId == null) {
            Context context = VPAppDelegate.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            appId = prefs.getString("main_app_id_key", null);
        }
        return appId;
    }

    public static Map<String, VenueConfig> getStyleMap() {
        return styleMap;
    }

    public static void putStyle(VenueConfig venueConfig, String id) {
        // A later put for the same id replaces the earlier style.
        styleMap.put(id, venueConfig);
    }

    public static VenueConfig getStyle(String id) {
        return loadStyle(id, null);
    }

    public static abstract class StyleCallback {
        public abstract void onLoaded(VenueConfig venueStyle);
    }

    // Returns the cached style right away; otherwise fetches it and reports it through the callback.
    public static VenueConfig loadStyle(String id, final StyleCallback callback) {
        // Stays null on a cache miss, so the caller gets null now and receives the style only
        // through the callback.
        VenueConfig venueConfig = null;
        if (id == null) {
            if (callback != null) {
                callback.onLoaded(null);
            }
        } else {
            venueConfig = styleMap.get(id);
            if (venueConfig == null) {
                TFNetwork network = TFNetwork.getInstance();
                // Each miss starts its own fetch, since nothing records a fetch in progress.
                network.fetchStyle(id, new TFNetwork.StyleListener() {
                    @Override
                    public void onStyleLoaded(final VenueConfig venueStyle) {
                        // Cached under the id the fetched style reports, which is what later
                        // lookups must match.
                        putStyle(venueStyle, venueStyle.getId());
                        TaskExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onLoaded(venueStyle);
                                }
                            }
                        });
                    }
                    @Override
                    public void onStyleFailed() {
                        // On failure the callback is never called, so a caller waiting on it
                        // receives no result.
                        Crashlytics.logException(new Exception("Fail to get new venuw style"));
                    }
                });
            } else {
                if (callback != null) {
                    callback.onLoaded(venueConfig);
                }
            }
        }
        return venueConfig;
    }

    public static VenueConfig getCurrentStyle() {
        // With no context id this never fetches and returns defaultVenueStyle. With an id it can
        // return null while a fetch runs.
        String venueId = VPAppDelegate.getContextId();
        VenueConfig style = null;
        if (venueId != null) {
            style = getStyle(venueId);
        } else {
            style = VPAppDelegate.defaultVenueStyle;
        }
        return style;
    }

    public static int getVideoQuality() {
        return 0;
    }

    public static int getVideoDurationLimit() {
        return 0;
    }

    public static int getVideoSizeLimit() {
        return 0;
    }
}
