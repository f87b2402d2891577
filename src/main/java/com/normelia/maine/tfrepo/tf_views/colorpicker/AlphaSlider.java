/*
 * Slider whose X position, 0 to 255, is an alpha value for a color kept in a field.
 * setCurrentColor stores the color, repaints the track as a gradient from that color fully
 * transparent to fully opaque, then recolors the indicator with the chosen alpha. getAlphaValue
 * and setAlphaValue map the slider position to and from that alpha value.
 */
package com.normelia.maine.tfrepo.tf_views.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Color;

/**
 * Alpha Slider Class
 *
 * custom view for choosing alpha values of a color
 */
public class AlphaSlider extends PointerPad {

    public AlphaSlider( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }
    private int	color;
    
    
    public void setCurrentColor( int color ) {
        this.color = color;
        
        updateIndicatorPosition();
        onValueChanged();
    }
    
    private void updateIndicatorPosition() {
        int red =	Color.red( color );
        int blue =	Color.blue( color );
        int green =	Color.green( color );
        
        int colors[] = {
            Color.argb( 0, red, green, blue ),
            Color.argb( 255, red, green, blue )
        };
        
        // For color (10, 20, 30) the track runs from (0, 10, 20, 30) to (255, 10, 20, 30) in ARGB
        // order, whatever alpha the stored color has.
        gradientBackground.setColors( colors );
        
        invalidate();
    }
    
    @Override protected void onValueChanged() {
        int red =	Color.red( color );
        int blue =	Color.blue( color );
        int green =	Color.green( color );
        
        setIndicatorBackgroundColor( Color.argb( getAlphaValue(), red, green, blue ) );
    }

    @Override protected float getMaxXValue() {
        return 255.f;
    }
    
    /**
     * The position is a float and the cast truncates, so 127.9 reads as 127.
     */
    public int getAlphaValue() {
        return (int) getCurrentXValue();
    }
    
    public void setAlphaValue( int alphaValue ) {
        setCurrentXValue( alphaValue );
    }

}
