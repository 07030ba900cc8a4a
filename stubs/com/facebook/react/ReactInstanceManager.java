/*
 * Stand-in for React Native (the app's host runtime): its bridge, JavaScript engine and native
 * maps are Android native libraries that no JVM here can load. Builds the React context and the
 * native modules of the registered packages once, and tracks the current activity.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import java.util.List;

public class ReactInstanceManager {
  static final String TAG = "ReactNative";

  private final Application mApplication;
  private final List<ReactPackage> mPackages;
  private ReactApplicationContext mCurrentReactContext;

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    mApplication = application;
    mPackages = packages;
  }

  public ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  public void onHostResume(Activity activity) {
    if (mCurrentReactContext == null) {
      ReactApplicationContext context = new ReactApplicationContext(mApplication);
      for (ReactPackage reactPackage : mPackages) {
        for (NativeModule module : reactPackage.createNativeModules(context)) {
          context.addNativeModule(module);
          Log.i(TAG, "Created native module " + module.getName());
        }
      }
      mCurrentReactContext = context;
    }
    mCurrentReactContext.onHostResume(activity);
  }
}
