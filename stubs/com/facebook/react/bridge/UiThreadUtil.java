// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

/** Stand-in: runs work on the main thread. */
public class UiThreadUtil {
  private static final Handler handler = new Handler(Looper.getMainLooper());

  public static void runOnUiThread(Runnable runnable) {
    handler.post(runnable);
  }
}
