/*
 * Carries one boolean flag, fixed at construction, to event subscribers.
 */
package com.velvatro.android;

/**
 * The main style is ready (true).
 */
public class BooleanEvent {
    private final boolean enabled;

    public BooleanEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
