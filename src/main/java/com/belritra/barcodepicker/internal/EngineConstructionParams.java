/*
 * Plain mutable values the caller fills before EngineThread.initialize; of these, initialize reads
 * only engineSettings and copies its symbology set.
 */
package com.belritra.barcodepicker.internal;

import android.content.Context;

import com.belritra.barcodepicker.PickerSettings;
import com.belritra.base.camera.CameraProfile;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * What the engine is set up with.
 */
public class EngineConstructionParams {
    public String appKey;
    public String packageName;
    public PickerSettings.EngineSettings engineSettings;
    public File filesDir;
    public CameraProfile cameraProfile;
    public String deviceId;
    public boolean fullScreen;
    /**
     * A weak reference, so holding these params does not keep the context alive.
     */
    public WeakReference<Context> contextRef;
}
