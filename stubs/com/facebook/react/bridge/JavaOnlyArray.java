// Stand-in for React Native's host, which runs the JavaScript app; its runtime needs a native JS engine and the JS bundle.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in: the array that crosses the bridge. */
public class JavaOnlyArray implements WritableArray {
  private final List<Object> values = new ArrayList<>();

  @SuppressWarnings("unchecked")
  static Object fromValue(Object value) {
    if (value instanceof Map) {
      return JavaOnlyMap.from((Map<String, ?>) value);
    }
    if (value instanceof List) {
      JavaOnlyArray array = new JavaOnlyArray();
      for (Object item : (List<?>) value) {
        array.values.add(fromValue(item));
      }
      return array;
    }
    return value;
  }

  static Object toPlain(Object value) {
    if (value instanceof ReadableMap) {
      return ((ReadableMap) value).toHashMap();
    }
    if (value instanceof WritableArray) {
      return ((WritableArray) value).toArrayList();
    }
    return value;
  }

  @Override public void pushString(String value) { values.add(value); }
  @Override public void pushBoolean(boolean value) { values.add(value); }
  @Override public void pushDouble(double value) { values.add(value); }
  @Override public void pushInt(int value) { values.add(value); }
  @Override public void pushMap(WritableMap value) { values.add(value); }
  @Override public void pushArray(WritableArray value) { values.add(value); }

  /**
   * Unlike React Native's JavaOnlyArray, this stub has no size or indexed getters, so its values
   * can be read back only through this copy.
   */
  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> result = new ArrayList<>();
    for (Object value : values) {
      result.add(toPlain(value));
    }
    return result;
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
