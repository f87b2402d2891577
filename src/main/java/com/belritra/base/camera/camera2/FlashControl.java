/*
 * Holds the torch on/off choice and, when the queued adjustment runs on the controller, writes it
 * into the capture request as FLASH_MODE TORCH or OFF.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.hardware.camera2.CaptureRequest;

@TargetApi(21)
public class FlashControl extends ParameterAdjuster {
    boolean flashOn = false;

    @Override
    protected void applyAdjustment(CameraController controller) {
        controller.runOnRequest(new CameraController.RequestConfigurator() {
            @Override
            public void configure(CaptureRequest.Builder builder) {
                if (flashOn) {
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                } else {
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                }
            }
        });
    }

    /**
     * The flag is stored before postAdjustment so the adjustment, whenever it runs, reads the new
     * value.
     */
    void setFlash(boolean flashOn) {
        this.flashOn = flashOn;
        postAdjustment();
    }
}
