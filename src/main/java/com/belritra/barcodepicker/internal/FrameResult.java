/*
 * Adds to the code list the frame's detection, its size and the camera's sensor orientation; the
 * engine builds one per decoded frame and hands the same object to the overlay, the frame
 * listeners, the viewfinder and the recognition listeners.
 */
package com.belritra.barcodepicker.internal;

import com.belritra.recognition.Barcode;

import java.util.List;

/**
 * A processed frame: its codes, where the first lies, its size and orientation (degrees).
 */
public class FrameResult extends InternalRecognitionResult {

    private final DetectionResult detectionResult;
    /**
     * Size of the frame as captured, even when the code was found in the turned copy.
     */
    private final int frameWidth;
    private final int frameHeight;
    /**
     * The sensor orientation in degrees, or 0 when the camera was not running at decode time.
     */
    private final int orientation;

    public FrameResult(List<Barcode> barcodes, DetectionResult detectionResult, int frameWidth, int frameHeight, int orientation) {
        super(barcodes);
        this.detectionResult = detectionResult;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.orientation = orientation;
    }

    public DetectionResult getDetectionResult() {
        return detectionResult;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getOrientation() {
        return orientation;
    }
}
