/*
 * Text field for a color in hex, as RRGGBB, or as RRGGBBAA with alpha last. setShowsAlpha picks
 * the format and installs the hex filter together with an upper-case filter. setCurrentColor
 * writes the formatted color, and getCurrentColor parses the text back into an ARGB int.
 */
package com.normelia.maine.tfrepo.tf_views.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Color;
import android.text.InputFilter;

import com.normelia.maine.tfrepo.tf_views.TFValueEditText;

/**
 * Implements EditText to handle setting and getting HEX values for RGB and alpha values
 */
public class HexEditText extends TFValueEditText {

    public HexEditText( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }
    private boolean showsAlpha;
    
    private void applyFilters() {
        InputFilter filters[] = { new HexInputFilter( showsAlpha ), new InputFilter.AllCaps() };
        
        setFilters( filters );
    }
    
    private String formatHex( int color ) {
        String hex;
        
        if ( showsAlpha )
            hex = String.format( "%02X%02X%02X%02X", Color.red( color ), Color.green( color ), Color.blue( color ), Color.alpha( color ) );
        else
            hex = String.format( "%02X%02X%02X", Color.red( color ), Color.green( color ), Color.blue( color ) );
        
        return hex;
    }
    
    public int getCurrentColor() {
        int value = 0;
        
        try {
            String text = getText().toString();
            // The text is parsed as a long because eight digits can exceed int range, and the cast
            // keeps the low 32 bits. FF000080 gives 0xFF000080; the swap below makes it 0x00FF0000
            // OR 0x80000000, which is 0x80FF0000.
            value = (int) Long.parseLong( text, 16 );
            
            // the text holds alpha last (RRGGBBAA), the color int holds it first
            if ( showsAlpha && text.length() == 8 )
                value = (value >>> 8) | (value << 24);
        } catch ( Exception e ) {
            
        }
        
        // Empty or unparsable text leaves 0.
        return value;
    }
    
    public void setCurrentColor( int value ) {
        String hexString = formatHex( value );
        
        setTextSilently( hexString );
    }
    
    public void setShowsAlpha( boolean show ) {
        showsAlpha = show;
        
        // The filters are rebuilt because the length limit depends on the flag.
        applyFilters();
    }

}
