/*
 * Holds one camera Image and exposes its size and a packed copy of its first plane; close releases
 * the Image, so getLuminance has to be called before close.
 */
package com.belritra.base.camera.capturedImage;

import android.media.Image;

import java.nio.ByteBuffer;

/**
 * A camera frame (YUV_420_888); the recogniser reads its luminance plane.
 */
public class CapturedImage {

    private final Image image;

    public CapturedImage(Image image) {
        this.image = image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /**
     * The Y plane, width x height bytes, row padding dropped.
     */
    public byte[] getLuminance() {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer().duplicate();
        int width = getWidth();
        int height = getHeight();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        byte[] luminance = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each byte sits at y * rowStride + x * pixelStride; with width 4, rowStride 8 and
                // pixelStride 1, pixel (1, 2) is read from index 17 and written to index 9.
                luminance[y * width + x] = buffer.get(y * rowStride + x * pixelStride);
            }
        }
        return luminance;
    }

    public void close() {
        image.close();
    }
}
