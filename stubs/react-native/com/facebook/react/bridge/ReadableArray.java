// Stand-in for React Native's com.facebook.react.bridge.ReadableArray (not served by any registry
// here); only the members this project calls.
package com.facebook.react.bridge;

/** A JavaScript array passed to native code. */
public interface ReadableArray {

    int size();

    ReadableMap getMap(int index);
}
