/*
 * ViewGroup with one child, the color picker, pinned a set distance above its bottom edge.
 * onMeasure gives the child the full width and lets it choose its height, onLayout places it, and
 * setBottomMargin stores the distance and asks for a new layout.
 */
package com.normelia.maine.tfrepo.tf_views.colorpicker;

import android.content.Context;
import android.view.ViewGroup;

/**
 * ViewGroup that puts the ColorPickerView at the bottom of the layout
 */
public class PickerContainer extends ViewGroup {
    private ColorPickerView	content =		null;
    private int				bottomMargin =	0;
    
    public PickerContainer( Context context, ColorPickerView child ) {
        super( context );
        
        content = child;
    }
    
    @Override protected void onLayout( boolean changed, int l, int t, int r, int b ) {
        if ( content != null ) {
            final int viewWidth = r - l;
            final int childHeight = content.getMeasuredHeight();
            // The child's top is the container height minus margin and child height, never above
            // the top edge. Height 1000, child 400 and margin 100 give 500.
            final int topOffset = Math.max( 0, (b - t) - (bottomMargin + childHeight) );
            
            content.layout( 0, topOffset, content.getMeasuredWidth(), childHeight + topOffset );
        }
    }
    
    @Override protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        int maxWidth = MeasureSpec.getSize( widthMeasureSpec );
        int maxHeight = MeasureSpec.getSize( heightMeasureSpec );
        
        if ( content != null ) {
            maxWidth = MeasureSpec.makeMeasureSpec( maxWidth, MeasureSpec.EXACTLY );
            // An unbounded height lets the picker take its natural height, even if that is taller
            // than the container.
            maxHeight = MeasureSpec.makeMeasureSpec( maxHeight, MeasureSpec.UNSPECIFIED );

            content.measure( maxWidth, maxHeight );
        }
        
        // The container sizes itself from the parent's specs through the default View measuring.
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    }
    
    public void setBottomMargin( int bottomMargin ) {
        this.bottomMargin = bottomMargin;
        
        requestLayout();
    }
    
    public int getBottomMargin() {
        return bottomMargin;
    }

}
