// Stand-in for React Native's autolinking output, which the RN build generates from the JS app's dependencies.
package com.facebook.react;

import java.util.ArrayList;

/** Stand-in: the autolinked packages; this build links no JavaScript library with native code. */
public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {}

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
