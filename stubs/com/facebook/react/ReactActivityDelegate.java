/*
 * Stand-in for React Native (the app's host runtime): its bridge, JavaScript engine and native
 * maps are Android native libraries that no JVM here can load. When the activity is created it
 * starts the application's React instance with the activity as its current one.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class ReactActivityDelegate {
  private final Activity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  public void onCreate(Bundle savedInstanceState) {
    getReactInstanceManager().onHostResume(mActivity);
    Log.i(ReactInstanceManager.TAG, "Running application " + mMainComponentName);
  }

  public ReactInstanceManager getReactInstanceManager() {
    return ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactInstanceManager();
  }
}
