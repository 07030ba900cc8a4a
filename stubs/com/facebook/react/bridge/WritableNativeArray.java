/*
 * Stand-in for React Native (the app's host runtime): its bridge, JavaScript engine and native
 * maps are Android native libraries that no JVM here can load. An array handed to JavaScript, kept
 * here in a plain Java list.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray {
  private final List<Object> mValues = new ArrayList<>();

  public void pushInt(int value) {
    mValues.add(value);
  }

  @Override
  public String toString() {
    return mValues.toString();
  }
}
