/*
 * Lazily skips the first count elements of a sequence. Each iterator discards them on its first
 * hasNext or next, and chained drops merge into one count: count 2 then drop(3) becomes
 * DropSequence(sequence, 5).
 */
package sequences

internal class DropSequence<T>(private val sequence: Sequence<T>, private val count: Int): Sequence<T>, DroppableSequence<T> {

    init {
        // Also rejects a negative n passed to drop, since drop builds a new DropSequence.
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    // A negative sum means the counts overflowed, so wrap this sequence instead of merging them
    override fun drop(n: Int): Sequence<T> = if (count + n < 0) DropSequence(this, n) else DropSequence(
        sequence, count + n)

    override fun iterator() = object : Iterator<T> {

        private val iterator = sequence.iterator()

        // Kept per iterator, so every fresh iteration skips again.
        private var remaining = count

        private fun skip() {
            // Stops early on a short source: count 5 over 3 elements yields an empty iterator.
            while (remaining > 0 && iterator.hasNext()) {
                iterator.next()
                remaining--
            }
        }

        override fun hasNext(): Boolean {
            skip()
            return iterator.hasNext()
        }

        override fun next(): T {
            skip()
            return iterator.next()
        }
    }
}
