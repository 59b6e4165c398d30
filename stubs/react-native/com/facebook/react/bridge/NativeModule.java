// Stand-in for React Native's com.facebook.react.bridge.NativeModule (not served by any registry
// here); only the members this project calls.
package com.facebook.react.bridge;

/** A Java object that JavaScript calls by its name. */
public interface NativeModule {

    String getName();
}
