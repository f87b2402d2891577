/*
 * Callback the engine calls on the main thread, only for frames with at least one code.
 */
package com.belritra.barcodepicker;

/**
 * Receives each frame in which codes were recognised.
 */
public interface RecognitionListener {
    void onRecognition(RecognitionResult result);
}
