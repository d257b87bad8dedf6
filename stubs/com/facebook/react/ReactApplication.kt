// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react

/** Stand-in: the Application that owns the React Native host. */
interface ReactApplication {
  val reactNativeHost: ReactNativeHost
}
