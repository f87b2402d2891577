package com.normelia.maine.tfrepo.tf_views.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import com.normelia.maine.tfrepo.tf_views.TFValueEditText;

/**
 * Edit text holding the value of a single color channel, clamped to 0..255 when set
 */
public class ChannelEditText extends TFValueEditText {

    public ChannelEditText( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }
    
    /**
     * Out-of-range values are clamped, e.g. 300 shows "255" and -5 shows "0".
     */
    public void setColorValue( int value ) {
        setTextSilently( "" + Math.max( 0, Math.min( value, 255 ) ) );
    }
    
    /**
     * Empty or non-numeric text reads as 0. Typed values are clamped to 0..255 as well.
     */
    public int getColorValue() {
        int result = 0;
        
        try {
            result = Integer.parseInt( getText().toString() );
        } catch ( Exception e ) {
            // do nothing
        }
        
        return Math.max( 0, Math.min( result, 255 ) );
    }

}
