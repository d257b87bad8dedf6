// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.bridge;

/** Stand-in: a JavaScript function handed to a module method. */
public interface Callback {
  void invoke(Object... args);
}
