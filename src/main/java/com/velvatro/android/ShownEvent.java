/*
 * Carries one boolean flag, fixed at construction.
 */
package com.velvatro.android;

/**
 * The pages are to restyle (true).
 */
public class ShownEvent {
    private final boolean enabled;

    public ShownEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
