// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.bridge;

import java.util.HashMap;

/** Stand-in: a map that JavaScript hands to native code. A missing key reads as absent. */
public interface ReadableMap {
  boolean hasKey(String name);

  boolean isNull(String name);

  String getString(String name);

  int getInt(String name);

  boolean getBoolean(String name);

  double getDouble(String name);

  ReadableMap getMap(String name);

  HashMap<String, Object> toHashMap();
}
