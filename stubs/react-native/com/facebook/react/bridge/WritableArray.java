// Stand-in for React Native's com.facebook.react.bridge.WritableArray (not served by any registry
// here); only the members this project calls.
package com.facebook.react.bridge;

/** An array built in native code for JavaScript. */
public interface WritableArray extends ReadableArray {

    void pushNull();

    void pushBoolean(boolean value);

    void pushInt(int value);

    void pushDouble(double value);

    void pushString(String value);

    void pushMap(ReadableMap value);

    void pushArray(ReadableArray value);
}
