// Stand-in for React Native's com.facebook.react.ReactInstanceManager (not served by any registry
// here): creates the React context and the packages' native modules when an activity starts.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

public class ReactInstanceManager {

    private final Application application;
    private final ReactNativeHost host;
    private ReactApplicationContext currentReactContext;

    ReactInstanceManager(Application application, ReactNativeHost host) {
        this.application = application;
        this.host = host;
    }

    /** The React context, or null until an activity has started the host. */
    public ReactApplicationContext getCurrentReactContext() {
        return currentReactContext;
    }

    /**
     * The host activity was created: the first time, this creates the React context and calls
     * createNativeModules of every package of the host, on this thread. The activity becomes the
     * current one.
     */
    public void onActivityCreated(Activity activity) {
        if (currentReactContext == null) {
            ReactApplicationContext reactContext = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : host.getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                    reactContext.addNativeModule(module);
                }
            }
            currentReactContext = reactContext;
        }
        currentReactContext.setCurrentActivity(activity);
    }

    public void onActivityDestroyed(Activity activity) {
        if (currentReactContext != null && currentReactContext.getCurrentActivity() == activity) {
            currentReactContext.setCurrentActivity(null);
        }
    }
}
