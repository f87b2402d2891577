/*
 * Wraps a ProcessedFrameListener with identity-based equality, so the engine's list detects
 * duplicates and removal works with a fresh wrapper.
 */
package com.belritra.barcodepicker.internal.frames;

import com.belritra.barcodepicker.ProcessedFrameListener;

/**
 * A processed-frame listener as the engine keeps it: wrapping the same listener twice gives equal
 * wrappers, so it can be removed with a new wrapper.
 */
public class FrameListenerWrapper {

    private final ProcessedFrameListener listener;

    private FrameListenerWrapper(ProcessedFrameListener listener) {
        this.listener = listener;
    }

    public static FrameListenerWrapper wrap(ProcessedFrameListener listener) {
        return new FrameListenerWrapper(listener);
    }

    public ProcessedFrameListener getListener() {
        return listener;
    }

    @Override
    public boolean equals(Object o) {
        // Compares with ==, not the listener's equals, so two distinct listeners that are equal by
        // their own equals still count as separate entries.
        return o instanceof FrameListenerWrapper && ((FrameListenerWrapper) o).listener == listener;
    }

    @Override
    public int hashCode() {
        // identityHashCode agrees with the == test above, so hash-based collections treat wrappers
        // the same way equals does.
        return System.identityHashCode(listener);
    }
}
