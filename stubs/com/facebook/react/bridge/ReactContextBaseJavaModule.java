// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.bridge;

import android.app.Activity;
import java.util.Map;

/** Stand-in: a native module bound to the application's React context. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext reactContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }

  public Map<String, Object> getConstants() {
    return null;
  }

  protected final ReactApplicationContext getReactApplicationContext() {
    return reactContext;
  }

  protected final Activity getCurrentActivity() {
    return reactContext.getCurrentActivity();
  }
}
