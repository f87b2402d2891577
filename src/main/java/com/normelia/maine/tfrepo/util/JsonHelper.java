/*
 * Reads values from a JSONObject with fallbacks instead of exceptions, and writes values, logging
 * any JSONException through Logger. Colours pass through getColor, which accepts both the numbers
 * and the strings that FontStyle and ColorUtil produce.
 */
package com.normelia.maine.tfrepo.util;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient JSON reads and writes: a missing or malformed value gives the default, a write never throws.
 */
public class JsonHelper {

    /**
     * The string under key; the default when the key is missing or holds JSON null.
     */
    public static String getString(JSONObject json, String key, String defaultValue) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return defaultValue;
        }
        return json.optString(key, defaultValue);
    }

    /**
     * A colour written as a string (as ColorUtil.toArgbString writes it) or as a number.
     */
    public static int getColor(JSONObject json, String key, int defaultColor) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return defaultColor;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            // A numeric colour is taken as the packed ARGB int itself; for example, -16777216 is
            // opaque black.
            return ((Number) value).intValue();
        }
        return parseColor(value.toString(), defaultColor);
    }

    /**
     * Parses "#RRGGBB", "#AARRGGBB" (the "#" may be left out) or a colour name; the default when
     * the text is missing or not a colour.
     */
    public static int parseColor(String text, int defaultColor) {
        if (text == null) {
            return defaultColor;
        }
        String colorText = text.trim();
        // Bare hex of six or eight digits gains the "#" that Color.parseColor needs, so "ff0000"
        // becomes "#ff0000"; names such as "red" pass through unchanged.
        if (colorText.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
            colorText = "#" + colorText;
        }
        try {
            return Color.parseColor(colorText);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        // A missing key, or one that holds no object, gives null.
        return json == null ? null : json.optJSONObject(key);
    }

    /**
     * Puts the value under key; null is written as JSON null. Never throws.
     */
    public static void putValue(JSONObject json, String key, Object value) {
        try {
            // JSONObject.NULL stands in for null so the key is written; put with a Java null would
            // remove the key instead.
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }
}
