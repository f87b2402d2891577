/*
 * Gives InputFilter subclasses a way to build the field's text as it would read after an edit.
 */
package com.normelia.maine.tfrepo.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Base of input filters that judge the text as it would read after the edit.
 */
public abstract class TextFilter implements InputFilter {

    /**
     * The destination text with dest[dstart, dend) replaced by source[start, end).
     */
    protected String filterText(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Example: dest "abc", the range [1, 2) and source "XY" give "aXYc".
        return new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString();
    }
}
