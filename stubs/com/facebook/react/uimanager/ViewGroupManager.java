// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.uimanager;

import android.view.ViewGroup;

/** Stand-in: a view manager whose views hold the views of their JavaScript children. */
public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T, Object> {}
