// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.bridge;

/** Stand-in: a map that native code hands to JavaScript. */
public interface WritableMap extends ReadableMap {
  void putString(String key, String value);

  void putBoolean(String key, boolean value);

  void putDouble(String key, double value);

  void putInt(String key, int value);

  void putMap(String key, ReadableMap value);

  void putArray(String key, WritableArray value);
}
