package ranges

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
private val finalElement = last
/**
 * Empty when the step's sign disagrees with the order of first and last.
 */
private var hasNext = if (step > 0) first <= last else first >= last
private var next = if (hasNext) first else finalElement

override fun hasNext(): Boolean = hasNext

override fun nextInt(): Int {
val value = next
// last must be first plus a whole number of steps, or value never equals it and iteration never
// stops.
if (value == finalElement) {
if (!hasNext) throw kotlin.NoSuchElementException()
hasNext = false
}
else {
next += step
}
return value
}
}
