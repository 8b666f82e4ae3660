/*
 * Rejects non-positive steps by throwing IllegalArgumentException, putting the step value in the
 * message.
 */
package ranges

public inline fun checkStepIsPositive(isPositive: Boolean, step: Number) {
    if (!isPositive) throw IllegalArgumentException("Step must be positive, was: $step.")
}
