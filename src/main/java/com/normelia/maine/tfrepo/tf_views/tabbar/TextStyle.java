/*
 * A badge text style pairing a font with a background colour, with a copy constructor and JSON
 * load and save.
 */
package com.normelia.maine.tfrepo.tf_views.tabbar;

import android.graphics.Color;

import com.normelia.maine.tfrepo.util.ColorUtil;
import com.normelia.maine.tfrepo.util.FontStyle;
import com.normelia.maine.tfrepo.util.JsonHelper;

import org.json.JSONObject;

public class TextStyle {
    public  FontStyle font = new FontStyle(Color.WHITE);
    public int color = Color.RED;

    public TextStyle() {
    }

    /**
     * A null source keeps the defaults; the font is copied through FontStyle's copy constructor.
     */
    public TextStyle(TextStyle other) { //copy constructor
        if (other != null) {
            font = new FontStyle(other.font);
            color = other.color;
        }
    }
    /**
     * With useDefaults false, the colour changes only when the JSON has a "color" key; with true,
     * red is the fallback.
     */
    public void loadJson(JSONObject json, boolean useDefaults) {
        if (json == null) {
            return;
        }

        JSONObject fontJson = json.optJSONObject("font");
        font.readJson(fontJson, useDefaults);

        if (useDefaults || json.has("color")) {
            color = JsonHelper.getColor(json, "color", Color.RED);
        }
    }
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonHelper.putValue(json, "font", font.toJson());
        // The colour is written as a string through ColorUtil.toArgbString.
        JsonHelper.putValue(json , "color" , ColorUtil.toArgbString(color));
        return json;
    }
}
