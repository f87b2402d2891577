/*
 * Builds the focus events sent to the camera: a default with focus off, and a touch event asking
 * for auto focus on an area kept inside the frame.
 */
package com.belritra.barcodepicker.internal;

import com.belritra.base.camera.SbFocusEvent;

/**
 * Focus events of the engine.
 */
public class FocusEventFactory {

    /**
     * The state before any focus was applied (focus off), so the first event applied differs
     * from it.
     */
    public static SbFocusEvent createDefault() {
        SbFocusEvent event = new SbFocusEvent();
        event.focusMode = SbFocusEvent.FocusMode.OFF;
        return event;
    }

    /**
     * Focus on a square a fifth of the frame wide around the point (fractions of the frame).
     */
    public static SbFocusEvent createTouch(float x, float y) {
        SbFocusEvent event = new SbFocusEvent();
        event.focusMode = SbFocusEvent.FocusMode.AUTO;
        // Clamping keeps the 0.2 square inside 0..1: x = 0.95 gives 0.85, capped to 0.8, so the
        // square spans 0.8 to 1.0; x = 0.05 gives -0.05, raised to 0.
        float left = Math.max(0f, Math.min(0.8f, x - 0.1f));
        float top = Math.max(0f, Math.min(0.8f, y - 0.1f));
        event.area = new SbFocusEvent.FocusArea(left, top, 0.2f, 0.2f);
        event.triggerFocus = true;
        return event;
    }
}
