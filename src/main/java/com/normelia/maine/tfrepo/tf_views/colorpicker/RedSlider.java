/*
 * Red channel slider: its position, 0 to 255, is the red value, while green and blue come from the
 * color held by ColorSlider.
 */
package com.normelia.maine.tfrepo.tf_views.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Color;

public class RedSlider extends ColorSlider {

    public RedSlider( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    /**
     * The track varies red only; for current color (10, 20, 30) it runs from (0, 20, 30) to (255,
     * 20, 30).
     */
    @Override protected void updateIndicatorPosition() {
        int green =	Color.green( getCurrentColor() );
        int blue =	Color.blue( getCurrentColor() );
        
        int colors[] = {
            Color.rgb( 0, green, blue ),
            Color.rgb( 255, green, blue )
        };
        
        gradientBackground.setColors( colors );
        
        invalidate();
    }

    /**
     * The indicator shows the opaque color built from the slider's own red and the held green and
     * blue.
     */
    @Override protected void onValueChanged() {
        int green =	Color.green( getCurrentColor() );
        int blue =	Color.blue( getCurrentColor() );
        
        setIndicatorBackgroundColor( Color.rgb( getRed(), green, blue ) );
    }
    
    public int getRed() {
        return (int) getCurrentXValue();
    }
    
    public void setRed( int redValue ) {
        setCurrentXValue( redValue );
    }
    
}
