// Stand-in for react-native-navigation's com.reactnativenavigation.react.NavigationReactNativeHost
// (not served by any registry here): the React Native host of a NavigationApplication.
package com.reactnativenavigation.react;

import com.facebook.react.ReactNativeHost;
import com.reactnativenavigation.NavigationApplication;

public abstract class NavigationReactNativeHost extends ReactNativeHost {

    protected NavigationReactNativeHost(NavigationApplication application) {
        super(application);
    }
}
