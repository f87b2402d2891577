/*
 * Wraps a TextureView as a camera preview and forwards each surface texture event to the listener
 * given at construction: availability becomes onPreviewCreated, a size change becomes
 * onPreviewChanged and destruction becomes onPreviewDestroyed, each passing this view and, where
 * known, the new size.
 */
package com.belritra.base.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

/**
 * A TextureView preview; its surface's life is reported to the listener.
 */
public class TextureCameraPreview extends TextureView implements CameraPreview, Preview, TextureView.SurfaceTextureListener {

    private final CameraPreview.Listener listener;
    private final SbICamera camera;

    public TextureCameraPreview(Context context, CameraPreview.Listener listener, SbICamera camera) {
        super(context);
        this.listener = listener;
        this.camera = camera;
        // Registering itself here is what routes the texture's events to the methods below.
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SbICamera getCamera() {
        return camera;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        listener.onPreviewCreated(this, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        listener.onPreviewChanged(this, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        listener.onPreviewDestroyed(this);
        // Returning true lets the TextureView release the SurfaceTexture itself once the listener
        // has been told.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
