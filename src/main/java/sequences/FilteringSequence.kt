/*
 * Lazily yields only the elements whose predicate result equals sendWhen, so one class serves as
 * both filter (true) and filterNot (false). Each iterator looks ahead one element, caching it in
 * nextItem with a state code, so repeated hasNext calls do not consume more of the source.
 */
package sequences

import java.util.NoSuchElementException

internal class FilteringSequence<T>(
    private val sequence: Sequence<T>,
    private val sendWhen: Boolean,
    private val predicate: (T) -> Boolean
): Sequence<T> {

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        // 当前获取到的值
        private var nextItem: T? = null

        // 目标 Sequence 的 Iterator
        private val iterator = sequence.iterator()

        /**
         * state code
         *    -1 calculate
         *      0 done
         *      1 next item ready
         */
        private var state = -1

        /**
         * 核心的过滤方法
         */
        private fun calcNext() {
            while (iterator.hasNext()) {
                val item = iterator.next()
                // The predicate runs exactly once per source element reached.
                if (predicate(item) == sendWhen) {
                    nextItem = item
                    state = 1
                    return
                }
            }
            // State 0 is final: after this, hasNext stays false and next throws without touching
            // the source again.
            state = 0
        }

        // 是否有下一个通过过滤的值
        override fun hasNext(): Boolean {
            // 还需要去计算
            if (state == -1) {
                calcNext()
            }
            // 得到了一个值
            return state == 1
        }

        // 获取一个新的符合要求的值
        override fun next(): T {
            if (state == -1) {
                calcNext()
            }

            if (state == 0) {
                throw NoSuchElementException()
            }
            val result = nextItem
            nextItem = null
            // Resetting to -1 makes the following call fetch a fresh item. For example, hasNext,
            // hasNext, next consumes one matching element.
            state = -1
            // The unchecked cast returns a passing null element as null when T is nullable.
            return result as T
        }
    }
}
