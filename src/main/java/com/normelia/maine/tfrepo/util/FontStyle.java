/*
 * Holds a mutable colour, size and font family name, with the defaults black, 17 and none; a style
 * can be built empty, from values, as a copy of another style or from JSON. toJson writes the
 * colour as the "#AARRGGBB" string that readJson reads back through JsonHelper, so a style
 * survives a round trip through JSON. applyTo pushes a style onto a TextView.
 */
package com.normelia.maine.tfrepo.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * A text style: colour, size in sp and typeface name, as read from and written to JSON.
 */
public class FontStyle {

    private static final int DEFAULT_COLOR = Color.BLACK;
    private static final float DEFAULT_SIZE = 17f;

    public int color = DEFAULT_COLOR;
    public float size = DEFAULT_SIZE;
    public String name = null;

    public FontStyle() {
    }

    public FontStyle(int color) {
        this.color = color;
    }

    public FontStyle(int color, float size) {
        this.color = color;
        this.size = size;
    }

    /**
     * A null source leaves the defaults in place.
     */
    public FontStyle(FontStyle other) {
        if (other != null) {
            color = other.color;
            size = other.size;
            name = other.name;
        }
    }

    public FontStyle(JSONObject json) {
        readJson(json, true);
    }

    /**
     * With reset, keys missing from the JSON go back to their defaults; otherwise only the keys
     * present change. A null JSON changes nothing.
     */
    public void readJson(JSONObject json, boolean reset) {
        if (json == null) {
            return;
        }
        // Example: with reset false and JSON {"size": 20}, only size becomes 20, and colour and
        // name keep their current values.
        if (reset || json.has("color")) {
            color = JsonHelper.getColor(json, "color", DEFAULT_COLOR);
        }
        if (reset || json.has("size")) {
            // optDouble falls back to 17 when the value is missing or is not a number.
            size = (float) json.optDouble("size", DEFAULT_SIZE);
        }
        if (reset || json.has("name")) {
            name = JsonHelper.getString(json, "name", null);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonHelper.putValue(json, "color", ColorUtil.toArgbString(color));
        JsonHelper.putValue(json, "size", (double) size);
        JsonHelper.putValue(json, "name", name);
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * Applies colour, size (sp) and typeface to the view; a null style changes nothing.
     */
    public static void applyTo(FontStyle style, TextView textView) {
        if (style == null || textView == null) {
            return;
        }
        textView.setTextColor(style.color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.size);
        // A null or empty name keeps the view's current typeface instead of replacing it.
        if (style.name != null && style.name.length() > 0) {
            textView.setTypeface(Typeface.create(style.name, Typeface.NORMAL));
        }
    }
}
