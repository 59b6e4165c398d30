// Stand-in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule (not served by
// any registry here); only the members this project calls.
package com.facebook.react.bridge;

import android.app.Activity;

/** A native module that keeps the React context it was created with. */
public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext reactContext;

    protected ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }

    /** The host's activity, or null while none is alive. */
    protected final Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }
}
