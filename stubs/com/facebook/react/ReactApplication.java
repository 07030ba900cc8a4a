/*
 * Stand-in for React Native (the app's host runtime): its bridge, JavaScript engine and native
 * maps are Android native libraries that no JVM here can load. The application that owns the React
 * Native host.
 */
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
