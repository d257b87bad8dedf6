// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import java.lang.reflect.Proxy;
import java.util.List;

/** Stand-in: the context of a running React app. */
public class ReactContext extends ContextWrapper {
  /** One call that reached JavaScript: an event's name, its data and, for a view's event, the view's tag. */
  public static final class JSEvent {
    public final String name;
    public final Object data;
    public final Integer tag;

    JSEvent(String name, Object data, Integer tag) {
      this.name = name;
      this.data = data;
      this.tag = tag;
    }

    @Override
    public String toString() {
      return (tag == null ? "" : tag + " ") + name + " " + data;
    }
  }

  public ReactContext(Context base) {
    super(base);
  }

  /** What reached JavaScript, in order. */
  public List<JSEvent> getJSEvents() {
    return getApplicationReactContext().jsEvents;
  }

  protected ReactApplicationContext getApplicationReactContext() {
    return (ReactApplicationContext) this;
  }

  /** Each call on the JavaScript module is recorded where a run can read it. */
  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
    List<JSEvent> events = getJSEvents();
    // No JavaScript runs here: a call on the proxy only adds one JSEvent and returns null, where
    // React Native passes the call to its JavaScript engine.
    return (T) Proxy.newProxyInstance(moduleInterface.getClassLoader(), new Class<?>[] {moduleInterface},
        (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
          }
          if (args.length == 3) {
            events.add(new JSEvent((String) args[1], args[2], (Integer) args[0]));
          } else {
            events.add(new JSEvent((String) args[0], args[1], null));
          }
          return null;
        });
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
    for (NativeModule module : getApplicationReactContext().modules) {
      if (moduleInterface.isInstance(module)) {
        return moduleInterface.cast(module);
      }
    }
    return null;
  }

  public Activity getCurrentActivity() {
    return getApplicationReactContext().currentActivity;
  }
}
