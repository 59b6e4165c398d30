// Stand-in for react-native-navigation's com.reactnativenavigation.NavigationActivity (not served
// by any registry here): the activity that starts the React Native host.
package com.reactnativenavigation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;

/**
 * Its onCreate makes the React context and the packages' native modules, the first time an
 * activity starts, and makes this the current activity.
 */
public class NavigationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reactInstanceManager().onActivityCreated(this);
    }

    @Override
    protected void onDestroy() {
        reactInstanceManager().onActivityDestroyed(this);
        super.onDestroy();
    }

    private ReactInstanceManager reactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }
}
