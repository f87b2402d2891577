/*
 * Reports which cameras a device has; CameraProfile answers from the device's declared features.
 */
package com.belritra.base.camera;

/**
 * What cameras a device has.
 */
public interface CameraCapabilities {
    boolean hasBackFacingCamera();

    boolean hasFrontFacingCamera();

    boolean isCameraSwitchPreferred();
}
