/*
 * A closed Int range with step 1, which is empty whenever first is greater than last.
 */
package ranges

public class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    fun contains(value: Int): Boolean = first <= value && value <= last
   override  fun isEmpty(): Boolean = first > last

   /**
    * All empty ranges are equal, so IntRange(5, 1) equals EMPTY (1..0), and hashCode agrees with
    * this by returning -1 for every empty range.
    */
   override  fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first + last)

    override fun toString(): String = "$first..$last"

    fun getStart(): Int? = first

    fun getEndInclusive(): Int? = last

    companion object {
        /** An empty range of values of type Int. */
       val EMPTY: IntRange = IntRange(1, 0)
    }
}
