/*
 * Functional interface for anything that hands out an Iterator; the operator allows for loops and
 * lambdas implement it.
 */
package sequences

fun interface Sequence<out T> {
    operator fun iterator(): Iterator<T>
}
