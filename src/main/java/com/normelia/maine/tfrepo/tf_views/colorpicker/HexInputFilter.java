/*
 * Input filter for the hex field. An edit is refused when the string that filterText builds from
 * it is longer than 6 characters, or 8 with alpha, or is not unsigned hex.
 */
package com.normelia.maine.tfrepo.tf_views.colorpicker;

import android.text.Spanned;

import com.normelia.maine.tfrepo.util.Logger;
import com.normelia.maine.tfrepo.util.TextFilter;

/**
 * Input filter that only allows hex characters, at most 6 or 8 of them
 * (used for hex edittext box)
 */
public class HexInputFilter extends TextFilter {

    private boolean allowAlpha =	false;
    
    public HexInputFilter( boolean allowAlpha ) {
        this.allowAlpha = allowAlpha;
    }
    
    @Override public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend ) {
        CharSequence result = null;
        
        // An empty source range means characters are only being removed, so the edit is let
        // through. A null result keeps an edit and an empty one drops it.
        if ( end-start != 0 ) {
            Logger.log( "Source", source.toString() );
            Logger.log( "Dest", dest.toString() );
            
            String newString = filterText( source, start, end, dest, dstart, dend );
            int maxLength = allowAlpha ? 8 : 6;

            // Length is checked first, so the parse below never sees more than eight digits.
            if ( newString.length() > maxLength )
                result = "";
            else if ( isValidHex( newString ) == false )
                result = "";
        }
        
        return result;
    }
    
    private boolean isValidHex( String text ) {
        boolean result = false;
        
        try {
            Long.parseLong( text.toString(), 16 );
            
            // parseLong accepts a leading sign, so a sign is refused here; empty or non-hex text
            // throws and leaves false.
            result = !text.startsWith( "+" ) && !text.startsWith( "-" );
        } catch ( Exception e ) {
            
        }
        
        return result;
    }

}
