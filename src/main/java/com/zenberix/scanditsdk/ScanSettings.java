/*
 * Wraps a PickerSettings built from a preset that the native layer supplies; create() is the only
 * way to get an instance, and getSettings returns the wrapped object.
 */
package com.zenberix.scanditsdk;

import com.belritra.barcodepicker.PickerSettings;
import com.belritra.recognition.Native;

public class ScanSettings {

    private final PickerSettings settings;

    private ScanSettings() {
        this.settings = PickerSettings.fromPreset(Native.SC_HIDDEN_PRESET_ENABLE_PRE4_6_SETTINGS_get());
    }

    public static ScanSettings create() {
        return new ScanSettings();
    }

    public PickerSettings getSettings() {
        return settings;
    }
}
