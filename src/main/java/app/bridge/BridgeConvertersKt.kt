/*
 * Converts Kotlin lists and string-keyed maps into React Native bridge arrays and maps. Nested
 * lists and maps are rebuilt recursively, with the two functions calling each other, so a whole
 * tree becomes Writable values.
 */
package app.bridge

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

fun List<*>.toWritableArray(): WritableArray {
    val array = Arguments.createArray()

    // Only the listed types are pushed: null, Long, Float and any other type match no branch and
    // are skipped, so the array can be shorter than the list.
    for (item in this) {
        when (item) {
            is String -> array.pushString(item)
            is Boolean -> array.pushBoolean(item)
            is Double -> array.pushDouble(item)
            is Int -> array.pushInt(item)
            is Map<*, *> -> array.pushMap((item as? Map<String, *>)?.toWritableMap() ?: 
                emptyMap<String, Any?>().toWritableMap())
            is List<*> -> array.pushArray(item.toWritableArray())
            is WritableMap -> array.pushMap(item)
            is WritableArray -> array.pushArray(item)
        }
    }

    return array
}

fun Map<String, *>.toWritableMap(): WritableMap {
    val output = Arguments.createMap()

    for (key in keys) {
        val value = this[key]

        // A null value or an unlisted type leaves the key absent instead of writing a null;
        // mapOf("a" to null, "b" to 1) yields a map holding only "b".
        when(value) {
            is String -> output.putString(key, value)
            is Boolean -> output.putBoolean(key, value)
            is Double -> output.putDouble(key, value)
            is Int -> output.putInt(key, value)
            is Map<*, *> -> output.putMap(key, (value as? Map<String, *>)?.toWritableMap() ?: 
                emptyMap<String, Any?>().toWritableMap())
            is List<*> -> output.putArray(key, value.toWritableArray())
            is WritableMap -> output.putMap(key, value)
            is WritableArray -> output.putArray(key, value)
        }
    }

    return output
}
