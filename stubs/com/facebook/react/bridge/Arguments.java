// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.bridge;

/** Stand-in: makes the maps and arrays that native code hands to JavaScript. */
public class Arguments {
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }
}
