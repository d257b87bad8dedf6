// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.bridge;

/** Stand-in: an interface whose calls go to JavaScript. */
public interface JavaScriptModule {}
