/*
 * Base view over the preview; the engine calls onFrameProcessed on the main thread for every
 * delivered frame, and forwards camera opens and errors if a subclass also implements
 * CameraStateListener.
 */
package com.belritra.barcodepicker.internal;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The layout drawn over the camera preview; the engine hands it each processed frame.
 */
public abstract class OverlayLayout extends RelativeLayout {

    public OverlayLayout(Context context) {
        super(context);
    }

    public abstract void onFrameProcessed(FrameResult result);
}
