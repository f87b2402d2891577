/*
 * Icon button type for the image viewer's share action, with no behaviour beyond VPIconButton.
 */
package com.velvatro.android.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image viewer's share button.
 */
public class VPShareIconButton extends VPIconButton {

    public VPShareIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
