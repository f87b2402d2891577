/*
 * onResult comes only for frames with codes, before the recognition listeners; onStop comes from
 * the engine's stop.
 */
package com.belritra.barcodepicker.internal;

import com.belritra.barcodepicker.RecognitionResult;

/**
 * The viewfinder's view of the engine: a recognition to show, the engine stopped.
 */
public interface ViewfinderResultListener {
    void onResult(RecognitionResult result);

    void onStop();
}
