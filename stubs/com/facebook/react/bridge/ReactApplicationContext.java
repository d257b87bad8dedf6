// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in: the application-wide React context; it holds the modules and the current activity. */
public class ReactApplicationContext extends ReactContext {
  /**
   * Filled by ReactContext.getJSModule; React Native's context keeps no such list.
   */
  final List<JSEvent> jsEvents = new CopyOnWriteArrayList<>();
  List<NativeModule> modules = new ArrayList<>();
  Activity currentActivity;

  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }

  public void initializeWithModules(List<NativeModule> modules) {
    this.modules = modules;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }
}
