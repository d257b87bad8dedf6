// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.uimanager;

import android.view.View;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Stand-in: makes the native views of one JavaScript component and applies their props. */
public abstract class ViewManager<T extends View, C> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  /** The view for a React tag; the tag becomes the view's id. */
  public T createView(int reactTag, ThemedReactContext reactContext) {
    T view = createViewInstance(reactContext);
    view.setId(reactTag);
    // React Native also calls addEventEmitters on a new view before returning it; this one does
    // not.
    return view;
  }

  /** Calls the @ReactProp setter of each prop, with the value as JavaScript sends it. */
  public void updateProperties(T view, ReadableMap props) {
    HashMap<String, Object> values = props.toHashMap();
    // No onAfterUpdateTransaction follows the setters, as it does in React Native's
    // updateProperties.
    for (Method method : getClass().getMethods()) {
      ReactProp prop = method.getAnnotation(ReactProp.class);
      if (prop == null || !props.hasKey(prop.name())) {
        continue;
      }
      Object value = values.get(prop.name());
      Class<?> type = method.getParameterTypes()[1];
      if (type == ReadableMap.class) {
        value = props.getMap(prop.name());
      } else if (type == int.class || type == Integer.class) {
        value = ((Number) value).intValue();
      } else if (type == double.class || type == Double.class) {
        value = ((Number) value).doubleValue();
      }
      try {
        method.invoke(this, view, value);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Prop " + prop.name(), e);
      }
    }
  }

  public void onDropViewInstance(T view) {}

  public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
    return null;
  }
}
