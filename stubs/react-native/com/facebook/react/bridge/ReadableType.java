// Stand-in for React Native's com.facebook.react.bridge.ReadableType (not served by any registry
// here): the kinds of value a ReadableMap holds.
package com.facebook.react.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
