/*
 * Adds a recording step to Robolectric's web view shadow, so tests can check what a web view was
 * told to load.
 */
package com.velvatro.android;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView shadow, keeping every URL a web view is told to load (pages and the
 * javascript: messages the app sends them).
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    /**
     * Kept in call order with duplicates, and it grows for the whole life of the shadow because
     * nothing clears it.
     */
    public final List<String> loaded = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loaded.add(url);
        super.loadUrl(url);
    }
}
