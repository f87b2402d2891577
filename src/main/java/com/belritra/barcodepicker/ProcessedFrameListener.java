/*
 * Callback the engine calls on the main thread for every delivered frame, with codes or without.
 */
package com.belritra.barcodepicker;

/**
 * Receives each processed frame's luminance plane and what was recognised in it.
 */
public interface ProcessedFrameListener {
    void onFrameProcessed(byte[] buffer, int width, int height, RecognitionResult result);
}
