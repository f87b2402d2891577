/*
 * Plain text button with a transparent background. Its text colour is taken from the given venue
 * style, or from the app's default style when null is passed.
 */
package com.velvatro.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.style.VenueConfig;

/**
 * A text button in a venue's icon colour (the main style's when it has none).
 */
public class VPButton extends Button {

    public VPButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void applyTheme(VenueConfig config) {
        // A null config falls back to VPAppDelegate.defaultVenueStyle, so that default must be set
        // before applyTheme is called.
        VenueConfig style = config != null ? config : VPAppDelegate.defaultVenueStyle;
        setTextColor(style.getIconTintRgb());
    }
}
