/*
 * Makes a sequence single-use without wrapping an already single-use one again.
 */
package sequences

fun <T> Sequence<T>.constrainOnce(): Sequence<T> {
    return if (this is ConsumeOnceSequence<*>) this else ConsumeOnceSequence(this)
}
