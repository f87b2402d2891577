/*
 * Base for the red, green and blue sliders, with a position range of 0 to 255. It keeps the full
 * color; setCurrentColor stores it, then calls the subclass's updateIndicatorPosition to rebuild
 * the track gradient and onValueChanged to recolor the indicator.
 */
package com.normelia.maine.tfrepo.tf_views.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
/**
 * Abstract slider class
 */
public abstract class ColorSlider extends PointerPad {

    public ColorSlider( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }
    private int	currentColor;
    
    public void setCurrentColor( int newColor ) {        
        this.currentColor = newColor;

        updateIndicatorPosition();
        onValueChanged();        
    }
    
    public int getCurrentColor() {
        return currentColor;
    }
    
    @Override protected float getMaxXValue() {
        return 255.f;
    }
    
    protected abstract void updateIndicatorPosition();

}
