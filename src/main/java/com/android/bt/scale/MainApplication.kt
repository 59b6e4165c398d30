package com.android.bt.scale

import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import com.facebook.react.PackageList
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.flipper.ReactNativeFlipper
import com.reactnativenavigation.NavigationApplication
import com.reactnativenavigation.react.NavigationReactNativeHost

class MainApplication : NavigationApplication() {

    private val reactNativeHost: NavigationReactNativeHost =
        object : NavigationReactNativeHost(this) {

            private var newArchEnabled: Boolean = false

            private val  hermesEnabled: Boolean = true

            // Adds the shared instance to the autolinked list. A new DaltaliaScalePackage here
            // would never get the context MainActivity sets.
            override fun getPackages(): MutableList<ReactPackage> =
                PackageList(this).packages.apply {
                    // Packages that cannot be autolinked yet can be added manually here, for example:
                    add(STScalePackage.daltaliaScalePackage)
                }

            override fun isNewArchEnabled(): Boolean = newArchEnabled
            override fun isHermesEnabled(): Boolean? = hermesEnabled

            override fun getJSMainModuleName(): String = "index"

            // Developer support is off, so the bundled JavaScript is loaded rather than a dev
            // server.
            override fun getUseDeveloperSupport(): Boolean = false
        }

    override fun getReactNativeHost(): NavigationReactNativeHost = reactNativeHost

    override val reactHost: ReactHost
        get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)



    override fun onCreate() {
        super.onCreate()
        ReactNativeFlipper.initializeFlipper(this, reactNativeHost.reactInstanceManager)
    }
}
