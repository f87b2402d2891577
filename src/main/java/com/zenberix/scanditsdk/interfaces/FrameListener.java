/*
 * Callback for each processed camera frame together with its result.
 */
package com.zenberix.scanditsdk.interfaces;

/**
 * Receives each processed frame's luminance plane with the result found in it.
 */
public interface FrameListener {
    void onFrame(byte[] buffer, int width, int height, ScanResult result);
}
