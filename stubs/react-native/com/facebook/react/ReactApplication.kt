// Stand-in for React Native's com.facebook.react.ReactApplication (not served by any registry
// here); only the members this project calls or overrides. Kotlin, because MainApplication
// overrides reactHost as a Kotlin property, which a Java getter can't declare.
package com.facebook.react

/** An Application that hosts React Native. */
interface ReactApplication {

    fun getReactNativeHost(): ReactNativeHost

    val reactHost: ReactHost
}
