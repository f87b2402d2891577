/*
 * The view a camera draws into, handed to the camera through setPreview.
 */
package com.belritra.base.camera;

import android.view.View;

/**
 * The view a camera draws its preview into.
 */
public interface Preview {
    View getView();
}
