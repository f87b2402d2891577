/*
 * Pairs the view the camera draws into with the camera itself; the engine takes the camera from
 * here in setCameraPreview and casts the same object to Preview.
 */
package com.belritra.base.camera;

import android.view.View;

/**
 * The camera's preview view and the camera that draws into it.
 */
public interface CameraPreview {
    View getView();

    SbICamera getCamera();

    /**
     * Told when the preview's surface is there, resized and gone.
     */
    interface Listener {
        /**
         * Sizes are those of the preview surface.
         */
        void onPreviewCreated(CameraPreview preview, int width, int height);

        void onPreviewChanged(CameraPreview preview, int width, int height);

        void onPreviewDestroyed(CameraPreview preview);
    }
}
