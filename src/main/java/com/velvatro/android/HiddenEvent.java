/*
 * Holds a single boolean for subscribers, set once at construction.
 */
package com.velvatro.android;

/**
 * The pages' titles are to show again (true).
 */
public class HiddenEvent {
    private final boolean enabled;

    public HiddenEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
