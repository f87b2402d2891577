/*
 * Holds the defaults the engine is built from: each PickerSettings owns one EngineSettings with a
 * centred hot spot and nine enabled symbologies, and every preset value gives these same defaults.
 */
package com.belritra.barcodepicker;

import android.graphics.PointF;

import com.zenberix.scanditsdk.Symbology;

import java.util.EnumSet;

/**
 * The scanner's settings: the engine's (enabled symbologies, hot spot) and the picker's.
 */
public class PickerSettings {

    /**
     * Created once per PickerSettings and handed out live by getEngineSettings, so edits through
     * it change this object.
     */
    private final EngineSettings engineSettings = new EngineSettings();

    /**
     * The settings of a preset; every preset here starts from the common retail and 2D codes.
     */
    public static PickerSettings fromPreset(int preset) {
        return new PickerSettings();
    }

    public EngineSettings getEngineSettings() {
        return engineSettings;
    }

    public static class EngineSettings {
        private final PointF scanningHotSpot = new PointF(0.5f, 0.5f);
        /**
         * Returned live by getSymbologies, so callers edit the defaults in place;
         * EngineThread.initialize copies the set, so edits made afterwards do not reach a running
         * engine.
         */
        private final EnumSet<Symbology> symbologies = EnumSet.of(Symbology.EAN13, Symbology.UPC12,
                Symbology.EAN8, Symbology.UPCE, Symbology.CODE39, Symbology.CODE128, Symbology.ITF,
                Symbology.QR, Symbology.DATAMATRIX);

        /** Where codes are looked for first, as fractions of the preview. */
        public PointF getScanningHotSpot() {
            return scanningHotSpot;
        }

        public EnumSet<Symbology> getSymbologies() {
            return symbologies;
        }
    }
}
