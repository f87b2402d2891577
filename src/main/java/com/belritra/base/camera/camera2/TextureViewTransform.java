/*
 * Builds the Matrix that maps the camera preview buffer onto a TextureView. A preview-sized
 * rectangle is centred on the view, the view is mapped onto it, the result is rotated by the
 * display rotation combined with the sensor orientation, and it is scaled so the preview fills the
 * view. The finished matrix is set on the view through view.post.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.TextureView;

import com.belritra.base.camera.SbICamera;
import com.belritra.base.display.DisplayUtils;

@TargetApi(21)
public class TextureViewTransform {
    public static void configureTransform(final TextureView view, int displayRotation, Context context, CameraController controller) {

        // Preview height is used as the horizontal extent and width as the vertical one, which
        // matches portrait; the block below swaps them for any other orientation.
        int l = controller.getPreviewSize().height;
        int t = controller.getPreviewSize().width;
        if (DisplayUtils.getOrientation(context) != Configuration.ORIENTATION_PORTRAIT) {
            // Swap in landscape
            int tmp = l;
            l = t;
            t = tmp;
        }

        RectF viewRect = new RectF(0, 0, l, t);

        // compute aspect ratio-corrected rectangle
        int width = view.getWidth();
        int height = view.getHeight();
        RectF screenRect = new RectF(0, 0, width, height);
        float centerX = screenRect.centerX();
        float centerY = screenRect.centerY();
        float maxWidth = l;
        float maxHeight = t;

        // Centring the preview rectangle on the view centre keeps the later rotation and scale,
        // both pivoted on that centre, symmetric.
        viewRect.offset(centerX - viewRect.centerX(), centerY - viewRect.centerY());
        Matrix matrix = new Matrix();
        matrix.setRectToRect(screenRect, viewRect, Matrix.ScaleToFit.FILL);

        // compute required rotation
        int sensorOrientation = controller.getSensorOrientation();
        // The sensor orientation is added for a front camera and subtracted for a back one; with
        // display rotation 90 and a back sensor at 90 the rotation is 0.
        int rotationDegrees = SbICamera.normalizeRotation(displayRotation + (controller.isFrontFacing() ? sensorOrientation : -sensorOrientation));

        matrix.postRotate(rotationDegrees, centerX, centerY);

        // swap width and height if needed
        if (rotationDegrees % 180 == 0) {
            float tmp = maxWidth;
            maxWidth = maxHeight;
            maxHeight = tmp;
        }

        // Scale to fill the view
        float scaleX = height / maxWidth;
        float scaleY = width / maxHeight;
        // The larger scale makes the preview cover the view in both directions, so overflow is
        // cropped rather than letterboxed.
        float scale = Math.max(scaleX, scaleY);
        matrix.postScale(scale, scale, centerX, centerY);

        // apply to textureView
        final Matrix finalMatrix = matrix;
        // View.post runs setTransform on the view's UI thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setTransform(finalMatrix);
            }
        });
    }
}
