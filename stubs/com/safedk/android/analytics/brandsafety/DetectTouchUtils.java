/*
 * Stand-in for the SafeDK ad SDK's brand-safety hooks (an ad service, not rebuilt here): it logs
 * its calls.
 */
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;

public final class DetectTouchUtils {
  private DetectTouchUtils() {}

  public static void activityOnTouch(String sdkPackage, MotionEvent event) {
    Log.d("SafeDK", "activityOnTouch " + sdkPackage + " " + event);
  }
}
