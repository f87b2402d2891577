package com.google.firebase.iid;

/**
 * STAND-IN for Firebase instance id (not served by a registry): the token the push service last
 * gave this app instance (null before it gave one).
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token = null;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never asks for a token, unlike Firebase, whose getToken starts generating one when none
     * exists yet.
     */
    public String getToken() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }
}
