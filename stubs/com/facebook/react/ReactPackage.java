// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.List;

/** Stand-in: a set of native modules and view managers. */
public interface ReactPackage {
  List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

  List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext);
}
