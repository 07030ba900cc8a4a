/*
 * Stand-in for the SafeDK ad SDK's brand-safety hooks (an ad service, not rebuilt here): it logs
 * its calls.
 */
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
  private Logger() {}

  public static void d(String message) {
    Log.d("SafeDK", message);
  }
}
