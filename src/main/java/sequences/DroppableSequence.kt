/*
 * Sequence that supplies its own drop(n), as DropSequence does by merging counts.
 */
package sequences

interface DroppableSequence<out T> : Sequence<T> {
    fun drop(n: Int): Sequence<T>
}
