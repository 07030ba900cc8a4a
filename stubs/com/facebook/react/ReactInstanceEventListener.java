/*
 * Stand-in for React Native (the app's host runtime): its bridge, JavaScript engine and native
 * maps are Android native libraries that no JVM here can load. Hears when the React context is
 * ready.
 */
package com.facebook.react;

import com.facebook.react.bridge.ReactContext;

public interface ReactInstanceEventListener {
  void onReactContextInitialized(ReactContext context);
}
