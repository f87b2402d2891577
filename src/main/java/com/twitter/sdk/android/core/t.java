package com.twitter.sdk.android.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A session over a p token that also carries a user name. Equality includes the name.
 */
public class t extends l<p> {

    /**
     * Stored JSON uses this key. Renaming it stops earlier serialized sessions from restoring the
     * name.
     */
    @SerializedName("user_name")
    private final String userName;

    /**
     * Creates a session.
     *
     * @param authToken AuthToken of the session, must not be null.
     * @param id        Id passed on to the base session.
     * @param userName  Username associated with this session.
     */
    public t(final p authToken,
             final long id,
             final String userName) {
        // The base constructor must run first, so it receives the token before the null check
        // below rejects it.
        super(authToken, id);

        if (authToken == null) {
            throw new IllegalArgumentException("AuthToken must not be null.");
        }

        this.userName = userName;
    }

    public long a() {
        return e();
    }

    public String b() {
        return userName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        final t that = (t) o;

        // Two null names compare equal, which matches hashCode using 0 for a null name.
        if (userName != null ? !userName.equals(that.userName) : that.userName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        return result;
    }

    /**
     * Converts sessions to and from JSON strings.
     */
    static class a implements io.fabric.sdk.android.services.c.f {

        private final Gson gson = new Gson();

        public a() {
        }

        @Override
        public String a(Object session) {
            // Any argument that is not a t fails the cast with ClassCastException.
            return a((t) session);
        }

        @Override
        public Object b(String serializedSession) {
            return a(serializedSession);
        }

        public String a(t session) {
            // A null session, or a null d(), yields an empty string instead of JSON.
            if (session == null || session.d() == null) {
                return "";
            }
            try {
                return gson.toJson(session);
            } catch (Exception exception) {
                io.fabric.sdk.android.c.i().a("Twitter", exception.getMessage());
            }
            return "";
        }

        public t a(String serializedSession) {
            // Null or empty input and parse errors all return null rather than throwing.
            if (!TextUtils.isEmpty(serializedSession)) {
                try {
                    return gson.fromJson(serializedSession, t.class);
                } catch (Exception exception) {
                    io.fabric.sdk.android.c.i().a("Twitter", exception.getMessage());
                }
            }
            return null;
        }
    }
}
