package com.twitter.sdk.android.core;

/**
 * STAND-IN for the Twitter sign-in SDK: the session base; a session is an auth token and an id.
 */
public class Session<T> {

    private final T authToken;
    private final long id;

    public Session(T authToken, long id) {
        this.authToken = authToken;
        this.id = id;
    }

    public T getAuthToken() {
        return authToken;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Session<?> other = (Session<?>) o;
        return id == other.id && (authToken != null ? authToken.equals(other.authToken) : other.authToken == null);
    }

    @Override
    public int hashCode() {
        return 31 * (authToken != null ? authToken.hashCode() : 0) + (int) (id ^ (id >>> 32));
    }
}
