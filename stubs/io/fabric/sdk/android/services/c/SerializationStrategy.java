package io.fabric.sdk.android.services.c;

/**
 * STAND-IN for the Fabric SDK's serialization strategy: an object to text and back.
 */
public interface SerializationStrategy<T> {
    String serialize(T object);

    T deserialize(String text);
}
