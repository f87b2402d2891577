/*
 * Groups the visual settings of a tab item: icon tints and fonts for the normal and selected
 * states, plus the badge text style. A copy constructor lets each item start from a shared default
 * without sharing its nested objects. JSON reading follows the same reset rule as the other tab
 * bar data, and toJson writes under the same keys that updateFromJson reads.
 */
package com.normelia.maine.tfrepo.tf_views.tabbar;

import android.graphics.Color;

import com.normelia.maine.tfrepo.util.ColorUtil;
import com.normelia.maine.tfrepo.util.FontStyle;
import com.normelia.maine.tfrepo.util.JsonHelper;

import org.json.JSONObject;

/**
 * Tab item style data as read and written to json.
 */
public class TabItemStyle
{
    public int iconTintColor = Color.GRAY;
    public int selectionIconTintColor = Color.BLACK;
    public FontStyle font = new FontStyle(Color.GRAY);
    public FontStyle selectionFont = new FontStyle(Color.BLACK);
    public TextStyle badgeStyle = new TextStyle();


    public TabItemStyle() { }

    /**
     * Builds new FontStyle and TextStyle objects from the other style instead of sharing its
     * instances, so editing one copy leaves the source unchanged. A null source keeps the field
     * defaults.
     */
    public TabItemStyle(TabItemStyle otherStyle)
    {
        if (otherStyle != null)
        {
            iconTintColor = otherStyle.iconTintColor;
            selectionIconTintColor = otherStyle.selectionIconTintColor;
            font = new FontStyle(otherStyle.font);
            selectionFont = new FontStyle(otherStyle.selectionFont);
            badgeStyle = new TextStyle(otherStyle.badgeStyle);
        }
    }


    public void updateFromJson(JSONObject json, boolean reset)
    {
        if (json != null)
        {
            // In reset mode a missing key restores gray for normal and black for selected.
            if (reset || json.has("icon_tint_color")) { iconTintColor = JsonHelper.getColor(json, "icon_tint_color", Color.GRAY); }
            if (reset || json.has("selection_icon_tint_color")) { selectionIconTintColor = JsonHelper.getColor(json, "selection_icon_tint_color", Color.BLACK); }
            // Nested styles receive the same reset flag, and an absent key passes null to them.
            font.readJson(json.optJSONObject("font"), reset);
            selectionFont.readJson(json.optJSONObject("selection_font"), reset);
            badgeStyle.loadJson(json.optJSONObject("badge_style"), reset);
        }
    }


    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        JsonHelper.putValue(json, "icon_tint_color", ColorUtil.toArgbString(iconTintColor));
        JsonHelper.putValue(json, "selection_icon_tint_color", ColorUtil.toArgbString(selectionIconTintColor));
        JsonHelper.putValue(json, "font", font.toJson());
        JsonHelper.putValue(json, "selection_font", selectionFont.toJson());
        JsonHelper.putValue(json, "badge_style", badgeStyle.toJson());

        return json;
    }
}
