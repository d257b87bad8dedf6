/*
 * Writes nullable values into an Android Bundle only when they are present, and converts a Bundle
 * to JSON or to a map of its string entries. toJsonObject recurses into nested bundles, and lists,
 * maps and arrays become JSON values.
 */
package app.bundle

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

/**
 * When value is null, nothing is written and any existing entry for key stays as it was; the same
 * holds for every putOptional helper below.
 */
fun Bundle.putOptionalBoolean(key: String, value: Boolean?) {
    value?.let {
        putBoolean(key, value)
    }
}

fun Bundle.putOptionalDouble(key: String, value: Double?) {
    value?.let {
        putDouble(key, value)
    }
}

fun Bundle.putOptionalInt(key: String, value: Int?) {
    value?.let {
        putInt(key, value)
    }
}

fun Bundle.putOptionalLong(key: String, value: Long?) {
    value?.let {
        putLong(key, value)
    }
}

fun Bundle.putOptionalBundle(key: String, value: Bundle?) {
    value?.let {
        putBundle(key, value)
    }
}

fun Bundle.putOptionalIntegerList(key: String, value: ArrayList<Int>?) {
    value?.let {
        putIntegerArrayList(key, value)
    }
}

fun Bundle.putOptionalString(key: String, value: String?) {
    value?.let {
        putString(key, value)
    }
}

fun Bundle.putOptionalStringList(key: String, value: ArrayList<String>?) {
    value?.let {
        putStringArrayList(key, value)
    }
}

fun Bundle.toJsonObject(): JSONObject {
    val json = JSONObject()

    // The first pass keeps only keys whose value is not null, so null entries never reach the
    // JSON.
    val keys = arrayListOf<String>()
    for (key in keySet()) {
        val value = get(key)
        if (value != null) {
            keys.add(key)
        }
    }
    for (key in keys) {
        var value = get(key)
        if (value != null) {
            if (value is Bundle) {
                value = value.toJsonObject()
            } else if (value is Map<*, *>) {
                value = JSONObject(value)
            } else if (value is List<*>) {
                value = JSONArray(value)
            } else if (value.javaClass.isArray) {
                value = JSONObject(
                    mapOf(
                        "k" to value
                    )
                ).getJSONArray("k")
            }
        }

        json.put(key, value)
    }

    return json
}

fun Bundle.toStringMap(): Map<String, String> {
    val map: MutableMap<String, String> = HashMap()

    for (key in keySet()) {
        // getString returns null for entries that are not strings, so only string values reach the
        // map and all others are dropped.
        val value = getString(key)
        value?.let {
            map[key] = value
        }
    }

    return map
}
