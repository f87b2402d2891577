package com.twitter.sdk.android.core;

/**
 * STAND-IN for the Twitter sign-in SDK (not served by a registry): its auth token base type,
 * under the obfuscated name the app's session class t uses.
 */
public abstract class p {
}
