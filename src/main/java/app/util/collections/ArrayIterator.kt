/*
 * Walks an array forward once.
 */
package app.util.collections

import java.util.NoSuchElementException

internal class ArrayIterator<out T>(private val array: Array<out T>) : Iterator<T> {
    private var index = 0

    override fun hasNext() = index < array.size

    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // index++ has already advanced, so stepping back keeps index at size, and the error is
            // rethrown as NoSuchElementException as Iterator requires.
            index -= 1
            throw NoSuchElementException(e.message)
        }
    }
}
