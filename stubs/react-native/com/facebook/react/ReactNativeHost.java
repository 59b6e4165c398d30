// Stand-in for React Native's com.facebook.react.ReactNativeHost (not served by any registry
// here); only the members this project calls or overrides.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * What the app tells the host. The host here loads no JavaScript, so it reads only getPackages;
 * the other settings are the app's answers, kept for its callers.
 */
public abstract class ReactNativeHost {

    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    /** Made on first use; it makes the React context when an activity starts. */
    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(application, this);
        }
        return reactInstanceManager;
    }

    protected abstract List<ReactPackage> getPackages();

    protected abstract String getJSMainModuleName();

    public abstract boolean getUseDeveloperSupport();

    protected abstract boolean isNewArchEnabled();

    protected abstract Boolean isHermesEnabled();
}
