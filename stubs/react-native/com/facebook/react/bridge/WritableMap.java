// Stand-in for React Native's com.facebook.react.bridge.WritableMap (not served by any registry
// here); only the members this project calls.
package com.facebook.react.bridge;

/** A map built in native code for JavaScript: a promise value or an event body. */
public interface WritableMap extends ReadableMap {

    void putNull(String key);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    void putMap(String key, ReadableMap value);

    void putArray(String key, ReadableArray value);
}
