// Stand-in for React Native's com.facebook.react.bridge.Promise (not served by any registry here);
// only the members this project calls. The host (or its example) supplies the implementation.
package com.facebook.react.bridge;

public interface Promise {

    /** Completes the JavaScript call with this value. */
    void resolve(Object value);
}
