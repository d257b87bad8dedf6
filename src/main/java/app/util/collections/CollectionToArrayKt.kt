/*
 * Copies a collection into an Object array by walking its iterator instead of trusting size, so a
 * collection that changes size during the copy still yields every element seen. The first function
 * always allocates a new array. The second fills the caller's array when it is large enough,
 * otherwise it allocates a new array with the same component type.
 */
package app.util.collections

private val EMPTY_ARRAY: Array<Any?> = arrayOfNulls<Any>(0)

fun toArray(collection: Collection<*>): Array<Any?> {
    val result = EMPTY_ARRAY

    if(collection.isNotEmpty()) {
        val iterator = collection.iterator()

        if (iterator.hasNext()) {
            var array = arrayOfNulls<Any>(collection.size)
            var index = 0
            while (true) {
                array[index++] = iterator.next()
                if (index >= array.size) {
                    if (iterator.hasNext()) {
                        // If the iterator outlasts size, the array grows by about half: index 4
                        // gives (4*3+1) ushr 1 = 6. If overflow keeps the result from growing, the
                        // size is capped at Int.MAX_VALUE - 2, or an OutOfMemoryError is thrown
                        // once that cap is already reached.
                        var newSize = index * 3 + 1 ushr 1
                        if (newSize <= index) {
                            if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                            newSize = Int.MAX_VALUE - 2
                        }
                        array = array.copyOf(newSize)
                    } else {
                        return array
                    }
                } else if (!iterator.hasNext()) {
                    // Fewer elements than size were returned, so the array is trimmed to the
                    // count.
                    return array.copyOf(index)
                }
            }
        }
    }

    return result
}

fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()

    if(collection.isNotEmpty()) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            @Suppress("UNCHECKED_CAST")
            var result = if (collection.size <= array.size) {
                array
            } else {
                // The caller's array is too small, so a new one is built with its component type
                // and the collection's size.
                java.lang.reflect.Array.newInstance(array.javaClass.componentType, collection.size) as Array<Any?>
            }

            var index = 0
            while (true) {
                result[index++] = iterator.next()
                if (index >= result.size) {
                    if (iterator.hasNext()) {
                        var newSize = index * 3 + 1 ushr 1
                        if (newSize <= index) {
                            if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                            newSize = Int.MAX_VALUE - 2
                        }
                        result = result.copyOf(newSize)
                    } else {
                        break
                    }
                } else if (!iterator.hasNext()) {
                    // The caller's array had spare room, so a null marks the end; two elements in
                    // a five-slot array set slot 2 to null.
                    if (result === array) {
                        result[index] = null
                    } else {
                        result = result.copyOf(index)
                    }
                    break
                }
            }

            return result
        }
    }

    // For an empty collection, only the first slot is cleared, and the same array comes back.
    if (array.isNotEmpty()) array[0] = null
    return array
}
