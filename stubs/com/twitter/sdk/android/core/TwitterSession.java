package com.twitter.sdk.android.core;

/**
 * STAND-IN for the Twitter sign-in SDK's session: the app's session class t under its public name.
 */
public class TwitterSession extends t {

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        super(authToken, userId, userName);
    }

    public TwitterAuthToken getAuthToken() {
        return (TwitterAuthToken) d();
    }

    public String getUserName() {
        return b();
    }
}
