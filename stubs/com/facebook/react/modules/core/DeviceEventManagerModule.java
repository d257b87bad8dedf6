// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/** Stand-in: holds the JavaScript module that receives app-wide events. */
public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
  }
}
