/*
 * Controls for the overlay above the camera preview. These cover beep and vibrate feedback, the
 * torch button's images and accessibility text, the camera-switch button, the GUI style, and the
 * viewfinder's activity and position. addScanListener registers who receives both scanned and
 * typed codes.
 */
package com.zenberix.scanditsdk.interfaces;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * The overlay drawn over the camera preview: viewfinder, torch and camera-switch buttons, scan
 * feedback, and the listeners of scanned codes.
 */
public interface OverlayView {
    /**
     * A ScanListener receives both scanned codes and manual entries.
     */
    void addScanListener(ScanListener listener);

    void setBeepEnabled(boolean enabled);

    void setVibrateEnabled(boolean enabled);

    void setTorchEnabled(boolean enabled);

    /**
     * The torch button shows the on image or the off image according to the torch state.
     */
    void setTorchOnImage(Bitmap image);

    void setTorchOffImage(Bitmap image);

    void setTorchOnContentDescription(String description);

    void setTorchOffContentDescription(String description);

    void setCameraSwitchVisibility(int visibility);

    void setCameraSwitchBackContentDescription(String description);

    void setCameraSwitchFrontContentDescription(String description);

    void setGuiStyle(int style);

    void setPreviewOffset(int offsetX, int offsetY);

    void setViewFinderActive(boolean active);

    void setViewfinderCenter(PointF center);
}
