package ranges

import kotlin.math.max
import kotlin.math.min

/**
 * Returns the greater of two values.
 */
public inline fun maxOf(a: Double, b: Double): Double {
    // If either argument is NaN, the result is NaN.
    return max(a, b)
}

/**
 * Returns the greater of two values.
 */
public inline fun maxOf(a: Int, b: Int): Int {
    return max(a, b)
}

/**
 * Returns the smaller of two values.
 */
public inline fun minOf(a: Int, b: Int): Int {
    return min(a, b)
}

/**
 * Returns the greater of two values.
 */
public inline fun maxOf(a: Long, b: Long): Long {
    return max(a, b)
}

/**
 * Returns the smaller of two values.
 */
public inline fun minOf(a: Long, b: Long): Long {
    return min(a, b)
}

/**
 * Ensures that this value lies in the specified range.
 *
 * @return this value if it lies in the range, or `minimumValue` if this value is less than `minimumValue`, or `maximumValue`
 * if this value is greater than `maximumValue`.
 */
public inline fun Double.coerceIn(minimumValue: Double, maximumValue: Double): Double {
    // NaN fails both comparisons and is returned unchanged.
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

/**
 * Ensures that this value lies in the specified range.
 *
 * @return this value if it lies in the range, or `minimumValue` if this value is less than `minimumValue`, or `maximumValue`
 * if this value is greater than `maximumValue`.
 */
public inline fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

/**
 * Ensures that this value lies in the specified range.
 *
 * @return this value if it lies in the range, or `minimumValue` if this value is less than `minimumValue`, or `maximumValue`
 * if this value is greater than `maximumValue`.
 */
public inline fun Long.coerceIn(minimumValue: Long, maximumValue: Long): Long {
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

/**
 * Ensures that this value lies in the specified [range].
 *
 * @return this value if it lies in the range, or the [range] minimum value if this value is less than the minimum,
or the [range] maximum value if this value is greater than the maximum.
 */
public inline fun Int.coerceIn(range: ClosedRange<Int>): Int {
    // The start is tested first, so when start exceeds endInclusive, a value below start returns
    // start.
    if (this < range.start) return range.start
    if (this > range.endInclusive) return range.endInclusive
    return this
}

/**
 * Returns a progression from this value downTo the specified [finalElement] with the step -1.
 */
public inline infix fun Int.downTo(finalElement: Int): IntProgression {
    // 5 downTo 1 gives 5, 4, 3, 2, 1, while 1 downTo 5 is empty.
    return IntProgression.fromClosedRange(this, finalElement, -1)
}

/**
 * Returns a progression over the same bounds with the given positive [step], keeping this progression's direction.
 */
public inline infix fun IntProgression.step(step: Int): IntProgression {
    // Zero and negative steps are rejected, because direction comes from the receiver.
    checkStepIsPositive(step > 0, step)
    // A descending receiver keeps a negative step, e.g. (10 downTo 1) step 3 gives 10, 7, 4, 1.
    return IntProgression.fromClosedRange(first, last, if (this.step > 0) step else -step)
}

/**
 * Returns an [IntRange] from this value up to but excluding the specified [to] value.
 * If the [to] value is less or equal to `this` value, then the returned range is empty.
 */
public infix fun Int.until(to: Int): IntRange {
    // to - 1 would overflow at Int.MIN_VALUE and wrap to Int.MAX_VALUE, so EMPTY is returned
    // instead.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    // 0 until 0 gives 0..-1, which is empty.
    return IntRange(this, to - 1)
}
