// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.devsupport.interfaces;

/** Stand-in: developer support, which this app turns off. */
public class DevSupportManager {
  /**
   * Does nothing, unlike React Native's, which reloads the JavaScript bundle.
   */
  public void handleReloadJS() {}
}
