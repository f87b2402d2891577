package com.belritra.barcodepicker;

/**
 * What the engine recognised in a frame.
 */
public interface RecognitionResult {
}
