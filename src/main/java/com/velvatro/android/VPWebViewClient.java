/*
 * Routes each link a web view is about to open. A bridge URL goes to JsBridge, an app URL goes to
 * VPAppDelegate, and any other URL is left to the view. After every page load, including reloads,
 * the page's script gets the bridge-ready message.
 */
package com.velvatro.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvatro.android.stack_controller.JsBridge;

/**
 * The web views' client: bridge:// URLs go to the page's bridge, app URLs to the app, the rest
 * load in the view. A page that finishes loading is told the bridge is ready.
 */
public class VPWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The bridge is checked first, so a URL that both checks accept is only handled by the
        // bridge.
        if (JsBridge.isBridgeURL(url)) {
            JsBridge.handleBridgeURL(view, url);
            return true;
        }
        if (VPAppDelegate.isAppUrl(url)) {
            VPAppDelegate.handleUrl(url);
            return true;
        }
        // Returning false lets the WebView load the URL itself.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        JsBridge.sendJSBridgeReadyMessage(view);
    }
}
