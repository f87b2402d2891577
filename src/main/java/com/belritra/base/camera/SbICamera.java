/*
 * Base class for a camera driven by the engine: the engine sets the public cameraPosition,
 * frameHandler and eventListener fields, and start opens the camera, draws into the preview given
 * to setPreview and passes frames to frameHandler. Subclasses report how opening went through
 * reportStatus, which turns status 0 into onCameraStarted with the current preview size and any
 * other status into onCameraError. createPreview pairs a camera with its preview view, and the
 * engine later takes the camera back out of that preview.
 */
package com.belritra.base.camera;

import android.content.Context;

import com.belritra.barcodepicker.PickerSettings;
import com.belritra.base.camera.camera2.Camera2Camera;
import com.belritra.base.camera.sizing.HdSizeSelector;
import com.belritra.base.camera.sizing.SizeSelector;
import com.belritra.base.display.DisplayUtils;

/**
 * A camera: opened at a facing, it draws into its preview and hands each frame to its frame
 * handler; it reports its start (status 0, preview size known) or failure to its event listener.
 */
public abstract class SbICamera {

    public enum CameraFacing {
        BACK, FRONT
    }

    public enum TorchState {
        OFF, ON, SWITCHING_OFF, SWITCHING_ON
    }

    /**
     * Read when the camera opens and passed with the start report; the engine sets it before
     * starting.
     */
    public CameraFacing cameraPosition = CameraFacing.BACK;
    public FrameListener frameHandler = null;
    public CameraEventListener eventListener = null;
    protected Preview preview = null;
    /**
     * Passed with onCameraStarted; 0 until a subclass sets them, so they must be set before status
     * 0 is reported.
     */
    protected int previewWidth = 0;
    protected int previewHeight = 0;
    protected SizeSelector sizeSelector = new HdSizeSelector();

    /**
     * Makes the camera and the preview it draws into.
     */
    public static CameraPreview createPreview(Context context, CameraPreview.Listener listener, PickerSettings settings) {
        // Always pairs a new Camera2Camera with a TextureCameraPreview.
        return new TextureCameraPreview(context, listener, new Camera2Camera());
    }

    /**
     * Degrees in 0..359, e.g. -90 gives 270.
     */
    public static int normalizeRotation(int degrees) {
        // The second modulo handles positive input: -90 % 360 is -90, plus 360 is 270, and 270 %
        // 360 stays 270; 450 % 360 is 90, plus 360 is 450, and 450 % 360 gives 90 again.
        return ((degrees % 360) + 360) % 360;
    }

    public int getDisplayRotation(Context context) {
        return DisplayUtils.getScreenRotation(context);
    }

    /**
     * Status 0: started with the preview size now known; any other: failed.
     */
    protected void reportStatus(int status, String message) {
        // Without an event listener the status is dropped.
        if (eventListener == null) {
            return;
        }
        if (status == 0) {
            eventListener.onCameraStarted(this, cameraPosition, previewWidth, previewHeight);
        } else {
            eventListener.onCameraError(message);
        }
    }

    public abstract boolean isStarted();

    public abstract void start(Context context);

    public abstract void release(boolean b);

    public abstract void stop();

    public abstract void updateDisplayRotation(Context context);

    public abstract int getFocusModes();

    public abstract boolean hasFlash();

    public abstract TorchState getTorchState();

    public abstract void setTorchState(TorchState torchState);

    public abstract boolean supportsMacro();

    public abstract boolean setPreview(Preview preview);

    public abstract void onPause();

    public abstract void setFocus(SbFocusEvent event);

    public abstract void setZoomRatio(float zoom);

    public abstract void setZoomLevel(int zoomLevelPercent);

    public abstract int getSensorOrientation();

    public abstract boolean isFrontFacing();
}
