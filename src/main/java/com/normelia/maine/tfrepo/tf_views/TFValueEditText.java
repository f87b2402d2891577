/*
 * EditText that reports each text change to a ValueChangeHandler. Changes made through
 * setTextSilently are not reported: it sets updatingText around setText, and onTextChanged skips
 * the callback while that flag is up.
 */
package com.normelia.maine.tfrepo.tf_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class TFValueEditText extends EditText {
    public static abstract class ValueChangeHandler {
        public abstract void onValueChanged(TFValueEditText valueEditText);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        // Also covers calls during construction, when no handler has been set yet.
        if (!updatingText && valueChangeHandler != null) {
            valueChangeHandler.onValueChanged(this);
        }
    }

    private ValueChangeHandler valueChangeHandler;
    private boolean updatingText;

    public void setTextSilently(String string) {
        // The flag must be raised before setText, because onTextChanged fires inside that call.
        updatingText = true;
        setText(string);
        updatingText = false;
    }

    /**
     * Replaces any earlier handler; null stops notifications.
     */
    public void setValueDidChangeHandler(ValueChangeHandler handler) {
        valueChangeHandler = handler;
    }

    protected TFValueEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
