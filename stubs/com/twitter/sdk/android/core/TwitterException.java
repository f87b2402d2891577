package com.twitter.sdk.android.core;

/**
 * STAND-IN for the Twitter sign-in SDK: a failed or cancelled sign-in.
 */
public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
