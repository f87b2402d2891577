/*
 * Tells whether the device declares the camera-flash system feature, asking the PackageManager.
 */
package com.normelia.maine.tfrepo.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CameraSupport {

    public static boolean hasCameraFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
