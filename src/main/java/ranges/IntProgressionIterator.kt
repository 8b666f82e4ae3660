package ranges

import java.util.NoSuchElementException

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
public class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
    private val finalElement: Int = last
    /**
     * A step in the wrong direction gives no values, e.g. first 5, last 3, step 1.
     */
    private var hasNext: Boolean = if (step > 0) first <= last else first >= last
    /**
     * For an empty progression, next equals last, so the first nextInt throws.
     */
    private var next: Int = if (hasNext) first else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        // Stops on equality with last, e.g. 1, 4, 7 for last 7 and step 3, so last must be
        // reachable from first in whole steps.
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        } else {
            next += step
        }
        return value
    }
}
