/*
 * Stand-in for React Native (the app's host runtime): its bridge, JavaScript engine and native
 * maps are Android native libraries that no JVM here can load. A module that JavaScript reaches by
 * name.
 */
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
