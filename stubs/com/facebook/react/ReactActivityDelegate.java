// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Stand-in: connects an activity to the host. The short names are those the app calls:
 * i = getReactInstanceManager, j = getReactNativeHost, p = onCreate, q = onDestroy, r = onKeyDown,
 * u = onNewIntent, v = onPause, x = onResume.
 */
public class ReactActivityDelegate {
  private final Activity activity;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
  }

  protected ReactNativeHost j() {
    return ((ReactApplication) activity.getApplication()).getReactNativeHost();
  }

  public ReactInstanceManager i() {
    return j().k();
  }

  /** Starts the app: the context is made and the activity becomes its current one. */
  protected void p(Bundle savedInstanceState) {
    i().onHostResume(activity);
  }

  protected void q() {
    if (j().q()) {
      i().onHostDestroy();
    }
  }

  public boolean r(int keyCode, KeyEvent event) {
    return false;
  }

  public boolean u(Intent intent) {
    return false;
  }

  protected void v() {}

  protected void x() {
    i().onHostResume(activity);
  }
}
