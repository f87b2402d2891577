/*
 * Where a camera sends its frames; the engine implements it, decodes on the calling thread and
 * closes each image when done.
 */
package com.belritra.base.camera;

import com.belritra.base.camera.capturedImage.CapturedImage;
import com.belritra.base.camera.capturedImage.ImageMetadata;

/**
 * Where a camera hands over its frames.
 */
public interface FrameListener {
    void onFrameCaptured(CapturedImage image, ImageMetadata metadata);
}
