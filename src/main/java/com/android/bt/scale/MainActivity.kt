/*
 * Starts the navigation activity, showing a welcome image and giving the activity to the shared
 * scale package.
 */
package com.android.bt.scale

import android.os.Bundle
import com.reactnativenavigation.NavigationActivity
import com.torberel.scale.activity.SocSplashScreen

class MainActivity : NavigationActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    println("=========onCreate")
    SocSplashScreen.showWelcomeImage(this);
    // This runs before super.onCreate, so the package holds this activity as context before the
    // base setup runs.
    STScalePackage.daltaliaScalePackage.setMainContext(this)
    super.onCreate(savedInstanceState)

  }
}
