/*
 * Wraps a sequence so only the first iterator() call gets an iterator. getAndSet(null) clears it
 * atomically, so any later call, concurrent or not, throws IllegalStateException.
 */
package sequences

import java.util.concurrent.atomic.AtomicReference

internal class ConsumeOnceSequence<T>(sequence: Sequence<T>): Sequence<T> {
    private val sequenceRef = AtomicReference(sequence)

    override fun iterator(): Iterator<T> {
        return sequenceRef.getAndSet(null)?.iterator()
            ?: throw IllegalStateException("This sequence can be consumed only once.")
    }
}
