// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext (not served by any
// registry here); only the members this project calls, plus what the host and its example use.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The application context as the native modules see it. There is no JavaScript here: events sent
 * to JavaScript are kept, in order, for the host to read.
 */
public class ReactApplicationContext extends ContextWrapper {

    private final List<NativeModule> nativeModules = new ArrayList<>();
    private final List<Map.Entry<String, Object>> emittedEvents =
            Collections.synchronizedList(new ArrayList<>());
    private final RCTDeviceEventEmitter eventEmitter =
            (eventName, data) -> emittedEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));
    private Activity currentActivity;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /** Only the device event emitter exists here. */
    public <T> T getJSModule(Class<T> jsInterface) {
        // Any other interface throws here, unlike React Native, which returns a proxy for any
        // JavaScriptModule interface.
        if (jsInterface != RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
        }
        return jsInterface.cast(eventEmitter);
    }

    /** The events emitted through RCTDeviceEventEmitter so far: event name and data. */
    public List<Map.Entry<String, Object>> getEmittedEvents() {
        return emittedEvents;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void addNativeModule(NativeModule module) {
        nativeModules.add(module);
    }

    /** The module of this class that the packages created, or null. */
    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : nativeModules) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }
}
