/*
 * Extends the generic session with a user name stored beside the token, and makes equality and
 * hashing include that name. The nested Serializer turns a session into JSON with Gson and back
 * again, mapping userName to its stored key. It turns every failure into an empty string or null,
 * logged through the Fabric logger.
 */
package com.twitter.sdk.android.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A session over a Twitter auth token that also carries a user name. Equality includes the name.
 */
public class TwitterSession extends Session<TwitterAuthToken> {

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
    public TwitterSession(final TwitterAuthToken authToken,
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

    /**
     * The user id is the base session's id, so the two always agree.
     */
    public long getUserId() {
        return getId();
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass means an instance of a subclass never equals a TwitterSession,
        // even with the same token, id and name.
        if (o == null || getClass() != o.getClass()) return false;

        // The base class compares its own fields first; the name check below runs only when those
        // match.
        if (!super.equals(o)) return false;

        final TwitterSession that = (TwitterSession) o;

        // Two null names compare equal, which matches hashCode using 0 for a null name.
        if (userName != null ? !userName.equals(that.userName) : that.userName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the name's, using 31 as the multiplier, so sessions that are
        // equal by equals also hash alike.
        int result = super.hashCode();
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        return result;
    }

    /**
     * Converts sessions to and from JSON strings.
     */
    static class Serializer implements io.fabric.sdk.android.services.c.SerializationStrategy<TwitterSession> {

        private final Gson gson = new Gson();

        public Serializer() {
        }

        @Override
        public String serialize(TwitterSession session) {
            // A null session, or a null auth token, yields an empty string instead of JSON.
            if (session == null || session.getAuthToken() == null) {
                return "";
            }
            try {
                // A session with a null name is written without the user_name key, since Gson
                // skips null fields by default.
                return gson.toJson(session);
            } catch (Exception exception) {
                io.fabric.sdk.android.Fabric.getLogger().e("Twitter", exception.getMessage());
            }
            return "";
        }

        @Override
        public TwitterSession deserialize(String serializedSession) {
            // Null or empty input and parse errors all return null rather than throwing.
            if (!TextUtils.isEmpty(serializedSession)) {
                try {
                    return gson.fromJson(serializedSession, TwitterSession.class);
                } catch (Exception exception) {
                    io.fabric.sdk.android.Fabric.getLogger().e("Twitter", exception.getMessage());
                }
            }
            return null;
        }
    }
}
