/*
 * Optional extra interface for an OverlayLayout: the engine forwards camera opens and errors to an
 * overlay that implements it.
 */
package com.belritra.base.camera;

/**
 * An overlay's view of the camera: opened, a preview frame drawn, failed.
 */
public interface CameraStateListener {
    void onCameraOpened(SbICamera camera, SbICamera.CameraFacing facing, int width, int height);

    void onPreviewFrame();

    void onCameraError(String reason);
}
