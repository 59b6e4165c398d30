// Stand-in for React Native's com.facebook.react.bridge.ReadableMap (not served by any registry
// here); only the members this project calls.
package com.facebook.react.bridge;

/** A JavaScript object passed to native code. Numbers read through getInt lose their fraction. */
public interface ReadableMap {

    boolean hasKey(String name);

    ReadableType getType(String name);

    String getString(String name);

    int getInt(String name);

    boolean getBoolean(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);
}
