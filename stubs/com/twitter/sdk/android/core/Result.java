package com.twitter.sdk.android.core;

/**
 * STAND-IN for the Twitter sign-in SDK: a successful call's data.
 */
public class Result<T> {

    /**
     * No HTTP response travels with the data, unlike Twitter Kit's Result, which also holds one.
     */
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
