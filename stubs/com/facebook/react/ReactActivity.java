// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/** Stand-in: an Activity that hands its lifecycle and keys to its ReactActivityDelegate. */
public abstract class ReactActivity extends Activity {
  private final ReactActivityDelegate delegate;

  protected ReactActivity() {
    delegate = createReactActivityDelegate();
  }

  protected String getMainComponentName() {
    return null;
  }

  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }

  protected ReactInstanceManager getReactInstanceManager() {
    return delegate.getReactInstanceManager();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delegate.onCreate(savedInstanceState);
  }

  @Override
  protected void onPause() {
    super.onPause();
    delegate.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    delegate.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    delegate.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return delegate.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
  }

  @Override
  public void onNewIntent(Intent intent) {
    if (!delegate.onNewIntent(intent)) {
      super.onNewIntent(intent);
    }
  }
}
