package ranges

/**
 * Returns the greater of two values.
 */
fun max(a: Int, b: Int): Int {
    // On a tie, a is returned.
    return if (a >= b) a else b
}

/**
 * Returns the smaller of two values.
 */
fun min(a: Int, b: Int): Int {
     return if (a <= b) a else b
}

/**
 * Ensures that this value lies in the specified range [minimumValue, maximumValue].
 *
 * @return this value if it's in the range, or [minimumValue] if this value is less than [minimumValue], or [maximumValue] if this value is greater than [maximumValue].
 */
fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // Bounds are checked first, e.g. 0.coerceIn(1, 10) is 1 and 5.coerceIn(10, 1) throws.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

/**
 * Returns a progression over the same bounds with the given positive [step], keeping the direction.
 */
 infix fun IntProgression.step(step: Int): IntProgression {
    checkStepIsPositive(step > 0, step)
    // The sign follows the receiver, so (10 downTo 1) step 3 has step -3.
    return IntProgression.fromClosedRange(first, last, if (this .step > 0) step else -step)
}

/**
 * Returns a progression from this value down to the specified [to] value with the step -1.
 */
infix fun Int.downTo(to: Int): IntProgression {
   // For example, 5 downTo 1 gives 5, 4, 3, 2, 1, and 1 downTo 5 is empty.
   return IntProgression.fromClosedRange(this, to, -1)
}

/**
 * Returns a range from this value up to but excluding the specified [to] value.
 *
 * It can be useful when you want to exclude the end value of the range.
 * For integral types, it is equivalent to `this..(to - 1)`.
 *
 * If [to] is `Int.MIN_VALUE`, the empty range is returned.
 */
public fun Int.until(to: Int): IntRange {
    // to - 1 would wrap to Int.MAX_VALUE, so EMPTY is returned instead. Note that 3.until(3) gives
    // 3..2, which is empty.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return IntRange(this, to - 1)
}
