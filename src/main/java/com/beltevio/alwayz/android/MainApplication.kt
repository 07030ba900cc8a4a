/*
 * The application: its React Native host registers the app's native module packages.
 */
package com.beltevio.alwayz.android

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

class MainApplication : Application(), ReactApplication {
  private val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
    override fun getPackages(): List<ReactPackage> = listOf(StepCounterPackage(), FloatingViewPackage())
  }

  override fun getReactNativeHost(): ReactNativeHost = reactNativeHost
}
