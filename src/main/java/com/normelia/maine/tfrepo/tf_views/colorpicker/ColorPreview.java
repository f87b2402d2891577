/*
 * Plain view whose background is a GradientDrawable filled with one color; setCurrentColor sets
 * that fill and redraws.
 */
package com.normelia.maine.tfrepo.tf_views.colorpicker;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * View for displaying a solid color using a GradientDrawable
 */
public class ColorPreview extends View {
    private GradientDrawable	swatch;
    private int					color;
    
    public ColorPreview( Context context, AttributeSet attrs ) {
        super( context, attrs );
        swatch = new GradientDrawable();
        setBackground( swatch );
    }
    
    public void setCurrentColor( int color ) {
        this.color = color;
        // The fill goes onto the drawable that the constructor installed as the background, so the
        // whole view shows the color.
        swatch.setColor( color );
        invalidate();
    }

}
