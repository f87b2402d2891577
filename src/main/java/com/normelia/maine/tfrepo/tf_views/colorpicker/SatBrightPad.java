/*
 * Two-axis pad for the HSV panel: X is read as saturation and Y as brightness, both combined with
 * a hue set from outside. setHue rebuilds the track gradient and recolors the indicator, and
 * moveIndicator sets both axes at once.
 */
package com.normelia.maine.tfrepo.tf_views.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Color;

public class SatBrightPad extends PointerPad {

    public SatBrightPad( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }
    private float hue;
    
    public void setHue( float newHue ) {
        hue = newHue;
        
        updateIndicatorPosition();
        onValueChanged();
    }
    
    public float getSaturation() {
        return getCurrentXValue();
    }
    
    public float getBrightness() {
        return getCurrentYValue();
    }
    
    public void moveIndicator( float saturation, float brightness ) {
        setCurrentValues( saturation, brightness );
    }

    @Override protected void onValueChanged() {
        setIndicatorBackgroundColor(
                Color.HSVToColor(
                        255,
                        new float[] { hue, getSaturation(), getBrightness() } ) );
    }
    
    /**
     * The gradient covers saturation 0 to 1 at full brightness, which is white to the pure hue;
     * for hue 0 that is white to red.
     */
    private void updateIndicatorPosition() {
        int colors[] = {
            Color.HSVToColor( 255, new float[] { hue, 0.f, 1.f } ),
            Color.HSVToColor( 255, new float[] { hue, 1.f, 1.f } )
        };
        
        gradientBackground.setColors( colors );
    }
}
