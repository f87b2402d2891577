/*
 * Fed through SbICamera.reportStatus: status 0 becomes onCameraStarted with the preview size, and
 * any other status becomes onCameraError.
 */
package com.belritra.base.camera;

/**
 * Told when the camera starts (with its preview size), stops or fails.
 */
public interface CameraEventListener {
    void onCameraStarted(SbICamera camera, SbICamera.CameraFacing facing, int previewWidth, int previewHeight);

    void onCameraStopped();

    void onCameraError(String reason);
}
