/*
 * Toolbar themed from a venue style. setStyle stores the style and applies it at once. applyStyle
 * pushes bar tint, icon tint, accent and title font into TFToolbar, using the default style while
 * none is set.
 */
package com.velvatro.android.views;

import android.content.Context;
import android.util.AttributeSet;

import com.normelia.maine.tfrepo.tf_views.tf_toolbar.TFToolbar;
import com.normelia.maine.tfrepo.util.FontStyle;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.style.VenueConfig;

/**
 * The app's toolbar, coloured by a venue's style (the main style when it has none).
 */
public class VPToolbar extends TFToolbar {

    /**
     * When this is null, applyStyle uses the default style.
     */
    private VenueConfig style = null;

    public VPToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Images are loaded through the app's shared image loader.
        setPicasso(VPAppDelegate.getImageLoader());
    }

    public void setStyle(VenueConfig style) {
        this.style = style;
        applyStyle();
    }

    public void applyStyle() {
        // The default is re-read on every call, so calling applyStyle again picks up a changed
        // default while no style is set.
        VenueConfig config = style != null ? style : VPAppDelegate.defaultVenueStyle;
        setBarTintColor(config.getToolbarTintRgb());
        setTintColor(config.getIconTintRgb());
        setAccentColor(config.getNavBarAccent());
        // A new FontStyle is built from the nav-bar font on each call, with its colour overridden
        // by the title colour.
        FontStyle font = new FontStyle(config.getNavBarFont());
        font.color = config.getTitleColorRgb();
        setTitleFont(font);
    }
}
