// Stand-in for the template's com.facebook.react.flipper.ReactNativeFlipper (not served by any
// registry here). Flipper is a desktop debugger that isn't here, so, as in a release build, this
// does nothing.
package com.facebook.react.flipper;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public final class ReactNativeFlipper {

    private ReactNativeFlipper() {
    }

    public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
    }
}
