package io.fabric.sdk.android.services.c;

/**
 * STAND-IN for the Fabric SDK's serialization strategy under its obfuscated name: a(object) to
 * text, b(text) back.
 */
public interface f {
    String a(Object object);

    Object b(String text);
}
