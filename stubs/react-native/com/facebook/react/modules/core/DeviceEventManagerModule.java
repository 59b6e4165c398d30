// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule (not served
// by any registry here); only the members this project calls.
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    /** Sends events to JavaScript's device event emitter; ReactApplicationContext.getJSModule gives one. */
    public interface RCTDeviceEventEmitter {

        /**
         * Unlike React Native's, this interface doesn't extend JavaScriptModule.
         */
        void emit(String eventName, Object data);
    }
}
