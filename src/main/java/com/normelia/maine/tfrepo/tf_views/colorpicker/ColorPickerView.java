/*
 * Color picker with two panels in a ViewFlipper: an HSV panel with hue slider,
 * saturation/brightness pad and alpha slider, and an RGB panel with a hex field, channel sliders
 * and channel text fields. currentColor is the single stored color. Each edit handler reads its
 * panel's controls, mirrors the result into the sibling controls on that panel, and then calls
 * applyColor, which stores the color, updates the preview and marks it pending for the delegate.
 * Pending colors reach the delegate on a Handler loop that ticks every 500 ms. The done button
 * flushes any pending color and then reports the pick. setCurrentColor, onMeasure and panel
 * switches push currentColor back into the visible controls.
 */
package com.normelia.maine.tfrepo.tf_views.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.normelia.maine.tfrepo.Resources2;
import com.normelia.maine.tfrepo.tf_views.TFTextButton;
import com.normelia.maine.tfrepo.tf_views.TFValueEditText;

/**
 * Class that implements the color picker UI
 */
public class ColorPickerView extends LinearLayout implements View.OnClickListener {

    /**
     * Delegate used to notify listener of color updates
     */
    public static abstract class ColorChangeListener {
        /**
         * Called from onClick when the done button is tapped, after any pending color has been
         * delivered.
         */
        public abstract void onColorPicked( ColorPickerView view );
        /**
         * Called by notifyListener with currentColor, either on a notify tick or when done is
         * tapped.
         */
        public abstract void onColorChanged( ColorPickerView view, int newColor );
    }
    
    /**
     * An ARGB int; every refresh of the controls reads from it.
     */
    private int						currentColor =		Color.WHITE;
    private boolean					showsAlpha =		true;
    /**
     * Set by applyColor; cleared only when notifyListener actually reaches a delegate.
     */
    private boolean					listenerPending =	false;
    private ColorChangeListener		delegate =			null;
    private Handler					handler =			null;
    private Runnable				notifyRunnable =	null;
    /**
     * Milliseconds between ticks of the notify loop, so onColorChanged fires at most once per tick
     * while the user drags.
     */
    private final long				longPressDelay =	500;
    /**
     * True while the notify loop is scheduled; it stops applyColor from posting a second copy of
     * the runnable.
     */
    private boolean					delayPending =		false;
    private TFTextButton			doneButton =		null;
    private TFTextButton			typeButton =		null;
    private ColorPreview			preview =			null;
    private ViewFlipper				panelFlipper =		null;
    private LinearLayout			hsvContainer =		null;
    private HueSlider				huePicker =			null;
    private SatBrightPad			satBrightPicker =	null;
    /**
     * alphaPicker sits on the HSV panel and alphaSlider on the RGB panel. Both, and alphaEditText,
     * are null after hideAlphaPicker, so every use is guarded by showsAlpha.
     */
    private AlphaSlider				alphaPicker =		null;
    private LinearLayout			rgbContainer =		null;
    private HexEditText				hexEditText =		null;
    private RedSlider				redSlider =			null;
    private GreenSlider				greenSlider =		null;
    private BlueSlider				blueSlider =		null;
    private AlphaSlider				alphaSlider =		null;
    private ChannelEditText			redEditText =		null;
    private ChannelEditText			greenEditText =		null;
    private ChannelEditText			blueEditText =		null;
    private ChannelEditText			alphaEditText =		null;
    private LinearLayout			alphaContainer =	null;

    public ColorPickerView( Context context ) {
        super( context );
        
        init( context );
    }

