// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.uimanager;

import android.view.View;

/** Stand-in: a view manager whose views lay out no children of their own. */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {}
