/*
 * Transparent image button. applyTheme tints its drawable with a venue style's icon colour, or
 * with the default style's when null is passed.
 */
package com.velvatro.android.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.style.VenueConfig;

/**
 * An icon button tinted with a venue's icon colour (the main style's when it has none).
 */
public class VPIconButton extends ImageButton {

    public VPIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void applyTheme(VenueConfig config) {
        VenueConfig style = config != null ? config : VPAppDelegate.defaultVenueStyle;
        // MULTIPLY scales each channel of the icon by the tint. White pixels take the tint colour,
        // and black pixels stay black.
        setColorFilter(style.getIconTintRgb(), PorterDuff.Mode.MULTIPLY);
    }
}