    private void init( Context context ) {
        setOrientation( LinearLayout.VERTICAL );
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate( Resources2.Layout.tf_color_picker, this, true );
        
        doneButton = (TFTextButton) findViewById( Resources2.Id.colorDoneButton );
        preview = (ColorPreview) findViewById( Resources2.Id.colorPreview );
        typeButton = (TFTextButton) findViewById( Resources2.Id.colorTypeButton );
        panelFlipper = (ViewFlipper) findViewById( Resources2.Id.panelViewFlipper );
        hsvContainer = (LinearLayout) findViewById( Resources2.Id.hsvContainer );
        huePicker = (HueSlider) findViewById( Resources2.Id.huePicker );
        satBrightPicker =(SatBrightPad) findViewById( Resources2.Id.satBrightPicker );
        alphaPicker = (AlphaSlider) findViewById( Resources2.Id.alphaPicker );
        rgbContainer = (LinearLayout) findViewById( Resources2.Id.rgbContainer );
        hexEditText = (HexEditText) findViewById( Resources2.Id.hexEditText );
        redSlider = (RedSlider) findViewById( Resources2.Id.redSlider );
        greenSlider = (GreenSlider) findViewById( Resources2.Id.greenSlider );
        blueSlider = (BlueSlider) findViewById( Resources2.Id.blueSlider );
        alphaSlider = (AlphaSlider) findViewById( Resources2.Id.alphaSlider );
        redEditText = (ChannelEditText) findViewById( Resources2.Id.redEditText );
        greenEditText = (ChannelEditText) findViewById( Resources2.Id.greenEditText );
        blueEditText = (ChannelEditText) findViewById( Resources2.Id.blueEditText );
        alphaEditText = (ChannelEditText) findViewById( Resources2.Id.alphaEditText );
        alphaContainer = (LinearLayout) findViewById( Resources2.Id.alphaContainer );
        // showsAlpha is still true here, so the hex field starts out accepting eight digits.
        hexEditText.setShowsAlpha( showsAlpha );
        
        
        // set initial background color
        setBackgroundColor( Color.WHITE );
        
        // Together with the click listener below, this lets a tap on the view itself take focus
        // away from the text fields.
        setFocusable( true );
        setFocusableInTouchMode( true );
        
        setOnClickListener( new View.OnClickListener() {
            public void onClick( View view ) {
                // make sure the view has focus for touch events
                requestFocus();
            }
        });

        // attach done button
        doneButton.setOnClickListener( this );
        
        // listener to switch between hsv and rgb panel
        typeButton.setOnClickListener( new View.OnClickListener() {
            public void onClick( View view ) {
                if ( isRgbShowing() ) {
                    showHsvPanel();
                } else {
                    showRgbPanel();
                }
            }
        });
        
        // attach listener for hsv slider changes
        huePicker.setValueHandler( new PointerPad.OnValueChangedListener() {
            public void onValueChanged( PointerPad pad ) {
                onHueChanged();
            }
        });
        
        satBrightPicker.setValueHandler( new PointerPad.OnValueChangedListener() {
            public void onValueChanged( PointerPad pad ) {
                onSatBrightChanged();
            }
        });
        
        alphaPicker.setValueHandler( new PointerPad.OnValueChangedListener() {
            public void onValueChanged( PointerPad pad ) {
                // An alpha change rebuilds the color from the current HSV controls plus the new
                // alpha, without touching the other HSV controls.
                applyColor( Color.HSVToColor(
                                alphaPicker.getAlphaValue(),
                                getHSVValues() ) );
            }
        });
        
        /*
         * attach listener for hex changed events
         */
        hexEditText.setValueDidChangeHandler( new TFValueEditText.ValueChangeHandler() {
            public void onValueChanged( TFValueEditText view ) {
                onHexChanged();                
            }
        });
        
        /*
         * attach listeners for rgb slider changes
         */
        PointerPad.OnValueChangedListener sliderChangedListener = new PointerPad.OnValueChangedListener() {
            public void onValueChanged( PointerPad pad ) {
                // Focus is pulled off the text fields before the slider values are copied into
                // them.
                requestFocus();
                onSliderChanged( pad );
            }
        };

        redSlider.setValueHandler( sliderChangedListener );
        greenSlider.setValueHandler( sliderChangedListener );
        blueSlider.setValueHandler( sliderChangedListener );
        alphaSlider.setValueHandler( sliderChangedListener );

        /*
         * attach listeners for rgb textbox changes
         */
        TFValueEditText.ValueChangeHandler editTextChangeListener = new TFValueEditText.ValueChangeHandler() {
            public void onValueChanged( TFValueEditText view ) {
                onEditTextChanged( view );
            }
        };

        redEditText.setValueDidChangeHandler( editTextChangeListener );
        greenEditText.setValueDidChangeHandler( editTextChangeListener );
        blueEditText.setValueDidChangeHandler( editTextChangeListener );
        alphaEditText.setValueDidChangeHandler( editTextChangeListener );
        
        // The no-argument Handler binds to the Looper of the thread that builds the view, and the
        // notify runnable runs there.
        handler = new Handler();
    }
    
