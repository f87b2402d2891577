/*
 * Fragment that hosts a ColorPickerView inside a PickerContainer and lets the user drag the picker
 * up and down. newInstance packs the initial color, the alpha flag and the bottom margin into the
 * arguments and keeps the listener in a field, and onCreateView builds the picker from them.
 * Touches on the picker reach onTouch, which turns vertical drags into changes of the container's
 * bottom margin. The container consumes every touch that reaches it, so touches around the picker
 * do not pass to views beneath.
 */
package com.normelia.maine.tfrepo.tf_views.colorpicker;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment containing ColorPickerView
 *
 * The colorpickerview is contained within a custom ViewGroup that positions it at the bottom
 * of the layout
 */
public class ColorPickerFragment extends Fragment implements View.OnTouchListener {
    private PickerContainer			container =				null;
    private ColorPickerView			picker =				null;
    private ColorPickerView.ColorChangeListener	listener =		null;
    private float					touchSlop =				0.f;
    private float					touchStartY =			0.f;
    private boolean					dragging =				false;
    
    public static final ColorPickerFragment newInstance( int initialColor, boolean hasAlpha, int bottomMargin, ColorPickerView.ColorChangeListener delegate ) {
        Bundle args = new Bundle( 1 );
        args.putInt( "initial_color", initialColor );
        args.putInt( "bottom_margin", bottomMargin );
        args.putBoolean( "shows_alpha", hasAlpha );
        
        ColorPickerFragment fragment = new ColorPickerFragment();
        fragment.setArguments( args );
        // The listener is kept on the instance, not in the arguments bundle, because it is an
        // object rather than a bundle value.
        fragment.listener = delegate;
        
        return fragment;
    }
    
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
        final Activity activity = getActivity();
        Bundle arguments = getArguments();
        
        picker = new ColorPickerView( activity );
        // Missing arguments fall back to white, alpha shown and a margin of 0.
        picker.setCurrentColor( arguments.getInt( "initial_color", Color.WHITE ) );
        picker.setOnTouchListener( this );
        picker.setDelegate( listener );
        
        // hideAlphaPicker runs after setCurrentColor, so the alpha of the initial color stays in
        // the picker's current color.
        if ( arguments.getBoolean( "shows_alpha", true ) == false ) {
            picker.hideAlphaPicker();
        }
        
        this.container = new PickerContainer( activity, picker );
        this.container.addView( picker );
        this.container.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch( View view, MotionEvent event ) {
                // eat all touch events
                return true;
            }
        });
        
        this.container.setBottomMargin( arguments.getInt( "bottom_margin", 0 ) );
        
        return this.container;
    }
    
    private void adjustBottomMargin( int dy ) {
        // The margin moves against dy and is clamped to 0 through container height minus picker
        // height. A margin of 100 and a drag down of 30 gives 70; with heights 800 and 300 the
        // margin never exceeds 500.
        int newMargin = Math.max( 0, Math.min( container.getBottomMargin() - dy, container.getHeight() - picker.getHeight() ) );
        
        container.setBottomMargin( newMargin );
    }
    
    public boolean onTouch( View view, MotionEvent event ) {
        switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
            {
                dragging = false;
                touchStartY = event.getY();
            }
            break;
            case MotionEvent.ACTION_MOVE:
            {
                // getY is relative to the picker, which shifts as the margin changes, so dy is
                // measured against the picker's current position.
                float dy = event.getY() - touchStartY;
                
                // touchSlop is never changed from 0, so any nonzero vertical move starts a drag.
                // Once dragging is set, later moves apply without this test.
                if ( dragging || Math.abs( dy ) > Math.abs( touchSlop ) ) {
                    dragging = true;
                    
                    adjustBottomMargin( (int) dy );
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
            break;
            case MotionEvent.ACTION_UP:
            {
                if ( dragging ) {
                    float y = event.getY();
                    
                    // The release point applies one last margin step only if a drag was under way.
                    adjustBottomMargin( (int) (y - touchStartY) );
                }
                
                dragging = false;
            }
            break;
        }
        
        // Returning false leaves the event to the picker's own touch handling, so its click
        // listener still runs.
        return false;
    }

    
}
