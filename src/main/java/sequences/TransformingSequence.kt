/*
 * Lazily maps each source element through transformer when next is called. hasNext passes straight
 * through, so the result has the source's length.
 */
package sequences

internal class TransformingSequence<T, R>(private val sequence: Sequence<T>, private val transformer: (T) -> R): Sequence<R> {

    override fun iterator() = object: Iterator<R> {
        private val iterator = sequence.iterator()

        override fun hasNext() = iterator.hasNext()

        override fun next() = transformer(iterator.next())
    }
}
