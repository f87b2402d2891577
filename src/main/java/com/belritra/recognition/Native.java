/*
 * Returns fixed int constants from static getters; the focus-mode values 1, 2 and 4 are distinct
 * bits, so they can be combined with OR.
 */
package com.belritra.recognition;

/**
 * The recogniser's constants: camera focus-mode flags and presets.
 */
public class Native {

    public static int SC_CAMERA_FOCUS_MODE_FIXED_get() {
        return 1;
    }

    public static int SC_CAMERA_FOCUS_MODE_AUTO_get() {
        return 2;
    }

    public static int SC_CAMERA_FOCUS_MODE_MANUAL_get() {
        return 4;
    }

    public static int SC_HIDDEN_PRESET_ENABLE_PRE4_6_SETTINGS_get() {
        return 1;
    }
}
