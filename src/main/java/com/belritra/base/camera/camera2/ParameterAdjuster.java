/*
 * Base for a capture-request change that must wait for an active capture session. After setCamera,
 * postAdjustment queues the adjuster on the camera thread, and run keeps re-posting itself there
 * until canRun allows it, then calls applyAdjustment. Subclasses supply the change and may
 * override canRun.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
abstract class ParameterAdjuster implements Runnable {
    private CameraController camera;

    public final void setCamera(CameraController camera) {
        this.camera = camera;
    }

    protected CameraController getCamera() {
        return this.camera;
    }

    protected void postAdjustment() {
        // Without a registered controller it logs the caller's stack and queues nothing.
        if (this.camera == null) {
            Log.e("BelritraSDK", "Camera not registered on parameter adjuster:\n" + Arrays.toString(Thread.currentThread().getStackTrace()));
            return;
        }

        // The adjuster itself is posted one handler pass later by this wrapper runnable.
        camera.post(new Runnable() {
            @Override
            public void run() {
                camera.getHandler().removeCallbacks(this);
                camera.post(ParameterAdjuster.this);
            }
        });
    }

    @Override
    public final void run() {
        // Re-posts itself to the camera thread until canRun allows it, which by default means a
        // capture session is active (the request it changes exists only then).
        if (!canRun(camera)) {
            camera.post(this);
        } else {
            applyAdjustment(camera);
        }
    }

    protected boolean canRun(CameraController camera) {
        return camera.isSessionActive();
    }

    protected abstract void applyAdjustment(CameraController controller);
}
