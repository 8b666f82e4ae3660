/*
 * Defines an inclusive Int range on top of IntProgression with step 1. The start and endInclusive
 * properties read first and last. All empty ranges count as equal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ranges

/**
 * A range of values of type `Int`.
 */
public class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {
    public override val start: Int get() = first
    public override val endInclusive: Int get() = last

    fun contains(value: Int): Boolean = first <= value && value <= last

    override fun isEmpty(): Boolean = first > last

    /**
     * Any two empty ranges are equal whatever their bounds, so 5..1 equals EMPTY (1..0).
     */
    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() || first == other.first && last == other.last)

    /**
     * All empty ranges share the hash -1, which keeps hashing consistent with equals. A non-empty
     * range such as 2..7 hashes to 31*2+7 = 69.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first + last)

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */
        public val EMPTY: IntRange = IntRange(1, 0)
    }
}