    /**
     * This runs on every measure pass, so the visible panel's controls are rewritten from
     * currentColor each time.
     */
    @Override protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        
        /*
         * refresh the views of the visible panel
         */
        if ( isRgbShowing() ) {
            updateHexView();
            updateRgbViews();
        } else {
            updateHsvViews();
        }
    }
    
    /**
     * Storing a color here does not mark it pending, so the delegate is not told. Only the visible
     * panel is refreshed; the other one is refreshed by showRgbPanel or showHsvPanel when it is
     * shown.
     */
    public void setCurrentColor( int newColor ) {
        currentColor = newColor;

        preview.setCurrentColor( currentColor );

        if ( isRgbShowing() ) {
            updateHexView();
            updateRgbViews();
        } else {
            updateHsvViews();
        }
    }
    
    /**
     * This removes the alpha views from both panels and drops their references. Because init fills
     * those fields, this must be called after construction.
     */
    public void hideAlphaPicker() {
        showsAlpha = false;
        hsvContainer.removeView( alphaPicker );
        alphaPicker = null;
        
        rgbContainer.removeView( alphaContainer );
        alphaSlider = null;
        alphaEditText = null;
        
        hexEditText.setShowsAlpha( false );
    }
    
    /**
     * The first change starts the notify loop; later changes only overwrite currentColor and stay
     * pending. For example, three slider moves inside one 500 ms tick yield a single
     * onColorChanged carrying the last color.
     */
    private void applyColor( int newColor ) {
        currentColor = newColor;
        listenerPending = true;
        preview.setCurrentColor( currentColor );
        
        if ( !delayPending )
            scheduleNotify();
    }
    
    private void updateHsvViews() {
        float hsvValues[] = new float[3];
        
        // colorToHSV yields hue 0 to 360 and saturation and value 0 to 1, matching the ranges of
        // the hue slider and the pad.
        Color.colorToHSV( currentColor, hsvValues );
        
        huePicker.setHue( hsvValues[0] );
        satBrightPicker.setHue( hsvValues[0] );
        satBrightPicker.moveIndicator( hsvValues[1], hsvValues[2] );

        if ( showsAlpha ) {
            // The alpha picker gets the color first so that its gradient matches, then its
            // position.
            alphaPicker.setCurrentColor( currentColor );
            alphaPicker.setAlphaValue( Color.alpha( currentColor ) );
        }
    }

    private void updateRgbViews() {
        int red = Color.red( currentColor );
        // Each slider gets the whole color for its gradient before it is given its own channel as
        // a position.
        redSlider.setCurrentColor( currentColor );
        redSlider.setRed( red );
        redEditText.setColorValue( red );
        
        int green = Color.green( currentColor );
        greenSlider.setCurrentColor( currentColor );
        greenSlider.setGreen( green );
        greenEditText.setColorValue( green );
        
        int blue = Color.blue( currentColor );
        blueSlider.setCurrentColor( currentColor );
        blueSlider.setBlue( blue );
        blueEditText.setColorValue( blue );
        
        if ( showsAlpha ) {
            int alpha = Color.alpha( currentColor );
            alphaSlider.setCurrentColor( currentColor );
            alphaSlider.setAlphaValue( alpha );
            alphaEditText.setColorValue( alpha );
        }
    }

    private void updateHexView() {
        hexEditText.setCurrentColor( currentColor );
    }
    
    private void onHueChanged() {
        // The pad's gradient follows the new hue before the color is rebuilt.
        satBrightPicker.setHue( huePicker.getHue() );
        
        onSatBrightChanged();
    }
    
    private void onSatBrightChanged() {
        float hsvValues[] = getHSVValues();
        // 255 keeps the color opaque when the alpha controls are removed.
        int alpha = 255;
        
        if ( showsAlpha ) {
            alpha = alphaPicker.getAlphaValue();
            
            // HACK: have to update alphaPicker value here because it doesnt listen to satBrightPicker events
            alphaPicker.setCurrentColor( Color.HSVToColor( hsvValues ) );
        }

        applyColor( Color.HSVToColor( alpha, hsvValues ) );
    }
    
    private void onSliderChanged( PointerPad changedPad ) {
        // The color is read from the sliders themselves, with alpha 255 when alpha is hidden.
        int newColor = getRGBSliderValues();

        hexEditText.setCurrentColor( newColor );
    
        // The moved slider keeps its gradient and only its text field is updated; every other
        // slider gets the new color because its track depends on the moved channel. Dragging red
        // to 200 redraws the green, blue and alpha tracks with red 200 and shows 200 in
        // redEditText. An alpha move changes no track and only updates alphaEditText.
        if ( changedPad != alphaSlider ) {
            if ( changedPad != redSlider )
                redSlider.setCurrentColor( newColor );
            else
                redEditText.setColorValue( Color.red( newColor ) );

            if ( changedPad != greenSlider )
                greenSlider.setCurrentColor( newColor );
            else
                greenEditText.setColorValue( Color.green( newColor ) );

            if ( changedPad != blueSlider )
                blueSlider.setCurrentColor( newColor );
            else
                blueEditText.setColorValue( Color.blue( newColor ) );
            
            if ( showsAlpha )
                alphaSlider.setCurrentColor( newColor );
        } else if ( showsAlpha ){
            alphaEditText.setColorValue( Color.alpha( newColor ) );
        }

        applyColor( newColor );
    }
    
    private void onEditTextChanged( TFValueEditText changedView ) {
        int newColor = getRGBEditTextValues();

        hexEditText.setCurrentColor( newColor );

        // This mirrors onSliderChanged: the edited channel moves its own slider's position, while
        // the other sliders only get the new color for their tracks.
        if ( changedView != alphaEditText ) {
            if ( changedView != redEditText )
                redSlider.setCurrentColor( newColor );
            else
                redSlider.setRed( Color.red( newColor ) );
            
            if ( changedView != greenEditText )
                greenSlider.setCurrentColor( newColor );
            else
                greenSlider.setGreen( Color.green( newColor ) );
            
            if ( changedView != blueEditText )
                blueSlider.setCurrentColor( newColor );
            else
                blueSlider.setBlue( Color.blue( newColor ) );
            
            if ( showsAlpha )
                alphaSlider.setCurrentColor( newColor );
        } else if ( showsAlpha ){
            // An alpha edit only moves the alpha slider, since no other track depends on alpha.
            alphaSlider.setAlphaValue( Color.alpha( newColor ) );
        }
        
        applyColor( newColor );
    }
    
    private void onHexChanged() {
        int newColor = hexEditText.getCurrentColor();
        
        // The channels are read before alpha is forced below, so forcing alpha does not change
        // them.
        int red = Color.red( newColor );
        int green = Color.green( newColor );
        int blue = Color.blue( newColor );
        int alphaValue = Color.alpha( newColor );
        
        // With alpha hidden, six-digit text parses with alpha 0. For example, FF0000 gives
        // 0x00FF0000, which becomes opaque 0xFFFF0000 here.
        if ( showsAlpha == false &&
            Color.alpha( newColor ) < 255 )
            newColor = Color.argb( 255, red, green, blue );
        
        redSlider.setCurrentColor( newColor );
        redSlider.setRed( red );
        redEditText.setColorValue( red );
        
        greenSlider.setCurrentColor( newColor );
        greenSlider.setGreen( green );
        greenEditText.setColorValue( green );
        
        blueSlider.setCurrentColor( newColor );
        blueSlider.setBlue( blue );
        blueEditText.setColorValue( blue );
        
        if ( showsAlpha ) {
            alphaSlider.setCurrentColor( newColor );
            alphaSlider.setAlphaValue( alphaValue );
            alphaEditText.setColorValue( alphaValue );
        }
        
        applyColor( newColor );        
    }
    
    private boolean isRgbShowing() {
        // Child index 1 is treated as the RGB panel, so the layout's order of flipper children
        // matters.
        return panelFlipper.getDisplayedChild() == 1;
    }
    
    private void showRgbPanel() {
        if ( isRgbShowing() == false ) {
            // The incoming panel is refreshed before the flip so that it shows the current color
            // during the animation.
            updateRgbViews();
            updateHexView();
            
            panelFlipper.setInAnimation( getContext(), Resources2.Anim.in_from_right );
            panelFlipper.setOutAnimation( getContext(), Resources2.Anim.out_to_left );
            // With two children, showPrevious from index 0 wraps to index 1, as showNext from 1
            // wraps to 0.
            panelFlipper.showPrevious();
        }
    }
    
    private void showHsvPanel() {
        if ( isRgbShowing() ) {
            updateHsvViews();
            
            panelFlipper.setInAnimation( getContext(), Resources2.Anim.in_from_left );
            panelFlipper.setOutAnimation( getContext(), Resources2.Anim.out_to_right );
            panelFlipper.showNext();
        }
    }
    
    public void setDelegate( ColorChangeListener newDelegate ) {
        delegate = newDelegate;
    }
    
    public void onClick( View view ) {
        if ( view == doneButton ) {
            // The loop is stopped first so that no tick fires after the pick; any pending color is
            // then delivered once.
            cancelNotify();
            
            if ( listenerPending )
                notifyListener();
            
            if ( delegate != null )
                delegate.onColorPicked( this );
        }
    }
    
    private float [] getHSVValues() {
        // The values are in the hue, saturation, value order that Color.HSVToColor expects.
        return new float[] {
            huePicker.getHue(),
            satBrightPicker.getSaturation(),
            satBrightPicker.getBrightness(),
        };
    }
    
    private int getRGBSliderValues() {
        int alphaValue = 255;
        
        if ( showsAlpha )
            alphaValue = alphaSlider.getAlphaValue();
        
        return Color.argb(
                alphaValue,
                redSlider.getRed(),
                greenSlider.getGreen(),
                blueSlider.getBlue() );
    }
    
    /**
     * Values are read as typed, clamped to 0..255 by ChannelEditText.
     */
    private int getRGBEditTextValues() {
        // 255 keeps the color opaque when the alpha controls are removed.
        int alphaValue = 255;
        
        if ( showsAlpha )
            alphaValue = alphaEditText.getColorValue();
        
        return Color.argb(
                alphaValue,
                redEditText.getColorValue(),
                greenEditText.getColorValue(),
                blueEditText.getColorValue() );        
    }
    
    /**
     * With no delegate, listenerPending stays true, so a color changed before setDelegate is still
     * delivered on a later tick or on done.
     */
    private void notifyListener() {
        if ( delegate != null ) {
            listenerPending =	false;

            // perform callback
            delegate.onColorChanged( this, currentColor );
            
        }
    }
    
    /**
     * The runnable is created lazily and created again after cancelNotify drops it. Each run
     * delivers a pending color and then reposts itself, so the loop keeps ticking every 500 ms,
     * even with nothing pending, until cancelNotify.
     */
    private void scheduleNotify() {
        delayPending = true;
        
        if ( notifyRunnable == null ) {
            notifyRunnable = new Runnable() {
                public void run() {
                    if ( listenerPending )
                        notifyListener();
                    
                    postNotify();
                }
            };
        }
        
        postNotify();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping the loop here keeps the Handler from running the runnable, which references
        // this view, after the view leaves the window.
        cancelNotify();
    }

    private void postNotify() {
        // The same runnable instance is posted each time, which is what removeCallbacks in
        // cancelNotify relies on.
        handler.postDelayed( notifyRunnable, longPressDelay );
    }
    
    private void cancelNotify() {
        // Clearing delayPending lets the next applyColor start a fresh loop.
        delayPending = false;
        handler.removeCallbacks( notifyRunnable );
        notifyRunnable = null;
    }
}
