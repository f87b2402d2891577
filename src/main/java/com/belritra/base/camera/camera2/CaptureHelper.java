/*
 * Converts camera2 capture data into the SDK's own descriptions. buildMetadata reads focus,
 * exposure, flash and zoom values from a completed result and the controller's characteristics
 * into ImageMetadata. toRecognitionParams describes the buffer layout of a YUV frame of a given
 * size for recognition. Both are static and keep no state.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.os.Build;

import com.belritra.base.camera.capturedImage.ImageMetadata;
import com.belritra.base.camera.sizing.SizeSelector;
import com.belritra.recognition.ImageDescription;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CaptureHelper {
    static ImageMetadata buildMetadata(Image image, CameraController controller, TotalCaptureResult result) {
        ImageMetadata imageMetadata = new ImageMetadata();
        imageMetadata.setFocusState(mapFocusState(result));
        // True when the request behind this result carried AF_TRIGGER_START, as the one-shot
        // request from triggerAutoFocus does; repeating requests from the builder carry IDLE after
        // such a trigger.
        imageMetadata.setAutoFocusTriggered(result.getRequest().get(CaptureRequest.CONTROL_AF_TRIGGER) == CaptureRequest.CONTROL_AF_TRIGGER_START);
        imageMetadata.setAperture(result.get(CaptureResult.LENS_APERTURE));
        imageMetadata.setFocusDistance(result.get(CaptureResult.LENS_FOCUS_DISTANCE));
        if (imageMetadata.getFocusDistance() != null) {
            CameraCharacteristics characteristics = controller.getCharacteristics();
            // The calibration decides how the focus distance is read. For an uncalibrated lens
            // whose minimum focus distance is 10.0, the label becomes "UNCALIBRATED: 0.0
            // (farthest) - 10.0 (nearest)".
            int calibration = characteristics.get(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION);
            if (calibration == CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_CALIBRATED) {
                imageMetadata.setFocusDistanceCalibration("CALIBRATED: diopters (1/meter)");
            } else if (calibration == CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_APPROXIMATE) {
                imageMetadata.setFocusDistanceCalibration("APPROXIMATE: diopters (1/meter)");
            } else {
                imageMetadata.setFocusDistanceCalibration("UNCALIBRATED: 0.0 (farthest) - " + controller.getCharacteristics().get(
                        CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE).floatValue() + " (nearest)");
            }
        }
        imageMetadata.setTimestamp(image.getTimestamp());
        imageMetadata.setSensitivity(result.get(CaptureResult.SENSOR_SENSITIVITY));
        Long exposure = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        // Nanoseconds are scaled to seconds, so 33,000,000 ns becomes 0.033; a missing value stays
        // null.
        imageMetadata.setExposureTime(exposure == null ? null : exposure * 1e-9);
        Long skew = result.get(CaptureResult.SENSOR_ROLLING_SHUTTER_SKEW);
        imageMetadata.setRollingShutterSkew(skew == null ? null : skew * 1e-9);
        imageMetadata.setFlashFired(result.get(CaptureResult.FLASH_STATE) == CaptureResult.FLASH_STATE_FIRED);
        // Zoom is the active array width divided by the crop width, so an array 4000 wide cropped
        // to 2000 gives 2.0.
        imageMetadata.setZoomFactor((float) controller.getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE).width()
                / (float) result.get(TotalCaptureResult.SCALER_CROP_REGION).width());
        return imageMetadata;
    }


    /**
     * Maps the AF state to the SDK's focus states. An inactive AF with AF_MODE_OFF and a requested
     * focus distance of exactly 0.0001F reports INFINITY when the result distance is below 0.01,
     * and ACTIVE_SCAN otherwise. Any AF state not listed, passive ones included, falls back to
     * INACTIVE.
     */
    private static ImageMetadata.FocusState mapFocusState(TotalCaptureResult result) {
        switch (result.get(CaptureResult.CONTROL_AF_STATE)) {
            case CaptureResult.CONTROL_AF_STATE_INACTIVE:
                if (result.getRequest().get(CaptureRequest.CONTROL_AF_MODE) == CaptureRequest.CONTROL_AF_MODE_OFF) {
                    if (result.getRequest().get(CaptureRequest.LENS_FOCUS_DISTANCE) == 0.0001F) {
                        if (result.get(CaptureResult.LENS_FOCUS_DISTANCE) < 0.01) {
                            return ImageMetadata.FocusState.INFINITY;
                        } else {
                            return ImageMetadata.FocusState.ACTIVE_SCAN;
                        }
                    }
                }
                return ImageMetadata.FocusState.INACTIVE;
            case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                return ImageMetadata.FocusState.ACTIVE_SCAN;
            case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                return ImageMetadata.FocusState.FOCUSED_LOCKED;
            case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                return ImageMetadata.FocusState.NOT_FOCUSED_LOCKED;
        }
        return ImageMetadata.FocusState.INACTIVE;
    }

    /**
     * Describes a Y plane at offset 0 followed directly by a second plane, both with rows as wide
     * as the frame. For 640x480 the second plane starts at 307200 and the memory size is 614400,
     * twice the pixel count.
     */
    static ImageDescription toRecognitionParams(SizeSelector.Resolution size) {
        ImageDescription params = new ImageDescription();
        params.setWidth(size.width);
        params.setHeight(size.height);
        params.setLayout(ImageDescription.LAYOUT_YUV);
        params.setFirstPlaneRowBytes(size.width);
        params.setFirstPlaneOffset(0);
        params.setSecondPlaneRowBytes(size.width);
        params.setSecondPlaneOffset(size.width * size.height);
        params.setMemorySize(size.width * 2 * size.height);
        return params;
    }
}
