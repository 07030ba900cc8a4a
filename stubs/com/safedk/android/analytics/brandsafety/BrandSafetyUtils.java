/*
 * Stand-in for the SafeDK ad SDK's brand-safety hooks (an ad service, not rebuilt here): it logs
 * its calls.
 */
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

public final class BrandSafetyUtils {
  private BrandSafetyUtils() {}

  public static void detectAdClick(Intent intent, String sdkPackage) {
    Log.d("SafeDK", "detectAdClick " + sdkPackage + " " + intent);
  }
}
