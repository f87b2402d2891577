/*
 * Answers camera capabilities from the package manager's declared features, read once in forDevice
 * and fixed afterwards.
 */
package com.belritra.base.camera;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The cameras of this device, from its declared features.
 */
public class CameraProfile implements CameraCapabilities {

    private final boolean back;
    private final boolean front;

    private CameraProfile(boolean back, boolean front) {
        this.back = back;
        this.front = front;
    }

    public static CameraProfile forDevice(Context context, String model) {
        PackageManager pm = context.getPackageManager();
        // FEATURE_CAMERA declares a back-facing camera and FEATURE_CAMERA_FRONT a front-facing
        // one.
        return new CameraProfile(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA),
                pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT));
    }

    @Override
    public boolean hasBackFacingCamera() {
        return back;
    }

    @Override
    public boolean hasFrontFacingCamera() {
        return front;
    }

    @Override
    public boolean isCameraSwitchPreferred() {
        // Never preferred, whichever cameras exist.
        return false;
    }
}
