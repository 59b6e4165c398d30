// Stand-in for React Native's com.facebook.react.defaults.DefaultReactHost (not served by any
// registry here); only the members this project calls.
package com.facebook.react.defaults;

import android.content.Context;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;

public final class DefaultReactHost {

    private static ReactHost reactHost;

    private DefaultReactHost() {
    }

    /** One host per process, as the app asks for it on each read. */
    public static synchronized ReactHost getDefaultReactHost(Context context, ReactNativeHost reactNativeHost) {
        if (reactHost == null) {
            // Ignores both arguments; React Native builds the host from reactNativeHost.
            reactHost = new ReactHost() {
            };
        }
        return reactHost;
    }
}
