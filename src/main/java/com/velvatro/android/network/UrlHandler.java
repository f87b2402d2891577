/*
 * String helpers for app URLs. isBlank and hasScheme test raw strings, and parseUrl splits a
 * custom-scheme URL into an action and decoded query parameters. UrlPath reads a URL's path
 * through android.net.Uri and derives its last segment, extension and MIME type from it. Parse
 * errors are logged rather than thrown, so parseUrl returns null and UrlPath ends up with a null
 * path and no segments.
 */
package com.velvatro.android.network;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.crashlytics.android.Crashlytics;
import com.normelia.maine.tfrepo.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UrlHandler {
    public static boolean isBlank(String url) {
        // Whitespace-only text and "about:blank" count as blank, as well as null.
        return url == null || url.trim().length() == 0 || url.equals("about:blank");
    }

    public static boolean hasScheme(String url, String scheme) {
        return url.startsWith(scheme + "://");
    }

    public static ParsedUrl parseUrl(String url, String scheme) {

        ParsedUrl parsedUrl = null;

        try {

            Logger.log("URL Handling", url);

            String fullUrl = url.substring((scheme + "://").length());
            String[] components = fullUrl.split("\\?");
            String action = components[0];
            // With no "?", there is one component and paramText repeats the action, so params are
            // only parsed when there are more components. With several "?", only the text after
            // the last one becomes params.
            String paramText = components[components.length - 1];

            Logger.log("Action", action);
            Logger.log("Params", paramText);

            Map<String, String> params = new HashMap<>();
            if (components.length > 1) {
                String[] paramComponents = paramText.split("&");
                for (int i = 0; i < paramComponents.length; i++) {
                    String[] name_value = paramComponents[i].split("=");
                    // "a=" splits to one element and is skipped, as is "a=b=c". "=b" is kept under
                    // the empty name, and a repeated name keeps its last value.
                    if (name_value.length == 2) {
                        params.put(name_value[0], TFNetwork.urlDecode(name_value[1]));
                    }
                }
            }

            parsedUrl = new ParsedUrl(scheme, action, params);

        } catch (Exception e) {
            Logger.logException(e);
            Crashlytics.logException(e);
        }

        return parsedUrl;
    }

    public static class ParsedUrl {
        private Map<String, String> params = new HashMap<>();
        private String scheme = "";
        private String action = "";

        public ParsedUrl(String scheme, String action, Map<String, String> params) {
            this.scheme = scheme;
            this.action = action;
            this.params = params;
        }

        public Map<String, String> getParams() {
            return this.params;
        }

        public String getAction() {
            return this.action;
        }
    }

    /**
     * Holds a URL's raw path plus its non-empty segments, so "/a//b/" yields segments a and b.
     */
    public static class UrlPath {
        private ArrayList<String> segments = new ArrayList<>();
        private String path = null;

        public UrlPath(String url) {

            String[] segments = null;

            try {
                Uri uri = Uri.parse(url);
                this.path = uri.getPath();
                // Splitting "/a/b" gives an empty first element, which the loop below filters out
                // along with any other empty pieces.
                segments = this.path != null ? this.path.split("\\/") : null;
            } catch (Exception e) {
                Logger.logException(e);
            }

            if (segments != null) {
                for (String segment : segments) {
                    if (segment.length() > 0) {
                        this.segments.add(segment);
                    }
                }
            }
        }

        public String getPath() {
            return this.path;
        }

        public String getLastSegment() {
            return this.segments.size() > 0 ? this.segments.get(this.segments.size() - 1) : null;
        }

        public String getExtension() {

            String extension = null;
            String lastSegment = this.getLastSegment();
            if (lastSegment != null) {
                // The extension starts at the last dot and keeps it, so "clip.tar.gz" gives
                // ".gz".
                int dotIndex = lastSegment.lastIndexOf(".");
                // A name ending in a dot, such as "a.", gives "." and a name without a dot gives
                // null.
                if (dotIndex >= 0 && dotIndex < lastSegment.length()) {
                    extension = lastSegment.substring(dotIndex);
                }
            }

            return extension;
        }

        public String getMimeType() {
            String extension = null;
            String mimeType = null;

            // An unknown extension, or "." which leaves an empty lookup key, yields null from
            // MimeTypeMap.
            if ((extension = getExtension()) != null) {
                // MimeTypeMap expects the extension without its leading dot
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
            }

            return mimeType;
        }
    }
}
