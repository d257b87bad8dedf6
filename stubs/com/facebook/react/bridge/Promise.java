// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.bridge;

/** Stand-in: the answer to a JavaScript call that awaits one. */
public interface Promise {
  void resolve(Object value);

  void reject(String code, Throwable throwable);
}
