// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: builds the ReactApplicationContext with the modules and view managers of the host's
 * packages, and does the UI manager's part for the views that JavaScript would render.
 */
public class ReactInstanceManager {
  private final Application application;
  private final List<ReactPackage> packages;
  private final List<ViewManager<?, ?>> viewManagers = new ArrayList<>();
  private final DevSupportManager devSupportManager = new DevSupportManager();
  private ReactApplicationContext currentReactContext;

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    this.application = application;
    this.packages = packages;
  }

  /** Makes the context once, as the JS bundle's first load would. */
  synchronized void onHostResume(Activity activity) {
    if (currentReactContext == null) {
      ReactApplicationContext context = new ReactApplicationContext(application);
      List<NativeModule> modules = new ArrayList<>();
      for (ReactPackage reactPackage : packages) {
        modules.addAll(reactPackage.createNativeModules(context));
        viewManagers.addAll(reactPackage.createViewManagers(context));
      }
      context.initializeWithModules(modules);
      currentReactContext = context;
    }
    currentReactContext.setCurrentActivity(activity);
  }

  synchronized void onHostDestroy() {
    if (currentReactContext != null) {
      currentReactContext.setCurrentActivity(null);
    }
  }

  public ReactApplicationContext getCurrentReactContext() {
    return currentReactContext;
  }

  public DevSupportManager getDevSupportManager() {
    return devSupportManager;
  }

  /** JavaScript hears the back button, as on a real host. */
  public void onBackPressed() {
    if (currentReactContext != null) {
      currentReactContext
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit("hardwareBackPress", null);
    }
  }

  /** The developer menu; this stand-in has none. */
  public void showDevOptionsDialog() {}

  public List<ViewManager<?, ?>> getViewManagers() {
    return viewManagers;
  }

  /**
   * Renders one view as JavaScript's UI manager would: made by the view manager of that name, with
   * the React tag as its id, its props applied, and added over the current activity's content.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public View createView(String managerName, int tag, ReadableMap props) {
    Activity activity = currentReactContext.getCurrentActivity();
    for (ViewManager manager : viewManagers) {
      if (manager.getName().equals(managerName)) {
        View view = manager.createView(tag, new ThemedReactContext(currentReactContext, activity));
        manager.updateProperties(view, props);
        activity.addContentView(view, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
      }
    }
    throw new IllegalArgumentException("No view manager named " + managerName);
  }
}
