// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/** Stand-in: connects an activity to the host. */
public class ReactActivityDelegate {
  private final Activity activity;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) activity.getApplication()).getReactNativeHost();
  }

  public ReactInstanceManager getReactInstanceManager() {
    return getReactNativeHost().getReactInstanceManager();
  }

  /** Starts the app: the context is made and the activity becomes its current one. */
  protected void onCreate(Bundle savedInstanceState) {
    getReactInstanceManager().onHostResume(activity);
  }

  protected void onDestroy() {
    if (getReactNativeHost().hasInstance()) {
      getReactInstanceManager().onHostDestroy();
    }
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return false;
  }

  public boolean onNewIntent(Intent intent) {
    return false;
  }

  protected void onPause() {}

  protected void onResume() {
    getReactInstanceManager().onHostResume(activity);
  }
}
