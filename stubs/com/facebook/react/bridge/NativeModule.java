// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.bridge;

/** Stand-in: a module that JavaScript calls by its name. */
public interface NativeModule {
  String getName();
}
