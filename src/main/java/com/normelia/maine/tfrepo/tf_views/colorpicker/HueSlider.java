/*
 * Slider whose X position, 0 to 360, is a hue in degrees, the range Color.HSVToColor takes for
 * hue.
 */
package com.normelia.maine.tfrepo.tf_views.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Color;

/**
 * Slider for choosing hue values on a color wheel
 */
public class HueSlider extends PointerPad {

    public HueSlider( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public float getHue() {
        return getCurrentXValue();
    }
    
    public void setHue( float hue ) {
        setCurrentXValue( hue );
    }

    @Override protected float getMaxXValue() {
        return 360.f;
    }

    @Override
    protected void onValueChanged() {
        // The indicator shows the hue at full saturation and value, opaque; hue 120 gives pure
        // green.
        setIndicatorBackgroundColor( Color.HSVToColor( 255, new float[] { getHue(), 1.f, 1.f } ) );
    }

}
