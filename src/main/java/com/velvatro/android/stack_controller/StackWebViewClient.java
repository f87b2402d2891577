/*
 * Extends the shared client for pages shown in a stack fragment. A load error shows the fragment's
 * no-internet view, and a finished load hides it again.
 */
package com.velvatro.android.stack_controller;

import android.webkit.WebView;

import com.velvatro.android.VPWebViewClient;

/**
 * A stacked page's client: the no-internet view on a load error, hidden again when a page loads.
 */
public class StackWebViewClient extends VPWebViewClient {

    private final WebViewFragment fragment;

    public StackWebViewClient(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This runs after super, so the page receives the bridge-ready message before the fragment
        // updates its view.
        fragment.hideNoInternet();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // This uses the older error callback, which reports failures as an int code and a
        // description.
        fragment.showNoInternet();
    }
}
