/*
 * Icon button type for the chat page's music control, with no behaviour beyond VPIconButton.
 */
package com.velvatro.android.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The chat page's music button.
 */
public class VPMusicIconButton extends VPIconButton {

    public VPMusicIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
