// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.bridge;

import java.util.ArrayList;

/** Stand-in: an array that native code hands to JavaScript. */
public interface WritableArray {
  void pushString(String value);

  void pushBoolean(boolean value);

  void pushDouble(double value);

  void pushInt(int value);

  void pushMap(WritableMap value);

  void pushArray(WritableArray value);

  ArrayList<Object> toArrayList();
}
