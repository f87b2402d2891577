package com.twitter.sdk.android.core;

/**
 * STAND-IN for the Twitter sign-in SDK: the session base under its obfuscated name; a session is
 * an auth token (d()) and an id (e()).
 */
public class l<T> {

    private final T authToken;
    private final long id;

    public l(T authToken, long id) {
        this.authToken = authToken;
        this.id = id;
    }

    public T d() {
        return authToken;
    }

    public long e() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        l<?> other = (l<?>) o;
        return id == other.id && (authToken != null ? authToken.equals(other.authToken) : other.authToken == null);
    }

    @Override
    public int hashCode() {
        return 31 * (authToken != null ? authToken.hashCode() : 0) + (int) (id ^ (id >>> 32));
    }
}
