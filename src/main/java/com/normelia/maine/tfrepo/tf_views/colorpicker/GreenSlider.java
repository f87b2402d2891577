/*
 * Green channel slider: its position, 0 to 255, is the green value, while red and blue come from
 * the color held by ColorSlider.
 */
package com.normelia.maine.tfrepo.tf_views.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Color;

/**
 * Slider for changing green values of a color
 */
public class GreenSlider extends ColorSlider {

    public GreenSlider( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    /**
     * The track varies green only; for current color (10, 20, 30) it runs from (10, 0, 30) to (10,
     * 255, 30).
     */
    @Override protected void updateIndicatorPosition() {
        int red =	Color.red( getCurrentColor() );
        int blue =	Color.blue( getCurrentColor() );
        
        int colors[] = {
            Color.rgb( red, 0, blue ),
            Color.rgb( red, 255, blue )
        };
        
        gradientBackground.setColors( colors );
        
        invalidate();
    }
    
    /**
     * The indicator shows the opaque color built from the slider's own green and the held red and
     * blue.
     */
    @Override protected void onValueChanged() {
        int red =	Color.red( getCurrentColor() );
        int blue =	Color.blue( getCurrentColor() );
        
        setIndicatorBackgroundColor( Color.rgb( red, getGreen(), blue ) );    
    }
    
    public int getGreen() {
        return (int) getCurrentXValue();
    }
    
    public void setGreen( int greenValue ) {
        setCurrentXValue( greenValue );
    }

}
