/*
 * Carries a frame's recognised flag and the first code's bounding quadrilateral, and turns a
 * symbology number back into the lowercase name listeners get.
 */
package com.belritra.barcodepicker.internal;

import com.belritra.recognition.Quadrilateral;
import com.zenberix.scanditsdk.Symbology;

import java.util.Locale;

/**
 * Whether a code was recognised in a frame, and where.
 */
public class DetectionResult {

    private final boolean recognized;
    /**
     * Null when nothing was recognised; the engine passes null in that case.
     */
    private final Quadrilateral location;

    public DetectionResult(boolean recognized, Quadrilateral location) {
        this.recognized = recognized;
        this.location = location;
    }

    public boolean isRecognized() {
        return recognized;
    }

    public Quadrilateral getLocation() {
        return location;
    }

    /**
     * The symbology's name as listeners get it, e.g. "ean13" or "qr"; a composite code gets
     * "-composite" added, an unknown number "unknown".
     */
    public static String symbologyName(int symbology, int compositeFlag) {
        Symbology[] all = Symbology.values();
        // A number outside the enum's ordinals, such as -1 or values().length, gives "unknown"
        // instead of an index exception; the engine stores Symbology ordinals, so its own numbers
        // always map back.
        if (symbology < 0 || symbology >= all.length) {
            return "unknown";
        }
        // Locale.US keeps the lowercasing the same whatever the device's locale.
        String name = all[symbology].name().toLowerCase(Locale.US);
        return compositeFlag != 0 ? name + "-composite" : name;
    }
}
