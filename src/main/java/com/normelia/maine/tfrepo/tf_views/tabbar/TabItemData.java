/*
 * Plain data for one tab: title, action, icon URLs, an optional badge value and a style of its
 * own. The constructor copies a default style and overlays only the style keys the item specifies.
 * Then toJson writes all fields back, with the style under "item_style". Badge updates report
 * whether the value changed, so callers can skip redundant view updates.
 */
package com.normelia.maine.tfrepo.tf_views.tabbar;

import com.normelia.maine.tfrepo.util.JsonHelper;

import org.json.JSONObject;

/**
 * Tab item data as read and written to json.
 */
public class TabItemData
{
    public String title = "";
    public String action = "";

    public boolean showsSelected = true;
    public String iconUrl = "";
    public String selectionIconUrl = "";

    private String badgeValue = null;

    private TabItemStyle style = new TabItemStyle();


    public TabItemData() { }

    /**
     * The style is copied first, fields are reset from the JSON, and then "item_style" is applied
     * in non-reset mode, so keys it omits keep the default style's values. With null JSON the item
     * keeps its initial field values and a plain copy of the style.
     */
    public TabItemData(JSONObject json, TabItemStyle defaultStyle)
    {
        style = new TabItemStyle(defaultStyle);
        updateFromJson(json, true);
        if (json != null) { updateStyleFromJson(json.optJSONObject("item_style")); }
    }


    public void updateFromJson(JSONObject json, boolean reset)
    {
        if (json != null)
        {
            if (reset || json.has("action")) { action = JsonHelper.getString(json, "action", ""); }
            if (reset || json.has("title")) { title = JsonHelper.getString(json, "title", ""); }
            if (reset || json.has("icon_url")) { iconUrl = JsonHelper.getString(json, "icon_url", ""); }
            if (reset || json.has("selection_icon_url")) { selectionIconUrl = JsonHelper.getString(json, "selection_icon_url", ""); }
            if (reset || json.has("shows_selected")) { showsSelected = json.optBoolean("shows_selected", true); }
            // Defaults to null, so an item without "badge_value" has no badge.
            if (reset || json.has("badge_value")) { badgeValue = JsonHelper.getString(json, "badge_value", null); }
        }
    }


    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        JsonHelper.putValue(json, "action", action);
        JsonHelper.putValue(json, "title", title);
        JsonHelper.putValue(json, "selection_icon_url", selectionIconUrl);
        JsonHelper.putValue(json, "icon_url", iconUrl);
        JsonHelper.putValue(json, "shows_selected", showsSelected);
        JsonHelper.putValue(json, "badge_value", badgeValue);

        JsonHelper.putValue(json, "item_style", style.toJson());

        return json;
    }


    public boolean setBadgeValueIfChanged(String value)
    {
        // The comparison handles null on either side. null to "3" is a change, "3" to "3" is not,
        // and "3" to null is a change.
        boolean changed = (badgeValue == null) ? (value != null) : !badgeValue.equals(value);
        if (changed) { badgeValue = value; }
        return changed;
    }


    public String getBadgeValue() { return badgeValue; }


    public TabItemStyle getStyle() { return style; }


    /**
     * Non-reset mode changes only keys present; null JSON changes nothing.
     */
    public void updateStyleFromJson(JSONObject json)
    {
        style.updateFromJson(json, false);
    }
}
