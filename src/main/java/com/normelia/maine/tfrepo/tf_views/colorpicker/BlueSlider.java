/*
 * Blue channel slider: its position, 0 to 255, is the blue value, while red and green come from
 * the color held by ColorSlider.
 */
package com.normelia.maine.tfrepo.tf_views.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Color;

/**
 * Slider for changing the blue value of a color
 */
public class BlueSlider extends ColorSlider {

    public BlueSlider( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    /**
     * The track varies blue only; for current color (10, 20, 30) it runs from (10, 20, 0) to (10,
     * 20, 255).
     */
    @Override protected void updateIndicatorPosition() {
        int red =	Color.red( getCurrentColor() );
        int green =	Color.green( getCurrentColor() );
        
        int colors[] = {
            Color.rgb( red, green, 0 ),
            Color.rgb( red, green, 255 )
        };
        
        gradientBackground.setColors( colors );
        
        invalidate();
    }
    
    /**
     * The indicator shows the opaque color built from the slider's own blue and the held red and
     * green.
     */
    @Override protected void onValueChanged() {
        setIndicatorBackgroundColor( Color.rgb(
                        Color.red( getCurrentColor() ),
                        Color.green( getCurrentColor() ),
                        getBlue() ) );
    }
    
    public int getBlue() {
        return (int) getCurrentXValue();
    }
    
    public void setBlue( int blueValue ) {
        setCurrentXValue( blueValue );
    }

}
