// Stand-in for React Native's com.facebook.react.bridge.Arguments (not served by any registry
// here); only the members this project calls.
package com.facebook.react.bridge;

public final class Arguments {

    private Arguments() {
    }

    public static WritableMap createMap() {
        // Both factories return plain Java collections here, unlike React Native's, which return
        // the native-backed WritableNativeMap and WritableNativeArray.
        return new JavaMap();
    }

    public static WritableArray createArray() {
        return new JavaArray();
    }
}
