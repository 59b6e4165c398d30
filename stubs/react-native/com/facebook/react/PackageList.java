// Stand-in for the com.facebook.react.PackageList that React Native's autolinking generates for
// each app (not served by any registry here). Autolinking would find no package besides the app's
// own, which MainApplication adds by hand.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {

    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        // Always empty, unlike the generated list, which begins with MainReactPackage.
        return new ArrayList<>();
    }
}
