package com.twitter.sdk.android.core;

/**
 * STAND-IN for the Twitter sign-in SDK: the result of a sign-in.
 */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
