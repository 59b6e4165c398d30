// Stand-in for react-native-navigation's com.reactnativenavigation.NavigationApplication (not
// served by any registry here): the Application class that hosts React Native.
package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactApplication;

/** Subclasses give the host in getReactNativeHost; NavigationActivity starts it. */
public abstract class NavigationApplication extends Application implements ReactApplication {
}
