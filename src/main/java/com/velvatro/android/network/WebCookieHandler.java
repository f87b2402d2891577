/*
 * Bridges java.net.CookieHandler onto the WebView CookieManager so HTTP code and web views share
 * cookies. get returns the stored cookie string for a URL, and put saves every Set-Cookie or
 * Set-Cookie2 value from a response.
 */
package com.velvatro.android.network;

import android.webkit.CookieManager;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebCookieHandler extends CookieHandler {
    private CookieManager cookieManager = null;

    public WebCookieHandler() {
        this.cookieManager = CookieManager.getInstance();
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        // get rejects null arguments with an IOException, while put silently ignores them.
        if (uri == null || requestHeaders == null) {
            throw new IOException("Argument is null");
        }

        String url = uri.toString();
        Map<String, List<String>> cookieMap = new HashMap<>();
        String cookie = this.cookieManager.getCookie(url);
        if (cookie != null) {
            // CookieManager gives all cookies for the URL as one "a=1; b=2" string, sent as a
            // single Cookie header value. An empty map adds no header.
            cookieMap.put("Cookie", Arrays.asList(cookie));
        }

        return cookieMap;
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {

        if (uri != null && responseHeaders != null) {
            String url = uri.toString();
            for (String headerKey : responseHeaders.keySet()) {
                // Header names are compared ignoring case, and the null key, which some stacks use
                // for the status line, is skipped.
                if (headerKey != null && (headerKey.equalsIgnoreCase("Set-Cookie2") || headerKey.equalsIgnoreCase("Set-Cookie"))) {
                    for (String headerValue : responseHeaders.get(headerKey)) {
                        this.cookieManager.setCookie(url, headerValue);
                    }
                }
            }
        }
    }
}
