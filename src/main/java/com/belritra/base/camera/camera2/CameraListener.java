/*
 * Callbacks through which CameraController reports capture progress, matched image and result
 * pairs, the chosen preview size, session setup and errors of types 0, 1 and 2.
 */
package com.belritra.base.camera.camera2;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import com.belritra.base.camera.sizing.SizeSelector;

public interface CameraListener {

    void onProgress(CaptureRequest request);

    void onFrameMatched(Image image, TotalCaptureResult result);

    void onPreviewSizeChosen(SizeSelector.Resolution resolution);

    void onSessionConfigured();

    void onError(int errorType, String message);

    void onCameraError(int errorType, String message);
}
