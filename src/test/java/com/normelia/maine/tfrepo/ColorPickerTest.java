/*
 * Robolectric tests for the colour picker. open hosts a ColorPickerFragment in an activity, lays
 * it out at 480x800 and returns its ColorPickerView. Each test drives the view by clicks, text and
 * taps, then checks the colours recorded by the listener. Hex text is RRGGBB without alpha and
 * RRGGBBAA with alpha, and alpha comes last in the text but first in the int.
 */
package com.normelia.maine.tfrepo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.normelia.maine.tfrepo.tf_views.colorpicker.AlphaSlider;
import com.normelia.maine.tfrepo.tf_views.colorpicker.ColorPickerFragment;
import com.normelia.maine.tfrepo.tf_views.colorpicker.ColorPickerView;
import com.normelia.maine.tfrepo.tf_views.colorpicker.HexEditText;
import com.normelia.maine.tfrepo.tf_views.colorpicker.SatBrightPad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

    /**
     * Collects every onColorChanged value in order. The tests check the last entry.
     */
    private final List<Integer> changes = new ArrayList<>();
    /**
     * Counts onColorPicked calls, that is, Done presses.
     */
    private int picked = 0;

    private ColorPickerView open(int color, boolean alpha) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout deck = new FrameLayout(activity);
        // The fragment is added to a container with this id, so the deck must carry it.
        deck.setId(Resources2.Id.tf_content_deck);
        activity.setContentView(deck);
        ColorPickerFragment fragment = ColorPickerFragment.newInstance(color, alpha, 0, new ColorPickerView.ColorChangeListener() {
            @Override
            public void onColorPicked(ColorPickerView view) {
                picked++;
            }

            @Override
            public void onColorChanged(ColorPickerView view, int newColor) {
                changes.add(newColor);
            }
        });
        activity.getFragmentManager().beginTransaction().add(Resources2.Id.tf_content_deck, fragment).commitNow();
        // An exact measure and layout give the pad and slider real sizes, so tap coordinates such
        // as getHeight() - 1 land inside them.
        deck.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        deck.layout(0, 0, 480, 800);
        // The picker view is found as the parent of its panel flipper.
        return (ColorPickerView) deck.findViewById(Resources2.Id.panelViewFlipper).getParent();
    }

    private void tap(View view, float x, float y) {
        // The arguments are downTime, eventTime, action, x, y and metaState. A down followed by an
        // up at the same point forms a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void hexFieldChangesTheColourAndDonePicksIt() {
        ColorPickerView picker = open(Color.RED, false);
        picker.findViewById(Resources2.Id.colorTypeButton).performClick();
        HexEditText hex = picker.findViewById(Resources2.Id.hexEditText);
        // Red without alpha reads as six hex digits.
        assertEquals("FF0000", hex.getText().toString());

        // Lowercase hex is accepted: "00ff00" gives opaque green.
        hex.setText("00ff00");
        picker.findViewById(Resources2.Id.colorDoneButton).performClick();

        assertEquals(Integer.valueOf(Color.GREEN), changes.get(changes.size() - 1));
        // Done fires onColorPicked exactly once.
        assertEquals(1, picked);
        assertNull("no alpha slider without alpha", picker.findViewById(Resources2.Id.alphaSlider));
    }

    @Test
    public void hsvPadAndAlphaSliderReportColours() {
        // 0x80FF0000 is red at half alpha, which also puts the alpha controls on screen.
        ColorPickerView picker = open(0x80FF0000, true);
        SatBrightPad pad = picker.findViewById(Resources2.Id.satBrightPicker);
        // x = 0 on the pad means no saturation, and the bottom row means near-zero brightness, so
        // the colour is a dark grey.
        tap(pad, 0, pad.getHeight() - 1);           // no saturation, (almost) no brightness
        // Advancing the main looper one second runs the picker's delayed change notification.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        int dark = changes.get(changes.size() - 1);
        // Grey means equal channels, so red must equal blue and be small.
        assertTrue(Color.red(dark) < 10 && Color.red(dark) == Color.blue(dark));

        AlphaSlider alpha = picker.findViewById(Resources2.Id.alphaPicker);
        // Tapping the slider's right end at mid-height selects full opacity, 255.
        tap(alpha, alpha.getWidth(), alpha.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(255, Color.alpha(changes.get(changes.size() - 1)));

        // dismissed without Done: its notify timer stops
        Handler handler = ReflectionHelpers.getField(picker, "handler");
        // The private handler and notify runnable are read by reflection. Removing the view from
        // its parent must clear the pending notification.
        Runnable notify = ReflectionHelpers.getField(picker, "notifyRunnable");
        ((ViewGroup) picker.getParent()).removeView(picker);
        assertFalse(handler.hasCallbacks(notify));
    }

    @Test
    public void hexFieldRefusesAWrongCharacter() {
        ColorPickerView picker = open(Color.BLUE, true);
        picker.findViewById(Resources2.Id.colorTypeButton).performClick();
        HexEditText hex = picker.findViewById(Resources2.Id.hexEditText);
        // Blue with alpha reads as eight digits, RRGGBBAA, so opaque blue is "0000FFFF".
        assertEquals("0000FFFF", hex.getText().toString());
        // "G" is not a hex digit, so the text stays the same.
        hex.getText().append("G");
        assertEquals("0000FFFF", hex.getText().toString());
        hex.getText().append("1");
        assertEquals("a ninth digit is refused too", "0000FFFF", hex.getText().toString());
        hex.setText("11223380");
        // "11223380" is RR=11, GG=22, BB=33, AA=80, which gives 0x80112233.
        assertEquals(0x80112233, hex.getCurrentColor());

        // a channel typed above 255 counts as 255
        EditText red = picker.findViewById(Resources2.Id.redEditText);
        red.setText("300");
        picker.findViewById(Resources2.Id.colorDoneButton).performClick();
        // Red is clamped to FF, green and blue stay 22 and 33 from the hex, and alpha stays 80,
        // giving 0x80FF2233.
        assertEquals(Integer.valueOf(0x80FF2233), changes.get(changes.size() - 1));
    }
}
