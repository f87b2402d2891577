/*
 * Turns a zoom request into a centred SCALER_CROP_REGION on the sensor's active array and writes
 * it into the controller's capture request. A zoom is given either as a ratio spread between 1 and
 * the device's maximum digital zoom, or as a percent level. Whichever setter ran last decides
 * through useZoomLevel. The adjustment waits until camera characteristics exist, because both the
 * maximum zoom and the array size come from them.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

@TargetApi(21)
public class ZoomControl extends ParameterAdjuster {
    float zoomRatio;
    int zoomLevel;
    boolean useZoomLevel; // instead of zoomRatio

    void setZoom(float factor) {
        zoomRatio = factor;
        useZoomLevel = false;
        postAdjustment();
    }

    void setZoomLevel(int levelPercent) {
        zoomLevel = levelPercent;
        useZoomLevel = true;
        postAdjustment();
    }

    @Override
    protected boolean canRun(CameraController cameraController) {
        // Characteristics are required here because applyAdjustment reads two values from them
        // without a null check.
        return super.canRun(cameraController) && getCamera().getCharacteristics() != null;
    }

    @Override
    protected void applyAdjustment(CameraController controller) {
        // compute zoom factor
        CameraCharacteristics characteristics = getCamera().getCharacteristics();
        float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // With maxZoom 4, ratio 0.5 gives 1 + 3 * 0.5 = 2.5, and level 150 gives 1.5. A level of
        // 800 is capped to 4, while results of 1 or less keep the full array.
        float zoom = Math.min(maxZoom, useZoomLevel ? zoomLevel / 100f : 1 + (maxZoom - 1) * zoomRatio);

        // adjust crop region
        Rect bounds = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        int cropWidth  = bounds.width();
        int cropHeight = bounds.height();
        int xOffset = bounds.left;
        int yOffset = bounds.top;

        // At zoom 1 or below the crop is the whole active array, including its left and top
        // offsets.
        if (zoom > 1) {
            // computed scaled bounds for crop region
            cropWidth = (int) (bounds.width() / zoom);
            cropHeight = (int) (bounds.height() / zoom);
            // For a 4000x3000 array at zoom 2 the crop is 2000x1500 starting at (1000, 750),
            // centred on the array.
            xOffset = (bounds.width() - cropWidth) / 2;
            yOffset = (bounds.height() - cropHeight) / 2;
        }

        final Rect cropRegion = new Rect(xOffset, yOffset, xOffset + cropWidth, yOffset + cropHeight);

        // The whole active array is sent too, so a zoom back to 1 resets the crop.
        controller.runOnRequest(new CameraController.RequestConfigurator() {
            @Override
            public void configure(CaptureRequest.Builder builder) {
                builder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
            }
        });


    }
}
