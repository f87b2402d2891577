/*
 * Holds a tab bar's colors, its list of tab items, a separate "more" item and a default item
 * style, and converts them to and from JSON. When reading, the default style is updated first, and
 * each item that is then rebuilt starts from its own copy of that style, so later default changes
 * do not reach items that already exist. The data then produces one TabBarItemView per bar item
 * plus one for the more item. Badge values can be changed by index, which updates only the item
 * data.
 */
package com.normelia.maine.tfrepo.tf_views.tabbar;

import android.content.Context;
import android.graphics.Color;

import com.normelia.maine.tfrepo.image.PicassoImageLoader;
import com.normelia.maine.tfrepo.util.ColorUtil;
import com.normelia.maine.tfrepo.util.JsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data model for a tab bar.
 */
public class TabBarData
{
    public int backgroundColor = Color.WHITE;
    public int accentColor = Color.LTGRAY;

    public ArrayList<TabItemData> barItems = new ArrayList<>();
    public TabItemData moreItem = new TabItemData();

    public boolean enforceMaxItems = true;

    private TabItemStyle defaultItemStyle = new TabItemStyle();


    public TabBarData() { }


    public TabBarData(JSONObject json)
    {
        // Uses reset mode, so every key missing from the JSON gets its default; a null JSON leaves
        // the field initializers in place.
        updateFromJson(json, true);
    }


    /**
     * With reset true every field is reassigned, and missing keys fall back to defaults; with
     * reset false only keys present in the JSON change. Null JSON changes nothing.
     */
    public void updateFromJson(JSONObject json, boolean reset)
    {
        if (json != null)
        {
            if (reset || json.has("background_color")) { backgroundColor = JsonHelper.getColor(json, "background_color", Color.WHITE); }
            if (reset || json.has("accent_color")) { accentColor = JsonHelper.getColor(json, "accent_color", Color.LTGRAY); }
            if (reset || json.has("enforce_max_items")) { enforceMaxItems = json.optBoolean("enforce_max_items", true); }

            // Must run before the items are built, because each new item copies defaultItemStyle
            // at construction. Items not rebuilt in this call keep their old copy. When the key is
            // absent, a null JSON reaches the style, which then stays unchanged even in reset
            // mode.
            defaultItemStyle.updateFromJson(json.optJSONObject("default_item_style"), reset);

            // In reset mode with no "more_item" key, the item is built from null and gets field
            // defaults plus a copy of the default style.
            if (reset || json.has("more_item")) { moreItem = new TabItemData(json.optJSONObject("more_item"), defaultItemStyle); }

            if (reset || json.has("bar_items"))
            {
                JSONArray jsonBarItems = json.optJSONArray("bar_items");
                // A missing key in reset mode, or a value that is not an array, gives an empty
                // list; a non-object array entry becomes an item built from null.
                if (jsonBarItems != null)
                {
                    barItems = new ArrayList<>(jsonBarItems.length());

                    for (int i = 0; i < jsonBarItems.length(); i++)
                    {
                        barItems.add(new TabItemData(jsonBarItems.optJSONObject(i), defaultItemStyle));
                    }
                }
                else { barItems = new ArrayList<>(); }
            }
        }
    }


    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        JsonHelper.putValue(json, "background_color", ColorUtil.toArgbString(backgroundColor));
        JsonHelper.putValue(json, "accent_color", ColorUtil.toArgbString(accentColor));
        JsonHelper.putValue(json, "enforce_max_items", enforceMaxItems);

        JsonHelper.putValue(json, "default_item_style", defaultItemStyle.toJson());
        JsonHelper.putValue(json, "more_item", moreItem.toJson());

        JSONArray jsonBarItems = new JSONArray();
        for (TabItemData barItem : barItems) { jsonBarItems.put(barItem.toJson()); }
        JsonHelper.putValue(json, "bar_items", jsonBarItems);

        return json;
    }


    /**
     * Views wrap the same TabItemData objects, in list order, and none is flagged as the more
     * item.
     */
    public ArrayList<TabBarItemView> createBarItemViews(Context context, PicassoImageLoader picasso)
    {
        ArrayList<TabBarItemView> views = new ArrayList<>(barItems.size());
        for (int i = 0; i < barItems.size(); i++) { views.add(new TabBarItemView(context, barItems.get(i), false, picasso)); }

        return views;
    }


    public TabBarItemView createMoreItemView(Context context, PicassoImageLoader picasso)
    {
        return new TabBarItemView(context, moreItem, true, picasso);
    }


    /**
     * Returns false for an out-of-range index, and true only when the stored value actually
     * changed. A view built from that item shows the new badge only after its next refreshViews;
     * calling the view's setBadgeValue with the same value afterwards finds no change.
     */
    public boolean setBadgeValueAt(int index, String value)
    {
        if (index >= 0 && index < barItems.size())
        {
            return barItems.get(index).setBadgeValueIfChanged(value);
        }
        return false;
    }


    @Override
    public String toString()
    {
        String result = "<error>";
        try
        {
            // Pretty-prints with two-space indentation.
            result = toJson().toString(2);
        }
        catch (JSONException err)
        {
            // Falls back to "<error>".
        }
        return result;
    }
}
