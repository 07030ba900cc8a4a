/*
 * Stand-in for the React Native boot-splash library (part of the app's host runtime): it applies
 * the boot theme it is given.
 */
package com.zoontek.rnbootsplash;

import android.app.Activity;

public final class RNBootSplash {
  private RNBootSplash() {}

  public static void init(Activity activity, int themeResId) {
    activity.setTheme(themeResId);
  }
}
