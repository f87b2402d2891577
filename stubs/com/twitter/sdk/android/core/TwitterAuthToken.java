/*
 * Holds an OAuth token and its secret; equality and hash use both.
 */
package com.twitter.sdk.android.core;

/**
 * STAND-IN for the Twitter sign-in SDK: an OAuth token and its secret.
 */
public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TwitterAuthToken && String.valueOf(token).equals(String.valueOf(((TwitterAuthToken) o).token))
                && String.valueOf(secret).equals(String.valueOf(((TwitterAuthToken) o).secret));
    }

    @Override
    public int hashCode() {
        return String.valueOf(token).hashCode() * 31 + String.valueOf(secret).hashCode();
    }
}
